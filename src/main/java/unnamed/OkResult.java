/*
 * Wraps an EpgTarget as a ProgramResult, delegating equality, hashing and the string form to the
 * wrapped program.
 */
package unnamed;

// ProgramResult: ViewFinder (CategoryAdapter, EpgPanelController) is the view-lookup helper, another class.
public final class OkResult extends ProgramResult {
    public final EpgTarget program;

    public OkResult(EpgTarget epgTarget) {
        this.program = epgTarget;
    }

    @Override
    public final boolean equals(Object obj) {
        // Any object that is not an OkResult compares unequal, null included.
        if (this != obj) {
            return (obj instanceof OkResult) && this.program.equals(((OkResult) obj).program);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.program.hashCode();
    }

    @Override
    public final String toString() {
        return "Ok(program=" + this.program + ")";
    }
}

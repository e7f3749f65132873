/*
 * Holds the state of a suspended DataSource.load call. When resumed, invokeSuspend stores the
 * result in input, sets the top bit of label and calls load again with this same object, so load
 * can tell a resumption from a first call and continue from the saved state.
 */
package unnamed;

public final class DataSourceLoadContinuation extends ContinuationBase {
    public Object input;
    public final DataSource receiver;
    public ProbeKind owner;
    public int label;

    public DataSourceLoadContinuation(DataSource dataSource, ContinuationBase continuationBase) {
        super(continuationBase);
        this.receiver = dataSource;
    }

    @Override // unnamed.ContinuationBase
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        this.label |= 0x80000000;
        return this.receiver.load(0L, this);
    }
}

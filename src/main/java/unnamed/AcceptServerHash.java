/*
 * Wraps one server hash string as a value object whose equality, hash code and text form all come
 * from that string alone.
 */
package unnamed;

public final class AcceptServerHash {
    public final String serverHash;

    public AcceptServerHash(String serverHash) {
        this.serverHash = serverHash;
    }

    @Override
    public final boolean equals(Object other) {
        // Only the same instance, or another AcceptServerHash with an equal string, counts as
        // equal, so null or any other type gives false.
        if (this != other) {
            if (!(other instanceof AcceptServerHash) || !this.serverHash.equals(((AcceptServerHash) other).serverHash)) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.serverHash.hashCode();
    }

    @Override
    public final String toString() {
        // For example, "AcceptServerHash(serverHash=ab12)".
        // StringFormat holds the outlined string helpers (StringHelpers is the same class).
        return StringFormat.concat("AcceptServerHash(serverHash=", this.serverHash, ")");
    }
}

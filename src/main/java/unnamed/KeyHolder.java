/*
 * Wraps a KeyValue for use as a key: equality defers to KeyValue.equals and the hash to its value
 * field's hash.
 */
package unnamed;

public final class KeyHolder {

    public final KeyValue key;

    public KeyHolder(KeyValue key) {
        this.key = key;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof KeyHolder)) {
            return false;
        }
        return this.key.equals(((KeyHolder) obj).key);
    }

    @Override
    public final int hashCode() {
        return this.key.value.hashCode();
    }
}

/*
 * A value pair of key and label. equals and hashCode both use both fields, so two items with the
 * same key and label are interchangeable in sets and maps.
 */
package unnamed;

import java.util.Objects;

public final class HintItem {
    public final String key;
    public final String label;

    public HintItem(String str, String str2) {
        // Null-checks the label at construction through getClass, which throws
        // NullPointerException. The key is not checked here.
        str2.getClass();
        this.key = str;
        this.label = str2;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof HintItem) {
            HintItem hintItem = (HintItem) obj;
            if (this.key.equals(hintItem.key) && Objects.equals(this.label, hintItem.label)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // The hash is key.hashCode() × 31 + label.hashCode(). For example, hashes 2 and 5 give 67.
        return this.label.hashCode() + (this.key.hashCode() * 31);
    }

    public final String toString() {
        return "HintItem(key=" + this.key + ", label=" + this.label + ")";
    }
}

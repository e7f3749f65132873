/*
 * Wraps a list of EPG ids. equals and hashCode defer to the list, so requests holding the same ids
 * in the same order are equal, since List equality depends on order.
 */
package unnamed;

import java.util.List;

public final class PrefetchRequest {
    public final List visibleEpgIds;

    public PrefetchRequest(List list) {
        this.visibleEpgIds = list;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PrefetchRequest) {
            return this.visibleEpgIds.equals(((PrefetchRequest) obj).visibleEpgIds);
        }
        return false;
    }

    public final int hashCode() {
        return this.visibleEpgIds.hashCode();
    }

    public final String toString() {
        return "ChannelPanelPrefetchRequest(visibleEpgIds=" + this.visibleEpgIds + ")";
    }
}

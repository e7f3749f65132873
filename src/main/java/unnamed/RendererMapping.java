/*
 * Pairs an ImmutableList copy of a collection with an int array of indexes.
 */
package unnamed;

import com.google.common.collect.ImmutableList;
import java.util.Collection;

public final class RendererMapping {

    public final ImmutableList mapper;
    public final int[] indexes;

    /**
     * Every variant takes the same path. The collection is copied, so later changes to it are not
     * seen here, while the indexes array is kept by reference.
     */
    public RendererMapping(Collection list, int[] indexes, int variant) {
        switch (variant) {
            case 1:
                this.mapper = ImmutableList.copyOf(list);
                this.indexes = indexes;
                break;
            case 2:
                this.mapper = ImmutableList.copyOf(list);
                this.indexes = indexes;
                break;
            default:
                this.mapper = ImmutableList.copyOf(list);
                this.indexes = indexes;
        }
    }
}

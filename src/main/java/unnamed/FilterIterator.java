package unnamed;

import java.util.Iterator;

import kotlin.sequences.SequencesKt;

/**
 * The iterator of a FilteredIterable: kotlin's filtering sequence over its source, keeping the
 * items whose transform result equals keepEmpty.
 */
public final class FilterIterator implements Iterator<Object> {
    private final Iterator<Object> iterator;

    @SuppressWarnings("unchecked")
    public FilterIterator(FilteredIterable filtered) {
        this.iterator = (filtered.keepEmpty
                ? SequencesKt.filter(filtered.source, filtered.transform)
                : SequencesKt.filterNot(filtered.source, filtered.transform)).iterator();
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public Object next() {
        return iterator.next();
    }
}

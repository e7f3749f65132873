package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

/**
 * Each iterator() call builds a new FilterIterator over this object, so every traversal starts
 * from the source again.
 */
public final class FilteredIterable implements SourceIterable {
    public final SourceIterable source;
    public final boolean keepEmpty;
    public final Function1 transform;

    public FilteredIterable(SourceIterable source, boolean keepEmpty, Function1 observer) {
        this.source = source;
        this.keepEmpty = keepEmpty;
        this.transform = observer;
    }

    @Override // unnamed.SourceIterable
    public Iterator iterator() {
        return new FilterIterator(this);
    }
}

/*
 * A lazy Sequence that stores a source sequence, a keepEmpty flag and a transform function without
 * touching them. Each iterator() call creates a new FilterIterator over this object, so no work
 * happens until iteration starts.
 */
package unnamed;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;
import kotlin.sequences.Sequence;

public final class FilteredIterable implements Sequence<Object> {
    public final Sequence<Object> source;
    public final boolean keepEmpty;
    public final Function1 transform;

    public FilteredIterable(Sequence<Object> source, boolean keepEmpty, Function1 observer) {
        this.source = source;
        this.keepEmpty = keepEmpty;
        this.transform = observer;
    }

    @Override // kotlin.sequences.Sequence
    public Iterator iterator() {
        return new FilterIterator(this);
    }
}

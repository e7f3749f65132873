/*
 * An index-addressed slot store backed by an AtomicReferenceArray that grows on demand. get
 * returns null for an index past the end. set past the end swaps in a larger copy. The array sits
 * in a volatile field, so a replaced array is seen by later reads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class GrowableSlotArray {

    private volatile AtomicReferenceArray<Object> array;

    public GrowableSlotArray(final int i) {
        this.array = new AtomicReferenceArray<>(i);
    }

    public final int size() {
        return this.array.length();
    }

    public final Object get(final int i) {
        // Reads the field once, so the bounds check and the read use the same array.
        final AtomicReferenceArray<Object> arr = this.array;
        if (i < arr.length()) {
            return arr.get(i);
        }
        return null;
    }

    public final void set(final int i, final Slot slot) {
        final AtomicReferenceArray<Object> arr = this.array;
        final int length = arr.length();
        if (i < length) {
            arr.set(i, slot);
        } else {
            // Grow to at least i + 1 slots, doubling the capacity, and copy the old entries.
            final int newSize = Math.max(i + 1, length * 2);
            // From length 4, set(5) gives max(6, 8) = 8 slots and set(9) gives max(10, 8) = 10.
            // From length 0, set(0) gives 1.
            final AtomicReferenceArray<Object> newArr = new AtomicReferenceArray<>(newSize);
            for (int j = 0; j < length; j++) newArr.set(j, arr.get(j));
            newArr.set(i, slot);
            this.array = newArr;
        }
    }
}

/*
 * Shifts a delegate IndexedTimeline by offsetUs. Times coming in have the offset subtracted before
 * lookup, and times going out have it added, so callers work in shifted time. For example, with
 * offsetUs = 1,000,000, a query at 1,500,000 reaches the delegate as 500,000. reset clears the
 * buffer fields and drops the delegate.
 */
package unnamed;

import java.util.List;

public abstract class OffsetTrackWrapper extends DecoderOutputBuffer implements IndexedTimeline {
    public IndexedTimeline delegate;
    public long offsetUs;

    @Override // unnamed.IndexedTimeline
    public final int getIndexForTime(long j) {
        IndexedTimeline indexedTimeline = this.delegate;
        // The delegate must be set before any timeline call; a null delegate makes getClass throw
        // NullPointerException.
        indexedTimeline.getClass();
        return indexedTimeline.getIndexForTime(j - this.offsetUs);
    }

    @Override // unnamed.IndexedTimeline
    public final long getTimeUsAt(int i) {
        IndexedTimeline indexedTimeline = this.delegate;
        indexedTimeline.getClass();
        return indexedTimeline.getTimeUsAt(i) + this.offsetUs;
    }

    @Override // unnamed.IndexedTimeline
    public final List getCuesAt(long j) {
        IndexedTimeline indexedTimeline = this.delegate;
        indexedTimeline.getClass();
        return indexedTimeline.getCuesAt(j - this.offsetUs);
    }

    @Override // unnamed.IndexedTimeline
    public final int getSize() {
        IndexedTimeline indexedTimeline = this.delegate;
        indexedTimeline.getClass();
        return indexedTimeline.getSize();
    }

    @Override // unnamed.DecoderOutputBuffer
    public final void reset() {
        this.flags = 0;
        this.timeUs = 0L;
        this.skippedCount = 0;
        this.shouldBeSkipped = false;
        // After reset, every timeline method throws until a new delegate is assigned.
        this.delegate = null;
    }
}

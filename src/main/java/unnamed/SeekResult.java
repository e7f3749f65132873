package unnamed;

/**
 * The outcome of one TimestampSeeker step (media3 TimestampSearchResult): type 0 found, -1 the
 * target is before, -2 after; with the timestamp and byte position to narrow the search to.
 */
public final class SeekResult {
    public final int type;
    public final long timestampToUpdate;
    public final long bytePositionToUpdate;

    public SeekResult(int type, long timestampToUpdate, long bytePositionToUpdate) {
        this.type = type;
        this.timestampToUpdate = timestampToUpdate;
        this.bytePositionToUpdate = bytePositionToUpdate;
    }
}

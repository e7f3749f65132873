package unnamed;

/** The seek maps of a file's streams; a seek goes to the earliest position any of them gives. */
public final class SeekTable {
    public final Segment[] segments;

    public SeekTable(Segment[] segments) {
        this.segments = segments;
    }
}

package unnamed;

/** Looks for a target timestamp around the current position of an input (a binary search step). */
public interface TimestampSeeker {
    SeekResult seek(SeekableInput input, long target);
}

package unnamed;

/** A decoder's output buffer (media3 DecoderOutputBuffer): flags, time and skip state, cleared by reset. */
public abstract class DecoderOutputBuffer {
    public int flags;
    public long timeUs;
    public int skippedCount;
    public boolean shouldBeSkipped;

    public abstract void reset();
}

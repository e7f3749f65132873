package unnamed;

/**
 * An audio sink's output sizes (DefaultAudioSink.Configuration's outputPcmFrameSize, -1 when unset,
 * and the AudioTrack buffer size in bytes).
 */
public final class SinkOutputSizes {
    public int bytesPerFrame;
    public Buffer buffer;

    public static final class Buffer {
        public int size;
    }
}

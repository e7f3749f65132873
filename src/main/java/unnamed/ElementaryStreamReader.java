package unnamed;

/** Reads one elementary stream of a transport stream into a TrackOutput. */
public interface ElementaryStreamReader {
    void seek();

    void consume(ParsableBytes data);

    void finishSample(boolean isEndOfInput);

    void setTimeOffset(int flags, long timeUs);

    void initTracks(ExtractorInput output, TrackPayload idGenerator);
}

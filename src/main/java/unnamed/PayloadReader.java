package unnamed;

/** Reads one elementary stream of a transport stream into a TrackOutput. */
public interface PayloadReader {
    void reset();

    void consume(ParsableBytes data);

    void onDiscontinuity(boolean discontinuity);

    void setTimestamp(int flags, long timeUs);

    void createTracks(ExtractorInput output, TrackPayload idGenerator);
}

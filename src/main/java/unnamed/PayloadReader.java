package unnamed;

/** Reads one elementary stream of a transport stream into a SampleOutput. */
public interface PayloadReader {
    void reset();

    void consume(ParsableBytes data);

    void onDiscontinuity(boolean discontinuity);

    void setTimestamp(int flags, long timeUs);

    void createTracks(TrackFactory output, TrackPayload idGenerator);
}

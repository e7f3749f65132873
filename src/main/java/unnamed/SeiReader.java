package unnamed;

/** Reads caption data out of a video stream's user data (media3 UserDataReader/SeiReader). */
public interface SeiReader {
    void consume(long timeUs, ParsableBytes data);

    void createTracks(ExtractorInput output, TrackPayload idGenerator);
}

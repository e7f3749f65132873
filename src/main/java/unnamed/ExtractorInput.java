package unnamed;

/** Hands out a TrackOutput per track id and type (media3 ExtractorOutput). */
public interface ExtractorInput {
    TrackOutput track(int id, int type);
}

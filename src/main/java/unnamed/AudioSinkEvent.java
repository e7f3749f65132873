package unnamed;

/**
 * An event on an audio sink (session) from a source with an id; the sink reports it only while it
 * is the sink's current event. PlaybackGate accepts or refuses one.
 */
public final class AudioSinkEvent {
    public AudioSinkSession session;
    public Source source;

    public static final class Source {
        public int id;
    }
}

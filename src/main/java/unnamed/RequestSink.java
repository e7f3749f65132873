package unnamed;

/** The sink a request body is written to (an okio Sink). */
public interface RequestSink extends okio.Sink {
}

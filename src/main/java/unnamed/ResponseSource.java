package unnamed;

/** The source of a response body (an okio Source). */
public interface ResponseSource extends okio.Source {
}

package unnamed;

/** The result of fetching an image's data, which PlaylistKey is one kind of (coil FetchResult). */
public abstract class FetchResult {
}

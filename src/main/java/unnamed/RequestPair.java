package unnamed;

/**
 * Pairs a callback with a media item; both fields are set once.
 */
public final class RequestPair {
    public final Callback callback;
    public final ViewModelHolder mediaItem;

    public RequestPair(Callback callback, ViewModelHolder mediaItem) {
        this.callback = callback;
        this.mediaItem = mediaItem;
    }
}

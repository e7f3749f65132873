/*
 * Immutable pair of a Consumer callback and a ViewModelHolder, both set once in the constructor.
 */
package unnamed;

import java.util.function.Consumer;

public final class RequestPair {
    public final Consumer<Object> callback;
    public final ViewModelHolder mediaItem;

    public RequestPair(Consumer<Object> callback, ViewModelHolder mediaItem) {
        this.callback = callback;
        this.mediaItem = mediaItem;
    }
}

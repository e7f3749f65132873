package unnamed;

import kotlin.coroutines.CoroutineContext;

/**
 * A plain identity object told apart by id: a coroutine context key (DispatcherElement, id 20) and
 * the placeholder PipAndScrollCompat returns (id 22).
 */
public final class ContextKeyId implements CoroutineContext.Key<CoroutineContext.Element> {
    public final int id;

    public ContextKeyId(int id) {
        this.id = id;
    }
}

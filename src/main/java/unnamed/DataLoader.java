package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of DataLoaderContinuation's suspend function load, in compiled form.
 */
public interface DataLoader {
    Object load(Object key, Continuation<Object> completion);
}

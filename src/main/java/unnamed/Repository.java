package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of RepositoryContinuation's suspend function load, in compiled form.
 */
public interface Repository {
    Object load(Object key, Continuation<Object> completion);
}

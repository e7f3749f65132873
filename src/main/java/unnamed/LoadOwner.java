package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of LoadContinuation's suspend function load, in compiled form; it may throw
 * LoadException.
 */
public interface LoadOwner {
    Object load(Object first, Object second, Object third, Continuation<Object> completion);
}

package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of MapCollectContinuation's suspend function collect, in compiled form.
 */
public interface MapCollector {
    Object collect(long time, Continuation<Object> completion, Object extra);
}

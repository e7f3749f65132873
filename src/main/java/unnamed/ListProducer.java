package unnamed;

import kotlin.coroutines.Continuation;

/**
 * The owner of ProduceContinuation's suspend function produce, in compiled form.
 */
public interface ListProducer {
    Object produce(Object input, Continuation<Object> completion);
}

/*
 * A RetryPolicy that answers false to shouldRetry for every cause; the constructor only forwards
 * its arguments to the base class.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class SupervisorCoroutine extends RetryPolicy {
    @Override
    public final boolean shouldRetry(Throwable cause) {
        return false;
    }

    public SupervisorCoroutine(Continuation continuationCallback, CoroutineContext context2) {
        super(continuationCallback, context2);
    }
}

/*
 * A scope coroutine that leaves it to each subclass, through shouldRetry, to decide what a
 * cancelled child's cause means for it.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.ScopeCoroutine;

/** kotlinx's ScopeCoroutine whose childCancelled asks shouldRetry. */
public abstract class RetryPolicy extends ScopeCoroutine<Object> {

    public RetryPolicy(Continuation<Object> continuation, CoroutineContext context) {
        // The superclass takes the context first, so the two arguments are passed in the reverse
        // of this constructor's order.
        super(context, continuation);
    }

    public abstract boolean shouldRetry(Throwable cause);

    @Override
    public boolean childCancelled(Throwable cause) {
        return shouldRetry(cause);
    }
}

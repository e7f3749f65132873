/*
 * Holds the suspended state for JobAwait.awaitResult: when resumed, invokeSuspend stores the
 * incoming value, sets the sign bit of label, and calls awaitResult again with this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

public final class AwaitResultContinuation extends ContinuationBase {
    public CoroutineScope scope;
    public Job job;
    public Object result;
    public int label;

    @Override // unnamed.ContinuationBase
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sign bit marks the call as resumed.
        this.label |= Integer.MIN_VALUE;
        return JobAwait.awaitResult(null, null, this);
    }

    public AwaitResultContinuation(Continuation continuationCallback) {
        super(continuationCallback);
    }
}

/*
 * Continuation that carries fetch state between suspensions. invokeSuspend saves the resumed value
 * in result, sets the sign bit of label and calls ItemFetcher.fetch again with this object.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class FetchContinuation extends ContinuationBase {
    public int label;
    public final ItemFetcher owner;
    public Object result;

    public FetchContinuation(final ItemFetcher owner, ContinuationBase parent) {
        super(parent);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        result = this.owner.fetch(this);
        // A suspended marker is passed back unchanged; any other outcome is wrapped in a
        // ResultWrapper.
        if (result == CoroutineSingletons.COROUTINE_SUSPENDED) {
            return result;
        } else {
            return new ResultWrapper(result);
        }
    }
}

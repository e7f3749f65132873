/*
 * invokeSuspend stores the resume value in result, sets the top bit of label and calls
 * scheduler.requestItems again with this object. A COROUTINE_SUSPENDED reply is passed through,
 * and any other result is wrapped in ResultWrapper.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

/**
 * Continuation state for ItemRequester.requestItems.
 */
public final class RequestItemsContinuation extends ContinuationBase {
    public int label;
    public final ItemRequester scheduler;
    public Object result;
    public String token;
    public String url;
    public String name;
    public long startTime;

    public RequestItemsContinuation(ItemRequester scheduler, ContinuationBase completion) {
        super(completion);
        this.scheduler = scheduler;
    }

    @Override
    public final Object invokeSuspend(Object arg) {
        result = arg;
        // mark the call as a resumption
        label |= 0x80000000;
        Object r = scheduler.requestItems(0L, this, null, null, null);
        if (r == CoroutineSingletons.COROUTINE_SUSPENDED) return r;
        return new ResultWrapper(r);
    }
}

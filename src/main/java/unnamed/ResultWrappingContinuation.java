/*
 * Resumes SuspendFunctionHost.execute after a suspension: invokeSuspend stores the result, sets
 * the top bit of labelState and calls execute with placeholder arguments, passing the suspended
 * marker through unchanged and wrapping any other result in ResultWrapper.
 */
package unnamed;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class ResultWrappingContinuation extends ContinuationBase {

    public Object input;
    public int labelState;
    public final SuspendFunctionHost owner;

    public ResultWrappingContinuation(SuspendFunctionHost suspendFunctionHost, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = suspendFunctionHost;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.input = obj;
        this.labelState |= Integer.MIN_VALUE;
        Object result = this.owner.execute(null, null, 0L, null, null, 0, this);
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : new ResultWrapper(result);
    }
}

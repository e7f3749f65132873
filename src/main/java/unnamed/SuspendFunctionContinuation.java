/*
 * Continuation that, when resumed, stores the result, sets the high bit of label and calls the
 * wrapped suspend function again with itself, so that function can read result and the flagged
 * label. The holder field is not touched here.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class SuspendFunctionContinuation extends ContinuationBase {
    public ValueHolder holder;
    public Object result;
    public int label;
    public final Function1<Continuation<Object>, Object> function;

    public SuspendFunctionContinuation(Function1<Continuation<Object>, Object> suspendFunction, ContinuationBase continuationBase) {
        super(continuationBase);
        this.function = suspendFunction;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // high bit marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.function.invoke(this);
    }
}

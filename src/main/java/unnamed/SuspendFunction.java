package unnamed;

import kotlin.coroutines.Continuation;

/**
 * A suspend function of no arguments in compiled form (SuspendFunctionContinuation is its frame).
 */
public interface SuspendFunction {
    Object invoke(Continuation<Object> completion);
}

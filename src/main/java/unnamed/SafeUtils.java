package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.internal.ChannelFlowKt;

/** Static helpers: kotlinx's first() and flow context switch as compiled suspend code calls them. */
public final class SafeUtils {
    private SafeUtils() {
    }

    /** kotlinx's first() as compiled suspend code calls it: the flow's first value, or the suspended marker. */
    public static Object fetchMode(Flow<Object> flow, Continuation<Object> continuation) {
        return FlowKt.first(flow, continuation);
    }

    /** kotlinx's withContextUndispatched: runs block(value) in context without a dispatch. */
    public static Object runInContext(CoroutineContext context, Object value, Object elements, EmitBlock block, Continuation<Object> completion) {
        return ChannelFlowKt.withContextUndispatched(context, value, elements, block, completion);
    }
}

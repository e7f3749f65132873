package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlinx.coroutines.internal.ThreadContextKt;

/** kotlinx's flow internals that ChainedFlowCollector (its operators' copy) uses. */
public final class FlowSupport {
    /** The marker of "no value yet" (kotlinx's NULL symbol). */
    public static final Object NO_VALUE = NullSurrogateKt.NULL;

    private FlowSupport() {
    }

    /** The context's thread-context elements, counted or kept, as withContextUndispatched takes them. */
    public static Object countElements(CoroutineContext context) {
        return ThreadContextKt.threadContextElements(context);
    }
}

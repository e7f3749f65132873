package unnamed;

import kotlinx.coroutines.flow.internal.NullSurrogateKt;

/** kotlinx flow's internal marker symbols. */
public final class FlowSymbols {
    /** The value of a flow that has produced none yet. */
    public static final Object UNINITIALIZED = NullSurrogateKt.UNINITIALIZED;

    private FlowSymbols() {
    }

    /** What a flow's null value is sent as through a channel (zip). */
    public static final Object NULL = NullSurrogateKt.NULL;
}

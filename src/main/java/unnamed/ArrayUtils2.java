package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** Static helpers around arrays, channels and scopes. */
public final class ArrayUtils2 {
    private ArrayUtils2() {
    }

    /** A channel of the given capacity (the other two arguments are the defaults' mask and marker). */
    public static CombineChannel createChannel(int capacity, int mask, Object marker) {
        return new CombineChannel(capacity);
    }

    /** kotlinx's ensureActive: CancellationException when the scope's job is no longer active. */
    public static void ensureActive(CoroutineScope scope) {
        CoroutineScopeKt.ensureActive(scope);
    }
}

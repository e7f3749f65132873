package unnamed;

import androidx.media3.common.util.Assertions;

/** Static checks. */
public final class Checks {
    private Checks() {
    }

    /** kotlin's Result check on the raw form compiled suspend code passes around. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** media3's Assertions.checkState: IllegalStateException unless expression holds. */
    public static void checkState(boolean expression) {
        Assertions.checkState(expression);
    }
}

package unnamed;

import androidx.media3.common.util.Assertions;

/** Static checks. */
public final class Checks {
    private Checks() {
    }

    /** media3's Assertions.checkState: IllegalStateException unless expression holds. */
    public static void checkState(boolean expression) {
        Assertions.checkState(expression);
    }
}

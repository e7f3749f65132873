package unnamed;

import androidx.media3.common.util.Assertions;

/** Static checks and numeric helpers (media3 Assertions and others). */
public final class MathUtils {
    private MathUtils() {
    }

    public static void checkArgument(boolean expression) {
        Assertions.checkArgument(expression);
    }
}

package unnamed;

/** kotlin.Result helpers on the raw form compiled suspend code passes around. */
public final class ResultUtils {
    private ResultUtils() {
    }

    /** Throws the exception of a failed Result's raw form; a value passes. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /** color with its alpha set to alpha (0..1) of full (androidx.core ColorUtils.setAlphaComponent). */
    public static int withAlpha(int color, float alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Math.round(alpha * 255));
    }

    /** Throws the exception of a failed Result's raw form (a verification's outcome); a value passes. */
    public static void throwIfFailed(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}

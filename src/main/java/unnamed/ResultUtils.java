package unnamed;

/** kotlin.Result helpers on the raw form compiled suspend code passes around. */
public final class ResultUtils {
    private ResultUtils() {
    }

    /** Throws the exception of a failed Result's raw form; a value passes. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }
}

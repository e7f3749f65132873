package unnamed;

/** kotlin.Result's raw form, as compiled suspend code passes it: a value or a Result.Failure. */
public final class ResultBox {

    private ResultBox() {
    }

    /** The raw form of a failed Result. */
    public static Object failure(Throwable exception) {
        return kotlin.ResultKt.createFailure(exception);
    }
}

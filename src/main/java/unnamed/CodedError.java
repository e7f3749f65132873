package unnamed;

/** The unchecked error SdkCompat.throwUnsupported throws, with its code. */
public final class CodedError extends RuntimeException {
    public final int code;

    public CodedError(int code) {
        this.code = code;
    }
}

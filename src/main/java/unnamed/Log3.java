package unnamed;

/** Outlined throw of a state that cannot happen. */
public final class Log3 {
    private Log3() {
    }

    public static void error() {
        throw new IllegalStateException();
    }
}

package unnamed;

import java.util.NoSuchElementException;

/** Outlined throws. */
public final class Exceptions {
    private Exceptions() {
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }

    /** Throws the NullPointerException generated view binding code raises for a missing view. */
    public static void raise(String message) {
        throw new NullPointerException(message);
    }
}

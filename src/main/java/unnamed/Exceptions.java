package unnamed;

import java.util.NoSuchElementException;

/** Outlined throws. */
public final class Exceptions {
    private Exceptions() {
    }

    public static void noSuchElement() {
        throw new NoSuchElementException();
    }
}

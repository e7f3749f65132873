package unnamed;

/** Bit helpers. */
public final class Bits {
    private Bits() {
    }

    /** The index of a single set bit: 1 gives 0, 512 gives 9. */
    public static int log2(int bit) {
        return Integer.numberOfTrailingZeros(bit);
    }
}

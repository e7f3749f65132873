package unnamed;

/** Outlined string building: a value between two texts. */
public final class StringFormat {
    private StringFormat() {
    }

    /** prefix, value, suffix in a builder that the caller goes on appending to. */
    public static StringBuilder startMessage(long value, String prefix, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static String formatIndex(int index, String prefix) {
        return prefix + index;
    }

    public static String formatRange(int index, int length, String prefix, String separator) {
        return prefix + index + separator + length;
    }
}

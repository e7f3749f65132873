package unnamed;

/** Outlined string building (a value between two texts) and the hash steps of data classes. */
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

    /** The hash step of a data class's String field (non-null): (acc + hash) * factor. */
    public static int hashString(int acc, int factor, String value) {
        return (acc + value.hashCode()) * factor;
    }

    /** hashString under the name ChannelDisplayItem uses. */
    public static int hash(int acc, int factor, String value) {
        return hashString(acc, factor, value);
    }

    public static int hashBoolean(int acc, int factor, boolean value) {
        return (acc + Boolean.hashCode(value)) * factor;
    }

    public static int hashLong(int acc, int factor, long value) {
        return HashMixer.addLong(acc, factor, value);
    }

    public static int hashInt(int value, int acc, int factor) {
        return HashMixer.addInt(value, acc, factor);
    }

    /** A data class's toString step: a long field's value, then the next field's label. */
    public static void appendLong(StringBuilder builder, String label, long value, String next) {
        builder.append(label).append(value).append(next);
    }

    /** The last field's value and the closing text; the finished string. */
    public static String finishWithLong(StringBuilder builder, long value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String appendBoolean(StringBuilder builder, boolean value, String end) {
        return builder.append(value).append(end).toString();
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }
}

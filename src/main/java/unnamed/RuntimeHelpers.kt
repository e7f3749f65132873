package unnamed

/** kotlin.text helpers under the name the app's code uses. */
object StringUtils {
    @JvmStatic
    fun isBlank(text: String): Boolean = text.isBlank()

    @JvmStatic
    fun split(text: String, delimiters: Array<String>): Iterable<String> = text.split(*delimiters)

    /** kotlin's split(vararg chars) with its defaults (the int is the defaults' mask). */
    @JvmStatic
    fun split(text: String, delimiters: CharArray, mask: Int): List<String> = text.split(*delimiters)

    @JvmStatic
    fun trim(text: String): CharSequence = text.trim()

    /** The first n characters. */
    @JvmStatic
    fun take(n: Int, text: String): String = text.take(n)

    @JvmStatic
    fun substringBefore(text: String, delimiter: Char): String = text.substringBefore(delimiter)

    @JvmStatic
    fun substringAfter(text: String, delimiter: Char, missing: String): String = text.substringAfter(delimiter, missing)

    /** The text without the quote on both ends (unchanged unless quoted on both). */
    @JvmStatic
    fun unquote(text: String, quote: Char): String = text.removeSurrounding(quote.toString())

    /** A name as lists show it: without surrounding blanks. */
    @JvmStatic
    fun displayName(text: String): String = text.trim()

    @JvmStatic
    fun contains(text: String, other: String, ignoreCase: Boolean): Boolean = text.contains(other, ignoreCase)
}

/** kotlin's array-to-list helpers. */
object ArrayUtils {
    @JvmStatic
    fun asList(items: Array<Any?>): List<Any?> = items.asList()

    /** kotlin's listOf(vararg). */
    @JvmStatic
    fun listOf(items: Array<String>): List<String> = items.asList()

    /** kotlin's throwIndexOverflow (a forEachIndexed index past Int.MAX_VALUE). */
    @JvmStatic
    fun throwIndexOverflow(): Nothing = throw ArithmeticException("Index overflow has happened.")
}

/** kotlin.collections helpers under the names the app's Java code uses. */
object CollectionUtils {
    /** kotlin's joinToString with its defaults for what is null (the int is the defaults' mask). */
    @JvmStatic
    fun join(items: Iterable<*>, separator: CharSequence, prefix: CharSequence?, postfix: CharSequence?, transform: Any?, mask: Int): String =
        items.joinToString(separator, prefix ?: "", postfix ?: "")

    @JvmStatic
    fun toList(items: Iterable<*>): List<Any?> = items.toList()

    @JvmStatic
    fun getOrNull(index: Int, list: List<*>): Any? = list.getOrNull(index)

    /** The list's size (kotlin's collectionSizeOrDefault on a list). */
    @JvmStatic
    fun sizeOf(items: List<*>): Int = items.size

    /** kotlin's zip: the pairs of same-position items (as many as the shorter list has). */
    @JvmStatic
    fun zip(first: List<*>, second: List<*>): ArrayList<ValuePair> =
        first.zip(second) { a, b -> ValuePair(a, b) }.toCollection(ArrayList())
}

/** The hash steps of a Kotlin data class's hashCode. */
object HashMixer {
    @JvmStatic
    fun addInt(value: Int, acc: Int, factor: Int): Int = (acc + value) * factor

    @JvmStatic
    fun addLong(acc: Int, factor: Int, value: Long): Int = (acc + value.hashCode()) * factor
}

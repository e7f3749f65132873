package unnamed

/** kotlin.text helpers under the name the app's code uses. */
object StringUtils {
    @JvmStatic
    fun isBlank(text: String): Boolean = text.isBlank()

    @JvmStatic
    fun split(text: String, delimiters: Array<String>): Iterable<String> = text.split(*delimiters)
}

/** kotlin's empty list under the name the app's code uses. */
object EmptyList {
    @JvmField
    val INSTANCE: List<Any?> = emptyList()
}

/** The hash steps of a Kotlin data class's hashCode. */
object HashMixer {
    @JvmStatic
    fun addInt(value: Int, acc: Int, factor: Int): Int = (acc + value) * factor

    @JvmStatic
    fun addLong(acc: Int, factor: Int, value: Long): Int = (acc + value.hashCode()) * factor
}

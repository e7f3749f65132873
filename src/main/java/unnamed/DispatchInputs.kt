package unnamed

// The inputs of TaskDispatcher's modes outside the provider API, in the shapes TaskDispatcher reads
// them. No caller uses these modes yet; each type grows with the code that does.

/** A row count (mode 18). */
class CountHolder(@JvmField val count: Long)

/** A slot a collector writes its result into (modes 4 and 25; RecordingsSyncAction). */
class ResultHolder(@JvmField var value: Any?)

/** The value a ResultHolder holds once it is spent. */
object EmptyMarker

/** A canonical file path (mode 5). */
data class FilePath(val path: String)

/** A parsed markup node (mode 23): text, a tag or a comment, or another kind. */
open class Node
class Text : Node()
class Tag : Node()
class Comment : Node()

/** A value with its label (mode 17). */
class LabeledValue(@JvmField val label: String, @JvmField val value: Any?)

/** A key and value, nested under an optional parent pair (modes 15 and 16). */
class KeyValuePair(@JvmField val key: String, @JvmField val value: String, @JvmField val parent: Any?)

/** A parsed row whose cells() is a CellList (mode 6). */
class Row(private val cells: CellList) {
    fun cells(): Any = cells
}

class CellList(private val items: List<String>) {
    fun get(index: Int): Any = items[index]
}

/** A name and its value, both trimmed (mode 6). */
data class NamePair(val name: String, val value: String)

/** The HLS tags mode 11 reports by name. */
object HlsTags {
    @JvmField val KNOWN_TAGS: Set<String> = emptySet()
}

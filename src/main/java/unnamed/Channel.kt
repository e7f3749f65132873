package unnamed

/** A playlist channel, as far as the player reads it (the data layer owns the full model). */
data class Channel(
    val id: Long,
    val number: Int,
    val name: String,
    val logo: String?,
    val streamUrl: String,
    val epgId: String?,
    val group: String,
    val catchupType: String?,
    val catchupSource: String?,
    val catchupDays: Int,
)

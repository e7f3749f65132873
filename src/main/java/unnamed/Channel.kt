package unnamed

import com.example.teamplayer.data.local.entity.ChannelEntity

/**
 * A channel of the playlist: M3U's tvg-id (epgId), tvg-logo (logo), group-title (group) and
 * catch-up attributes. backendId 0 means the provider gave no id; a fallback or temporary channel
 * is one not taken from the playlist (a restored or recorded one). An adult channel is under the
 * parental lock.
 */
data class Channel(
    @JvmField val id: Long,
    val number: Int,
    @JvmField val name: String,
    val logo: String?,
    val streamUrl: String,
    @JvmField val epgId: String?,
    val group: String,
    val catchupType: String?,
    val catchupSource: String?,
    val catchupDays: Int,
    val backendId: Long = 0L,
    val durationLimit: Long = 0L,
    val isFallback: Boolean = false,
    val isTemporary: Boolean = false,
    val isAdult: Boolean = false,
) {
    /** The id of the channel's group category. */
    val category: String get() = group

    fun hasArchive(): Boolean = catchupDays > 0

    /** Whether the guide has programmes for the channel (a tvg-id): a click opens its EPG list. */
    @JvmField val hasEpg: Boolean = !epgId.isNullOrBlank()

    /** The channel's key in the EPG flow's current-channel key (its id). */
    val key: String get() = id.toString()
}

fun ChannelEntity.toChannel() = Channel(
    id = id,
    number = number,
    name = name,
    logo = logo,
    streamUrl = streamUrl,
    epgId = epgId,
    group = category,
    catchupType = catchupType,
    catchupSource = catchupSource,
    catchupDays = catchupDays,
    backendId = backendChannelId,
    durationLimit = durationLimit,
    isAdult = isAdult,
)

/** A programme of a channel's EPG (epgId is the channel's tvg-id). */
data class EpgProgram(
    val epgId: String,
    val title: String,
    val description: String?,
    val category: String?,
    val startMs: Long,
    val endMs: Long,
)

/** A programme as a list row points at it: its title and start. */
data class EpgTarget(val name: String?, val time: Long)

/** A row of the recent-programmes category: the programme and its channel. */
data class RecentProgramSlot(val target: EpgTarget, val channel: Channel)

/** The programme row that was played last in the recent-programmes category. */
data class RecentProgramEntry(val channelId: Long, val backendId: Long, val programStart: Long, val title: String?)

/** A category of the channel list: a group, or one of the fixed "__all__", "__favorites__" … */
data class CategoryData(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val count: Int,
)

/** How a loaded category picks its selected row. */
enum class LoadMode { CURRENT_PLAYING, CURRENT_PLAYING_OR_FIRST }

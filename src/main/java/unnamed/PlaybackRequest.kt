package unnamed

enum class PlaybackKind { Live, Archive, Dvr }

/** Why playback starts. */
enum class PlaybackReason { User, Reinitialize }

enum class ContentKind { Live, Ongoing, Closed }

/** The tag a stream's media item carries. */
data class MediaTag(val channelId: Long?, val title: String?)

data class PlaybackRequest(
    val url: String,
    val programId: Long? = null,
    val channel: String? = null,
    val kind: PlaybackKind = PlaybackKind.Live,
    val startMode: PlaybackReason = PlaybackReason.User,
    val startPositionSeconds: Long = 0L,
    val contentKind: ContentKind? = null,
    val tag: MediaTag? = null
)

/** Where a session's stream comes from and why it started, with the programme if any. */
class SessionInfo(@JvmField val source: PlaybackKind, @JvmField val mode: PlaybackReason, @JvmField val extra: Any?)

class PlaybackSession(val id: Long, val request: PlaybackRequest, val contentKey: ContentKey, val startedAt: Long) {
    @JvmField val info = SessionInfo(request.kind, request.startMode, request.programId)
}

object UrlSanitizer {
    /** Drops the query, fragment and user info, which may carry tokens. */
    fun redact(url: String): String =
        url.substringBefore('?').substringBefore('#').replace(Regex("//[^/@]*@"), "//")
}

/** Starts the player's streams: a request as given, or a channel's live stream. */
class StreamLoader(private val controller: PlaybackController) {
    fun play(request: PlaybackRequest) = controller.startPlaybackSession(request)

    fun playChannel(channel: Channel, reason: PlaybackReason) {
        controller.isArchivePlayback = false
        play(
            PlaybackRequest(
                channel.streamUrl,
                channel = channel.id.toString(),
                startMode = reason,
                contentKind = ContentKind.Live,
                tag = MediaTag(channel.id, channel.name)
            )
        )
    }
}

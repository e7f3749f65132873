package unnamed

import com.example.teamplayer.data.local.dao.ArchiveBookmarkDao
import com.example.teamplayer.data.local.entity.ArchiveBookmarkEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** What plays: the live stream, or an archive (catch-up) session of a programme. */
sealed interface ArchiveState

object LiveState : ArchiveState

/** A closed programme of the archive, played from its address. */
open class ArchiveSession(val channel: Channel, val url: String, val program: EpgProgram?, val startMs: Long) : ArchiveState {
    fun streamUrl(): String? = url
}

/** Time-shift: the live programme played from an earlier point, still being broadcast. */
class TimeshiftSession(channel: Channel, url: String, program: EpgProgram?, startMs: Long) :
    ArchiveSession(channel, url, program, startMs)

/** When a pause began and, in time-shift, where. */
data class PauseSnapshot(val pausedAt: Long, val positionMs: Long)

/** What a resume after a pause does. */
sealed interface ResumeAction
object EnterTimeshiftOnResume : ResumeAction
object SeekToPausePoint : ResumeAction
object PlainResume : ResumeAction

enum class SeekMode { Idle, Preview }

/** The seek bar: the position played and the one previewed while seeking. */
data class SeekPreview(val positionMs: Long, val previewPositionMs: Long? = null, val mode: SeekMode = SeekMode.Idle)

/** A bookmark as the UI lists it. */
data class ArchiveBookmark(
    val id: Long,
    val channelId: Long,
    val programTitle: String?,
    val programStart: Long,
    val programEnd: Long,
    val positionMs: Long,
    val createdAt: Long,
)

/** Which archive address a channel's catch-up gives: a finished programme, or one still running. */
enum class ArchiveUrlKind { ClosedArchive, Timeshift }

/** Whether an archive window is still being broadcast. */
enum class ArchiveWindow { Ongoing, Closed }

/** The catch-up address of a channel for a window, from its catch-up type and source. */
object ArchiveUrls {
    @JvmStatic
    fun build(channel: Channel, startSec: Long, endSec: Long, kind: ArchiveUrlKind): String? = null
}

object PlaybackRequests {
    @JvmStatic
    fun create(
        url: String,
        title: String,
        resumePositionMs: Long,
        durationLimitMs: Long?,
        reason: PlaybackReason,
        window: ArchiveWindow,
    ): PlaybackRequest? = null
}

/**
 * Archive and time-shift playback of the current channel: starting a programme, seeking with a
 * preview, pausing into time-shift, bookmarks, and the way back to live.
 */
@Suppress("UNUSED_PARAMETER")
class ArchivePlaybackController(
    val scope: CoroutineScope,
    private val bookmarkDao: ArchiveBookmarkDao,
    val player: PlaybackController,
    private val streamLoader: StreamLoader,
    val channels: ProfileRepository,
    val epg: EpgCoordinator,
    private val emit: (PlaybackUiEffect) -> Unit,
) {
    val lock = Any()
    val archiveStateFlow = MutableStateFlow<ArchiveState>(LiveState)
    val archiveState: StateFlow<ArchiveState> = archiveStateFlow
    val previewState = MutableStateFlow<SeekPreview?>(null)
    val seekPreview: StateFlow<SeekPreview?> = previewState
    /** Progress of the archive programme, 0 to 1000. */
    val progress: StateFlow<Int> = MutableStateFlow(0)

    @Volatile
    var pauseSnapshot = PauseSnapshot(0L, 0L)

    @Volatile
    var seekJob: Job? = null

    @Volatile
    var previewJob: Job? = null

    @Volatile
    var seekSequence = 0

    fun onProgramChanged(program: EpgProgram?) {}

    fun onPositionChanged(positionMs: Long) {}

    suspend fun loadBookmarks(channel: Channel?): List<ArchiveBookmarkEntity> = emptyList()

    suspend fun findBookmark(channel: Channel?, program: EpgProgram?): ArchiveBookmarkEntity? = null

    fun currentPositionMs(): Long = 0L

    fun timeshiftSession(): TimeshiftSession? = archiveState.value as? TimeshiftSession

    fun enterTimeshiftFromPause(pausedAt: Long) {}

    fun seekArchive(positionMs: Long, reason: String, user: Boolean): Boolean = false

    fun resetSession() {}

    fun emitEffect(effect: PlaybackUiEffect) = emit(effect)

    suspend fun commitSeek(sequence: Int) {}

    fun exitToLive() {}

    fun resumeLive(reason: PlaybackReason) {}

    fun setArchiveProgram(program: EpgProgram?) {}

    fun startArchive(channel: Channel, startSec: Long, title: String, resume: Boolean, program: EpgProgram, next: EpgProgram?): Boolean = false

    fun launchKeyed(key: String, block: suspend () -> Unit) {}

    suspend fun rewindLive(channel: Channel, targetMs: Long) {}

    suspend fun exit() {}
}

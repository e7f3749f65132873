package unnamed

import android.util.Log
import com.example.teamplayer.data.local.dao.ArchiveBookmarkDao
import com.example.teamplayer.data.local.entity.ArchiveBookmarkEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** What plays: the live stream, or an archive (catch-up) session of a programme. */
sealed interface ArchiveState

object LiveState : ArchiveState

/** A closed programme of the archive, played from its address; startMs is the time its stream begins at. */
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

/** The seek bar: the position played and the one previewed while seeking (absolute times in ms). */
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

/**
 * The catch-up address of a channel for a window, from its catch-up type and source as M3U
 * playlists give them: a full template ("default"), a template appended to the stream address
 * ("append", or a source that is no address of its own), `?utc=…&lutc=…` on the stream ("shift",
 * or no source), or Flussonic's archive paths.
 */
object ArchiveUrls {
    private val placeholder = Regex("""\$?\{(\w+)}""")

    @JvmStatic
    fun build(channel: Channel, startSec: Long, endSec: Long, kind: ArchiveUrlKind): String? {
        if (!channel.hasArchive()) return null
        val stream = channel.streamUrl
        val source = channel.catchupSource
        val type = channel.catchupType?.lowercase()
        val template = when {
            type != null && (type.startsWith("flussonic") || type == "fs") -> flussonic(stream, kind)
            type == "shift" || source.isNullOrBlank() -> stream + (if ('?' in stream) "&" else "?") + "utc={utc}&lutc={lutc}"
            type == "append" || "://" !in source -> stream + source
            else -> source
        }
        if (template.isBlank()) return null
        val now = System.currentTimeMillis() / 1000L
        val values = mapOf(
            "utc" to startSec, "start" to startSec,
            "utcend" to endSec, "end" to endSec,
            "duration" to endSec - startSec,
            "lutc" to now, "now" to now, "timestamp" to now,
            "offset" to now - startSec,
        )
        return placeholder.replace(template) { values[it.groupValues[1]]?.toString() ?: it.value }
    }

    /** Flussonic: the stream's last path part becomes the archive (or time-shift) part. */
    private fun flussonic(stream: String, kind: ArchiveUrlKind): String {
        val query = stream.substringAfter('?', "").let { if (it.isEmpty()) "" else "?$it" }
        val path = stream.substringBefore('?')
        val base = path.substringBeforeLast('/')
        val file = path.substringAfterLast('/')
        val timeshift = kind == ArchiveUrlKind.Timeshift
        val part = when {
            file == "mpegts" || file.endsWith(".ts") -> if (timeshift) "timeshift_abs-{utc}.ts" else "archive-{utc}-{duration}.ts"
            else -> file.substringBefore(".m3u8") + if (timeshift) "-{utc}-now.m3u8" else "-{utc}-{duration}.m3u8"
        }
        return "$base/$part$query"
    }
}

object PlaybackRequests {
    /** The request for an archive or time-shift stream; a resume position past the stream's limit is held at the limit. */
    @JvmStatic
    fun create(
        url: String,
        title: String,
        resumePositionMs: Long,
        durationLimitMs: Long?,
        reason: PlaybackReason,
        window: ArchiveWindow,
    ): PlaybackRequest? {
        if (url.isBlank()) return null
        val startMs = if (resumePositionMs >= 0L) resumePositionMs.coerceAtMost(durationLimitMs ?: Long.MAX_VALUE) else 0L
        return PlaybackRequest(
            url,
            kind = PlaybackKind.Archive,
            startMode = reason,
            startPositionSeconds = startMs / 1000L,
            contentKind = if (window == ArchiveWindow.Ongoing) ContentKind.Ongoing else ContentKind.Closed,
            tag = MediaTag(null, title)
        )
    }
}

/**
 * Archive and time-shift playback of the current channel: starting a programme, seeking with a
 * preview, pausing into time-shift, bookmarks, and the way back to live.
 */
class ArchivePlaybackController(
    val scope: CoroutineScope,
    private val bookmarkDao: ArchiveBookmarkDao,
    val player: PlaybackController,
    private val streamLoader: StreamLoader,
    val channels: ChannelListManager,
    val epg: EpgCoordinator,
    private val emit: (PlaybackUiEffect) -> Unit,
) {
    val lock = Any()
    val archiveStateFlow = MutableStateFlow<ArchiveState>(LiveState)
    val archiveState: StateFlow<ArchiveState> = archiveStateFlow
    val previewState = MutableStateFlow<SeekPreview?>(null)
    val seekPreview: StateFlow<SeekPreview?> = previewState
    private val progressState = MutableStateFlow(0)
    /** Progress of the archive programme, 0 to 1000. */
    val progress: StateFlow<Int> = progressState

    @Volatile
    var pauseSnapshot = PauseSnapshot(0L, 0L)

    @Volatile
    var seekJob: Job? = null

    @Volatile
    var previewJob: Job? = null

    @Volatile
    var seekSequence = 0

    /** The programme the archive plays, and the one after it (a time-shift runs on into it). */
    @Volatile
    private var archiveProgram: EpgProgram? = null

    @Volatile
    private var nextProgram: EpgProgram? = null

    @Volatile
    private var liveProgram: EpgProgram? = null

    private val keyedJobs = HashMap<String, Job>()

    fun onProgramChanged(program: EpgProgram?) {
        liveProgram = program
        if (archiveState.value is LiveState) updateProgress(System.currentTimeMillis())
    }

    fun onPositionChanged(positionMs: Long) {
        val session = archiveState.value as? ArchiveSession
        if (session == null) {
            updateProgress(System.currentTimeMillis())
            return
        }
        val position = session.startMs + positionMs.coerceAtLeast(0L)
        val program = archiveProgram
        val next = nextProgram
        if (program != null && next != null && position >= program.endMs && position < next.endMs) {
            archiveProgram = next
            nextProgram = null
        }
        previewState.value?.let { if (it.mode == SeekMode.Idle) previewState.value = it.copy(positionMs = position) }
        updateProgress(position)
    }

    private fun updateProgress(positionMs: Long) {
        val program = (if (archiveState.value is ArchiveSession) archiveProgram else null) ?: liveProgram
        progressState.value = if (program == null || program.endMs <= program.startMs) {
            0
        } else {
            ((positionMs - program.startMs) * 1000L / (program.endMs - program.startMs)).coerceIn(0L, 1000L).toInt()
        }
    }

    suspend fun loadBookmarks(channel: Channel?): List<ArchiveBookmarkEntity> {
        if (channel == null) return emptyList()
        return withContext(Dispatchers.IO) { bookmarkDao.forChannel(channel.id) }
    }

    suspend fun findBookmark(channel: Channel?, program: EpgProgram?): ArchiveBookmarkEntity? {
        if (channel == null || program == null) return null
        return withContext(Dispatchers.IO) { bookmarkDao.find(channel.id, program.startMs) }
    }

    /** The time played, in epoch ms: the session's start plus the player's position; live is now. */
    fun currentPositionMs(): Long {
        val session = archiveState.value as? ArchiveSession ?: return System.currentTimeMillis()
        val position = player.player?.currentPosition ?: 0L
        return session.startMs + position.coerceAtLeast(0L)
    }

    /** The session seeks move inside (PlayerViewModel.seekBy's preview, a pause's way back): a time-shift or a closed archive programme. */
    fun timeshiftSession(): ArchiveSession? = archiveState.value as? ArchiveSession

    fun enterTimeshiftFromPause(pausedAt: Long) {
        val channel = channels.currentChannel.value ?: return
        val program = epg.currentProgram.value?.takeIf { pausedAt >= it.startMs && pausedAt < it.endMs }
        open(channel, pausedAt / 1000L, 0L, program, epg.nextProgram.value, null, PlaybackReason.User)
    }

    /** Restarts the archive stream at positionMs (epoch ms); false outside an archive session. */
    fun seekArchive(positionMs: Long, reason: String, user: Boolean): Boolean {
        val session = archiveState.value as? ArchiveSession ?: return false
        Log.i(TAG, "archive seek ($reason, user=$user)")
        val channel = session.channel
        val now = System.currentTimeMillis()
        val earliest = (now / 1000L - channel.catchupDays * 86400L) * 1000L
        val target = positionMs.coerceIn(earliest, now)
        val current = archiveProgram
        val program = if (current != null && target >= current.startMs && target < current.endMs) {
            current
        } else {
            epg.programs.value[channel.epgId]?.firstOrNull { target >= it.startMs && target < it.endMs }
        }
        return open(channel, target / 1000L, 0L, program, if (program === current) nextProgram else null, null, PlaybackReason.User)
    }

    fun resetSession() {
        synchronized(lock) {
            seekJob?.cancel()
            seekJob = null
            keyedJobs.values.forEach { it.cancel() }
            keyedJobs.clear()
        }
        previewJob?.cancel()
        previewJob = null
        archiveStateFlow.value = LiveState
        previewState.value = null
        archiveProgram = null
        nextProgram = null
    }

    fun emitEffect(effect: PlaybackUiEffect) = emit(effect)

    /** Seeks to the previewed position once the user stopped stepping, unless a newer step came. */
    suspend fun commitSeek(sequence: Int) {
        delay(SEEK_COMMIT_DELAY_MS)
        val target = synchronized(lock) {
            if (sequence != seekSequence) return
            previewState.value?.let { it.previewPositionMs ?: it.positionMs }
        } ?: return
        seekArchive(target, "seek_preview", true)
    }

    fun exitToLive() {
        resetSession()
        player.isArchivePlayback = false
        updateProgress(System.currentTimeMillis())
    }

    fun resumeLive(reason: PlaybackReason) {
        val channel = channels.currentChannel.value ?: return
        streamLoader.playChannel(channel, reason)
    }

    fun setArchiveProgram(program: EpgProgram?) {
        archiveProgram = program
    }

    /**
     * Plays program of channel from startSec: a time-shift while the programme runs, otherwise its
     * closed archive. With resume, startSec is a point inside the programme (a bookmark) and the
     * stream begins at the programme's start, so all of it can be reached; false without archive.
     */
    fun startArchive(channel: Channel, startSec: Long, title: String, resume: Boolean, program: EpgProgram, next: EpgProgram?): Boolean {
        val fromSec = if (resume) minOf(program.startMs / 1000L, startSec) else startSec
        if (channels.currentChannel.value?.id != channel.id) channels.playChannel(channel)
        channels.rememberRecentProgram(channel, EpgTarget(program.title, program.startMs))
        return open(channel, fromSec, (startSec - fromSec) * 1000L, program, next, title, PlaybackReason.User)
    }

    private fun open(
        channel: Channel,
        fromSec: Long,
        offsetMs: Long,
        program: EpgProgram?,
        next: EpgProgram?,
        title: String?,
        reason: PlaybackReason,
    ): Boolean {
        // Without a programme the stream runs from fromSec to live.
        val ongoing = program == null || program.endMs > System.currentTimeMillis()
        val endSec = program?.endMs?.div(1000L) ?: (System.currentTimeMillis() / 1000L)
        val url = ArchiveUrls.build(channel, fromSec, endSec, if (ongoing) ArchiveUrlKind.Timeshift else ArchiveUrlKind.ClosedArchive)
            ?: return false
        val request = PlaybackRequests.create(
            url,
            title ?: (channel.name + if (ongoing) " [TS]" else " [Archive]"),
            offsetMs,
            channel.durationLimit.takeIf { it > 0L },
            reason,
            if (ongoing) ArchiveWindow.Ongoing else ArchiveWindow.Closed
        ) ?: return false
        val startMs = fromSec * 1000L
        // A seek still waiting to be committed belongs to the stream this one replaces.
        synchronized(lock) { seekSequence++ }
        archiveProgram = program
        nextProgram = next
        archiveStateFlow.value = if (ongoing) {
            TimeshiftSession(channel, url, program, startMs)
        } else {
            ArchiveSession(channel, url, program, startMs)
        }
        previewState.value = SeekPreview(startMs + offsetMs)
        updateProgress(startMs + offsetMs)
        player.isArchivePlayback = true
        streamLoader.play(request)
        return true
    }

    /** Launches block, cancelling an earlier launch under the same key. */
    fun launchKeyed(key: String, block: suspend () -> Unit) {
        val job = scope.launch(start = CoroutineStart.LAZY) { block() }
        synchronized(lock) { keyedJobs.put(key, job)?.cancel() }
        job.invokeOnCompletion { synchronized(lock) { if (keyedJobs[key] === job) keyedJobs.remove(key) } }
        job.start()
    }

    /** Plays the live stream of channel from targetMs on, with no programme. */
    suspend fun rewindLive(channel: Channel, targetMs: Long) {
        open(channel, targetMs / 1000L, 0L, null, null, null, PlaybackReason.User)
    }

    /** Keeps the position reached in an archive programme as its bookmark, then goes back to live. */
    suspend fun exit() {
        val session = archiveState.value as? ArchiveSession
        val program = archiveProgram ?: session?.program
        if (session != null && program != null) {
            val bookmark = ArchiveBookmarkEntity().apply {
                channelId = session.channel.id
                programTitle = program.title
                programStart = program.startMs
                programEnd = program.endMs
                positionMs = currentPositionMs()
                createdAt = System.currentTimeMillis()
            }
            withContext(Dispatchers.IO) {
                bookmarkDao.delete(bookmark.channelId, bookmark.programStart)
                bookmark.id = bookmarkDao.insert(bookmark)
            }
            channels.refreshIfProfileSet()
        }
        exitToLive()
        resumeLive(PlaybackReason.User)
    }

    private companion object {
        const val TAG = "ArchivePlayback"
        const val SEEK_COMMIT_DELAY_MS = 600L
    }
}

package unnamed

import android.app.Application
import android.content.Context
import com.example.teamplayer.data.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

enum class RecordingType { PROGRAM, LIVE }

enum class RecordingSource { ARCHIVE, LIVE }

/** A recording to make: the programme of a channel, from the live stream or the archive at url. */
data class RecordingRequest(
    val channel: Channel,
    val program: EpgProgram,
    val type: RecordingType,
    val source: RecordingSource,
    val url: String,
)

/** What the recordings tell the UI: a toast, or that a storage place must be chosen. */
sealed interface RecordingUiEvent
class RecordingStartFailed(val message: String) : RecordingUiEvent

/** The recordings kept by the app and the positions they were left at. */
@Suppress("UNUSED_PARAMETER")
class RecordingLibrary(val application: Application, val database: AppDatabase)

/** Tells the user about recordings (started, finished, failed). */
@Suppress("UNUSED_PARAMETER")
class RecordingNotifier(val storage: RecordingStorage)

/** Recordings set for programmes yet to come, started at their time. */
@Suppress("UNUSED_PARAMETER")
class RecordingScheduler(val application: Application, val timers: TimerRepository)

/** The free space of the recordings' storage. */
class StorageMonitor {
    fun refresh() {}
}

/** Writes a stream to a recording file. */
class StreamRecorder {
    fun stop() {}
}

/** Records programmes (live or from the archive) and plays recordings. */
@Suppress("UNUSED_PARAMETER")
class RecordingController(
    val context: Context,
    val scope: CoroutineScope,
    val settings: SettingsRepository,
    val scheduler: RecordingScheduler,
    val recordings: RecordingsRepository,
    val storage: RecordingStorage,
    val notifier: RecordingNotifier,
    val archive: ArchivePlaybackController,
    val channels: ProfileRepository,
    val epg: EpgCoordinator,
    val player: PlaybackController,
    val starter: ChannelPlaybackStarter,
    val streamLoader: StreamLoader,
    val emitEvent: (RecordingUiEvent) -> Unit,
) {
    val playingRecordingState = MutableStateFlow<RecordedProgram?>(null)
    val playingRecording: StateFlow<RecordedProgram?> = playingRecordingState
    val storageMonitor = StorageMonitor()
    val recorder = StreamRecorder()

    fun resolveChannel(channel: Channel?): Channel? = null

    fun findChannel(channelId: String): Channel? = null

    suspend fun startRecording(request: RecordingRequest) {}

    fun playRecording(recording: RecordedProgram) {}

    suspend fun playLive(channel: Channel) {}
}

/** Resumes a recording that was playing when the app stopped, instead of the live stream. */
@Suppress("UNUSED_PARAMETER")
class RecordingPlaybackResolver(
    val scope: CoroutineScope,
    val settings: SettingsRepository,
    val archive: ArchivePlaybackController,
    val epg: EpgCoordinator,
    val library: RecordingLibrary,
    val recordings: RecordingsRepository,
    val playingRecording: StateFlow<RecordedProgram?>,
    val playRecording: (RecordedProgram) -> Unit,
) {
    suspend fun observeRecordings() {}

    fun resumeIfRecording(channel: Channel): Boolean = false
}

/** Watches the account's profile for changes made elsewhere. */
@Suppress("UNUSED_PARAMETER")
class ProfileWatcher(val account: AccountManager)

package unnamed

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.content.ContextCompat
import androidx.datastore.preferences.core.edit
import com.example.teamplayer.R
import com.example.teamplayer.data.local.AppDatabase
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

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
class RecordingFinished(val recording: RecordedProgram) : RecordingUiEvent

/** The recording that was playing when the app stopped: its id, saved and loaded with the playback mode. */
class LastRecordingStore(val application: Application, val database: AppDatabase) {
    private val store = SettingsRepository(application).dataStore

    /** The recording to resume, as last saved; read by load(). */
    @Volatile
    var lastRecordingId: String? = null

    suspend fun load() {
        val prefs = store.data.first()
        lastRecordingId = if (prefs[AppPreferences.KEY_LAST_PLAYBACK_MODE.key] == MODE_RECORDING) {
            prefs[AppPreferences.KEY_LAST_RECORDING_ID.key] as String?
        } else {
            null
        }
    }

    /** Saves what plays now: the recording, or live when null. */
    suspend fun savePlaying(recording: RecordedProgram?) {
        lastRecordingId = recording?.id
        store.edit {
            it[AppPreferences.KEY_LAST_PLAYBACK_MODE.key] = if (recording != null) MODE_RECORDING else MODE_LIVE
            if (recording != null) it[AppPreferences.KEY_LAST_RECORDING_ID.key] = recording.id
            else it.remove(AppPreferences.KEY_LAST_RECORDING_ID.key)
        }
    }

    private companion object {
        const val MODE_RECORDING = "recording"
        const val MODE_LIVE = "live"
    }
}

/** Tells the user about recordings (started, finished, failed). */
@Suppress("UNUSED_PARAMETER")
class RecordingNotifier(val storage: RecordingStorage)

/** Recordings set for programmes yet to come, started at their time. */
@Suppress("UNUSED_PARAMETER")
class RecordingScheduler(val application: Application, val timers: TimerRepository)

/** The free space of the recordings' storage. */
class StorageMonitor(private val folder: File) {
    val freeBytes = MutableStateFlow(0L)

    fun refresh() {
        freeBytes.value = folder.apply { mkdirs() }.usableSpace
    }
}

/** Writes a stream to a recording file. */
class StreamRecorder(private val client: OkHttpClient) {
    private val calls = CopyOnWriteArrayList<Call>()

    /**
     * Copies the answer at url into file until the stream ends, untilMs passes or stop() is called;
     * the bytes written. What was written before a stop or a broken stream is kept.
     */
    fun record(url: String, file: File, untilMs: Long): Long {
        val call = client.newCall(Request.Builder().url(url).build())
        calls += call
        return try {
            call.execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
                val input = response.body!!.byteStream()
                var total = 0L
                file.outputStream().use { out ->
                    val buffer = ByteArray(64 * 1024)
                    try {
                        while (System.currentTimeMillis() < untilMs) {
                            val n = input.read(buffer)
                            if (n < 0) break
                            out.write(buffer, 0, n)
                            total += n
                        }
                    } catch (e: IOException) {
                        if (total == 0L) throw e
                    }
                }
                total
            }
        } finally {
            calls -= call
        }
    }

    fun stop() {
        calls.forEach { it.cancel() }
    }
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
    val channels: ChannelListManager,
    val epg: EpgCoordinator,
    val player: PlaybackController,
    val starter: ChannelPlaybackStarter,
    val streamLoader: StreamLoader,
    val emitEvent: (RecordingUiEvent) -> Unit,
) {
    val playingRecordingState = MutableStateFlow<RecordedProgram?>(null)
    val playingRecording: StateFlow<RecordedProgram?> = playingRecordingState
    val storageMonitor = StorageMonitor(storage.folder)
    val recorder = StreamRecorder(HttpClientFactory.create(context, HttpClientKind.Download))

    /** The channel (the current one for null) as the playlist has it; null for one it has not, such as a recording. */
    fun resolveChannel(channel: Channel?): Channel? {
        val wanted = channel ?: channels.currentChannel.value ?: return null
        return channels.channelRepository.channelDao.byIds(listOf(wanted.id)).firstOrNull()?.toChannel()
    }

    /** The playlist's channel of a recording (channelId is the channel's epgId). */
    fun findChannel(channelId: String): Channel? =
        channels.channelRepository.channelDao.allOf(channels.profileId).firstOrNull { it.epgId == channelId }?.toChannel()

    suspend fun startRecording(request: RecordingRequest) {
        val program = request.program
        val extension = request.url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "ts")
        // The storage chosen in the picker (setRecordingPath); the app's own folder until one is chosen.
        val folder = settings.playerSettings.recordingPath.first().ifBlank { null }?.let(::File) ?: storage.folder
        val file = File(folder, "${program.epgId}-${program.startMs / 1000}-${System.currentTimeMillis()}.$extension")
        RecordingService.begin(context, request)
        try {
            record(request, file)
        } finally {
            RecordingService.end(request)
        }
    }

    private suspend fun record(request: RecordingRequest, file: File) {
        val program = request.program
        // A programme recorded live ends with the programme; a live recording and an archive window run to the stream's end.
        val untilMs = if (request.source == RecordingSource.LIVE && request.type == RecordingType.PROGRAM) program.endMs else Long.MAX_VALUE
        val written = withContext(Dispatchers.IO) {
            file.parentFile?.mkdirs()
            try {
                recorder.record(request.url, file, untilMs)
            } catch (e: IOException) {
                0L
            }
        }
        storageMonitor.refresh()
        if (written == 0L) {
            file.delete()
            emitEvent(RecordingStartFailed(context.getString(R.string.recording_start_failed)))
            return
        }
        val recording = RecordedProgram(
            file.nameWithoutExtension, program.epgId, request.channel.name, program.title, program.startMs, program.endMs, file.path,
        )
        withContext(Dispatchers.IO) { storage.add(recording) }
        recordings.reload()
        emitEvent(RecordingFinished(recording))
    }

    fun playRecording(recording: RecordedProgram) {
        playingRecordingState.value = recording
        player.isArchivePlayback = false
        streamLoader.play(
            PlaybackRequest(
                File(recording.file).toURI().toString(),
                channel = recording.channelId,
                kind = PlaybackKind.Dvr,
                contentKind = ContentKind.Closed,
                tag = MediaTag(null, recording.title),
            )
        )
    }

    suspend fun playLive(channel: Channel) {
        streamLoader.playChannel(channel, PlaybackReason.User)
    }
}

/** Resumes a recording that was playing when the app stopped, instead of the live stream. */
@Suppress("UNUSED_PARAMETER")
class RecordingPlaybackResolver(
    val scope: CoroutineScope,
    val settings: SettingsRepository,
    val archive: ArchivePlaybackController,
    val epg: EpgCoordinator,
    val library: LastRecordingStore,
    val recordings: RecordingsRepository,
    val playingRecording: StateFlow<RecordedProgram?>,
    val playRecording: (RecordedProgram) -> Unit,
) {
    /** Loads the recording to resume, then saves each change of the playing recording. */
    suspend fun observeRecordings() {
        library.load()
        // The first value is the start's null, not a change.
        playingRecording.drop(1).collect { library.savePlaying(it) }
    }

    /** Plays the recording that was playing when the app stopped, if it is still kept; false otherwise. */
    fun resumeIfRecording(channel: Channel): Boolean {
        val id = library.lastRecordingId ?: return false
        val recording = recordings.storage.all().firstOrNull { it.id == id } ?: return false
        playRecording(recording)
        return true
    }
}

/** Watches the account's profile for changes made elsewhere. */
@Suppress("UNUSED_PARAMETER")
class ProfileWatcher(val account: AccountManager)

/**
 * The foreground service (declared in the manifest) that keeps the app running while recordings are written: it
 * shows the recording notification from the first recording's start and stops once its stop check (TaskRunner 19)
 * finds no recording running. The recordings themselves are copied by RecordingController.
 */
class RecordingService : Service() {
    private val scope = MainScope()
    private val state = RecordingStopState(running)

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val manager = getSystemService(NotificationManager::class.java)
        if (Build.VERSION.SDK_INT >= 26) {
            manager?.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.recording_status_recording), NotificationManager.IMPORTANCE_LOW))
        }
        val titles = running.value.joinToString { (it as RecordingRequest).program.title }
        val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(this, CHANNEL) else @Suppress("DEPRECATION") Notification.Builder(this)
        startForeground(
            NOTIFICATION_ID,
            builder.setSmallIcon(android.R.drawable.presence_video_online).setContentTitle(getString(R.string.recording_status_recording))
                .setContentText(titles).setOngoing(true).build()
        )
        if (startId == 1) scope.launch {
            running.collect { if (TaskRunner(19, state, null).call() == false) stopSelf() }
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val CHANNEL = "recordings"
        private const val NOTIFICATION_ID = 16

        /** The recordings being written now. */
        @JvmField
        val running = MutableStateFlow<List<Any>>(emptyList())

        fun begin(context: Context, request: RecordingRequest) {
            running.value = running.value + request
            ContextCompat.startForegroundService(context, Intent(context, RecordingService::class.java))
        }

        fun end(request: RecordingRequest) {
            running.value = running.value - request
        }
    }
}

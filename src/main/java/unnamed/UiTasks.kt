package unnamed

import android.content.Context
import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Http2Writer
import java.io.IOException
import java.lang.reflect.Method
import java.util.concurrent.Executor
import java.util.regex.Matcher
import java.util.regex.Pattern

// Types TaskRunner's kinds take (helper f). Kinds 6-8 read an HTTP/2 connection's state that OkHttp keeps
// internal (OkHttp runs its own connections): these hold that state and hand on to OkHttp's public writer and stream.

/** The owner of the suspend calls WrappedContinuation/ResultWrappingContinuation run (TaskRunner kind 1 builds it). */
class SuspendFunctionHost(@JvmField val context: Context) {
    /** The suspend call ResultWrappingContinuation is the frame of (its frame last); nothing calls it. */
    fun execute(a: Any?, b: Any?, c: Long, d: Any?, e: Any?, f: Int, completion: Continuation<Any?>): Any? =
        TODO("the seven-argument suspend call of SuspendFunctionHost")

    /** The suspend call WrappedContinuation is the frame of (its frame second); nothing calls it. */
    fun execute(a: Int, completion: Continuation<Any?>, c: Any?): Any? =
        TODO("the three-argument suspend call of SuspendFunctionHost")
}

/** The counter overlay's channel (kind 1): the typed number's channel is handed to the overlay's select action. */
class OverlayChannelJob(private val overlay: CounterOverlay, private val channel: Channel, @Suppress("UNUSED_PARAMETER") completion: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        overlay.onSelect?.invoke(channel)
    }
}

/** Something that takes the EPG flow's actions (TaskRunner kind 3 registers kind 4). */
interface FlowListener {
    fun register(action: EpgFlowAction)
}

/** Keeps the EPG flow's registered actions. */
class FlowListenerHost : FlowListener {
    private val actions = mutableListOf<EpgFlowAction>()

    override fun register(action: EpgFlowAction) {
        actions += action
    }
}

/** An EPG flow action (kind 4: the programme rows are refreshed). */
class EpgFlowAction(private val coordinator: EpgFlowCoordinator, private val kind: Int) : Runnable {
    override fun run() = coordinator.refreshRows()
}

/** The on-screen control hints over the video; dismiss hides them. */
class ControlHints(@JvmField val view: android.view.View) {
    fun dismiss() {
        view.visibility = android.view.View.GONE
    }
}

/** The channel data as the EPG flow reads it: the list's copy of a channel, and its jobs. */
class ChannelDataFlow(@JvmField val viewModel: PlayerViewModel) {
    @JvmField val scope: CoroutineScope = viewModel.viewModelScope

    /** The listed channel with channel's id (its current data), or null when it is not listed. */
    fun resolve(channel: Channel): Channel? = viewModel.visibleChannels.value.firstOrNull { it.id == channel.id }
}

/** Channel data jobs (kind 10: the category with the given key is selected). */
class ChannelDataJob(private val data: ChannelDataFlow, private val key: String, @Suppress("UNUSED_PARAMETER") completion: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = data.viewModel.selectGroup(key)
}

/** The EPG panel's selection: clear goes back to the first row. */
class EpgSelection(private val settings: EpgFlowSettings) {
    fun clear() = settings.select(0)
}

/** The EPG flow's navigation: closePanels goes back to the video. */
class EpgNavigation(private val viewModel: PlayerViewModel) {
    fun closePanels() {
        viewModel.screenState.value = ScreenId.Video
    }
}

/** The EPG flow's state after a programme change (kind 17): collapses the panel and gives focus back. */
class ProgramStateHandler(@JvmField val coordinator: EpgFlowCoordinator, @JvmField val panels: PanelCoordinator)

/** A programme change: the channel entry whose row gets the focus back. */
class ProgramUpdate(@JvmField val entry: Channel)

object ScreenIds {
    /** Screens on which the EPG panel stays shown when it collapses. */
    @JvmStatic
    fun keepsPanelVisible(screen: ScreenId?): Boolean = screen == ScreenId.EpgList
}

// ---- HTTP/2 (kinds 6-8) ----

object OkHttpLog {
    fun log(level: Int, message: String) {
        Log.println(level, "OkHttp", message)
    }
}

/** The listener of a connection's streams and settings (OkHttp's Http2Connection.Listener in form). */
abstract class ConnectionListener {
    @Throws(IOException::class)
    abstract fun onStream(stream: StreamHandle)

    open fun onSettings(connection: ConnectionHost, settings: Settings) {}
}

/** A stream of a connection: its write window, and close handing on to OkHttp's stream. */
class StreamHandle(@JvmField val stream: Http2Stream) {
    @JvmField var writeWindow = 0L

    @Throws(IOException::class)
    fun close(code: ErrorCode, cause: IOException?) = stream.close(code, cause)
}

/** HTTP/2 settings: values[id] holds the value of setting id when bit id of setMask is set. */
class Settings {
    @JvmField var setMask = 0
    @JvmField val values = IntArray(10)

    fun put(id: Int, value: Int) {
        setMask = setMask or (1 shl id)
        values[id] = value
    }

    /** Setting 7 (INITIAL_WINDOW_SIZE), 65535 when unset. */
    fun initialWindowSize(): Int = if (setMask and (1 shl 7) != 0) values[7] else 65535

    fun toOkHttp() = okhttp3.internal.http2.Settings().also { s -> for (id in 0 until 10) if (setMask and (1 shl id) != 0) s[id] = values[id] }
}

class SettingsHolder {
    @JvmField var value: Any? = null
}

/** The connection's frame writer: the settings ack hands on to OkHttp's writer. */
class ConnectionWriter(@JvmField val writer: Http2Writer) {
    @Throws(IOException::class)
    fun applyAndAckSettings(settings: Settings) = writer.applyAndAckSettings(settings.toOkHttp())
}

/** A queue the connection's listener calls run on, one after another. */
class SerialExecutor(@JvmField val executor: Executor) {
    companion object {
        @JvmStatic
        fun schedule(queue: SerialExecutor, name: String, task: DeferredCall) = queue.executor.execute { task.call() }
    }
}

/** An HTTP/2 connection's state as kinds 6-8 read it. */
class ConnectionHost(@JvmField val connectionName: String, @JvmField val listener: ConnectionListener, @JvmField val writer: ConnectionWriter, @JvmField val settingsQueue: SerialExecutor) {
    @JvmField var peerSettings = Settings()
    @JvmField val streams = LinkedHashMap<Int, StreamHandle>()

    /** Closes every stream with streamCode and the writer. */
    fun close(connectionCode: ErrorCode, streamCode: ErrorCode, cause: IOException?) {
        val open = synchronized(this) { streams.values.toList().also { streams.clear() } }
        open.forEach { runCatching { it.close(streamCode, cause) } }
        runCatching { writer.writer.close() }
    }
}

/** The settings frame task (kind 7) of a connection. */
class SettingsApplyTask(@JvmField val connection: ConnectionHost)

// ---- player session (kinds 11-16) ----

class ConnectorSession {
    @JvmField var controller: PlaybackController? = null
}

/** Connects a callback to the session's player controller (kind 11). */
class PlayerConnector(@JvmField val session: ConnectorSession)

fun interface ControllerCallback {
    fun onConnected(controller: PlaybackController)
}

/** A playback attempt's result: succeeded or buffered, else the watchdog's recovery reason stands for it. */
class PlaybackResult(@JvmField val succeeded: Boolean, @JvmField val buffered: Boolean)

fun interface PlaybackListener {
    fun onResult(result: Any)
}

class VideoOutput(@JvmField val surface: Any?)

fun interface VideoOutputListener {
    fun onOutput(output: VideoOutput)
}

fun interface OutputListener {
    fun onOutputChanged(output: VideoOutput)
}

/** A playback session's change (kind 15). */
class SessionUpdate(@JvmField val sessionId: Long)

/** Player jobs (kind 6: the audio tracks of a URL are fetched). */
class PlaybackControllerJob(private val controller: PlaybackController, private val value: String, @Suppress("UNUSED_PARAMETER") completion: Any?, private val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        controller.fetchAudioTracks(value)
    }
}

// ---- the rest ----

/** A preferences DataStore's name (kind 18 gives its file). */
class StoreConfig(@JvmField val name: String)

/** The recording service's state as its stop check (kind 19) reads it: a stop asked for, and the recordings running. */
class RecordingStopState(@JvmField val recordings: MutableStateFlow<List<Any>>) {
    @JvmField var stopRequested = false

    companion object {
        /** A frame records while it is a recording still in progress. */
        @JvmStatic
        fun isRecording(frame: FlowFrame?): Boolean = frame is RecordedProgram && frame.endMs > System.currentTimeMillis()
    }
}

object StateChecks {
    @JvmStatic
    fun isIdle(recordings: MutableStateFlow<List<Any>>): Boolean = recordings.value.isEmpty()
}

/** A regular expression (kind 20 finds its first match). */
class RegexHolder(@JvmField val pattern: Pattern)

class PatternMatch(@JvmField val matcher: Matcher, @JvmField val input: String)

/*
 * Stand-in for the native integrity check (kind 21): the app has no native library, so this check always
 * refuses. ensureLoaded loads nothing, the check method never gives the expected value and isValid is false.
 */
object NativeBridge {
    @JvmStatic
    fun ensureLoaded() {}
}

object NativeMethods {
    @JvmStatic
    fun check(length: Int, key: Int): Int = Int.MIN_VALUE

    @JvmField val checkMethod: Lazy<Method> = lazy { NativeMethods::class.java.getMethod("check", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType) }
}

object IntegrityChecks {
    @JvmStatic
    fun isValid(context: Context): Boolean = false
}

/** The timer card's hide (TaskRunner's default kind): the timer cards reload. */
class TimerOverlayJob(private val kind: Int, @Suppress("UNUSED_PARAMETER") completion: Any?, private val cards: TimerCards) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = cards.timers.load()
}

/** Two lists of the provider's panels that a settings refresh sends back to their first item (kind 9). */
class ProviderParts {
    @JvmField val primaryList = ListPosition()
    @JvmField val secondaryList = ListPosition()
}

class ListPosition {
    @JvmField var index = 0

    fun reset() {
        index = 0
    }
}

package unnamed

import android.os.SystemClock
import com.example.teamplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** The playback status line: idle, or stalling since a time. */
sealed interface PlaybackStatus
object IdleStatus : PlaybackStatus
class StallingStatus(val sinceMs: Long) : PlaybackStatus

/**
 * What the player shows about playback besides the picture: the message line (errors, buffering,
 * no connection), the stall watchdog, and whether the video is visible.
 */
class PlaybackStatusController(val scope: CoroutineScope, val settings: SettingsRepository, val isPaused: () -> Boolean) {
    val state = MutableStateFlow<PlaybackStatus>(IdleStatus)
    private val messageState = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = messageState.asStateFlow()
    private val videoVisibleState = MutableStateFlow(true)

    /** Whether the screen shown leaves the video visible (the video and OSD screens). */
    val videoVisible: StateFlow<Boolean> = videoVisibleState.asStateFlow()

    private val noConnectionText: String = settings.context.getString(R.string.error_network_short)

    @Volatile
    var hasFatalError = false

    @Volatile
    var isActivelyPlaying = false

    @Volatile
    var stallReported = false

    @Volatile
    var watchdogEnabled = true

    @Volatile
    private var offline = false

    /** When the player last started buffering (elapsed realtime); 0 while it is not. */
    @Volatile
    private var bufferingSinceMs = 0L

    private var watchdogJob: Job? = null

    fun showError(message: String) {
        messageState.value = message
    }

    fun onConnectivityChanged(state: ConnectivityState) {
        when (state) {
            Offline -> {
                offline = true
                messageState.value = noConnectionText
            }
            Online -> if (offline) {
                offline = false
                if (messageState.value == noConnectionText) messageState.value = null
            }
            IdleConnectivity -> Unit
        }
    }

    /** Checks once a second whether playback that should run is stuck buffering. */
    fun startWatchdog() {
        if (watchdogJob?.isActive == true) return
        watchdogJob = scope.launch {
            while (true) {
                delay(WATCHDOG_INTERVAL_MS)
                checkStall()
            }
        }
    }

    fun stopWatchdog() {
        watchdogJob?.cancel()
        watchdogJob = null
    }

    fun setVideoVisible(visible: Boolean) {
        videoVisibleState.value = visible
    }

    /** A paused player is not playing and can't stall; any other one is watched. */
    fun onPlayingChanged() {
        stallReported = false
        if (isPaused()) {
            isActivelyPlaying = false
            stopWatchdog()
            state.value = IdleStatus
        } else {
            isActivelyPlaying = !hasFatalError
            if (watchdogEnabled) startWatchdog()
        }
    }

    /** An empty message is the player's "no error" (it sends one when ready). */
    fun onPlayerError(message: String) {
        if (message.isEmpty()) clearMessage() else messageState.value = message
    }

    fun onPlaybackMessage(message: String) {
        messageState.value = message
    }

    /** Recovery gave up: the stream can't be played, so it can't stall either. */
    fun onFatalStreamUnavailable(message: String) {
        hasFatalError = true
        isActivelyPlaying = false
        stopWatchdog()
        state.value = IdleStatus
        messageState.value = message
    }

    fun onBufferingStarted() {
        if (bufferingSinceMs == 0L) bufferingSinceMs = SystemClock.elapsedRealtime()
    }

    fun onFirstFrame() {
        markReady()
        clearMessage()
    }

    fun markReady() {
        bufferingSinceMs = 0L
        hasFatalError = false
        stallReported = false
        state.value = IdleStatus
    }

    private fun checkStall() {
        val since = bufferingSinceMs
        if (since == 0L || !isActivelyPlaying || isPaused() || hasFatalError) return
        if (SystemClock.elapsedRealtime() - since >= STALL_AFTER_MS && !stallReported) {
            stallReported = true
            state.value = StallingStatus(since)
        }
    }

    /** Clears the line, except the no-connection one while offline. */
    private fun clearMessage() {
        messageState.value = if (offline) noConnectionText else null
    }

    private companion object {
        const val WATCHDOG_INTERVAL_MS = 1000L
        const val STALL_AFTER_MS = 10_000L
    }
}

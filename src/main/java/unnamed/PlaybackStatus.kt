package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** The playback status line: idle, or stalling since a time. */
sealed interface PlaybackStatus
object IdleStatus : PlaybackStatus
class StallingStatus(val sinceMs: Long) : PlaybackStatus

/**
 * What the player shows about playback besides the picture: the message line (errors, buffering,
 * no connection), the stall watchdog, and whether the video is visible.
 */
@Suppress("UNUSED_PARAMETER")
class PlaybackStatusController(val scope: CoroutineScope, val settings: SettingsRepository, val isPaused: () -> Boolean) {
    val state = MutableStateFlow<PlaybackStatus>(IdleStatus)
    val message: StateFlow<String?> = MutableStateFlow(null)

    @Volatile
    var hasFatalError = false

    @Volatile
    var isActivelyPlaying = false

    @Volatile
    var stallReported = false

    @Volatile
    var watchdogEnabled = true

    fun showError(message: String) {}

    fun onConnectivityChanged(state: Any) {}

    fun startWatchdog() {}

    fun stopWatchdog() {}

    fun setVideoVisible(visible: Boolean) {}

    fun onPlayingChanged() {}

    fun onPlayerError(message: String) {}

    fun onPlaybackMessage(message: String) {}

    fun onFatalStreamUnavailable(message: String) {}

    fun onBufferingStarted() {}

    fun onFirstFrame() {}

    fun markReady() {}
}

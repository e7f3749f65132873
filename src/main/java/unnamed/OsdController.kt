package unnamed

import androidx.media3.common.VideoSize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The channel info banner's state: whether it shows, for which channel and programme, the digits
 * typed for a channel number, the clock and the hint line; it hides after the OSD timeout.
 */
class OsdController(val scope: CoroutineScope, val settings: SettingsRepository) {
    val visible: StateFlow<Boolean> = MutableStateFlow(false)
    val channel: StateFlow<Channel?> = MutableStateFlow(null)
    val program: StateFlow<EpgProgram?> = MutableStateFlow(null)
    val numberInput: StateFlow<String> = MutableStateFlow("")
    private val clockState = MutableStateFlow("")
    val clock: StateFlow<String> = clockState.asStateFlow()
    val hint: StateFlow<String?> = MutableStateFlow(null)
    private val videoSizeState = MutableStateFlow<VideoSize?>(null)

    /** The playing video's size, for the OSD's resolution badge; null until the player reports one. */
    val videoSize: StateFlow<VideoSize?> = videoSizeState.asStateFlow()

    init {
        // While the clock setting is on, the clock shows HH:mm and turns over at each full minute.
        scope.launch {
            settings.playerSettings.showClock.collectLatest { show ->
                clockState.value = ""
                val format = SimpleDateFormat("HH:mm", Locale.getDefault())
                while (show) {
                    val now = System.currentTimeMillis()
                    clockState.value = format.format(Date(now))
                    delay(60_000L - now % 60_000L)
                }
            }
        }
    }

    fun onVideoSizeChanged(width: Int, height: Int) {
        videoSizeState.value = VideoSize(width, height)
    }
}

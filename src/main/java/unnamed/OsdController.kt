package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The channel info banner's state: whether it shows, for which channel and programme, the digits
 * typed for a channel number, the clock and the hint line; it hides after the OSD timeout.
 */
@Suppress("UNUSED_PARAMETER")
class OsdController(val scope: CoroutineScope, val settings: SettingsRepository) {
    val visible: StateFlow<Boolean> = MutableStateFlow(false)
    val channel: StateFlow<Channel?> = MutableStateFlow(null)
    val program: StateFlow<EpgProgram?> = MutableStateFlow(null)
    val numberInput: StateFlow<String> = MutableStateFlow("")
    val clock: StateFlow<String> = MutableStateFlow("")
    val hint: StateFlow<String?> = MutableStateFlow(null)

    fun onVideoSizeChanged(width: Int, height: Int) {}
}

package unnamed

import android.view.Window
import androidx.media3.exoplayer.ExoPlayer
import java.util.concurrent.atomic.AtomicReference
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ProbeStatus(@JvmField val state: ProbeState, @JvmField val pinnedValue: Int?)

class FrameRateSample(@JvmField val value: Float)

/**
 * Auto frame rate: switches the display to a refresh rate that fits the video's frame rate.
 * mode is the setting ("off", "on", or "auto": on while the probe finds the display can switch);
 * a pinned value in status turns the switching off.
 */
class ProbeController(
    @JvmField val scope: CoroutineScope,
    private val player: () -> ExoPlayer?,
    private val window: () -> Window?
) {
    @JvmField val lock = Any()
    @JvmField @Volatile var mode = "off"
    @JvmField @Volatile var status = ProbeStatus(ProbeState.UNKNOWN, null)
    @JvmField val job = AtomicReference<Job?>(null)

    /** Once: whether the display offers more than one refresh rate (never for a profile without probing). */
    fun probe(profile: DeviceProfile) {
        val modes = window()?.decorView?.display?.supportedModes ?: return
        synchronized(lock) {
            if (status.state != ProbeState.UNKNOWN) return
            val switchable = !profile.probeDisabled && modes.map { it.refreshRate }.distinct().size > 1
            status = ProbeStatus(if (switchable) ProbeState.ENABLED else ProbeState.DISABLED_BY_PROBE, status.pinnedValue)
        }
    }

    /** The playing video's frame rate, or -1 while unknown. */
    fun currentSample() = FrameRateSample(player()?.videoFormat?.frameRate?.takeIf { it > 0f } ?: -1f)

    /** Picks the lowest refresh rate of the current resolution that is a whole multiple of rate. */
    fun apply(profile: DeviceProfile, rate: Float, @Suppress("UNUSED_PARAMETER") attempt: Int) {
        if (mode == "off" || profile.probeDisabled || rate <= 0f) return
        val target = window() ?: return
        val display = target.decorView.display ?: return
        val current = display.mode
        val best = display.supportedModes
            .filter { it.physicalWidth == current.physicalWidth && it.physicalHeight == current.physicalHeight }
            .filter { val ratio = it.refreshRate / rate; ratio.roundToInt() >= 1 && abs(ratio - ratio.roundToInt()) < 0.01f }
            .minByOrNull { it.refreshRate } ?: return
        target.attributes = target.attributes.also { it.preferredDisplayModeId = best.modeId }
    }
}

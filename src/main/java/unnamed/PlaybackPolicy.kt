package unnamed

import android.media.AudioFormat
import android.media.AudioTrack
import android.view.Surface
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.ExoPlayer
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

enum class CodecPreference { UNKNOWN }

enum class DecoderMode(val label: String) { AUTO("auto"), HARDWARE("hw"), SOFTWARE("sw") }

enum class AudioOutputMode(val label: String) { AUTO("auto"), STEREO("stereo"), PASSTHROUGH("passthrough") }

enum class VideoCodec {
    UNKNOWN, AVC, HEVC;

    companion object {
        fun fromMimeType(mimeType: String?): VideoCodec = when (mimeType) {
            MimeTypes.VIDEO_H264 -> AVC
            MimeTypes.VIDEO_H265 -> HEVC
            else -> UNKNOWN
        }
    }
}

object CodecNames {
    /** Android's and Google's software codecs, and FFmpeg's. */
    fun isSoftwareDecoder(name: String): Boolean {
        val n = name.lowercase(Locale.ROOT)
        return n.startsWith("omx.google.") || n.startsWith("c2.android.") || n.startsWith("c2.google.") ||
            n.contains("ffmpeg") || n.contains(".sw.")
    }
}

object AudioOutputCapabilities {
    /** Whether the platform can open a 5.1 PCM output. */
    fun supportsMultichannel(): Boolean =
        AudioTrack.getMinBufferSize(48000, AudioFormat.CHANNEL_OUT_5POINT1, AudioFormat.ENCODING_PCM_16BIT) > 0
}

/** The hardware the device profiles are chosen by (PlaybackController.createPlayer). */
object DeviceProfiles {
    val legacyMediatekHardware = Regex("^mt5[3-8]\\d\\d")
    val legacyMediatekChips = Regex("mt(5596|5597|5886|5889)")
    val mediatekHardware = Regex("^mt\\d{4}")
    val amlogicModels = Regex("s9(0[5-8]|1[0-9]|2[0-9])")
}

/**
 * The device profile: the startup watchdog's timeout, whether decoders are treated
 * conservatively, whether the frame-rate probe is off, and the forced MediaTek-safe mode.
 */
data class DeviceProfile(
    val name: String,
    val startupTimeoutMs: Long,
    val conservativeDecoders: Boolean,
    @JvmField val probeDisabled: Boolean,
    val mediatekSafe: Boolean
)

class AvcPlaybackCheck

class RendererModeSelector

/** One piece of content: a programme, a URL, a channel, live or recorded. */
data class ContentKey(val programId: Long?, val url: String?, val channel: String?, val isDvr: Boolean) {
    fun key(): String = listOf(channel, programId, url, isDvr).joinToString("|")

    companion object {
        val NONE = ContentKey(null, null, null, false)
    }
}

data class ContentKeyId(val key: String)

/** Video formats that failed to decode for one piece of content. */
class VideoBlocklist(val permanent: Boolean = false, val formats: Set<String> = emptySet())

class DecoderBlocklistState(val video: VideoBlocklist)

class DecoderBlocklistStore {
    val entries: MutableMap<ContentKeyId, VideoBlocklist> = ConcurrentHashMap()

    fun stateFor(contentKey: ContentKey): DecoderBlocklistState =
        DecoderBlocklistState(entries[ContentKeyId(contentKey.key())] ?: VideoBlocklist())
}

/** The player settings a policy is resolved from: fallbackLevel and fallbackMode drive decoder fallback. */
data class PlaybackSettings(
    val tunneling: Boolean,
    val codecPreference: CodecPreference,
    val fallbackLevel: Int,
    val fallbackMode: String,
    val audioOutputMode: AudioOutputMode = AudioOutputMode.AUTO,
    val contentKey: ContentKey = ContentKey.NONE,
    val audioDecoder: DecoderMode = DecoderMode.AUTO
)

data class ResolvedPlaybackPolicy(
    val contentKey: ContentKey,
    val videoDecoderPolicy: DecoderMode,
    val audioDecoderPolicy: DecoderMode,
    val audioOutputMode: AudioOutputMode,
    val tunneling: Boolean,
    val scope: String,
    val trace: List<String>,
    val forceMediatekSafe: Boolean,
    val codecPreference: CodecPreference,
    val fallbackLevel: Int,
    val fallbackMode: String,
    val fallbackEnabled: Boolean
)

class PlaybackPolicyResolver {
    /**
     * A permanent video blocklist, or fallback level 2 and up, decodes video in software; from
     * level 1 on the MediaTek-safe profile is forced and tunnelling is off. Fallback mode "off"
     * disables decoder fallback.
     */
    fun resolve(settings: PlaybackSettings, blocklist: DecoderBlocklistState): ResolvedPlaybackPolicy {
        val trace = ArrayList<String>()
        val video = if (blocklist.video.permanent || settings.fallbackLevel >= 2) DecoderMode.SOFTWARE else DecoderMode.AUTO
        trace += "video=${video.label}"
        val safe = settings.fallbackLevel >= 1
        if (safe) trace += "level=${settings.fallbackLevel}"
        val scope = if (settings.contentKey == ContentKey.NONE) "global" else "content"
        return ResolvedPlaybackPolicy(
            settings.contentKey, video, settings.audioDecoder, settings.audioOutputMode, settings.tunneling && !safe,
            scope, trace, safe, settings.codecPreference, settings.fallbackLevel, settings.fallbackMode,
            settings.fallbackMode != "off"
        )
    }
}

data class DecoderFallbackState(
    val lastFailedDecoder: String? = null,
    val lastFailureAtMs: Long = 0L,
    val failureCount: Int = 0,
    val codecPreference: CodecPreference = CodecPreference.UNKNOWN,
    val fallbackLevel: Int = 0
)

/**
 * Decoder fallback: after repeated decoder failures the player is rebuilt, so that codec
 * selection (decoder fallback on) moves past the decoder that failed.
 */
class DecoderFallbackController(
    private val scope: CoroutineScope,
    private val player: () -> ExoPlayer?,
    @Suppress("unused") private val surface: () -> Surface?,
    private val codecName: () -> String?,
    private val rebuild: () -> Unit,
    private val refresh: () -> Any
) {
    val pendingJob = AtomicReference<Job?>(null)
    val lock = Any()
    @Volatile var state = DecoderFallbackState()
    @Volatile var forceReset = false
    @Volatile var mode = "auto"
    @Volatile var enabled = true

    /** The decoders a fallback ran for (the failure recorded last, else the renderer's): the renderers' codec selector skips them. */
    val blocked: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun triggerFallback() {
        if (!enabled || player() == null) return
        synchronized(lock) {
            (state.lastFailedDecoder ?: codecName())?.let { blocked += it }
            state = state.copy(lastFailedDecoder = codecName(), failureCount = 0)
        }
        pendingJob.getAndSet(scope.launch { refresh(); rebuild() })?.cancel()
    }
}

enum class AspectMode { AUTO, FIT, FILL, ZOOM, STRETCH }

/** The user's player options (PlayerViewModel's playback config), applied by PlaybackController.applyConfig. */
data class PlaybackConfig(
    val tunneling: Boolean = false,
    val videoCodec: VideoCodec = VideoCodec.UNKNOWN,
    val maxResolution: Int = 0,
    val audioLanguage: String = "auto",
    val aspectMode: AspectMode = AspectMode.AUTO,
    val preferStereo: Boolean = false,
    val audioDecoder: DecoderMode = DecoderMode.AUTO,
)

package unnamed

import android.content.Context
import android.os.Build
import android.os.Handler
import androidx.media3.common.C
import androidx.media3.common.Timeline
import androidx.media3.common.audio.AudioProcessor.AudioFormat
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.Renderer
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.DefaultAudioSink
import androidx.media3.exoplayer.hls.DefaultHlsExtractorFactory
import androidx.media3.exoplayer.hls.HlsExtractorFactory
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.source.ForwardingTimeline
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.WrappingMediaSource
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory
import java.nio.ByteBuffer
import java.util.Locale
import kotlinx.coroutines.launch

/** Holds 16-bit PCM back by delayUs (a delay line, silence at first); pendingReset applies a new delay; gain boosts it. */
@UnstableApi
class AudioDelayProcessor : BaseAudioProcessor() {
    @Volatile var delayUs = 0L
    @Volatile var pendingReset = false
    /** The audio boost: each sample is multiplied by it, clipped to 16 bits. */
    @Volatile var gain = 1f
    /** The audio held back: a ring whose oldest byte is at head. */
    var buffer = ByteArray(0)
    private var head = 0

    override fun onConfigure(inputAudioFormat: AudioFormat): AudioFormat =
        if (inputAudioFormat.encoding == C.ENCODING_PCM_16BIT) inputAudioFormat else AudioFormat.NOT_SET

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (pendingReset) {
            pendingReset = false
            val frames = delayUs * inputAudioFormat.sampleRate / 1_000_000L
            buffer = ByteArray((frames * inputAudioFormat.bytesPerFrame).toInt())
            head = 0
        }
        val size = inputBuffer.remaining()
        if (size == 0) return
        val output = replaceOutputBuffer(size)
        val held = buffer.size
        if (held == 0) {
            output.put(inputBuffer)
        } else {
            // Each byte out is the oldest held one, and the input byte takes its place.
            var left = size
            while (left > 0) {
                val n = minOf(left, held - head)
                output.put(buffer, head, n)
                inputBuffer.get(buffer, head, n)
                head = (head + n) % held
                left -= n
            }
        }
        output.flip()
        val factor = gain
        if (factor != 1f) {
            for (i in output.position() until output.limit() - 1 step 2) {
                output.putShort(i, (output.getShort(i) * factor).toInt().coerceIn(-32768, 32767).toShort())
            }
        }
    }

    override fun onFlush() {
        buffer.fill(0)
    }
}

/** The platform video renderer, able to hold video back by videoDelayUs for the A/V offset. */
@UnstableApi
class DelayedVideoRenderer(builder: Builder) : MediaCodecVideoRenderer(builder) {
    @Volatile var videoDelayUs = 0L
    val codecName: String? get() = codecInfo?.name
    val renderedBufferCount: Long get() = decoderCounters.renderedOutputBufferCount.toLong()
    val droppedBufferCount: Long get() = decoderCounters.droppedBufferCount.toLong()

    /** Rendering as if playback were videoDelayUs earlier shows each frame that much later. */
    override fun render(positionUs: Long, elapsedRealtimeUs: Long) =
        super.render(positionUs - videoDelayUs, elapsedRealtimeUs)

    /** Told the name of a decoder that fails (PlaybackController.onDecoderFailed). */
    @Volatile var onDecoderFailed: ((String?) -> Unit)? = null

    override fun onCodecError(codecError: Exception) {
        super.onCodecError(codecError)
        onDecoderFailed?.invoke(codecName)
    }
}

/**
 * Renderers with the A/V offset: the audio sink runs the delay processor, and the platform video
 * renderer is a DelayedVideoRenderer, handed to onVideoRenderer when built.
 */
@UnstableApi
class TvRenderersFactory(
    @Suppress("unused") private val forceStereo: Boolean,
    private val audioDelayProcessor: AudioDelayProcessor,
    private val onVideoRenderer: (DelayedVideoRenderer) -> Unit,
    private val controller: PlaybackController,
    context: Context
) : DefaultRenderersFactory(context) {

    override fun buildVideoRenderers(
        context: Context,
        extensionRendererMode: Int,
        mediaCodecSelector: MediaCodecSelector,
        enableDecoderFallback: Boolean,
        eventHandler: Handler,
        eventListener: VideoRendererEventListener,
        allowedVideoJoiningTimeMs: Long,
        out: ArrayList<Renderer>
    ) {
        val start = out.size
        super.buildVideoRenderers(
            context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, eventHandler,
            eventListener, allowedVideoJoiningTimeMs, out
        )
        val index = (start until out.size).firstOrNull { out[it] is MediaCodecVideoRenderer } ?: return
        val renderer = DelayedVideoRenderer(
            MediaCodecVideoRenderer.Builder(context)
                .setCodecAdapterFactory(codecAdapterFactory)
                .setMediaCodecSelector { mime, secure, tunneling ->
                    // The decoders the fallback block-listed are skipped
                    mediaCodecSelector.getDecoderInfos(mime, secure, tunneling).filter { it.name !in controller.blockedDecoders }
                }
                .setAllowedJoiningTimeMs(allowedVideoJoiningTimeMs)
                .setEnableDecoderFallback(enableDecoderFallback)
                .setEventHandler(eventHandler)
                .setEventListener(eventListener)
                .setMaxDroppedFramesToNotify(MAX_DROPPED_VIDEO_FRAME_COUNT_TO_NOTIFY)
        )
        out[index] = renderer
        // A failing decoder goes to the controller's fallback, on its thread
        renderer.onDecoderFailed = { name -> controller.scope.launch { controller.onDecoderFailed(name) } }
        onVideoRenderer(renderer)
    }

    override fun buildAudioSink(
        context: Context,
        enableFloatOutput: Boolean,
        enableAudioTrackPlaybackParams: Boolean
    ): AudioSink = DefaultAudioSink.Builder(context)
        .setEnableFloatOutput(enableFloatOutput)
        .setEnableAudioTrackPlaybackParams(enableAudioTrackPlaybackParams)
        .setAudioProcessors(arrayOf(audioDelayProcessor))
        .build()
}

/** The HLS extractors for this device; null keeps media3's default. */
@UnstableApi
class TvHlsExtractorFactory private constructor(base: HlsExtractorFactory) : HlsExtractorFactory by base {
    companion object {
        /** Legacy MediaTek TV chips get TS keyframe detection that does not rely on IDR flags. */
        fun forDevice(): TvHlsExtractorFactory? {
            val hardware = (Build.HARDWARE ?: "").lowercase(Locale.ROOT)
            if (!DeviceProfiles.legacyMediatekHardware.containsMatchIn(hardware)) return null
            return TvHlsExtractorFactory(
                DefaultHlsExtractorFactory(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES, true)
            )
        }
    }
}

/** Plays source from startMs: its windows start there by default. */
@UnstableApi
class TimeOffsetMediaSource(source: MediaSource, private val startMs: Long) : WrappingMediaSource(source) {
    override fun onChildSourceInfoRefreshed(newTimeline: Timeline) {
        refreshSourceInfo(object : ForwardingTimeline(newTimeline) {
            override fun getWindow(windowIndex: Int, window: Window, defaultPositionProjectionUs: Long): Window {
                super.getWindow(windowIndex, window, defaultPositionProjectionUs)
                val startUs = Util.msToUs(startMs)
                if (window.durationUs == C.TIME_UNSET || startUs < window.durationUs) {
                    window.defaultPositionUs = startUs
                }
                return window
            }
        })
    }
}

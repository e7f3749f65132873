/*
 * Builds, configures and tears down one ExoPlayer at a time, and drives playback sessions,
 * recovery and audio track listing on it. createPlayer releases any previous player, resolves the
 * decoder policy from the settings and the per-content blocklist, picks a device profile, and
 * wires up a track selector, load control and renderers factory. startPlaybackSession needs that
 * player: it publishes a new session id, resolves the policy again for the content and prepares a
 * media source chosen by URI type. Asynchronous work, such as the audio manifest fetch and
 * deferred retries, checks the session id before it applies any result. requestRecovery picks a
 * strategy, throttles attempts by spacing and a 120 s window, may hand a repeated decoder failure
 * to the fallback controller, and otherwise either re-prepares the current source or rebuilds the
 * player and restarts the same request.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Surface
import android.view.SurfaceView
import android.view.TextureView
import android.view.Window
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.util.UnstableApi
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource.Factory as DashMediaSourceFactory
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistTracker
import androidx.media3.exoplayer.rtsp.RtspMediaSource.Factory as RtspMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.extractor.DefaultExtractorsFactory
import com.example.teamplayer.R
import com.example.teamplayer.player.PlaybackRecoveryReason
import java.net.URI
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.math.pow


/**
 * Owns the ExoPlayer instance: player creation and release, media source construction,
 * audio track selection, decoder policy and playback recovery scheduling.
 */
@OptIn(UnstableApi::class)
class PlaybackController(
    application: Application,
    @JvmField val scope: CoroutineScope
) {

    /**
     * Holds the Application itself as the context, so the track selector, player builder, HTTP
     * setup and string lookups do not depend on any shorter-lived context.
     */
    private val appContext: Context = application

    /**
     * A new processor is created by each createPlayer and cleared by release. applySeekOffset and
     * setAudioBoost write its delay and gain, and skip the write while it is null between a
     * release and the next createPlayer.
     */
    var audioDelayProcessor: AudioDelayProcessor? = null
    var attached: Boolean = false
    /**
     * Assigned only in createPlayer; reading it before the first createPlayer throws
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: DeviceProfile
    /**
     * Elapsed-realtime of the last recovery that actually executed. requestRecovery throttles any
     * new attempt that comes within 5 s (transient) or 25 s of it, and createPlayer resets it to
     * 0.
     */
    var lastRecoveryTime = 0L
    /**
     * Start of the 120 s window in which recovery attempts are counted. 0 means no window is open,
     * so the next attempt opens one.
     */
    @JvmField
    var retryWindowStartMs = 0L
    /**
     * Attempts counted in the current window. Above 8 for transient requests, or above 3 for
     * others, requestRecovery defers instead of executing.
     */
    @JvmField
    var retryCount = 0
    /**
     * Cleared before restartPlayback and before a recovery so that the first-frame signal is
     * awaited again. captureSnapshot and currentStats report it.
     */
    @JvmField
    @Volatile var firstFrameRendered: Boolean = false
    /**
     * When true, requestRecovery selects ArchiveRecover and returns right after logging the
     * strategy.
     */
    @JvmField
    @Volatile var isArchivePlayback: Boolean = false
    /**
     * Set by escalateForDecoderFailure when the renderer's current codec name is recognised as a
     * software decoder.
     */
    @Volatile var softwareDecoderDetected: Boolean = false
    /**
     * Set to the request URL at session start; cleared by release and by a refused or player-less
     * start.
     */
    @JvmField
    @Volatile var currentPlaybackUrl: String? = null
    /**
     * Reset to 0 at the start of every session.
     */
    @Volatile var sessionErrors = 0
    /**
     * Reset per session and updated by currentStats whenever the sampled position moves.
     */
    @Volatile var lastPositionMs: Long = 0L
    /**
     * Consumed only by a start whose mode is Reinitialize. It then clears itself and sets
     * forceReset on the decoder fallback.
     */
    @Volatile var pendingFallbackReset: Boolean = false

    // Core player
    @JvmField
    var player: ExoPlayer? = null
    /**
     * Replaced by each createPlayer and nulled by release. applyAudioPreferences and applyConfig
     * do nothing to track parameters while it is null.
     */
    var trackSelector: DefaultTrackSelector? = null

    // UI callbacks
    @JvmField
    @Volatile var onFirstFrameReady: (() -> Unit)? = null
    /**
     * Receives the not-authorized text, an exception message or the player_error string when a
     * start or recovery fails.
     */
    @JvmField
    @Volatile var onPlaybackError: ((String) -> Unit)? = null
    /**
     * Paired with onPlaybackError on failures, using the localized exception message or the
     * player_error resource.
     */
    @JvmField
    @Volatile var onErrorMessage: ((String) -> Unit)? = null
    @Volatile var onVideoSizeChanged: ((Int, Int) -> Unit)? = null
    @Volatile var onTracksChanged: (() -> Unit)? = null
    @Volatile var onPlaybackStateChanged: ((Int, Boolean, Boolean) -> Unit)? = null
    @Volatile var onRecoveryStarted: ((String) -> Unit)? = null
    @Volatile var onPositionChanged: ((Long, Long) -> Unit)? = null
    /**
     * Returning true for a recovery reason makes requestRecovery log the Abort strategy and stop
     * there.
     */
    @JvmField
    @Volatile var shouldAbortRecovery: ((String) -> Boolean)? = null
    @JvmField
    @Volatile var onPlaybackEnded: (() -> Unit)? = null
    @Volatile var onStartupTimeout: (() -> Unit)? = null
    /**
     * Invoked anew for each manifest fetch and each media source, so changed headers apply to the
     * next request. Null yields no extra headers.
     */
    @Volatile var headersProvider: (() -> Map<String, String>)? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    // UI collaborators
    var window: Window? = null
    /**
     * The buffer size last passed to createPlayer. Recovery rebuilds and the decoder fallback's
     * rebuild reuse it.
     */
    var bufferSeconds: Int = 15

    // Surface/UI holders
    var surfaceView: SurfaceView? = null
    var textureView: TextureView? = null
    /**
     * Handed to the decoder fallback through currentVideoSurface.
     */
    var videoSurface: Surface? = null

    /**
     * Overwritten by every refreshPolicy from the resolved policy. When true, createPlayer uses
     * the forced MediaTek-safe profile instead of detecting the hardware.
     */
    var forceMediatekSafe: Boolean = false

    // Audio/video sync offset applied to the renderers
    @Volatile var seekOffsetSeconds: Int = 0

    /**
     * Filled by the renderers factory callback when it creates the video renderer. Codec name and
     * rendered or dropped buffer counts are read from it.
     */
    var videoRenderer: DelayedVideoRenderer? = null

    /**
     * Evaluated once per controller. In AUTO output mode a false result caps audio at two channels
     * and changes the extension renderer choice.
     */
    private val supportsMultichannelAudio: Boolean by lazy { AudioOutputCapabilities.supportsMultichannel() }

    var playbackSpeed: Float = 1.0f

    /**
     * The single slot for a deferred recovery retry, also given to recoveryController.
     * cancelRetries empties it, and isMonitoring reports no monitoring while the job in it is
     * active.
     */
    private val retryJob = AtomicReference<Job?>(null)

    /**
     * Receives the retry slot, the session check and the telemetry logger. Here it logs recovery
     * stages and launches deferred retries on its scope.
     */
    private val recoveryController = PlaybackRecoveryController(
        scope,
        retryJob,
        ::isActivePlaybackSession,
        PlaybackRecoveryTelemetry::log
    )

    /**
     * Session ids only grow, so the first session gets 1 and a stale id never matches the current
     * one again.
     */
    private val sessionIdCounter = AtomicLong(0L)
    /**
     * The active session, or null after release or a refused start. Async results are applied only
     * while their id still matches it.
     */
    private val currentSession = AtomicReference<PlaybackSession?>(null)

    /**
     * Per-content decoder blocklist. Its state for the current content key feeds every policy
     * resolution.
     */
    private val decoderBlocklist = DecoderBlocklistStore()
    private val policyResolver = PlaybackPolicyResolver()
    private val avcCheck = AvcPlaybackCheck()
    private val rendererModeSelector = RendererModeSelector()

    /**
     * Starting settings before any session or config. applyConfig and refreshPolicy replace parts
     * of them by copy.
     */
    private var settings: PlaybackSettings = PlaybackSettings(
        false,
        CodecPreference.UNKNOWN,
        0,
        "auto",
        audioOutputMode = AudioOutputMode.AUTO
    )
    /**
     * Resolved once at construction and then replaced by each refreshPolicy, which createPlayer,
     * startPlaybackSession, recovery and applyConfig call.
     */
    private var policy: ResolvedPlaybackPolicy =
        policyResolver.resolve(settings, decoderBlocklist.stateFor(settings.contentKey))

    /**
     * Given lambdas rather than values, so it reads the current player, surface and codec at call
     * time, can rebuild with the latest bufferSeconds, and can trigger a new policy resolution.
     */
    private val decoderFallback = DecoderFallbackController(
        scope,
        { player },
        ::currentVideoSurface,
        { videoRenderer?.codecName },
        { createPlayer(bufferSeconds) },
        { refreshPolicy(null) }
    )

    /**
     * Added as listener to each new player and removed in release. Its recovery, watchdog and
     * buffering jobs are cancelled by cancelRetries.
     */
    private val playerEventHandler = PlaybackRecoveryHandler(appContext, scope, this)

    /**
     * The HTTP client and the objects built on it are created on first use, at the first manifest
     * fetch or media source.
     */
    private val httpClient by lazy { PlayerHttpClients.create(appContext) }
    private val mediaHttpConfig by lazy { MediaHttpConfig(appContext, httpClient) }
    private val manifestFetcher by lazy { ManifestFetcher(httpClient) }
    /**
     * May be null. HlsMediaSource.Factory then keeps the library's default extractor factory.
     */
    private val hlsExtractorFactory: TvHlsExtractorFactory? by lazy { TvHlsExtractorFactory.forDevice() }

    /**
     * At most one manifest fetch runs. A new session start or release cancels the previous one.
     */
    private var audioManifestJob: Job? = null
    /**
     * EMPTY until a fetch for the still-active session finds renditions. getAvailableAudioTracks
     * reads whatever is current.
     */
    @Volatile private var audioManifest: AudioManifest = AudioManifest.EMPTY

    /**
     * Movie content type. createPlayer passes these with audio focus handling on unless the output
     * mode is passthrough.
     */
    private val audioAttributes: AudioAttributes =
        AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MOVIE).build()

    /**
     * Loads the HLS master playlist (and, for variant URLs, the sibling index.m3u8)
     * and returns the audio renditions declared in it.
     */
    suspend fun fetchAudioTracks(urlString: String): AudioManifest {
        // Headers are taken once and used for every candidate URL.
        val headers = headersProvider?.invoke() ?: emptyMap()
        // An ordered set tries the given URL first and drops a duplicate index URL.
        val set = linkedSetOf(urlString)
        // An unparsable URL leaves only the original URL as a candidate.
        val u = runCatching { URI(urlString) }.getOrNull()
        val path = u?.path
        val indexUrl = if (u != null && path != null && path.endsWith(".m3u8", ignoreCase = true) &&
            !path.endsWith("/index.m3u8", ignoreCase = true)
        ) {
            val idx = path.lastIndexOf('/')
            val newPath = (if (idx != -1) path.substring(0, idx) else path) + "/index.m3u8"
            URI(u.scheme, u.authority, newPath, u.query, u.fragment).toString()
        } else {
            null
        }
        if (indexUrl != null) {
            set += indexUrl
        }
        // Candidates are tried in order, and the first one whose body holds at least one parseable
        // audio rendition wins.
        for (variant in set.toList()) {
            try {
                val request = NetworkRequest(
                    url = variant,
                    headers = headers,
                    tag = "player_audio_manifest",
                    category = RequestCategory.Media,
                    priority = RequestPriority.High
                )
                // The accept predicate admits only 2xx status codes for this fetch.
                val body = manifestFetcher.fetchText(request, null) { code -> code in 200..299 }
                // Only trimmed lines that start with #EXT-X-MEDIA and contain TYPE=AUDIO are
                // parsed. Lines the parser rejects are dropped.
                val renditions = body.lineSequence()
                    .map { it.trim() }
                    .filter { it.startsWith("#EXT-X-MEDIA") && it.contains("TYPE=AUDIO") }
                    .mapNotNull { AudioRendition.parse(it) }
                    .toList()
                if (renditions.isNotEmpty()) {
                    return AudioManifest(renditions)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // try the next candidate
            }
        }
        // Returned when every candidate fails or declares no audio rendition.
        return AudioManifest.EMPTY
    }

    /**
     * At most one of the two delays is non-zero: a positive offset delays video, a negative one
     * delays audio by its magnitude, and zero clears both. Example: -2 sets videoDelayUs 0 and the
     * processor's delayUs 2000.
     */
    fun applySeekOffset(seconds: Int) {
        // Stored so that createPlayer can apply the same offset to the next player's renderer and
        // processor.
        seekOffsetSeconds = seconds
        val renderer = videoRenderer
        if (seconds > 0) {
            // Positive offset delays video
            renderer?.videoDelayUs = seconds * 1000L
            audioDelayProcessor?.let {
                it.delayUs = 0L
                // pendingReset is set on every change, including a reset to zero, so the processor
                // picks up its new delay.
                it.pendingReset = true
            }
        } else if (seconds < 0) {
            // Negative offset delays audio
            renderer?.videoDelayUs = 0L
            audioDelayProcessor?.let {
                it.delayUs = (-seconds * 1000L).coerceAtLeast(0L)
                it.pendingReset = true
            }
        } else {
            renderer?.videoDelayUs = 0L
            audioDelayProcessor?.let {
                it.delayUs = 0L
                it.pendingReset = true
            }
        }
    }

    /**
     * Clears the video blocklist of the current content and forces a rebuild when a
     * software decoder took over or formats were blocked while hardware decoding is allowed.
     */
    fun escalateForDecoderFailure(request: PlaybackRecoveryReason): PlaybackRecoveryReason {
        // The codec name is null until the renderer reports one, and then counts as not software.
        val codecName = videoRenderer?.codecName
        val softwareDecoder = codecName != null && CodecNames.isSoftwareDecoder(codecName)
        val blocklistState = decoderBlocklist.stateFor(policy.contentKey)
        // When the policy already forces software video decoding, the request is returned
        // unchanged.
        if (policy.videoDecoderPolicy != DecoderMode.SOFTWARE) {
            val videoBlocklist = blocklistState.video
            // A permanent blocklist entry prevents escalation. Otherwise a software decoder in
            // use, or any blocked video format, escalates the request.
            if (!videoBlocklist.permanent && (softwareDecoder || videoBlocklist.formats.isNotEmpty())) {
                if (softwareDecoder) {
                    softwareDecoderDetected = true
                }
                val key = policy.contentKey.key()
                val entries = decoderBlocklist.entries
                // The entry is replaced by an empty VideoBlocklist only when it holds formats or
                // is permanent. The policy is then resolved again so hardware decoders become
                // eligible for the next player.
                val existing = entries[ContentKeyId(key)]
                if (existing != null && (existing.formats.isNotEmpty() || existing.permanent)) {
                    entries[ContentKeyId(key)] = VideoBlocklist()
                    describeState()
                    refreshPolicy(null)
                }
                // The escalated copy keeps reason and flags and passes true as the last argument,
                // so it no longer equals the incoming request.
                return PlaybackRecoveryReason(
                    request.reason,
                    request.requiresRebuild,
                    request.isTransient,
                    request.isDecoderError,
                    true
                )
            }
        }
        return request
    }

    fun applyPreferredAudioLanguages(
        builder: DefaultTrackSelector.Parameters.Builder
    ): DefaultTrackSelector.Parameters.Builder {
        // An empty list leaves the builder untouched, one language uses the single setter, and
        // more use the varargs setter in preference order. The same builder is mutated and
        // returned.
        val languages = getPreferredAudioLanguages()
        if (languages.isEmpty()) {
            return builder
        }
        if (languages.size == 1) {
            builder.setPreferredAudioLanguage(languages.first())
            return builder
        }
        builder.setPreferredAudioLanguages(*languages.toTypedArray())
        return builder
    }

    fun applyAudioPreferences() {
        // Does nothing before the first createPlayer or after release.
        val selector = trackSelector ?: return
        val mode = policy.audioOutputMode
        // Caps at stereo when the user chose STEREO, or in AUTO mode on a device without
        // multichannel output. The cap is never lifted here; applyConfig lifts it.
        val forceStereo = mode == AudioOutputMode.STEREO ||
            (mode == AudioOutputMode.AUTO && !supportsMultichannelAudio)
        // Starts from the selector's current parameters so that unrelated settings, such as video
        // size limits, carry over.
        val builder = selector.parameters.buildUpon()
        builder.setSelectUndeterminedTextLanguage(true)
        builder.setTunnelingEnabled(policy.tunneling)
        applyPreferredAudioLanguages(builder)
        if (forceStereo) {
            builder.setMaxAudioChannelCount(2)
        }
        selector.setParameters(builder.build())
    }

    fun attachVideoOutput(holder: ExoPlayer?) {
        // The TextureView wins when both views are set. With neither set, no video output is
        // attached.
        if (holder == null) return
        val tv = textureView
        val sv = surfaceView
        if (tv != null) {
            holder.setVideoTextureView(tv)
            return
        }
        if (sv != null) {
            holder.setVideoSurfaceView(sv)
        }
    }

    /**
     * Creates the media source for [url], picking DASH, HLS, RTSP or progressive by the URI.
     */
    fun buildMediaSourceForRequest(
        url: String,
        contentKind: ContentKind?,
        mediaId: String,
        tag: MediaTag?,
        startPositionSeconds: Long?
    ): MediaSource {
        // The content type is inferred from the URI alone, since no MIME type is passed.
        val uri = Uri.parse(url)
        val httpConfig = mediaHttpConfig
        var headers: Map<String, String> = headersProvider?.invoke() ?: emptyMap()

        // A User-Agent header overrides the default agent instead of being sent twice
        val userAgentEntry = headers.entries.firstOrNull { it.key.equals("User-Agent", ignoreCase = true) }
        // Example: headers {user-agent: X, Referer: r} give agent X and default properties
        // {Referer: r}, so the agent is not sent twice.
        if (userAgentEntry != null) {
            headers = headers.filterKeys { !it.equals(userAgentEntry.key, ignoreCase = true) }
        }
        // A fresh factory per call picks up the headers of this moment.
        val httpFactory = OkHttpDataSource.Factory(httpConfig.client)
        httpFactory.setUserAgent(userAgentEntry?.value ?: httpConfig.defaultUserAgent)
        // With no headers left, no default request properties are set.
        if (headers.isNotEmpty()) {
            httpFactory.setDefaultRequestProperties(headers)
        }
        // DefaultDataSource serves non-HTTP URIs such as file or content itself and routes http(s)
        // through the OkHttp factory.
        val dataSourceFactory = DefaultDataSource.Factory(httpConfig.context, httpFactory)

        // For example, a .mpd path gives DASH, .m3u8 gives HLS, and an rtsp scheme gives RTSP.
        // Everything else is played as a progressive stream.
        val source: MediaSource = when (Util.inferContentTypeForUriAndMimeType(uri, null)) {
            C.CONTENT_TYPE_DASH -> DashMediaSourceFactory(dataSourceFactory)
                .createMediaSource(buildMediaItem(uri, mediaId, tag))
            C.CONTENT_TYPE_HLS -> {
                // Live and Ongoing content aim 12 s behind the live edge, keep within 6 to 30 s,
                // and may adjust speed by up to 3 percent to stay there.
                val live = contentKind == ContentKind.Live || contentKind == ContentKind.Ongoing
                val itemBuilder = MediaItem.Builder().setUri(uri).setMediaId(mediaId).setTag(tag)
                if (live) {
                    itemBuilder.setLiveConfiguration(
                        MediaItem.LiveConfiguration.Builder()
                            .setTargetOffsetMs(12000L)
                            .setMinOffsetMs(6000L)
                            .setMaxOffsetMs(30000L)
                            .setMinPlaybackSpeed(0.97f)
                            .setMaxPlaybackSpeed(1.03f)
                            .build()
                    )
                }
                val hlsFactory = HlsMediaSource.Factory(dataSourceFactory)
                    .setExtractorFactory(hlsExtractorFactory)
                if (live) {
                    // Live streams get a tracker factory that builds a DefaultHlsPlaylistTracker
                    // from the arguments supplied by the source factory.
                    hlsFactory.setPlaylistTrackerFactory(
                        HlsPlaylistTracker.Factory { trackerDataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory, cmcdConfiguration ->
                            DefaultHlsPlaylistTracker(trackerDataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory, cmcdConfiguration)
                        }
                    )
                }
                hlsFactory.createMediaSource(itemBuilder.build())
            }
            C.CONTENT_TYPE_RTSP -> RtspMediaSourceFactory()
                .createMediaSource(buildMediaItem(uri, mediaId, tag))
            else -> ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
                .createMediaSource(buildMediaItem(uri, mediaId, tag))
        }
        // Null means the source starts at its own default position.
        if (startPositionSeconds == null) {
            return source
        }
        // Converts seconds to milliseconds for the wrapper, e.g. 90 becomes 90000.
        return TimeOffsetMediaSource(source, startPositionSeconds * 1000L)
    }

    /**
     * Builds one semicolon-separated diagnostic line. Missing parts show as -1, none or null, and
     * the URL is redacted and cut to 160 characters.
     */
    fun describeState(): String {
        val pc = player
        val videoFormat = pc?.videoFormat
        val audioFormat = pc?.audioFormat
        val video = if (videoFormat != null) {
            "${videoFormat.sampleMimeType}/${videoFormat.width}x${videoFormat.height}@${videoFormat.frameRate}"
        } else {
            "none"
        }
        val audio = if (audioFormat != null) {
            "${audioFormat.sampleMimeType}/${audioFormat.sampleRate}Hz/${audioFormat.channelCount}ch"
        } else {
            "none"
        }
        val blocklistState = decoderBlocklist.stateFor(policy.contentKey)
        val url = getCurrentSession()?.contentKey?.url?.let { UrlSanitizer.redact(it).take(160) } ?: "null"
        val channel = getCurrentSession()?.contentKey?.channel ?: "null"
        val state = pc?.playbackState ?: -1
        val playWhenReady = pc?.playWhenReady
        val loading = pc?.isLoading
        val position = pc?.currentPosition ?: -1L
        val buffered = pc?.bufferedPosition ?: -1L
        val firstFrame = firstFrameRendered
        val decoder = videoRenderer?.codecName ?: "null"
        val renderedBuffers = videoRenderer?.renderedBufferCount ?: 0L
        val current = policy

        val parts = mutableListOf<String>()
        parts += "url=$url"
        parts += "channel=$channel"
        parts += "state=$state"
        parts += "playWhenReady=$playWhenReady"
        parts += "loading=$loading"
        parts += "pos=$position"
        parts += "buffered=$buffered"
        parts += "firstFrame=$firstFrame"
        parts += "decoder=$decoder"
        parts += "renderedBuffers=$renderedBuffers"
        parts += "video=$video"
        parts += "audio=$audio"
        parts += "policy=${current.videoDecoderPolicy.label}/${current.audioDecoderPolicy.label}/${current.audioOutputMode.label}"
        parts += "tunneling=${current.tunneling}"
        parts += "scope=${current.scope}"
        parts += "blockedVideo=${blocklistState.video.formats}"
        parts += "trace=${current.trace.joinToString(";")}"
        return parts.joinToString(";")
    }

    //  Cancel watchdogs and any scheduled retry
    @JvmName("cancelJobs")
    internal fun cancelRetries() {
        (playerEventHandler.recoveryJob.getAndSet(null) as Job?)?.cancel()
        (playerEventHandler.watchdogJob.getAndSet(null) as Job?)?.cancel()
        (playerEventHandler.bufferingJob.getAndSet(null) as Job?)?.cancel()
        // The retry slot shared with recoveryController is cleared last, after the handler's
        // recovery, watchdog and buffering jobs.
        retryJob.getAndSet(null)?.cancel()
    }

    /**
     * Returns null when there is no player or renderer or no video format yet. The timestamp is
     * elapsed realtime, comparable with later snapshots.
     */
    fun captureSnapshot(): PlaybackSnapshot? {
        val pc = player ?: return null
        val renderer = videoRenderer ?: return null
        if (pc.videoFormat == null) return null
        val now = SystemClock.elapsedRealtime()
        return PlaybackSnapshot(
            pc.currentPosition,
            renderer.renderedBufferCount,
            renderer.droppedBufferCount,
            now,
            firstFrameRendered,
            pc.bufferedPosition
        )
    }

    fun getCurrentSession(): PlaybackSession? {
        return currentSession.get()
    }

    fun createPlayer(bufferSeconds: Int) {
        // Stored so that recovery rebuilds and the decoder fallback reuse this size.
        this.bufferSeconds = bufferSeconds
        // Release also clears the current session, so a caller must start a session again after
        // createPlayer, as the recovery rebuild does.
        release()
        // Runs before the profile is chosen because it updates forceMediatekSafe, which the choice
        // below reads.
        val resolved = refreshPolicy(null)
        val fallback = decoderFallback
        // A pending fallback job is cancelled and the failure count and last failure are cleared,
        // so the new player starts with no failure history.
        fallback.pendingJob.getAndSet(null)?.cancel()
        synchronized(fallback.lock) {
            fallback.state = fallback.state.copy(lastFailedDecoder = null, lastFailureAtMs = 0L, failureCount = 0)
        }
        // Recovery spacing and window counters start over for the new player.
        lastRecoveryTime = 0L
        retryWindowStartMs = 0L
        retryCount = 0

        // The first match wins: forced safe mode, then an mt8696 chip or a Google TV Streamer
        // model, then MediaTek, Amlogic, Tegra or Nvidia, and finally generic.
        profile = if (forceMediatekSafe) {
            DeviceProfile("forced-mediatek-safe", 8000L, true, true, true)
        } else {
            // Build fields may be null, so each one is turned into a lowercase string before
            // matching.
            val hardware = (Build.HARDWARE ?: "").lowercase(Locale.ROOT)
            val board = (Build.BOARD ?: "").lowercase(Locale.ROOT)
            val model = (Build.MODEL ?: "").lowercase(Locale.ROOT)
            val brand = (Build.BRAND ?: "").lowercase(Locale.ROOT)
            val legacyMediatek = DeviceProfiles.legacyMediatekHardware.containsMatchIn(hardware) ||
                DeviceProfiles.legacyMediatekChips.containsMatchIn(hardware)
            val mediatekPattern = DeviceProfiles.mediatekHardware
            val mediatek = mediatekPattern.containsMatchIn(hardware) || mediatekPattern.containsMatchIn(board) ||
                hardware.contains("mediatek") || board.contains("mediatek") || model.contains("mediatek")
            val amlogic = hardware.contains("amlogic") || board.contains("amlogic") ||
                DeviceProfiles.amlogicModels.containsMatchIn(model) || model.contains("a311d")
            if (hardware.contains("mt8696") || model.contains("google tv streamer")) {
                DeviceProfile("google-tv-streamer", 8000L, true, false, false)
            } else if (mediatek) {
                DeviceProfile(if (legacyMediatek) "mediatek-legacy" else "mediatek-pentonic", 8000L, true, false, false)
            } else if (amlogic) {
                DeviceProfile("amlogic", 8000L, true, false, false)
            } else if (hardware.contains("tegra") || brand.contains("nvidia")) {
                DeviceProfile("nvidia", 5000L, false, false, false)
            } else {
                DeviceProfile("generic", 5000L, false, false, false)
            }
        }

        // Example: 15 s gives min 15000, max 50000, start 1500 and rebuffer 3000 ms. 3 s is
        // clamped to min 5000 with start 1000 and rebuffer 3000 ms. 200 s gives min and max 120000
        // ms.
        val minBufferMs = (bufferSeconds * 1000).coerceIn(5000, 120000)
        val maxBufferMs = if (minBufferMs < 50000) 50000 else minBufferMs
        val playbackBufferMs = if (minBufferMs > 5000) 1500 else 1000
        val rebufferMs = (minBufferMs - 1000).coerceIn(playbackBufferMs, 3000)
        val loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(minBufferMs, maxBufferMs, playbackBufferMs, rebufferMs)
            .setTargetBufferBytes(144179200)
            .build()

        // AUTO output on a device without multichannel output falls back to stereo, just as an
        // explicit STEREO choice does.
        val stereoFallback = resolved.audioOutputMode == AudioOutputMode.AUTO && !supportsMultichannelAudio
        // Each player gets its own selector with the current languages, tunnelling and channel
        // cap, and it is kept for later preference changes.
        val selector = DefaultTrackSelector(appContext)
        val builder = selector.parameters.buildUpon()
        builder.setSelectUndeterminedTextLanguage(true)
        builder.setTunnelingEnabled(resolved.tunneling)
        applyPreferredAudioLanguages(builder)
        if (resolved.audioOutputMode == AudioOutputMode.STEREO || stereoFallback) {
            builder.setMaxAudioChannelCount(2)
        }
        selector.setParameters(builder.build())
        trackSelector = selector

        val deviceProfile = profile
        // Passthrough and a HARDWARE audio decoder turn extension renderers off, and SOFTWARE
        // prefers them. Otherwise a conservative profile or stereo fallback puts them after the
        // platform decoders, and the remaining case puts them first.
        val extensionRendererMode = if (resolved.audioOutputMode != AudioOutputMode.PASSTHROUGH) {
            val audioDecoder = resolved.audioDecoderPolicy
            if (audioDecoder != DecoderMode.SOFTWARE) {
                if (audioDecoder == DecoderMode.HARDWARE) {
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
                } else if (deviceProfile.conservativeDecoders || stereoFallback) {
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
                } else {
                    DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                }
            } else {
                DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
            }
        } else {
            DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        }
        val forceStereo = resolved.audioOutputMode == AudioOutputMode.STEREO || stereoFallback

        // A new processor with an empty buffer per player, kept so that seek offset and boost can
        // reach it.
        val delayProcessor = AudioDelayProcessor()
        delayProcessor.buffer = ByteArray(0)
        audioDelayProcessor = delayProcessor
        // The callback stores each video renderer the factory creates in videoRenderer.
        val renderersFactory = TvRenderersFactory(
            forceStereo,
            delayProcessor,
            { renderer -> videoRenderer = renderer },
            this,
            appContext
        )
        renderersFactory.setExtensionRendererMode(extensionRendererMode)
        // Decoder fallback lets the codec selection move on to another decoder when one fails to
        // initialise. Asynchronous MediaCodec queueing is turned off.
        renderersFactory.setEnableDecoderFallback(true)
        renderersFactory.forceDisableMediaCodecAsynchronousQueueing()

        // Frame-rate switching by the player is off.
        val exoPlayer = ExoPlayer.Builder(appContext)
            .setRenderersFactory(renderersFactory)
            .setTrackSelector(selector)
            .setLoadControl(loadControl)
            .setVideoChangeFrameRateStrategy(C.VIDEO_CHANGE_FRAME_RATE_STRATEGY_OFF)
            .build()
        exoPlayer.setWakeMode(C.WAKE_MODE_NONE)
        // Audio focus is handled except in passthrough mode. The policy here is the one just
        // resolved at the top.
        exoPlayer.setAudioAttributes(audioAttributes, policy.audioOutputMode != AudioOutputMode.PASSTHROUGH)
        // Playback pauses when audio output becomes noisy, for example when headphones are
        // unplugged.
        exoPlayer.setHandleAudioBecomingNoisy(true)
        exoPlayer.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        exoPlayer.addListener(playerEventHandler)
        player = exoPlayer
        // Order matters: output views first, then the stored offset, config and boost are applied
        // again to the new renderer, selector and processor.
        attachVideoOutput(exoPlayer)
        applySeekOffset(seekOffsetSeconds)
        applyConfig(null)
        setAudioBoost(audioBoostDb)
    }

    /**
     * Returns true if the provided sessionId matches the controller's active session.
     * Used by async operations to validate results before applying them.
     */
    internal fun isActivePlaybackSession(sessionId: Long): Boolean {
        // False when no session is active.
        val session = currentSession.get()
        return session != null && session.id == sessionId
    }

    fun startPlaybackSession(request: PlaybackRequest) {
        val url = request.url
        // Increment session id so concurrently launched workers can detect stale starts
        val sessionId = sessionIdCounter.incrementAndGet()
        // The content key's last flag marks DVR requests. startedAt lets currentStats ignore
        // progress times from before this session.
        val session = PlaybackSession(
            sessionId,
            request,
            ContentKey(request.programId, url, request.channel, request.kind == PlaybackKind.Dvr),
            SystemClock.elapsedRealtime()
        )
        // Published before any check, so work launched for an older session sees it is stale at
        // once.
        currentSession.set(session)
        currentPlaybackUrl = url
        sessionErrors = 0
        lastPositionMs = 0L

        // Only a Reinitialize start consumes the pending reset.
        if (request.startMode == PlaybackReason.Reinitialize && pendingFallbackReset) {
            pendingFallbackReset = false
            decoderFallback.forceReset = true
        }

        val startPositionSeconds = request.startPositionSeconds
        val programId = request.programId
        val resetRetries: () -> Unit = { cancelRetries() }
        val applySessionPolicy: () -> Unit = { refreshPolicy(session.contentKey) }
        val applyAudio: () -> Unit = { applyAudioPreferences() }

        // Grouped as (blank URL and no program id) or not authorized. Either one refuses the
        // start, and the session is dropped if it is still the active one.
        if (url.isBlank() && programId == null || !AuthState.isAuthorized(appContext)) {
            onPlaybackError?.invoke(appContext.getString(R.string.error_not_authorized))
            if (isActivePlaybackSession(sessionId)) {
                currentSession.set(null)
                currentPlaybackUrl = null
                return
            }
        } else {
            // Order matters: retries are cancelled, the policy is resolved for this content's
            // blocklist, and then audio preferences follow that policy.
            val preparationSteps = arrayOf(resetRetries, applySessionPolicy, applyAudio)
            for (step in preparationSteps) {
                step()
            }
            val exoPlayer = player
            // Without a player the new session is dropped, so createPlayer must come first.
            if (exoPlayer == null) {
                if (isActivePlaybackSession(session.id)) {
                    currentSession.set(null)
                    currentPlaybackUrl = null
                    return
                }
            } else {
                try {
                    // The previous fetch is cancelled, and the result is stored only while this
                    // session is still active.
                    audioManifestJob?.cancel()
                    audioManifestJob = scope.launch(Dispatchers.IO) {
                        val manifest = fetchAudioTracks(url)
                        if (isActivePlaybackSession(session.id)) {
                            audioManifest = manifest
                        }
                    }
                    // The URL doubles as media id. A start position of zero or less is passed as
                    // null, so the source starts at its default.
                    val mediaSourceProvider: () -> MediaSource = {
                        buildMediaSourceForRequest(
                            url,
                            request.contentKind,
                            url,
                            request.tag,
                            startPositionSeconds.takeIf { it > 0L }
                        )
                    }
                    // Stop, set the source, play when ready, prepare, then start the startup
                    // watchdog. The source is built inside its step, so a build failure is caught
                    // below after the stop.
                    val startSteps = arrayOf<() -> Unit>(
                        exoPlayer::stop,
                        { exoPlayer.setMediaSource(mediaSourceProvider()) },
                        { exoPlayer.playWhenReady = true },
                        { exoPlayer.prepare() },
                        playerEventHandler::startStartupWatchdog
                    )
                    for (step in startSteps) {
                        step()
                    }
                } catch (e: Exception) {
                    onErrorMessage?.invoke(e.localizedMessage ?: appContext.getString(R.string.player_error))
                    onPlaybackError?.invoke(e.localizedMessage ?: "Playback error")
                }
            }
        }
    }

    private fun getPreferredAudioLanguages(): List<String> {
        // A language chosen in the settings goes before the system's.
        val chosen = config.audioLanguage.trim().lowercase(Locale.US)
        // A chosen language such as " DE " is used alone as "de". Blank or "auto" falls through to
        // the UI locale.
        if (chosen.isNotEmpty() && chosen != "auto") return listOf(chosen)
        val sys = Locale.forLanguageTag(UiLocale.languageTag(appContext))
        val primary = sys.language.trim().lowercase(Locale.US)
        // isO3Language can throw for locales without a three-letter code, and then only the
        // primary code is used.
        val iso3 = try { sys.isO3Language.trim().lowercase(Locale.US) } catch (_: Throwable) { null }
        val ordered = listOf(primary, iso3 ?: "")
        // Example: tag de-DE gives [de, deu]. Blanks and "und" are dropped, and duplicates
        // collapse while order is kept.
        return ordered.filter { !it.isBlank() && it != "und" }.toSet().toList()
    }

    fun release() {
        // Jobs and the manifest fetch are cancelled first so that none of them acts on the player
        // being released.
        cancelRetries()
        audioManifestJob?.cancel()
        audioManifestJob = null
        audioManifest = AudioManifest.EMPTY
        val pc = player
        if (pc != null) {
            pc.stop()
            // The handler is detached before release so it gets no events from the dying player.
            pc.removeListener(playerEventHandler)
            pc.release()
        }
        // Every reference is cleared, so a later start needs createPlayer again.
        currentSession.set(null)
        currentPlaybackUrl = null
        player = null
        trackSelector = null
        videoRenderer = null
        audioDelayProcessor = null
    }

    @JvmName("runRecoveryStrategy")
    fun requestRecovery(request: PlaybackRecoveryReason) {
        var effective = request
        // Decoder and renderer failures both pass through escalation, which may clear the
        // blocklist and force a rebuild. Other requests are used unchanged.
        if (request == RecoveryRequests.decoderFailure) {
            effective = escalateForDecoderFailure(request)
        } else if (request == RecoveryRequests.rendererFailure) {
            effective = escalateForDecoderFailure(request)
        }
        val abort = shouldAbortRecovery?.invoke(effective.reason) == true
        val recovery = recoveryController
        val archive = isArchivePlayback
        // Checked in order: abort, archive, then re-prepare when neither forceRebuild nor
        // requiresRebuild is set; everything else rebuilds.
        val strategy = if (abort) {
            RecoveryStrategy.Abort
        } else if (archive) {
            RecoveryStrategy.ArchiveRecover
        } else if (!effective.forceRebuild && !effective.requiresRebuild) {
            RecoveryStrategy.ReprepareCurrentSource
        } else {
            RecoveryStrategy.RebuildPlayer
        }
        recovery.logEvent(
            PlaybackRecoveryTelemetryEvent(RecoveryTelemetryStage.StrategySelected, effective.reason, strategy)
        )
        // Abort and ArchiveRecover end here after logging the selected strategy.
        if (strategy == RecoveryStrategy.Abort || strategy == RecoveryStrategy.ArchiveRecover) return

        // Without an active session, or a URL in its content key, nothing is retried.
        val session = getCurrentSession() ?: return
        val url = session.contentKey.url ?: return
        val now = SystemClock.elapsedRealtime()
        val transient = effective.isTransient
        var windowStart = retryWindowStartMs
        // Within 5 s (transient) or 25 s of the last executed recovery, the attempt is throttled
        // and the count is unchanged. Otherwise an expired or missing window opens a new one at
        // attempt 1, or the count goes up by one.
        val decision = if (now - lastRecoveryTime < (if (transient) 5000L else 25000L)) {
            RetryDecision(retryCount, windowStart, true)
        } else {
            // Attempts are counted within a 120 s window
            val windowExpired = windowStart == 0L || now - windowStart > 120000L
            if (windowExpired) {
                windowStart = now
            }
            val attempt = if (windowExpired) 1 else retryCount + 1
            // Example: non-transient attempts at 0, 30, 60 and 90 s in one window get counts 1 to
            // 4, and the fourth is throttled because 4 > 3.
            RetryDecision(attempt, windowStart, attempt > (if (transient) 8 else 3))
        }
        recovery.logEvent(
            PlaybackRecoveryTelemetryEvent(
                RecoveryTelemetryStage.ScheduleDecision,
                effective.reason,
                deferred = decision.throttled,
                attempt = decision.attempt
            )
        )
        // Stored even when throttled, so an over-limit attempt still counts toward the window.
        retryWindowStartMs = decision.windowStartMs
        retryCount = decision.attempt

        if (decision.throttled) {
            val pending = retryJob.get()
            // Only one deferred retry exists. While one is pending and active, this request is
            // dropped without another log entry.
            if (pending == null || !pending.isActive) {
                val scheduleNow = SystemClock.elapsedRealtime()
                val attempts = retryCount
                // Over the limit, the retry waits for the window end plus 5 s, at least 30 s:
                // window at 0, now 90000 gives 35000. Otherwise it waits out the spacing plus 250
                // ms, at least 750: last at 10000, now 20000, non-transient gives 15250.
                val delayMs = if (attempts > (if (transient) 8 else 3)) {
                    (retryWindowStartMs + 120000L - scheduleNow + 5000L).coerceAtLeast(30000L)
                } else {
                    ((if (transient) 5000L else 25000L) + lastRecoveryTime - scheduleNow + 250L).coerceAtLeast(750L)
                }
                // The retry re-enters requestRecovery with the already escalated request, so it
                // goes through strategy selection and throttling again.
                val retry: () -> Unit = { requestRecovery(effective) }
                var scheduled = false
                val existing = recovery.retryJob.get()
                if (existing == null || !existing.isActive) {
                    recovery.retryJob.set(
                        recovery.scope.launch {
                            delay(delayMs)
                            // The deferred retry runs only if the session that scheduled it is
                            // still the active one.
                            if (recovery.isSessionActive(session.id)) {
                                retry()
                            }
                        }
                    )
                    scheduled = true
                }
                // deferred records whether a job was actually launched here.
                recovery.logEvent(
                    PlaybackRecoveryTelemetryEvent(
                        RecoveryTelemetryStage.Scheduled,
                        effective.reason,
                        playbackKind = session.request.kind,
                        deferred = scheduled,
                        delayMs = delayMs
                    )
                )
            }
            return
        }

        // Executing now cancels any pending retry and restarts the spacing clock.
        retryJob.get()?.cancel()
        lastRecoveryTime = now
        val fallback = decoderFallback
        var fallbackTriggered = false
        // Only in auto fallback mode and for decoder errors. A failure 1 to 20000 ms after the
        // recorded one raises the count. At 2 or more the fallback is triggered, which is detected
        // by a new pending job object.
        if (fallback.mode == "auto" && effective.isDecoderError) {
            synchronized(fallback.lock) {
                val state = fallback.state
                if (state.lastFailedDecoder != null) {
                    val sinceFailure = now - state.lastFailureAtMs
                    if (sinceFailure in 1L..20000L) {
                        val failures = state.failureCount + 1
                        fallback.state = state.copy(failureCount = failures)
                        if (failures >= 2) {
                            val pendingBefore = fallback.pendingJob.get()
                            fallback.triggerFallback()
                            fallbackTriggered = fallback.pendingJob.get() !== pendingBefore
                        }
                    }
                }
            }
        }
        // The fallback rebuilds the player without its stream: the owner starts playback again.
        if (fallbackTriggered) {
            onRestartRequested?.invoke(null, false) {}
            return
        }

        // The session may have changed while the fallback was checked, and a stale one is not
        // acted on.
        if (!isActivePlaybackSession(session.id)) return
        val exoPlayer = player ?: return
        firstFrameRendered = false
        // Archive playback resumes at its non-negative current position. Live uses -1, so
        // re-preparing does not seek.
        var resumePositionMs = 0L
        if (isArchivePlayback) {
            val position = exoPlayer.currentPosition
            if (position >= 0L) {
                resumePositionMs = position
            }
        } else {
            resumePositionMs = -1L
        }
        try {
            recovery.logEvent(PlaybackRecoveryTelemetryEvent(RecoveryTelemetryStage.Prepare, effective.reason))
            val announceRecovery: (PlaybackRecoveryReason) -> Unit = { onRecoveryStarted?.invoke(it.reason) }
            announceRecovery(effective)
            refreshPolicy(null)
            exoPlayer.currentPosition
            exoPlayer.bufferedPosition
            // createPlayer releases and clears the session, so startPlaybackSession restarts the
            // same request under a new session id, and retries bound to the old id no longer run.
            val rebuild: () -> Unit = {
                createPlayer(bufferSeconds)
                startPlaybackSession(session.request)
            }
            val reprepare: () -> Unit = {
                if (resumePositionMs >= 0L) {
                    exoPlayer.seekTo(resumePositionMs)
                }
                exoPlayer.prepare()
            }
            recovery.logEvent(
                PlaybackRecoveryTelemetryEvent(RecoveryTelemetryStage.Execute, strategy = strategy)
            )
            when (strategy) {
                RecoveryStrategy.RebuildPlayer -> rebuild()
                RecoveryStrategy.ReprepareCurrentSource -> reprepare()
                else -> error("Unsupported recovery execution strategy: $strategy")
            }
            return
        } catch (_: Exception) {
        }
        onErrorMessage?.invoke(appContext.getString(R.string.player_error))
        onPlaybackError?.invoke(appContext.getString(R.string.player_error))
    }

    /**
     * Lists the supported audio tracks of the player, matched against the renditions
     * of the HLS master playlist by name, id and language.
     */
    fun getAvailableAudioTracks(): AudioTracksState {
        // An empty list of Nothing fits any list type used below.
        val empty = emptyList<Nothing>()
        val pc = player
        val tracks: List<AudioTrack>
        if (pc == null) {
            tracks = empty
        } else {
            val groups = pc.currentTracks.groups
            val collected = ArrayList<AudioTrack>()
            tracks = collected
            // The channel count of the audio now playing, or -1 if there is none, for tracks whose
            // format gives no count.
            val activeChannels = pc.audioFormat?.channelCount ?: -1
            for (groupIndex in 0 until groups.size) {
                val group = groups[groupIndex]
                if (group.type != C.TRACK_TYPE_AUDIO) continue
                for (trackIndex in 0 until group.length) {
                    // Only tracks the renderers report as fully handled are listed.
                    if (group.getTrackSupport(trackIndex) != C.FORMAT_HANDLED) continue
                    val format = group.getTrackFormat(trackIndex)
                    var language = format.language
                    // "und" and codes containing "?" are treated as no language.
                    if (language != null && (language == "und" || language.contains("?"))) {
                        language = null
                    }
                    var displayName: String?
                    if (language != null) {
                        // Example: pt_BR becomes pt-BR and its display language in the default
                        // locale, capitalised. A blank display name falls back to the raw code.
                        displayName = try {
                            val display = Locale.forLanguageTag(language.replace('_', '-')).displayLanguage
                            if (display.isBlank()) language else display
                        } catch (_: Throwable) {
                            language
                        }
                        if (displayName.isNotEmpty()) {
                            displayName = displayName[0].toString().uppercase(Locale.ROOT) + displayName.substring(1)
                        }
                    } else {
                        displayName = null
                    }
                    // Example: audio/mp4a-latm gives MP4A-LATM.
                    val codec = format.sampleMimeType?.removePrefix("audio/")?.uppercase(Locale.ROOT)
                    val selected = group.isTrackSelected(trackIndex)
                    var channels = format.channelCount
                    // An unknown count is borrowed from the playing format only for the selected
                    // track.
                    if (channels <= 0) {
                        channels = if (selected && activeChannels > 0) activeChannels else -1
                    }
                    // Six or more channels show as 5.1, 3 to 5 as "Nch", and an unknown count
                    // gives no layout.
                    val layout = if (channels >= 6) {
                        "5.1"
                    } else if (channels == 2) {
                        "stereo"
                    } else if (channels == 1) {
                        "mono"
                    } else if (channels > 0) {
                        "${channels}ch"
                    } else {
                        null
                    }
                    collected.add(
                        AudioTrack(
                            groupIndex, trackIndex, language, displayName, format.label, codec, layout,
                            channels, selected, format.id, group.mediaTrackGroup.id, null, null
                        )
                    )
                }
            }
        }

        val manifest = audioManifest
        val trackOrder = AudioTrackOrder.DEFAULT
        // With no tracks, both lists are empty and only the manifest mode is reported.
        if (tracks.isEmpty()) {
            return AudioTracksState(empty, empty, manifest.mode)
        }
        val renditions = manifest.renditions
        val matches: Map<Int, AudioRendition>
        // Three passes run, each consuming the tracks and renditions it pairs, so no rendition is
        // matched twice.
        if (tracks.isNotEmpty() && renditions.isNotEmpty()) {
            val matchMap = HashMap<Int, AudioRendition>()
            matches = matchMap
            val freeRenditions = renditions.indices.toMutableSet()
            val freeTracks = tracks.indices.toMutableSet()

            // Pass 1: rendition name against label, display name or format id
            val renditionsByName = renditions.indices.filter { it in freeRenditions }
                .groupBy { TrackKeys.normalize(renditions[it].name) }
                .filterKeys { it != null && !it.isBlank() }
            // A track is matched when its normalized label, display name or format id points to
            // exactly one free rendition name. Ambiguous tracks are left for later passes.
            for (trackIndex in freeTracks.toList()) {
                val track = tracks[trackIndex]
                val keys = listOfNotNull(
                    TrackKeys.normalize(track.label),
                    TrackKeys.normalize(track.displayName),
                    TrackKeys.normalize(track.formatId)
                ).toSet().toList()
                val candidates = ArrayList<Int>()
                for (key in keys) {
                    candidates.addAll(renditionsByName[key] ?: emptyList())
                }
                val available = candidates.filter { it in freeRenditions }.toSet().toList()
                if (available.size == 1) {
                    val renditionIndex = available.first()
                    matchMap[trackIndex] = renditions[renditionIndex]
                    freeTracks.remove(trackIndex)
                    freeRenditions.remove(renditionIndex)
                }
            }

            // Pass 2: rendition id against track group id
            val renditionsById = renditions.indices.filter { it in freeRenditions }
                .groupBy { TrackKeys.normalize(renditions[it].id) }
                .filterKeys { it != null && !it.isBlank() }
            // Tracks without a group id are skipped. Again, only a single free candidate is
            // accepted.
            for (trackIndex in freeTracks.toList()) {
                val key = TrackKeys.normalize(tracks[trackIndex].groupId) ?: continue
                val available = (renditionsById[key] ?: emptyList()).filter { it in freeRenditions }
                if (available.size == 1) {
                    val renditionIndex = available.first()
                    matchMap[trackIndex] = renditions[renditionIndex]
                    freeTracks.remove(trackIndex)
                    freeRenditions.remove(renditionIndex)
                }
            }

            // Pass 3: pair the rest by language in order
            val tracksByLanguage = freeTracks.groupBy { TrackKeys.normalize(tracks[it].language) }
                .filterKeys { it != null && !it.isBlank() }
            val renditionsByLanguage = freeRenditions.groupBy { TrackKeys.normalize(renditions[it].language) }
                .filterKeys { it != null && !it.isBlank() }
            // Remaining tracks sorted by group and track index are zipped with the same-language
            // renditions sorted by name. Two tracks and renditions A, B and C pair with A and B,
            // and C stays unmatched.
            for ((language, trackIndices) in tracksByLanguage) {
                val candidates = (renditionsByLanguage[language] ?: emptyList())
                    .sortedWith(compareBy { renditions[it].name })
                if (candidates.isNotEmpty()) {
                    val pairs = trackIndices
                        .sortedWith(compareBy({ tracks[it].groupIndex }, { tracks[it].trackIndex }))
                        .zip(candidates)
                    for ((trackIndex, renditionIndex) in pairs) {
                        matchMap[trackIndex] = renditions[renditionIndex]
                        freeTracks.remove(trackIndex)
                        freeRenditions.remove(renditionIndex)
                    }
                }
            }
        } else {
            matches = emptyMap()
        }

        // Matched tracks carry the rendition's name and group id, and unmatched ones are kept as
        // they are.
        val merged = tracks.mapIndexed { index, track ->
            val rendition = matches[index]
            if (rendition != null) {
                track.copy(renditionName = rendition.name, renditionGroupId = rendition.groupId)
            } else {
                track
            }
        }

        when (manifest.mode) {
            // Tracks matched to a rendition with a URI are kept. Another track is hidden as a
            // duplicate of the first such track that agrees on language (both absent or equal), on
            // codec when both are known, and on channels when both are known.
            RenditionMode.SeparateRenditions -> {
                val renditionBacked = matches.entries.asSequence()
                    .filter { it.value.uri != null }
                    .map { it.key }
                    .toSet()
                var primary: List<AudioTrack> = ArrayList(merged.size)
                val duplicates = ArrayList<SuppressedAudioTrack>(0)
                val selectedPartners = HashSet<Int>()
                merged.forEachIndexed { index, track ->
                    if (index !in renditionBacked) {
                        var partner: Int? = null
                        for (candidate in renditionBacked) {
                            val other = merged[candidate]
                            val language = TrackMatchKeys.canonical(track.language)
                            val otherLanguage = TrackMatchKeys.canonical(other.language)
                            if (language != null && otherLanguage != null && language != otherLanguage ||
                                (language == null) != (otherLanguage == null)
                            ) {
                                continue
                            }
                            val codec = TrackMatchKeys.canonical(track.codec)
                            val otherCodec = TrackMatchKeys.canonical(other.codec)
                            if (codec != null && otherCodec != null && codec != otherCodec) {
                                continue
                            }
                            if (track.channelCount > 0 && other.channelCount > 0 && track.channelCount != other.channelCount) {
                                continue
                            }
                            partner = candidate
                            break
                        }
                        if (partner != null) {
                            duplicates.add(SuppressedAudioTrack(track, partner))
                            // When the hidden duplicate is the selected one, its visible partner
                            // is shown as selected instead.
                            if (track.selected) {
                                selectedPartners.add(partner)
                            }
                        } else {
                            (primary as ArrayList).add(track)
                        }
                    } else {
                        (primary as ArrayList).add(track)
                    }
                }
                if (selectedPartners.isNotEmpty()) {
                    // A selected duplicate marks its visible partner as selected
                    val indexByTrack = merged.withIndex().associate { it.value to it.index }
                    primary = primary.map { track ->
                        val index = indexByTrack[track]
                        if (index != null && index in selectedPartners && !track.selected) {
                            track.copy(selected = true)
                        } else {
                            track
                        }
                    }
                }
                // Both branches order the visible tracks by AudioTrackOrder.DEFAULT.
                return AudioTracksState(primary.sortedWith(trackOrder), duplicates, RenditionMode.SeparateRenditions)
            }
            else -> return AudioTracksState(merged.sortedWith(trackOrder), empty, manifest.mode)
        }
    }

    fun refreshPolicy(contentKey: ContentKey?): ResolvedPlaybackPolicy {
        // A null key keeps the current content key and only resolves again with the latest
        // settings and blocklist.
        if (contentKey != null) {
            settings = settings.copy(contentKey = contentKey)
        }
        val current = settings
        val resolved = policyResolver.resolve(current, decoderBlocklist.stateFor(current.contentKey))
        policy = resolved
        // Read by the next createPlayer, so a change only affects a newly built player.
        forceMediatekSafe = resolved.forceMediatekSafe
        val fallback = decoderFallback
        // The fallback state is shared with the fallback controller's own work, hence the lock.
        synchronized(fallback.lock) {
            fallback.state = fallback.state.copy(
                codecPreference = resolved.codecPreference,
                fallbackLevel = resolved.fallbackLevel
            )
        }
        fallback.mode = resolved.fallbackMode
        fallback.enabled = resolved.fallbackEnabled
        return policy
    }

    fun setTrackOverride(groupIndex: Int, trackIndex: Int) {
        val pc = player ?: return
        val groups = pc.currentTracks.groups
        // Indices refer to the player's current track groups. Out-of-range values are ignored.
        if (groupIndex >= 0 && groupIndex < groups.size) {
            val group = groups[groupIndex]
            if (trackIndex >= 0 && trackIndex < group.length) {
                // Replaces any earlier override for this track type.
                pc.trackSelectionParameters = pc.trackSelectionParameters.buildUpon()
                    .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, trackIndex))
                    .build()
            }
        }
    }

    fun selectAudioTrack(language: String, name: String?) {
        val options = getAvailableAudioTracks().tracks
        // With one track or none there is nothing to switch to.
        if (options.size <= 1) return

        // The language plus label match is preferred, then the first track with that language. An
        // already selected match changes nothing.
        var match: AudioTrack? = if (name != null) {
            options.firstOrNull { it.language == language && it.label == name }
        } else {
            null
        }
        if (match == null) {
            match = options.firstOrNull { it.language == language }
        }
        if (match != null && !match.selected) {
            setTrackOverride(match.groupIndex, match.trackIndex)
        }
    }

    fun isHardwareAvcPlayback(): Boolean {
        val mime = player?.videoFormat?.sampleMimeType
        val codecName = videoRenderer?.codecName
        val current = policy
        // True only with a known hardware codec, a policy that does not force software decoding,
        // and an AVC video format.
        if (codecName != null && !CodecNames.isSoftwareDecoder(codecName) &&
            current.videoDecoderPolicy != DecoderMode.SOFTWARE
        ) {
            if (VideoCodec.fromMimeType(mime) == VideoCodec.AVC) {
                return true
            }
        }
        return false
    }

    fun restartPlayback() {
        val pc = player
        if (pc != null) {
            // With no player nothing happens. Retries are cancelled before seeking back to the
            // default position, preparing, playing and watching startup again.
            val steps = arrayOf<() -> Unit>(
                ::cancelRetries,
                { firstFrameRendered = false },
                { pc.seekToDefaultPosition() },
                { pc.prepare() },
                { pc.play() },
                { playerEventHandler.startStartupWatchdog() }
            )
            for (step in steps) {
                step()
            }
        }
    }

    internal fun currentVideoSurface(): Surface? = videoSurface

    // Members that the player's other files (PlaybackRecoveryHandler, PlaybackStallMonitor,
    // PlayerViewModel) use under these names.

    /** Called with (playWhenReady, playbackState) whenever either changes. */
    @JvmField @Volatile var playStateListener: Function2<Any?, Any?, Any?>? = null
    /** Receives the tag of each media item the player moves to. */
    @JvmField @Volatile var mediaItemTagListener: ((Any?) -> Any?)? = null
    @JvmField @Volatile var discontinuityListener: PositionListener? = null
    /** Pending network and data-source work that a seek makes obsolete. */
    @JvmField @Volatile var networkSupplier: Cancellable? = null
    @JvmField @Volatile var dataSourceSupplier: Cancellable? = null
    /** When set, the stall monitor recovers a frozen picture at once instead of after 20 s. */
    @JvmField @Volatile var recoverImmediately: Boolean = false
    /** The auto-frame-rate probe run on the first rendered frame. */
    @JvmField val frameRateProbe = ProbeController(scope, { player }, { window })
    /**
     * Elapsed realtime when currentStats last saw the position move or a new session begin.
     */
    private var lastProgressAtMs = 0L

    /** Recreates the player with a buffer of the given seconds (PlayerViewModel's buffer mode). */
    fun setBufferMode(seconds: Int) = createPlayer(seconds)

    /** The buffer mode (seconds) the player was last built with. */
    val bufferMode: Int get() = bufferSeconds

    /** The user's player options; applyConfig puts them into effect. */
    @Volatile var config = PlaybackConfig()

    /** Pauses longer than this (seconds) resume in time-shift. */
    @Volatile var timeshiftThresholdSec = 60

    @Volatile var onIsPlayingChanged: (() -> Unit)? = null
    /**
     * Gets each message from fatalErrors while observeErrors is collecting.
     */
    @Volatile var onFatalError: ((String) -> Unit)? = null
    @Volatile var onBuffering: (() -> Unit)? = null
    @Volatile var onReady: (() -> Unit)? = null
    @Volatile var onPositionUpdate: ((Long) -> Unit)? = null
    /**
     * requestRecovery calls it with null, false and an empty block after a decoder fallback.
     */
    @Volatile var onRestartRequested: ((Int?, Boolean, suspend () -> Unit) -> Unit)? = null
    @Volatile var currentRequest: PlaybackRequest? = null
    @Volatile var pendingRequest: PlaybackRequest? = null

    /** The preferred subtitle language; blank for none. applyConfig puts it into effect. */
    @Volatile var subtitleLanguage = ""

    /** The audio boost in dB (0 = none), kept for the audio processor of each new player. */
    @Volatile var audioBoostDb = 0

    /** Errors that end recovery (the stream can't be played); observeErrors hands them to onFatalError. */
    val fatalErrors = MutableSharedFlow<String>(extraBufferCapacity = 4)

    /**
     * Puts config into effect: tunnelling, stereo and the audio decoder through the policy and the audio preferences,
     * the preferred audio and subtitle languages, the largest video height, and the aspect mode as
     * the video's scaling. A player built later gets it too (createPlayer calls this).
     */
    @Suppress("UNUSED_PARAMETER")
    fun applyConfig(channel: Channel?) {
        // Config is read once, so one call applies a consistent snapshot.
        val current = config
        // Folded into the settings so that policy resolution sees it. preferStereo maps to STEREO
        // and everything else to AUTO.
        settings = settings.copy(
            tunneling = current.tunneling,
            audioOutputMode = if (current.preferStereo) AudioOutputMode.STEREO else AudioOutputMode.AUTO,
            audioDecoder = current.audioDecoder
        )
        refreshPolicy(null)
        applyAudioPreferences()
        // Without a selector, only the policy is updated. createPlayer calls this again once a
        // selector exists.
        val selector = trackSelector ?: return
        val builder = selector.parameters.buildUpon()
        val mode = policy.audioOutputMode
        // Lifts a stereo cap left by earlier settings, unless the policy still calls for stereo.
        if (mode != AudioOutputMode.STEREO && !(mode == AudioOutputMode.AUTO && !supportsMultichannelAudio)) {
            builder.setMaxAudioChannelCount(Int.MAX_VALUE)
        }
        // Example: 720 allows any width and a height up to 720. Zero or less removes the size
        // limits.
        if (current.maxResolution > 0) {
            builder.setMaxVideoSize(Int.MAX_VALUE, current.maxResolution)
        } else {
            builder.clearVideoSizeConstraints()
        }
        // A blank language is passed as null, meaning no text language preference.
        builder.setPreferredTextLanguage(subtitleLanguage.ifBlank { null })
        selector.setParameters(builder.build())
        // FILL and ZOOM crop to fill the view, and every other mode fits the whole picture.
        player?.videoScalingMode = if (current.aspectMode == AspectMode.FILL || current.aspectMode == AspectMode.ZOOM) {
            C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING
        } else {
            C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        }
    }

    fun pause() {
        player?.playWhenReady = false
    }

    fun resume() {
        player?.playWhenReady = true
    }

    suspend fun observeErrors() {
        // Collecting a shared flow never completes, so this suspends until the calling coroutine
        // is cancelled.
        fatalErrors.collect { message -> onFatalError?.invoke(message) }
    }

    /** Raises the audio by level dB (0 = as is) through the audio processor's gain. */
    fun setAudioBoost(level: Int) {
        // Stored so that createPlayer applies it to the next processor.
        audioBoostDb = level
        // Gain is 10^(dB/20) with negative levels treated as 0. For example 0 gives 1.0, 6 gives
        // about 2.0 and 20 gives 10.
        audioDelayProcessor?.gain = 10.0.pow(level.coerceAtLeast(0) / 20.0).toFloat()
    }

    /** The stall monitor watches only an active session with no retry pending. */
    fun isMonitoring(): Boolean = getCurrentSession() != null && retryJob.get()?.isActive != true

    /** Playback progress for the stall monitor; startTime is when the position last moved. */
    fun currentStats(): StallSample? {
        // Returns null without a player or an active session.
        val pc = player ?: return null
        val session = getCurrentSession() ?: return null
        val now = SystemClock.elapsedRealtime()
        val position = pc.currentPosition
        // Every sample also reports the position to the UI.
        onPositionUpdate?.invoke(position)
        // A position that has not moved keeps the old time, so the caller can measure how long it
        // has stood still. A time from before the session start is renewed.
        if (position != lastPositionMs || lastProgressAtMs < session.startedAt) {
            lastPositionMs = position
            lastProgressAtMs = now
        }
        // The first-frame flag counts only with a video format. Buffered-ahead is buffered minus
        // current position.
        return StallSample(
            firstFrameRendered && pc.videoFormat != null,
            videoRenderer?.renderedBufferCount ?: 0L,
            position,
            pc.bufferedPosition - position,
            lastProgressAtMs,
            now
        )
    }

    // Used by DispatchFunction (kind 2: the old stream stops when the switch did not start)
    fun stop(reset: Boolean) {
        player?.stop()
        // Clearing the items as well leaves nothing to prepare again.
        if (reset) player?.clearMediaItems()
    }

    companion object {
        /**
         * A plain item with URI, id and tag. The HLS branch builds its own so it can add live
         * settings.
         */
        fun buildMediaItem(uri: Uri?, mediaId: String, tag: Any?): MediaItem {
            return MediaItem.Builder().setUri(uri).setMediaId(mediaId).setTag(tag).build()
        }
    }

    // Used by TaskRunner (kind 15)
    /** A session's change: its policy is applied again while it is the active one. */
    fun applySession(sessionId: Long) {
        // Ignores ids of sessions that are no longer active.
        val session = getCurrentSession() ?: return
        if (session.id == sessionId) refreshPolicy(session.contentKey)
    }

    /** Decoders that failed again soon after a failure (the fallback ran): the renderers' codec selector skips them. */
    val blockedDecoders: MutableSet<String> get() = decoderFallback.blocked

    /**
     * The video renderer's report of a failed decoder: a decoder-failure recovery (it counts the failure against the
     * one recorded before, and falls back on the second counted one, at once or in its deferred retry); then this
     * failure is recorded. The fallback block-lists the decoder, so the rebuilt player goes on with the next one.
     */
    fun onDecoderFailed(codecName: String?) {
        val fallback = decoderFallback
        requestRecovery(RecoveryRequests.decoderFailure)
        synchronized(fallback.lock) {
            // Records the codec name and time after the recovery call, so the next failure within
            // 20 s is counted against this one.
            fallback.state = fallback.state.copy(lastFailedDecoder = codecName, lastFailureAtMs = SystemClock.elapsedRealtime())
        }
    }
}

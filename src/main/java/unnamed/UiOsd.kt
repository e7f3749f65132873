package unnamed

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.MimeTypes
import com.example.teamplayer.R
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * What the channel info banner keeps ready (OsdPresenter's osdCache): the channels' programme lists by
 * epgId and their logos, once loaded, and the job that loads the channel a step ahead. scope is the
 * UI's (main) scope the banner's jobs run in.
 */
class OsdCache(@JvmField val viewModel: PlayerViewModel, @JvmField val scope: CoroutineScope) {
    @JvmField
    var activeJob: Job? = null

    @JvmField
    val epgTargets = ConcurrentHashMap<String, List<EpgProgram>>()

    /** Loaded logos by address. */
    @JvmField
    val logos = ConcurrentHashMap<String, Bitmap>()

    private val client by lazy { HttpClientFactory.create(viewModel.getApplication(), HttpClientKind.Api) }

    /** Loads the channel's logo, then keeps its programmes: from then on the banner shows both at once. */
    suspend fun load(epgId: String, channel: Channel, programs: List<EpgProgram>) {
        val url = channel.logo
        if (!url.isNullOrBlank() && !logos.containsKey(url)) {
            fetchLogo(url)?.let { logos[url] = it }
        }
        epgTargets[epgId] = programs
    }

    // A logo that cannot be had leaves the banner without one.
    private suspend fun fetchLogo(url: String): Bitmap? = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (response.isSuccessful) BitmapFactory.decodeStream(response.body?.byteStream()) else null
            }
        } catch (e: IOException) {
            null
        } catch (e: IllegalArgumentException) {
            null
        }
    }
}

/** The banner's panel colour (the side panels' dark background). */
object ThemeColors {
    @JvmField
    val panelColor = 0xFF10131A.toInt()
}

/** The banner's empty hint and badge lists. */
object OsdDefaults {
    @JvmField
    val NONE: List<String> = emptyList()
}

/**
 * What the banner shows; a null line is hidden. key is the channel's epgId (whose progress the bar
 * shows), progress is in thousandths of the programme, badges are resolution, frame rate, video
 * decoder, audio codec and audio language.
 */
data class OsdState(
    val key: String? = null,
    val number: String? = null,
    val name: String = "",
    val group: String? = null,
    val logoUrl: String? = null,
    val logo: Bitmap? = null,
    val badge: String? = null,
    val programTitle: String? = null,
    val timeStart: String? = null,
    val timeEnd: String? = null,
    val timeRemain: String? = null,
    val progress: Long = 0L,
    val seekTime: String? = null,
    val nextTitle: String? = null,
    val nextTime: String? = null,
    val hints: List<String> = emptyList(),
    val badges: List<String?> = emptyList(),
)

/** Builds the banner's state from the view model: the channel, its programme at the time played and the player's formats. */
class OsdStateBuilder(private val viewModel: PlayerViewModel, private val cache: OsdCache, private val context: Context) {
    private val showNumber = viewModel.showChannelNumber.stateIn(cache.scope, SharingStarted.Eagerly, true)
    private val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val seekClock = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /** The playing channel's banner (empty with no channel). */
    fun buildDefault(): OsdState {
        val channel = viewModel.currentChannel.value ?: return OsdState()
        val programs = channel.epgId?.let { cache.epgTargets[it] ?: viewModel.epgPrograms.value[it] }
        return build(channel, programs)
    }

    fun build(channel: Channel?, programs: List<EpgProgram>?): OsdState {
        if (channel == null) return OsdState()
        val playing = channel.id == viewModel.currentChannel.value?.id
        val archive = if (playing) viewModel.archiveState.value else LiveState
        val recording = playing && viewModel.isPlayingRecording()
        // The playing channel is shown at the time played (archive, time-shift, a recording); others at now.
        val at = if (playing) viewModel.getPlaybackPositionMs() else System.currentTimeMillis()
        val index = programs?.indexOfFirst { at >= it.startMs && at < it.endMs } ?: -1
        val program = programs?.getOrNull(index)
        val next = if (program != null) programs.getOrNull(index + 1) else programs?.firstOrNull { it.startMs > at }
        val badge = when {
            !playing -> null
            viewModel.isPaused() -> R.string.osd_badge_paused
            recording -> R.string.osd_badge_recording
            archive is TimeshiftSession -> R.string.osd_badge_timeshift
            archive is ArchiveSession -> R.string.osd_badge_archive
            else -> R.string.osd_badge_live
        }
        return OsdState(
            key = channel.epgId,
            number = if (showNumber.value) channel.number.toString() else null,
            name = channel.name,
            group = channel.group.ifBlank { null },
            logoUrl = channel.logo,
            logo = channel.logo?.let { cache.logos[it] },
            badge = badge?.let { context.getString(it) },
            programTitle = program?.title,
            timeStart = program?.let { clock.format(Date(it.startMs)) },
            timeEnd = program?.let { clock.format(Date(it.endMs)) },
            timeRemain = program?.let { context.getString(R.string.osd_time_remaining, ((it.endMs - at + 59_999L) / 60_000L).toInt()) },
            progress = program?.let { ((at - it.startMs) * 1000L / (it.endMs - it.startMs).coerceAtLeast(1L)).coerceIn(0L, 1000L) } ?: 0L,
            seekTime = seekTime(playing, recording || archive is ArchiveSession, at),
            nextTitle = next?.title,
            nextTime = next?.let { clock.format(Date(it.startMs)) },
            hints = listOfNotNull(viewModel.osdHint.value),
            badges = if (playing) mediaBadges() else emptyList(),
        )
    }

    // While seeking, the time previewed; off live, the time played.
    private fun seekTime(playing: Boolean, offLive: Boolean, at: Long): String? {
        if (!playing) return null
        val preview = viewModel.archiveSeekPreview.value?.previewPositionMs
        return if (preview != null) seekClock.format(Date(preview)) else if (offLive) seekClock.format(Date(at)) else null
    }

    private fun mediaBadges(): List<String?> {
        val controller = viewModel.playbackController
        val player = controller.player ?: return emptyList()
        val video = player.videoFormat
        val height = viewModel.authManager.videoSize.value?.height ?: 0
        val audio = player.audioFormat
        val rate = video?.frameRate ?: -1f
        val decoder = controller.videoRenderer?.codecName
        val mime = audio?.sampleMimeType
        return listOf(
            if (height > 0) "${height}p" else null,
            if (rate > 0f) context.getString(R.string.osd_frame_rate, String.format(Locale.US, if (rate % 1f == 0f) "%.0f" else "%.2f", rate)) else null,
            decoder?.let { context.getString(if (CodecNames.isSoftwareDecoder(it)) R.string.osd_decoder_software else R.string.osd_decoder_hardware) },
            when (mime) {
                null -> null
                MimeTypes.AUDIO_AAC -> "AAC"
                MimeTypes.AUDIO_RAW -> "PCM"
                else -> mime.substringAfter('/').uppercase(Locale.ROOT)
            },
            audio?.language?.takeIf { it.isNotBlank() && it != "und" }?.uppercase(Locale.ROOT),
        )
    }
}

/**
 * The banner's views in the inflated layout (OsdPresenter.setSize finds them; a layout may lack
 * some) and what was bound to them last. The callbacks read and write the presenter's record of the
 * playing channel's progress (see OsdAction and OsdProgressRecorder).
 */
class OsdViews(private val container: FrameLayout, private val dimens: Dimensions) {
    @JvmField var logoContainer: FrameLayout? = null
    @JvmField var logo: ImageView? = null
    @JvmField var num: TextView? = null
    @JvmField var name: TextView? = null
    @JvmField var group: TextView? = null
    @JvmField var progTitle: TextView? = null
    @JvmField var seekTime: TextView? = null
    @JvmField var timeStart: TextView? = null
    @JvmField var timeEnd: TextView? = null
    @JvmField var timeRemain: TextView? = null
    @JvmField var nextTitle: TextView? = null
    @JvmField var nextTime: TextView? = null
    @JvmField var badgeLabel: TextView? = null
    @JvmField var resBadge: TextView? = null
    @JvmField var fpsBadge: TextView? = null
    @JvmField var videoDecoderBadge: TextView? = null
    @JvmField var audioDecoderBadge: TextView? = null
    @JvmField var audioLang: TextView? = null
    @JvmField var nextRow: View? = null
    @JvmField var track: View? = null
    @JvmField var trackChild: View? = null
    @JvmField var fill: View? = null
    @JvmField var badge: LinearLayout? = null
    @JvmField var badgeDot: View? = null
    @JvmField var progRow: View? = null
    @JvmField var hints: LinearLayout? = null
    @JvmField var audioBadge: LinearLayout? = null

    @JvmField var playingKey: (() -> Any?)? = null
    @JvmField var lastProgress: (() -> Any?)? = null
    @JvmField var recordProgress: ((Any?) -> Any?)? = null
    @JvmField var refreshStartedAt: (() -> Any?)? = null

    @JvmField var size = ""
    @JvmField var style = ""

    @JvmField var boundState: OsdState? = null
    @JvmField var boundLogo: Bitmap? = null
    @JvmField var boundLogoUrl: String? = ""
    @JvmField var logoShown = false
    @JvmField var hintItems: List<String> = OsdDefaults.NONE
    @JvmField var badgeItems: List<String?> = OsdDefaults.NONE

    @JvmField var fadeAnimator: Animator? = null
    @JvmField var progressAnimator: ValueAnimator? = null

    /** Shows the state; an unchanged state is left as it is. */
    fun bind(state: OsdState) {
        if (state == boundState) return
        // A new layout (nothing bound yet) takes every line, its lists and logo included.
        val fresh = boundState == null
        boundState = state
        num.show(state.number)
        name?.text = state.name
        group.show(state.group)
        bindLogo(state, fresh)
        badge?.visibility = visibleIf(state.badge != null)
        badgeLabel?.text = state.badge
        progRow?.visibility = visibleIf(state.programTitle != null)
        progTitle.show(state.programTitle)
        timeStart.show(state.timeStart)
        timeEnd.show(state.timeEnd)
        timeRemain.show(state.timeRemain)
        seekTime.show(state.seekTime)
        track?.visibility = visibleIf(state.programTitle != null)
        nextRow?.visibility = visibleIf(state.nextTitle != null)
        nextTitle.show(state.nextTitle)
        nextTime.show(state.nextTime)
        if (fresh || state.hints != hintItems) {
            hintItems = state.hints
            bindHints()
        }
        if (fresh || state.badges != badgeItems) {
            badgeItems = state.badges
            resBadge.show(state.badges.getOrNull(0))
            fpsBadge.show(state.badges.getOrNull(1))
            videoDecoderBadge.show(state.badges.getOrNull(2))
            audioDecoderBadge.show(state.badges.getOrNull(3))
            audioLang.show(state.badges.getOrNull(4))
            audioBadge?.visibility = visibleIf(state.badges.getOrNull(3) != null || state.badges.getOrNull(4) != null)
        }
        bindProgress(state)
    }

    private fun bindLogo(state: OsdState, fresh: Boolean) {
        if (!fresh && state.logoUrl.orEmpty() == boundLogoUrl && state.logo === boundLogo) return
        boundLogoUrl = state.logoUrl.orEmpty()
        boundLogo = state.logo
        val shown = state.logo != null
        logo?.setImageBitmap(state.logo)
        logoContainer?.visibility = visibleIf(shown)
        // A logo that arrives after the banner is up fades in.
        val view = logo
        if (shown && !logoShown && view != null) {
            fadeAnimator?.cancel()
            fadeAnimator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f).setDuration(250L).also { it.start() }
        }
        logoShown = shown
    }

    private fun bindHints() {
        val row = hints ?: return
        row.removeAllViews()
        for (hint in hintItems) {
            row.addView(TextView(container.context).apply {
                text = hint
                textSize = 14f
                setTextColor(0xCCFFFFFF.toInt())
                setPadding(0, 0, dimens.dp(16), 0)
            })
        }
        row.visibility = visibleIf(hintItems.isNotEmpty())
    }

    /**
     * The playing channel's bar moves on from where the presenter last drew it, smoothly while its
     * refresh runs; another channel's bar is drawn at once.
     */
    private fun bindProgress(state: OsdState) {
        val bar = track ?: return
        val filled = fill ?: return
        progressAnimator?.cancel()
        progressAnimator = null
        val playing = state.key != null && state.key == playingKey?.invoke()
        val from = if (playing) lastProgress?.invoke() as? Long ?: 0L else state.progress
        if (from != state.progress && refreshStartedAt?.invoke() != 0L) {
            progressAnimator = ValueAnimator.ofFloat(from.toFloat(), state.progress.toFloat()).setDuration(300L).also { animator ->
                animator.addUpdateListener { setFill(bar, filled, it.animatedValue as Float) }
                animator.start()
            }
        } else {
            setFill(bar, filled, state.progress.toFloat())
        }
        if (playing) recordProgress?.invoke(state.progress)
    }

    private fun setFill(bar: View, filled: View, thousandths: Float) {
        if (bar.width == 0) {
            // Not laid out yet: drawn once the track has its width.
            bar.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    if (r == l) return
                    v.removeOnLayoutChangeListener(this)
                    setFill(bar, filled, thousandths)
                }
            })
            return
        }
        val params = filled.layoutParams
        params.width = (bar.width * thousandths / 1000f).toInt()
        filled.layoutParams = params
    }

    private fun TextView?.show(text: String?) {
        if (this == null) return
        this.text = text
        visibility = visibleIf(text != null)
    }

    private fun visibleIf(shown: Boolean) = if (shown) View.VISIBLE else View.GONE
}

/**
 * The banner views' callbacks into the presenter (merged lambdas; the kind picks the body): kind 0
 * is the playing channel's key (currentTitle), 1 the progress last drawn for it (position), 2 when
 * the banner's refresh started (updateStart, 0 before it runs).
 */
class OsdAction(private val presenter: OsdPresenter, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> presenter.currentTitle
        1 -> presenter.position
        2 -> presenter.updateStart
        else -> throw IllegalArgumentException("OsdAction kind $kind")
    }
}

/** Merged one-argument lambdas; the kind picks the body. Kind 11: the banner's views record the progress drawn (OsdPresenter.position). */
class OsdProgressRecorder(private val kind: Int, private val owner: Any) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        11 -> {
            (owner as OsdPresenter).position = value as Long
            Unit
        }
        else -> throw IllegalArgumentException("OsdProgressRecorder kind $kind")
    }
}

/**
 * The banner's refresh (OsdPresenter.updateJob): every second the shown channel is bound again, so
 * times, progress and badges follow; a channel whose data are loading is left to that load.
 */
@Suppress("UNUSED_PARAMETER")
class UpdateBlock(private val presenter: OsdPresenter, completion: Continuation<*>?, arity: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.updateStart = System.currentTimeMillis()
        while (true) {
            delay(1000L)
            val item = presenter.currentItem
            if (item == null) {
                presenter.bindDefault()
            } else if (presenter.imageJob?.isActive != true) {
                presenter.bindItem(item, 0)
            }
        }
    }
}

/** Loads a shown channel's logo and keeps its programmes (OsdPresenter.imageJob), then shows them if it is still the one shown. */
@Suppress("UNUSED_PARAMETER")
class ImageLoadBlock(
    private val presenter: OsdPresenter,
    private val epgId: String,
    private val programs: List<EpgProgram>,
    private val channelId: Long,
    private val channel: Channel,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        presenter.osdCache.load(epgId, channel, programs)
        if (presenter.currentItem?.id == channelId) presenter.bindItem(channel, 0)
    }
}

/**
 * While channels are stepped through on the banner, loads the one a step further (the cache's
 * activeJob), so the next step shows its logo and programme at once.
 */
@Suppress("UNUSED_PARAMETER")
class ChannelSwitchBlock(
    private val cache: OsdCache,
    private val channels: List<*>,
    private val index: Int,
    private val step: Int,
    completion: Continuation<*>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val next = channels[Math.floorMod(index + step, channels.size)] as Channel
        val epgId = next.epgId ?: return
        if (cache.epgTargets.containsKey(epgId)) return
        val programs = cache.viewModel.epgPrograms.value[epgId] ?: return
        cache.load(epgId, next, programs)
    }
}

package unnamed

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.LruCache
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.teamplayer.R
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

/** What the EPG panel shows: its day tabs, the selected one, that day's offset from today (none for Recent/Recordings) and whether it lists recordings. */
data class EpgData(
    val days: List<EpgDay>,
    val selectedIndex: Int,
    val dayOffset: Int?,
    val isRecordings: Boolean,
)

/** A day tab of the EPG panel. */
sealed interface EpgDay

/** The tab of the recordings. */
object RecordingsItem : EpgDay

/** The tab of the programmes watched lately. */
object RecentItem : EpgDay

/** The tab of a day, offset days from today. */
data class DayOffsetItem(val offset: Int) : EpgDay

/** What OK does on a programme, as the panel hints it. */
enum class ProgramAction { None, OpenActions, SetTimer, RemoveTimer, Record, PlayRecording }

/** A playback status a badge shows. */
enum class BadgeInfo { LIVE, TIMESHIFT, TIMESHIFT_PAUSED, ARCHIVE, ARCHIVE_PAUSED, PAUSED }

/** A badge's text and colour. */
class BadgeStyle(@JvmField val label: CharSequence, @JvmField val color: Int)

/** A recording's state, in this order: running, done, stopped before its end, failed. */
enum class RecordingStatus { RECORDING, COMPLETED, STOPPED, FAILED }

/**
 * A kept recording's state. The recorder adds a recording to storage only once its file is written
 * (RecordingController.startRecording), so every kept one has ended; the model keeps no state beyond that.
 */
val RecordedProgram.status: RecordingStatus get() = RecordingStatus.COMPLETED

/** Where a kept recording came from; the model keeps no source, and only a running recording shows it. */
val RecordedProgram.kind: RecordingSource get() = RecordingSource.LIVE

/** A recording's length: its programme's window. */
fun RecordedProgram.duration(): Long = endMs - startMs

/** On air at time now: [startMs, endMs). */
fun EpgProgram.isLive(now: Long): Boolean = now >= startMs && now < endMs

fun EpgProgram.isFinished(now: Long): Boolean = now >= endMs

/** How far the programme has run at time now, in percent (0 to 100). */
fun EpgProgram.progressAt(now: Long): Float =
    if (endMs <= startMs) 0f else ((now - startMs) * 100f / (endMs - startMs)).coerceIn(0f, 100f)

/** What the EPG panel hands on: the day tab chosen (its index in EpgData.days). */
fun interface EpgCallbacks {
    fun onDaySelected(index: Int)
}

/** The EPG panel's flows and states that it keeps no value in yet (fields nothing sets). */
interface EpgFlow

interface EpgDataSource

interface EpgState

interface UiState

interface SelectionHolder

interface InfoHolder

/**
 * The EPG panel's programme list adapter: the look of its rows (appearance: flat, card, broadcast or outline; a
 * change rebinds with the "appearance" payload) and whether the channel has an archive. Its row is ProgramRowHolder,
 * which reads appearance as its variant; ProgramAdapter (UiDispatch.kt) holds the rows.
 */
abstract class CardStyle : ThemePreferences() {
    /** The rows' variant (ProgramRowHolder reads it as ThemePreferences.variant). */
    var appearance: String
        get() = variant
        set(value) {
            variant = value
        }

    @JvmField
    var archiveAvailable = false

    // Used by DispatchFunction (kind 16)
    fun itemCount(): Int = itemCount

    fun refreshRange(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(start, count, payload)
}

/** The view binding of panel_epg. */
class PanelHeader(
    @JvmField val root: LinearLayout,
    val infoCard: LinearLayout,
    val infoPanel: LinearLayout,
    val programListContainer: LinearLayout,
    val progressFrame: FrameLayout,
    val progressFill: View,
    val channelLogo: ImageView,
    val archiveInfo: LinearLayout,
    val dayTabRow: LinearLayout,
    val dayTabLabelsCard: LinearLayout,
    val programList: RecyclerView,
    val infoScroll: ScrollView,
    val archiveAction: TextView,
    val archiveDays: TextView,
    val channelGroup: TextView,
    val channelName: TextView,
    val dateLabel: TextView,
    val infoBadge: TextView,
    val infoCategory: TextView,
    val infoDescription: TextView,
    val infoMeta: TextView,
    val infoPercent: TextView,
    val infoPartial: TextView,
    val infoRemaining: TextView,
    val duration: TextView,
    val infoTitle: TextView,
    val scrollThumb: View,
)

/**
 * The EPG panel's coroutines; the kind picks the body. 17: fills the row pool ahead of time. 18: a description taller
 * than its scroller scrolls to its end after visibleDayCount seconds, and again from the top after each pause.
 */
class EpgCoroutineBlock private constructor(
    private val kind: Int,
    private val owner: EpgPanelController,
    private val header: PanelHeader?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
    constructor(kind: Int, completion: Continuation<*>?, owner: EpgPanelController) : this(kind, owner, null)

    constructor(owner: EpgPanelController, header: PanelHeader, completion: Continuation<*>?, kind: Int) : this(kind, owner, header)

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        (suspend { run() }).startCoroutineUninterceptedOrReturn(completion)

    private suspend fun run() {
        when (kind) {
            17 -> EpgPanelController.prefetchRecycledViews(owner)
            18 -> {
                val scroll = header!!.infoScroll
                val pauseMs = owner.visibleDayCount * 1000L
                while (true) {
                    delay(pauseMs)
                    val overflow = (scroll.getChildAt(0)?.height ?: 0) - scroll.height
                    if (overflow <= 0) return
                    val animator = ObjectAnimator.ofInt(scroll, "scrollY", 0, overflow).setDuration(overflow * 25L)
                    owner.fadeAnimator = animator
                    animator.start()
                    delay(animator.duration + pauseMs)
                    scroll.scrollTo(0, 0)
                }
            }
        }
    }
}

/** The programme list's scroll listener; kind 0 moves the panel's scrollbar thumb with the list. */
class EpgScrollListener(private val kind: Int, private val owner: EpgPanelController) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val header = owner.panelViews ?: return
        MathUtils.bindThumb(recyclerView, header.scrollThumb)
    }
}

/** The panel's indexed clicks; kind 1 is a day tab's, handed to the panel's callbacks. */
class IndexedClickListener(private val index: Int, private val kind: Int, private val owner: EpgPanelController) : View.OnClickListener {
    override fun onClick(v: View) {
        owner.epgCallbacks?.onDaySelected(index)
    }
}

/** The panel's deferred show (kind 1), once it has been laid out; a later show or hide (a newer token) drops it. */
class LayoutRunnable(
    private val view: View,
    private val token: Int,
    private val owner: EpgPanelController,
    private val header: PanelHeader,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (owner.updateToken == token) owner.showPanel(header, true)
    }
}

/** The deferred centring of the selected day tab, once the tab row has been laid out. */
class DayTabScrollRunnable(
    private val row: LinearLayout,
    private val owner: EpgPanelController,
    private val header: PanelHeader,
    private val animate: Boolean,
) : Runnable {
    override fun run() = owner.scrollToSelectedDay(header, animate)
}

/** Sizes the info card's progress fill to progress percent of its track (kind 0), once the track has a width. */
class ProgressRunnable(private val header: PanelHeader, private val progress: Float, private val kind: Int) : Runnable {
    override fun run() {
        val fill = header.progressFill
        fill.layoutParams = fill.layoutParams.apply { width = (header.progressFrame.width * progress / 100f).toInt() }
    }
}

/** The info panel's background: the panel colour, rounded only on the side away from the programme list it adjoins. */
class PanelBackground(color: Int, private val header: PanelHeader, private val radius: Float) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
    private val path = Path()

    override fun draw(canvas: Canvas) {
        val r = radius
        val listAfter = header.programListContainer.left >= header.infoPanel.left
        val radii = if (listAfter) floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r) else floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f)
        path.reset()
        path.addRoundRect(RectF(bounds), radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}

/** androidx.core's doOnLayout: runs action now if view is laid out, else after its next layout. */
object ViewLayoutUtil {
    @JvmStatic
    fun runWhenLaidOut(view: View, action: Runnable) {
        if (view.isLaidOut && !view.isLayoutRequested) {
            action.run()
            return
        }
        view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                v.removeOnLayoutChangeListener(this)
                action.run()
            }
        })
    }
}

/** The panels' opacity setting applied to a colour. */
object ViewStyler {
    /** Keeps the RGB; "transparent" gives alpha 136, "opaque" 255, others lower a full alpha to 248. A colour of 0 stays 0. */
    @JvmStatic
    fun applyAlphaLevel(color: Int, opacity: String): Int {
        if (color == 0) return 0
        val alpha = when (opacity) {
            "transparent" -> 136
            "opaque" -> 255
            else -> (color ushr 24).let { if (it == 255) 248 else it }
        }
        return (color and 0xFFFFFF) or (alpha shl 24)
    }
}

/** Dates and times as the panels show them. */
object DateFormats {
    /** Hour and minute of the device's clock (HH:mm, as the OSD clock). */
    @JvmStatic
    fun formatTime(timeMs: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeMs))

    /** The app's context, whose language the dates are written in; the system's locale while it is not set. */
    @JvmField
    var appContext: Context? = null

    /** "d MMM" and "EEEE, d MMMM" formatters, one per locale. */
    @JvmField
    val shortDateFormatters: MutableMap<Locale, DateTimeFormatter> = ConcurrentHashMap()

    @JvmField
    val longDateFormatters: MutableMap<Locale, DateTimeFormatter> = ConcurrentHashMap()

    private val clock = DateTimeFormatter.ofPattern("HH:mm")

    /** "1:05:00", or "5:00" under an hour. */
    @JvmStatic
    fun formatDuration(ms: Long): String {
        val s = ms.coerceAtLeast(0L) / 1000L
        return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
    }

    /** "20:00 – 21:30" in the device's time zone. */
    @JvmStatic
    fun formatTimeRange(startMs: Long, endMs: Long): String = "${time(startMs)} – ${time(endMs)}"

    /** "1 h 05 min" or "12 min", whole minutes rounded up. */
    @JvmStatic
    fun formatRemaining(ms: Long): String {
        val minutes = (ms + 59_999L) / 60_000L
        return if (minutes >= 60) "%d h %02d min".format(minutes / 60, minutes % 60) else "$minutes min"
    }

    /** The description trimmed, with runs of blank lines made one; null when nothing is left. */
    @JvmStatic
    fun cleanDescription(text: String?): String? =
        text?.trim()?.replace(Regex("\\n\\s*\\n+"), "\n\n")?.takeIf { it.isNotEmpty() }

    private fun time(ms: Long): String = clock.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()))
}

/** Coil's ImageView.load as the panels call it: the image at url, fetched off the main thread and kept by url, set on the view unless a later load took it. */
object ImageLoader {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val cache = LruCache<String, Bitmap>(64)

    @JvmStatic
    fun load(view: ImageView, url: String, options: ImageLoadedCallback) {
        view.setTag(R.id.tag_image_url, url)
        cache.get(url)?.let {
            view.setImageBitmap(it)
            return
        }
        view.setImageDrawable(null)
        val client = HttpClientFactory.create(view.context, HttpClientKind.Download)
        scope.launch {
            val bitmap = withContext(Dispatchers.IO) {
                try {
                    client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (response.isSuccessful) BitmapFactory.decodeStream(response.body!!.byteStream()) else null
                    }
                } catch (e: Exception) {
                    null
                }
            } ?: return@launch
            cache.put(url, bitmap)
            if (view.getTag(R.id.tag_image_url) == url) {
                view.setImageBitmap(bitmap)
                options.onLoaded(view)
            }
        }
    }
}

/** The options of an image load (Coil's request builder lambdas); kind 4, the EPG channel logo, fades the image in. */
class ImageLoadedCallback(private val kind: Int) {
    fun onLoaded(view: ImageView) {
        if (kind == 4) {
            view.alpha = 0f
            view.animate().alpha(1f).setDuration(200L)
        }
    }
}

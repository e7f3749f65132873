package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference
import java.util.function.Consumer
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// ---- library stand-ins (kotlin collections, coroutines, view binding) ----

/** kotlinx launch/cancel with the compiled (scope, context, block, start) shape. */
object Coroutines {
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Function2<Any?, Continuation<Any?>, Any?>, start: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) {
            suspendCoroutineUninterceptedOrReturn<Any?> { c -> block.invoke(this, c) }
        }

    @JvmStatic
    fun cancel(job: Job) = job.cancel()
}

/** A suspend body written as the Function2 blocks that Coroutines.launch takes. */
abstract class SuspendTask : Function2<Any?, Continuation<Any?>, Any?> {
    abstract suspend fun run()

    override fun invoke(scope: Any?, completion: Continuation<Any?>): Any? =
        (suspend { run() }).startCoroutineUninterceptedOrReturn(completion)
}

object MapSizing {
    /** HashMap's capacity for n entries at load factor 0.75 (kotlin's mapCapacity). */
    @JvmStatic
    fun capacityFor(n: Int): Int = if (n < 3) n + 1 else n + n / 3
}

/** A state flow as the compiled UI reads and writes it. */
class MutableState(initial: Any?) {
    @JvmField val flow = MutableStateFlow(initial)
    fun getValue(): Any? = flow.value
    fun updateState(expected: Any?, value: Any?): Boolean {
        if (expected != null) return flow.compareAndSet(expected, value)
        flow.value = value
        return true
    }
}

/** A read-only state flow as the compiled UI reads it (`x.flow.getValue()`). */
class StateRef(@JvmField val flow: StateFlow<*>)

/** androidx view binding: the root of an inflated layout. */
interface ViewBinding {
    fun getRoot(): View
}

object ViewBindings {
    @JvmStatic
    fun findChildViewById(root: View, id: Int): View? = root.findViewById(id)
}

object ViewAnimations {
    @JvmField val DECELERATE = DecelerateInterpolator(1.5f)

    /** Fades and slides a view in (dp of slide). */
    @JvmStatic
    fun animateIn(view: View, dp: Int) {
        view.alpha = 0f
        view.translationY = dp * view.resources.displayMetrics.density
        view.animate().alpha(1f).translationY(0f).setDuration(250L).setInterpolator(DECELERATE).start()
    }
}

// ---- the request the panel collector (variant 0) applies ----

enum class OverlayKind { None, Login, Onboarding, Help, ParentalPin, Update }

class OverlayRequest(@JvmField val kind: OverlayKind)

class ChannelPanelFlags(@JvmField val categoriesHidden: Boolean, @JvmField val detailsVisible: Boolean)

class EpgMode(@JvmField val enabled: Boolean, @JvmField val selection: Any?) {
    fun isEnabled() = enabled
}

class PlayerFlags(@JvmField val playable: Boolean, @JvmField val fullscreen: Boolean, @JvmField val ready: Boolean)

/** What the side panels and overlays show for the view model's screen. */
class PanelRequest(
    @JvmField val screen: ScreenId,
    @JvmField val overlay: OverlayRequest,
    @JvmField val flags: ChannelPanelFlags,
    @JvmField val epgMode: EpgMode,
    @JvmField val secondaryDetail: Boolean,
    @JvmField val playerFlags: PlayerFlags,
    @JvmField val fromPanel: Boolean,
) {
    companion object {
        fun of(screen: ScreenId) = PanelRequest(
            screen,
            OverlayRequest(
                when (screen) {
                    ScreenId.Login -> OverlayKind.Login
                    ScreenId.Onboarding -> OverlayKind.Onboarding
                    ScreenId.Help -> OverlayKind.Help
                    ScreenId.ParentalPin -> OverlayKind.ParentalPin
                    ScreenId.Update -> OverlayKind.Update
                    else -> OverlayKind.None
                }
            ),
            ChannelPanelFlags(false, false), EpgMode(false, null), false, PlayerFlags(true, false, true), false
        )
    }
}

class ChannelSelection(@JvmField val channelIndex: Int, @JvmField val categoryIndex: Int, @JvmField val menuIndex: Int)

class LoginInfo(@JvmField val enabled: Boolean, @JvmField val label: String?, @JvmField val key: String?, @JvmField val detail: String?)

interface PanelEvent
object ToggleEvent : PanelEvent

enum class MenuState { Expanded, Collapsed, Hidden }
enum class UiMode { None }
enum class PinMode { Verify }
enum class OpenReason { PANEL_OPEN }

object PanelRules {
    @JvmField val DETAIL_SCREENS: Set<ScreenId> = setOf(
        ScreenId.Settings, ScreenId.Language, ScreenId.Server, ScreenId.Account, ScreenId.LoginDetail,
        ScreenId.SortProfile, ScreenId.Fund
    )
    @JvmField val PANEL_SCREENS: Set<ScreenId> = DETAIL_SCREENS + setOf(ScreenId.Menu, ScreenId.Categories, ScreenId.Channels, ScreenId.EpgList)

    @JvmStatic fun isEpgScreen(s: ScreenId) = s == ScreenId.EpgList
    @JvmStatic fun isChannelScreen(s: ScreenId) = s == ScreenId.Channels || s == ScreenId.Categories
    @JvmStatic fun isPanelScreen(s: ScreenId) = s in PANEL_SCREENS
}

/** The UI scale the panel widths are drawn at: the system font scale. */
object DisplayScale {
    @JvmField val VALUES: Set<Float> = setOf(0.85f, 1f, 1.15f, 1.3f)
    @JvmStatic fun factor(context: Context): Float = context.resources.configuration.fontScale
}

class PanelSpec(@JvmField val key: String, @JvmField val width: Int)

class PanelLayout(@JvmField val side: PanelSide, @JvmField val panels: List<PanelSpec>) {
    fun isVisible() = panels.isNotEmpty()
}

/** Panel widths from dimens. */
class ResourceProvider(@JvmField val res: Resources) {
    fun menuWidth() = res.getDimensionPixelSize(R.dimen.panel_menu_width)
    fun detailWidth() = res.getDimensionPixelSize(R.dimen.panel_detail_width)
    fun channelsWidth() = res.getDimensionPixelSize(R.dimen.panel_channels_width)
}

/** The view model as the compiled UI reads it. */
class MainViewModel(@JvmField val vm: PlayerViewModel) {
    @JvmField val currentScreen = StateRef(vm.screenState)
    @JvmField val screenState = currentScreen
    @JvmField val overlayScreen = StateRef(vm.screenState)
    @JvmField val selectedCategory = StateRef(vm.selectedCategoryIndex)
    @JvmField val positionStore = PositionStore()

    /** A locked current channel waits for the PIN, as PlayerViewModel.playChannel parks one. */
    fun onRestrictedChannel() {
        val channel = vm.currentChannel.value ?: return
        val settings = vm.playbackHelper
        if (settings.isLocked(channel) && !settings.unlocked.value) {
            settings.pendingChannel.set(channel)
            emitDroppable(settings.unlockRequests, true, settings.unlockRequestsInfo)
        }
    }
}

/** The last position each previewed channel was opened at. */
class PositionStore {
    private val positions = HashMap<String, Int>()
    fun save(position: Int, id: String) {
        positions[id] = position
    }
}

// ---- the EPG preview (EpgPreview) ----

class StreamInfo(@JvmField val url: String) {
    override fun equals(other: Any?) = other is StreamInfo && other.url == url
    override fun hashCode() = url.hashCode()
}

class PlaybackSource(@JvmField val channel: Channel, @JvmField val stream: StreamInfo, @JvmField val position: Int?, @JvmField val resumable: Boolean)

class PreviewState(@JvmField val channelId: String)

/** The player as the EPG preview drives it: binds a source, plays the channel through the view model. */
class PlayerSession(private val vm: PlayerViewModel) {
    @JvmField var epgActive = false
    @JvmField var epgSelection: Any? = null
    @JvmField var currentSource: PlaybackSource? = null
    @JvmField var currentChannelId: String? = null
    @JvmField var resumed = false

    fun bind(source: PlaybackSource, options: Any?) {
        currentSource = source
        currentChannelId = source.channel.id.toString()
    }

    /** Plays the source's channel unless it is the one already current. */
    fun load(source: PlaybackSource) {
        if (vm.currentChannel.value?.id != source.channel.id) vm.playChannel(source.channel)
    }

    fun play() = vm.playbackController.resume()
}

/** The EPG screen's hold on the player: the previewed channel and its session. */
class EpgPreview(@JvmField val viewModel: MainViewModel, @JvmField val scope: CoroutineScope) {
    @JvmField var epgAdapter = EpgAdapter(null)
    @JvmField var session: PlayerSession? = null
    @JvmField var preview: PreviewState? = null
    @JvmField var openReason: OpenReason? = null
    @JvmField var sourcePrepared = false
    @JvmField var previewJob: Job? = null

    fun requireSession(): PlayerSession = session ?: PlayerSession(viewModel.vm).also { session = it }
    fun currentChannel(): Channel? = viewModel.vm.currentChannel.value
    fun releasePreview(keepPlaying: Boolean) {
        preview = null
        previewJob?.cancel()
        previewJob = null
    }

    fun createSource(channel: Channel) = PlaybackSource(channel, StreamInfo(channel.streamUrl), null, true)
    fun restoreSource(channel: Channel) = createSource(channel)
    fun prepare(source: PlaybackSource, fromPanel: Boolean) {
        preview = PreviewState(source.channel.id.toString())
    }

    fun playbackOptions(): Any? = null
}

/** EpgTask 11: the preview job; it keeps the preview while the current channel stays the previewed one. */
class EpgTask(private val flow: EpgPreview, continuation: Continuation<*>?, private val kind: Int) : SuspendTask() {
    override suspend fun run() {
        flow.viewModel.vm.currentChannel.collect { channel ->
            if (channel == null || channel.id.toString() != flow.preview?.channelId) flow.releasePreview(false)
        }
    }
}

// ---- adapters as the panel collector drives them (thin handles on the real RecyclerView adapters) ----

open class FocusAdapter(@JvmField var target: RecyclerView.Adapter<*>?) {
    @JvmField var active = false
    @JvmField var focusedPosition = -1
    fun getItemCount() = target?.itemCount ?: 0
    fun notifyItemRangeChanged(start: Int, count: Int, payload: Any?) { target?.notifyItemRangeChanged(start, count, payload) }
    fun notifyItemChanged(position: Int, payload: Any?) { target?.notifyItemChanged(position, payload) }
}

class MenuAdapter(target: MainMenuAdapter?) : FocusAdapter(target)

class EpgAdapter(target: CardStyle?) : FocusAdapter(target) {
    @JvmField var content: EpgContent = EpgContent.NONE
    fun setContent(content: EpgContent) {
        this.content = content
        target?.notifyDataSetChanged()
    }
}

enum class EpgContent { NONE }

// ---- the side-panel columns ----

/** Runs when the panels finish closing after the EPG (kind 17): the EPG preview is let go. */
class PanelHideTask(private val kind: Int, private val model: PanelModel, private val request: PanelRequest) : Runnable {
    override fun run() = model.epgPreview.releasePreview(false)
}

/** The panel collector's hold on the side panel host (SidePanelHost): widths per column key, animated. */
class SidePanelLayout(@JvmField val host: SidePanelHost, @JvmField val scrim: View) {
    @JvmField var widths: Map<String, Int> = LinkedHashMap()
    @JvmField var layout = PanelLayout(PanelSide.Start, emptyList())
    @JvmField var onHidden: PanelHideTask? = null
    @JvmField var animator: ValueAnimator? = null
    @JvmField val maxWidths = LinkedHashMap<String, Int>()

    fun ensureViews() {
        for (key in SidePanelHost.PANEL_NAMES) host.columnLayout.getColumn(key as String)
    }

    fun measuredWidth(key: String) = host.columnLayout.getColumn(key).measuredWidth

    fun applyWidths(layout: PanelLayout, widths: Map<String, Int>) {
        host.state = PanelState(layout.side, layout.panels)
        host.widths = widths
        host.applyLayout(host.state, widths)
    }
}

class WidthUpdateListener(
    private val keys: List<*>, private val view: SidePanelLayout, private val frame: HashMap<Any?, Any?>,
    private val target: PanelLayout, private val start: Map<*, *>, private val end: Map<*, *>,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val f = animation.animatedValue as Float
        frame.clear()
        for (key in keys) {
            val a = (start[key] as? Int) ?: 0
            val b = (end[key] as? Int) ?: 0
            frame[key] = (a + (b - a) * f).toInt()
        }
        @Suppress("UNCHECKED_CAST")
        val widths = LinkedHashMap(frame as Map<String, Int>)
        view.widths = widths
        view.applyWidths(target, widths)
    }
}

class WidthEndListener(
    private val view: SidePanelLayout, private val end: Map<*, *>, private val target: PanelLayout, private val requested: PanelLayout,
) : AnimatorListenerAdapter() {
    private var cancelled = false
    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (cancelled) return
        @Suppress("UNCHECKED_CAST")
        val widths = end as Map<String, Int>
        view.widths = widths
        view.layout = requested
        view.applyWidths(requested, widths)
        view.animator = null
        if (!requested.isVisible()) {
            view.scrim.visibility = View.GONE
            view.onHidden?.run()
            view.onHidden = null
        }
    }
}

/** The menu column (ExpandableMenuPanel's list, once it is added). */
class MenuPanel {
    @JvmField var adapter = MenuAdapter(null)
    @JvmField var parts: PanelParts? = null
    @JvmField var state = MenuState.Hidden

    /** The main menu this column shows (installMenu). */
    @JvmField var menu: ExpandableMenuPanel? = null
}

class ScrollTask(private val index: Int, private val kind: Int, private val panel: ChannelPanel) : Runnable {
    override fun run() {
        if (index >= 0) panel.scrollToIndex(index)
    }
}

class CollapseUpdateListener(private val kind: Int, private val panel: ChannelPanel, private val holder: ItemHolder) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val p = animation.animatedValue as Float
        panel.collapseProgress = p
        panel.adapter.setPresentationProgress(p, false)
        panel.setItemAlpha(holder, p)
    }
}

class CollapseEndListener(private val panel: ChannelPanel, private val target: Float, private val holder: ItemHolder) :
    AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (panel.animator !== animation) return
        panel.collapseProgress = target
        panel.adapter.setPresentationProgress(target, true)
        panel.setItemAlpha(holder, target)
        panel.animator = null
    }
}

/** The panel backdrop behind the columns. */
class BackdropViews(@JvmField val panelRoot: Any)

/** HideBackdropTask 9: hides the backdrop once the panels have had time to close. */
class HideBackdropTask(private val kind: Int, continuation: Continuation<*>?, private val coordinator: PanelCoordinator) : SuspendTask() {
    override suspend fun run() {
        delay(300L)
        (coordinator.backdrop.panelRoot as View).visibility = View.GONE
        coordinator.hideJob = null
    }
}

class ChannelListState {
    @JvmField var selectedIndex = -1
    @JvmField var selectionChanged = false
    @JvmField var scrollRequested = false
    @JvmField var onApply: ((ChannelListState) -> Unit)? = null

    /** Hands the selection to the channel list, then clears the one-shot flags. */
    fun apply() {
        onApply?.invoke(this)
        selectionChanged = false
        scrollRequested = false
    }
}

class PanelKeyHolder {
    @JvmField var value = ""
}

class InfoPanel {
    @JvmField var text = ""
}

/** The loose parts the compiled collectors reach through ComponentHolder.parts (and a menu panel's list). */
class PanelParts {
    @JvmField var main: Any? = null
    @JvmField var adapter: Any? = null
    @JvmField var scroller: Any? = null
    @JvmField var secondaryAdapter: Any? = null
    @JvmField var hostState: Any? = null
    @JvmField var label: String = ""
    @JvmField var content: Any? = null
}

class MenuSwitcher(private val vm: PlayerViewModel) {
    fun switchTo(screen: ScreenId) {
        vm.screenState.value = screen
    }
}

class PanelOwner(@JvmField val playerState: PlayerState)

/** Playback actions the panel collectors take (select a key, pause, hide the OSD). */
class PanelController(private val vm: PlayerViewModel, @JvmField val owner: PanelOwner, @JvmField val menuSwitcher: MenuSwitcher) {
    // Nothing in the view model emits (PanelRequest, key) pairs yet; the panel that does sets this.
    @JvmField var onSelect: Consumer<Any?> = Consumer { }
    @JvmField val uiMode = AtomicReference(UiMode.None)
    @JvmField var firstBlock: () -> Boolean = { false }
    @JvmField var secondBlock: () -> Boolean = { false }
    @JvmField var thirdBlock: () -> Boolean = { false }
    @JvmField var fourthBlock: () -> Boolean = { false }
    @JvmField var closeAction: () -> Unit = { }

    // installOverlays sets this: PanelActionTask 18, the OSD's hide.
    @JvmField var onHideOsd: () -> Unit = { }

    fun hideOsd() = onHideOsd.invoke()

    fun pause() = vm.playbackController.pause()
}

/** What the panel collector (variant 0) works on. */
class PanelModel(
    @JvmField val context: Context,
    @JvmField val epgPreview: EpgPreview,
    @JvmField val overlays: OverlayController,
    @JvmField val coordinator: PanelCoordinator,
    @JvmField val controller: PanelController,
    private val video: View,
) {
    @JvmField val dimens = ResourceProvider(context.resources)
    @JvmField var epgOpen = false
    @JvmField var restoreVideo: () -> Unit = { resize(0) }
    @JvmField var shrinkVideo = VideoResize { resize(it.toInt()) }
    // The detail panels' own owners set these when they come in.
    @JvmField var showSettings: () -> Unit = { }
    @JvmField var hideSettings: () -> Unit = { }
    @JvmField var showAccount: () -> Unit = { }
    @JvmField var hideAccount: () -> Unit = { }
    @JvmField var showServer: () -> Unit = { }
    @JvmField var hideServer: () -> Unit = { }
    @JvmField var showSortProfile: () -> Unit = { }
    @JvmField var hideSortProfile: () -> Unit = { }
    @JvmField var showFund: () -> Unit = { }
    @JvmField var hideFund: () -> Unit = { }
    @JvmField var showLanguage: () -> Unit = { }
    @JvmField var hideLanguage: () -> Unit = { }

    private fun resize(start: Int) {
        val p = video.layoutParams as ViewGroup.MarginLayoutParams
        if (p.marginStart != start) {
            p.marginStart = start
            video.layoutParams = p
        }
    }

    companion object {
        @JvmStatic
        fun addPanel(panels: MutableList<Any?>, key: String, width: Int) {
            panels.add(PanelSpec(key, width))
        }
    }
}

fun interface VideoResize {
    fun apply(width: Float)
}

class ComponentHolder {
    lateinit var panelModel: PanelModel
    lateinit var parts: PanelParts
    lateinit var ui: UiBinding
    lateinit var menuSwitcher: MenuSwitcher
    lateinit var panelController: PanelController
}

class ScopeWrapper(@JvmField val components: Any)

/** UiFlowCollector's host: the components its collectors reach, the view model, the overlays. */
class UiBinding(@JvmField val scope: Any, @JvmField val viewModel: Any, @JvmField val overlays: Any)

/** The side-panel columns and the overlays over the video (UiFlowCollector's host). */
class PanelCoordinator(@JvmField val activity: MainActivity, @JvmField val sideLayout: SidePanelLayout, @JvmField val overlays: OverlayController) {
    @JvmField val viewModel = overlays.viewModel
    @JvmField val scope: CoroutineScope = activity.lifecycleScope
    @JvmField val menuPanel = MenuPanel()
    lateinit var channelPanel: ChannelPanel
    @JvmField val backdrop = BackdropViews(sideLayout.host.root)
    @JvmField var hideJob: Job? = null
    @JvmField val channelListState = ChannelListState()
    @JvmField val infoPanel = InfoPanel()
    @JvmField val host = PanelHost(activity)
    @JvmField var detailsVisible = false

    /** The dim level behind the channel panel (kind 3). */
    @JvmField var dim = 0f
    @JvmField val panelState = PanelRefreshState()
    /** Whether the side panels are on screen. */
    @JvmField val visibleFlag = java.util.concurrent.atomic.AtomicBoolean(false)

    companion object {
        /** The channel list is drawn again; changed says the category changed (its list starts over, animated). mask: defaults. */
        @JvmStatic
        fun refreshChannels(coordinator: PanelCoordinator, changed: Boolean, mask: Int) {
            val state = coordinator.panelState
            state.refreshNeeded = true
            state.animate = changed
            state.apply()
        }
    }

    // Used by MainActivityAccessor (cases 24, 27)
    @JvmField var controls = PanelControls()

    fun currentPanel(): Any? = TODO("the open side panel")

    fun setMenuState(state: MenuState) {
        menuPanel.state = state
        menuPanel.menu?.setMenuState(state)
    }

    fun hideMenu() = setMenuState(MenuState.Hidden)

    fun setDetailsVisible(visible: Boolean) {
        detailsVisible = visible
    }

    /** An ACTION_DOWN key goes to the open overlay (login, onboarding, help, PIN). */
    fun handleKey(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val code = event.keyCode
        overlays.loginOverlay?.let { if (it.isShown()) return it.handleKey(code) }
        overlays.pinOverlay?.let { if (it.isShown()) return it.handleKey(code) }
        overlays.onboardingOverlay?.let { if (it.isShown()) return it.handleKey(code) }
        overlays.helpOverlay?.let { if (it.isShown()) return it.handleKey(code) }
        return false
    }

    // Used by TaskRunner (kind 17)
    /** Moves the channel list's selection back to the channel with id. */
    fun restoreFocus(id: Long) {
        val model = activity.viewModel()
        val index = model.visibleChannels.value.indexOfFirst { it.id == id }
        if (index >= 0) model.profileRepository.selectedIndexState.value = index
    }

    // Used by DispatchFunction (kinds 13, 14, which no code creates yet: the panels they restyle)
    lateinit var sidePanel: SidePanel
    lateinit var browser: ChannelBrowser
    lateinit var categoryPanel: CategoryPanel
    lateinit var detailPanel: DetailPanel

    // Used by PanelActionTask 28 (the channel panel's hide)
    @JvmField val state = PanelState(PanelSide.Start, emptyList<Any>())

    // Used by DeferredAction (case 3)
    /** The panels draw again: the channel list, unanimated. */
    fun refresh() = refreshChannels(this, false, 0)

    // The OSD's hide, for PlaybackShell and PanelController.onHideOsd alike
    /** A shown OSD goes with its hide animation (PanelActionTask 18); a frame already gone stays as it is. */
    fun hideOsd() {
        if (host.frame?.visibility == View.VISIBLE) PanelActionTask(activity, 18).invoke()
    }
    /** The account, fund and sort-profile screens' actions (installAccountScreens). */
    @JvmField var accountScreens: AccountScreens? = null
}

// Used by MainActivityAccessor: the holders its cases read through PanelCoordinator.
/** The on-screen controls; dismiss() closes them. */
class PanelControls {
    fun dismiss(): Unit = TODO("closes the on-screen controls")

    // Used by TaskRunner (kind 4)
    @JvmField var controlHints: ControlHints? = null
}

// ---- the overlays ----

class OverlaySession(@JvmField val screen: ScreenId, @JvmField val returnScreen: ScreenId)

/** The answer an overlay (the PIN) gives to whoever asked for it. */
class OverlayResult {
    @JvmField var success = false
}

/** The look the overlays are given (one style for the card, one for its text). */
class OverlayStyle(@JvmField val name: String)

class ScreenTracker {
    @JvmField var last: ScreenId? = null
    fun record(screen: ScreenId) {
        last = screen
    }
}

/** A full-screen card inflated once into the overlay container. */
open class Overlay(@JvmField val activity: MainActivity, @JvmField val container: ViewGroup) {
    @JvmField val context: Context = activity
    @JvmField var root: View? = null
    @JvmField var style: OverlayStyle? = null

    fun density() = context.resources.displayMetrics.density
    fun applyPrimaryStyle(style: OverlayStyle) {
        this.style = style
    }

    fun applySecondaryStyle(style: OverlayStyle) {}

    protected fun inflate(layout: Int): View =
        LayoutInflater.from(context).inflate(layout, container, false).also { container.addView(it); root = it }

    fun attach(view: View) {
        root = view
        if (view.parent == null) container.addView(view)
    }

    fun reveal() {
        container.visibility = View.VISIBLE
        root?.visibility = View.VISIBLE
        root?.alpha = 1f
        root?.bringToFront()
    }

    fun close(then: Runnable?) {
        root?.visibility = View.GONE
        then?.run()
    }

    fun isShown() = root?.visibility == View.VISIBLE && container.visibility == View.VISIBLE

    open fun handleKey(keyCode: Int): Boolean = false
}

class MessageViews(@JvmField val root: View, @JvmField val tvStatus: TextView, @JvmField val codeRow: ViewGroup, @JvmField val keypad: LinearLayout)

class OverlayResultListener(private val overlays: OverlayController, private val kind: Int) {
    /** Kind 0: the login code is signed in with; kind 3: the PIN was right, the screen asked for follows. */
    fun accept(value: Any?) {
        val vm = overlays.viewModel.vm
        when (kind) {
            0 -> vm.signInWithCode(value as String)
            else -> {
                overlays.pendingResult?.success = true
                vm.screenState.value = overlays.session?.returnScreen ?: ScreenId.Video
                vm.playbackHelper.consumePendingChannel()?.let { vm.playChannel(it) }
            }
        }
    }
}

class OverlayDismissListener(private val overlays: OverlayController, private val kind: Int) {
    /** Kind 1: the PIN was cancelled, back to where it was asked; kind 2: onboarding is done. */
    fun accept() {
        val vm = overlays.viewModel.vm
        if (kind == 2) vm.finishChallenge() else vm.screenState.value = overlays.session?.returnScreen ?: ScreenId.Video
    }
}

/** The sign-in card: six code cells and a 4x3 keypad driven by the D-pad. */
class LoginOverlay(activity: MainActivity, container: ViewGroup) : Overlay(activity, container) {
    @JvmField var binding: Any? = null
    @JvmField val digitViews = ArrayList<TextView>()
    @JvmField val keyLabels: List<List<String>> = listOf(
        listOf("1", "2", "3"), listOf("4", "5", "6"), listOf("7", "8", "9"),
        listOf(context.getString(R.string.login_key_clear), "0", context.getString(R.string.login_key_delete))
    )
    @JvmField val keyViews: Array<Array<TextView?>> = Array(4) { arrayOfNulls<TextView>(3) }
    @JvmField val enteredDigits = ArrayList<String>()
    @JvmField var submitting = false
    @JvmField var shakeAnimator: ValueAnimator? = null
    @JvmField var focusRow = 0
    @JvmField var focusColumn = 0
    @JvmField var pressedRow = -1
    @JvmField var pressedColumn = -1
    @JvmField var highlightIndex = -1
    @JvmField var onSubmit: OverlayResultListener? = null

    fun requireBinding(): Any = binding ?: inflate(R.layout.overlay_login).let { v ->
        MessageViews(v, v.need(R.id.tvStatus), v.need(R.id.codeRow), v.need(R.id.keypad)).also { binding = it }
    }

    fun renderCode() {
        digitViews.forEachIndexed { i, v ->
            v.text = enteredDigits.getOrNull(i) ?: ""
            v.setBackgroundColor(if (i == enteredDigits.size || i == highlightIndex) 0x33FFFFFF else 0x14FFFFFF)
        }
    }

    fun renderKeypad() {
        for (r in 0 until 4) for (c in 0 until 3) {
            val focused = r == focusRow && c == focusColumn
            keyViews[r][c]?.setBackgroundColor(if (r == pressedRow && c == pressedColumn) 0x66FFFFFF else if (focused) 0x40FFFFFF else 0)
        }
    }

    override fun handleKey(keyCode: Int): Boolean {
        if (submitting) return true
        pressedRow = -1
        pressedColumn = -1
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> focusRow = (focusRow + 3) % 4
            KeyEvent.KEYCODE_DPAD_DOWN -> focusRow = (focusRow + 1) % 4
            KeyEvent.KEYCODE_DPAD_LEFT -> focusColumn = (focusColumn + 2) % 3
            KeyEvent.KEYCODE_DPAD_RIGHT -> focusColumn = (focusColumn + 1) % 3
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                pressedRow = focusRow
                pressedColumn = focusColumn
                press(keyLabels[focusRow][focusColumn])
            }
            KeyEvent.KEYCODE_DEL -> press(context.getString(R.string.login_key_delete))
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> press((keyCode - KeyEvent.KEYCODE_0).toString())
            else -> return false
        }
        renderKeypad()
        return true
    }

    private fun press(label: String) {
        when {
            label.length == 1 && label[0].isDigit() -> if (enteredDigits.size < 6) enteredDigits.add(label)
            label == context.getString(R.string.login_key_delete) -> if (enteredDigits.isNotEmpty()) enteredDigits.removeAt(enteredDigits.size - 1)
            else -> enteredDigits.clear()
        }
        renderCode()
        if (enteredDigits.size == 6) {
            submitting = true
            (binding as? MessageViews)?.tvStatus?.setText(R.string.login_checking)
            onSubmit?.accept(enteredDigits.joinToString(""))
        }
    }
}

class HelpViews(@JvmField val root: View)

/** The help card (a scrolling text). */
class HelpOverlay(activity: MainActivity, container: ViewGroup) : Overlay(activity, container) {
    @JvmField var scrollView: ScrollView? = null
    private var binding: HelpViews? = null

    fun requireBinding(): Any = binding ?: inflate(R.layout.overlay_help).let { v ->
        scrollView = v.need(R.id.helpScroll)
        HelpViews(v).also { binding = it }
    }

    override fun handleKey(keyCode: Int): Boolean = when (keyCode) {
        KeyEvent.KEYCODE_DPAD_UP -> { scrollView?.smoothScrollBy(0, -200); true }
        KeyEvent.KEYCODE_DPAD_DOWN -> { scrollView?.smoothScrollBy(0, 200); true }
        // BACK (or OK) closes the card: back to the screen it was opened from (navigateBack's Help).
        KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_CENTER -> {
            activity.viewModel().navigateBack()
            true
        }
        else -> false
    }
}

/** The parental PIN card: four digits, verified with the view model's PIN. */
class PinOverlay(activity: MainActivity, container: ViewGroup) : Overlay(activity, container) {
    @JvmField var mode = PinMode.Verify
    @JvmField var onSuccess: OverlayResultListener? = null
    @JvmField var onCancel: OverlayDismissListener? = null
    @JvmField val enteredDigits = IntArray(4) { -1 }
    @JvmField var enteredCount = 0
    private var cells: TextView? = null
    private var status: TextView? = null

    fun open() {
        if (root == null) {
            val v = inflate(R.layout.overlay_pin)
            cells = v.need(R.id.tvPinDigits)
            status = v.need(R.id.tvPinStatus)
        }
        status?.text = ""
        render()
        reveal()
    }

    private fun render() {
        cells?.text = (0 until 4).joinToString(" ") { if (it < enteredCount) "●" else "○" }
    }

    override fun handleKey(keyCode: Int): Boolean {
        when (keyCode) {
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> if (enteredCount < 4) enteredDigits[enteredCount++] = keyCode - KeyEvent.KEYCODE_0
            KeyEvent.KEYCODE_DEL, KeyEvent.KEYCODE_DPAD_LEFT -> if (enteredCount > 0) enteredDigits[--enteredCount] = -1
            KeyEvent.KEYCODE_BACK -> { onCancel?.accept(); return true }
            else -> return false
        }
        render()
        if (enteredCount == 4) {
            val pin = enteredDigits.joinToString("")
            enteredDigits.fill(-1)
            enteredCount = 0
            activity.lifecycleScope.launch {
                if (activity.viewModel().playbackHelper.unlock(pin)) onSuccess?.accept(null)
                else { status?.setText(R.string.pin_wrong); status?.setTextColor(-1096636); render() }
            }
        }
        return true
    }
}

class OnboardingViews(
    @JvmField val root: ViewGroup, @JvmField val content: Any, @JvmField val progressTop: ProgressBar,
    @JvmField val tvAction: TextView, @JvmField val tvProgressPercent: TextView, @JvmField val tvSkip: TextView,
    @JvmField val tvStep: TextView, @JvmField val tvSubtitle: TextView, @JvmField val tvTitle: TextView,
)

/** An interactive onboarding step's choices: the values saved and the labels shown. */
class OnboardingChoices(@JvmField val values: List<String>, @JvmField val labels: List<String>)

/**
 * The first-run card: shows the view model's onboarding step (challengeState) with its texts, its choices (the
 * highlighted one is onboardingOption) and its progress. OK saves the highlighted choice and goes on to the next step.
 */
class OnboardingOverlay(
    activity: MainActivity, container: ViewGroup, @JvmField val viewModel: MainViewModel,
    @JvmField val config: Any?, @JvmField val repository: Any?,
) : Overlay(activity, container) {
    @JvmField var card: View? = null
    @JvmField var binding: OnboardingViews? = null
    @JvmField var onFinish: OverlayDismissListener? = null
    @JvmField var step = 0
    @JvmField var stepJob: Job? = null
    @JvmField var progressJob: Job? = null
    @JvmField val scope: CoroutineScope = activity.lifecycleScope
    @JvmField var choices = OnboardingChoices(emptyList(), emptyList())
    /** The step shown last: a new one opens on the value its setting holds. */
    @JvmField var shownStep: ChallengeStep? = null
    /** On a failed playlist step, whether Skip (rather than Retry) has the focus. */
    @JvmField var skipFocused = false
    /** A choice is being saved: keys wait, so one OK moves one step. */
    @JvmField var saving = false

    fun updateLayout() {}

    fun dismiss() {
        stepJob?.cancel()
        progressJob?.cancel()
        binding?.root?.visibility = View.GONE
    }

    override fun handleKey(keyCode: Int): Boolean {
        if (saving) return true
        val vm = viewModel.vm
        val state = vm.challengeState.value
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                val forward = keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                if (state?.interactive == true) {
                    val last = choices.values.size - 1
                    vm.setOnboardingOption((vm.onboardingOption.value + if (forward) 1 else -1).coerceIn(0, last.coerceAtLeast(0)))
                } else if (state != null && actionShown(state) && skipShown(state)) {
                    skipFocused = forward
                    renderButtons(state)
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> when {
                state == null -> onFinish?.accept()
                state.interactive -> {
                    val value = choices.values.getOrNull(vm.onboardingOption.value)
                    saving = true
                    scope.launch {
                        try {
                            if (value != null) save(state.step, value)
                            vm.advanceOnboarding()
                        } finally {
                            saving = false
                        }
                    }
                }
                // Skip cancels a running check and routes on (skipPackageCheck); the check itself stays in force.
                skipShown(state) && (skipFocused || !actionShown(state)) -> vm.skipPackageCheck()
                !state.inProgress -> vm.retryChallengeStep()
            }
            else -> return false
        }
        return true
    }

    /** The step's choices: the app's languages, the account's servers and sort profiles, the settings' decoders and OSD styles. */
    fun choicesFor(step: ChallengeStep): OnboardingChoices {
        val vm = viewModel.vm
        return when (step) {
            ChallengeStep.Language -> OnboardingChoices(LocaleHelper.languages.map { it.code }, LocaleHelper.languages.map { it.name })
            ChallengeStep.Server -> vm.availableServers.value.let { servers -> OnboardingChoices(servers.map { it.id }, servers.map { it.name }) }
            ChallengeStep.SortProfile -> vm.activeSortProfilesTask.value.let { profiles ->
                OnboardingChoices(
                    listOf("0") + profiles.map { it.slot.toString() },
                    listOf(context.getString(R.string.menu_sort_default)) +
                        profiles.map { it.name.ifBlank { context.getString(R.string.menu_sort_profile, it.slot) } },
                )
            }
            ChallengeStep.PlayerBasics -> OnboardingChoices(DECODERS, context.resources.getStringArray(R.array.settings_decoder_labels).toList())
            ChallengeStep.OsdStyle -> OnboardingChoices(OSD_STYLES, context.resources.getStringArray(R.array.settings_osd_style_labels).toList())
            else -> OnboardingChoices(emptyList(), emptyList())
        }
    }

    /** The value the step's setting holds now. */
    suspend fun currentValue(step: ChallengeStep): String? {
        val vm = viewModel.vm
        val prefs = vm.cacheStore.dataStore.data.first()
        return when (step) {
            ChallengeStep.Language -> vm.onboardingLanguage.first() ?: LocaleHelper.currentLanguage(context)
            ChallengeStep.Server -> vm.availableServers.value.getOrNull(vm.selectedServerIndex.value)?.id
            ChallengeStep.SortProfile -> vm.captchaTask.value.toString()
            ChallengeStep.PlayerBasics -> prefs[UiSettings.DECODER_NAME]?.ifBlank { null } ?: DECODERS[0]
            ChallengeStep.OsdStyle -> prefs[PanelSettings.OSD_STYLE] ?: OSD_STYLES[0]
            else -> null
        }
    }

    /** Keeps a step's choice where the app reads it: the onboarding's language and server (the account moves to it), the sort slot, the decoder, the OSD style. */
    suspend fun save(step: ChallengeStep, value: String) {
        val vm = viewModel.vm
        val store = vm.cacheStore.dataStore
        when (step) {
            ChallengeStep.Language -> store.edit { it[ONBOARDING_LANGUAGE] = value }
            ChallengeStep.Server -> {
                store.edit { it[ONBOARDING_SERVER] = value }
                vm.changeServer(value)
            }
            ChallengeStep.SortProfile -> store.edit { it[AppPreferences.KEY_ACTIVE_SORT_SLOT.key] = value }
            ChallengeStep.PlayerBasics -> store.edit { it[UiSettings.DECODER_NAME] = value }
            ChallengeStep.OsdStyle -> store.edit { it[PanelSettings.OSD_STYLE] = value }
            else -> Unit
        }
    }

    /** Shows a state of the onboarding: its step, texts, choices and buttons. A new step first highlights its setting's value. */
    suspend fun render(state: ChallengeState, option: Int) {
        val views = binding ?: return
        val vm = viewModel.vm
        step = state.stepIndex
        choices = if (state.interactive) choicesFor(state.step) else OnboardingChoices(emptyList(), emptyList())
        if (state.step != shownStep) {
            shownStep = state.step
            skipFocused = false
            val start = choices.values.indexOf(currentValue(state.step)).coerceAtLeast(0)
            if (start != option) {
                // The option's flow brings this state back with it.
                vm.setOnboardingOption(start)
                return
            }
        }
        views.tvStep.text = "${state.stepIndex + 1}/${state.totalSteps}"
        val texts = STEP_TEXTS[state.step]
        views.tvTitle.text = state.title.ifEmpty { texts?.let { context.getString(it.first) } ?: "" }
        views.tvSubtitle.text = state.message.ifEmpty { texts?.let { context.getString(it.second) } ?: "" }
        val list = views.root.findViewById<LinearLayout>(R.id.onboardingOptions)!!
        list.removeAllViews()
        choices.labels.forEachIndexed { i, label ->
            val selected = i == option
            list.addView(TextView(context).apply {
                text = if (selected) "› $label" else label
                textSize = 18f
                setTextColor(if (selected) -1 else -3617056)
                setBackgroundColor(if (selected) 0x40FFFFFF else 0)
                val pad = (density() * 10).toInt()
                setPadding(pad, pad / 2, pad, pad / 2)
            })
        }
        list.visibility = if (choices.labels.isEmpty()) View.GONE else View.VISIBLE
        renderButtons(state)
    }

    /** Next (Finish on the last choice, Retry on a failed playlist step) and Skip, which the package check offers. */
    fun renderButtons(state: ChallengeState) {
        val views = binding ?: return
        views.tvAction.visibility = if (actionShown(state)) View.VISIBLE else View.GONE
        views.tvAction.setText(
            when {
                !state.interactive -> R.string.onboarding_retry
                state.step == ChallengeStep.OsdStyle -> R.string.onboarding_finish
                else -> R.string.onboarding_next
            }
        )
        views.tvSkip.visibility = if (skipShown(state)) View.VISIBLE else View.GONE
        val skipActive = skipShown(state) && (skipFocused || !actionShown(state))
        views.tvAction.setBackgroundColor(if (!skipActive) 0x40FFFFFF else 0)
        views.tvAction.setTextColor(if (!skipActive) -1 else -6642766)
        views.tvSkip.setBackgroundColor(if (skipActive) 0x40FFFFFF else 0)
        views.tvSkip.setTextColor(if (skipActive) -1 else -6642766)
    }

    private fun actionShown(state: ChallengeState) = state.interactive || (state.step == ChallengeStep.Loading && !state.inProgress)

    private fun skipShown(state: ChallengeState) = state.step == ChallengeStep.Loading || state.step == ChallengeStep.NoPackage

    override fun equals(other: Any?) = this === other
    override fun hashCode() = System.identityHashCode(this)

    companion object {
        /** Where the onboarding keeps its language and server (SettingsRepository.appState reads them). */
        @JvmField val ONBOARDING_LANGUAGE = stringPreferencesKey("onboarding_language")
        @JvmField val ONBOARDING_SERVER = stringPreferencesKey("onboarding_server")
        /** The decoders and OSD styles the settings panel offers (its player and interface sections). */
        @JvmField val DECODERS = listOf("auto", "hardware", "software")
        @JvmField val OSD_STYLES = listOf("flat", "card", "broadcast", "outline", "aurora")
        /** The interactive steps' title and text (the view model leaves them empty). */
        @JvmField val STEP_TEXTS = mapOf(
            ChallengeStep.Language to (R.string.onboarding_language_title to R.string.onboarding_language_text),
            ChallengeStep.Server to (R.string.onboarding_server_title to R.string.onboarding_server_text),
            ChallengeStep.SortProfile to (R.string.onboarding_sort_title to R.string.onboarding_sort_text),
            ChallengeStep.PlayerBasics to (R.string.onboarding_player_title to R.string.onboarding_player_text),
            ChallengeStep.OsdStyle to (R.string.onboarding_osd_title to R.string.onboarding_osd_text),
        )
    }
}

/** OnboardingTask 4 shows each step (its texts, choices and buttons), 5 its progress. */
class OnboardingTask(private val overlay: OnboardingOverlay, continuation: Continuation<*>?, private val kind: Int) : SuspendTask() {
    override suspend fun run() {
        overlay.root = overlay.binding?.root
        val vm = overlay.viewModel.vm
        if (kind == 4) {
            combine(vm.challengeState, vm.onboardingOption, vm.availableServers, vm.activeSortProfilesTask) { state, option, _, _ -> state to option }
                .collect { (state, option) -> if (state != null) overlay.render(state, option) }
        } else {
            vm.challengeState.collect { state ->
                val views = overlay.binding ?: return@collect
                if (state == null) return@collect
                // The whole onboarding's progress: each step's base (buildChallengeState), raised by a running step's own.
                views.progressTop.progress = state.baseProgress
                views.tvProgressPercent.text = "${state.baseProgress}%"
            }
        }
    }
}

class UpdateViews(
    private val root: View, @JvmField val tvUpdateTitle: TextView, @JvmField val tvError: TextView,
    @JvmField val tvProgressPercent: TextView, @JvmField val flUpdateAction: View, @JvmField val llProgressSection: View,
    @JvmField val tvUpdateAction: TextView, @JvmField val progressFill: View, @JvmField val progressTrack: View,
) : ViewBinding {
    override fun getRoot() = root
}

/** The update card: progress, install and retry. */
class UpdateCard(activity: MainActivity, container: ViewGroup) : Overlay(activity, container) {
    @JvmField var binding: ViewBinding? = null
    @JvmField var pendingAction = PendingAction.UPDATE
    @JvmField var focusedButton = 0
    @JvmField var forced = false

    fun open() {
        if (binding == null) {
            val v = inflate(R.layout.overlay_update)
            val views = UpdateViews(
                v, v.need(R.id.tvUpdateTitle), v.need(R.id.tvError), v.need(R.id.tvProgressPercent),
                v.need(R.id.flUpdateAction), v.need(R.id.llProgressSection), v.need(R.id.tvUpdateAction),
                v.need(R.id.progressFill), v.need(R.id.progressTrack)
            )
            binding = views
            // Before any download: the download button, and a way back unless the update is mandatory
            // (the download's states then redraw the card, UiFlowCollector variant 1).
            forced = activity.viewModel().updateInfo.value?.isMandatory == true
            views.tvUpdateAction.text = context.getString(R.string.update_download)
            views.tvUpdateAction.visibility = View.VISIBLE
            if (!forced) {
                views.tvUpdateTitle.text = context.getString(R.string.back_back)
                views.flUpdateAction.visibility = View.VISIBLE
            }
            focusedButton = 1
            updateFocus()
        }
        reveal()
    }

    /** LEFT/RIGHT move between the action and back, OK runs the focused one (OverlayAction), BACK leaves unless forced. */
    override fun handleKey(keyCode: Int): Boolean {
        val views = binding as? UpdateViews ?: return false
        val canLeave = !forced && views.flUpdateAction.visibility == View.VISIBLE
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> focusedButton = 1
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (canLeave) focusedButton = 0
            KeyEvent.KEYCODE_BACK -> if (!forced) OverlayAction(activity.overlayCoord, 2).run()
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> when {
                focusedButton == 0 && canLeave -> OverlayAction(activity.overlayCoord, 2).run()
                views.tvUpdateAction.visibility != View.VISIBLE -> {}
                else -> OverlayAction(activity.overlayCoord, when (pendingAction) {
                    PendingAction.INSTALL -> 4
                    PendingAction.RETRY_CHECK -> 5
                    else -> 0
                }).run()
            }
            else -> return false
        }
        updateFocus()
        return true
    }

    fun updateFocus() {
        val views = binding as? UpdateViews ?: return
        views.tvUpdateAction.isSelected = focusedButton == 1
        views.flUpdateAction.isSelected = focusedButton == 0
    }
}

/** The overlays over the video, one at a time in @id/overlayContainer. */
class OverlayController(@JvmField val activity: MainActivity, @JvmField val container: ViewGroup, @JvmField val viewModel: MainViewModel) {
    @JvmField var shownAt = 0L
    @JvmField var loginOverlay: LoginOverlay? = null
    @JvmField var updateOverlay: UpdateCard? = null
    @JvmField var onboardingOverlay: OnboardingOverlay? = null
    @JvmField var helpOverlay: HelpOverlay? = null
    @JvmField var pinOverlay: PinOverlay? = null
    /** The channel banner over the video (PlaybackShell sets it; MainActivityAccessor case 16 refreshes it). */
    @JvmField var osd: OsdPresenter? = null
    @JvmField var resetTask: OverlayContainerReset? = null
    @JvmField var pendingResult: OverlayResult? = null
    @JvmField var session: OverlaySession? = null
    @JvmField val primaryStyle = OverlayStyle("card")
    @JvmField val secondaryStyle = OverlayStyle("text")
    @JvmField val screenTracker = ScreenTracker()
    @JvmField val config: Any? = null
    @JvmField val repository: Any? = null

    fun cancelPendingHide() {
        resetTask?.let { container.removeCallbacks(it) }
        resetTask = null
    }

    fun show(screen: ScreenId, returnScreen: ScreenId) {
        cancelPendingHide()
        container.visibility = View.VISIBLE
        session = OverlaySession(screen, returnScreen)
        if (shownAt == 0L) shownAt = System.currentTimeMillis()
    }

    fun showUpdate() {
        show(ScreenId.Update, ScreenId.Video)
        val card = updateOverlay ?: UpdateCard(activity, container).also { updateOverlay = it }
        card.open()
    }
}

/** OverlayContainerReset (kind 25): empties the overlay container once every overlay has closed. */
class OverlayContainerReset(private val kind: Int, private val overlays: OverlayController) : Runnable {
    override fun run() {
        if (overlays.resetTask !== this) return
        overlays.container.removeAllViews()
        overlays.container.visibility = View.GONE
        overlays.resetTask = null
    }
}

private fun <T : View> View.need(id: Int): T = findViewById(id)!!

/** Runs a UiFlowCollector of that variant on each value of flow. */
private fun CoroutineScope.collectInto(flow: Flow<*>, host: UiBinding, variant: Int) = launch {
    flow.collect { value ->
        suspendCoroutineUninterceptedOrReturn<Any?> { c -> UiFlowCollector(host, null, variant).invoke(value, c) }
    }
}

/** Part a of MainActivity.onCreate: the panel columns, the overlays, and the collectors that drive them. */
fun installOverlays(activity: MainActivity) {
    val vm = activity.viewModel()
    val model = MainViewModel(vm)
    val dimensions = Dimensions(activity.resources)
    val scrim = activity.findViewById<View>(R.id.panelScrim)!!
    val sideHost = SidePanelHost(activity, activity.findViewById<FrameLayout>(R.id.panelLayer)!!, dimensions)
    val sideLayout = SidePanelLayout(sideHost, scrim)
    val overlayContainer = activity.findViewById<FrameLayout>(R.id.overlayContainer)!!
    overlayContainer.bringToFront()
    // The overlays get a layer of their own in the container: emptying it as they close
    // (OverlayContainerReset) keeps the message line, the clock and the screensaver that others put in the container.
    val overlayLayer = FrameLayout(activity).also { overlayContainer.addView(it, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) }
    val overlays = OverlayController(activity, overlayLayer, model)
    val coordinator = PanelCoordinator(activity, sideLayout, overlays)
    val scope = activity.lifecycleScope
    val categoryAdapter = CategoryAdapter(ActivityCallback(activity, 5))
    val channelAdapter = ChannelAdapter(ActivityCallback(activity, 4))
    activity.channelAdapter = channelAdapter
    lateinit var channelPanel: ChannelPanel
    channelPanel = ChannelPanel(
        activity, sideHost.columnLayout, vm, scope, dimensions, channelAdapter, categoryAdapter,
        object : Runnable { override fun run() = channelPanel.updateListVisibility() },
        object : Runnable { override fun run() = channelPanel.updateTitle() },
        null,
    )
    coordinator.channelPanel = channelPanel
    installMenu(activity, coordinator, sideHost, dimensions)
    val switcher = MenuSwitcher(vm)
    val controller = PanelController(vm, PanelOwner(activity.playerState()), switcher)
    controller.onHideOsd = { coordinator.hideOsd() }
    activity.playerState().onStart = { vm.playbackController.resume() }
    val components = ComponentHolder()
    components.panelModel = PanelModel(activity, EpgPreview(model, scope), overlays, coordinator, controller, activity.findViewById<View>(R.id.videoSurface)!!)
    // The settings panel: PanelActionTask 23 builds and shows it (behind the PIN), ProviderCallback 6 closes it.
    components.panelModel.showSettings = { showSettingsPanel(activity) }
    components.panelModel.hideSettings = { activity.controllerProviderOrNull()?.let { ProviderCallback(it, 6).invoke(null) } }
    // The server, account, fund and sort-profile screens.
    installAccountScreens(activity, components.panelModel, coordinator)
    components.parts = PanelParts().apply {
        main = coordinator
        adapter = categoryAdapter
        scroller = Consumer<Any?> { i -> coordinator.channelPanel.scrollToIndex(i as Int) }
        secondaryAdapter = coordinator.menuPanel.adapter
        hostState = coordinator.host
        content = PanelKeyHolder()
    }
    components.menuSwitcher = switcher
    components.panelController = controller
    val host = UiBinding(ScopeWrapper(components), model, overlays)
    components.ui = host
    activity.panelCoord = coordinator
    coordinator.channelListState.onApply = { state ->
        channelAdapter.select(state.selectedIndex)
        val list = coordinator.channelPanel.panel?.channelList
        if (state.scrollRequested && list != null && state.selectedIndex >= 0) list.scrollToPosition(state.selectedIndex)
    }
    scope.collectInto(vm.screenState.map { PanelRequest.of(it) }, host, 0)
    scope.collectInto(combine(vm.selectedChannelIndex, vm.selectedCategoryIndex) { ch, cat -> ChannelSelection(ch, cat, -1) }, host, 2)
    scope.collectInto(vm.loginErrors, host, 6)
    // The session ends (the backend refused the token): the login keypad again (variant 5's ToggleEvent).
    scope.collectInto(vm.loginState.drop(1).filter { it is SignedOut }.map { ToggleEvent }, host, 5)
    // Variant 7 plays or pauses (its when has no other branch and throws on one); a seek's preview
    // effect is shown by PlaybackShell from archiveSeekPreview, so it stays out of this collector.
    scope.collectInto(vm.searchFlowState.filter { it != SeekPreviewEffect }, host, 7)
    // A locked channel asks for the PIN (PlayerViewModel.playChannel); the PIN overlay's success plays it.
    scope.launch { vm.playbackHelper.unlockRequests.collect { vm.screenState.value = ScreenId.ParentalPin } }
    // The update download's states redraw the card, again each time the card opens.
    scope.collectInto(combine(vm.screenState, vm.updateManager.coordinator.state) { _, state -> state }, host, 1)
}

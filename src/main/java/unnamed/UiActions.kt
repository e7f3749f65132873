package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The full-screen overlay cards (update, messages) over the video: MainActivity's overlayCoord, the
 * DownloadController OverlayAction runs the update card's actions on. One card shows at a time in root.
 */
class OverlayCoordinator(@JvmField val activity: MainActivity, @JvmField val root: ViewGroup) {
    @JvmField val viewModel: PlayerViewModel = activity.viewModel()
    @JvmField val navigator = ScreenNavigator(viewModel)

    /** The card on screen, the one queued after it, and when the current one was shown (0: none). */
    @JvmField var current: View? = null
    @JvmField var next: View? = null
    @JvmField var shownAt = 0L

    /** The request the card answers and who listens for its answer. */
    @JvmField var request: Any? = null
    @JvmField var listener: Any? = null
    @JvmField var onClose: Runnable? = null
    @JvmField var onShown: Runnable? = null
    @JvmField var onHidden: Runnable? = null

    /** The update card's close: the card goes and the screen steps back (PlayerViewModel.navigateBack). */
    @JvmField val dismissAction = Runnable {
        dismiss()
        viewModel.navigateBack()
    }

    /** Shows card, or queues it while another card is up. */
    fun show(card: View) {
        if (current != null) {
            next = card
            return
        }
        current = card
        root.addView(card)
        root.visibility = View.VISIBLE
        shownAt = SystemClock.uptimeMillis()
        card.alpha = 0f
        card.animate().alpha(1f).setDuration(150L).start()
        onShown?.run()
    }

    // Used by DispatchFunction (kinds 11, 12: the overlays' styles; 21: the parental PIN asked before an action)
    @JvmField var primaryStyle = "flat"
    @JvmField var secondaryStyle = "semi"
    @JvmField var mainPanel: StyledPanel? = null
    @JvmField var detailPanel: StyledPanel? = null
    @JvmField var extraPanel: StyledPanel? = null
    @JvmField var pinDialog: PinDialog? = null
    @JvmField var onboarding: OnboardingView? = null
    @JvmField var pendingPinRequest: PinVerifyState? = null

    /** The overlay of screen shows; BACK returns to returnTo. */
    fun showOverlay(screen: ScreenId, returnTo: ScreenId) {
        viewModel.screenFlow.value = returnTo
        viewModel.screenState.value = screen
    }

    /** Where BACK from an overlay goes: the screen showing now, else fallback when that is the video. */
    fun returnTargetFor(fallback: ScreenId): ScreenId =
        viewModel.screenState.value.takeIf { it != ScreenId.Video && it != ScreenId.Osd } ?: fallback

    /** Stops the card's running fade, so a teardown or a dismiss leaves no animation on it. */
    fun cancelPending() {
        current?.animate()?.cancel()
    }

    /** The screen a card's action leads to. */
    fun screenFor(target: ScreenId): ScreenId = target

    /** Closes the current card (onHidden, then onClose once) and shows the queued one. */
    fun dismiss() {
        val card = current ?: return
        cancelPending()
        root.removeView(card)
        current = null
        shownAt = 0L
        if (root.childCount == 0) root.visibility = View.GONE
        onHidden?.run()
        val close = onClose
        onClose = null
        close?.run()
        next?.let {
            next = null
            show(it)
        }
    }

    // Used by DispatchFunction (kind 21: the PIN dialog's context, and the overlay container it shows in)
    @JvmField val context: android.content.Context = activity
    @JvmField val container: FrameLayout = activity.requireViewById(R.id.overlayContainer)

    // Used by DeferredAction (case 2: after a reload, on the Update screen)
    fun resume(): Unit = TODO("what the update resumes after a reload")
}

/** Moves the screen to another ScreenId (OverlayCoordinator.navigator). */
class ScreenNavigator(private val viewModel: PlayerViewModel) {
    fun navigate(screen: ScreenId) {
        viewModel.screenState.value = screen
    }

    fun onScreenShown(screen: ScreenId) = navigate(screen)
}

/** A popup card over the player (audio, subtitle, video, menu), in the activity's overlay container so the remote's keys reach it. */
open class Popup(@JvmField val view: View) {
    val isShowing: Boolean get() = view.visibility == View.VISIBLE

    open fun dismiss() {
        view.visibility = View.GONE
    }
}

/** The activity's poll job, which PanelActionTask 8 (naming it subtitlePollTimer) cancels when the screen goes; no code starts one. */
class CountUpTimer {
    @JvmField var pollJob: Job? = null
}

/**
 * Starts playback on the surface and joins the OSD to the panels (MainActivity's playbackShellCoordinator):
 * the player's video goes on @id/videoSurface (or @id/videoTexture, as the settings say), and the OSD, in a frame over
 * it, shows the playing channel while the screen is Osd, which a channel switch opens (setting osd_on_switch) and the OSD
 * timeout closes.
 */
class PlaybackShell(private val activity: MainActivity, @JvmField val panel: PanelCoordinator) {
    private val viewModel = activity.viewModel()
    private val surface: SurfaceView = activity.requireViewById(R.id.videoSurface)
    private val texture: TextureView = activity.requireViewById(R.id.videoTexture)
    private var jobs: List<Job> = emptyList()

    fun start() {
        val controller = viewModel.playbackController
        // A player created later attaches to the surface itself (createPlayer).
        controller.surfaceView = surface
        controller.attachVideoOutput(controller.player)
        if (jobs.isNotEmpty()) return
        val frame = FrameLayout(activity).apply {
            id = R.id.osdFrame
            visibility = View.GONE
        }
        val root = surface.parent as ViewGroup
        root.addView(frame, root.indexOfChild(texture) + 1, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val scope = activity.lifecycleScope
        val osd = OsdPresenter(frame, viewModel, scope, activity.layoutInflater, OsdCache(viewModel, scope))
        panel.overlays.osd = osd
        panel.host.presenter = osd
        panel.host.frame = frame
        var compact = false
        jobs = listOf(
            scope.launch {
                combine(viewModel.screenState, viewModel.currentChannel, viewModel.archiveSeekPreview) { screen, channel, _ -> screen to channel }
                    .collectLatest { (screen, channel) ->
                        if (screen != ScreenId.Osd) {
                            panel.hideOsd()
                            return@collectLatest
                        }
                        val stored = viewModel.cacheStore.dataStore.data.first()
                        osd.setStyle(stored[PanelSettings.OSD_STYLE] ?: "flat")
                        osd.setSize(if (compact) "compact" else stored[PanelSettings.OSD_SIZE] ?: "normal")
                        if (channel != null) osd.bindItem(channel, 0) else osd.bindDefault()
                        // A new generation drops a hide still running; the banner a hide left gone shows again.
                        panel.host.generation++
                        frame.getChildAt(0)?.apply { visibility = View.VISIBLE; alpha = 1f }
                        frame.visibility = View.VISIBLE
                        delay((stored[PanelSettings.OSD_TIMEOUT] ?: 5) * 1000L)
                        compact = false
                        if (viewModel.screenState.value == ScreenId.Osd) viewModel.screenState.value = ScreenId.Video
                    }
            },
            // The player settings' video surface: the layout's SurfaceView, or with "texture" the TextureView over it.
            scope.launch {
                viewModel.panelSetting { it[PanelSettings.VIDEO_SURFACE] == "texture" }.collect { onTexture ->
                    texture.visibility = if (onTexture) View.VISIBLE else View.GONE
                    controller.textureView = if (onTexture) texture else null
                    controller.attachVideoOutput(controller.player)
                }
            },
            scope.launch {
                viewModel.currentChannel.filterNotNull().distinctUntilChangedBy { it.id }.collect {
                    val onSwitch = viewModel.cacheStore.dataStore.data.first()[PanelSettings.OSD_ON_SWITCH] ?: "full"
                    if (onSwitch != "off" && viewModel.screenState.value == ScreenId.Video) {
                        compact = onSwitch == "compact"
                        viewModel.screenState.value = ScreenId.Osd
                    }
                }
            },
        )
    }

    /** Takes the video off the surface and stops the OSD (PanelActionTask 27, as the screen goes). */
    fun release() {
        jobs.forEach { it.cancel() }
        jobs = emptyList()
        panel.overlays.osd?.cancelJobs()
        val controller = viewModel.playbackController
        controller.player?.clearVideoSurfaceView(surface)
        if (controller.surfaceView === surface) controller.surfaceView = null
        controller.player?.clearVideoTextureView(texture)
        if (controller.textureView === texture) controller.textureView = null
    }
}

/** Where focus goes once the panel being opened is laid out (none: the panel's own default). */
class NavigationState {
    @JvmField var pendingFocus: View? = null
}

/** The navigation state of the screen: what BACK closes and where focus goes (MainActivity.playerState()). */
class PlayerState {
    @JvmField val navigation = NavigationState()
    lateinit var activity: MainActivity

    /** BACK: closes an open popup or card, else steps the screen back; false on the bare video, so the activity exits. */
    fun handleBack(): Boolean {
        navigation.pendingFocus = null
        val activity = activity
        for (popup in listOf(activity.menuPopup, activity.audioPopup, activity.subtitlePopup, activity.videoPopup)) {
            if (popup != null && popup.isShowing) {
                popup.dismiss()
                return true
            }
        }
        val cards = activity.overlayCoord
        if (cards.current != null) {
            cards.dismiss()
            return true
        }
        val viewModel = activity.viewModel()
        if (viewModel.screenState.value == ScreenId.Video) return false
        viewModel.navigateBack()
        return true
    }

    @JvmField var retryJob: kotlinx.coroutines.Job? = null
    @JvmField val playRequested = MutableState(false)
    @JvmField var onStart: (() -> Unit)? = null

    /** Starts playback (ResumeEffect): the shell's start, set by installOverlays. */
    fun start() {
        onStart?.invoke()
    }
}

/** A view-model suspend lambda launched from the UI; kind 9 is the update card's "later": the start route goes on past the update. */
@Suppress("UNUSED_PARAMETER")
class ViewModelTask(private val viewModel: PlayerViewModel, completion: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (kind == 9) viewModel.routeAfterStartup()
    }
}

/** The log ErrorLogger.LOG names: its tag. */
class LogTag(@JvmField val tag: String)

/**
 * The actions' part of onCreate: the overlay cards' coordinator over everything (overlayCoord), the BACK
 * state (playerState), and the playback shell (playbackShellCoordinator) on helper a's panelCoord,
 * started here so the playing channel shows at once, and released as the screen goes.
 */
fun installActions(activity: MainActivity) {
    val root = activity.requireViewById<FrameLayout>(R.id.root)
    val cards = FrameLayout(activity).apply {
        id = R.id.overlayCards
        visibility = View.GONE
    }
    root.addView(cards, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    activity.overlayCoord = OverlayCoordinator(activity, cards)
    activity.playerState().activity = activity
    val shell = PlaybackShell(activity, activity.panelCoord)
    activity.playbackShellCoordinator = shell
    shell.start()
    // The channel panel closes as the channel screens go (PanelActionTask 28).
    val vm = activity.viewModel()
    activity.lifecycleScope.launch {
        vm.screenState.map { PanelRules.isChannelScreen(it) }.distinctUntilChanged().drop(1).filter { !it }
            .collect { PanelActionTask(activity, 28).invoke() }
    }
    // The server/client mode runs while the screen lives: ServerConnectTask 0 starts what
    // the connection-mode setting says, 1 shuts it down once the start is over.
    val connection = ConnectionSettings(vm.cacheStore).let { ServerClientMode(it, ConnectionManager(it)) }
    val connectionScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    val connecting = CoroutineLauncher.launch(connectionScope, null, ServerConnectTask(0, null, connection), 3)
    // The app's telemetry goes to the provider's analytics through this screen's view model while it lives.
    val sink: (String, Map<String, String>) -> Unit = { name, params -> vm.viewModelScope.launch { vm.trackEvent(name, params) } }
    AppTelemetry.sink = sink
    // A recovery the player starts shows on the message line until the stream plays again (its first frame or ready clears it).
    val recovering = activity.getString(R.string.player_recovering)
    vm.playbackController.onRecoveryStarted = { vm.playbackStatus.onPlaybackMessage(recovering) }
    activity.idleWatch = IdleWatch(vm, activity.lifecycleScope).also { it.restart() }
    val guidance = AutostartGuidance(activity, root).also { activity.autostartGuidance = it }
    activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
        // The autostart guidance's pending step shows as the screen comes back (from the system's settings, or a new start).
        override fun onResume(owner: LifecycleOwner) = guidance.showPending()

        // The screen's teardown: the overlay cards, the OSD, the activity's poll job, the subtitle binder, the playback shell;
        // the server/client mode shuts down once its start is over (ServerConnectTask 1); the telemetry sink goes.
        override fun onDestroy(owner: LifecycleOwner) {
            listOf(4, 7, 8, 14, 27).forEach { PanelActionTask(activity, it).invoke() }
            connecting.cancel()
            connecting.invokeOnCompletion { CoroutineLauncher.launch(connectionScope, null, ServerConnectTask(1, null, connection), 3) }
            if (AppTelemetry.sink === sink) AppTelemetry.sink = null
        }
    })
}

/**
 * The autostart guidance's card (DispatchFunction kinds 24, 25): the pending step shows; OK does it (the overlay step
 * opens the system's setting for the app) and goes on to the next; BACK closes the card and leaves the step pending.
 */
class AutostartGuidance(private val activity: MainActivity, container: ViewGroup) {
    private val vm = activity.viewModel()
    private val card = centredCard(activity, container)
    private val text = popupText(activity, 18f).also { card.addView(it) }
    private var step: String? = null

    /** Starting on boot was switched on: the guidance starts at its first step. */
    fun begin() {
        (vm.dependencies.guidanceStore as AutostartGuidanceStore).begin()
        showPending()
    }

    fun showPending() = show(DispatchFunction(vm, 24).invoke(null) as String?)

    private fun show(pending: String?) {
        step = pending
        text.setText(if (pending == "overlay") R.string.autostart_step_overlay else R.string.autostart_step_done)
        card.visibility = if (pending == null) View.GONE else View.VISIBLE
        card.bringToFront()
    }

    /** While the card shows, it takes every key. */
    fun handleKey(event: KeyEvent): Boolean {
        if (card.visibility != View.VISIBLE) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> card.visibility = View.GONE
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                if (step == "overlay") runCatching {
                    activity.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName)))
                }
                activity.lifecycleScope.launch {
                    show(suspendCoroutineUninterceptedOrReturn<Any?> { DispatchFunction(vm, 25).invoke(it) } as String?)
                }
            }
        }
        return true
    }
}

/** Opens the app after the device starts while the general section's "Start on boot" is on. */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val result = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                if (SettingsRepository(context).dataStore.data.first()[PanelSettings.BOOT_AUTOSTART] == true) {
                    context.startActivity(Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            } finally {
                result.finish()
            }
        }
    }
}

/** Where the app's telemetry events go (the analytics of the screen's view model); nowhere while no screen lives. */
object AppTelemetry {
    @Volatile
    @JvmField
    var sink: ((String, Map<String, String>) -> Unit)? = null

    fun send(name: String, params: Map<String, String?>) {
        sink?.invoke(name, params.filterValues { it != null }.mapValues { it.value!! })
    }
}

/**
 * The screensaver's idle time, the auto standby setting's minutes, counted from the last key: once it passes,
 * the screensaver is active (a paused stream shows its status, PlayerEventHandler keeps it until playback goes
 * on; a stream that can't be played shows as unavailable) and playback still running stops (standby).
 */
class IdleWatch(private val vm: PlayerViewModel, private val scope: CoroutineScope) {
    private var job: Job? = null

    /** A key: the screensaver leaves and the idle time starts again. */
    fun restart() {
        val saver = vm.screensaverState
        saver.active = false
        if (saver.stateFlag.value is ScreensaverPaused) saver.stateFlag.set(null, ScreensaverIdle)
        job?.cancel()
        job = scope.launch {
            val settings = vm.cacheStore.playerSettings.dataStore.data.first()
            if (settings[PlayerSettings.AUTO_STANDBY] != true) return@launch
            delay((settings[PlayerSettings.AUTO_STANDBY_MINUTES] ?: 60) * 60_000L)
            saver.active = true
            when {
                vm.playbackStatus.hasFatalError ->
                    saver.stateFlag.set(null, ScreensaverUnavailable(vm.currentChannel.value, vm.playbackMessage.value))
                saver.pendingPause -> if (!saver.pendingRetry && saver.stateFlag.value == ScreensaverIdle) saver.showPaused()
                else -> vm.playbackController.stop(false)
            }
        }
    }
}

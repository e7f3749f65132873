package com.example.teamplayer

import android.app.PictureInPictureParams
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import unnamed.ChannelAdapter
import unnamed.ControllerProvider
import unnamed.CountUpTimer
import unnamed.EpgFlowCoordinator
import unnamed.InterfaceModeDispatcher
import unnamed.MenuController
import unnamed.OverlayCoordinator
import unnamed.PanelCoordinator
import unnamed.PlaybackShell
import unnamed.PlayerState
import unnamed.PlayerViewModel
import unnamed.Popup
import unnamed.RecordingStoragePickerController
import unnamed.ScreenId
import unnamed.SearchInputCoordinator
import unnamed.ShellEntryCoordinator
import unnamed.TimerUiController
import unnamed.TransientOverlayCoordinator
import unnamed.installActions
import unnamed.installCoordinators
import unnamed.installDispatch
import unnamed.installOverlays
import unnamed.installProviders

/** The app's only activity: the player screen, with the panels and overlays over the video. */
class MainActivity : AppCompatActivity() {

    private val model by lazy { ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[PlayerViewModel::class.java] }
    lateinit var panelCoord: PanelCoordinator
    lateinit var controllerProvider: ControllerProvider
    lateinit var epgFlowCoordinator: EpgFlowCoordinator
    lateinit var playbackShellCoordinator: PlaybackShell
    lateinit var shellEntryCoordinator: ShellEntryCoordinator
    lateinit var transientOverlayCoordinator: TransientOverlayCoordinator
    lateinit var timerUiCtrl: TimerUiController
    lateinit var searchInputCoordinator: SearchInputCoordinator
    lateinit var recordingStoragePickerController: RecordingStoragePickerController
    lateinit var interfaceModeDispatcher: InterfaceModeDispatcher
    lateinit var channelAdapter: ChannelAdapter
    lateinit var shellStore: MenuController
    lateinit var overlayCoord: OverlayCoordinator
    @JvmField var countUpTimer: CountUpTimer? = null
    @JvmField var audioPopup: Popup? = null
    @JvmField var subtitlePopup: Popup? = null
    @JvmField var videoPopup: Popup? = null
    @JvmField var menuPopup: Popup? = null
    private val state by lazy { PlayerState() }
    @JvmField var idleWatch: unnamed.IdleWatch? = null // the screensaver's idle time
    @JvmField var autostartGuidance: unnamed.AutostartGuidance? = null

    fun viewModel(): PlayerViewModel = model

    fun playerState(): PlayerState = state

    /** Redraws the panels and overlays from the view model's current state. */
    fun refreshUi() {
    }

    /** Keys taken on ACTION_DOWN: their ACTION_UP is taken too, so the activity's own BACK doesn't follow. */
    private val takenKeys = HashSet<Int>()
    private val keyFallback = unnamed.DispatchFunction(this, 8)

    /** The settings the video screen's keys follow: the seek step, the zap direction and LEFT's long press. */
    private val keySettings by lazy { model.cacheStore.dataStore.data.stateIn(lifecycleScope, SharingStarted.Eagerly, null) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        keySettings
        setContentView(R.layout.activity_main)
        installOverlays(this)
        installActions(this)
        installProviders(this)
        installCoordinators(this)
        installDispatch(this)
    }

    override fun onStart() {
        super.onStart()
        model.sessionLifecycleCoordinator.onStart()
    }

    override fun onStop() {
        model.sessionLifecycleCoordinator.onStop()
        super.onStop()
    }

    /** Leaving the app while a channel plays keeps it on in a picture-in-picture window, where the device has one. */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (Build.VERSION.SDK_INT >= 26 && model.playbackController.player?.isPlaying == true &&
            packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        ) enterPictureInPictureMode(PictureInPictureParams.Builder().build())
    }

    /**
     * A TV remote's keys: the open overlay, search input or side panel takes them first; then the
     * channel list and the video screen map them to the view model's actions; BACK steps back and,
     * on the bare video, leaves the app.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) idleWatch?.restart()
        if (leftHeld > 0 && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) return holdLeft(event)
        if (event.action == KeyEvent.ACTION_UP && takenKeys.remove(event.keyCode)) return true
        if (event.action == KeyEvent.ACTION_DOWN && routeKey(event)) {
            takenKeys += event.keyCode
            return true
        }
        return keyFallback.invoke(event) as Boolean
    }

    private fun routeKey(event: KeyEvent): Boolean {
        if (autostartGuidance?.handleKey(event) == true) return true
        if (panelCoord.accountScreens?.handleKey(event) == true) return true
        if (panelCoord.handleKey(event) || shellEntryCoordinator.handleKey(event) || controllerProvider.handleKey(event) ||
            epgFlowCoordinator.handleKey(event)
        ) return true
        // The update card, the timer card, the recordings' storage picker with RECORD/STOP and a recording's row
        if (model.screenState.value == ScreenId.Update && panelCoord.overlays.updateOverlay?.handleKey(event.keyCode) == true) return true
        if (timerUiCtrl.handleKey(event) || recordingStoragePickerController.handleKey(event)) return true
        val vm = model
        val screen = vm.screenState.value
        val code = event.keyCode
        if (screen == ScreenId.Menu && panelCoord.menuPanel.menu?.handleKey(event) == true) return true
        val onChannels = screen == ScreenId.Channels || screen == ScreenId.Categories
        if (onChannels && unnamed.ChannelPanelKeys.handle(this, screen, code)) return true
        // BACK on the video of an archive programme or a time-shift saves its bookmark and returns to live.
        if (code == KeyEvent.KEYCODE_BACK && (screen == ScreenId.Video || screen == ScreenId.Osd) && vm.archiveState.value !is unnamed.LiveState) {
            vm.viewModelScope.launch { vm.exitArchive() }
            return true
        }
        if (code == KeyEvent.KEYCODE_BACK) return state.handleBack()
        if (onChannels) return false
        if (screen != ScreenId.Video && screen != ScreenId.Osd) return false
        when (code) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> shellStore.navigateTo(ScreenId.Channels)
            KeyEvent.KEYCODE_MENU -> shellStore.navigateTo(ScreenId.Menu)
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_CHANNEL_UP -> switchChannel(1)
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN -> switchChannel(-1)
            // LEFT seeks as it is let go, unless held long (holdLeft).
            KeyEvent.KEYCODE_DPAD_LEFT -> leftHeld = 1
            KeyEvent.KEYCODE_MEDIA_REWIND -> seek(-1)
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> seek(1)
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY, KeyEvent.KEYCODE_MEDIA_PAUSE -> vm.togglePlayPause()
            KeyEvent.KEYCODE_GUIDE -> showGuide()
            else -> return false
        }
        return true
    }

    /** A seek by the settings' step, direction 1 ahead or -1 back, shows the OSD with the time previewed (PlaybackShell rebinds it on each step). */
    private fun seek(direction: Int) {
        model.seekBy(direction * seekStepMs())
        shellStore.navigateTo(ScreenId.Osd)
    }

    private fun showGuide() {
        model.currentChannel.value?.let { epgFlowCoordinator.showTarget(it, unnamed.EpgTarget(null, 0L), false) }
    }

    /** LEFT down on the video: 1 while held, 2 once held long enough to be a long press. */
    private var leftHeld = 0

    /**
     * The held LEFT's repeats and release: a long press opens the screen the settings choose for it (the channel list,
     * the guide or the menu), and its later repeats go nowhere; let go before that, it seeks back.
     */
    private fun holdLeft(event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_UP) {
            if (leftHeld == 1) seek(-1)
            leftHeld = 0
            takenKeys.remove(event.keyCode)
        } else if (event.isLongPress && leftHeld == 1) {
            leftHeld = 2
            when (keySettings.value?.get(unnamed.PanelSettings.LONG_PRESS_LEFT) ?: "channels") {
                "epg" -> showGuide()
                "menu" -> shellStore.navigateTo(ScreenId.Menu)
                else -> shellStore.navigateTo(ScreenId.Channels)
            }
        }
        return true
    }

    /** The player section's seek step (seconds), in ms. */
    private fun seekStepMs() = (keySettings.value?.get(unnamed.PanelSettings.SEEK_SPEED)?.toLongOrNull() ?: 10L) * 1000L

    /** The neighbouring channel of the list, played (the other way round with the zap direction reversed). */
    private fun switchChannel(direction: Int) {
        model.moveHighlight(if (keySettings.value?.get(unnamed.PanelSettings.ZAP_REVERSED) == true) -direction else direction)
        model.playSelectedChannel()
    }

    companion object {
        const val REQUEST_CODE = 1001

        /** The key handling of the activity itself, for a key no panel took. */
        @JvmStatic
        fun dispatchKeyEventToSuper(activity: MainActivity, event: KeyEvent): Boolean = activity.superDispatch(event)
    }

    private fun superDispatch(event: KeyEvent) = super.dispatchKeyEvent(event)
}

package com.example.teamplayer

import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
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
import unnamed.SearchInputCoordinator
import unnamed.ShellEntryCoordinator
import unnamed.TimerUiController
import unnamed.TransientOverlayCoordinator

/** The app's only activity: the player screen, with the panels and overlays over the video. */
class MainActivity : AppCompatActivity() {

    private val model by lazy { ViewModelProvider(this)[PlayerViewModel::class.java] }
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

    fun viewModel(): PlayerViewModel = model

    fun playerState(): PlayerState = state

    /** Redraws the panels and overlays from the view model's current state. */
    fun refreshUi() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    companion object {
        const val REQUEST_CODE = 1001

        /** The key handling of the activity itself, for a key no panel took. */
        @JvmStatic
        fun dispatchKeyEventToSuper(activity: MainActivity, event: KeyEvent): Boolean = activity.superDispatch(event)
    }

    private fun superDispatch(event: KeyEvent) = super.dispatchKeyEvent(event)
}

package unnamed

/** Runs the first steps of the screen: the startup route and what follows it. */
class ShellEntryCoordinator

/** Short-lived overlays (toasts, hints) over the video. */
class TransientOverlayCoordinator

/** The timer and reminder cards. */
class TimerUiController {
    // e: for DispatchFunction (kinds 26, 27: the timer notification and the switch to the timer's channel)
    @JvmField var panel: TimerPanel? = null
    @JvmField var primaryStyle = "flat"
    @JvmField var secondaryStyle = "semi"
    lateinit var root: android.widget.FrameLayout
    lateinit var scope: kotlinx.coroutines.CoroutineScope
    lateinit var viewModel: PlayerViewModel
    lateinit var navigator: MenuController
    lateinit var strings: StringResolver
    lateinit var context: android.content.Context
}

/** The search input of the channel list. */
class SearchInputCoordinator

/** Asks where recordings are written when no storage is set. */
class RecordingStoragePickerController

/** Applies the interface mode (appearance, theme) to the screen. */
class InterfaceModeDispatcher

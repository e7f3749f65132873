package unnamed

/** Runs the first steps of the screen: the startup route and what follows it. */
class ShellEntryCoordinator

/** Short-lived overlays (toasts, hints) over the video. */
class TransientOverlayCoordinator

/** The timer and reminder cards. */
class TimerUiController {
    // c: for MainActivityAccessor (cases 22, 23)
    @JvmField var timerPanel: Any? = null
    @JvmField var reminderPanel: Any? = null
}

/** The search input of the channel list. */
class SearchInputCoordinator

/** Asks where recordings are written when no storage is set. */
class RecordingStoragePickerController

/** Applies the interface mode (appearance, theme) to the screen. */
class InterfaceModeDispatcher

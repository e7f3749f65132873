package unnamed

/** The full-screen overlay cards (update, messages) over the video: MainActivity's overlayCoord. */
class OverlayCoordinator {
    // e: for DispatchFunction (kinds 11, 12: the overlays' styles; 21: the parental PIN asked before an action)
    @JvmField var primaryStyle = "flat"
    @JvmField var secondaryStyle = "semi"
    @JvmField var mainPanel: StyledPanel? = null
    @JvmField var detailPanel: StyledPanel? = null
    @JvmField var extraPanel: StyledPanel? = null
    @JvmField var pinDialog: PinDialog? = null
    @JvmField var onboarding: OnboardingView? = null
    @JvmField var pendingPinRequest: PinVerifyState? = null
    lateinit var viewModel: PlayerViewModel
    lateinit var context: android.content.Context
    lateinit var container: android.widget.FrameLayout
    lateinit var navigator: MenuController

    /** The overlay of screen shows; BACK returns to returnTo. */
    fun showOverlay(screen: ScreenId, returnTo: ScreenId) {
        viewModel.screenFlow.value = returnTo
        viewModel.screenState.value = screen
    }

    /** Where BACK from an overlay goes: the screen showing now, else fallback when that is the video. */
    fun returnTargetFor(fallback: ScreenId): ScreenId =
        viewModel.screenState.value.takeIf { it != ScreenId.Video && it != ScreenId.Osd } ?: fallback
}

/** A popup window over the player (audio, subtitle, video, menu). */
class Popup

/** The count-up overlay's timer. */
class CountUpTimer

/** Starts playback on the surface and joins the OSD to the panels. */
class PlaybackShell

/** The navigation state of the screen: what BACK closes and where focus goes. */
class PlayerState

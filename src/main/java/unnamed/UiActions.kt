package unnamed

/** The full-screen overlay cards (update, messages) over the video: MainActivity's overlayCoord. */
class OverlayCoordinator

/** A popup window over the player (audio, subtitle, video, menu). */
class Popup

/** The count-up overlay's timer. */
class CountUpTimer

/** Starts playback on the surface and joins the OSD to the panels. */
class PlaybackShell

/** The navigation state of the screen: what BACK closes and where focus goes. */
class PlayerState {
    // a: for PanelUpdateCoroutine
    @JvmField var retryJob: kotlinx.coroutines.Job? = null
    @JvmField val playRequested = MutableState(false)
    @JvmField var onStart: Action? = null

    /** Starts playback (ResumeEffect): the shell's start, set by installOverlays. */
    fun start() {
        onStart?.invoke()
    }
}

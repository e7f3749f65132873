package unnamed

/** The full-screen overlay cards (update, messages) over the video: MainActivity's overlayCoord. */
class OverlayCoordinator

/** A popup window over the player (audio, subtitle, video, menu). */
class Popup

/** The count-up overlay's timer. */
class CountUpTimer

/** Starts playback on the surface and joins the OSD to the panels. */
class PlaybackShell {
    // c: for MainActivityAccessor (cases 16, 20)
    lateinit var panel: PanelCoordinator

    fun start(): Unit = TODO("b: starts playback on the surface")
}

/** The navigation state of the screen: what BACK closes and where focus goes. */
class PlayerState

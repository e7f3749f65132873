package unnamed

/** The side-panel columns and the overlays over the video (PanelUpdateCoroutine's host). */
class PanelCoordinator {
    // c: for MainActivityAccessor (cases 16, 24, 27)
    @JvmField var overlays = PanelOverlays()
    @JvmField var controls = PanelControls()

    fun currentPanel(): Any? = TODO("a: the open side panel")
}

// c: for MainActivityAccessor: the holders its cases read through PanelCoordinator.
/** The overlays over the video; osd is the channel banner. */
class PanelOverlays {
    @JvmField var osd: OsdPresenter? = null
}

/** The on-screen controls; dismiss() closes them. */
class PanelControls {
    fun dismiss(): Unit = TODO("a: closes the on-screen controls")
}

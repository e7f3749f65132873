package unnamed

/** The side-panel columns and the overlays over the video (PanelUpdateCoroutine's host). */
class PanelCoordinator {
    // d: for CategoryListener
    lateinit var channelPanel: ChannelPanel
    lateinit var viewModel: PlayerViewModel
    @JvmField var host: PanelHost? = null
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
    // c: for MainActivityAccessor (cases 16, 24, 27)
    @JvmField val overlays = ShellOverlays()
    @JvmField var controls = PanelControls()

    fun currentPanel(): Any? = TODO("a: the open side panel")
}

// c: for MainActivityAccessor: the holders its cases read through PanelCoordinator.
/** The on-screen controls; dismiss() closes them. */
class PanelControls {
    fun dismiss(): Unit = TODO("a: closes the on-screen controls")
}

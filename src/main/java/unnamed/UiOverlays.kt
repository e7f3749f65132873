package unnamed

/** The side-panel columns and the overlays over the video (PanelUpdateCoroutine's host). */
class PanelCoordinator {
    // e: for DispatchFunction (kinds 13, 14: the panels' styles)
    lateinit var sidePanel: SidePanel
    lateinit var browser: ChannelBrowser
    lateinit var categoryPanel: CategoryPanel
    lateinit var detailPanel: DetailPanel
}

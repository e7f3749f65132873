package unnamed

/** The side-panel columns and the overlays over the video (PanelUpdateCoroutine's host). */
class PanelCoordinator {
    // b: for PlaybackShell (MainActivityAccessor case 16 reads panel.overlays.osd)
    @JvmField val overlays = ShellOverlays()
}

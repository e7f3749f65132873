package unnamed

/** The side-panel columns and the overlays over the video (PanelUpdateCoroutine's host). */
class PanelCoordinator

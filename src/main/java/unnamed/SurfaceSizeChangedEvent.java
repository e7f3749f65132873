/*
 * Event holding a width and a height, which accept delivers to a PlayerHost through onSizeChanged.
 * Any other target type throws ClassCastException.
 */
package unnamed;

public final class SurfaceSizeChangedEvent implements ListenerEvent {
    public final int width;
    public final int height;

    public SurfaceSizeChangedEvent(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public final void accept(Object target) {
        int height = this.height;
        ((PlayerHost) target).onSizeChanged(width, height);
    }
}

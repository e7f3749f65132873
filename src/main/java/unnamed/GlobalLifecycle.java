package unnamed;

public final class GlobalLifecycle extends LifecycleCallbacks {
    public static final GlobalLifecycle INSTANCE = new GlobalLifecycle();
    public static final GlobalLifecycleOwner observer = new GlobalLifecycleOwner();

    @Override // unnamed.LifecycleCallbacks
    public final void attach(LifecycleListener lifecycleListener) {
        // Only DefaultObserver listeners are accepted; any other type throws
        // IllegalArgumentException.
        if (!(lifecycleListener instanceof DefaultObserver)) {
            throw new IllegalArgumentException(lifecycleListener + " must implement androidx.lifecycle.DefaultLifecycleObserver.");
        }
        DefaultObserver defaultObserver = (DefaultObserver) lifecycleListener;
        GlobalLifecycleOwner globalObserver = observer;
        globalObserver.getClass();
        // Delivers onCreate, onStart and onResume, in that order, since getState always reports
        // RESUMED. detach does nothing.
        defaultObserver.onCreate(globalObserver);
        defaultObserver.onStart(globalObserver);
        defaultObserver.onResume(globalObserver);
    }

    @Override // unnamed.LifecycleCallbacks
    public final void detach(LifecycleListener lifecycleListener) {
    }

    @Override // unnamed.LifecycleCallbacks
    public final LifecycleState getState() {
        return LifecycleState.RESUMED;
    }

    public final String toString() {
        return "coil.request.GlobalLifecycle";
    }
}

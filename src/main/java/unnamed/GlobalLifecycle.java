/*
 * A lifecycle that is always at RESUMED, shared through a single INSTANCE and a single owner.
 * attach accepts only DefaultLifecycleObserver listeners and drives each one straight through its
 * create, start and resume callbacks with the shared owner. Observers are not kept, so none ever
 * receives a pause, stop or destroy.
 */
package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

public final class GlobalLifecycle extends LifecycleCallbacks {
    /**
     * The single shared instance. Every observer attached anywhere sees the same always-resumed
     * state.
     */
    public static final GlobalLifecycle INSTANCE = new GlobalLifecycle();
    /**
     * The owner passed to every observer callback.
     */
    public static final GlobalLifecycleOwner owner = new GlobalLifecycleOwner();

    @Override // unnamed.LifecycleCallbacks
    public final void attach(LifecycleObserver lifecycleListener) {
        // Only DefaultLifecycleObserver listeners are accepted; any other type throws
        // IllegalArgumentException.
        if (!(lifecycleListener instanceof DefaultLifecycleObserver)) {
            throw new IllegalArgumentException(lifecycleListener + " must implement androidx.lifecycle.DefaultLifecycleObserver.");
        }
        DefaultLifecycleObserver defaultObserver = (DefaultLifecycleObserver) lifecycleListener;
        GlobalLifecycleOwner globalOwner = owner;
        globalOwner.getClass();
        // Delivers onCreate, onStart and onResume, in that order, since getState always reports
        // RESUMED. detach does nothing.
        defaultObserver.onCreate(globalOwner);
        defaultObserver.onStart(globalOwner);
        defaultObserver.onResume(globalOwner);
    }

    @Override // unnamed.LifecycleCallbacks
    public final void detach(LifecycleObserver lifecycleListener) {
    }

    @Override // unnamed.LifecycleCallbacks
    public final Lifecycle.State getState() {
        return Lifecycle.State.RESUMED;
    }

    public final String toString() {
        // A fixed name, independent of any state.
        return "coil.request.GlobalLifecycle";
    }
}

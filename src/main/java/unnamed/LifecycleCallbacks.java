package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

/** androidx's Lifecycle with addObserver, removeObserver and getCurrentState under other names. */
public abstract class LifecycleCallbacks extends Lifecycle {

    public abstract void attach(LifecycleListener listener);

    public abstract void detach(LifecycleListener listener);

    public abstract LifecycleState getState();

    @Override
    public void addObserver(LifecycleObserver observer) {
        attach((LifecycleListener) observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        detach((LifecycleListener) observer);
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return getState().state;
    }
}

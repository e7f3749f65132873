/*
 * Lifecycle callers reach the subclass through the three overrides below, which only forward, so a
 * subclass supplies attach, detach and getState and never overrides the Lifecycle methods
 * themselves.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

/** androidx's Lifecycle with addObserver, removeObserver and getCurrentState under other names. */
public abstract class LifecycleCallbacks extends Lifecycle {

    public abstract void attach(LifecycleObserver listener);

    public abstract void detach(LifecycleObserver listener);

    public abstract Lifecycle.State getState();

    @Override
    public void addObserver(LifecycleObserver observer) {
        // Handling of a duplicate or null observer rests entirely on the subclass's attach.
        attach(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        detach(observer);
    }

    @Override
    public Lifecycle.State getCurrentState() {
        return getState();
    }
}

package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/** The owner GlobalLifecycle reports to its observers: its lifecycle is GlobalLifecycle. */
public final class GlobalLifecycleOwner implements LifecycleOwner {
    @Override
    public Lifecycle getLifecycle() {
        return GlobalLifecycle.INSTANCE;
    }
}

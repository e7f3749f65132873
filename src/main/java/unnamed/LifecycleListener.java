package unnamed;

import androidx.lifecycle.LifecycleObserver;

/** androidx's LifecycleObserver under the name LifecycleCallbacks uses. */
public interface LifecycleListener extends LifecycleObserver {
}

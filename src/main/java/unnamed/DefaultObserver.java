package unnamed;

import androidx.lifecycle.DefaultLifecycleObserver;

/** androidx's DefaultLifecycleObserver as a LifecycleListener. */
public interface DefaultObserver extends LifecycleListener, DefaultLifecycleObserver {
}

package unnamed;

import androidx.lifecycle.Lifecycle;

/** androidx's Lifecycle.State under the name LifecycleCallbacks uses. */
public enum LifecycleState {
    RESUMED(Lifecycle.State.RESUMED);

    public final Lifecycle.State state;

    LifecycleState(Lifecycle.State state) {
        this.state = state;
    }
}

package unnamed;

import androidx.core.graphics.Insets;

/** One inset value (androidx Insets) as HitRegionTable's setters take it. */
public final class HitEvent {
    public final Insets insets;

    public HitEvent(Insets insets) {
        this.insets = insets;
    }
}

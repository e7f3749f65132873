/*
 * Measures a length as a fixed fraction of the smaller side of a RectF. Equality, hashing and the
 * percent label all use that one fraction.
 */
package unnamed;

import android.graphics.RectF;

import java.util.Arrays;

/** Size = a fraction of the smaller edge - scales with the frame. */
public final class MinSideFraction implements MeasureStrategy {
    public final float fraction;

    /** @param fraction portion of min(width, height). */
    public MinSideFraction(final float fraction) {
        this.fraction = fraction;
    }

    @Override
    public final float measure(final RectF bounds) {
        // For a 200 by 100 frame with fraction 0.25, the minimum side is 100 and the result is 25.
        return Math.min(bounds.width(), bounds.height()) * fraction;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof MinSideFraction that)) return false;
        return this.fraction == that.fraction;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{Float.valueOf(this.fraction)});
    }

    @Override
    public final String toString() {
        // The percentage is truncated, not rounded: 0.5 prints 50% and 0.259 prints 25%.
        return ((int) (fraction * 100)) + "%";
    }
}

package unnamed;

import androidx.media3.common.util.Util;

/** media3 Util's time and search helpers. */
public final class TimeUtil {
    public static final String DEVICE = Util.DEVICE;

    private TimeUtil() {
    }

    public static long msToUs(long timeMs) {
        return Util.msToUs(timeMs);
    }

    public static long usToMs(long timeUs) {
        return Util.usToMs(timeUs);
    }

    public static long clamp(long value, long min, long max) {
        return Util.constrainValue(value, min, max);
    }

    /** The index of the last element <= value, or -1 (or 0 when stayInBounds) if there is none. */
    public static int binarySearch(long[] array, long value, boolean stayInBounds) {
        return Util.binarySearchFloor(array, value, true, stayInBounds);
    }
}

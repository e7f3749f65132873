package unnamed;

import androidx.media3.common.util.Util;

/** Audio time conversions, on media3's Util. */
public final class Badge {
    private Badge() {
    }

    public static long durationUsForFrames(int sampleRate, int frames) {
        return Util.sampleCountToDurationUs(frames, sampleRate);
    }

    public static long usToMs(long timeUs) {
        return Util.usToMs(timeUs);
    }
}

/*
 * Mutable settings for an image request, built from a Context and RequestSettings. The constructor
 * fills defaults: a 15,000 ms timeout, a RangeParams whose value starts at the upper end of the
 * range 0 to 1 with both times unset, and media3's default Clock. Callers then adjust the public
 * fields.
 */
package unnamed;

import android.content.Context;
import android.util.Range;
import androidx.media3.common.util.Clock;

public final class ImageRequestConfig {
    public final Context appContext;
    public final RequestSettings settings;
    public Clock policy;
    public SizeResolver sizeResolver;
    public final RangeParams sizeRange;
    public boolean allowConversion;
    public boolean allowHardware;
    public long timeoutMillis;

    public ImageRequestConfig(Context context, RequestSettings settings) {
        // Keeps the application context rather than the one passed in, so the config does not hold
        // an Activity alive.
        this.appContext = context.getApplicationContext();
        this.settings = settings;
        this.timeoutMillis = 15000L;
        RangeParams rangeParams = new RangeParams();
        // Assigns the range first, then sets value to that range's upper bound, 1.0.
        rangeParams.value = (rangeParams.range = new Range<>(Double.valueOf(0.0d), Double.valueOf(1.0d))).getUpper();
        // This is media3's C.TIME_UNSET value, meaning no start or end time is set.
        rangeParams.startTimeUs = -9223372036854775807L;
        rangeParams.endTimeUs = -9223372036854775807L;
        this.sizeRange = rangeParams;
        this.policy = Clock.DEFAULT;
    }
}

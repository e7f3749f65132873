package unnamed;

import android.util.Range;

/** A value inside a range, with a start and an end time (C.TIME_UNSET when not set). */
public final class RangeParams {
    public Double value;
    public Range<Double> range;
    public long startTimeUs;
    public long endTimeUs;
}

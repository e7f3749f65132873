package unnamed;

import androidx.media3.common.util.Clock;
import androidx.media3.common.util.SystemClock;

/** media3's Clock under the name its callers use; DEFAULT is media3's system clock. */
public interface EventSource extends Clock {
    EventSource DEFAULT = new Default();

    /** media3's SystemClock as an EventSource. */
    final class Default extends SystemClock implements EventSource {
    }
}

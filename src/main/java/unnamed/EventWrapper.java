package unnamed;

import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

/** media3's DefaultAnalyticsCollector on the app's clock (SwitchTask kind 15 is its constructor). */
public final class EventWrapper extends DefaultAnalyticsCollector {
    public EventWrapper(EventSource clock) {
        super(clock);
    }
}

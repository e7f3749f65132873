package unnamed;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.ForwardingTimeline;

/** A media3 Timeline (forwarding to one); EMPTY is media3's empty timeline. */
public class Timeline2 extends ForwardingTimeline {
    public static final Timeline2 EMPTY = new Timeline2(Timeline.EMPTY);

    public Timeline2(Timeline timeline) {
        super(timeline);
    }
}

package unnamed;

import androidx.media3.common.text.Cue;
import androidx.media3.extractor.text.Subtitle;

import java.util.List;

/** media3's Subtitle (event times and the cues at a time) under the member names its callers use. */
public interface IndexedTimeline extends Subtitle {
    int getIndexForTime(long timeUs);

    long getTimeUsAt(int index);

    List getCuesAt(long timeUs);

    int getSize();

    @Override
    default int getNextEventTimeIndex(long timeUs) {
        return getIndexForTime(timeUs);
    }

    @Override
    default int getEventTimeCount() {
        return getSize();
    }

    @Override
    default long getEventTime(int index) {
        return getTimeUsAt(index);
    }

    @Override
    @SuppressWarnings("unchecked")
    default List<Cue> getCues(long timeUs) {
        return getCuesAt(timeUs);
    }
}

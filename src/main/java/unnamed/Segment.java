package unnamed;

import androidx.media3.extractor.SeekMap;

/** One stream's seek points for a time. */
public interface Segment {
    SeekMap.SeekPoints seek(long timeUs);
}

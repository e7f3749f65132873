package unnamed;

import androidx.media3.extractor.FlacStreamMetadata;

/**
 * media3's FlacStreamMetadata with a seek table, as SeekMapImpl reads it: sample numbers (at the
 * sample rate as timescale) and byte offsets, the total sample count and the duration.
 */
public final class TimeToByteTable {
    public final FlacStreamMetadata metadata;
    public final TableData data;
    public final int timescale;
    public final long count;

    public TimeToByteTable(FlacStreamMetadata metadata) {
        this.metadata = metadata;
        this.data = new TableData(metadata.seekTable);
        this.timescale = metadata.sampleRate;
        this.count = metadata.totalSamples;
    }

    public long getDurationUs() {
        return metadata.getDurationUs();
    }
}

package unnamed;

import androidx.media3.extractor.FlacStreamMetadata;

/** media3's FlacStreamMetadata.SeekTable: sample numbers and their byte offsets. */
public final class TableData {
    public final long[] timesUs;
    public final long[] offsets;

    public TableData(FlacStreamMetadata.SeekTable table) {
        this.timesUs = table.pointSampleNumbers;
        this.offsets = table.pointOffsets;
    }
}

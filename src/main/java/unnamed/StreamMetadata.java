/*
 * Copies the FLAC stream's total sample count and minimum frame size into final fields when built,
 * keeping the metadata itself beside them.
 */
package unnamed;

import androidx.media3.extractor.FlacStreamMetadata;

/** media3's FlacStreamMetadata, with the fields FlacTimestampSeeker reads. */
public final class StreamMetadata {
    public final FlacStreamMetadata metadata;
    public final long totalSamples;
    public final int minFrameSize;

    public StreamMetadata(FlacStreamMetadata metadata) {
        this.metadata = metadata;
        this.totalSamples = metadata.totalSamples;
        this.minFrameSize = metadata.minFrameSize;
    }
}

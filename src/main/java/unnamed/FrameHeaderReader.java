package unnamed;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.FlacFrameReader;

/** media3's FlacFrameReader over a ParsableBytes. */
public final class FrameHeaderReader {
    private FrameHeaderReader() {
    }

    /**
     * Whether the bytes at data's position start a valid FLAC frame header with the given sync
     * word; if so its first sample number goes into holder. Moves data's position past the header.
     */
    public static boolean checkFrameHeader(ParsableBytes data, StreamMetadata metadata, int frameStartMarker,
            FlacFrameReader.SampleNumberHolder holder) {
        ParsableByteArray array = new ParsableByteArray(data.data, data.limit);
        array.setPosition(data.position);
        boolean valid = FlacFrameReader.checkAndReadFrameHeader(array, metadata.metadata, frameStartMarker, holder);
        data.position = array.getPosition();
        return valid;
    }
}

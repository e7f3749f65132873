package unnamed;

import androidx.media3.extractor.metadata.id3.Id3Decoder;

/** media3's Id3Decoder.FramePredicate under the name SwitchTask implements: isEnabled is evaluate. */
public interface Validator extends Id3Decoder.FramePredicate {
    boolean isEnabled(int majorVersion, int id0, int id1, int id2, int id3);

    @Override
    default boolean evaluate(int majorVersion, int id0, int id1, int id2, int id3) {
        return isEnabled(majorVersion, id0, id1, id2, id3);
    }
}

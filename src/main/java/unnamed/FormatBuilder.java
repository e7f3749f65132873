package unnamed;

import androidx.media3.common.Format;

import java.util.List;

/** The fields of a media3 Format being built; unset numbers stay Format.NO_VALUE. */
public final class FormatBuilder {
    public String id;
    public String language;
    public String codecs;
    public String containerMimeType;
    public String sampleMimeType;
    public int maxInputSize = Format.NO_VALUE;
    public int channelCount = Format.NO_VALUE;
    public int sampleRate = Format.NO_VALUE;
    public int width = Format.NO_VALUE;
    public int height = Format.NO_VALUE;
    public float pixelAspectRatio = 1.0f;
    public List<byte[]> initializationData;
    /** The stream's own track id and index; a media3 Format has no field for them. */
    public String trackId;
    public int index;

    public Format build() {
        return new Format.Builder().setId(id).setLanguage(language).setCodecs(codecs)
                .setContainerMimeType(containerMimeType).setSampleMimeType(sampleMimeType)
                .setMaxInputSize(maxInputSize).setChannelCount(channelCount).setSampleRate(sampleRate)
                .setWidth(width).setHeight(height).setPixelWidthHeightRatio(pixelAspectRatio)
                .setInitializationData(initializationData).build();
    }
}

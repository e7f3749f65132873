package unnamed;

import androidx.media3.common.Format;

/** A media3 Format built from a FormatBuilder, as a stream reader hands it to its TrackOutput. */
public final class FormatHolder {
    public final Format format;

    public FormatHolder(FormatBuilder builder) {
        this.format = builder.build();
    }
}

package unnamed;

import androidx.media3.exoplayer.dash.manifest.Representation;

/** A DASH representation (media3 Representation), as TrackInfo.getFormat takes it. */
public final class FormatSource {
    public final Representation representation;

    public FormatSource(Representation representation) {
        this.representation = representation;
    }
}

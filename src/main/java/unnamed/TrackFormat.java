package unnamed;

import androidx.media3.exoplayer.dash.manifest.RangedUri;

/** A DASH segment's location (media3 RangedUri), as a TrackInfo holds its initialization. */
public final class TrackFormat {
    public final RangedUri uri;

    public TrackFormat(RangedUri uri) {
        this.uri = uri;
    }
}

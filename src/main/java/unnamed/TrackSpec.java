package unnamed;

import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/** media3's LoadErrorHandlingPolicy under the name PlaylistTrackerFactory.createPolicy takes. */
public interface TrackSpec extends LoadErrorHandlingPolicy {
}

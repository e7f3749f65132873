package unnamed;

import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker;
import androidx.media3.exoplayer.hls.HlsDataSourceFactory;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * media3's DefaultHlsPlaylistTracker (final there, so held), built with the coefficient of the
 * target duration after which a playlist that doesn't change counts as stuck.
 */
public final class PolicyImpl {
    public final DefaultHlsPlaylistTracker tracker;

    public PolicyImpl(HlsDataSourceFactory dataSourceFactory, LoadErrorHandlingPolicy loadErrorHandlingPolicy, HlsPlaylistParserFactory playlistParserFactory,
            double playlistStuckTargetDurationCoefficient) {
        this.tracker = new DefaultHlsPlaylistTracker(dataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory, null,
                playlistStuckTargetDurationCoefficient);
    }
}

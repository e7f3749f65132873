package unnamed;

import androidx.media3.exoplayer.hls.playlist.DefaultHlsPlaylistTracker;

/**
 * media3's DefaultHlsPlaylistTracker (final there, so held), built with the coefficient of the
 * target duration after which a playlist that doesn't change counts as stuck.
 */
public final class PolicyImpl {
    public final DefaultHlsPlaylistTracker tracker;

    public PolicyImpl(DataSourceSpec dataSourceFactory, TrackSpec loadErrorHandlingPolicy, ExtractorSpec playlistParserFactory,
            double playlistStuckTargetDurationCoefficient) {
        this.tracker = new DefaultHlsPlaylistTracker(dataSourceFactory, loadErrorHandlingPolicy, playlistParserFactory, null,
                playlistStuckTargetDurationCoefficient);
    }
}

package unnamed;

/**
 * media3's HlsPlaylistTracker.Factory in the form SwitchTask implements: createPolicy builds the
 * playlist tracker (without a CMCD configuration) from the three parts its factory gets.
 */
public interface PlaylistTrackerFactory {
    PolicyImpl createPolicy(DataSourceSpec dataSourceFactory, TrackSpec loadErrorHandlingPolicy, ExtractorSpec playlistParserFactory);
}

package unnamed;

import androidx.media3.exoplayer.hls.HlsDataSourceFactory;
import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy;

/**
 * media3's HlsPlaylistTracker.Factory in the form SwitchTask implements: createPolicy builds the
 * playlist tracker (without a CMCD configuration) from the three parts its factory gets.
 */
public interface PlaylistTrackerFactory {
    PolicyImpl createPolicy(HlsDataSourceFactory dataSourceFactory, LoadErrorHandlingPolicy loadErrorHandlingPolicy, HlsPlaylistParserFactory playlistParserFactory);
}

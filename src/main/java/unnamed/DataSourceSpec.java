package unnamed;

import androidx.media3.exoplayer.hls.HlsDataSourceFactory;

/** media3's HlsDataSourceFactory under the name PlaylistTrackerFactory.createPolicy takes. */
public interface DataSourceSpec extends HlsDataSourceFactory {
}

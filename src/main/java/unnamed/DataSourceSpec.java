package unnamed;

import androidx.media3.exoplayer.hls.HlsDataSourceFactory;

/** media3's HlsDataSourceFactory under the name Decoder.createPolicy takes. */
public interface DataSourceSpec extends HlsDataSourceFactory {
}

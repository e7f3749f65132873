package unnamed;

import androidx.media3.exoplayer.hls.playlist.HlsPlaylistParserFactory;

/** media3's HlsPlaylistParserFactory under the name PlaylistTrackerFactory.createPolicy takes. */
public interface ExtractorSpec extends HlsPlaylistParserFactory {
}

/*
 * A value key made of a playlist, an optional channel id and a cache source. equals and hashCode
 * cover all three, so keys built from equal parts match in maps.
 */
package unnamed;

import java.util.Objects;

public final class PlaylistKey extends FetchResult {
    public final PlaylistRef playlist;
    public final String channelId;
    public final CacheSource type;

    public PlaylistKey(PlaylistRef playlistRef, String str, CacheSource cacheSource) {
        this.playlist = playlistRef;
        this.channelId = str;
        this.type = cacheSource;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PlaylistKey) {
            PlaylistKey playlistKey = (PlaylistKey) obj;
            // channelId may be null: Objects.equals treats two nulls as equal. type is compared by
            // identity.
            if (this.playlist.equals(playlistKey.playlist) && Objects.equals(this.channelId, playlistKey.channelId) && this.type == playlistKey.type) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        int hashCode = this.playlist.hashCode() * 31;
        String str = this.channelId;
        // The hash is (playlist × 31 + channel) × 31 + type, with a null channelId counting as 0.
        // For example, hashes 1, 0 and 2 give 963.
        return this.type.hashCode() + ((hashCode + (str != null ? str.hashCode() : 0)) * 31);
    }
}

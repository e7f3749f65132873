/*
 * Records an audio track suppressed as a duplicate, together with its canonical track index. The
 * reason is always DuplicateOfSeparateRendition and is not stored; it is folded into hashCode and
 * toString, and equals compares only the track and the index.
 */
package unnamed;

import java.util.Objects;

public final class SuppressedAudioTrack {
    public final AudioTrack track;
    public final int canonicalTrackIndex;

    public SuppressedAudioTrack(AudioTrack audioTrack, int i) {
        // A null track throws NullPointerException at construction.
        audioTrack.getClass();
        this.track = audioTrack;
        this.canonicalTrackIndex = i;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof SuppressedAudioTrack) {
            SuppressedAudioTrack suppressedAudioTrack = (SuppressedAudioTrack) obj;
            if (Objects.equals(this.track, suppressedAudioTrack.track) && this.canonicalTrackIndex == suppressedAudioTrack.canonicalTrackIndex) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // The hash is (track × 31 + reason) × 31 + index. Because the reason term is the same for
        // every instance, equal objects still hash equally.
        return Integer.hashCode(this.canonicalTrackIndex) + ((SuppressionReason.DuplicateOfSeparateRendition.hashCode() + (this.track.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "SuppressedAudioTrack(track=" + this.track + ", reason=" + SuppressionReason.DuplicateOfSeparateRendition + ", canonicalTrackIndex=" + this.canonicalTrackIndex + ")";
    }
}

package unnamed;

import androidx.media3.common.PlaybackException;

/** A media3 PlaybackException with the kind of failure (ExoPlaybackException's type). */
public class PlaybackError extends PlaybackException {
    public final int type;

    public PlaybackError(int type, Throwable cause, int errorCode) {
        super(cause == null ? null : cause.getMessage(), cause, errorCode);
        this.type = type;
    }
}

/*
 * Immutable snapshot of a player's state: timeline, current and loading period, positions,
 * playback state, error, tracks and play settings. Each with* method returns a new snapshot that
 * differs in one field or group and copies the rest, so a change never alters an existing snapshot
 * except through the four volatile position fields. getCurrentPositionUs extrapolates the stored
 * position while playing, and copyWithUpdatedPosition freezes that estimate into a new snapshot
 * stamped with the current time.
 */
package unnamed;

import android.os.SystemClock;

import java.util.List;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.TrackSelectorResult;
import androidx.media3.common.Timeline;
import androidx.media3.common.util.Util;
import com.google.common.collect.ImmutableList;

public final class PlaybackState {

    /**
     * Placeholder period id built on a fresh Object, which equals no other uid; createInitial uses
     * it for both the playing and the loading period.
     */
    public static final MediaPeriodId DUMMY_MEDIA_PERIOD_ID = new MediaPeriodId(new Object());

    public final Timeline timeline;

    public final MediaPeriodId periodId;

    /**
     * -9223372036854775807 here marks a requested position that is unset, as createInitial sets
     * it.
     */
    public final long requestedPositionUs;

    public final long contentPositionUs;

    /**
     * isPlaying treats 3 as the only state that plays; createInitial starts at 1.
     */
    public final int playbackState;

    public final PlaybackError playbackError;

    public final boolean isLoading;

    public final TrackGroupArray trackGroups;

    public final TrackSelectorResult trackSelectorResult;

    public final List metadata;

    public final MediaPeriodId loadingPeriodId;

    public final boolean playWhenReady;

    public final int playWhenReadyChangeReason;

    public final int playbackSuppressionReason;

    public final PlaybackParameters playbackParameters;

    /**
     * The four position fields are volatile and non-final, so they can be written after
     * construction and read from another thread; getCurrentPositionUs relies on this.
     */
    public volatile long bufferedPositionUs;

    public volatile long totalBufferedDurationUs;

    public volatile long positionUs;

    /**
     * elapsedRealtime in ms when positionUs was last set; extrapolation measures from it.
     */
    public volatile long positionUpdateTimeMs;

    public final boolean isSeeking;

    public PlaybackState(Timeline timeline, MediaPeriodId periodId, long requestedPositionUs, long contentPositionUs, int playbackState, PlaybackError playbackError, boolean isLoading, TrackGroupArray trackGroups, TrackSelectorResult trackSelectorResult, List metadata, MediaPeriodId loadingPeriodId, boolean playWhenReady, int playWhenReadyChangeReason, int playbackSuppressionReason, PlaybackParameters playbackParameters, long bufferedPositionUs, long totalBufferedDurationUs, long positionUs, long positionUpdateTimeMs, boolean isSeeking) {
        this.timeline = timeline;
        this.periodId = periodId;
        this.requestedPositionUs = requestedPositionUs;
        this.contentPositionUs = contentPositionUs;
        this.playbackState = playbackState;
        this.playbackError = playbackError;
        this.isLoading = isLoading;
        this.trackGroups = trackGroups;
        this.trackSelectorResult = trackSelectorResult;
        this.metadata = metadata;
        this.loadingPeriodId = loadingPeriodId;
        this.playWhenReady = playWhenReady;
        this.playWhenReadyChangeReason = playWhenReadyChangeReason;
        this.playbackSuppressionReason = playbackSuppressionReason;
        this.playbackParameters = playbackParameters;
        this.bufferedPositionUs = bufferedPositionUs;
        this.totalBufferedDurationUs = totalBufferedDurationUs;
        this.positionUs = positionUs;
        this.positionUpdateTimeMs = positionUpdateTimeMs;
        this.isSeeking = isSeeking;
    }

    /**
     * Starting snapshot: empty timeline and tracks, the dummy id for both periods, no error, not
     * loading, not playing, default speed, all positions and buffers 0 and an unset requested
     * position.
     */
    public static PlaybackState createInitial(TrackSelectorResult trackSelectorResult) {
        Timeline timeline = Timeline.EMPTY;
        TrackGroupArray trackGroupArray = TrackGroupArray.EMPTY;
        MediaPeriodId mediaPeriodId = DUMMY_MEDIA_PERIOD_ID;
        return new PlaybackState(timeline, mediaPeriodId, -9223372036854775807L, 0L, 1, null, false, trackGroupArray, trackSelectorResult, ImmutableList.of(), mediaPeriodId, false, 1, 0, PlaybackParameters.DEFAULT, 0L, 0L, 0L, 0L, false);
    }

    /**
     * Reads the buffered values and the extrapolated position once each, then stamps the copy with
     * the current time, so extrapolation from the copy starts over from now.
     */
    public final PlaybackState copyWithUpdatedPosition() {
        Timeline timeline = this.timeline;
        MediaPeriodId periodId = this.periodId;
        long requestedPositionUs = this.requestedPositionUs;
        long contentPositionUs = this.contentPositionUs;
        int playbackState = this.playbackState;
        PlaybackError playbackError = this.playbackError;
        boolean isLoading = this.isLoading;
        TrackGroupArray trackGroupArray = this.trackGroups;
        TrackSelectorResult trackSelectorResult = this.trackSelectorResult;
        List list = this.metadata;
        MediaPeriodId loadingPeriodId = this.loadingPeriodId;
        boolean playWhenReady = this.playWhenReady;
        int playWhenReadyChangeReason = this.playWhenReadyChangeReason;
        int playbackSuppressionReason = this.playbackSuppressionReason;
        PlaybackParameters playbackParameters = this.playbackParameters;
        long bufferedPositionUs = this.bufferedPositionUs;
        long totalBufferedDurationUs = this.totalBufferedDurationUs;
        long currentPositionUs = getCurrentPositionUs();
        return new PlaybackState(timeline, periodId, requestedPositionUs, contentPositionUs, playbackState, playbackError, isLoading, trackGroupArray, trackSelectorResult, list, loadingPeriodId, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, playbackParameters, bufferedPositionUs, totalBufferedDurationUs, currentPositionUs, SystemClock.elapsedRealtime(), this.isSeeking);
    }

    public final PlaybackState withIsLoading(boolean isLoading) {
        return new PlaybackState(this.timeline, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.playbackError, isLoading, this.trackGroups, this.trackSelectorResult, this.metadata, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.isSeeking);
    }

    public final PlaybackState withLoadingPeriodId(MediaPeriodId mediaPeriodId) {
        return new PlaybackState(this.timeline, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.metadata, mediaPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.isSeeking);
    }

    /**
     * The only with* method that restamps positionUpdateTimeMs; it replaces
     * totalBufferedDurationUs but keeps bufferedPositionUs and the loading period.
     */
    public final PlaybackState withNewPosition(MediaPeriodId mediaPeriodId, long positionUs, long requestedPositionUs, long contentPositionUs, long totalBufferedDurationUs, TrackGroupArray trackGroupArray, TrackSelectorResult trackSelectorResult, List list) {
        return new PlaybackState(this.timeline, mediaPeriodId, requestedPositionUs, contentPositionUs, this.playbackState, this.playbackError, this.isLoading, trackGroupArray, trackSelectorResult, list, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, totalBufferedDurationUs, positionUs, SystemClock.elapsedRealtime(), this.isSeeking);
    }

    /**
     * Argument order differs from field order: reason and suppression come first, the flag last.
     */
    public final PlaybackState withPlayWhenReady(int changeReason, int suppressionReason, boolean playWhenReady) {
        return new PlaybackState(this.timeline, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.metadata, this.loadingPeriodId, playWhenReady, changeReason, suppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.isSeeking);
    }

    public final PlaybackState withPlaybackError(PlaybackError playbackError) {
        return new PlaybackState(this.timeline, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.metadata, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.isSeeking);
    }

    public final PlaybackState withPlaybackState(int playbackState) {
        return new PlaybackState(this.timeline, this.periodId, this.requestedPositionUs, this.contentPositionUs, playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.metadata, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.isSeeking);
    }

    public final PlaybackState withIsSeeking(boolean isSeeking) {
        return new PlaybackState(this.timeline, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.metadata, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, isSeeking);
    }

    public final PlaybackState withTimeline(Timeline timeline) {
        return new PlaybackState(timeline, this.periodId, this.requestedPositionUs, this.contentPositionUs, this.playbackState, this.playbackError, this.isLoading, this.trackGroups, this.trackSelectorResult, this.metadata, this.loadingPeriodId, this.playWhenReady, this.playWhenReadyChangeReason, this.playbackSuppressionReason, this.playbackParameters, this.bufferedPositionUs, this.totalBufferedDurationUs, this.positionUs, this.positionUpdateTimeMs, this.isSeeking);
    }

    public final long getCurrentPositionUs() {
        // Paused, not ready or suppressed: the stored position holds as is.
        if (!isPlaying()) {
            return this.positionUs;
        }
        long positionUpdateTimeMs = this.positionUpdateTimeMs;
        long positionUs = this.positionUs;
        // Re-read until both volatile values belong to the same update.
        while (true) {
            long currentUpdateTimeMs = this.positionUpdateTimeMs;
            if (positionUpdateTimeMs == currentUpdateTimeMs) {
                // Elapsed wall time scaled by speed is added in ms: 5000000 us updated 200 ms ago
                // at speed 1.5 gives 5000 + 300 = 5300 ms, returned as 5300000 us. Going through
                // ms drops sub-millisecond precision.
                long elapsedMs = SystemClock.elapsedRealtime() - positionUpdateTimeMs;
                return Util.msToUs(Util.usToMs(positionUs) + (long) (elapsedMs * this.playbackParameters.speed));
            }
            positionUpdateTimeMs = currentUpdateTimeMs;
            positionUs = this.positionUs;
        }
    }

    public final boolean isPlaying() {
        // Playing means state 3, play-when-ready set and suppression reason 0.
        return this.playbackState == 3 && this.playWhenReady && this.playbackSuppressionReason == 0;
    }
}

/*
 * Immutable snapshot of the last playback: mode, program start, playback position in UTC
 * milliseconds and recording id. INITIAL is the starting value, with Live mode and every long at
 * zero. equals compares the mode with == and the three longs exactly, and hashCode mixes the same
 * four fields.
 */
package unnamed;

public final class LastPlaybackState {

    /**
     * Shared starting value with Live mode and every long at 0.
     */
    public static final LastPlaybackState INITIAL = new LastPlaybackState(PlaybackMode.Live, 0L, 0L, 0L);
    public final PlaybackMode mode;
    public final long programStartTime;
    public final long playbackUtcMs;
    public final long recordingId;

    public LastPlaybackState(PlaybackMode mode, long programStartTime, long playbackUtcMs, long recordingId) {
        this.mode = mode;
        this.programStartTime = programStartTime;
        this.playbackUtcMs = playbackUtcMs;
        this.recordingId = recordingId;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("LastPlaybackState(mode=");
        builder.append(this.mode);
        builder.append(", programStartTime=");
        builder.append(this.programStartTime);
        StringFormat.appendLong(builder, ", playbackUtcMs=", this.playbackUtcMs, ", recordingId=");
        return StringFormat.finishWithLong(builder, this.recordingId, ")");
    }

    @Override
    public final int hashCode() {
        // The mode's hash times 31 seeds the mix. programStartTime and playbackUtcMs are folded in
        // with multiplier 31, and recordingId's Long.hashCode is added last, so a recordingId of 5
        // adds 5.
        return Long.hashCode(this.recordingId) + StringFormat.hashLong(StringFormat.hashLong(this.mode.hashCode() * 31, 31, this.programStartTime), 31, this.playbackUtcMs);
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof LastPlaybackState) {
                LastPlaybackState state = (LastPlaybackState) other;
                // mode is compared with ==, so it matches only the same instance.
                if (this.mode == state.mode
                        && this.programStartTime == state.programStartTime
                        && this.playbackUtcMs == state.playbackUtcMs
                        && this.recordingId == state.recordingId) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }
}

/*
 * Immutable value object bundling sixteen inputs: channel recording and archive flags, catch-up
 * and EPG day counts, date order, tab index, previous flag values, time stamps and
 * recording-playback identity. equals compares all sixteen fields, and hashCode folds the same
 * fields in the same order, so equal requests hash alike and a request can serve as a map key.
 * Only dateOrder is required to be non-null. The boxed and String fields other than it may be
 * null, and null counts as a value of its own.
 */
package unnamed;

import java.util.Objects;

public final class EpgStateRequest {

    public final boolean channelIsRecording;
    public final boolean channelHasArchive;
    public final int catchupDays;
    public final int epgDepthDays;
    public final String dateOrder;
    public final boolean hasInlineRecordings;
    public final boolean hasArchiveBookmarks;
    public final int currentTabIndex;
    /**
     * Boxed so it can be null. In both equals and hashCode, null is distinct from false: null adds
     * 0 to the hash, while false adds Boolean.hashCode(false) = 1237.
     */
    public final Boolean previousHasInlineRecordings;
    public final Boolean previousHasArchiveBookmarks;
    /**
     * nowMs and playbackMs are compared exactly in equals, so two requests built one millisecond
     * apart are not equal even when every other field matches.
     */
    public final long nowMs;
    public final long playbackMs;
    /**
     * Nullable. A null initialFocusMs differs from every value, including 0L.
     */
    public final Long initialFocusMs;
    public final boolean isRecordingPlaybackActive;
    /**
     * Nullable and compared with Objects.equals, so two nulls match.
     */
    public final String recordingPlaybackChannelId;
    public final String channelEpgId;

    public EpgStateRequest(
            boolean channelIsRecording,
            boolean channelHasArchive,
            int catchupDays,
            int epgDepthDays,
            String dateOrder,
            boolean hasInlineRecordings,
            boolean hasArchiveBookmarks,
            int currentTabIndex,
            Boolean previousHasInlineRecordings,
            Boolean previousHasArchiveBookmarks,
            long nowMs,
            long playbackMs,
            Long initialFocusMs,
            boolean isRecordingPlaybackActive,
            String recordingPlaybackChannelId,
            String channelEpgId
    ) {
        // getClass throws NullPointerException when dateOrder is null, so the constructor rejects
        // it before any field is set. The other reference fields are not checked.
        dateOrder.getClass();
        this.channelIsRecording = channelIsRecording;
        this.channelHasArchive = channelHasArchive;
        this.catchupDays = catchupDays;
        this.epgDepthDays = epgDepthDays;
        this.dateOrder = dateOrder;
        this.hasInlineRecordings = hasInlineRecordings;
        this.hasArchiveBookmarks = hasArchiveBookmarks;
        this.currentTabIndex = currentTabIndex;
        this.previousHasInlineRecordings = previousHasInlineRecordings;
        this.previousHasArchiveBookmarks = previousHasArchiveBookmarks;
        this.nowMs = nowMs;
        this.playbackMs = playbackMs;
        this.initialFocusMs = initialFocusMs;
        this.isRecordingPlaybackActive = isRecordingPlaybackActive;
        this.recordingPlaybackChannelId = recordingPlaybackChannelId;
        this.channelEpgId = channelEpgId;
    }

    @Override
    public final boolean equals(Object other) {
        // Same instance is equal without comparing any field.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false. The checks below return
        // false at the first mismatch, using != for primitives and Objects.equals for reference
        // fields, which treats two nulls as equal.
        if (other instanceof EpgStateRequest) {
            if (this.channelIsRecording != ((EpgStateRequest) other).channelIsRecording) {
                return false;
            }
            if (this.channelHasArchive != ((EpgStateRequest) other).channelHasArchive) {
                return false;
            }
            if (this.catchupDays != ((EpgStateRequest) other).catchupDays) {
                return false;
            }
            if (this.epgDepthDays != ((EpgStateRequest) other).epgDepthDays) {
                return false;
            }
            if (!Objects.equals(this.dateOrder, ((EpgStateRequest) other).dateOrder)) {
                return false;
            }
            if (this.hasInlineRecordings != ((EpgStateRequest) other).hasInlineRecordings) {
                return false;
            }
            if (this.hasArchiveBookmarks != ((EpgStateRequest) other).hasArchiveBookmarks) {
                return false;
            }
            if (this.currentTabIndex != ((EpgStateRequest) other).currentTabIndex) {
                return false;
            }
            if (!Objects.equals(this.previousHasInlineRecordings, ((EpgStateRequest) other).previousHasInlineRecordings)) {
                return false;
            }
            if (!Objects.equals(this.previousHasArchiveBookmarks, ((EpgStateRequest) other).previousHasArchiveBookmarks)) {
                return false;
            }
            if (this.nowMs != ((EpgStateRequest) other).nowMs) {
                return false;
            }
            if (this.playbackMs != ((EpgStateRequest) other).playbackMs) {
                return false;
            }
            if (!Objects.equals(this.initialFocusMs, ((EpgStateRequest) other).initialFocusMs)) {
                return false;
            }
            if (this.isRecordingPlaybackActive != ((EpgStateRequest) other).isRecordingPlaybackActive) {
                return false;
            }
            if (!Objects.equals(this.recordingPlaybackChannelId, ((EpgStateRequest) other).recordingPlaybackChannelId)) {
                return false;
            }
            if (!Objects.equals(this.channelEpgId, ((EpgStateRequest) other).channelEpgId)) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash starts from channelIsRecording; true gives Boolean.hashCode(true) * 31 = 1231 *
        // 31 = 38161. Each later field is then mixed in with multiplier 31, in the order equals
        // checks them.
        int hash = StringFormat.hashBoolean(Boolean.hashCode(this.channelIsRecording) * 31, 31, this.channelHasArchive);
        hash = StringFormat.hashInt(this.catchupDays, hash, 31);
        hash = StringFormat.hashBoolean(StringFormat.hashBoolean(StringFormat.hashString(StringFormat.hashInt(this.epgDepthDays, hash, 31), 31, this.dateOrder), 31, this.hasInlineRecordings), 31, this.hasArchiveBookmarks);
        hash = StringFormat.hashInt(this.currentTabIndex, hash, 31);
        Boolean previousInline = this.previousHasInlineRecordings;
        // Nullable fields add 0 when null before the multiply by 31, which matches equals treating
        // two nulls as equal.
        hash = (hash + (previousInline == null ? 0 : previousInline.hashCode())) * 31;
        Boolean previousBookmarks = this.previousHasArchiveBookmarks;
        hash = StringFormat.hashLong(StringFormat.hashLong((hash + (previousBookmarks == null ? 0 : previousBookmarks.hashCode())) * 31, 31, this.nowMs), 31, this.playbackMs);
        Long focus = this.initialFocusMs;
        hash = StringFormat.hashBoolean((hash + (focus == null ? 0 : focus.hashCode())) * 31, 31, this.isRecordingPlaybackActive);
        String recordingChannel = this.recordingPlaybackChannelId;
        hash = (hash + (recordingChannel == null ? 0 : recordingChannel.hashCode())) * 31;
        String epgId = this.channelEpgId;
        // The last field is added without a final multiply, so channelEpgId contributes its own
        // hash directly, or 0 when null.
        return hash + (epgId != null ? epgId.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Builds the text form in field declaration order; null fields print as "null" through
        // StringBuilder.append.
        StringBuilder builder = new StringBuilder("EpgStateRequest(channelIsRecording=");
        builder.append(this.channelIsRecording);
        builder.append(", channelHasArchive=");
        builder.append(this.channelHasArchive);
        builder.append(", catchupDays=");
        builder.append(this.catchupDays);
        builder.append(", epgDepthDays=");
        builder.append(this.epgDepthDays);
        builder.append(", dateOrder=");
        builder.append(this.dateOrder);
        builder.append(", hasInlineRecordings=");
        builder.append(this.hasInlineRecordings);
        builder.append(", hasArchiveBookmarks=");
        builder.append(this.hasArchiveBookmarks);
        builder.append(", currentTabIndex=");
        builder.append(this.currentTabIndex);
        builder.append(", previousHasInlineRecordings=");
        builder.append(this.previousHasInlineRecordings);
        builder.append(", previousHasArchiveBookmarks=");
        builder.append(this.previousHasArchiveBookmarks);
        builder.append(", nowMs=");
        builder.append(this.nowMs);
        StringFormat.appendLong(builder, ", playbackMs=", this.playbackMs, ", initialFocusMs=");
        builder.append(this.initialFocusMs);
        builder.append(", isRecordingPlaybackActive=");
        builder.append(this.isRecordingPlaybackActive);
        builder.append(", recordingPlaybackChannelId=");
        builder.append(this.recordingPlaybackChannelId);
        builder.append(", channelEpgId=");
        builder.append(this.channelEpgId);
        builder.append(")");
        return builder.toString();
    }
}

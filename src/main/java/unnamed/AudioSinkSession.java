package unnamed;

import android.media.AudioTrack;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * An audio sink's state as SdkCompat reads it (media3 DefaultAudioSink's current event, listener,
 * configuration, AudioTrack, last feed time and static count of pending track releases). Not the
 * player's PlaybackSession (PlaybackRequest.kt), though SdkCompat named it so too.
 */
public final class AudioSinkSession {
    public static final AtomicInteger pendingCount = new AtomicInteger();
    public AudioSinkEvent currentEvent;
    public MessageSink listener;
    public SinkOutputSizes timing;
    public Output output;
    public long lastFeedTimeMs;

    /** Where the sink writes. */
    public static final class Output {
        public AudioTrack audioTrack;
    }
}

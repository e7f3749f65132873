package unnamed;

import androidx.media3.exoplayer.DefaultLoadControl;

import com.google.common.collect.ImmutableMap;

/**
 * media3's DefaultLoadControl, taking its buffer durations in the order of newer media3 (each for
 * streaming, then for local playback). media3 1.8.0 has one set for both: the streaming ones are
 * used; the local ones, the local prioritisation flag and the per-player target sizes have no
 * place there. Target size, back buffer and prioritisation keep media3's defaults.
 */
public final class PlayerConfig extends DefaultLoadControl {
    public PlayerConfig(BufferAllocator allocator, int minBufferMs, int minBufferForLocalPlaybackMs, int maxBufferMs,
            int maxBufferForLocalPlaybackMs, int bufferForPlaybackMs, int bufferForPlaybackForLocalPlaybackMs,
            int bufferForPlaybackAfterRebufferMs, int bufferForPlaybackAfterRebufferForLocalPlaybackMs,
            boolean prioritizeTimeForLocalPlayback, ImmutableMap<String, Integer> playerTargetBufferBytes) {
        super(allocator.allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                DEFAULT_TARGET_BUFFER_BYTES, DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS, DEFAULT_BACK_BUFFER_DURATION_MS,
                DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
    }
}

package unnamed;

import androidx.media3.exoplayer.DecoderCounters;

/** Tells an EventDispatcher's listener that its renderer was disabled, with the final counters. */
public final class VideoDisabledEvent implements Runnable {
    public final EventDispatcher dispatcher;
    public final DecoderCounters counters;
    public final int kind;

    public VideoDisabledEvent(EventDispatcher dispatcher, DecoderCounters counters, int kind) {
        this.dispatcher = dispatcher;
        this.counters = counters;
        this.kind = kind;
    }

    @Override
    public void run() {
        dispatcher.listener.onVideoDisabled(counters);
    }
}

/*
 * Forwards video renderer events to a listener by posting runnables to a handler; without a
 * listener the handler is stored as null, so every dispatch method posts nothing.
 */
package unnamed;

import android.os.Handler;

import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.video.VideoRendererEventListener;

public final class EventDispatcher {
    public final VideoRendererEventListener listener;
    public final Handler handler;

    public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
        if (listener != null) {
            // Forces a NullPointerException when a listener is given with a null handler.
            handler.getClass();
        } else {
            handler = null;
        }
        this.handler = handler;
        this.listener = listener;
    }

    public final void dispatchCounters(DecoderCounters counters) {
        synchronized (counters) {
        }
        Handler handler = this.handler;
        if (handler != null) {
            // The event runs later on the handler's thread, not in the caller's.
            handler.post(new VideoDisabledEvent(this, counters, 1));
        }
    }

    public final void dispatchInputFormat(InputFormat format) {
        Handler handler = this.handler;
        if (handler != null) {
            handler.post(new DispatchRunnable(8, this, format));
        }
    }
}

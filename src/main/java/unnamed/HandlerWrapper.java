/*
 * Thin wrapper over an Android Handler that hands out HandlerMessage holders from a shared static
 * pool, each carrying a Message obtained from the wrapped handler.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;
import androidx.media3.common.util.Assertions;

public final class HandlerWrapper {

    /**
     * Shared by all instances and accessed under its own lock.
     */
    public static final ArrayList messagePool = new ArrayList(50);

    public final Handler handler;

    public HandlerWrapper(Handler looper) {
        this.handler = looper;
    }

    public static HandlerMessage obtainPooled() {
        synchronized (messagePool) {
            if (messagePool.isEmpty()) {
                return new HandlerMessage();
            }
            // Takes the last entry so removal is constant time; an empty pool yields a new object.
            return (HandlerMessage) messagePool.remove(messagePool.size() - 1);
        }
    }

    public final HandlerMessage obtainMessage(int what, Object obj) {
        HandlerMessage handlerMessageObtainPooled = obtainPooled();
        handlerMessageObtainPooled.message = this.handler.obtainMessage(what, obj);
        return handlerMessageObtainPooled;
    }

    public final void post(Runnable runnable) {
        this.handler.post(runnable);
    }

    public final void removeMessages(int what) {
        // A what of 0 is rejected with IllegalArgumentException before anything is removed.
        Assertions.checkArgument(what != 0);
        this.handler.removeMessages(what);
    }

    public final void sendEmptyMessage(int what) {
        this.handler.sendEmptyMessage(what);
    }
}

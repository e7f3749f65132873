/*
 * Frame callback with two modes chosen by constructor. Kind 0 runs a given Runnable on the next
 * frame. Kind 1 schedules a delayed init task on the main looper after a random delay.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import androidx.profileinstaller.ProfileInstallerInitializer;

import java.util.Random;
import androidx.core.os.HandlerCompat;

public final class StartupFrameCallback implements Choreographer.FrameCallback {
    public final int kind;
    public final Object payload;

    public StartupFrameCallback(ProfileInstallerInitializer initializer, Context context) {
        this.kind = 1;
        this.payload = context;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        int kind = this.kind;
        Object context = this.payload;
        switch (kind) {
            case 0:
                ((Runnable) context).run();
                return;
            default:
                Context profileContext = (Context) context;
                // From API 28 an async handler is used, whose messages skip synchronization
                // barriers on the main looper.
                Handler handler = Build.VERSION.SDK_INT >= 28 ? HandlerCompat.createAsync(Looper.getMainLooper()) : new Handler(Looper.getMainLooper());
                Random random = new Random();
                int maxDelay = Math.max(1000, 1);
                // The delay is 5000 plus nextInt(1000), so between 5000 and 5999 ms.
                handler.postDelayed(new DelayedInit(profileContext, 1), random.nextInt(maxDelay) + 5000);
                return;
        }
    }

    public StartupFrameCallback(Runnable command) {
        this.kind = 0;
        this.payload = command;
    }
}

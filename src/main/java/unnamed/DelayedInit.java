/*
 * Runs one piece of start-up work picked by kind when posted as a Runnable; kind 1 treats value as
 * a Context and writes the app's ART profile off the calling thread, while any other kind throws.
 */
package unnamed;

import android.content.Context;

import androidx.profileinstaller.ProfileInstaller;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Delayed start-up work chosen by kind: 1 writes the app's ART profile on a background thread
 * (androidx.profileinstaller's writeInBackground).
 */
public final class DelayedInit implements Runnable {
    public final Object value;
    public final int kind;

    public DelayedInit(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                Context context = (Context) value;
                // Zero core threads and a zero keep-alive let the single worker thread end as soon
                // as the profile write finishes.
                new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>())
                        .execute(() -> ProfileInstaller.writeProfile(context));
                return;
            default:
                throw new IllegalStateException("DelayedInit kind " + kind);
        }
    }
}

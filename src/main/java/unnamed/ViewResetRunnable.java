/*
 * A Runnable that puts a view back to rest after an animation and then calls the callback's
 * onAnimationEnd. Mode 0 resets both scales to 1; any other mode resets translationX to 0. The
 * callback runs after the reset, so it sees the view already restored.
 */
package unnamed;

import android.view.View;

public final class ViewResetRunnable implements Runnable {
    public final AnimationCallback callback;
    public final int mode;
    public final View view;

    public ViewResetRunnable(View view, AnimationCallback callback, int i) {
        this.mode = i;
        this.view = view;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.mode;
        AnimationCallback callback = this.callback;
        View view = this.view;
        switch (i) {
            case 0:
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
                callback.onAnimationEnd();
                return;
            default:
                view.setTranslationX(0.0f);
                callback.onAnimationEnd();
                return;
        }
    }
}

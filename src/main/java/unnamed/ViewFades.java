/*
 * Runs fade and horizontal-slide animations on views and keeps two weak maps per view:
 * runningStates holds the AnimationState being played and runningAnimators the animator playing
 * it. A fade first compares the requested state with the stored one and returns if they are equal.
 * It then cancels any earlier animator, registers a new AnimatorSet and starts it, with an end
 * listener that receives the view and state. clearState drops both records only while the stored
 * state still equals the one it is given.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.Objects;
import kotlin.collections.CollectionsKt;

public final class ViewFades {
    public static final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator(1.5f);
    /**
     * Weak keys let a detached view be collected even if its record was never cleared.
     */
    public static final WeakHashMap runningStates = new WeakHashMap();
    public static final WeakHashMap runningAnimators = new WeakHashMap();
    public static final AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator(2.0f);

    public static void cancelAnimations(View view) {
        Animator animator = (Animator) runningAnimators.remove(view);
        if (animator != null) {
            animator.cancel();
        }
        // Also stops any ViewPropertyAnimator started through view.animate(), which the maps do
        // not track.
        view.animate().cancel();
    }

    public static void clearState(View view, AnimationState state) {
        WeakHashMap weakHashMap = runningStates;
        if (Objects.equals(weakHashMap.get(view), state)) {
            weakHashMap.remove(view);
            runningAnimators.remove(view);
            // Layer type 2 is the hardware layer that runAnimators can enable; it is removed only
            // when this record is the one cleared.
            if (view.getLayerType() == 2) {
                view.setLayerType(0, null);
            }
        }
    }

    /**
     * Hides the view and restores clip, alpha, translation and scale to their identity values.
     */
    public static void resetView(View view) {
        view.setVisibility(View.GONE);
        view.setClipBounds(null);
        view.setAlpha(1.0f);
        view.setTranslationX(0.0f);
        view.setTranslationY(0.0f);
        view.setScaleX(1.0f);
        view.setScaleY(1.0f);
    }

    public static void fadeIn(View view, int i) {
        // Bit 2 of i selects 300 ms, otherwise 250 ms; e.g. i = 7 gives 300.
        long j = (i & 2) != 0 ? 300L : 250L;
        view.getClass();
        DecelerateInterpolator decelerateInterpolator2 = decelerateInterpolator;
        // The state holds the target alpha 1 plus the current translation and scale, and it is
        // compared with the stored record before any work is done.
        AnimationState state = new AnimationState(AnimationKind.FadeIn, "fade", null, view.getTranslationX(), view.getTranslationX(), view.getTranslationY(), 1.0f, view.getScaleX(), view.getScaleY(), j);
        WeakHashMap weakHashMap = runningStates;
        if (Objects.equals(weakHashMap.get(view), state)) {
            return;
        }
        // A hidden view is set to alpha 0 and made visible first, so the fade can be seen; a
        // visible but translucent view fades from its current alpha.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() != 1.0f) {
            cancelAnimations(view);
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
            }
            runAnimators(view, state, j, decelerateInterpolator2, CollectionsKt.listOf(ObjectAnimator.ofFloat(view, "alpha", 1.0f)), true, new FadeInEndAction(7));
            return;
        }
        // An already visible, fully opaque view needs no animation; a fade-out that has not yet
        // lowered its alpha is cancelled and its stale record dropped.
        cancelAnimations(view);
        weakHashMap.remove(view);
    }

    public static void fadeOut(View view, long j, CompletionCallback callback) {
        view.getClass();
        DecelerateInterpolator decelerateInterpolator2 = decelerateInterpolator;
        AnimationState state = new AnimationState(AnimationKind.FadeOut, "fade", null, view.getTranslationX(), view.getTranslationX(), view.getTranslationY(), 0.0f, view.getScaleX(), view.getScaleY(), j);
        WeakHashMap weakHashMap = runningStates;
        if (Objects.equals(weakHashMap.get(view), state)) {
            return;
        }
        // A view that is not visible has nothing to fade: its record is dropped and the callback,
        // if any, runs at once.
        if (view.getVisibility() != View.VISIBLE) {
            weakHashMap.remove(view);
            if (callback != null) {
                callback.onComplete();
                return;
            }
            return;
        }
        cancelAnimations(view);
        runAnimators(view, state, j, decelerateInterpolator2, CollectionsKt.listOf(ObjectAnimator.ofFloat(view, "alpha", 0.0f)), true, new FadeOutEndAction(view, callback));
    }

    public static void fadeOutWithDefaults(View view, CompletionAction action, int i) {
        // Bit 2 of i picks 300 ms instead of 150, and bit 4 drops the action; e.g. i = 6 fades for
        // 300 ms with no callback.
        fadeOut(view, (i & 2) != 0 ? 300L : 150L, (i & 4) != 0 ? null : action);
    }

    public static void slideView(View view, AnimationState state, long duration, boolean fromLeft, boolean entering, CompletionCallback callback) {
        runningStates.put(view, state);
        // Unlike fades, slides run without a hardware layer on the view.
        if (view.getLayerType() == 2) {
            view.setLayerType(0, null);
        }
        ViewGroup group = view instanceof ViewGroup ? (ViewGroup) view : null;
        // Width falls back from the laid-out width to the layout params, then to the measured width.
        int width = view.getWidth();
        if (width <= 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            width = layoutParams != null ? layoutParams.width : 0;
            if (width <= 0) {
                width = view.getMeasuredWidth();
                if (width <= 0) {
                    width = 0;
                }
            }
        }
        // Only a ViewGroup with children and a known width slides; otherwise the view jumps to its
        // final alpha, its record is cleared and the callback runs immediately.
        if (group != null && group.getChildCount() != 0 && width > 0) {
            ArrayList<View> children = new ArrayList<>(group.getChildCount());
            int childCount = group.getChildCount();
            for (int index = 0; index < childCount; index++) {
                children.add(group.getChildAt(index));
            }
            // The original clipChildren value goes to the cleanup listener, while clipping is
            // forced on so children shifted past the edge stay hidden.
            boolean clipChildren = group.getClipChildren();
            group.setClipChildren(true);
            // The offset is one full width in the slide direction; e.g. width 400 sliding from the
            // left moves entering children from −400 to 0 and leaving children from 0 to −400.
            float offset = fromLeft ? -width : width;
            float startX = entering ? offset : 0.0f;
            float endX = entering ? 0.0f : offset;
            Drawable background = group.getBackground();
            // Height falls back to the parent's height, then to the screen height.
            int height = group.getHeight();
            if (height <= 0) {
                ViewParent parent = group.getParent();
                View parentView = parent instanceof View ? (View) parent : null;
                int parentHeight = parentView != null ? parentView.getHeight() : 0;
                height = parentHeight > 0 ? parentHeight : group.getResources().getDisplayMetrics().heightPixels;
            }
            SlideBackground slideBackground = new SlideBackground(background, fromLeft, entering, group.getTranslationX(), width, height);
            // Children are moved to the start offset before the animator runs, so the first frame
            // already shows them there.
            for (View child : children) {
                child.setTranslationX(startX);
            }
            slideBackground.setOffset(startX);
            group.setAlpha(1.0f);
            ValueAnimator animator = ValueAnimator.ofFloat(startX, endX);
            animator.addUpdateListener(new SlideUpdateListener(children, slideBackground, view));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(animator);
            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(decelerateInterpolator);
            animatorSet.addListener(new AnimatorCleanupListener(view, state, children, background, width, height, group, clipChildren, callback));
            // The set is registered before it starts, so cancelAnimations can find it while it
            // runs.
            runningAnimators.put(view, animatorSet);
            animatorSet.start();
            return;
        }
        view.setAlpha(entering ? 1.0f : 0.0f);
        clearState(view, state);
        callback.onComplete();
    }

    public static void runAnimators(final View view, final AnimationState state, final long j, final TimeInterpolator timeInterpolator, List list, final boolean z, final CompletionCallback callback) {
        runningStates.put(view, state);
        // When z is true the view is promoted to a hardware layer for the animation; when z is
        // false any leftover one is dropped.
        if (z) {
            if (view.getLayerType() != 2) {
                view.setLayerType(2, null);
            }
        } else if (view.getLayerType() == 2) {
            view.setLayerType(0, null);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // The listed animators play together and share the set's duration and interpolator.
        animatorSet.playTogether(list);
        animatorSet.setDuration(j);
        animatorSet.setInterpolator(timeInterpolator);
        animatorSet.addListener(new AnimationEndListener(view, state, callback));
        runningAnimators.put(view, animatorSet);
        animatorSet.start();
    }
}

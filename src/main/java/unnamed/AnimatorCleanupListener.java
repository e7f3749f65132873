/*
 * Undoes the temporary state of a view animation when its Animator stops: it drops the animator
 * from ViewFades.runningAnimators, clears the view through ViewFades.clearState, zeroes the listed
 * views' horizontal offset, resizes the drawable, restores the parent's child clipping and then
 * reports completion. onAnimationCancel only raises a flag, which onAnimationEnd reads afterwards.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

public final class AnimatorCleanupListener extends AnimatorListenerAdapter {

    /**
     * Set by onAnimationCancel; Android still calls onAnimationEnd after a cancel, so cleanup runs
     * either way but onDone is skipped.
     */
    public boolean cancelled;
    public final View view;
    public final AnimationState host;
    public final ArrayList views;
    public final Drawable drawable;
    public final int fallbackWidth;
    public final int fallbackHeight;
    public final ViewGroup parent;
    public final boolean clipChildren;
    public final CompletionCallback onDone;

    public AnimatorCleanupListener(View view, AnimationState host, ArrayList views, Drawable drawable,
                                   int fallbackWidth, int fallbackHeight, ViewGroup parent,
                                   boolean clipChildren, CompletionCallback onDone) {
        this.view = view;
        this.host = host;
        this.views = views;
        this.drawable = drawable;
        this.fallbackWidth = fallbackWidth;
        this.fallbackHeight = fallbackHeight;
        this.parent = parent;
        this.clipChildren = clipChildren;
        this.onDone = onDone;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        animator.getClass();
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        animator.getClass();
        View view = this.view;
        WeakHashMap weakHashMap = ViewFades.runningAnimators;
        // Removes the entry only while it still maps to this animator, so a newer animator
        // registered for the same view is left in place.
        if (weakHashMap.get(view) == animator) {
            weakHashMap.remove(view);
        }
        DecelerateInterpolator interpolator = ViewFades.decelerateInterpolator;
        ViewFades.clearState(view, this.host);
        Iterator it = this.views.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            next.getClass();
            View view2 = (View) next;
            view2.setTranslationX(0.0f);
        }
        Drawable drawable = this.drawable;
        if (drawable != null) {
            // Requires view to be a ViewGroup. A size of 0 or less, as before layout, falls back
            // to the stored size: width 0 with fallbackWidth 120 gives a right edge of 120.
            int width = ((ViewGroup) view).getWidth();
            Integer valueOf = Integer.valueOf(width);
            if (width <= 0) {
                valueOf = null;
            }
            int fallbackWidth = valueOf != null ? valueOf.intValue() : this.fallbackWidth;
            int height = ((ViewGroup) view).getHeight();
            Integer valueOf2 = Integer.valueOf(height);
            if (height <= 0) {
                valueOf2 = null;
            }
            drawable.setBounds(0, 0, fallbackWidth,
                    valueOf2 != null ? valueOf2.intValue() : this.fallbackHeight);
        }
        this.parent.setClipChildren(this.clipChildren);
        // Cleanup above runs on both end and cancel; only a normal finish reaches onDone.
        if (this.cancelled) {
            return;
        }
        this.onDone.onComplete();
    }
}

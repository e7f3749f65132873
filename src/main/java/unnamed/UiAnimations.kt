package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.View

// The parts of ViewFades' fades and slides.

enum class AnimationKind { FadeIn, FadeOut }

/** What a view is animating to; ViewFades leaves an equal running animation alone. */
data class AnimationState(
    val kind: AnimationKind,
    val tag: String,
    val detail: Any?,
    val translationX: Float,
    val targetTranslationX: Float,
    val translationY: Float,
    val alpha: Float,
    val scaleX: Float,
    val scaleY: Float,
    val duration: Long,
)

/** Runs when an animation has finished without being cancelled. */
fun interface CompletionCallback {
    fun onComplete()
}

/** A caller's completion of ViewFades.fadeOutWithDefaults. */
fun interface CompletionAction : CompletionCallback

/** Merged completion lambdas; the only kind created, 7, is fadeIn's, which has nothing left to do. */
class FadeInEndAction(val kind: Int) : CompletionCallback {
    override fun onComplete() = Unit
}

/** The end of a fade-out: the view is gone, then the caller's completion runs. */
class FadeOutEndAction(private val view: View, private val callback: CompletionCallback?) : CompletionCallback {
    override fun onComplete() {
        view.visibility = View.GONE
        callback?.onComplete()
    }
}

/** Ends a fade: the view's records are cleared always, the callback runs only if not cancelled. */
class AnimationEndListener(
    private val view: View,
    private val state: AnimationState,
    private val callback: CompletionCallback,
) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        // A newer animator on the same view stays registered.
        if (ViewFades.runningAnimators[view] === animation) ViewFades.runningAnimators.remove(view)
        ViewFades.clearState(view, state)
        if (!cancelled) callback.onComplete()
    }
}

/** A sliding group's background, moved with its children (the group itself stays in place). */
class SlideBackground(
    val background: Drawable?,
    val fromLeft: Boolean,
    val entering: Boolean,
    val translationX: Float,
    val width: Int,
    val height: Int,
) {
    fun setOffset(offset: Float) {
        val left = offset.toInt()
        background?.setBounds(left, 0, left + width, height)
    }
}

/** Moves the slid children and their background to the animated offset. */
class SlideUpdateListener(
    private val children: List<View>,
    private val background: SlideBackground,
    private val view: View,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val offset = animation.animatedValue as Float
        for (child in children) child.translationX = offset
        background.setOffset(offset)
        view.invalidate()
    }
}

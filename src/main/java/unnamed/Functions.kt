package unnamed

/** The common parent of the app's callback interfaces (ErrorHandler extends it). */
interface BaseCallback

/** What runs once a view animation or its reset has finished (ViewResetRunnable calls it). */
fun interface AnimationCallback {
    fun onAnimationEnd()
}

/** A size worked out from a frame's bounds (MinSideFraction: a fraction of the smaller edge). */
fun interface MeasureStrategy {
    fun measure(bounds: android.graphics.RectF): Float
}

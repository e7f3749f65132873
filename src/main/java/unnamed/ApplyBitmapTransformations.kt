package unnamed

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.CoroutineScope

/** Converts the drawable into a bitmap, passes it through the children, then rebuilds the ImageInput with it */
class ApplyBitmapTransformations(
    private val request: ImageRequest,
    private val input: ImageInput,
    private val options: ImageLoadOptions,
    private val children: List<BitmapTransformation>,
    private val cache: MemoryCache,
    private val context: PlatformContext,
) : suspend (CoroutineScope) -> ImageInput {
    override suspend fun invoke(scope: CoroutineScope): ImageInput {
        val drawable: Drawable = input.drawable

        // The drawable's own bitmap is kept only if its config (ARGB_8888 when unknown) is one of the allowed ones;
        // otherwise the drawable is redrawn into a new bitmap.
        var bitmap = if (drawable is BitmapDrawable) {
            val original = drawable.bitmap
            // A null config is treated as ARGB_8888 for the check, so such a bitmap is kept if
            // ARGB_8888 is allowed.
            val config = original.config ?: Bitmap.Config.ARGB_8888
            if (BitmapConfigs.ALLOWED.contains(config)) {
                original
            } else {
                MathUtils.decode(drawable, options.config, options.size, options.scale, options.allowInexactSize)
            }
        } else {
            MathUtils.decode(drawable, options.config, options.size, options.scale, options.allowInexactSize)
        }

        // Each child receives the previous child's output, so the order of children decides the
        // result.
        for (child in children) {
            bitmap = child.transform(bitmap, options.size)
            // Cancellation is checked after each transform, so a cancelled load stops before the
            // next child runs.
            scope.ensureActive()
        }

        val resources: Resources = context.activity.resources
        // Only the drawable changes; isSampled, source and key come unchanged from the input.
        return ImageInput(
            drawable = BitmapDrawable(resources, bitmap),
            isSampled = input.isSampled,
            source = input.source,
            key = input.key
        )
    }
}

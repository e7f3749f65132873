package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.Size

// The image loader's types as ApplyBitmapTransformations uses them (coil's ImageRequest, ExecuteResult,
// Options, Scale, Transformation, its context and its valid transformation configs).

/** A request for an image; ApplyBitmapTransformations only carries it. */
class ImageRequest

/** A loaded image: its drawable, whether it was sampled to a smaller size, its source and cache key. */
class ImageInput(val drawable: Drawable, val isSampled: Boolean, val source: CacheSource, val key: String?)

/** How to produce a bitmap: config, target size, scaling and whether an inexact size will do. */
class ImageLoadOptions(val config: Bitmap.Config, val size: Size, val scale: ImageScale, val allowInexactSize: Boolean)

/** FIT keeps the whole image inside the size, FILL covers the size. */
enum class ImageScale { FIT, FILL }

/** One transformation applied to a loaded bitmap. */
interface BitmapTransformation {
    suspend fun transform(input: Bitmap, size: Size): Bitmap
}

/** The image cache of a load; ApplyBitmapTransformations only carries it. */
interface MemoryCache

/** The context a load runs for. */
class PlatformContext(val activity: Context)

/** The bitmap configs that transformations accept. */
object BitmapConfigs {
    val ALLOWED: Set<Bitmap.Config> = setOf(Bitmap.Config.ARGB_8888, Bitmap.Config.RGBA_F16)
}

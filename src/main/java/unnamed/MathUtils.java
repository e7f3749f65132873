package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Size;

import androidx.media3.common.util.Assertions;

/** Static checks and numeric helpers (media3 Assertions and others). */
public final class MathUtils {
    private MathUtils() {
    }

    public static void checkArgument(boolean expression) {
        Assertions.checkArgument(expression);
    }

    /**
     * Draws drawable into a new bitmap of config scaled to size (coil's convertToBitmap): FIT
     * keeps it inside, FILL covers it; an inexact size never scales up. Drawables without an
     * intrinsic size count as 512 pixels.
     */
    public static Bitmap decode(Drawable drawable, Bitmap.Config config, Size size, ImageScale scale, boolean inexact) {
        int srcWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 512;
        int srcHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 512;
        double widthRatio = (double) size.getWidth() / srcWidth;
        double heightRatio = (double) size.getHeight() / srcHeight;
        double multiplier = scale == ImageScale.FIT ? Math.min(widthRatio, heightRatio) : Math.max(widthRatio, heightRatio);
        if (inexact) {
            multiplier = Math.min(multiplier, 1.0);
        }
        int width = Math.max(1, (int) Math.round(multiplier * srcWidth));
        int height = Math.max(1, (int) Math.round(multiplier * srcHeight));
        Bitmap bitmap = Bitmap.createBitmap(width, height, config == Bitmap.Config.HARDWARE ? Bitmap.Config.ARGB_8888 : config);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }
}

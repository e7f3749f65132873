package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/** Static helpers: a drawable drawn into a bitmap, the recovery action for a player error, a list's scrollbar thumb and an int clamp. */
public final class MathUtils {
    private MathUtils() {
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

    /**
     * What to do about a player error code: a blocked error is given up, behind-live-window (1002)
     * seeks to the live edge, malformed or unsupported media (3001-3004) and decoder setup failures
     * (4001, 4002) are fatal, and anything else is retried; archive playback recovers its own way.
     */
    public static RecoveryAction classify(int errorCode, boolean blocked, boolean archive) {
        if (blocked) {
            return RecoveryAction.Abort;
        }
        if (errorCode == 1002) {
            return archive ? RecoveryAction.ArchiveRecover : RecoveryAction.SeekToLiveDefault;
        }
        if (4001 <= errorCode && errorCode < 4003 || 3001 <= errorCode && errorCode < 3005) {
            return RecoveryAction.FatalStreamUnavailable;
        }
        return archive ? RecoveryAction.ArchiveRecover : RecoveryAction.ScheduleRetry;
    }

    /**
     * Sizes and places a list's scrollbar thumb: as tall as the share of the rows in view, as far down as the share
     * scrolled. Hidden while every row fits.
     */
    public static void bindThumb(RecyclerView list, View thumb) {
        int range = list.computeVerticalScrollRange();
        int extent = list.computeVerticalScrollExtent();
        int track = list.getHeight();
        if (range <= extent || track <= 0) {
            thumb.setVisibility(View.INVISIBLE);
            return;
        }
        thumb.setVisibility(View.VISIBLE);
        int height = Math.max((int) ((long) track * extent / range), 1);
        ViewGroup.LayoutParams params = thumb.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            thumb.setLayoutParams(params);
        }
        thumb.setTranslationY((float) (track - height) * list.computeVerticalScrollOffset() / (range - extent));
    }

}

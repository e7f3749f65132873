package unnamed;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/** Static helpers around arrays, channels and scopes. */
public final class ArrayUtils2 {
    private ArrayUtils2() {
    }

    /** A channel of the given capacity (the other two arguments are the defaults' mask and marker). */
    public static CombineChannel createChannel(int capacity, int mask, Object marker) {
        return new CombineChannel(capacity);
    }

    /** kotlin's setOf(vararg). */
    public static java.util.Set asSet(String[] items) {
        return kotlin.collections.SetsKt.setOf(items);
    }

    /** kotlin's joinToString for a byte array (the int is the defaults' mask). */
    public static String joinToString(byte[] bytes, CharSequence separator, CharSequence prefix, int mask) {
        return kotlin.collections.ArraysKt.joinToString(bytes, separator, prefix != null ? prefix : "", "", -1, "...", null);
    }

    /** kotlinx's ensureActive: CancellationException when the scope's job is no longer active. */
    public static void ensureActive(CoroutineScope scope) {
        CoroutineScopeKt.ensureActive(scope);
    }

    /**
     * Sizes and moves a scroll indicator beside a list (in the list's parent) to the part of the list in view;
     * hidden while the whole list fits.
     */
    public static void syncOverlay(androidx.recyclerview.widget.RecyclerView list, android.view.View indicator) {
        int range = list.computeVerticalScrollRange();
        int extent = list.computeVerticalScrollExtent();
        if (extent <= 0 || range <= extent) {
            indicator.setVisibility(android.view.View.INVISIBLE);
            return;
        }
        int height = Math.max(extent * extent / range, list.getResources().getDimensionPixelSize(com.example.teamplayer.R.dimen.scroll_indicator_min_height));
        android.view.ViewGroup.LayoutParams params = indicator.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            indicator.setLayoutParams(params);
        }
        float offset = (float) list.computeVerticalScrollOffset() * (extent - height) / (range - extent);
        indicator.setTranslationY(list.getTop() - indicator.getTop() + offset);
        indicator.setVisibility(android.view.View.VISIBLE);
    }
}

package unnamed;

/** The scroll indicator beside a list. */
public final class ScrollIndicators {
    private ScrollIndicators() {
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

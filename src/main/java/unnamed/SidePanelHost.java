/*
 * Builds and lays out a strip of side-panel columns inside a host ViewGroup. The constructor
 * assembles a hidden root frame holding a background view, an outline-clipped frame that wraps the
 * column layout, and a divider layer on top, then colors the columns. applyLayout takes a
 * PanelState and a map of panel name to pixel width, sizes the background and clip frame to the
 * summed width, places the columns end to end in PANEL_NAMES order, and finally calls
 * layoutDividers to put thin separator views at the column boundaries. Both column colors and
 * divider alpha depend on the opacity string.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class SidePanelHost {
    /**
     * Fixed left-to-right order of panel columns; layout, width sums and divider placement all
     * iterate this list, so width-map keys outside it are ignored.
     */
    public static final List PANEL_NAMES = ArrayUtils.listOf(new String[]{"menu", "categories", "channels", "channelDetails", "epg", "detail", "detailSecondary"});
    public final ViewGroup container;
    public final Dimensions dimensions;
    public final float cornerRadius;
    public String style;
    /**
     * Opacity mode read by panelColor and layoutDividers: "transparent" and "opaque" are handled
     * specially, and anything else, including the initial "semi", falls into the middle setting.
     */
    public String opacity;
    public PanelState state;
    public Map widths;
    public final FrameLayout root;
    public final FrameLayout clipLayout;
    public final FrameLayout dividerLayer;
    public final View backgroundView;
    /**
     * columnLayout and columnContent refer to the same PanelColumnLayout instance.
     */
    public final PanelColumnLayout columnLayout;
    public final PanelColumnLayout columnContent;
    /**
     * Divider views currently in dividerLayer, in left-to-right order; layoutDividers clears or
     * refills this list together with the layer's children.
     */
    public final ArrayList dividers;
    /**
     * Per-panel width given to the views inside each column; a missing entry falls back to
     * defaultWidth.
     */
    public final LinkedHashMap contentWidths;
    public ValueAnimator animator;
    public AnimationHandle animationHandle;
    /**
     * Color the current dividers were built with; it is reset to 0 whenever dividers are cleared,
     * so the next layout that needs dividers rebuilds them.
     */
    public int dividerColor;

    public SidePanelHost(MainActivity mainActivity, ViewGroup viewGroup, Dimensions dimensions) {
        this.container = viewGroup;
        this.dimensions = dimensions;
        this.cornerRadius = mainActivity.getResources().getDimension(R.dimen.corner_radius_panel);
        FrameLayout rootFrame = new FrameLayout(mainActivity);
        rootFrame.setClipChildren(false);
        rootFrame.setClipToPadding(false);
        // The host is hidden until something else shows it.
        rootFrame.setVisibility(View.GONE);
        this.root = rootFrame;
        View view = new View(mainActivity);
        view.setClickable(false);
        view.setFocusable(false);
        this.backgroundView = view;
        FrameLayout clipFrame = new FrameLayout(mainActivity);
        clipFrame.setClipChildren(true);
        clipFrame.setClipToPadding(true);
        this.clipLayout = clipFrame;
        FrameLayout dividerFrame = new FrameLayout(mainActivity);
        dividerFrame.setClipChildren(false);
        dividerFrame.setClipToPadding(false);
        this.dividerLayer = dividerFrame;
        this.style = "flat";
        this.opacity = "semi";
        this.state = new PanelState(PanelSide.Start, CollectionsKt.emptyList());
        this.widths = MapsKt.emptyMap();
        this.contentWidths = new LinkedHashMap();
        this.dividers = new ArrayList();
        // The layout gets a back-reference to this host, which applyColors later reads as the
        // controller when computing column colors.
        PanelColumnLayout panelColumnLayout = new PanelColumnLayout(this, mainActivity, new PanelCallback(25, this));
        panelColumnLayout.setClipChildren(false);
        panelColumnLayout.setClipToPadding(false);
        this.columnLayout = panelColumnLayout;
        this.columnContent = panelColumnLayout;
        // Requests each named column once, in PANEL_NAMES order, before applyColors walks the
        // layout's columns map.
        Iterator it = PANEL_NAMES.iterator();
        while (it.hasNext()) {
            this.columnContent.getColumn((String) it.next());
        }
        // Background and clip frame start at width 0, anchored to the start edge; applyLayout
        // later gives them the summed panel width.
        this.root.addView(this.backgroundView, new FrameLayout.LayoutParams(0, -1, Gravity.START));
        this.clipLayout.addView(this.columnContent, new FrameLayout.LayoutParams(-1, -1));
        this.root.addView(this.clipLayout, new FrameLayout.LayoutParams(0, -1, Gravity.START));
        // The divider layer spans the whole root and is added last, so dividers draw above the
        // background and columns.
        this.root.addView(this.dividerLayer, new FrameLayout.LayoutParams(-1, -1));
        // The root fills the host container minus panel_window_margin on every side.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        int dimensionPixelSize = dimensions.resources.getDimensionPixelSize(R.dimen.panel_window_margin);
        layoutParams.leftMargin = dimensionPixelSize;
        layoutParams.topMargin = dimensionPixelSize;
        layoutParams.rightMargin = dimensionPixelSize;
        layoutParams.bottomMargin = dimensionPixelSize;
        viewGroup.addView(this.root, layoutParams);
        // Clipping the frame to its outline confines the columns to the shape that PanelOutline
        // supplies.
        this.clipLayout.setOutlineProvider(new PanelOutline(this));
        this.clipLayout.setClipToOutline(true);
        applyColors();
    }

    /**
     * Picks a base color per panel name, then rewrites its alpha from the host's opacity while
     * keeping the RGB bits. Names are matched by hashCode and then equals, and unknown names get
     * ColorPalette.secondary.
     */
    public static final int panelColor(SidePanelHost sidePanelHost, String str) {
        int color;
        switch(str.hashCode()) {
            case -1687927773:
                if (str.equals("detailSecondary")) {
                    color = ColorPalette.secondary;
                    break;
                }
                color = ColorPalette.secondary;
                break;
            case -1335224239:
                if (str.equals("detail")) {
                    color = ColorPalette.primary;
                    break;
                }
                color = ColorPalette.secondary;
                break;
            case 100636:
                if (str.equals("epg")) {
                    color = 0;
                    break;
                }
                color = ColorPalette.secondary;
                break;
            case 3347807:
                if (str.equals("menu")) {
                    int primary = ColorPalette.primary;
                    color = -14670541;
                    break;
                }
                color = ColorPalette.secondary;
                break;
            case 741536703:
                if (str.equals("channelDetails")) {
                    color = ColorPalette.secondary;
                    break;
                }
                color = ColorPalette.secondary;
                break;
            case 1296516636:
                if (str.equals("categories")) {
                    color = ColorPalette.primary;
                    break;
                }
                color = ColorPalette.secondary;
                break;
            case 1432626128:
                if (str.equals("channels")) {
                    color = ColorPalette.secondary;
                    break;
                }
                color = ColorPalette.secondary;
                break;
            default:
                color = ColorPalette.secondary;
                break;
        }
        // A base color of 0, the "epg" case, stays fully transparent whatever the opacity.
        if (color == 0) {
            return 0;
        }
        String opacity = sidePanelHost.opacity;
        if (color == 0) {
            return 0;
        }
        // keep the RGB part and replace the alpha according to the opacity setting
        int rgb = color & 16777215;
        int alpha = (color >>> 24) & 255;
        // Example: a base alpha of 255 becomes 136 for "transparent", 255 for "opaque" and 248 for
        // any other opacity; a base alpha below 255 is kept unchanged in that last case.
        if (opacity.equals("transparent")) {
            alpha = 136;
        } else if (!opacity.equals("opaque")) {
            alpha = alpha == 255 ? 248 : alpha;
        } else {
            alpha = 255;
        }
        return rgb | (alpha << 24);
    }

    /**
     * Sizes a view to the given width at full height and offsets it from the start edge by
     * marginStart, reusing existing FrameLayout params when present.
     */
    public static void moveToStart(View view, int width, int marginStart) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        FrameLayout.LayoutParams frameParams = null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            frameParams = (FrameLayout.LayoutParams) layoutParams;
        }
        // Returning early when nothing differs avoids a setLayoutParams call, which would request
        // another layout pass.
        if (frameParams != null && frameParams.width == width && frameParams.height == -1 && frameParams.getMarginStart() == marginStart && frameParams.gravity == Gravity.START) {
            return;
        }
        // Params of any other type are discarded and replaced with fresh FrameLayout params.
        if (frameParams == null) {
            frameParams = new FrameLayout.LayoutParams(width, -1);
        }
        frameParams.width = width;
        frameParams.height = -1;
        frameParams.setMarginStart(marginStart);
        frameParams.gravity = Gravity.START;
        view.setLayoutParams(frameParams);
    }

    /**
     * Same reuse-and-skip scheme as moveToStart, but sets gravity instead of a start margin and
     * leaves any existing margin as it is.
     */
    public static void setWidthAndGravity(View view, int width, int gravity) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        FrameLayout.LayoutParams frameParams = null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            frameParams = (FrameLayout.LayoutParams) layoutParams;
        }
        if (frameParams != null && frameParams.width == width && frameParams.height == -1 && frameParams.gravity == gravity) {
            return;
        }
        if (frameParams == null) {
            frameParams = new FrameLayout.LayoutParams(width, -1);
        }
        frameParams.width = width;
        frameParams.height = -1;
        frameParams.gravity = gravity;
        view.setLayoutParams(frameParams);
    }

    /**
     * Reapplies style and opacity to the background view and recolors every column present in the
     * layout's columns map; both fields are read only at call time.
     */
    public final void applyColors() {
        String style = this.style;
        String opacity = this.opacity;
        ProbeKind.applyBackground(this.backgroundView, style, opacity, 0);
        PanelColumnLayout panelColumnLayout = this.columnLayout;
        LinkedHashMap columns = panelColumnLayout.columns;
        Set keySet = columns.keySet();
        Iterator it = keySet.iterator();
        SidePanelHost host = panelColumnLayout.controller;
        while (it.hasNext()) {
            String panelKey = (String) it.next();
            FrameLayout frameLayout = (FrameLayout) columns.get(panelKey);
            if (frameLayout != null) {
                frameLayout.setBackgroundColor(panelColor(host, panelKey));
            }
        }
    }

    /**
     * Lays out the panels for a state and a map of panel name to width in pixels; names absent
     * from the map count as width 0.
     */
    public final void applyLayout(PanelState panelState, Map map) {
        Iterator it = PANEL_NAMES.iterator();
        int totalWidth = 0;
        while (it.hasNext()) {
            Integer width = (Integer) map.get((String) it.next());
            totalWidth += width != null ? width.intValue() : 0;
        }
        // Negative widths in the map could drive the sum below 0; clamping keeps the frames from
        // getting a negative width.
        if (totalWidth < 0) {
            totalWidth = 0;
        }
        // Ordinal 0 gives START gravity and ordinal 1 END gravity; any other ordinal goes to
        // SdkCompat.unreachable and nothing is laid out.
        int ordinal = panelState.side.ordinal();
        int gravity;
        if (ordinal != 0) {
            if (ordinal != 1) {
                SdkCompat.unreachable();
                return;
            }
            gravity = Gravity.END;
        } else {
            gravity = Gravity.START;
        }
        setWidthAndGravity(this.backgroundView, totalWidth, gravity);
        setWidthAndGravity(this.clipLayout, totalWidth, gravity);
        Iterator it2 = PANEL_NAMES.iterator();
        // Columns sit end to end: with menu 200 and categories 300, menu gets margin 0, categories
        // margin 200, and each later zero-width column margin 500.
        int offset = 0;
        while (it2.hasNext()) {
            String str = (String) it2.next();
            Integer width = (Integer) map.get(str);
            int intValue = width != null ? width.intValue() : 0;
            FrameLayout column = this.columnLayout.getColumn(str);
            moveToStart(column, intValue, offset);
            // Clears any translation or fade left on a column so it shows exactly at its laid-out
            // place.
            column.setTranslationX(0.0f);
            column.setAlpha(1.0f);
            // Zero-width columns are made INVISIBLE rather than GONE, so they still take part in
            // layout.
            column.setVisibility(intValue > 0 ? View.VISIBLE : View.INVISIBLE);
            Integer contentWidth = (Integer) this.contentWidths.get(str);
            // Children get the panel's content width rather than the column width, so their size
            // stays fixed while the column width changes.
            int childWidth = contentWidth != null ? contentWidth.intValue() : defaultWidth(str);
            int childCount = column.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = column.getChildAt(i);
                moveToStart(childAt, childWidth, 0);
            }
            offset += intValue;
        }
        // Dividers are computed from the same width map, so they line up with the columns just
        // placed.
        layoutDividers(panelState, map);
    }

    /**
     * Fallback content width per panel from dimension resources; epg adds its guide and info
     * widths, and unknown names give 0.
     */
    public final int defaultWidth(String str) {
        int hashCode = str.hashCode();
        Dimensions dimensions = this.dimensions;
        switch (hashCode) {
            case 100636:
                if (str.equals("epg")) {
                    int dimensionPixelSize = dimensions.resources.getDimensionPixelSize(R.dimen.panel_epg_width);
                    return dimensions.resources.getDimensionPixelSize(R.dimen.panel_epg_info_width) + dimensionPixelSize;
                }
                return 0;
            case 3347807:
                if (str.equals("menu")) {
                    return dimensions.menuWidth();
                }
                return 0;
            case 741536703:
                if (str.equals("channelDetails")) {
                    return dimensions.resources.getDimensionPixelSize(R.dimen.panel_info_width);
                }
                return 0;
            case 1296516636:
                if (str.equals("categories")) {
                    return dimensions.resources.getDimensionPixelSize(R.dimen.panel_category_width);
                }
                return 0;
            case 1432626128:
                if (str.equals("channels")) {
                    return dimensions.channelsWidth();
                }
                return 0;
            case -1687927773:
                if (str.equals("detailSecondary")) {
                    return dimensions.detailWidth();
                }
                return 0;
            case -1335224239:
                if (str.equals("detail")) {
                    return dimensions.detailWidth();
                }
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Places a thin vertical divider after each visible panel, measured from the strip's start
     * within root, and reuses the existing divider views when their count and color are unchanged.
     */
    public final void layoutDividers(PanelState panelState, Map map) {
        PanelSide endSide = PanelSide.End;
        // When the state hides dividers, every divider view is removed and dividerColor reset to
        // 0.
        if (!panelState.showsDividers()) {
            ArrayList arrayList = this.dividers;
            if (!arrayList.isEmpty() || this.dividerLayer.getChildCount() > 0) {
                this.dividerLayer.removeAllViews();
                arrayList.clear();
            }
            this.dividerColor = 0;
            return;
        }
        // Visible panels are those with width above 0, kept in PANEL_NAMES order.
        ArrayList visiblePanels = new ArrayList();
        for (String str : (List<String>) PANEL_NAMES) {
            Integer width = (Integer) map.get(str);
            if ((width != null ? width.intValue() : 0) > 0) {
                visiblePanels.add(str);
            }
        }
        // With one visible panel or none there is nothing to separate, so the same clearing
        // happens.
        if (visiblePanels.size() < 2) {
            ArrayList arrayList = this.dividers;
            if (!arrayList.isEmpty() || this.dividerLayer.getChildCount() > 0) {
                this.dividerLayer.removeAllViews();
                arrayList.clear();
            }
            this.dividerColor = 0;
            return;
        }
        int size = visiblePanels.size();
        int totalWidth = 0;
        for (int i = 0; i < size; i++) {
            Integer width = (Integer) map.get((String) visiblePanels.get(i));
            totalWidth += width != null ? width.intValue() : 0;
        }
        PanelSide side = panelState.side;
        // Meanwhile the existing divider views keep their previous positions.
        if (side == endSide && this.root.getWidth() <= 0) {
            // width is not known yet; retry after layout
            this.root.post(new DeferredRun(6, this));
            return;
        }
        int ordinal = side.ordinal();
        int start;
        if (ordinal != 0) {
            if (ordinal != 1) {
                SdkCompat.unreachable();
                return;
            }
            // The strip ends at root's right edge: root width 1920 and panels totalling 700 give
            // start 1220, and a strip wider than root is clamped to start 0.
            start = this.root.getWidth() - totalWidth;
            if (start < 0) {
                start = 0;
            }
        } else {
            start = 0;
        }
        String opacity = this.opacity;
        // Divider alpha follows opacity, 20 for "transparent", 51 for "opaque" and 31 otherwise,
        // combined with a fixed RGB value.
        int alpha = 31;
        if (opacity.equals("transparent")) {
            alpha = 20;
        } else if (opacity.equals("opaque")) {
            alpha = 51;
        }
        int color = (alpha << 24) | 8304383;
        ArrayList<Integer> positions = new ArrayList(visiblePanels.size());
        int index = 0;
        int offset = 0;
        // Each visible panel adds its width to the running offset and gets a divider at its
        // trailing edge, the last panel included. With start 0 and widths menu 200, channels 400
        // and channelDetails 300, dividers go at 200 and 900, and the one at 600 is skipped by the
        // rule below.
        for (Object obj : CollectionUtils.toList(visiblePanels)) {
            int next = index + 1;
            if (index < 0) {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }
            String name = (String) obj;
            Integer width = (Integer) map.get(name);
            offset += width != null ? width.intValue() : 0;
            String following = (String) CollectionUtils.getOrNull(next, visiblePanels);
            // no divider between the channel list and the channel details panel
            if (!Objects.equals(name, "channels") || !Objects.equals(following, "channelDetails")) {
                positions.add(Integer.valueOf(start + offset));
            }
            index = next;
        }
        ArrayList dividerViews = this.dividers;
        int count = positions.size();
        // Divider views are recreated only when the needed count or the color changed; otherwise
        // the existing views are just moved.
        if (dividerViews.size() != count || this.dividerColor != color) {
            this.dividerLayer.removeAllViews();
            dividerViews.clear();
            this.dividerColor = color;
            // One dp converted to pixels, floored at 1 px so a divider never ends up zero pixels
            // wide.
            int thickness = this.dimensions.dpToPx(1);
            if (thickness < 1) {
                thickness = 1;
            }
            for (int i = 0; i < count; i++) {
                View view = new View(this.root.getContext());
                view.setBackgroundColor(color);
                view.setAlpha(0.85f);
                view.setClickable(false);
                view.setFocusable(false);
                this.dividerLayer.addView(view, new FrameLayout.LayoutParams(thickness, -1));
                dividerViews.add(view);
            }
        }
        // Positions are applied as translationX, so the divider layout params stay fixed at the
        // thickness and full height.
        int position = 0;
        for (Object obj2 : positions) {
            int next = position + 1;
            if (position < 0) {
                ArrayUtils.throwIndexOverflow();
                throw null;
            }
            float intValue = ((Number) obj2).intValue();
            ((View) dividerViews.get(position)).setTranslationX(intValue);
            position = next;
        }
    }
}

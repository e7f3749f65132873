/*
 * Builds and keeps up the channel panel. ensurePanel inflates its binding once and adds it to the
 * container, the setup methods wire the category and channel RecyclerViews to their adapters,
 * scroll listeners and a shared view pool, and the update methods refresh title, search line,
 * visibility and scroll indicators from PlayerViewModel and the panel's own flags. Most update
 * methods read the panel field and return without effect until ensurePanel has run. panelVisible,
 * isFiltered, searchText and allChannels are only read at update time, so a change shows once the
 * matching update method runs.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import static unnamed.UiProvidersKt.PANEL_COLOR;

public final class ChannelPanel {
    /**
     * Show/hide animation; resetState cancels and clears it.
     */
    public ValueAnimator animator;
    public final MainActivity activity;
    public final CategoryAdapter adapter;
    public final Runnable categoryFlow;
    public final ChannelAdapter channelAdapter;
    public final Runnable channelFlow;
    public final UiState uiState;
    public final Dimensions dimensions;
    public final PlayerViewModel listener;
    public final RecycledViewPool recycledPool;
    public final CoroutineScope resourceProvider;
    public final ViewGroup container;
    /**
     * Holder of the category column; scrollToIndex does nothing while it is null.
     */
    public ItemHolder headerHolder;
    public ChannelPanelBinding panel;
    public boolean isFiltered;
    /**
     * Set true in the constructor; updateVisibility shows header and list as VISIBLE when true and
     * INVISIBLE when false.
     */
    public boolean panelVisible;
    /**
     * Search text for the line under the title; blank text counts as none in updateSubtitle.
     */
    public String searchText;
    /**
     * Font names handed to ProbeKind.applyPanelStyle by both style methods.
     */
    public String regularFont = "flat";

    public String flatBoldFont = "semi";

    public float subtitleText = 1.0f;

    /**
     * When false, updateListVisibility hides the channel list's scroll indicator instead of
     * syncing it.
     */
    public boolean allChannels = true;

    public ChannelPanel(MainActivity mainActivity, ViewGroup viewGroup, PlayerViewModel playerViewModel, CoroutineScope appScope, Dimensions dimensions, ChannelAdapter channelAdapter, CategoryAdapter categoryAdapter, Runnable channelFlow, Runnable categoryFlow, UiState uiState) {
        this.activity = mainActivity;
        this.container = viewGroup;
        this.listener = playerViewModel;
        this.resourceProvider = appScope;
        this.dimensions = dimensions;
        this.channelAdapter = channelAdapter;
        this.adapter = categoryAdapter;
        this.channelFlow = channelFlow;
        this.categoryFlow = categoryFlow;
        this.uiState = uiState;
        this.panelVisible = true;
        // The pool is given to the channel list in setupPanelList and keeps at most 20 scrapped
        // views of view type 0; the loop trims any heap already longer so the cap holds from the
        // start.
        RecycledViewPool recycledViewPool = new RecycledViewPool();
        ViewPoolBucket scrapData = recycledViewPool.getScrapData(0);
        scrapData.maxScrap = 20;
        ArrayList arrayList = scrapData.scrapHeap;
        while (arrayList.size() > 20) {
            arrayList.remove(arrayList.size() - 1);
        }
        this.recycledPool = recycledViewPool;
    }

    public final void applyHeaderStyle(ItemHolder holder) {
        LinearLayout linearLayout = holder.root;
        // Same fonts as the footer, but a separate color constant instead of PANEL_COLOR.
        ProbeKind.applyPanelStyle(linearLayout, this.regularFont, this.flatBoldFont, -133296104);
    }

    public final void updateVisibility(ChannelPanelBinding channelPanelBinding) {
        // INVISIBLE rather than GONE keeps header and list taking layout space while hidden.
        int i = this.panelVisible ? View.VISIBLE : View.INVISIBLE;
        channelPanelBinding.headerLayout.setVisibility(i);
        channelPanelBinding.channelList.setVisibility(i);
        // Showing restores only the search views through updateSubtitle; the scroll indicator
        // comes back through updateListVisibility, which bindList calls right after.
        if (this.panelVisible) {
            updateSubtitle(channelPanelBinding);
            return;
        }
        channelPanelBinding.scrollIndicator.setVisibility(View.INVISIBLE);
        channelPanelBinding.searchTextContainer.setVisibility(View.INVISIBLE);
        channelPanelBinding.searchTextView.setVisibility(View.INVISIBLE);
    }

    public final void applyFooterStyle(ChannelPanelBinding binding) {
        LinearLayout linearLayout = binding.root;
        ProbeKind.applyPanelStyle(linearLayout, this.regularFont, this.flatBoldFont, PANEL_COLOR);
    }

    public final void updateSubtitle(ChannelPanelBinding binding) {
        String item = this.searchText;
        // Blank text is treated as no text, e.g. "  " hides the search line even while filtered.
        if (item != null && StringUtils.isBlank(item)) {
            item = null;
        }
        // The search line shows only when filtering is on and there is non-blank text; GONE
        // removes its space otherwise.
        boolean z = this.isFiltered && item != null;
        View searchContainer = binding.searchTextContainer;
        int i = View.VISIBLE;
        searchContainer.setVisibility(z ? View.VISIBLE : View.GONE);
        TextView textView = binding.searchTextView;
        if (!z) {
            i = View.GONE;
        }
        textView.setVisibility(i);
        // Text is set only when present, so hidden views keep their last text.
        if (item != null) {
            textView.setText(item);
        }
    }

    /**
     * Applies progress f to the category column: each child currently attached to the list goes
     * through the adapter, and title and content take f as alpha. The content also turns INVISIBLE
     * at f <= 0, so a fully faded column is not drawn.
     */
    public final void setItemAlpha(ItemHolder itemHolder, float f) {
        RecyclerView recyclerView = itemHolder.list;
        View view = itemHolder.contentLayout;
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = recyclerView.getChildAt(i);
            this.adapter.applyCollapseProgress(childAt, f);
        }
        itemHolder.titleView.setAlpha(f);
        view.setAlpha(f);
        view.setVisibility(f <= 0.0f ? View.INVISIBLE : View.VISIBLE);
    }

    public final void setupHeaderList(ItemHolder holder) {
        View view = holder.scrollIndicator;
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 0 is GradientDrawable's rectangle, here rounded by a 2 dp radius as the scroll
        // indicator's background.
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(this.dimensions.dpToPx(2));
        gradientDrawable.setColor(-12696752);
        view.setBackground(gradientDrawable);
        RecyclerView recyclerView = holder.list;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        // Ten off-screen item views are cached, and with no item animator changes show without
        // animation.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new HeaderScrollListener(this, 0));
        // The indicator can be sized only from a laid-out list, so before the first layout the
        // sync waits for a layout-change listener.
        if (recyclerView.isLaidOut() && !recyclerView.isLayoutRequested()) {
            ScrollIndicators.syncOverlay(recyclerView, view);
        } else {
            recyclerView.addOnLayoutChangeListener(new LayoutChangeListener(this, holder));
        }
    }

    public final void setupPanelList(ChannelPanelBinding channelPanelBinding) {
        View view = channelPanelBinding.scrollIndicator;
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setCornerRadius(this.dimensions.dpToPx(2));
        gradientDrawable.setColor(-12696752);
        view.setBackground(gradientDrawable);
        RecyclerView recyclerView = channelPanelBinding.channelList;
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setHasFixedSize(true);
        // The channel list caches 15 views and also draws on the shared pool capped at 20 in the
        // constructor.
        recyclerView.setItemViewCacheSize(15);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(this.channelAdapter);
        recyclerView.setRecycledViewPool(this.recycledPool);
        recyclerView.addOnScrollListener(new HeaderScrollListener(this, 1));
        // updateListVisibility reads this.panel, which ensurePanel assigns only after this method
        // returns, so on that path these calls return early.
        if (!recyclerView.isLaidOut() || recyclerView.isLayoutRequested()) {
            recyclerView.addOnLayoutChangeListener(new LayoutChangeListener(1, this));
        } else {
            updateListVisibility();
        }
        updateListVisibility();
    }

    public final ChannelPanelBinding ensurePanel() {
        ChannelPanelBinding channelPanelBinding = this.panel;
        if (channelPanelBinding == null) {
            LayoutInflater layoutInflater = this.activity.getLayoutInflater();
            ViewGroup viewGroup = this.container;
            // Inflates without attaching (false) and adds the root explicitly below, after lists,
            // texts, visibility and style are set.
            ChannelPanelBinding newBinding = ChannelPanelBinding.bind(layoutInflater.inflate(R.layout.panel_channels, viewGroup, false));
            setupPanelList(newBinding);
            updateSubtitle(newBinding);
            updateVisibility(newBinding);
            applyFooterStyle(newBinding);
            viewGroup.addView(newBinding.root);
            // Assigned last, so later calls return this same binding instead of inflating again.
            this.panel = newBinding;
            channelPanelBinding = newBinding;
        }
        return channelPanelBinding;
    }

    public final void scrollToIndex(int i) {
        ItemHolder itemHolder = this.headerHolder;
        if (itemHolder != null) {
            RecyclerView recyclerView = itemHolder.list;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
            if (linearLayoutManager != null) {
                // A laid-out list with a height is centered right away; otherwise centering waits
                // for the next layout through ScrollOnLayout, since the offset needs a measured
                // height.
                if (recyclerView.getHeight() != 0 && recyclerView.isLaidOut()) {
                    centerPosition(recyclerView, linearLayoutManager, i);
                    return;
                }
                if (recyclerView.isLaidOut() && !recyclerView.isLayoutRequested()) {
                    centerPosition(recyclerView, linearLayoutManager, i);
                    return;
                }
                recyclerView.addOnLayoutChangeListener(new ScrollOnLayout(recyclerView, linearLayoutManager, i));
            }
        }
    }

    public final void updateTitle() {
        ChannelPanelBinding channelPanelBinding = this.panel;
        if (channelPanelBinding == null) {
            return;
        }
        List list = (List) this.listener.getCategories().getValue();
        Object categoryData = null;
        int selectedIndex = ((Number) this.listener.getSelectedCategoryIndex().getValue()).intValue();
        String title = null;
        // Title choice: on the Categories screen with an in-range selected index, that category's
        // name; otherwise the category matching the profile's selected id, then the one matching
        // the current category value, then the short all-categories string. E.g. index 5 with
        // three categories falls through to the id lookups.
        if (this.listener.getScreenState().getValue() == ScreenId.Categories && selectedIndex >= 0 && selectedIndex < list.size()) {
            title = ((CategoryData) list.get(selectedIndex)).name;
        } else {
            String lastCategoryId = this.listener.getProfileRepository().getSelectedCategory();
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                Object next = it.next();
                if (Intrinsics.areEqual(((CategoryData) next).id, lastCategoryId)) {
                    categoryData = next;
                    break;
                }
            }
            CategoryData lastCategory = (CategoryData) categoryData;
            // The assignment inside the condition keeps the found name; a missing category or a
            // null name moves on to the second lookup.
            if (lastCategory == null || (title = lastCategory.name) == null) {
                categoryData = null;
                Iterator it2 = list.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        break;
                    }
                    Object next2 = it2.next();
                    if (Intrinsics.areEqual(((CategoryData) next2).id, this.listener.getProfileRepository().getCurrentCategory().getValue())) {
                        categoryData = next2;
                        break;
                    }
                }
                CategoryData activeCategory = (CategoryData) categoryData;
                if (activeCategory != null) {
                    title = activeCategory.name;
                } else {
                    title = this.activity.getString(R.string.category_all_short);
                }
            }
        }
        channelPanelBinding.categoryTitle.setText(title);
        // The count line shows the size of the current search results whichever title branch was
        // taken; the value is cast to List with no null check.
        int size = ((List) this.listener.getSearchResults().getValue()).size();
        TextView textView = channelPanelBinding.resultCount;
        textView.setText(this.activity.getString(R.string.search_results_count, Integer.valueOf(size)));
    }

    public final void updateListVisibility() {
        ChannelPanelBinding channelPanelBinding = this.panel;
        if (channelPanelBinding == null) {
            return;
        }
        View indicator = channelPanelBinding.scrollIndicator;
        if (!this.allChannels) {
            indicator.setVisibility(View.INVISIBLE);
            return;
        }
        RecyclerView recyclerView = channelPanelBinding.channelList;
        ScrollIndicators.syncOverlay(recyclerView, indicator);
    }

    /**
     * Offsets the target by half the space left after one row, taking the first attached child's
     * height as the row height: list 600 px and row 80 px give (600 - 80) / 2 = 260 px from the
     * top. With no children the row height is 0 and the offset is half the list.
     */
    public static final void centerPosition(RecyclerView recyclerView, LinearLayoutManager linearLayoutManager, int position) {
        View childAt = recyclerView.getChildAt(0);
        int height = childAt != null ? childAt.getHeight() : 0;
        linearLayoutManager.scrollToPositionWithOffset(position, (recyclerView.getHeight() - height) / 2);
    }

    /** Stops a running show/hide animation, so the panel is drawn from its rest state. */
    public final void resetState() {
        if (this.animator != null) {
            // Cleared after cancel, so a later call does nothing and a null field means no
            // animation is running.
            this.animator.cancel();
            this.animator = null;
        }
    }

    /** The header: the category title with the result count, and the search text. */
    public final void bindHeader(ChannelPanelBinding binding) {
        updateTitle();
        updateSubtitle(binding);
    }

    /** The list: header and list shown as the panel's visibility says, and the scroll indicator synced. */
    public final void bindList(ChannelPanelBinding binding) {
        updateVisibility(binding);
        updateListVisibility();
    }

    /** The category column's collapse progress (0 collapsed, 1 expanded) the last animation reached. */
    public float collapseProgress = 1.0f;

    // Used by PanelActionTask (kind 28, the panel's hide)
    /** Whether a popup shows over the panel, its dismissal, and what goes with the hide: the panel opens no popup of its own. */
    public ActivityAction isPopupShown = () -> Boolean.FALSE;
    public ActivityAction dismissPopup = () -> Unit.INSTANCE;
    public ActivityAction onHide = () -> Unit.INSTANCE;
}

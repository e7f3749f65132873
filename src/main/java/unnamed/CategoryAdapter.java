/*
 * Binds category rows for a RecyclerView list adapter and decides how much of a row to redraw from
 * the string payloads sent with a change. A "presentation" payload reapplies the holder's
 * presentation. A "focus", "drag" or "appearance" payload refreshes only the row's state through
 * bindState. A bind with none of these fills the whole row: title, count, icon, dot and separator.
 * The adapter holds shared state, of which selectedIndex decides which row binds as selected.
 * setPresentationProgress and startDragById change that state or signal rows with the matching
 * payload. applyCollapseProgress sizes one row view between its collapsed and expanded widths.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.teamplayer.R;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.ranges.RangesKt;
import androidx.recyclerview.widget.RecyclerView;

public final class CategoryAdapter extends RowListAdapter {
    /**
     * One diff callback shared by every instance and handed to the base list adapter in the
     * constructor.
     */
    public static final DiffItemCallback DIFF_CALLBACK = new DiffItemCallback(1);
    // An ActivityCallback (an Observer) in the app: its case 5 takes the clicked row's CategoryData.
    public final Observer callbacks;
    /**
     * Position of the selected row. The constructor's -1 matches no position, so no row binds as
     * selected until it is set.
     */
    public int selectedIndex;
    /**
     * Presentation progress, starting at 1. setPresentationProgress keeps it within 0 to 1.
     */
    public float progress;
    public boolean activeFocus;
    public String selectedCategoryId;
    public String displayMode;

    public CategoryAdapter(Observer categoryListener) {
        super(DIFF_CALLBACK);
        this.callbacks = categoryListener;
        this.selectedIndex = -1;
        this.progress = 1.0f;
        this.activeFocus = true;
        this.selectedCategoryId = "";
        this.displayMode = "flat";
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i, List list) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) viewHolder;
        list.getClass();
        // Checked first and independently, so a list such as ["presentation", "focus"] applies the
        // presentation and then also takes the state-only branch below.
        if (list.contains("presentation")) {
            categoryViewHolder.applyPresentation();
        }
        // State-only refresh: the row's text, icon and dot stay as they were, and only the
        // selection and state styling is redone.
        if (list.contains("focus") || list.contains("drag") || list.contains("appearance")) {
            Object j = getItem(i);
            j.getClass();
            categoryViewHolder.bindState((CategoryItem) j, i == this.selectedIndex);
        } else if (list.contains("presentation")) {
            // presentation-only payload: already applied above
        } else {
            // Full bind, used on first bind and whenever no known payload is present.
            Object j2 = getItem(i);
            j2.getClass();
            CategoryItem categoryItem = (CategoryItem) j2;
            boolean z = i == this.selectedIndex;
            GradientDrawable gradientDrawable = categoryViewHolder.dotBackground;
            // The full bind also reapplies presentation, so a fresh row matches the current
            // progress without a separate payload.
            categoryViewHolder.applyPresentation();
            int b = categoryViewHolder.getBindingAdapterPosition();
            CategoryRowBinding bindingItem = categoryViewHolder.binding;
            View view = bindingItem.separator;
            View view2 = bindingItem.dot;
            ImageView imageView = bindingItem.icon;
            TextView textView = bindingItem.count;
            // Hides the separator only on the last row. For example, with 5 items, position 4 is
            // GONE and positions 0 to 3 stay visible. A negative position (no adapter position
            // yet) keeps it visible.
            view.setVisibility((b < 0 || b != categoryViewHolder.adapter.getItemCount() - 1) ? View.VISIBLE : View.GONE);
            CategoryData categoryData = categoryItem.data;
            String str = categoryData.name;
            bindingItem.title.setText(str);
            String str2 = categoryData.id;
            int i2 = categoryData.count;
            // The count badge shows only for a positive count on any id other than "__search__". A
            // count of 0 or the search row hides it.
            if (!Objects.equals(str2, "__search__") && i2 > 0) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(String.valueOf(i2));
            } else {
                textView.setVisibility(View.GONE);
            }
            // resolveIcon returns a pair: first, a drawable resource id, and second, a flag saying
            // whether the icon keeps its own colours.
            ValuePair iconInfo = ChannelTextUtil.resolveIcon(str2, str, categoryItem.iconHint);
            int intValue = ((Number) iconInfo.first).intValue();
            boolean booleanValue = ((Boolean) iconInfo.second).booleanValue();
            // Stored on the holder so that later state binds can tell whether to tint the icon.
            categoryViewHolder.keepIconColors = booleanValue;
            imageView.setImageResource(intValue);
            // Clearing the filter here undoes any tint left from an earlier bind of a recycled
            // holder.
            if (booleanValue) {
                imageView.clearColorFilter();
            }
            if (categoryItem.showDot) {
                view2.setVisibility(View.VISIBLE);
                // Reuses the holder's own GradientDrawable for the dot instead of allocating one
                // per bind.
                gradientDrawable.setColor(-13315175);
                view2.setBackground(gradientDrawable);
            } else {
                view2.setVisibility(View.GONE);
            }
            // Runs last, so selection and state styling sit on top of the freshly bound content.
            categoryViewHolder.bindState(categoryItem, z);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        viewGroup.getClass();
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category, viewGroup, false);
        int i2 = R.id.activeDot;
        View f = ViewFinder.findChildById(inflate, R.id.activeDot);
        if (f != null) {
            i2 = R.id.catContent;
            LinearLayout linearLayout = (LinearLayout) ViewFinder.findChildById(inflate, R.id.catContent);
            if (linearLayout != null) {
                i2 = R.id.catTextContainer;
                LinearLayout linearLayout2 = (LinearLayout) ViewFinder.findChildById(inflate, R.id.catTextContainer);
                if (linearLayout2 != null) {
                    LinearLayout linearLayout3 = (LinearLayout) inflate;
                    i2 = R.id.itemSeparator;
                    View f2 = ViewFinder.findChildById(inflate, R.id.itemSeparator);
                    if (f2 != null) {
                        i2 = R.id.ivIcon;
                        ImageView imageView = (ImageView) ViewFinder.findChildById(inflate, R.id.ivIcon);
                        if (imageView != null) {
                            i2 = R.id.tvCatCount;
                            TextView textView = (TextView) ViewFinder.findChildById(inflate, R.id.tvCatCount);
                            if (textView != null) {
                                i2 = R.id.tvCatName;
                                TextView textView2 = (TextView) ViewFinder.findChildById(inflate, R.id.tvCatName);
                                if (textView2 != null) {
                                    // The inflated root itself is the row's LinearLayout. The
                                    // binding receives the root and every child found above.
                                    return new CategoryViewHolder(this, new CategoryRowBinding(linearLayout3, f, linearLayout, linearLayout2, f2, imageView, textView, textView2, 1));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above failed. It builds the message from the
        // resource name of the missing id.
        Exceptions.raise("Missing required view with ID: ".concat(inflate.getResources().getResourceName(i2)));
        return null;
    }

    /**
     * Uses clamped progress c: the side margin s is c × 10dp, and the width is the collapsed width
     * plus c times the gap to the expanded width, minus 2s. For example, at density 2 with
     * collapsed 100px, expanded 300px and f 0.5: s = 10 and width = 200 − 20 = 180.
     */
    public final void applyCollapseProgress(View view, float f) {
        view.getClass();
        Resources resources = view.getResources();
        int dimensionPixelSize = resources.getDimensionPixelSize(R.dimen.panel_category_collapsed_width);
        int dimensionPixelSize2 = resources.getDimensionPixelSize(R.dimen.panel_category_width);
        float f2 = resources.getDisplayMetrics().density * 10.0f;
        int s = (int) (RangesKt.coerceIn(f, 0.0f, 1.0f) * f2);
        int s2 = (int) (RangesKt.coerceIn(f, 0.0f, 1.0f) * (dimensionPixelSize2 - dimensionPixelSize) + dimensionPixelSize) - s * 2;
        // Keeps the width at least 1px when the margins would eat the whole width.
        if (s2 < 1) {
            s2 = 1;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // With no layout params, the method leaves the view untouched, including the text fade and
        // separator alpha below.
        if (layoutParams != null) {
            // With plain LayoutParams, only the width is updated and the margins are skipped.
            ViewGroup.MarginLayoutParams marginLayoutParams = layoutParams instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) layoutParams : null;
            int i = layoutParams.width;
            boolean z = i != s2;
            if (i != s2) {
                layoutParams.width = s2;
            }
            boolean marginsChanged = true;
            boolean z2 = marginLayoutParams != null;
            if (z2 && (marginLayoutParams.getMarginStart() != s || marginLayoutParams.getMarginEnd() != s)) {
                marginLayoutParams.setMarginStart(s);
                marginLayoutParams.setMarginEnd(s);
            } else {
                marginsChanged = false;
            }
            // setLayoutParams triggers a layout pass, so it runs only when the width or the
            // margins actually changed.
            if (marginsChanged | z) {
                view.setLayoutParams(layoutParams);
            }
            View findViewById = view.findViewById(R.id.catTextContainer);
            if (findViewById != null) {
                // Uses the raw f, not the clamped one. The text slides left by up to 8dp: at f = 0
                // and density 2 that is −16px, and at f = 1 it is 0. The text becomes INVISIBLE at
                // f ≤ 0, which keeps its space.
                findViewById.setAlpha(f);
                findViewById.setTranslationX(((1.0f - f) * (-resources.getDisplayMetrics().density)) * 8.0f);
                findViewById.setVisibility(f <= 0.0f ? View.INVISIBLE : View.VISIBLE);
            }
            View findViewById2 = view.findViewById(R.id.itemSeparator);
            if (findViewById2 != null) {
                // The separator fades with the clamped progress.
                findViewById2.setAlpha(RangesKt.coerceIn(f, 0.0f, 1.0f));
            }
        }
    }

    /**
     * Finds the first item in the current list whose data.id equals str and refreshes only that
     * row with the "drag" payload, which takes the state-only bind path. A null id or an id that
     * is not found does nothing. With duplicate ids, only the first match is refreshed.
     */
    public final void startDragById(String str) {
        Integer valueOf;
        if (str != null) {
            List list = getCurrentList();
            list.getClass();
            Iterator it = list.iterator();
            int i = 0;
            while (true) {
                if (!it.hasNext()) {
                    i = -1;
                    break;
                } else if (Objects.equals(((CategoryItem) it.next()).data.id, str)) {
                    break;
                } else {
                    i++;
                }
            }
            if (i >= 0) {
                valueOf = Integer.valueOf(i);
            } else {
                valueOf = null;
            }
            if (valueOf != null) {
                valueOf.intValue();
                notifyItemChanged(valueOf.intValue(), "drag");
            }
        }
    }

    /**
     * Clamps f before comparing, so 1.4 becomes 1.0 and changes nothing if progress is already 1.
     * With z false, or an empty list, the new value is stored but no row is told to redraw.
     */
    public final void setPresentationProgress(float f, boolean z) {
        float s = RangesKt.coerceIn(f, 0.0f, 1.0f);
        if (this.progress != s) {
            this.progress = s;
            if (z && getItemCount() > 0) {
                notifyItemRangeChanged(0, getItemCount(), "presentation");
            }
        }
    }
}

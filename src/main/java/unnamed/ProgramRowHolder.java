/*
 * Renders one program row in a RecyclerView. bind writes the time label, the title, the badge and
 * the visibility flags. It then computes the label width and a font-scaled gap to place the title
 * and progress frame, and sizes the progress bar. It ends with applyStyle, which sets alpha, text
 * colors and chip or card backgrounds from the variant, the selection and the item flags. The
 * three GradientDrawables are made once per holder and changed on later binds, so each branch
 * overwrites what an earlier row left.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.teamplayer.R;

import java.time.format.DateTimeFormatter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row view holder with a time label, a title, badges and a progress bar,
 * drawn in the "card", "broadcast", "outline" or plain variant.
 */
public final class ProgramRowHolder extends RecyclerView.ViewHolder {

    public final CardViews views;
    public final ThemePreferences style;
    /**
     * Attached to cardFrame once here; applyStyle recolors it in place, so its state carries over
     * between binds.
     */
    public final GradientDrawable cardBackground;
    /**
     * Shared by both badge branches in bind, which reset its radius and color each time the badge
     * shows.
     */
    public final GradientDrawable labelBackground;
    /**
     * Chip drawn behind the time label for the card, broadcast and outline variants.
     */
    public final GradientDrawable strokeBackground;
    /**
     * Cached display density used by dp and for chip radius and stroke width.
     */
    public final float density;

    public ProgramRowHolder(ThemePreferences style, CardViews views) {
        super(views.root);
        this.style = style;
        this.views = views;
        View root = views.root;

        this.cardBackground = new GradientDrawable();
        this.cardBackground.setCornerRadius(root.getResources().getDimension(R.dimen.corner_radius_panel));

        this.labelBackground = new GradientDrawable();
        this.strokeBackground = new GradientDrawable();
        this.strokeBackground.setShape(0); // rectangle

        this.density = root.getResources().getDisplayMetrics().density;

        views.cardFrame.setBackground(cardBackground);

        // Click listener on root
        root.setOnClickListener(new ClickListener(5, this, style));
    }

    /**
     * Apply current preferences variant styling (card/broadcast/outline).
     */
    public final void applyStyle(ItemModel item, boolean isSelected) {
        String variant;

        // Feeds both the card frame styling and the chip colors below.
        boolean bordered = ProbeKind.logicalAnd(isSelected, style.bordered);

        // Card styling
        variant = style.variant;
        boolean isCard = variant.equals("card");
        variant = style.variant;
        boolean isBroadcast = variant.equals("broadcast");
        variant = style.variant;
        boolean isOutline = variant.equals("outline");

        if (bordered) {
            ProbeKind.applyItemStyle(
                views.cardFrame,
                cardBackground,
                style.variant,
                true,
                false,
                false,
                0.0F,
                0,
                ResultUtils.withAlpha(AppColors.ACCENT, ChannelTextUtil.darkMode ? 0.4F : 0.2F),
                2062816
            );
        } else {
            // Undoes a border from an earlier bind of this recycled view: color, stroke, scale and
            // elevation go back to neutral.
            cardBackground.setColor(0);
            cardBackground.setStroke(0, 0);
            views.cardFrame.setScaleX(1.0F);
            views.cardFrame.setScaleY(1.0F);
            views.cardFrame.setTranslationZ(0.0F);
        }

        // Alpha for root
        boolean dim = (!isSelected && item.focused && !style.compact);
        // A focused, unselected row in a non-compact style gets 0.78 for card, 0.86 for broadcast,
        // 0.9 for outline and 0.65 for any other variant; every other row keeps 1.0.
        float alpha = dim ? (isCard ? 0.78F : (isBroadcast ? 0.86F : (isOutline ? 0.9F : 0.65F))) : 1.0F;
        views.root.setAlpha(alpha);

        // Card, broadcast and outline variants draw the time label as a chip
        boolean styledLabel = isCard || isBroadcast || isOutline;

        // Colors are chosen by selection first, then active, then focused; styledLabel switches to
        // a separate palette for chip variants.
        if (isSelected) {
            // Selected: bright text
            views.titleView.setTextColor(
                (!item.active || styledLabel) ? -1249548 : -13315175
            );
            int labelColor;
            // For a selected row the variant decides the label color before the active flag, which
            // only matters for plain rows.
            if (isCard) {
                labelColor = -1642241;
            } else if (isOutline || isBroadcast) {
                labelColor = -11497217;
            } else if (!item.active) {
                labelColor = -1249548;
            } else {
                labelColor = -14313362;
            }
            views.labelView.setTextColor(labelColor);
        } else if (item.active) {
            // Active but not selected: dimmer
            views.titleView.setTextColor(styledLabel ? -7827292 : -13315175);
            views.labelView.setTextColor(styledLabel ? -11497217 : -14313362);
        } else if (item.focused) {
            // Focused but not active
            views.titleView.setTextColor(-1249548);
            views.labelView.setTextColor(styledLabel ? -7827292 : -10854024);
        } else {
            views.titleView.setTextColor(-1249548);
            views.labelView.setTextColor(styledLabel ? -7827292 : -11906968);
        }

        // Label background with stroke (for card/broadcast/outline variants)
        if (!isCard && !isBroadcast && !isOutline) {
            views.labelView.setBackground(null);
            views.labelView.setPadding(0, 0, 0, 0);
        } else {
            // At density 2 this gives a 10 px radius for broadcast and outline and 18 px for card.
            strokeBackground.setCornerRadius(density * (isBroadcast || isOutline ? 5.0F : 9.0F));
            // Fill and stroke colors each depend on variant and bordered, checked outline first,
            // then broadcast, then the card fallback.
            strokeBackground.setColor(
                (isOutline && bordered) ? 169222194 :
                (isOutline ? 33554432 :
                (isBroadcast && bordered) ? 303307298 :
                (isBroadcast ? 135008280 :
                (bordered ? 539321323 : 369889304))));
            // One density-scaled pixel, truncated to int and never below 1, so density 0.75 still
            // draws a 1 px stroke.
            int strokeWidth = (int) density;
            strokeBackground.setStroke(
                strokeWidth >= 1 ? strokeWidth : 1,
                (isOutline && bordered) ? -4729345 :
                (isOutline ? 1082046207 :
                ((isBroadcast && bordered) ? -11497217 :
                (isBroadcast ? 860515734 :
                (bordered ? 1149155071 : 452984831)))));
            views.labelView.setBackground(strokeBackground);
            // bind adds this horizontal padding itself as labelPadding, because it measures the
            // label before applyStyle runs.
            views.labelView.setPadding(dp(6), dp(2), dp(6), dp(2));
        }
    }

    /**
     * Bind item data to views.
     */
    public final void bind(ItemModel item, boolean isSelected, boolean isLive) {
        Integer badgeColor = item.badgeColor;
        String badgeText = item.badgeText;
        boolean active = item.active;
        EpgProgram target = item.target;
        CardViews v = this.views;
        TextView labelView = v.labelView;
        View progressBar = v.progressBar;
        TextView titleView = v.titleView;
        View progressFrame = v.progressFrame;
        View root = v.root;
        TextView badgeView = v.badgeView;

        String timeLabel = item.timeLabel;
        // Without a preset label, the program start time is formatted instead.
        if (timeLabel == null) {
            DateTimeFormatter formatter = TimeFormats.formatter;
            timeLabel = TimeFormats.format(target.getStartMs());
        }
        labelView.setText(timeLabel);
        titleView.setText(target.getTitle());
        v.divider.setVisibility(isLive ? View.GONE : View.VISIBLE);
        View inactiveBadge = v.inactiveBadge;
        boolean focused = item.focused;
        ThemePreferences style = this.style;
        // The inactive badge shows only for a focused, inactive row in compact style.
        inactiveBadge.setVisibility(focused && style.compact && !active ? View.VISIBLE : View.GONE);
        v.tagView.setVisibility(item.showTag ? View.VISIBLE : View.GONE);
        v.markerView.setVisibility(item.showMarker ? View.VISIBLE : View.GONE);

        BadgeInfo badge = item.badge;
        GradientDrawable background = this.labelBackground;
        // A badge object takes priority; badgeText with badgeColor is used only when badge is null
        // and both are set, otherwise the badge view is hidden.
        if (badgeText != null && badgeColor != null && badge == null) {
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(badgeText);
            badgeView.setTextColor(-1);
            // Radius is 4 dp in pixels, for example 8 px at density 2.
            background.setCornerRadius(root.getResources().getDisplayMetrics().density * 4.0F);
            background.setColor(badgeColor.intValue());
            badgeView.setBackground(background);
        } else if (badge != null) {
            Context context = root.getContext();
            BadgeStyle badgeStyle = BadgeFactory.create(context, badge);
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setText(badgeStyle.label);
            badgeView.setTextColor(-1);
            background.setCornerRadius(root.getResources().getDisplayMetrics().density * 4.0F);
            background.setColor(badgeStyle.color);
            badgeView.setBackground(background);
        } else {
            badgeView.setVisibility(View.GONE);
        }

        String variant = style.variant;
        boolean isCard = variant.equals("card");
        variant = style.variant;
        boolean isBroadcast = variant.equals("broadcast");
        variant = style.variant;
        boolean isOutline = variant.equals("outline");

        // Gap between time label and title follows the font scale
        float fontScale = root.getResources().getConfiguration().fontScale;
        int gap;
        // At density 2, fontScale 1.15 gives dp(12) = 24 px, 0.85 gives 16 px, and anything
        // strictly between 0.9 and 1.1 gives 20 px.
        if (fontScale >= 1.1F) {
            gap = dp(12);
        } else if (fontScale <= 0.9F) {
            gap = dp(8);
        } else {
            gap = dp(10);
        }
        // dp(12) stands for the dp(6) padding on each side of the chip.
        int labelPadding = !isCard && !isBroadcast && !isOutline ? 0 : dp(12);
        Paint paint = labelView.getPaint();
        CharSequence text = labelView.getText();
        String labelString;
        if (text != null) {
            labelString = text.toString();
        } else {
            labelString = null;
        }
        // Measures the text already set on labelView, with null read as ""; 83.4 px of text plus
        // 24 px padding rounds up to 108.
        int labelWidth = (int) (float) Math.ceil(paint.measureText(labelString == null ? "" : labelString) + labelPadding);

        ViewGroup.LayoutParams labelParams = labelView.getLayoutParams();
        LinearLayout.LayoutParams linearLabelParams;
        if (labelParams instanceof LinearLayout.LayoutParams) {
            linearLabelParams = (LinearLayout.LayoutParams) labelParams;
        } else {
            linearLabelParams = null;
        }
        // Layout params are reassigned only when they differ, since setLayoutParams requests a new
        // layout; params that are not LinearLayout params are left alone.
        if (linearLabelParams != null && linearLabelParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            linearLabelParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            labelView.setLayoutParams(linearLabelParams);
        }
        // Keeps the label on one centered line, ellipsized at the end rather than wrapped.
        labelView.setMinWidth(0);
        labelView.setMaxLines(1);
        labelView.setEllipsize(TextUtils.TruncateAt.END);
        labelView.setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        ViewGroup.MarginLayoutParams titleMargins;
        if (titleParams instanceof LinearLayout.LayoutParams) {
            titleMargins = (LinearLayout.LayoutParams) titleParams;
        } else {
            titleMargins = null;
        }
        if (titleMargins != null && titleMargins.getMarginStart() != gap) {
            titleMargins.setMarginStart(gap);
            titleView.setLayoutParams(titleMargins);
        }

        // The progress frame starts after the time label
        ViewGroup.LayoutParams frameParams = progressFrame.getLayoutParams();
        ViewGroup.MarginLayoutParams frameMargins = null;
        if (frameParams instanceof LinearLayout.LayoutParams) {
            frameMargins = (LinearLayout.LayoutParams) frameParams;
        }
        if (frameMargins != null) {
            // With the numbers above, 108 + 20 gives a start margin of 128 px.
            int marginStart = labelWidth + gap;
            if (frameMargins.getMarginStart() != marginStart) {
                frameMargins.setMarginStart(marginStart);
                progressFrame.setLayoutParams(frameMargins);
            }
        }

        if (active) {
            progressFrame.setVisibility(View.VISIBLE);
            float progress = item.progress;
            int width = progressFrame.getWidth();
            if (width > 0) {
                ViewGroup.LayoutParams barParams = progressBar.getLayoutParams();
                // Bar width is the progress percent of the frame width, truncated: a 300 px frame
                // at 42.5 gives 127 px.
                int barWidth = (int) (width * progress / 100.0F);
                if (barParams.width != barWidth) {
                    barParams.width = barWidth;
                    progressBar.setLayoutParams(barParams);
                }
            } else {
                // Not laid out yet: size the bar once the frame has a width
                progressFrame.post(new DeferredLayoutTask(this, progress, 1));
            }
        } else {
            progressFrame.setVisibility(View.GONE);
        }
        // Styling runs after the data and layout, with the same item and selection flag.
        applyStyle(item, isSelected);
    }

    public final int dp(int value) {
        // Truncates rather than rounds: density 2.625 × 6 = 15.75 gives 15 px.
        return (int) (density * value);
    }
}

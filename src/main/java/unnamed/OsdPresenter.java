/*
 * Builds and styles an on-screen display overlay inside a container FrameLayout and binds channel
 * data into it. setSize picks a layout by style and size. When needed it inflates that layout into
 * the container, collects its child views into the shared OsdViews holder and runs applyStyles. It
 * then binds either the current channel or a default state, and starts an update coroutine if none
 * is active. applyStyles reads the size, style, background and opacity strings and restyles a
 * fixed set of reused GradientDrawable instances, so a later call overwrites an earlier look
 * instead of creating new drawables. bindItem builds an OsdState from cached programme data and
 * may start coroutines for channel switching and for loading programme data.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.teamplayer.R;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlin.ranges.RangesKt;

/**
 * Display state lives in public, unsynchronised fields, so the settings strings (size, style,
 * background, opacity) must be written before setSize or applyStyles reads them.
 */
public final class OsdPresenter {

    /**
     * Root of the currently inflated layout. It is null until setSize first inflates one, and
     * bindItem and bindDefault do nothing while it is null.
     */
    public View osdView;

    /**
     * Channel last passed to bindItem, or null after bindDefault; setSize rebinds it after a
     * re-inflation or a same-size refresh.
     */
    public Channel currentItem;

    /**
     * Reset to 0 by refreshNowPlaying each time the now-playing data is refreshed.
     */
    public long position;

    /**
     * Holds the current channel's epgId as set by refreshNowPlaying, or null when the view model
     * has no current channel.
     */
    public String currentTitle;

    public Job hideJob;

    /**
     * Update coroutine started at the end of setSize. Whether it is active decides if setSize
     * rebinds and if it launches a new one.
     */
    public Job updateJob;

    /**
     * Coroutine started by bindItem to load programme data; it is cancelled before a replacement
     * is launched and by cancelJobs.
     */
    public Job imageJob;

    /**
     * Cleared to 0 just before each new update coroutine is launched.
     */
    public long updateStart;

    /**
     * Parent that holds only the inflated layout; setSize removes all of its children before
     * adding a new one.
     */
    public final FrameLayout container;

    public final PlayerViewModel viewModel;

    public final CoroutineScope scope;

    public final LayoutInflater inflater;

    /**
     * Source of cached programme targets keyed by epgId and of the visible-channel list used when
     * switching channels.
     */
    public final OsdCache osdCache;

    /**
     * Supplies the sizes, stroke width and corner radii used for padding, margins and drawables,
     * built from the container's resources.
     */
    public final Dimensions dimens;

    /**
     * Builds the OsdState objects that views.bind renders, either for a channel with cached
     * programme data or for the default display.
     */
    public final OsdStateBuilder stateBuilder;

    /**
     * Shared holder of the child views looked up after each inflation, plus animators and
     * bound-state fields; setSize refills it and resets its bound state.
     */
    public final OsdViews views;

    /**
     * Empty until the first setSize, and setStyle skips re-inflation while it is blank. Only
     * "compact" and "large" are matched; any other value is treated as the standard size.
     */
    public String size = "";

    /**
     * Matched against "broadcast" and "outline"; any other value, including the default, follows
     * the classic branches in applyStyles.
     */
    public String style = "classic";

    /**
     * Style in effect at the last inflation; when it differs from style, setSize inflates again
     * even if the size is unchanged.
     */
    public String lastStyle = "";

    /**
     * "flat" skips the whole overlay stage at the end of applyStyles; "aurora", "outline", "card"
     * and "panel" each get their own fill, stroke, layers and inset there.
     */
    public String background = "flat";

    /**
     * "semi" and "opaque" take the framed-card branch of applyStyles; any other value, including
     * the default, keeps the gradient backdrop visible.
     */
    public String opacity = "transparent";

    /**
     * Default content corner radius in pixels, derived in the constructor from the display
     * density.
     */
    public final float cornerRadius;
    /**
     * Content fill when opacity is opaque and the style is not outline.
     */
    public final int solidColor;
    /**
     * Content fill when opacity is semi and the style is not outline.
     */
    public final int semiColor;

    /**
     * Reused background of the content layout. Each applyStyles call restyles it in place, and the
     * overlay stage may wrap it in layers or an inset.
     */
    public final GradientDrawable baseDrawable;

    /**
     * Three-stop top-to-bottom gradient that the aurora background layers over the base, with its
     * corner radius matched to the base.
     */
    public final GradientDrawable shadeDrawable;

    /**
     * Narrow accent strip drawn along the start edge for the card background.
     */
    public final GradientDrawable cardDrawable;

    /**
     * Strip drawn along the bottom edge for the panel background.
     */
    public final GradientDrawable panelDrawable;

    /**
     * Bottom strip for the aurora background, inset from both sides.
     */
    public final GradientDrawable auroraDrawable;

    /**
     * Background of the logo container, restyled per style.
     */
    public final GradientDrawable badgeDrawable;

    /**
     * Background of the channel number view. The overlay stage may add a stroke on top of the look
     * set by the style stage.
     */
    public final GradientDrawable dotDrawable;

    /**
     * Background of the next-programme row; it is not attached when the classic style is used at a
     * non-large size.
     */
    public final GradientDrawable nextDrawable;

    /**
     * Progress track background; its corner radius is half the track height, which gives rounded
     * ends.
     */
    public final GradientDrawable progressTrackDrawable;

    /**
     * Progress fill background, rounded the same way as the track.
     */
    public final GradientDrawable progressFillDrawable;

    /**
     * Only the view model is null-checked. The container's resources and context are read at once
     * to build Dimensions, OsdStateBuilder, OsdViews and the corner radius.
     */
    public OsdPresenter(FrameLayout frameLayout, PlayerViewModel playerViewModel, CoroutineScope appScope, LayoutInflater layoutInflater, OsdCache osdCache) {
        Objects.requireNonNull(playerViewModel);
        this.container = frameLayout;
        this.viewModel = playerViewModel;
        this.scope = appScope;
        this.inflater = layoutInflater;
        this.osdCache = osdCache;
        this.dimens = new Dimensions(Objects.requireNonNull(frameLayout.getResources()));
        this.stateBuilder = new OsdStateBuilder(playerViewModel, osdCache, Objects.requireNonNull(frameLayout.getContext()));
        this.views = new OsdViews(frameLayout, dimens);
        // The radius is 16 times the display density, so density 2.0 gives 32 pixels and density
        // 3.0 gives 48.
        this.cornerRadius = this.container.getResources().getDisplayMetrics().density * 16.0f;
        this.solidColor = -133427692;
        this.semiColor = -1727263212;
        this.baseDrawable = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE, as in the other setShape calls here.
        this.shadeDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{1716556031, 857681480, 0});
        this.shadeDrawable.setShape(0);
        new LayerDrawable(new Drawable[]{this.baseDrawable, this.shadeDrawable});
        this.cardDrawable = new GradientDrawable();
        this.cardDrawable.setShape(0);
        this.panelDrawable = new GradientDrawable();
        this.panelDrawable.setShape(0);
        this.auroraDrawable = new GradientDrawable();
        this.auroraDrawable.setShape(0);
        this.badgeDrawable = new GradientDrawable();
        this.dotDrawable = new GradientDrawable();
        this.nextDrawable = new GradientDrawable();
        this.progressTrackDrawable = new GradientDrawable();
        this.progressFillDrawable = new GradientDrawable();
    }

    // Replaces the alpha byte of a color with the given value, clamped to 0..255.
    public static int withAlpha(int color, int alpha) {
        // The low 24 colour bits are kept and the clamped alpha is shifted into the top byte. For
        // example, colour 0x12345678 with alpha 128 gives 0x80345678; alpha 300 is clamped to 255
        // and alpha -5 to 0.
        return (color & 16777215) | (RangesKt.coerceIn(alpha, 0, 255) << 24);
    }

    /**
     * Resets shape, fill, corner radius and stroke on a reused drawable, so every property from an
     * earlier style is overwritten; a stroke width of 0 leaves no visible border.
     */
    public static void styleDrawable(GradientDrawable gradientDrawable, int color, float radius, int strokeWidth, int strokeColor) {
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(radius);
        gradientDrawable.setStroke(strokeWidth, strokeColor);
    }

    /**
     * Repaints the inflated layout from the current size, style, opacity and background in three
     * stages. The first sets the content backdrop with its margins and padding. The second sets
     * colours and drawables for badges, text, the next row and the progress bar. Unless background
     * is flat, a third overlay stage replaces the content background and adds padding. Every
     * lookup is null-checked because it touches only views the current layout has. setSize calls
     * it after storing size and lastStyle.
     */
    public final void applyStyles() {
        View view = this.osdView;
        // The backdrop and content are looked up fresh from osdView rather than from views, so
        // both are null when no layout has been inflated.
        View gradientBg = view != null ? view.findViewById(R.id.vOsdGradientBg) : null;
        View view2 = this.osdView;
        LinearLayout content = view2 != null ? (LinearLayout) view2.findViewById(R.id.llOsdContent) : null;
        int horizontalPadding;
        // Padding for the gradient branch: compact gives dimens.dp(32) sides and dimens.dp(20)
        // bottom, large gives dimens.dp(48) and dimens.dp(36), and any other size gives
        // dimens.dp(40) and dimens.dp(24).
        if (Objects.equals(this.size, "compact")) {
            horizontalPadding = this.dimens.dp(32);
        } else {
            horizontalPadding = this.dimens.dp(Objects.equals(this.size, "large") ? 48 : 40);
        }
        int bottomPadding;
        if (Objects.equals(this.size, "compact")) {
            bottomPadding = this.dimens.dp(20);
        } else if (Objects.equals(this.size, "large")) {
            bottomPadding = this.dimens.dp(36);
        } else {
            bottomPadding = this.dimens.dp(24);
        }
        float radius = this.cornerRadius;
        // Opacity other than semi or opaque shows the gradient backdrop and paints the content
        // with a light or theme-tinted fill. Semi and opaque hide the backdrop and draw a framed
        // card instead.
        if (!Objects.equals(this.opacity, "semi") && !Objects.equals(this.opacity, "opaque")) {
            if (gradientBg != null) {
                gradientBg.setVisibility(View.VISIBLE);
            }
            if (gradientBg != null) {
                gradientBg.setBackgroundResource(R.drawable.osd_gradient_bg_tall);
            }
            if (content != null) {
                if (Objects.equals(this.style, "outline")) {
                    // Outline keeps an almost clear fill with a thin tinted border and rounder
                    // corners than the other styles.
                    styleDrawable(this.baseDrawable, withAlpha(-133427692, 8), this.dimens.dp(18), this.dimens.strokeWidth(), withAlpha(-11497217, 114));
                    content.setBackground(this.baseDrawable);
                } else if (Objects.equals(this.style, "broadcast")) {
                    // Broadcast tints the content with the theme panel colour. A zero theme colour
                    // gives a clear fill, and transparent opacity forces alpha 136. Otherwise the
                    // theme alpha is kept except that 255 becomes 248, so a theme alpha of 200
                    // stays 200.
                    int themeColor = ThemeColors.panelColor;
                    Objects.requireNonNull(this.opacity);
                    int backgroundColor;
                    if (themeColor == 0) {
                        backgroundColor = 0;
                    } else {
                        int rgb = themeColor & 0xffffff;
                        int alpha = 255;
                        int themeAlpha = themeColor >>> 24 & 0xff;
                        if (this.opacity.equals("transparent")) {
                            alpha = 136;
                        } else if (!this.opacity.equals("opaque")) {
                            alpha = themeAlpha == 255 ? 248 : themeAlpha;
                        }
                        backgroundColor = alpha << 24 | rgb;
                    }
                    styleDrawable(this.baseDrawable, backgroundColor, this.dimens.dp(12), 0, 0);
                    content.setBackground(this.baseDrawable);
                } else {
                    // Classic applies the same tint rule with the density-based corner radius; for
                    // example, a theme alpha of 255 with transparent opacity becomes alpha 136
                    // over the theme RGB.
                    int themeColor = ThemeColors.panelColor;
                    Objects.requireNonNull(this.opacity);
                    int backgroundColor;
                    if (themeColor == 0) {
                        backgroundColor = 0;
                    } else {
                        int rgb = themeColor & 0xffffff;
                        int alpha = themeColor >>> 24 & 0xff;
                        if (this.opacity.equals("transparent")) {
                            alpha = 136;
                        } else if (this.opacity.equals("opaque")) {
                            alpha = 255;
                        } else if (alpha == 255) {
                            alpha = 248;
                        }
                        backgroundColor = alpha << 24 | rgb;
                    }
                    styleDrawable(this.baseDrawable, backgroundColor, radius, 0, 0);
                    content.setBackground(this.baseDrawable);
                }
                // Margins apply only when the content sits directly in a FrameLayout. Outline
                // floats the card with side margins of dimens.dp(24) and a bottom margin of
                // dimens.dp(12); the other styles sit flush.
                ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                FrameLayout.LayoutParams frameParams;
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    frameParams = (FrameLayout.LayoutParams) layoutParams;
                } else {
                    frameParams = null;
                }
                if (frameParams != null) {
                    frameParams.setMarginStart(Objects.equals(this.style, "outline") ? this.dimens.dp(24) : 0);
                    frameParams.setMarginEnd(Objects.equals(this.style, "outline") ? this.dimens.dp(24) : 0);
                    frameParams.bottomMargin = Objects.equals(this.style, "outline") ? this.dimens.dp(12) : 0;
                    content.setLayoutParams(frameParams);
                }
                // Top padding is fixed at dimens.dp(12), while the sides and bottom follow the
                // size computed above.
                content.setPadding(horizontalPadding, this.dimens.dp(12), horizontalPadding, bottomPadding);
            }
        } else {
            if (gradientBg != null) {
                gradientBg.setVisibility(View.GONE);
            }
            if (content != null) {
                // Radius per style: broadcast uses dimens.dp(12), outline dimens.dp(18), and
                // classic keeps cornerRadius.
                if (Objects.equals(this.style, "broadcast")) {
                    radius = this.dimens.dp(12);
                } else if (Objects.equals(this.style, "outline")) {
                    radius = this.dimens.dp(18);
                }
                int fillColor;
                // Outline's fill alpha is 232 for opaque and 168 for semi; the other styles use
                // solidColor or semiColor.
                if (Objects.equals(this.style, "outline")) {
                    fillColor = withAlpha(-133427692, Objects.equals(this.opacity, "opaque") ? 232 : 168);
                } else {
                    fillColor = Objects.equals(this.opacity, "opaque") ? this.solidColor : this.semiColor;
                }
                // Only outline draws a border in this branch, at alpha 136.
                styleDrawable(this.baseDrawable, fillColor, radius, Objects.equals(this.style, "outline") ? this.dimens.strokeWidth() : 0, Objects.equals(this.style, "outline") ? withAlpha(-11497217, 136) : 0);
                content.setBackground(this.baseDrawable);
                // Card geometry per style, in dimens.dp units as margin/bottom margin and
                // side/top/bottom padding: broadcast 24/18 and 18/12/14, outline 28/16 and
                // 20/14/16, classic 32/20 and 20/16/18.
                int margin;
                if (Objects.equals(this.style, "broadcast")) {
                    margin = this.dimens.dp(24);
                } else {
                    margin = Objects.equals(this.style, "outline") ? this.dimens.dp(28) : this.dimens.dp(32);
                }
                int bottomMargin;
                if (Objects.equals(this.style, "broadcast")) {
                    bottomMargin = this.dimens.dp(18);
                } else {
                    bottomMargin = Objects.equals(this.style, "outline") ? this.dimens.dp(16) : this.dimens.dp(20);
                }
                int sidePadding;
                if (Objects.equals(this.style, "broadcast")) {
                    sidePadding = this.dimens.dp(18);
                } else if (Objects.equals(this.style, "outline")) {
                    sidePadding = this.dimens.dp(20);
                } else {
                    sidePadding = this.dimens.dp(20);
                }
                int topPadding;
                if (Objects.equals(this.style, "broadcast")) {
                    topPadding = this.dimens.dp(12);
                } else if (Objects.equals(this.style, "outline")) {
                    topPadding = this.dimens.dp(14);
                } else {
                    topPadding = this.dimens.dp(16);
                }
                int contentBottomPadding;
                if (Objects.equals(this.style, "broadcast")) {
                    contentBottomPadding = this.dimens.dp(14);
                } else if (Objects.equals(this.style, "outline")) {
                    contentBottomPadding = this.dimens.dp(16);
                } else {
                    contentBottomPadding = this.dimens.dp(18);
                }
                ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
                FrameLayout.LayoutParams frameParams;
                if (layoutParams instanceof FrameLayout.LayoutParams) {
                    frameParams = (FrameLayout.LayoutParams) layoutParams;
                } else {
                    frameParams = null;
                }
                if (frameParams != null) {
                    frameParams.setMarginStart(margin);
                    frameParams.setMarginEnd(margin);
                    frameParams.bottomMargin = bottomMargin;
                    content.setLayoutParams(frameParams);
                }
                content.setPadding(sidePadding, topPadding, sidePadding, contentBottomPadding);
            }
        }
        // Broadcast and outline give the logo a bordered rounded box; classic gives a borderless
        // one whose radius comes from dimens.radiusFor and the size.
        View logoContainer = this.views.logoContainer;
        if (logoContainer != null) {
            if (Objects.equals(this.style, "broadcast")) {
                styleDrawable(this.badgeDrawable, 604506900, this.dimens.dp(10), this.dimens.strokeWidth(), withAlpha(-11497217, 69));
            } else if (Objects.equals(this.style, "outline")) {
                styleDrawable(this.badgeDrawable, withAlpha(-133427692, 12), this.dimens.dp(12), this.dimens.strokeWidth(), withAlpha(-11497217, 136));
            } else {
                styleDrawable(this.badgeDrawable, 318767103, this.dimens.radiusFor(this.size), 0, 0);
            }
            logoContainer.setBackground(this.badgeDrawable);
        }
        // The number's text colour and its dot background change together. Classic reads the dot
        // corner from a per-size dimension resource, with standard used for any size other than
        // compact or large.
        TextView textView = this.views.num;
        if (textView != null) {
            if (Objects.equals(this.style, "broadcast")) {
                textView.setTextColor(-1);
                styleDrawable(this.dotDrawable, -11497217, this.dimens.dp(10), 0, 0);
            } else if (Objects.equals(this.style, "outline")) {
                textView.setTextColor(-11497217);
                styleDrawable(this.dotDrawable, withAlpha(-11497217, 8), this.dimens.dp(12), this.dimens.strokeWidth(), withAlpha(-11497217, 160));
            } else {
                textView.setTextColor(-11497217);
                String currentSize = this.size;
                Resources resources = this.dimens.resources;
                Objects.requireNonNull(currentSize);
                styleDrawable(this.dotDrawable, 525373695,
                        currentSize.equals("compact") ? resources.getDimension(R.dimen.osd_compact_dot_corner)
                        : currentSize.equals("large") ? resources.getDimension(R.dimen.osd_large_dot_corner)
                        : resources.getDimension(R.dimen.osd_standard_dot_corner), 0, 0);
            }
            textView.setBackground(this.dotDrawable);
        }
        // Text colours are chosen per style. The channel name is white in every style, and the
        // resolution, frame-rate, decoder and audio-language badges share badgeTextColor.
        int progTitleColor = Objects.equals(this.style, "broadcast") ? -722945 : -352321537;
        int groupColor;
        if (Objects.equals(this.style, "broadcast")) {
            groupColor = -1711276033;
        } else if (Objects.equals(this.style, "outline")) {
            groupColor = -1277629697;
        } else {
            groupColor = 1728053247;
        }
        int timeColor;
        if (Objects.equals(this.style, "broadcast")) {
            timeColor = -1493172225;
        } else if (Objects.equals(this.style, "outline")) {
            timeColor = -1193743617;
        } else {
            timeColor = -2130706433;
        }
        int remainColor;
        if (Objects.equals(this.style, "broadcast")) {
            remainColor = -637534209;
        } else if (Objects.equals(this.style, "outline")) {
            remainColor = -721921;
        } else {
            remainColor = -855638017;
        }
        int badgeTextColor = !Objects.equals(this.style, "outline") ? -251658241 : -721921;
        TextView textView2 = this.views.name;
        if (textView2 != null) {
            textView2.setTextColor(-1);
            textView2.setLetterSpacing(Objects.equals(this.style, "outline") ? 0.03f : 0.0f);
        }
        TextView textView3 = this.views.group;
        if (textView3 != null) {
            textView3.setTextColor(groupColor);
        }
        TextView textView4 = this.views.progTitle;
        if (textView4 != null) {
            textView4.setTextColor(progTitleColor);
        }
        TextView textView5 = this.views.seekTime;
        if (textView5 != null) {
            textView5.setTextColor(-570425345);
        }
        TextView textView6 = this.views.timeStart;
        if (textView6 != null) {
            textView6.setTextColor(timeColor);
        }
        TextView textView7 = this.views.timeEnd;
        if (textView7 != null) {
            textView7.setTextColor(timeColor);
        }
        TextView textView8 = this.views.timeRemain;
        if (textView8 != null) {
            textView8.setTextColor(remainColor);
        }
        TextView textView9 = this.views.nextTitle;
        if (textView9 != null) {
            textView9.setTextColor(Objects.equals(this.style, "outline") ? -2232577 : -1275068417);
        }
        TextView textView10 = this.views.nextTime;
        if (textView10 != null) {
            textView10.setTextColor(Objects.equals(this.style, "outline") ? -6309416 : 1728053247);
        }
        TextView textView11 = this.views.badgeLabel;
        if (textView11 != null) {
            textView11.setTextColor(-1);
        }
        TextView textView12 = this.views.resBadge;
        if (textView12 != null) {
            textView12.setTextColor(badgeTextColor);
        }
        TextView textView13 = this.views.fpsBadge;
        if (textView13 != null) {
            textView13.setTextColor(badgeTextColor);
        }
        TextView textView14 = this.views.videoDecoderBadge;
        if (textView14 != null) {
            textView14.setTextColor(badgeTextColor);
        }
        TextView textView15 = this.views.audioDecoderBadge;
        if (textView15 != null) {
            textView15.setTextColor(badgeTextColor);
        }
        TextView textView16 = this.views.audioLang;
        if (textView16 != null) {
            textView16.setTextColor(badgeTextColor);
        }
        // Broadcast and outline give the next row a bordered box, and classic a plain box only at
        // large size. Otherwise the background is cleared, which also removes a box left from an
        // earlier size or style.
        View nextRow = this.views.nextRow;
        if (nextRow != null) {
            if (Objects.equals(this.style, "broadcast")) {
                styleDrawable(this.nextDrawable, 402653184, this.dimens.dp(10), this.dimens.strokeWidth(), 620756991);
                nextRow.setBackground(this.nextDrawable);
            } else if (Objects.equals(this.style, "outline")) {
                styleDrawable(this.nextDrawable, withAlpha(-133427692, 8), this.dimens.dp(12), this.dimens.strokeWidth(), 1191182335);
                nextRow.setBackground(this.nextDrawable);
            } else if (Objects.equals(this.size, "large")) {
                styleDrawable(this.nextDrawable, 268435455, this.dimens.resources.getDimension(R.dimen.osd_next_corner), 0, 0);
                nextRow.setBackground(this.nextDrawable);
            } else {
                nextRow.setBackground(null);
            }
        }
        // Sizing runs only when both the track and the fill exist. In dimens.dp units for
        // compact/standard/large, track height is 5/6/8 for broadcast, 4/5/6 for outline and 4/4/6
        // for classic.
        View track = this.views.track;
        if (track != null) {
            View trackChild = this.views.trackChild;
            View fill = this.views.fill;
            if (fill != null) {
                int trackHeight;
                if (Objects.equals(this.style, "broadcast")) {
                    if (Objects.equals(this.size, "compact")) {
                        trackHeight = this.dimens.dp(5);
                    } else if (Objects.equals(this.size, "large")) {
                        trackHeight = this.dimens.dp(8);
                    } else {
                        trackHeight = this.dimens.dp(6);
                    }
                } else if (Objects.equals(this.style, "outline")) {
                    trackHeight = Objects.equals(this.size, "compact") ? this.dimens.dp(4) : Objects.equals(this.size, "large") ? this.dimens.dp(6) : this.dimens.dp(5);
                } else if (Objects.equals(this.size, "large")) {
                    trackHeight = this.dimens.dp(6);
                } else {
                    trackHeight = this.dimens.dp(4);
                }
                ViewGroup.LayoutParams trackParams = track.getLayoutParams();
                // The height is written back into the track's layout params, which the overlay
                // stage reads later to round the fill.
                trackParams.height = trackHeight;
                track.setLayoutParams(trackParams);
                // A corner radius of half the height gives fully rounded ends; a 12-pixel track
                // gets radius 6.
                if (Objects.equals(this.style, "broadcast")) {
                    float f = trackHeight / 2.0f;
                    styleDrawable(this.progressTrackDrawable, 671088640, f, this.dimens.strokeWidth(), 553648127);
                    styleDrawable(this.progressFillDrawable, -9787137, f, 0, 0);
                } else if (Objects.equals(this.style, "outline")) {
                    int trackColor = withAlpha(-133427692, 8);
                    float f2 = trackHeight / 2.0f;
                    styleDrawable(this.progressTrackDrawable, trackColor, f2, this.dimens.strokeWidth(), 1090519039);
                    styleDrawable(this.progressFillDrawable, -11497217, f2, 0, 0);
                } else {
                    float f3 = trackHeight / 2.0f;
                    styleDrawable(this.progressTrackDrawable, 452984831, f3, 0, 0);
                    styleDrawable(this.progressFillDrawable, -11497217, f3, 0, 0);
                }
                // The track drawable goes on the track's first child only when that child exists,
                // and the fill drawable goes on the fill view.
                if (trackChild != null) {
                    trackChild.setBackground(this.progressTrackDrawable);
                }
                fill.setBackground(this.progressFillDrawable);
            }
        }
        // These objects are replaced on every call, so views holds only those made by the latest
        // styling pass.
        this.views.playingKey = new OsdAction(this, 0);
        this.views.lastProgress = new OsdAction(this, 1);
        this.views.recordProgress = new OsdProgressRecorder(11, this);
        this.views.refreshStartedAt = new OsdAction(this, 2);
        // Boxed zero used as the no-inset and no-extra-padding value for the unmatched background
        // cases below.
        Integer zero = 0;
        // Overlay stage for non-flat backgrounds; it runs after the style stage and replaces the
        // content background set there.
        if (!Objects.equals(this.background, "flat")) {
            View view8 = this.osdView;
            if (view8 != null) {
                LinearLayout styledContent = (LinearLayout) view8.findViewById(R.id.llOsdContent);
                if (styledContent != null) {
                    View view9 = this.osdView;
                    View styledGradientBg = view9 != null ? view9.findViewById(R.id.vOsdGradientBg) : null;
                    String background = this.background;
                    float dimension;
                    // Panel and outline backgrounds take the card corner resource; aurora, card
                    // and any other value take the panel corner resource.
                    if (!Objects.equals(background, "panel") && !Objects.equals(background, "outline")) {
                        dimension = this.container.getResources().getDimension(R.dimen.corner_radius_panel);
                    } else {
                        dimension = this.container.getResources().getDimension(R.dimen.corner_radius_card);
                    }
                    String opacity = this.opacity;
                    int fillRgb;
                    // The fill combines a per-background RGB with an alpha chosen by opacity.
                    // Outline gets 102/51/0 for opaque/semi/other; aurora, card, panel and other
                    // values get 255/230/102. For example, panel with semi opacity uses alpha 230.
                    switch (background) {
                        case "aurora":
                            fillRgb = 924213;
                            break;
                        case "outline":
                            fillRgb = 0;
                            break;
                        case "card":
                            fillRgb = 1054760;
                            break;
                        case "panel":
                            fillRgb = 857124;
                            break;
                        default:
                            fillRgb = 790036;
                            break;
                    }
                    int fillAlpha;
                    if (background.equals("flat")) {
                        if (Objects.equals(opacity, "opaque")) {
                            fillAlpha = 255;
                        } else if (Objects.equals(opacity, "semi")) {
                            fillAlpha = 153;
                        } else {
                            fillAlpha = 0;
                        }
                    } else if (background.equals("outline")) {
                        if (Objects.equals(opacity, "opaque")) {
                            fillAlpha = 102;
                        } else if (Objects.equals(opacity, "semi")) {
                            fillAlpha = 51;
                        } else {
                            fillAlpha = 0;
                        }
                    } else {
                        if (Objects.equals(opacity, "opaque")) {
                            fillAlpha = 255;
                        } else if (Objects.equals(opacity, "semi")) {
                            fillAlpha = 230;
                        } else {
                            fillAlpha = 102;
                        }
                    }
                    int fillColor = fillAlpha << 24 | fillRgb;
                    int strokeColor = 0;
                    ValuePair stroke = null;
                    // Stroke alpha starts from a per-background base and is scaled by opacity:
                    // transparent takes three quarters with a floor of 20, and opaque adds 16
                    // capped at 255. Panel's 85 becomes 63 or 101, and outline's 240 becomes 180
                    // or 255. Unmatched backgrounds keep strokeColor 0.
                    switch (background) {
                        case "aurora":
                            stroke = new ValuePair(16777215, 64);
                            break;
                        case "outline":
                            stroke = new ValuePair(5279999, 240);
                            break;
                        case "card":
                            stroke = new ValuePair(8304383, 51);
                            break;
                        case "panel":
                            stroke = new ValuePair(8304383, 85);
                            break;
                        default:
                            break;
                    }
                    if (stroke != null) {
                        int strokeRgb = ((Number) stroke.first).intValue();
                        int strokeAlpha = ((Number) stroke.second).intValue();
                        if (Objects.equals(opacity, "transparent")) {
                            strokeAlpha = strokeAlpha * 3 / 4;
                            if (strokeAlpha < 20) {
                                strokeAlpha = 20;
                            }
                        } else if (Objects.equals(opacity, "opaque")) {
                            strokeAlpha += 16;
                            strokeAlpha = strokeAlpha <= 255 ? strokeAlpha : 255;
                        }
                        strokeColor = strokeAlpha << 24 | strokeRgb;
                    }
                    // Outline draws a heavier border of dimens.dp(2); the other overlay
                    // backgrounds use the standard stroke width.
                    int iStrokeWidth;
                    if (Objects.equals(background, "flat")) {
                        iStrokeWidth = 0;
                    } else {
                        iStrokeWidth = Objects.equals(background, "outline") ? this.dimens.dp(2) : this.dimens.strokeWidth();
                    }
                    styleDrawable(this.baseDrawable, fillColor, dimension, iStrokeWidth, strokeColor);
                    Drawable layered;
                    // Aurora stacks the shade gradient and a dimens.dp(2) bottom strip inset
                    // dimens.dp(12) from each side. Card adds a dimens.dp(3) strip at the start
                    // edge and panel a dimens.dp(2) strip at the bottom. Outline and other values
                    // use the base alone.
                    switch (background) {
                        case "aurora": {
                            GradientDrawable shade = this.shadeDrawable;
                            // Matching the shade's radius to the base keeps the gradient inside
                            // the rounded corners.
                            shade.setCornerRadius(dimension);
                            styleDrawable(this.auroraDrawable, 1083160831, 0.0f, 0, 0);
                            LayerDrawable layers = new LayerDrawable(new Drawable[]{this.baseDrawable, shade, this.auroraDrawable});
                            layers.setLayerGravity(2, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                            layers.setLayerHeight(2, this.dimens.dp(2));
                            layers.setLayerInset(2, this.dimens.dp(12), 0, this.dimens.dp(12), 0);
                            layered = layers;
                            break;
                        }
                        case "card": {
                            styleDrawable(this.cardDrawable, withAlpha(-11497217, 85), dimension, 0, 0);
                            LayerDrawable layers = new LayerDrawable(new Drawable[]{this.baseDrawable, this.cardDrawable});
                            layers.setLayerGravity(1, Gravity.START | Gravity.FILL_VERTICAL);
                            layers.setLayerWidth(1, this.dimens.dp(3));
                            layered = layers;
                            break;
                        }
                        case "panel": {
                            styleDrawable(this.panelDrawable, -11497217, 0.0f, 0, 0);
                            LayerDrawable layers = new LayerDrawable(new Drawable[]{this.baseDrawable, this.panelDrawable});
                            layers.setLayerGravity(1, Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
                            layers.setLayerHeight(1, this.dimens.dp(2));
                            layered = layers;
                            break;
                        }
                        default:
                            layered = this.baseDrawable;
                            break;
                    }
                    // The background is inset within the content bounds, horizontally by the first
                    // value and vertically by the second. A zero pair uses the drawable directly
                    // with no InsetDrawable.
                    ValuePair inset;
                    switch (background) {
                        case "aurora":
                            inset = new ValuePair(this.dimens.dp(32), this.dimens.dp(16));
                            break;
                        case "outline":
                            inset = new ValuePair(this.dimens.dp(28), this.dimens.dp(14));
                            break;
                        case "card":
                            inset = new ValuePair(this.dimens.dp(24), this.dimens.dp(12));
                            break;
                        case "panel":
                            inset = new ValuePair(this.dimens.dp(24), this.dimens.dp(12));
                            break;
                        default:
                            inset = new ValuePair(zero, zero);
                            break;
                    }
                    int insetX = ((Number) inset.first).intValue();
                    int insetY = ((Number) inset.second).intValue();
                    styledContent.setBackground(insetX <= 0 && insetY <= 0 ? layered
                            : new InsetDrawable(layered, insetX, insetY, insetX, insetY));
                    // Aurora hides the gradient backdrop outright; the other backgrounds decide
                    // with the rule below.
                    if (Objects.equals(this.background, "aurora")) {
                        if (styledGradientBg != null) {
                            styledGradientBg.setVisibility(View.GONE);
                        }
                    } else {
                        // The gradient stays only for the classic style on a transparent background.
                        boolean showGradient = Objects.equals(this.opacity, "transparent") && Objects.equals(this.style, "classic");
                        if (styledGradientBg != null) {
                            styledGradientBg.setVisibility(showGradient ? View.VISIBLE : View.GONE);
                        }
                    }
                }
            }
            // The extra padding adds to the padding set in the style stage. Because that stage
            // resets padding with setPadding on the same view, repeated calls do not pile it up.
            // Aurora adds dimens.dp(18) horizontally and dimens.dp(14) vertically, outline 14/12,
            // and card and panel 12/10.
            View view10 = this.osdView;
            if (view10 != null) {
                LinearLayout paddedContent = (LinearLayout) view10.findViewById(R.id.llOsdContent);
                if (paddedContent != null) {
                    ValuePair extra;
                    switch (this.background) {
                        case "aurora":
                            extra = new ValuePair(this.dimens.dp(18), this.dimens.dp(14));
                            break;
                        case "outline":
                            extra = new ValuePair(this.dimens.dp(14), this.dimens.dp(12));
                            break;
                        case "card":
                            extra = new ValuePair(this.dimens.dp(12), this.dimens.dp(10));
                            break;
                        case "panel":
                            extra = new ValuePair(this.dimens.dp(12), this.dimens.dp(10));
                            break;
                        default:
                            extra = new ValuePair(zero, zero);
                            break;
                    }
                    int extraX = ((Number) extra.first).intValue();
                    int extraY = ((Number) extra.second).intValue();
                    if (extraX != 0 || extraY != 0) {
                        paddedContent.setPadding(paddedContent.getPaddingLeft() + extraX, paddedContent.getPaddingTop() + extraY,
                                paddedContent.getPaddingRight() + extraX, paddedContent.getPaddingBottom() + extraY);
                    }
                }
            }
            // Aurora and card override the fill colour, and outline and panel keep the base
            // accent. Other values leave the style-stage fill as it was. The radius is half the
            // track height written earlier, or half of dimens.dp(4) when the track has no layout
            // params.
            View fill = this.views.fill;
            if (fill != null) {
                View progressTrack = this.views.track;
                if (progressTrack != null) {
                    ViewGroup.LayoutParams trackParams = progressTrack.getLayoutParams();
                    int trackHeight = trackParams != null ? trackParams.height : this.dimens.dp(4);
                    Integer fillColor = -11497217;
                    switch (this.background) {
                        case "aurora":
                            fillColor = -7358209;
                            break;
                        case "outline":
                            break;
                        case "card":
                            fillColor = -8472833;
                            break;
                        case "panel":
                            break;
                        default:
                            fillColor = null;
                            break;
                    }
                    if (fillColor != null) {
                        styleDrawable(this.progressFillDrawable, fillColor, trackHeight / 2.0f, 0, 0);
                        fill.setBackground(this.progressFillDrawable);
                    }
                }
            }
            // A stroke is added to the dot drawable on top of its style-stage look; any other
            // background leaves the number view unchanged.
            View numView = this.views.num;
            if (numView != null) {
                Integer numStroke;
                switch (this.background) {
                    case "aurora":
                        numStroke = 1728053247;
                        break;
                    case "outline":
                        numStroke = withAlpha(-11497217, 192);
                        break;
                    case "card":
                        numStroke = 1300150015;
                        break;
                    case "panel":
                        numStroke = withAlpha(-11497217, 192);
                        break;
                    default:
                        numStroke = null;
                        break;
                }
                if (numStroke != null) {
                    int strokeValue = numStroke;
                    this.dotDrawable.setStroke(this.dimens.strokeWidth(), strokeValue);
                    numView.setBackground(this.dotDrawable);
                }
            }
        }
    }

    /**
     * Reads the current channel from the view model's live value and clears position; with no
     * current channel, currentTitle becomes null.
     */
    public final void refreshNowPlaying() {
        Channel value = this.viewModel.getCurrentChannel().getValue();
        this.currentTitle = value != null ? value.epgId : null;
        this.position = 0L;
    }

    /**
     * A new style rebuilds at once only when a layout is shown and a size is set. Calling setSize
     * with the same size then re-inflates because lastStyle no longer matches. Otherwise the style
     * takes effect on the next setSize.
     */
    public final void setStyle(String str) {
        Objects.requireNonNull(str);
        if (!Objects.equals(this.style, str)) {
            this.style = str;
            if (this.osdView != null && !StringUtils.isBlank(this.size)) {
                setSize(this.size);
            }
        }
    }

    /**
     * Picks one of six layouts: broadcast style uses the broadcast variants and every other style
     * the plain ones. Any size other than compact or large maps to standard, so style outline with
     * size large gives R.layout.osd_large.
     */
    public final void setSize(String str) {
        Objects.requireNonNull(str);
        int layoutId = Objects.equals(this.style, "broadcast")
                ? str.equals("compact") ? R.layout.osd_broadcast_compact
                : str.equals("large") ? R.layout.osd_broadcast_large : R.layout.osd_broadcast_standard
                : str.equals("compact") ? R.layout.osd_compact
                : str.equals("large") ? R.layout.osd_large : R.layout.osd_standard;
        // With the same size and style and an existing view, it only rebinds, and only while no
        // update coroutine is running; otherwise the layout is rebuilt.
        if (str.equals(this.size) && this.osdView != null && Objects.equals(this.lastStyle, this.style)) {
            Job job = this.updateJob;
            if (job == null || !job.isActive()) {
                Channel item = this.currentItem;
                if (item != null) {
                    bindItem(item, 0);
                } else {
                    bindDefault();
                }
            }
        } else {
            // Stopping jobs and animators first also clears updateJob, so the rebuild path ends by
            // launching a fresh update coroutine below.
            cancelJobs();
            ViewGroup parent = this.container;
            parent.removeAllViews();
            // Inflated with attachToRoot false so the container's layout params are applied, then
            // added as the container's only child.
            parent.addView(this.osdView = this.inflater.inflate(layoutId, parent, false));
            // size and lastStyle are stored before applyStyles runs because it reads them.
            this.size = str;
            this.lastStyle = this.style;
            View view2 = this.osdView;
            Objects.requireNonNull(view2);
            OsdViews osdViews = this.views;
            Objects.requireNonNull(osdViews);
            // Every view reference in views is refreshed from the new layout. Ids the layout lacks
            // leave that field null, which the null checks in applyStyles handle.
            osdViews.badge = (LinearLayout) view2.findViewById(R.id.llOsdBadge);
            osdViews.badgeLabel = (TextView) view2.findViewById(R.id.tvOsdBadgeLabel);
            osdViews.badgeDot = view2.findViewById(R.id.vBadgeDot);
            osdViews.fill = view2.findViewById(R.id.vOsdProgressFill);
            View trackView = view2.findViewById(R.id.flOsdProgressTrack);
            osdViews.track = trackView;
            ViewGroup trackGroup;
            if (trackView instanceof FrameLayout) {
                trackGroup = (FrameLayout) trackView;
            } else {
                trackGroup = null;
            }
            // Only a FrameLayout track yields a first child to carry the track drawable.
            osdViews.trackChild = trackGroup != null ? trackGroup.getChildAt(0) : null;
            osdViews.seekTime = (TextView) view2.findViewById(R.id.tvOsdSeekTime);
            osdViews.timeRemain = (TextView) view2.findViewById(R.id.tvOsdTimeRemain);
            osdViews.progTitle = (TextView) view2.findViewById(R.id.tvOsdProgTitle);
            osdViews.timeStart = (TextView) view2.findViewById(R.id.tvOsdTimeStart);
            osdViews.timeEnd = (TextView) view2.findViewById(R.id.tvOsdTimeEnd);
            osdViews.progRow = view2.findViewById(R.id.llOsdProgRow);
            osdViews.nextRow = view2.findViewById(R.id.llOsdNext);
            osdViews.nextTitle = (TextView) view2.findViewById(R.id.tvOsdNextTitle);
            osdViews.nextTime = (TextView) view2.findViewById(R.id.tvOsdNextTime);
            osdViews.hints = (LinearLayout) view2.findViewById(R.id.llOsdHints);
            osdViews.audioBadge = (LinearLayout) view2.findViewById(R.id.llOsdAudioBadge);
            osdViews.audioLang = (TextView) view2.findViewById(R.id.tvOsdAudioLang);
            osdViews.resBadge = (TextView) view2.findViewById(R.id.tvOsdResBadge);
            osdViews.fpsBadge = (TextView) view2.findViewById(R.id.tvOsdFpsBadge);
            osdViews.videoDecoderBadge = (TextView) view2.findViewById(R.id.tvOsdVideoDecoderBadge);
            osdViews.audioDecoderBadge = (TextView) view2.findViewById(R.id.tvOsdAudioDecoderBadge);
            osdViews.logoContainer = (FrameLayout) view2.findViewById(R.id.flOsdLogoContainer);
            osdViews.logo = (ImageView) view2.findViewById(R.id.ivOsdLogo);
            osdViews.num = (TextView) view2.findViewById(R.id.tvOsdNum);
            osdViews.name = (TextView) view2.findViewById(R.id.tvOsdName);
            osdViews.group = (TextView) view2.findViewById(R.id.tvOsdGroup);
            String currentSize = this.size;
            Objects.requireNonNull(currentSize);
            osdViews.size = currentSize;
            String currentStyle = this.style;
            Objects.requireNonNull(currentStyle);
            osdViews.style = currentStyle;
            Objects.requireNonNull(this.background);
            applyStyles();
            // Bound-state fields are reset to nothing-bound values so they do not describe the
            // previous layout's views.
            osdViews.boundState = null;
            osdViews.boundLogo = null;
            osdViews.boundLogoUrl = "";
            osdViews.logoShown = false;
            osdViews.hintItems = osdViews.badgeItems = OsdDefaults.NONE;
            Channel item = this.currentItem;
            if (item != null) {
                bindItem(item, 0);
            } else {
                bindDefault();
            }
        }
        // An active update coroutine makes setSize return early. Otherwise any finished job is
        // cancelled, updateStart is cleared and a new UpdateBlock is launched on scope.
        Job job3 = this.updateJob;
        if (job3 != null && job3.isActive()) {
            return;
        }
        Job job4 = this.updateJob;
        if (job4 != null) {
            job4.cancel(null);
        }
        this.updateStart = 0L;
        UpdateBlock block = new UpdateBlock(this, null, 1);
        this.updateJob = CoroutineLauncher.launch(this.scope, null, block, 3);
    }

    /**
     * Cancels both coroutines and both animators and nulls each reference, so later isActive
     * checks find no job. Each reference is null-checked, so it also works when nothing is
     * running.
     */
    public final void cancelJobs() {
        Job job = this.updateJob;
        if (job != null) {
            job.cancel(null);
        }
        this.updateJob = null;
        Job job2 = this.imageJob;
        if (job2 != null) {
            job2.cancel(null);
        }
        this.imageJob = null;
        OsdViews osdViews = this.views;
        Animator animator = osdViews.fadeAnimator;
        if (animator != null) {
            animator.cancel();
        }
        osdViews.fadeAnimator = null;
        ValueAnimator valueAnimator = osdViews.progressAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        osdViews.progressAnimator = null;
    }

    /**
     * Clearing currentItem makes a later setSize show the default state again instead of a
     * previous channel.
     */
    public final void bindDefault() {
        if (this.osdView == null) {
            return;
        }
        this.currentItem = null;
        OsdState osdStateBuildDefault = this.stateBuilder.buildDefault();
        this.views.bind(osdStateBuildDefault);
    }

    /**
     * Records the channel and may ask osdCache to switch channels. It then binds a state built
     * from cached programme data, and starts a load when the cache has nothing but the view model
     * has programmes.
     */
    public final void bindItem(Channel channel, int step) {
        if (this.osdView != null) {
            this.currentItem = channel;
            OsdCache osdCache = this.osdCache;
            // A non-zero step starts a channel-switch coroutine from the channel's position in the
            // visible list; step 0 only binds.
            if (step != 0 && channel != null && step != 0) {
                List list = (List) osdCache.viewModel.getVisibleChannels().getValue();
                if (!list.isEmpty()) {
                    // Linear search by id for the first match. The index ends at -1 when the
                    // channel is not listed, and then no switch starts; for ids 5, 9, 7 and
                    // channel id 7 the index is 2.
                    Iterator it = list.iterator();
                    int index = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            index = -1;
                            break;
                        }
                        if (((Channel) it.next()).id == channel.id) {
                            break;
                        }
                        index++;
                    }
                    if (index >= 0) {
                        // Only one switch is tracked: the previous activeJob is cancelled before
                        // the new one replaces it.
                        Job job2 = osdCache.activeJob;
                        if (job2 != null) {
                            job2.cancel(null);
                        }
                        osdCache.activeJob = CoroutineLauncher.launch(osdCache.scope, null, new ChannelSwitchBlock(osdCache, list, index, step, null), 3);
                    }
                }
            }
            // Cached targets from osdCache feed the displayed state; the view model's programme
            // map is read only to decide whether a load is needed.
            String epgId = channel != null ? channel.epgId : null;
            List epgTarget = epgId != null ? (List) ((ConcurrentHashMap) osdCache.epgTargets).get(epgId) : null;
            List epgTarget2 = epgId != null ? (List) ((Map) this.viewModel.getEpgPrograms().getValue()).get(epgId) : null;
            OsdState osdStateBuild = this.stateBuilder.build(channel, epgTarget);
            this.views.bind(osdStateBuild);
            // Load the programme data only when nothing is cached yet for this channel.
            if (epgTarget == null && epgId != null && epgTarget2 != null) {
                // The previous load is cancelled so that imageJob tracks only the latest channel's
                // load.
                Job job3 = this.imageJob;
                if (job3 != null) {
                    job3.cancel(null);
                }
                if (channel != null) {
                    long id = channel.id;
                    ImageLoadBlock block = new ImageLoadBlock(this, epgId, epgTarget2, id, channel, null);
                    this.imageJob = CoroutineLauncher.launch(this.scope, null, block, 3);
                }
            }
        }
    }
}

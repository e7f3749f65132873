/*
 * Applies eight kinds of flow values to the player UI, reaching the views through the component
 * holder behind host.scope. invoke wraps each value in a fresh collector via create, which stores
 * it in argument, then runs invokeSuspend at once. invokeSuspend switches on variant to pick the
 * handler: 0 lays out and animates side panels, moves adapter focus, resizes video, prepares EPG
 * playback and opens or closes overlays; 1 fills the update card; 2 moves selections; 3 copies
 * login info; 4 acts on a chosen key; 5 opens login; 6 shows a login error; the rest resume or
 * pause playback. No handler suspends.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;
import kotlinx.coroutines.Job;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * One class serves every handler. The variant fixed at construction decides both the type that
 * argument is cast to and the branch that invokeSuspend runs, so a collector built with one
 * variant must only be fed values of the matching type, or the cast throws ClassCastException.
 */
public final class UiFlowCollector extends SuspendLambdaBase implements Function2 {
    /**
     * Holds the value being handled. create assigns it on the fresh instance before invokeSuspend
     * reads it, so it is set once per emission and never shared between two values.
     */
    public Object argument;
    /**
     * Values 0 to 6 select a named branch in all three switches, and any other value falls to the
     * default branch, which handles PlaybackUiEffect values.
     */
    public final int variant;
    /**
     * Each handler casts host.scope to ScopeWrapper and then its components to ComponentHolder, so
     * the binding must carry that pair for any variant to work.
     */
    public final UiBinding host;

    /**
     * The arity of 2 passed to the base matches Function2: the collected value plus the
     * continuation.
     */
    public UiFlowCollector(UiBinding host, Continuation continuation, int variant) {
        super(2, continuation);
        this.variant = variant;
        this.host = host;
    }

    /**
     * Called once per emitted value with the value and the continuation. It never runs this
     * instance's own body; it always creates a child that carries the value and runs that child's
     * invokeSuspend with Unit as the resume result, so throwOnFailure there passes. Whatever
     * invokeSuspend returns, including null from an unmatched branch, is dropped and Unit is
     * returned.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                PanelRequest panelRequest = (PanelRequest) obj;
                ((UiFlowCollector) create((Continuation) obj2, panelRequest)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 1:
                UpdateState updateState = (UpdateState) obj;
                ((UiFlowCollector) create((Continuation) obj2, updateState)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 2:
                ChannelSelection channelSelection = (ChannelSelection) obj;
                ((UiFlowCollector) create((Continuation) obj2, channelSelection)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 3:
                LoginInfo loginInfo = (LoginInfo) obj;
                ((UiFlowCollector) create((Continuation) obj2, loginInfo)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 4:
                Pair keyValuePair = (Pair) obj;
                ((UiFlowCollector) create((Continuation) obj2, keyValuePair)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 5:
                PanelEvent panelEvent = (PanelEvent) obj;
                ((UiFlowCollector) create((Continuation) obj2, panelEvent)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            case 6:
                String str = (String) obj;
                ((UiFlowCollector) create((Continuation) obj2, str)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
            // Reached by variant 7 and by any variant outside 0 to 6.
            default:
                PlaybackUiEffect playbackUiEffect = (PlaybackUiEffect) obj;
                ((UiFlowCollector) create((Continuation) obj2, playbackUiEffect)).invokeSuspend(Unit.INSTANCE);
                return Unit.INSTANCE;
        }
    }

    /**
     * Copies host and variant into a new collector and attaches the value. The default branch
     * hard-codes 7, so a collector built with, say, variant 9 produces children with variant 7;
     * both values land in the default branch of invokeSuspend, so the behaviour is the same.
     */
    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        switch (this.variant) {
            case 0:
                UiFlowCollector panelUpdateCoroutine = new UiFlowCollector(this.host, continuation, 0);
                panelUpdateCoroutine.argument = obj;
                return panelUpdateCoroutine;
            case 1:
                UiFlowCollector panelUpdateCoroutine2 = new UiFlowCollector(this.host, continuation, 1);
                panelUpdateCoroutine2.argument = obj;
                return panelUpdateCoroutine2;
            case 2:
                UiFlowCollector panelUpdateCoroutine3 = new UiFlowCollector(this.host, continuation, 2);
                panelUpdateCoroutine3.argument = obj;
                return panelUpdateCoroutine3;
            case 3:
                UiFlowCollector panelUpdateCoroutine4 = new UiFlowCollector(this.host, continuation, 3);
                panelUpdateCoroutine4.argument = obj;
                return panelUpdateCoroutine4;
            case 4:
                UiFlowCollector panelUpdateCoroutine5 = new UiFlowCollector(this.host, continuation, 4);
                panelUpdateCoroutine5.argument = obj;
                return panelUpdateCoroutine5;
            case 5:
                UiFlowCollector panelUpdateCoroutine6 = new UiFlowCollector(this.host, continuation, 5);
                panelUpdateCoroutine6.argument = obj;
                return panelUpdateCoroutine6;
            case 6:
                UiFlowCollector panelUpdateCoroutine7 = new UiFlowCollector(this.host, continuation, 6);
                panelUpdateCoroutine7.argument = obj;
                return panelUpdateCoroutine7;
            default:
                UiFlowCollector panelUpdateCoroutine8 = new UiFlowCollector(this.host, continuation, 7);
                panelUpdateCoroutine8.argument = obj;
                return panelUpdateCoroutine8;
        }
    }

    /**
     * obj is the resume result handed in by invoke; each branch first reads argument, then calls
     * throwOnFailure, which throws if obj is a failed Result. Every branch runs to completion
     * without suspending and returns Unit, except unmatched sealed cases, which call
     * noWhenBranchMatched and return null.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            // Panel request handler. It runs in a fixed order: panel widths and side, adapter
            // focus flags, video size, the categories panel, menu state, EPG playback, detail and
            // screen toggles, the backdrop, the overlay, and finally OSD hiding. model.epgOpen is
            // read at the start and only rewritten after EPG handling, so every step in between
            // sees the state left by the previous request.
            case 0: {
                PanelRequest request = (PanelRequest) this.argument;
                ResultKt.throwOnFailure(obj);
                ScopeWrapper scope = (ScopeWrapper) host.scope;
                // Calling getClass on a reference throws NullPointerException when it is null, so
                // these calls act as null checks on the request and, further on, on other values
                // before use.
                request.getClass();
                PanelModel model = ((ComponentHolder) scope.components).panelModel;
                EpgPreview panelFlow = model.epgPreview;
                ResourceProvider dimens = model.dimens;
                OverlayController overlays = model.overlays;
                PanelCoordinator coordinator = model.coordinator;
                OverlayRequest overlayRequest = request.overlay;
                ChannelPanelFlags flags = request.flags;
                EpgMode epgMode = request.epgMode;
                ScreenId screen = request.screen;
                // True only on an EPG screen whose EPG mode is enabled; that combination is laid
                // out like a channel list with a guide next to it, not like the plain EPG screen.
                boolean epgWithChannels = PanelRules.isEpgScreen(screen) && epgMode.isEnabled();
                boolean categoriesHidden = flags.categoriesHidden;
                boolean detailsVisible = flags.detailsVisible;
                Set scaleKeys = DisplayScale.VALUES;
                // The scale factor is applied only to panelWidth, the figure passed to
                // shrinkVideo. The widths placed in the panels list use the raw pixel sizes from
                // resources.
                float scale = DisplayScale.factor(model.context);
                // Categories show unless the flags hide them, and then only on channel screens or
                // the EPG-with-channels layout.
                boolean showCategories = !categoriesHidden && (PanelRules.isChannelScreen(screen) || epgWithChannels);
                ScreenId categoriesScreen = ScreenId.Categories;
                // The collapsed menu strip is counted in panelWidth only on the categories screen
                // or the EPG-with-channels layout.
                boolean menuCollapsed = screen == categoriesScreen || epgWithChannels;
                float menuWidth;
                if (menuCollapsed) {
                    menuWidth = dimens.res.getDimensionPixelSize(R.dimen.panel_menu_collapsed_width) * scale;
                } else {
                    menuWidth = 0.0F;
                }
                float panelWidth = menuWidth
                        + (showCategories ? dimens.res.getDimensionPixelSize(R.dimen.panel_category_width) * scale : 0.0F);
                // model.epgOpen still holds the previous request's EPG state here, so this is true
                // only on the request that moves off an EPG screen; it decides whether a
                // PanelHideTask is attached.
                boolean leavingEpg = model.epgOpen && !PanelRules.isEpgScreen(screen);
                // Ordered list of panels for the new screen. Later code reads each entry as a
                // PanelSpec with a key and a width, and the keys name the panels whose widths are
                // animated.
                ArrayList panels = new ArrayList<>();
                ScreenId channelsScreen = ScreenId.Channels;
                ScreenId serverScreen = ScreenId.Server;
                ScreenId settingsScreen = ScreenId.Settings;
                ScreenId menuScreen = ScreenId.Menu;
                ScreenId languageScreen = ScreenId.Language;
                // Panels open from the start side unless a branch below switches to End: the
                // channels screen with categories hidden, and the plain EPG screen.
                PanelSide side = PanelSide.Start;
                // Exactly one branch builds the panel set. Screens that match none of the
                // branches, including the inner tests under the last else, leave the list empty.
                if (screen == menuScreen) {
                    PanelModel.addPanel(panels, "menu", dimens.menuWidth());
                } else if (PanelRules.DETAIL_SCREENS.contains(screen)) {
                    PanelModel.addPanel(panels, "menu", dimens.res.getDimensionPixelSize(R.dimen.panel_menu_collapsed_width));
                    PanelModel.addPanel(panels, "detail", dimens.detailWidth());
                    // A second detail panel of the same width is added only for the settings,
                    // language and server screens, and only when the request asks for it.
                    if ((screen == settingsScreen || screen == languageScreen || screen == serverScreen) && request.secondaryDetail) {
                        PanelModel.addPanel(panels, "detailSecondary", dimens.detailWidth());
                    }
                } else if (epgWithChannels) {
                    PanelModel.addPanel(panels, "channels", dimens.channelsWidth());
                    Resources res = dimens.res;
                    // The guide takes whatever width the display leaves after both window margins
                    // and the channel list, floored at the minimum EPG width. Example: a 1920 px
                    // display, 40 px margins and a 500 px channel list give 1920 - 80 - 500 =
                    // 1340; on an 800 px display the result 260 is raised to panel_epg_width.
                    int epgWidth = res.getDisplayMetrics().widthPixels
                            - res.getDimensionPixelSize(R.dimen.panel_window_margin) * 2 - dimens.channelsWidth();
                    int minEpgWidth = res.getDimensionPixelSize(R.dimen.panel_epg_width);
                    PanelModel.addPanel(panels, "epg", epgWidth < minEpgWidth ? minEpgWidth : epgWidth);
                } else {
                    PanelSide endSide = PanelSide.End;
                    // On the channels screen a collapsed category strip comes before the list
                    // unless categories are hidden, in which case the panels open from the end
                    // side instead.
                    if (screen == channelsScreen) {
                        boolean hidden = flags.categoriesHidden;
                        if (hidden) {
                            side = endSide;
                        }
                        if (!hidden) {
                            PanelModel.addPanel(panels, "categories",
                                    dimens.res.getDimensionPixelSize(R.dimen.panel_category_collapsed_width));
                        }
                        PanelModel.addPanel(panels, "channels", dimens.channelsWidth());
                        // The channel details panel is appended after the channel list whenever
                        // the request flags details as visible.
                        if (detailsVisible) {
                            PanelModel.addPanel(panels, "channelDetails", dimens.res.getDimensionPixelSize(R.dimen.panel_info_width));
                        }
                    } else if (PanelRules.isChannelScreen(screen)) {
                        Resources res = dimens.res;
                        PanelModel.addPanel(panels, "menu", res.getDimensionPixelSize(R.dimen.panel_menu_collapsed_width));
                        if (PanelRules.isChannelScreen(screen)) {
                            PanelModel.addPanel(panels, "categories", res.getDimensionPixelSize(R.dimen.panel_category_width));
                        }
                        PanelModel.addPanel(panels, "channels", dimens.channelsWidth());
                        if (detailsVisible) {
                            PanelModel.addPanel(panels, "channelDetails", res.getDimensionPixelSize(R.dimen.panel_info_width));
                        }
                    } else if (PanelRules.isEpgScreen(screen)) {
                        int epgWidth = dimens.res.getDimensionPixelSize(R.dimen.panel_epg_width);
                        PanelModel.addPanel(panels, "epg",
                                dimens.res.getDimensionPixelSize(R.dimen.panel_epg_info_width) + epgWidth);
                        side = endSide;
                    }
                }
                // layout describes the requested state; target below may reuse the current side
                // instead, while layout keeps the requested one for visibility checks and the end
                // listener.
                PanelLayout layout = new PanelLayout(side, panels);
                PanelHideTask onHidden = leavingEpg ? new PanelHideTask(17, model, request) : null;
                coordinator.getClass();
                MenuPanel menuPanel = coordinator.menuPanel;
                ChannelPanel browser = coordinator.channelPanel;
                SidePanelLayout layoutView = coordinator.sideLayout;
                layoutView.getClass();
                View scrim = layoutView.scrim;
                // Current per-key widths of the side layout, read before anything is changed, so
                // the scan sees the widths left by the previous request or by a running animation.
                Collection openWidths = layoutView.widths.values();
                // true when any panel currently has a width above zero
                boolean anyOpen;
                // An empty width collection leaves anyOpen false; otherwise the loop stops at the
                // first width above zero. Example: {menu=0, detail=400} gives true and {menu=0}
                // gives false.
                check: {
                    scan: {
                        if (openWidths == null || !openWidths.isEmpty()) {
                            Iterator iterator = openWidths.iterator();
                            do {
                                if (!iterator.hasNext()) {
                                    break scan;
                                }
                            } while (((Number) iterator.next()).intValue() <= 0);
                            anyOpen = true;
                            break check;
                        }
                    }
                    anyOpen = false;
                }
                // True when the side layout is showing, the new layout is not, and some panel
                // still has width. Only then is the current side kept, so the panels close toward
                // the side they opened from.
                boolean keepSide = layoutView.layout.isVisible() && !layout.isVisible() && anyOpen;
                // Any earlier hide task is replaced here: it becomes the new task when closing an
                // open layout, otherwise null, so a stale task cannot run after a later request.
                layoutView.onHidden = !keepSide ? null : onHidden;
                PanelLayout target;
                if (keepSide) {
                    PanelSide currentSide = layoutView.layout.side;
                    currentSide.getClass();
                    target = new PanelLayout(currentSide, panels);
                } else {
                    target = layout;
                }
                layoutView.layout = target;
                // The scrim stays visible while panels are open or about to open, and goes only
                // when the new layout is hidden and every width is already zero.
                scrim.setVisibility(!layout.isVisible() && !anyOpen ? View.GONE : View.VISIBLE);
                boolean layoutVisible = layout.isVisible();
                int minCapacity = 16;
                // Closing with nothing open: any width animation is cancelled and every new key is
                // set to zero at once, with no animation.
                if (!layoutVisible && !anyOpen) {
                    ValueAnimator running = layoutView.animator;
                    if (running != null) {
                        running.cancel();
                    }
                    // Map capacity comes from MapSizing for the panel count but is never below 16.
                    int capacity = MapSizing.capacityFor(panels.size());
                    int initialCapacity = capacity >= 16 ? capacity : minCapacity;
                    Map closedWidths = new LinkedHashMap<>(initialCapacity);
                    int count = panels.size();
                    int index = 0;
                    while (index < count) {
                        Object item = panels.get(index);
                        index++;
                        closedWidths.put(((PanelSpec) item).key, 0);
                    }
                    // widths is replaced, not mutated, so the next request's scan and start widths
                    // read this zeroed map.
                    layoutView.widths = closedWidths;
                    layoutView.applyWidths(target, closedWidths);
                } else {
                    // Opening or changing panels: views are ensured first, then start and end
                    // widths are built and either applied directly or animated.
                    layoutView.ensureViews();
                    int capacity = MapSizing.capacityFor(panels.size());
                    int initialCapacity = capacity < 16 ? 16 : capacity;
                    LinkedHashMap endWidths = new LinkedHashMap<>(initialCapacity);
                    int count = panels.size();
                    int index = 0;
                    while (index < count) {
                        Object item = panels.get(index);
                        index++;
                        PanelSpec spec = (PanelSpec) item;
                        String specKey = spec.key;
                        int specWidth = spec.width;
                        // Negative spec widths are clamped to zero so the end map only holds
                        // non-negative targets.
                        if (specWidth < 0) {
                            specWidth = 0;
                        }
                        endWidths.put(specKey, specWidth);
                    }
                    // maxWidths keeps, for each key with a positive target, the largest of the
                    // stored value, the measured view width and the new target. It only grows.
                    // Example: stored 300, measured 320, target 280 keeps 320.
                    for (Map.Entry entry : (Set<Map.Entry>) endWidths.entrySet()) {
                        String key = (String) entry.getKey();
                        int width = ((Number) entry.getValue()).intValue();
                        if (width > 0) {
                            LinkedHashMap maxWidths = layoutView.maxWidths;
                            Integer known = (Integer) maxWidths.get(key);
                            int knownWidth;
                            if (known != null) {
                                knownWidth = known;
                            } else {
                                knownWidth = 0;
                            }
                            maxWidths.put(key, Math.max(knownWidth, Math.max(layoutView.measuredWidth(key), width)));
                        }
                    }
                    // The key list is the union of the current and target keys, current first, so
                    // panels that are leaving are animated too. Example: current {menu=80,
                    // detail=400} and target {channels=500} give keys [menu, detail, channels] and
                    // start widths {menu=80, detail=400, channels=0}.
                    List keys = CollectionsKt.toList(SetsKt.plus(layoutView.widths.keySet(), (Iterable) endWidths.keySet()));
                    int keyCapacity = MapSizing.capacityFor(keys.size());
                    LinkedHashMap startWidths = new LinkedHashMap<>(keyCapacity < 16 ? 16 : keyCapacity);
                    Iterator keyIterator = keys.iterator();
                    while (keyIterator.hasNext()) {
                        Object next = keyIterator.next();
                        String name = (String) next;
                        Integer current = layoutView.widths.get(name);
                        startWidths.put(next, current != null ? current.intValue() : 0);
                    }
                    // A running width animation is cancelled after the start widths are read, so
                    // the new animation begins from the mid-flight widths it left behind.
                    ValueAnimator running = layoutView.animator;
                    if (running != null) {
                        running.cancel();
                    }
                    // Map equality needs the same keys and values, so a key present only in the
                    // current widths always leads to an animation. When nothing changes, the
                    // widths are applied directly.
                    if (startWidths.equals(endWidths)) {
                        layoutView.widths = endWidths;
                        layoutView.applyWidths(target, endWidths);
                        // If that no-change request also hides the layout, the scrim goes and the
                        // pending hide task runs at most once before being cleared.
                        if (!layout.isVisible()) {
                            scrim.setVisibility(View.GONE);
                            PanelHideTask pending = layoutView.onHidden;
                            if (pending != null) {
                                pending.run();
                            }
                            layoutView.onHidden = null;
                        }
                    } else {
                        // Widths move over 300 ms on a decelerating curve; the update listener
                        // gets both maps and the key list, and the end listener gets the end
                        // widths plus the target and requested layouts.
                        HashMap frames = new HashMap<>(keys.size() * 2);
                        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
                        animator.setDuration(300L);
                        animator.setInterpolator(new DecelerateInterpolator(1.5F));
                        animator.addUpdateListener(new WidthUpdateListener(keys, layoutView, frames, target, startWidths, endWidths));
                        animator.addListener(new WidthEndListener(layoutView, endWidths, target, layout));
                        animator.start();
                        layoutView.animator = animator;
                    }
                }
                // Each adapter has an active flag for focus styling. It is rebound with a "focus"
                // payload only when the flag flips and the adapter has items, so repeated requests
                // for the same screen cause no rebinding.
                boolean channelsActive = screen == channelsScreen;
                boolean categoriesActive = screen == categoriesScreen;
                ChannelAdapter channelAdapter = browser.channelAdapter;
                CategoryAdapter categoryAdapter = browser.adapter;
                if (channelAdapter.active != channelsActive) {
                    channelAdapter.active = channelsActive;
                    if (channelAdapter.getItemCount() > 0) {
                        channelAdapter.notifyItemRangeChanged(0, channelAdapter.getItemCount(), "focus");
                    }
                }
                if (categoryAdapter.activeFocus != categoriesActive) {
                    categoryAdapter.activeFocus = categoriesActive;
                    if (categoryAdapter.getItemCount() > 0) {
                        categoryAdapter.notifyItemRangeChanged(0, categoryAdapter.getItemCount(), "focus");
                    }
                }
                boolean menuActive = screen == menuScreen;
                MenuAdapter menuAdapter = menuPanel.adapter;
                if (menuAdapter.active != menuActive) {
                    menuAdapter.active = menuActive;
                    if (menuAdapter.getItemCount() > 0) {
                        menuAdapter.notifyItemRangeChanged(0, menuAdapter.getItemCount(), "focus");
                    }
                }
                boolean epgActive = PanelRules.isEpgScreen(screen);
                EpgAdapter epgAdapter = panelFlow.epgAdapter;
                MainViewModel flowViewModel = panelFlow.viewModel;
                if (epgAdapter.active != epgActive) {
                    epgAdapter.active = epgActive;
                    if (epgAdapter.getItemCount() > 0) {
                        epgAdapter.notifyItemRangeChanged(0, epgAdapter.getItemCount(), "focus");
                    }
                }
                // Video is shrunk by the scaled panelWidth only on channel screens or the
                // EPG-with-channels layout; every other screen restores it.
                if (!PanelRules.isChannelScreen(screen) && !epgWithChannels) {
                    model.restoreVideo.invoke();
                } else {
                    model.shrinkVideo.apply(panelWidth);
                }
                // The categories panel is collapsed, progress 0, beside a channel list or guide,
                // and expanded, progress 1, otherwise.
                boolean channelsOrEpg = screen == channelsScreen || epgWithChannels;
                if (showCategories) {
                    ViewGroup browserContainer = browser.container;
                    // The categories panel is inflated and added to the browser container only on
                    // first use; later requests reuse headerHolder.
                    if (browser.headerHolder == null) {
                        ItemHolder inflated = ItemHolder.bind(browser.activity.getLayoutInflater()
                                .inflate(R.layout.panel_categories, browserContainer, false));
                        browser.setupHeaderList(inflated);
                        browser.applyHeaderStyle(inflated);
                        browserContainer.addView(inflated.root);
                        browser.headerHolder = inflated;
                    }
                    ItemHolder categoriesPanel = browser.headerHolder;
                    if (categoriesPanel != null) {
                        View panelRoot = categoriesPanel.root;
                        panelRoot.getClass();
                        // Visibility is read before the panel is forced visible, so wasVisible
                        // tells whether it was already showing. Translation and alpha are reset in
                        // case an earlier hide left them changed.
                        boolean wasVisible = panelRoot.getVisibility() == View.VISIBLE;
                        panelRoot.setTranslationX(0.0F);
                        panelRoot.setAlpha(1.0F);
                        panelRoot.setVisibility(View.VISIBLE);
                        // When the panel first appears, scrolling to the selected category is
                        // posted to the list so it runs after the list has laid out.
                        if (!wasVisible) {
                            int selectedCategory = ((Number) browser.listener.getSelectedCategoryIndex().getValue()).intValue();
                            categoriesPanel.list.post(new ScrollTask(selectedCategory, 2, browser));
                        }
                        float targetProgress;
                        if (channelsOrEpg) {
                            targetProgress = 0.0F;
                        } else {
                            targetProgress = 1.0F;
                        }
                        float currentProgress = browser.collapseProgress;
                        ValueAnimator collapseAnimator = browser.animator;
                        if (collapseAnimator != null) {
                            collapseAnimator.cancel();
                        }
                        // Animation runs only when the panel was already on screen and its
                        // progress differs, for example from 1 to 0 when moving to the channels
                        // screen. Otherwise the progress, adapter presentation and item alpha jump
                        // straight to the target.
                        if (wasVisible && currentProgress != targetProgress) {
                            ValueAnimator animator = ValueAnimator.ofFloat(currentProgress, targetProgress);
                            animator.setDuration(300L);
                            animator.setInterpolator(new DecelerateInterpolator(1.5F));
                            animator.addUpdateListener(new CollapseUpdateListener(0, browser, categoriesPanel));
                            animator.addListener(new CollapseEndListener(browser, targetProgress, categoriesPanel));
                            animator.start();
                            browser.animator = animator;
                        } else {
                            browser.collapseProgress = targetProgress;
                            categoryAdapter.setPresentationProgress(targetProgress, true);
                            browser.setItemAlpha(categoriesPanel, targetProgress);
                        }
                    }
                } else {
                    // With categories not shown, any collapse animation is cancelled and the panel
                    // is made INVISIBLE, which keeps its place in the layout, with translation and
                    // alpha reset for its next showing.
                    ValueAnimator collapseAnimator = browser.animator;
                    if (collapseAnimator != null) {
                        collapseAnimator.cancel();
                    }
                    ItemHolder categoriesPanel = browser.headerHolder;
                    if (categoriesPanel != null) {
                        View panelRoot = categoriesPanel.root;
                        panelRoot.setTranslationX(0.0F);
                        panelRoot.setAlpha(1.0F);
                        panelRoot.setVisibility(View.INVISIBLE);
                    }
                }
                // The menu expands only on the menu screen, collapses for the collapsed-menu
                // layouts and the detail screens, and is hidden on all others.
                if (screen == menuScreen) {
                    coordinator.setMenuState(MenuState.Expanded);
                } else {
                    MenuState collapsed = MenuState.Collapsed;
                    if (menuCollapsed) {
                        coordinator.setMenuState(collapsed);
                    } else if (PanelRules.DETAIL_SCREENS.contains(screen)) {
                        coordinator.setMenuState(collapsed);
                    } else {
                        coordinator.hideMenu();
                    }
                }
                // keepDetails is true only when leaving the EPG; in that case the details panel
                // visibility is not changed by this request.
                boolean epgScreen = PanelRules.isEpgScreen(screen);
                boolean wasEpgOpen = model.epgOpen;
                boolean keepDetails = wasEpgOpen && !epgScreen;
                // Entering the EPG: the session is required, EPG flags are copied into it, and the
                // current channel's source is built and bound.
                if (epgScreen && !wasEpgOpen) {
                    epgMode.getClass();
                    PlayerSession playerSession = panelFlow.requireSession();
                    playerSession.epgActive = epgMode.isEnabled();
                    playerSession.epgSelection = epgMode.selection;
                    Channel channel = panelFlow.currentChannel();
                    if (channel != null) {
                        String channelId = String.valueOf(channel.id);
                        PreviewState preview = panelFlow.preview;
                        // A preview belonging to another channel, or none at all compared with a
                        // channel id, is released before the new source is prepared.
                        if (!Objects.equals(preview != null ? preview.channelId : null, channelId)) {
                            panelFlow.releasePreview(false);
                        }
                        if (channel.isAdult()) {
                            flowViewModel.onRestrictedChannel();
                        }
                        PlaybackSource currentSource = playerSession.currentSource;
                        StreamInfo currentStream;
                        if (currentSource != null) {
                            currentStream = currentSource.stream;
                        } else {
                            currentStream = null;
                        }
                        String currentChannelId = playerSession.currentChannelId;
                        PlaybackSource source = panelFlow.createSource(channel);
                        // Counts as changed only if a stream was already loaded and either its
                        // stream or its channel id differs from the new source. With nothing
                        // loaded this is false.
                        boolean sourceChanged = currentStream != null
                                && (!currentStream.equals(source.stream) || !Objects.equals(currentChannelId, channelId));
                        // The open reason is set before prepare is called with true, so prepare
                        // can see it.
                        panelFlow.openReason = OpenReason.PANEL_OPEN;
                        panelFlow.prepare(source, true);
                        // A saved position on the source is written to the position store keyed by
                        // the channel id as a string.
                        Integer position = source.position;
                        if (position != null) {
                            int positionValue = position;
                            String id = String.valueOf(channel.id);
                            if (id != null) {
                                MainViewModel positionOwner = panelFlow.viewModel;
                                positionOwner.getClass();
                                positionOwner.positionStore.save(positionValue, id);
                            }
                        }
                        playerSession.bind(source, panelFlow.playbackOptions());
                        // Changed source: load it, clear the guide content and play. Same source:
                        // load and play only when EPG mode is off; with EPG mode on and an
                        // unchanged source, nothing is reloaded here.
                        if (sourceChanged) {
                            playerSession.load(source);
                            panelFlow.epgAdapter.setContent(EpgContent.NONE);
                            playerSession.play();
                        } else if (!epgMode.isEnabled()) {
                            playerSession.load(source);
                            playerSession.play();
                        }
                        panelFlow.sourcePrepared = true;
                        // The preview job is cancelled before a new one is launched, so at most
                        // one such job is tracked at a time.
                        Job previewJob = panelFlow.previewJob;
                        if (previewJob != null) {
                            previewJob.cancel(null);
                        }
                        panelFlow.previewJob = Coroutines.launch(panelFlow.scope, null, new EpgTask(panelFlow, null, 11), 3);
                    }
                } else if (epgScreen) {
                    epgMode.getClass();
                    if (!panelFlow.sourcePrepared) {
                        PlayerSession playerSession = panelFlow.session;
                        if (playerSession != null) {
                            playerSession.epgActive = epgMode.isEnabled();
                            playerSession.epgSelection = epgMode.selection;
                            Channel channel = panelFlow.currentChannel();
                            if (channel != null) {
                                String channelId = String.valueOf(channel.id);
                                PreviewState preview = panelFlow.preview;
                                if (!Objects.equals(preview != null ? preview.channelId : null, channelId)) {
                                    panelFlow.releasePreview(false);
                                }
                                if (channel.isAdult()) {
                                    flowViewModel.onRestrictedChannel();
                                }
                                PlaybackSource source = panelFlow.restoreSource(channel);
                                panelFlow.prepare(source, false);
                                PreviewState currentPreview = panelFlow.preview;
                                // The session is marked resumed only when the preview already
                                // belongs to this channel and the restored source is resumable.
                                playerSession.resumed = Objects.equals(currentPreview != null ? currentPreview.channelId : null, channelId)
                                        && source.resumable;
                                playerSession.bind(source, panelFlow.playbackOptions());
                                playerSession.load(source);
                            }
                        }
                    }
                }
                // Written last, so leavingEpg and keepDetails above used the previous request's
                // value.
                model.epgOpen = epgScreen;
                if (!keepDetails) {
                    coordinator.setDetailsVisible(detailsVisible);
                }
                // Each screen toggle below calls exactly one show or hide function per request;
                // the settings view is shown for both the settings and language screens.
                Function0<Unit> settingsToggle;
                if (screen != settingsScreen && screen != languageScreen) {
                    settingsToggle = model.hideSettings;
                } else {
                    settingsToggle = model.showSettings;
                }
                settingsToggle.invoke();
                (screen == ScreenId.Account ? model.showAccount : model.hideAccount).invoke();
                (screen == serverScreen ? model.showServer : model.hideServer).invoke();
                if (screen == ScreenId.SortProfile) {
                    model.showSortProfile.invoke();
                } else {
                    model.hideSortProfile.invoke();
                }
                (screen == ScreenId.Fund ? model.showFund : model.hideFund).invoke();
                if (screen == languageScreen) {
                    model.showLanguage.invoke();
                } else {
                    model.hideLanguage.invoke();
                }
                PanelRules.PANEL_SCREENS.contains(screen);
                // Panel screens cancel any pending backdrop hide and show the backdrop at once.
                // Other screens cancel too, then launch a new hide task only if the backdrop is
                // not already GONE, and keep its job so a later request can cancel it.
                BackdropViews backdrop = coordinator.backdrop;
                boolean panelScreen = PanelRules.isPanelScreen(screen);
                Job hideJob = coordinator.hideJob;
                if (panelScreen) {
                    if (hideJob != null) {
                        hideJob.cancel(null);
                    }
                    coordinator.hideJob = null;
                    if (((FrameLayout) backdrop.panelRoot).getVisibility() != View.VISIBLE) {
                        screen.toString();
                    }
                    ((FrameLayout) backdrop.panelRoot).setVisibility(View.VISIBLE);
                } else {
                    if (hideJob != null) {
                        hideJob.cancel(null);
                    }
                    coordinator.hideJob = null;
                    if (((FrameLayout) backdrop.panelRoot).getVisibility() != View.GONE) {
                        coordinator.hideJob = Coroutines.launch(coordinator.scope, null, new HideBackdropTask(9, null, coordinator), 3);
                    }
                }
                // The overlay kind is matched by ordinal: 1 login, 2 onboarding, 3 help, 4
                // parental PIN, 5 update; any other ordinal closes every overlay. Each branch
                // jumps to the OSD check afterwards.
                int ordinal = overlayRequest.kind.ordinal();
                overlay: {
                    if (ordinal != 1) {
                        if (ordinal != 2) {
                            if (ordinal != 3) {
                                if (ordinal != 4) {
                                    if (ordinal != 5) {
                                        // no overlay requested: close every overlay and schedule the container reset
                                        overlays.shownAt = 0L;
                                        LoginOverlay login = overlays.loginOverlay;
                                        if (login != null) {
                                            login.close(null);
                                            ValueAnimator shake = login.shakeAnimator;
                                            if (shake != null) {
                                                shake.cancel();
                                            }
                                            login.shakeAnimator = null;
                                        }
                                        Overlay update = overlays.updateOverlay;
                                        if (update != null) {
                                            update.close(null);
                                        }
                                        OnboardingOverlay onboarding = overlays.onboardingOverlay;
                                        if (onboarding != null) {
                                            onboarding.dismiss();
                                        }
                                        Overlay help = overlays.helpOverlay;
                                        if (help != null) {
                                            help.close(null);
                                        }
                                        // Closing the PIN overlay also clears its entered digits
                                        // to -1 and its count to 0, so a reopened overlay starts
                                        // empty.
                                        PinOverlay pin = overlays.pinOverlay;
                                        if (pin != null) {
                                            pin.close(null);
                                            Arrays.fill(pin.enteredDigits, -1);
                                            pin.enteredCount = 0;
                                        }
                                        // Any pending container reset is cancelled before a new
                                        // one is posted 180 ms later, so only the latest is kept
                                        // in resetTask.
                                        overlays.cancelPendingHide();
                                        OverlayContainerReset reset = overlays.resetTask = new OverlayContainerReset(25, overlays);
                                        overlays.container.postDelayed(reset, 180L);
                                        // Every overlay reference, the pending result and the
                                        // session are dropped, so the next request that needs an
                                        // overlay builds a fresh one.
                                        overlays.loginOverlay = null;
                                        overlays.onboardingOverlay = null;
                                        overlays.helpOverlay = null;
                                        overlays.pinOverlay = null;
                                        overlays.updateOverlay = null;
                                        overlays.pendingResult = null;
                                        overlays.session = null;
                                    } else {
                                        overlays.showUpdate();
                                    }
                                } else {
                                    // A PIN overlay already open for a ParentalPin session is
                                    // simply reopened: the pending hide is cancelled, the
                                    // container shown, and creation is skipped.
                                    ViewGroup overlayContainer = overlays.container;
                                    PinOverlay existingPin = overlays.pinOverlay;
                                    ScreenId pinScreen = ScreenId.ParentalPin;
                                    if (existingPin != null) {
                                        OverlaySession session = overlays.session;
                                        if ((session != null ? session.screen : null) == pinScreen) {
                                            overlays.cancelPendingHide();
                                            overlayContainer.setVisibility(View.VISIBLE);
                                            PinOverlay shownPin = overlays.pinOverlay;
                                            if (shownPin != null) {
                                                shownPin.open();
                                            }
                                            break overlay;
                                        }
                                    }
                                    // A new pending result is created before the PIN screen is
                                    // shown with Video as the screen to return to.
                                    overlays.pendingResult = new OverlayResult();
                                    overlays.show(pinScreen, ScreenId.Video);
                                    PinOverlay currentPin = overlays.pinOverlay;
                                    PinMode verify = PinMode.Verify;
                                    // The overlay is built lazily, and its mode is set to Verify
                                    // again after creation so a reused overlay also verifies.
                                    if (currentPin == null) {
                                        PinOverlay createdPin = new PinOverlay(overlays.activity, overlayContainer);
                                        createdPin.applyPrimaryStyle(overlays.primaryStyle);
                                        createdPin.applySecondaryStyle(overlays.secondaryStyle);
                                        createdPin.mode = verify;
                                        createdPin.onSuccess = new OverlayResultListener(overlays, 3);
                                        createdPin.onCancel = new OverlayDismissListener(overlays, 1);
                                        overlays.pinOverlay = createdPin;
                                    }
                                    PinOverlay pinOverlay = overlays.pinOverlay;
                                    if (pinOverlay != null) {
                                        pinOverlay.mode = verify;
                                    }
                                    if (pinOverlay != null) {
                                        pinOverlay.open();
                                    }
                                    overlays.screenTracker.record(pinScreen);
                                }
                            } else {
                                // Help returns to whatever screen is current in the view model;
                                // the overlay is built once and scrolled back to the top on each
                                // showing.
                                overlays.getClass();
                                ScreenId returnScreen = (ScreenId) overlays.viewModel.currentScreen.flow.getValue();
                                overlays.show(ScreenId.Help, returnScreen);
                                if (overlays.helpOverlay == null) {
                                    HelpOverlay createdHelp = new HelpOverlay(overlays.activity, overlays.container);
                                    createdHelp.applyPrimaryStyle(overlays.primaryStyle);
                                    createdHelp.applySecondaryStyle(overlays.secondaryStyle);
                                    overlays.helpOverlay = createdHelp;
                                }
                                HelpOverlay helpOverlay = overlays.helpOverlay;
                                if (helpOverlay != null) {
                                    helpOverlay.attach(((HelpViews) helpOverlay.requireBinding()).root);
                                    helpOverlay.reveal();
                                    ScrollView scrollView = helpOverlay.scrollView;
                                    if (scrollView != null) {
                                        scrollView.scrollTo(0, 0);
                                    }
                                }
                            }
                        } else {
                            // A login overlay still present is closed, its shake stopped, and the
                            // whole container cleared. The onboarding reference is dropped with
                            // it, so onboarding is rebuilt whenever a login overlay was there.
                            LoginOverlay staleLogin = overlays.loginOverlay;
                            if (staleLogin != null) {
                                staleLogin.close(null);
                                ValueAnimator shake = staleLogin.shakeAnimator;
                                if (shake != null) {
                                    shake.cancel();
                                }
                                staleLogin.shakeAnimator = null;
                                overlays.loginOverlay = null;
                                overlays.container.removeAllViews();
                                overlays.onboardingOverlay = null;
                            }
                            // Onboarding uses its own screen as the return screen.
                            ScreenId onboardingScreen = ScreenId.Onboarding;
                            overlays.show(onboardingScreen, onboardingScreen);
                            // A new onboarding overlay gets the card background and full alpha
                            // both before and after updateLayout, and a finish listener that
                            // dismisses through the controller.
                            if (overlays.onboardingOverlay == null) {
                                MainActivity activity;
                                OnboardingOverlay createdOnboarding = new OnboardingOverlay(activity = overlays.activity,
                                        overlays.container, overlays.viewModel, overlays.config, overlays.repository);
                                Context context = activity;
                                overlays.primaryStyle.getClass();
                                View card = createdOnboarding.card;
                                if (card != null) {
                                    card.setBackground(context.getDrawable(R.drawable.bg_onboarding_card));
                                    card.setAlpha(1.0F);
                                }
                                createdOnboarding.updateLayout();
                                overlays.secondaryStyle.getClass();
                                View styledCard = createdOnboarding.card;
                                if (styledCard != null) {
                                    styledCard.setBackground(context.getDrawable(R.drawable.bg_onboarding_card));
                                    styledCard.setAlpha(1.0F);
                                }
                                createdOnboarding.onFinish = new OverlayDismissListener(overlays, 2);
                                overlays.onboardingOverlay = createdOnboarding;
                            }
                            OnboardingOverlay onboarding = overlays.onboardingOverlay;
                            if (onboarding != null) {
                                inflate: {
                                    // The view binding is made once: the layout is inflated into
                                    // the container and each required child looked up in order.
                                    // missingId tracks the id being checked, so if one is absent
                                    // the exception names the first missing view.
                                    if (onboarding.binding == null) {
                                        LayoutInflater inflater = LayoutInflater.from(onboarding.context);
                                        ViewGroup parent = onboarding.container;
                                        View onboardingRoot = inflater.inflate(R.layout.overlay_onboarding, parent, false);
                                        parent.addView(onboardingRoot);
                                        int missingId = R.id.flContent;
                                        FrameLayout flContent = (FrameLayout) ViewBindings.findChildViewById(onboardingRoot, R.id.flContent);
                                        if (flContent != null) {
                                            missingId = R.id.progressTop;
                                            ProgressBar progressTop = (ProgressBar) ViewBindings.findChildViewById(onboardingRoot, R.id.progressTop);
                                            if (progressTop != null) {
                                                missingId = R.id.tvAction;
                                                TextView tvAction = (TextView) ViewBindings.findChildViewById(onboardingRoot, R.id.tvAction);
                                                if (tvAction != null) {
                                                    missingId = R.id.tvFinish;
                                                    if ((TextView) ViewBindings.findChildViewById(onboardingRoot, R.id.tvFinish) != null) {
                                                        missingId = R.id.tvProgressPercent;
                                                        TextView tvProgressPercent = (TextView) ViewBindings.findChildViewById(onboardingRoot,
                                                                R.id.tvProgressPercent);
                                                        if (tvProgressPercent != null) {
                                                            missingId = R.id.tvSkip;
                                                            TextView tvSkip = (TextView) ViewBindings.findChildViewById(onboardingRoot, R.id.tvSkip);
                                                            if (tvSkip != null) {
                                                                missingId = R.id.tvStep;
                                                                TextView tvStep = (TextView) ViewBindings.findChildViewById(onboardingRoot, R.id.tvStep);
                                                                if (tvStep != null) {
                                                                    missingId = R.id.tvSubtitle;
                                                                    TextView tvSubtitle = (TextView) ViewBindings.findChildViewById(onboardingRoot,
                                                                            R.id.tvSubtitle);
                                                                    if (tvSubtitle != null) {
                                                                        missingId = R.id.tvTitle;
                                                                        TextView tvTitle = (TextView) ViewBindings.findChildViewById(onboardingRoot,
                                                                                R.id.tvTitle);
                                                                        if (tvTitle != null) {
                                                                            ViewGroup group;
                                                                            onboarding.binding = new OnboardingViews(group = (FrameLayout) onboardingRoot,
                                                                                    flContent, progressTop, tvAction, tvProgressPercent, tvSkip, tvStep,
                                                                                    tvSubtitle, tvTitle);
                                                                            if (group == null) {
                                                                                group = null;
                                                                            }
                                                                            onboarding.card = group != null ? group.getChildAt(0)
                                                                                    : null;
                                                                            break inflate;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // Reached only when a required child is missing; the
                                        // raised exception carries the resource name, and the
                                        // return after it ends this request's handling.
                                        Exceptions.raise("Missing required view with ID: "
                                                .concat(onboardingRoot.getResources().getResourceName(missingId)));
                                        return null;
                                    }
                                }
                                // On every showing the card background and alpha are reapplied and
                                // the content animates in.
                                View onboardingCard = onboarding.card;
                                if (onboardingCard != null) {
                                    onboardingCard.setBackground(onboarding.context.getDrawable(R.drawable.bg_onboarding_card));
                                    onboardingCard.setAlpha(1.0F);
                                }
                                OnboardingViews onboardingViews = onboarding.binding;
                                if (onboardingViews != null) {
                                    FrameLayout content = (FrameLayout) onboardingViews.content;
                                    if (content != null) {
                                        DecelerateInterpolator interpolator = ViewAnimations.DECELERATE;
                                        ViewAnimations.animateIn(content, 6);
                                    }
                                }
                                // The step is reset to 0 and both background jobs are cancelled
                                // before being relaunched, so a reshown onboarding starts over
                                // with one job of each kind.
                                onboarding.step = 0;
                                Job stepJob = onboarding.stepJob;
                                if (stepJob != null) {
                                    Coroutines.cancel(stepJob);
                                }
                                Job progressJob = onboarding.progressJob;
                                if (progressJob != null) {
                                    Coroutines.cancel(progressJob);
                                }
                                onboarding.stepJob = Coroutines.launch(onboarding.scope, null, new OnboardingTask(onboarding, null, 4), 3);
                                onboarding.progressJob = Coroutines.launch(onboarding.scope, null, new OnboardingTask(onboarding, null, 5), 3);
                            }
                        }
                    } else {
                        // Login is shown with itself as the return screen; the overlay is built
                        // once with both styles and a submit listener.
                        overlays.shownAt = 0L;
                        overlays.show(ScreenId.Login, ScreenId.Login);
                        if (overlays.loginOverlay == null) {
                            LoginOverlay createdLogin = new LoginOverlay(overlays.activity, overlays.container);
                            createdLogin.applyPrimaryStyle(overlays.primaryStyle);
                            createdLogin.applySecondaryStyle(overlays.secondaryStyle);
                            createdLogin.onSubmit = new OverlayResultListener(overlays, 0);
                            overlays.loginOverlay = createdLogin;
                        }
                        LoginOverlay loginOverlay = overlays.loginOverlay;
                        if (loginOverlay != null) {
                            Context loginContext = loginOverlay.context;
                            MessageViews loginViews = (MessageViews) loginOverlay.requireBinding();
                            ArrayList digitViews = loginOverlay.digitViews;
                            // An empty digitViews list means the code row and keypad were never
                            // built, so both are built only on the first showing.
                            if (digitViews.isEmpty()) {
                                // build the six code digit cells
                                MessageViews codeViews = (MessageViews) loginOverlay.binding;
                                if (codeViews != null) {
                                    ViewGroup codeRow = codeViews.codeRow;
                                    codeRow.removeAllViews();
                                    digitViews.clear();
                                    // Six cells of 48 by 56 dp. The end margin is 6 dp except
                                    // after index 2, which gets 18 dp and splits the code into two
                                    // groups of three. At density 2 that is 96 by 112 px with
                                    // margins of 12 or 36 px.
                                    for (int digit = 0; digit < 6; digit++) {
                                        TextView digitView = new TextView(loginContext);
                                        ViewGroup.MarginLayoutParams digitParams = new LinearLayout.LayoutParams(
                                                (int) (loginOverlay.density() * 48.0F), (int) (loginOverlay.density() * 56.0F));
                                        digitParams.setMarginEnd((int) (digit == 2 ? 18.0F * loginOverlay.density()
                                                : loginOverlay.density() * 6.0F));
                                        digitView.setLayoutParams(digitParams);
                                        digitView.setGravity(Gravity.CENTER);
                                        digitView.setTextSize(26.0F);
                                        digitView.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                                        digitView.setTextColor(-1249548);
                                        digitViews.add(digitView);
                                        codeRow.addView(digitView);
                                    }
                                }
                                // build the 4x3 keypad
                                MessageViews keypadViews = (MessageViews) loginOverlay.binding;
                                // The keypad container is cleared and given a rounded, stroked
                                // background before its rows are added.
                                if (keypadViews != null) {
                                    LinearLayout keypad = keypadViews.keypad;
                                    keypad.removeAllViews();
                                    GradientDrawable drawable = new GradientDrawable();
                                    drawable.setCornerRadius(loginOverlay.density() * 14.0F);
                                    drawable.setColor(150994943);
                                    drawable.setStroke((int) (loginOverlay.density() * 1.0F), 234881023);
                                    keypad.setBackground(drawable);
                                    // Four rows of three keys; rows after the first get a 6 dp top
                                    // margin, and keys after the first column a 6 dp start margin.
                                    for (int row = 0; row < 4; row++) {
                                        LinearLayout rowLayout = new LinearLayout(loginContext);
                                        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                                        if (row > 0) {
                                            rowParams.topMargin = (int) (loginOverlay.density() * 6.0F);
                                        }
                                        rowLayout.setLayoutParams(rowParams);
                                        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                                        rowLayout.setGravity(Gravity.CENTER);
                                        for (int column = 0; column < 3; column++) {
                                            // Labels come from keyLabels indexed by row then
                                            // column, so it must hold four lists of at least three
                                            // strings each. Each key is also kept in keyViews at
                                            // the same position.
                                            String label = (String) ((List) loginOverlay.keyLabels.get(row)).get(column);
                                            TextView keyView = new TextView(loginContext);
                                            // Zero width with weight 1 splits each row evenly
                                            // among its three keys.
                                            ViewGroup.MarginLayoutParams keyParams = new LinearLayout.LayoutParams(0,
                                                    (int) (loginOverlay.density() * 56.0F), 1.0F);
                                            if (column > 0) {
                                                keyParams.setMarginStart((int) (loginOverlay.density() * 6.0F));
                                            }
                                            keyView.setLayoutParams(keyParams);
                                            keyView.setGravity(Gravity.CENTER);
                                            keyView.setText(label);
                                            // Labels longer than one character are drawn at 14 sp
                                            // instead of 24 sp.
                                            keyView.setTextSize(label.length() > 1 ? 14.0F : 24.0F);
                                            keyView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                                            keyView.setTextColor(-1249548);
                                            loginOverlay.keyViews[row][column] = keyView;
                                            rowLayout.addView(keyView);
                                        }
                                        keypad.addView(rowLayout);
                                    }
                                }
                            }
                            // Every showing resets the entry state: no digits, not submitting,
                            // focus on the top-left key, no pressed key and no highlight (-1),
                            // then redraws code and keypad.
                            loginOverlay.attach(loginViews.root);
                            loginOverlay.reveal();
                            loginOverlay.enteredDigits.clear();
                            loginOverlay.submitting = false;
                            loginOverlay.focusRow = 0;
                            loginOverlay.focusColumn = 0;
                            loginOverlay.pressedRow = -1;
                            loginOverlay.pressedColumn = -1;
                            loginOverlay.highlightIndex = -1;
                            loginOverlay.renderCode();
                            loginOverlay.renderKeypad();
                            // The status line is reset to the enter-code prompt and its normal
                            // color, and any shake animation is stopped and cleared.
                            MessageViews statusViews = (MessageViews) loginOverlay.binding;
                            if (statusViews != null) {
                                statusViews.tvStatus.setText(loginContext.getString(R.string.login_enter_code));
                            }
                            MessageViews colorViews = (MessageViews) loginOverlay.binding;
                            if (colorViews != null) {
                                colorViews.tvStatus.setTextColor(-7827292);
                            }
                            ValueAnimator shake = loginOverlay.shakeAnimator;
                            if (shake != null) {
                                shake.cancel();
                            }
                            loginOverlay.shakeAnimator = null;
                        }
                    }
                }
                // The OSD is hidden whenever the screen is a panel screen or any overlay other
                // than None was requested.
                PanelController controller = model.controller;
                controller.getClass();
                if (PanelRules.isPanelScreen(screen) || overlayRequest.kind != OverlayKind.None) {
                    controller.hideOsd();
                }
                return Unit.INSTANCE;
            }
            // Update state handler: it acts only while the overlay screen is Update and the update
            // card and its binding exist; otherwise the state is ignored.
            case 1: {
                UpdateState updateState = (UpdateState) this.argument;
                ResultKt.throwOnFailure(obj);
                ScopeWrapper scopeWrapper = (ScopeWrapper) host.scope;
                updateState.getClass();
                UiBinding ui = ((ComponentHolder) scopeWrapper.components).ui;
                ui.getClass();
                if (((MainViewModel) ui.viewModel).overlayScreen.flow.getValue() == ScreenId.Update) {
                    OverlayController overlays = (OverlayController) ui.overlays;
                    overlays.getClass();
                    UpdateCard updateCard = overlays.updateOverlay;
                    if (updateCard != null) {
                        Context context = updateCard.context;
                        ViewBinding binding = updateCard.binding;
                        UpdateViews updateViews = (UpdateViews) binding;
                        if (updateViews != null) {
                            TextView tvUpdateTitle = updateViews.tvUpdateTitle;
                            View tvError = updateViews.tvError;
                            TextView tvProgressPercent = updateViews.tvProgressPercent;
                            View flUpdateAction = updateViews.flUpdateAction;
                            View llProgressSection = updateViews.llProgressSection;
                            TextView tvUpdateAction = updateViews.tvUpdateAction;
                            // Empty by default; it stays empty for a forced update, so the title
                            // line is blank there.
                            String backText = "";
                            // Download starting: the progress section shows a starting text, the
                            // fill width is reset to 0, and both action buttons and the error are
                            // hidden.
                            if (updateState instanceof DownloadStarting) {
                                llProgressSection.setVisibility(View.VISIBLE);
                                tvProgressPercent.setText(context.getString(R.string.update_downloading_start));
                                View progressFill = updateViews.progressFill;
                                ViewGroup.LayoutParams layoutParams = progressFill.getLayoutParams();
                                layoutParams.width = 0;
                                progressFill.setLayoutParams(layoutParams);
                                tvUpdateAction.setVisibility(View.GONE);
                                flUpdateAction.setVisibility(View.GONE);
                                tvError.setVisibility(View.GONE);
                                tvUpdateTitle.setText("");
                            } else if (updateState instanceof DownloadProgress) {
                                llProgressSection.setVisibility(View.VISIBLE);
                                tvProgressPercent.setText(context.getString(R.string.update_downloading,
                                        Integer.valueOf(((DownloadProgress) updateState).percent)));
                                updateViews.progressTrack.post(new DispatchRunnable(6, updateViews, updateState));
                                tvUpdateAction.setVisibility(View.GONE);
                                flUpdateAction.setVisibility(View.GONE);
                                tvError.setVisibility(View.GONE);
                            } else if (updateState instanceof InstallReady) {
                                llProgressSection.setVisibility(View.GONE);
                                tvUpdateAction.setText(context.getString(R.string.update_install));
                                updateCard.pendingAction = PendingAction.INSTALL;
                                tvUpdateAction.setVisibility(View.VISIBLE);
                                flUpdateAction.setVisibility(View.GONE);
                                tvUpdateTitle.setText("");
                                updateCard.focusedButton = 1;
                                updateCard.updateFocus();
                            } else if (updateState instanceof DownloadFailed) {
                                String message = ((DownloadFailed) updateState).message;
                                UpdateViews failedViews = (UpdateViews) binding;
                                if (failedViews != null) {
                                    TextView actionView = failedViews.tvUpdateAction;
                                    TextView errorView = failedViews.tvError;
                                    errorView.setText(message);
                                    errorView.setVisibility(View.VISIBLE);
                                    failedViews.llProgressSection.setVisibility(View.GONE);
                                    actionView.setText(context.getString(R.string.update_retry));
                                    updateCard.pendingAction = PendingAction.RETRY;
                                    actionView.setVisibility(View.VISIBLE);
                                    if (!updateCard.forced) {
                                        failedViews.flUpdateAction.setVisibility(View.VISIBLE);
                                    }
                                    TextView titleView = failedViews.tvUpdateTitle;
                                    if (!updateCard.forced) {
                                        backText = context.getString(R.string.back_back);
                                        backText.getClass();
                                    }
                                    titleView.setText(backText);
                                    updateCard.focusedButton = 1;
                                    updateCard.updateFocus();
                                }
                            } else if (!(updateState instanceof NoUpdate)) {
                                Failures.noWhenBranchMatched();
                                return null;
                            }
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            // Channel selection handler: it moves the channel, category and menu selections to the
            // given indices.
            case 2: {
                ChannelSelection channelSelection = (ChannelSelection) this.argument;
                ResultKt.throwOnFailure(obj);
                ScopeWrapper scopeWrapper2 = (ScopeWrapper) host.scope;
                ScopeWrapper scopeWrapper3 = (ScopeWrapper) host.scope;
                int channelIndex = channelSelection.channelIndex;
                ChannelListState listState = ((PanelCoordinator) ((ComponentHolder) scopeWrapper2.components).parts.main).channelListState;
                // The channel state is applied even when the index is unchanged; only a new index
                // marks the selection as changed and asks for a scroll.
                if (channelIndex == listState.selectedIndex) {
                    listState.apply();
                } else {
                    listState.selectedIndex = channelIndex;
                    listState.selectionChanged = true;
                    listState.scrollRequested = true;
                    listState.apply();
                }
                int categoryIndex = channelSelection.categoryIndex;
                PanelParts parts = ((ComponentHolder) scopeWrapper3.components).parts;
                CategoryAdapter categoryAdapter = (CategoryAdapter) parts.adapter;
                int previousCategory = categoryAdapter.selectedIndex;
                categoryAdapter.selectedIndex = categoryIndex;
                // Only on a change are the old and new category rows rebound with "focus", each
                // only when it lies inside the adapter's item range, so -1 or a stale index is
                // skipped.
                if (previousCategory != categoryIndex) {
                    if (previousCategory >= 0 && previousCategory < categoryAdapter.getItemCount()) {
                        categoryAdapter.notifyItemChanged(previousCategory, "focus");
                    }
                    if (categoryIndex >= 0 && categoryIndex < categoryAdapter.getItemCount()) {
                        categoryAdapter.notifyItemChanged(categoryIndex, "focus");
                    }
                }
                // The category list is scrolled only while its panel is visible.
                ItemHolder itemHolder4 = ((PanelCoordinator) parts.main).channelPanel.headerHolder;
                if (itemHolder4 != null) {
                    View panelRoot = itemHolder4.root;
                    panelRoot.getClass();
                    if (panelRoot.getVisibility() == View.VISIBLE) {
                        ((Consumer<Object>) parts.scroller).accept(categoryIndex);
                    }
                }
                // Menu focus rebinds the old and new rows even if they are the same; negative
                // indices are skipped.
                int menuIndex = channelSelection.menuIndex;
                PanelParts menuHolderParts = ((ComponentHolder) scopeWrapper3.components).parts;
                MenuAdapter menuAdapter = (MenuAdapter) menuHolderParts.secondaryAdapter;
                int previousMenu = menuAdapter.focusedPosition;
                menuAdapter.focusedPosition = menuIndex;
                if (previousMenu >= 0) {
                    menuAdapter.notifyItemChanged(previousMenu, "focus");
                }
                if (menuIndex >= 0) {
                    menuAdapter.notifyItemChanged(menuIndex, "focus");
                }
                // The menu is scrolled only when its list has a LinearLayoutManager.
                PanelParts menuParts = ((PanelCoordinator) menuHolderParts.main).menuPanel.parts;
                if (menuParts != null) {
                    RecyclerView recyclerView = (RecyclerView) menuParts.content;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    LinearLayoutManager linearLayoutManager;
                    if (layoutManager instanceof LinearLayoutManager) {
                        linearLayoutManager = (LinearLayoutManager) layoutManager;
                    } else {
                        linearLayoutManager = null;
                    }
                    if (linearLayoutManager != null) {
                        View childAt = recyclerView.getChildAt(0);
                        // Offset centers the item, using the first child's height as item height.
                        // Example: a 600 px list and 60 px rows give an offset of (600 - 60) / 2 =
                        // 270. With no children the height counts as 0, giving 300.
                        int childHeight = childAt != null ? childAt.getHeight() : 0;
                        linearLayoutManager.scrollToPositionWithOffset(menuIndex, (recyclerView.getHeight() - childHeight) / 2);
                    }
                }
                return Unit.INSTANCE;
            }
            // Login info handler: copies the enabled flag, label, key and detail text into their
            // holders, with no view updates here.
            case 3: {
                LoginInfo loginInfo = (LoginInfo) this.argument;
                ResultKt.throwOnFailure(obj);
                ScopeWrapper scopeWrapper4 = (ScopeWrapper) host.scope;
                boolean enabled = loginInfo.enabled;
                ComponentHolder componentHolder = (ComponentHolder) scopeWrapper4.components;
                ((PanelHost) componentHolder.parts.hostState).enabled = enabled;
                // Label, key and detail are null-checked through getClass before being stored, so
                // a null field throws NullPointerException instead of being written.
                String label = loginInfo.label;
                label.getClass();
                PanelParts labelParts = componentHolder.parts;
                labelParts.getClass();
                labelParts.label = label;
                ScopeWrapper scopeWrapper5 = (ScopeWrapper) host.scope;
                String key = loginInfo.key;
                key.getClass();
                PanelParts keyParts = ((ComponentHolder) scopeWrapper5.components).parts;
                keyParts.getClass();
                PanelKeyHolder keyHolder = (PanelKeyHolder) keyParts.content;
                keyHolder.getClass();
                keyHolder.value = key;
                String detail = loginInfo.detail;
                detail.getClass();
                PanelParts detailParts = ((ComponentHolder) scopeWrapper5.components).parts;
                detailParts.getClass();
                PanelCoordinator coordinator = (PanelCoordinator) detailParts.main;
                coordinator.getClass();
                InfoPanel infoPanel = coordinator.infoPanel;
                infoPanel.getClass();
                infoPanel.text = detail;
                return Unit.INSTANCE;
            }
            // Key selection handler: the pair carries the request first and the selected key
            // second.
            case 4: {
                Pair keyValuePair = (Pair) this.argument;
                ResultKt.throwOnFailure(obj);
                PanelRequest request = (PanelRequest) keyValuePair.getFirst();
                String key = (String) keyValuePair.getSecond();
                ScopeWrapper scopeWrapper = (ScopeWrapper) host.scope;
                request.getClass();
                key.getClass();
                PanelModel panelModel2 = ((ComponentHolder) scopeWrapper.components).panelModel;
                panelModel2.getClass();
                PanelController panelController = panelModel2.controller;
                MenuSwitcher menuSwitcher = panelController.menuSwitcher;
                Consumer<Object> onSelect = panelController.onSelect;
                PlayerFlags playerFlags = request.playerFlags;
                // Selection from a panel is always accepted, and any pending retry job of the
                // player is cancelled and cleared.
                if (request.fromPanel) {
                    onSelect.accept(key);
                    PlayerState playerState = panelController.owner.playerState;
                    Job retryJob = playerState.retryJob;
                    if (retryJob != null) {
                        retryJob.cancel(null);
                    }
                    playerState.retryJob = null;
                } else {
                    boolean playable = playerFlags.playable;
                    boolean fullscreen = playerFlags.fullscreen;
                    // Otherwise the key is accepted only when playback is playable and ready, no
                    // UI mode is active, and all four block checks return false; these checks stop
                    // at the first that fails.
                    if (playable && playerFlags.ready && panelController.uiMode.get() == UiMode.None
                            && !panelController.firstBlock.invoke() && !panelController.secondBlock.invoke()
                            && !panelController.thirdBlock.invoke() && !panelController.fourthBlock.invoke()) {
                        onSelect.accept(key);
                        if (!fullscreen) {
                            menuSwitcher.switchTo(ScreenId.Osd);
                        }
                    } else {
                        // A rejected key runs the close action and switches to video only when
                        // playback is not playable but fullscreen.
                        panelController.closeAction.invoke();
                        if (!playerFlags.playable && fullscreen) {
                            menuSwitcher.switchTo(ScreenId.Video);
                        }
                    }
                }
                return Unit.INSTANCE;
            }
            // Panel event handler: only ToggleEvent does anything, switching to the login screen.
            case 5: {
                PanelEvent panelEvent = (PanelEvent) this.argument;
                ResultKt.throwOnFailure(obj);
                if (panelEvent instanceof ToggleEvent) {
                    MenuSwitcher menuSwitcher = ((ComponentHolder) ((ScopeWrapper) host.scope).components).menuSwitcher;
                    menuSwitcher.getClass();
                    menuSwitcher.switchTo(ScreenId.Login);
                }
                return Unit.INSTANCE;
            }
            // Login error handler: null or blank messages are ignored, as is the case where no
            // login overlay exists.
            case 6: {
                String message = (String) this.argument;
                ResultKt.throwOnFailure(obj);
                if (message != null && !StringsKt.isBlank(message)) {
                    UiBinding ui = ((ComponentHolder) ((ScopeWrapper) host.scope).components).ui;
                    ui.getClass();
                    OverlayController overlays = (OverlayController) ui.overlays;
                    overlays.getClass();
                    LoginOverlay loginOverlay = overlays.loginOverlay;
                    if (loginOverlay != null) {
                        // Submission ends, the shake stops, the message is shown in the error
                        // color, and the entered code is cleared and redrawn.
                        loginOverlay.submitting = false;
                        ValueAnimator valueAnimator2 = loginOverlay.shakeAnimator;
                        if (valueAnimator2 != null) {
                            valueAnimator2.cancel();
                        }
                        loginOverlay.shakeAnimator = null;
                        MessageViews messageViews = (MessageViews) loginOverlay.binding;
                        if (messageViews != null) {
                            messageViews.tvStatus.setText(message);
                        }
                        MessageViews messageViews2 = (MessageViews) loginOverlay.binding;
                        if (messageViews2 != null) {
                            messageViews2.tvStatus.setTextColor(-1096636);
                        }
                        loginOverlay.enteredDigits.clear();
                        loginOverlay.highlightIndex = -1;
                        loginOverlay.renderCode();
                    }
                }
                return Unit.INSTANCE;
            }
            // Playback effect handler: compares by equals against the two singleton effects.
            default: {
                PlaybackUiEffect playbackUiEffect = (PlaybackUiEffect) this.argument;
                ResultKt.throwOnFailure(obj);
                ScopeWrapper scopeWrapper = (ScopeWrapper) host.scope;
                playbackUiEffect.getClass();
                PanelController panelController = ((ComponentHolder) scopeWrapper.components).panelController;
                panelController.getClass();
                // Resume sets playRequested to true before starting the player.
                if (playbackUiEffect.equals(ResumeEffect.INSTANCE)) {
                    PlayerState playerState = panelController.owner.playerState;
                    MutableState playRequested = playerState.playRequested;
                    Objects.toString(playRequested.getValue());
                    playRequested.updateState(null, Boolean.TRUE);
                    playerState.start();
                } else if (playbackUiEffect.equals(PauseEffect.INSTANCE)) {
                    panelController.pause();
                } else {
                    Failures.noWhenBranchMatched();
                    return null;
                }
                return Unit.INSTANCE;
            }
        }
    }
}

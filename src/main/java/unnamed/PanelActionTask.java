/*
 * Carries out one integer action code against a MainActivity, turning each code into one step on
 * the activity's overlays, popups, panels, settings, account screen or channel list. The
 * constructor only stores the code and the activity. invoke() switches on the code, reads the
 * coordinator, provider or popup fields it needs from the activity, and then tears state down,
 * hides or dismisses something, builds and shows a panel, or answers a yes/no question. The
 * settings and account panels are built on their first use and stored on the controller provider,
 * so later calls reuse the same objects. Branches that need a required activity field throw an
 * uninitialized-property exception while that field is still null.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.RecyclerView;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Runs one of the {@link MainActivity} actions, selected by {@link #action}.
 * Most actions return {@code Unit.INSTANCE}; a few return a value.
 */
public final class PanelActionTask implements ActivityAction {

    /**
     * Action code read only by invoke(). The values 0 to 28 each have their own branch; any other
     * value, negative ones included, falls to the default branch, which returns the counter
     * overlay.
     */
    public final int action;
    /**
     * Activity whose fields the branches read and write. invoke() copies it into a local before
     * switching, so every branch works on this one instance.
     */
    public final MainActivity activity;

    /**
     * action picks the branch taken in invoke(), and activity is the only state that branch reads.
     */
    public PanelActionTask(MainActivity activity, int action) {
        // Nothing is checked here. An out-of-range action is noticed only when invoke() runs,
        // where it reaches the default branch instead of failing.
        this.action = action;
        this.activity = activity;
    }

    /**
     * Most branches return Unit.INSTANCE. Actions 0–3 return a value, 19–22 return a Boolean, and the
     * default returns the counter overlay. Action 23 throws when a settings view is missing,
     * and several actions throw when a required activity field is null.
     */
    @Override
    public final Object invoke() {
        // Fetched once so that each branch that exists only for its side effects can return this
        // same Unit value.
        kotlin.Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;
        // The branch depends only on action. Nothing is kept between calls except what a branch
        // writes into the activity's objects, so calling invoke() twice on one task repeats the
        // whole branch.
        switch (action) {
            // Actions 0, 1 and 2 each return the display density boxed as a Float; for example, a
            // screen in the 320 dpi bucket gives 2.0, because density is dpi divided by 160.
            case 0:  return activity.getResources().getDisplayMetrics().density;
            case 1:  return activity.getResources().getDisplayMetrics().density;
            case 2:  return activity.getResources().getDisplayMetrics().density;
            case 3: {
                // Each call builds a new ActivityHelper around the activity, so two calls give two
                // separate objects; a caller that needs one shared helper has to keep the first
                // result.
                return new ActivityHelper(activity);
            }
            case 4: {
                // Action 4 resets the overlay coordinator completely: pending work is cancelled,
                // the root is emptied and hidden, and every content, request and callback
                // reference is dropped.
                OverlayCoordinator overlayCoord = activity.overlayCoord;
                // The exception helper always throws, so the trailing throw null never runs; it
                // only makes the branch end in a throw on this path.
                if (overlayCoord == null) { Intrinsics.throwUninitializedPropertyAccessException("overlayCoord"); throw null; }
                // Pending work is cancelled before the views and the references below are cleared,
                // so it is stopped while the state it was created against still exists.
                overlayCoord.cancelPending();
                ViewGroup root = overlayCoord.root;
                // All children are removed and the root is set to GONE, so it takes no layout
                // space until something is added and shown again.
                root.removeAllViews();
                root.setVisibility(View.GONE);
                // The show time goes back to 0 along with the rest of the coordinator's state.
                overlayCoord.shownAt = 0L;

                // Content, request and all four callbacks are set to null, so the coordinator
                // keeps no reference to the views or listeners it served; a later show has to
                // supply them again.
                overlayCoord.current = null;
                overlayCoord.next = null;
                overlayCoord.request = null;
                overlayCoord.listener = null;
                overlayCoord.onClose = null;
                overlayCoord.onShown = null;
                overlayCoord.onHidden = null;

                return unit;
            }
            case 5: {
                // Action 5 starts an ActivityCoroutine in the activity's lifecycle scope and
                // returns at once without waiting; because of that scope, the coroutine is
                // cancelled when the activity's lifecycle is destroyed.
                CoroutineLauncher.launch(LifecycleOwnerKt.getLifecycleScope(activity), null, new ActivityCoroutine(activity, null, 5), 3);
                return unit;
            }
            case 6: {
                // Actions 6, 10, 11 and 13 each dismiss one popup only if it exists; a null popup
                // is skipped instead of being treated as an error.
                Popup menuPopup = activity.menuPopup;
                if (menuPopup != null) menuPopup.dismiss();

                return unit;
            }
            case 7: {
                // Action 7 detaches and clears the on-screen display presenter. Unlike action 9, a
                // null panel coordinator is accepted here and the branch then does nothing.
                PanelCoordinator panelCoord = activity.panelCoord;
                if (panelCoord != null) {
                    PanelHost panelHost = panelCoord.host;
                    OsdPresenter osdPresenter = panelHost.presenter;
                    if (osdPresenter != null) {
                        // The presenter's jobs are cancelled first; the hide job is held in its
                        // own field, so it is cancelled separately and its field set to null.
                        osdPresenter.cancelJobs();
                        kotlinx.coroutines.Job refreshJob = osdPresenter.hideJob;
                        if (refreshJob != null) refreshJob.cancel(null);
                        osdPresenter.hideJob = null;

                        OsdViews views = osdPresenter.views;
                        // Each animator is cancelled before its field is set to null, so no
                        // running animation is left without a reference that could still stop it.
                        Animator showAnimator = views.fadeAnimator;
                        if (showAnimator != null) showAnimator.cancel();
                        views.fadeAnimator = null;
                        ValueAnimator progressAnimator = views.progressAnimator;
                        if (progressAnimator != null) progressAnimator.cancel();
                        views.progressAnimator = null;

                        // Every view reference is dropped so the presenter no longer keeps any
                        // part of the old view tree reachable once it is detached from the host.
                        views.logoContainer = null;
                        views.logo = null;
                        views.name = null;
                        views.num = null;
                        views.progTitle = null;
                        views.timeStart = null;
                        views.nextTitle = null;
                        views.nextTime = null;
                        views.track = null;
                        views.seekTime = null;
                        views.progRow = null;
                        views.group = null;
                        views.badgeDot = null;
                        views.badge = null;
                        views.badgeLabel = null;
                        views.audioBadge = null;
                        views.videoDecoderBadge = null;
                        views.resBadge = null;
                        views.audioDecoderBadge = null;
                        views.fpsBadge = null;
                        views.hints = null;
                        views.trackChild = null;
                        views.timeEnd = null;
                        views.timeRemain = null;
                        views.nextRow = null;
                        views.fill = null;
                        views.audioLang = null;
                        // Both item lists (hints, badges) are reset to the same empty list instance.
                        views.hintItems = views.badgeItems = OsdDefaults.NONE;

                        // The current item is cleared as well, so no earlier item stays attached
                        // to this presenter.
                        osdPresenter.currentItem = null;

                        // The cache's active load job is cancelled and its target map emptied. The
                        // cast expects epgTargets to be a ConcurrentHashMap at run time; any other
                        // type would throw ClassCastException here.
                        OsdCache cache = osdPresenter.osdCache;
                        kotlinx.coroutines.Job loadJob = cache.activeJob;
                        if (loadJob != null) loadJob.cancel(null);
                        ((ConcurrentHashMap) cache.epgTargets).clear();
                    }
                    // The presenter is removed from the host last, after all of its state is
                    // cleared; a later action 9 then finds null and skips the refresh.
                    panelHost.presenter = null;
                }
                return unit;
            }
            case 8: {
                // Action 8 only cancels the poll job of the count-up timer. The timer stays in the
                // activity, and its field still holds the cancelled job.
                CountUpTimer countUpTimer = activity.countUpTimer;
                if (countUpTimer != null) {
                    kotlinx.coroutines.Job subtitlePollTimer = countUpTimer.pollJob;
                    if (subtitlePollTimer != null) subtitlePollTimer.cancel(null);
                }
                return unit;
            }
            case 9: {
                PanelCoordinator panelCoord = activity.panelCoord;
                // Unlike action 7, a null panel coordinator throws here, while a null presenter is
                // just skipped.
                if (panelCoord == null) { Intrinsics.throwUninitializedPropertyAccessException("panelCoord"); throw null; }
                OsdPresenter o = panelCoord.host.presenter;
                if (o != null) o.refreshNowPlaying();

                return unit;
            }
            case 10: {
                Popup subtitlePopup = activity.subtitlePopup;
                if (subtitlePopup != null) subtitlePopup.dismiss();

                return unit;
            }
            case 11: {
                Popup audioPopup = activity.audioPopup;
                if (audioPopup != null) audioPopup.dismiss();

                return unit;
            }
            case 12: {
                // Action 12 clears the pending focus in the navigation state reached through
                // playerState(); nothing else in the navigation state changes.
                activity.playerState().navigation.pendingFocus = null;
                return unit;
            }
            case 13: {
                Popup videoPopup = activity.videoPopup;
                if (videoPopup != null) videoPopup.dismiss();

                return unit;
            }
            case 14: {
                // Action 14 releases the subtitle binder if one exists. The provider keeps its
                // reference to the binder after the release.
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                SubtitleBinder h = c.subtitleBinder;
                if (h != null) h.release();
                return unit;
            }
            case 15: {
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                // Action 15 hides the server panel, then resets and rethemes it, then updates the
                // account info in the menu panel, in that order.
                ServerPanel i = c.serverPanel;
                if (i != null) i.hide();

                // The provider is read from the activity a second time instead of reusing c; a
                // null value throws in the same way at both reads.
                ControllerProvider provider = activity.controllerProvider;
                if (provider == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                ServerPanel j = provider.serverPanel;
                // Reset and theme run only when the panel has a binding, that is after its views
                // exist; a panel that was never bound is only hidden.
                if (j != null && j.binding != null) {
                    j.reset();
                    j.applyTheme();
                }

                PanelCoordinator p = activity.panelCoord;
                if (p == null) { Intrinsics.throwUninitializedPropertyAccessException("panelCoord"); throw null; }
                // menuPanel and its menu are used without null checks; only the menu's views may
                // be missing, and then the account info is not updated.
                ExpandableMenuPanel e = p.menuPanel.menu;
                MenuViews views = e.views;
                if (views != null) e.updateAccountInfo(views);

                return unit;
            }
            case 16: {
                // Action 16 performs only the hide step of action 15, with no reset, theme or
                // account update.
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                ServerPanel i = c.serverPanel;
                if (i != null) i.hide();

                return unit;
            }
            case 17: {
                // This action finishes the activity and returns Unit.INSTANCE without doing anything else.
                activity.finish();
                return unit;
            }
            case 18: {
                // Action 18 restores the clock overlay and hides the panel frame's content using
                // the transition named by the host's animationStyle.
                PanelCoordinator p = activity.panelCoord;
                if (p == null) { Intrinsics.throwUninitializedPropertyAccessException("panelCoord"); throw null; }

                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                ClockOverlay k = c.clockOverlay;

                PanelHost host = p.host;
                FrameLayout frame = host.frame;

                // The clock overlay is restored whether or not the frame is visible.
                if (k != null) k.restore();

                // A new generation invalidates any close animation still in flight.
                int g = ++host.generation;

                // When the frame is not visible nothing is animated or hidden, but the generation
                // above has still been increased.
                if (frame.getVisibility() == View.VISIBLE) {
                    OsdPresenter presenter = host.presenter;
                    // The presenter's jobs are cancelled before any hide begins.
                    if (presenter != null) presenter.cancelJobs();

                    // Only the first child is animated; the frame is expected to hold a single
                    // content view at index 0.
                    View child = frame.getChildAt(0);
                    if (child != null) {
                        String transition = host.animationStyle;
                        // onHidden carries the generation read just above; if this action runs
                        // again before the hide ends, for example moving the generation from 5 to
                        // 6, the older completion still holds 5.
                        HideCompletion onHidden = new HideCompletion(g, host);
                        AccelerateInterpolator accelerate = PanelAnimations.accelerate;
                        // cancel() stops the property animation already running on this child, and
                        // its end action does not run when cancelled, so only the hide set up
                        // below can complete.
                        child.animate().cancel();
                        // A child that is already not visible is not animated; the completion runs
                        // right away instead.
                        if (child.getVisibility() == View.VISIBLE) {
                            // animationStyle must not be null, since a switch on a String throws
                            // NullPointerException on null; any value other than the three names
                            // below gets the 220 ms fade.
                            switch (transition) {
                                case "scale":
                                    // The scale style shrinks toward the bottom centre: pivot X is
                                    // half the width, such as 540 for a 1080 px wide child, and
                                    // pivot Y is the full height.
                                    child.setPivotX(child.getWidth() / 2.0F);
                                    child.setPivotY(child.getHeight());
                                    // The child shrinks to 92% and fades to transparent over 150
                                    // ms; setListener(null) removes any listener left on this
                                    // view's animator from an earlier animation.
                                    child.animate().scaleX(0.92F).scaleY(0.92F).alpha(0.0F).setDuration(150L)
                                            .setInterpolator(accelerate).setListener(null)
                                            .withEndAction(new HideEndAction(child, onHidden, 0)).start();
                                    break;
                                case "none":
                                    // The none style hides the child at once and calls finish
                                    // directly, with no end action and no delay.
                                    child.setAlpha(0.0F);
                                    child.setVisibility(View.GONE);
                                    onHidden.finish();
                                    break;
                                case "hslide":
                                    // The hslide style moves the child right by 30% of its width,
                                    // for example 324 px for a 1080 px wide child, while fading
                                    // over 200 ms.
                                    float shift = child.getWidth() * 0.3F;
                                    child.animate().translationX(shift).alpha(0.0F).setDuration(200L)
                                            .setInterpolator(accelerate).setListener(null)
                                            .withEndAction(new HideEndAction(child, onHidden, 1)).start();
                                    break;
                                default:
                                    // The default fade runs for 220 ms, the longest of the three
                                    // animated styles, and changes only alpha.
                                    child.animate().alpha(0.0F).setDuration(220L).setInterpolator(accelerate)
                                            .setListener(null).withEndAction(new HideEndAction(child, onHidden, 2)).start();
                                    break;
                            }
                        } else {
                            // A child that is already hidden completes at once, in this same call.
                            onHidden.finish();
                        }
                    } else {
                        // A visible frame with no child is set INVISIBLE directly, and no
                        // HideCompletion is created or run.
                        frame.setVisibility(View.INVISIBLE);
                    }
                }
                return unit;
            }
            case 19: {
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                // Action 19 returns whether the counter overlay is showing, boxed as a Boolean; a
                // missing overlay counts as not showing.
                CounterOverlay count = c.counterOverlay;
                return (count != null && count.showing);
            }
            case 20: {
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                // Action 20 does the same for the clock overlay: true only when it exists and is
                // visible.
                ClockOverlay clo = c.clockOverlay;
                return (clo != null && clo.visible);
            }
            case 21: {
                SearchInputCoordinator m = activity.searchInputCoordinator;
                if (m == null) { Intrinsics.throwUninitializedPropertyAccessException("searchInputCoordinator"); throw null; }
                // Action 21 returns true when the search input coordinator holds a panel and false
                // when it does not.
                return m.panel != null;
            }
            case 22: {
                // Action 22 forwards to handleBack() on the player state and returns its boolean
                // result boxed.
                return activity.playerState().handleBack();
            }
            case 23: {
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                // Action 23 shows the settings panel, creating the panel object the first time and
                // inflating its view tree on the first show that succeeds.
                SettingsPanel p = c.settingsPanel;
                // The panel is built only once and stored on the provider, so later calls reuse it
                // with its callbacks already set.
                if (p == null) {
                    p = new SettingsPanel(c.deps.context, c.deps.container, c.overlayRoot, c.deps.scope,
                            c.deps.preferences, c.session.player, c.session.repository);
                    c.settingsPanel = p;
                    // The layout, section and transition modes are copied from the provider only
                    // when the panel is created; later changes to c.title, c.subtitle or
                    // c.transitionMode are not read again by this branch.
                    p.setLayoutMode(c.title);
                    p.setSectionMode(c.subtitle);
                    p.transitionMode = c.transitionMode;
                    // Each callback gets the provider together with its own code, so the provider
                    // can tell apart which panel event called it.
                    p.onFlatChange = new ProviderCallback(c, 3);
                    p.onSemiChange = new ProviderCallback(c, 4);
                    p.listener = new TaskRunner(9, p, c);
                    p.onHslideChange = new ProviderCallback(c, 5);
                    p.onDismiss = new ProviderCallback(c, 6);
                    p.onStateChange = new ValueCallback(c, 2);
                    p.onVisibilityChange = new ValueCallback(c, 3);
                }

                // views_ stays null until the first successful inflation, and that decides below
                // whether the view tree has to be built.
                HeaderBinding views_ = p.views;

                // Recorded before views_ can be replaced, so after a first-time inflation it is
                // still 1 and the visible-panel shortcut below is skipped.
                int needsInflate = views_ == null ? 1 : 0;
                ViewGroup container = p.container;
                if (views_ == null) {
                    // Inflated with attachToRoot false, so the tree joins the container only
                    // through the addView call below, after every lookup has passed.
                    View rootView = LayoutInflater.from(p.activity).inflate(R.layout.panel_settings_side, container, false);
                    // Every child view must be present; the first missing one is reported.
                    int missingId;
                    // In this labeled block each lookup sets missingId before it looks, so a break
                    // leaves the ID that failed; for example, if sectionEpgHeader is absent,
                    // missingId holds R.id.sectionEpgHeader.
                    lookup: {
                        missingId = R.id.sectionEpgArrow;
                        // Each result is cast to the type HeaderBinding expects and then
                        // null-checked; a view of the wrong type would throw ClassCastException
                        // instead of being reported as missing.
                        ImageView sectionEpgArrow = (ImageView) gd1.f(rootView, R.id.sectionEpgArrow);
                        if (sectionEpgArrow == null) break lookup;
                        missingId = R.id.sectionEpgHeader;
                        LinearLayout sectionEpgHeader = (LinearLayout) gd1.f(rootView, R.id.sectionEpgHeader);
                        if (sectionEpgHeader == null) break lookup;
                        missingId = R.id.sectionEpgItems;
                        LinearLayout sectionEpgItems = (LinearLayout) gd1.f(rootView, R.id.sectionEpgItems);
                        if (sectionEpgItems == null) break lookup;
                        missingId = R.id.sectionGeneralArrow;
                        ImageView sectionGeneralArrow = (ImageView) gd1.f(rootView, R.id.sectionGeneralArrow);
                        if (sectionGeneralArrow == null) break lookup;
                        missingId = R.id.sectionGeneralHeader;
                        LinearLayout sectionGeneralHeader = (LinearLayout) gd1.f(rootView, R.id.sectionGeneralHeader);
                        if (sectionGeneralHeader == null) break lookup;
                        missingId = R.id.sectionGeneralItems;
                        LinearLayout sectionGeneralItems = (LinearLayout) gd1.f(rootView, R.id.sectionGeneralItems);
                        if (sectionGeneralItems == null) break lookup;
                        missingId = R.id.sectionInterfaceArrow;
                        ImageView sectionInterfaceArrow = (ImageView) gd1.f(rootView, R.id.sectionInterfaceArrow);
                        if (sectionInterfaceArrow == null) break lookup;
                        missingId = R.id.sectionInterfaceHeader;
                        LinearLayout sectionInterfaceHeader = (LinearLayout) gd1.f(rootView, R.id.sectionInterfaceHeader);
                        if (sectionInterfaceHeader == null) break lookup;
                        missingId = R.id.sectionInterfaceItems;
                        LinearLayout sectionInterfaceItems = (LinearLayout) gd1.f(rootView, R.id.sectionInterfaceItems);
                        if (sectionInterfaceItems == null) break lookup;
                        missingId = R.id.sectionPlayerArrow;
                        ImageView sectionPlayerArrow = (ImageView) gd1.f(rootView, R.id.sectionPlayerArrow);
                        if (sectionPlayerArrow == null) break lookup;
                        missingId = R.id.sectionPlayerHeader;
                        LinearLayout sectionPlayerHeader = (LinearLayout) gd1.f(rootView, R.id.sectionPlayerHeader);
                        if (sectionPlayerHeader == null) break lookup;
                        missingId = R.id.sectionPlayerItems;
                        LinearLayout sectionPlayerItems = (LinearLayout) gd1.f(rootView, R.id.sectionPlayerItems);
                        if (sectionPlayerItems == null) break lookup;
                        missingId = R.id.sectionSafetyArrow;
                        ImageView sectionSafetyArrow = (ImageView) gd1.f(rootView, R.id.sectionSafetyArrow);
                        if (sectionSafetyArrow == null) break lookup;
                        missingId = R.id.sectionSafetyHeader;
                        LinearLayout sectionSafetyHeader = (LinearLayout) gd1.f(rootView, R.id.sectionSafetyHeader);
                        if (sectionSafetyHeader == null) break lookup;
                        missingId = R.id.sectionSafetyItems;
                        LinearLayout sectionSafetyItems = (LinearLayout) gd1.f(rootView, R.id.sectionSafetyItems);
                        if (sectionSafetyItems == null) break lookup;
                        missingId = R.id.settingAfr;
                        LinearLayout settingAfr = (LinearLayout) gd1.f(rootView, R.id.settingAfr);
                        if (settingAfr == null) break lookup;
                        missingId = R.id.settingAfrDoubleRate;
                        LinearLayout settingAfrDoubleRate = (LinearLayout) gd1.f(rootView, R.id.settingAfrDoubleRate);
                        if (settingAfrDoubleRate == null) break lookup;
                        missingId = R.id.settingAudioDecoder;
                        LinearLayout settingAudioDecoder = (LinearLayout) gd1.f(rootView, R.id.settingAudioDecoder);
                        if (settingAudioDecoder == null) break lookup;
                        missingId = R.id.settingAudioOutput;
                        LinearLayout settingAudioOutput = (LinearLayout) gd1.f(rootView, R.id.settingAudioOutput);
                        if (settingAudioOutput == null) break lookup;
                        missingId = R.id.settingAudioSyncOffset;
                        LinearLayout settingAudioSyncOffset = (LinearLayout) gd1.f(rootView, R.id.settingAudioSyncOffset);
                        if (settingAudioSyncOffset == null) break lookup;
                        missingId = R.id.settingBootAutostart;
                        LinearLayout settingBootAutostart = (LinearLayout) gd1.f(rootView, R.id.settingBootAutostart);
                        if (settingBootAutostart == null) break lookup;
                        missingId = R.id.settingBuffer;
                        LinearLayout settingBuffer = (LinearLayout) gd1.f(rootView, R.id.settingBuffer);
                        if (settingBuffer == null) break lookup;
                        missingId = R.id.settingChannelZapDirection;
                        LinearLayout settingChannelZapDirection = (LinearLayout) gd1.f(rootView, R.id.settingChannelZapDirection);
                        if (settingChannelZapDirection == null) break lookup;
                        missingId = R.id.settingClockPosition;
                        LinearLayout settingClockPosition = (LinearLayout) gd1.f(rootView, R.id.settingClockPosition);
                        if (settingClockPosition == null) break lookup;
                        missingId = R.id.settingClockSize;
                        LinearLayout settingClockSize = (LinearLayout) gd1.f(rootView, R.id.settingClockSize);
                        if (settingClockSize == null) break lookup;
                        missingId = R.id.settingClockStyle;
                        LinearLayout settingClockStyle = (LinearLayout) gd1.f(rootView, R.id.settingClockStyle);
                        if (settingClockStyle == null) break lookup;
                        missingId = R.id.settingCursorStyle;
                        LinearLayout settingCursorStyle = (LinearLayout) gd1.f(rootView, R.id.settingCursorStyle);
                        if (settingCursorStyle == null) break lookup;
                        missingId = R.id.settingEpgAutoScroll;
                        LinearLayout settingEpgAutoScroll = (LinearLayout) gd1.f(rootView, R.id.settingEpgAutoScroll);
                        if (settingEpgAutoScroll == null) break lookup;
                        missingId = R.id.settingEpgDateOrder;
                        LinearLayout settingEpgDateOrder = (LinearLayout) gd1.f(rootView, R.id.settingEpgDateOrder);
                        if (settingEpgDateOrder == null) break lookup;
                        missingId = R.id.settingEpgInfoFont;
                        LinearLayout settingEpgInfoFont = (LinearLayout) gd1.f(rootView, R.id.settingEpgInfoFont);
                        if (settingEpgInfoFont == null) break lookup;
                        missingId = R.id.settingEpgJson;
                        LinearLayout settingEpgJson = (LinearLayout) gd1.f(rootView, R.id.settingEpgJson);
                        if (settingEpgJson == null) break lookup;
                        missingId = R.id.settingEpgOffset;
                        LinearLayout settingEpgOffset = (LinearLayout) gd1.f(rootView, R.id.settingEpgOffset);
                        if (settingEpgOffset == null) break lookup;
                        missingId = R.id.settingEpgRefresh;
                        LinearLayout settingEpgRefresh = (LinearLayout) gd1.f(rootView, R.id.settingEpgRefresh);
                        if (settingEpgRefresh == null) break lookup;
                        missingId = R.id.settingHelp;
                        LinearLayout settingHelp = (LinearLayout) gd1.f(rootView, R.id.settingHelp);
                        if (settingHelp == null) break lookup;
                        missingId = R.id.settingInterfaceAnimation;
                        LinearLayout settingInterfaceAnimation = (LinearLayout) gd1.f(rootView, R.id.settingInterfaceAnimation);
                        if (settingInterfaceAnimation == null) break lookup;
                        missingId = R.id.settingInterfaceBackground;
                        LinearLayout settingInterfaceBackground = (LinearLayout) gd1.f(rootView, R.id.settingInterfaceBackground);
                        if (settingInterfaceBackground == null) break lookup;
                        missingId = R.id.settingLanguage;
                        LinearLayout settingLanguage = (LinearLayout) gd1.f(rootView, R.id.settingLanguage);
                        if (settingLanguage == null) break lookup;
                        missingId = R.id.settingLogout;
                        LinearLayout settingLogout = (LinearLayout) gd1.f(rootView, R.id.settingLogout);
                        if (settingLogout == null) break lookup;
                        missingId = R.id.settingLongPressLeft;
                        LinearLayout settingLongPressLeft = (LinearLayout) gd1.f(rootView, R.id.settingLongPressLeft);
                        if (settingLongPressLeft == null) break lookup;
                        missingId = R.id.settingOsdAnimation;
                        LinearLayout settingOsdAnimation = (LinearLayout) gd1.f(rootView, R.id.settingOsdAnimation);
                        if (settingOsdAnimation == null) break lookup;
                        missingId = R.id.settingOsdOnSwitch;
                        LinearLayout settingOsdOnSwitch = (LinearLayout) gd1.f(rootView, R.id.settingOsdOnSwitch);
                        if (settingOsdOnSwitch == null) break lookup;
                        missingId = R.id.settingOsdOpaque;
                        LinearLayout settingOsdOpaque = (LinearLayout) gd1.f(rootView, R.id.settingOsdOpaque);
                        if (settingOsdOpaque == null) break lookup;
                        missingId = R.id.settingOsdSize;
                        LinearLayout settingOsdSize = (LinearLayout) gd1.f(rootView, R.id.settingOsdSize);
                        if (settingOsdSize == null) break lookup;
                        missingId = R.id.settingOsdStyle;
                        LinearLayout settingOsdStyle = (LinearLayout) gd1.f(rootView, R.id.settingOsdStyle);
                        if (settingOsdStyle == null) break lookup;
                        missingId = R.id.settingOsdTimeout;
                        LinearLayout settingOsdTimeout = (LinearLayout) gd1.f(rootView, R.id.settingOsdTimeout);
                        if (settingOsdTimeout == null) break lookup;
                        missingId = R.id.settingParentalEnabled;
                        LinearLayout settingParentalEnabled = (LinearLayout) gd1.f(rootView, R.id.settingParentalEnabled);
                        if (settingParentalEnabled == null) break lookup;
                        missingId = R.id.settingParentalPin;
                        LinearLayout settingParentalPin = (LinearLayout) gd1.f(rootView, R.id.settingParentalPin);
                        if (settingParentalPin == null) break lookup;
                        missingId = R.id.settingParentalRelock;
                        LinearLayout settingParentalRelock = (LinearLayout) gd1.f(rootView, R.id.settingParentalRelock);
                        if (settingParentalRelock == null) break lookup;
                        missingId = R.id.settingPlaylistAutoSync;
                        LinearLayout settingPlaylistAutoSync = (LinearLayout) gd1.f(rootView, R.id.settingPlaylistAutoSync);
                        if (settingPlaylistAutoSync == null) break lookup;
                        missingId = R.id.settingRecentCount;
                        LinearLayout settingRecentCount = (LinearLayout) gd1.f(rootView, R.id.settingRecentCount);
                        if (settingRecentCount == null) break lookup;
                        missingId = R.id.settingRecordingStorage;
                        LinearLayout settingRecordingStorage = (LinearLayout) gd1.f(rootView, R.id.settingRecordingStorage);
                        if (settingRecordingStorage == null) break lookup;
                        missingId = R.id.settingScreensaver;
                        LinearLayout settingScreensaver = (LinearLayout) gd1.f(rootView, R.id.settingScreensaver);
                        if (settingScreensaver == null) break lookup;
                        missingId = R.id.settingSeekSpeed;
                        LinearLayout settingSeekSpeed = (LinearLayout) gd1.f(rootView, R.id.settingSeekSpeed);
                        if (settingSeekSpeed == null) break lookup;
                        missingId = R.id.settingShowChannelInfo;
                        LinearLayout settingShowChannelInfo = (LinearLayout) gd1.f(rootView, R.id.settingShowChannelInfo);
                        if (settingShowChannelInfo == null) break lookup;
                        missingId = R.id.settingShowChannelScrollbar;
                        LinearLayout settingShowChannelScrollbar = (LinearLayout) gd1.f(rootView, R.id.settingShowChannelScrollbar);
                        if (settingShowChannelScrollbar == null) break lookup;
                        missingId = R.id.settingShowEpgInList;
                        LinearLayout settingShowEpgInList = (LinearLayout) gd1.f(rootView, R.id.settingShowEpgInList);
                        if (settingShowEpgInList == null) break lookup;
                        missingId = R.id.settingShowNumbers;
                        LinearLayout settingShowNumbers = (LinearLayout) gd1.f(rootView, R.id.settingShowNumbers);
                        if (settingShowNumbers == null) break lookup;
                        missingId = R.id.settingTunneling;
                        LinearLayout settingTunneling = (LinearLayout) gd1.f(rootView, R.id.settingTunneling);
                        if (settingTunneling == null) break lookup;
                        missingId = R.id.settingTunnelingSeekReset;
                        LinearLayout settingTunnelingSeekReset = (LinearLayout) gd1.f(rootView, R.id.settingTunnelingSeekReset);
                        if (settingTunnelingSeekReset == null) break lookup;
                        missingId = R.id.settingUiScale;
                        LinearLayout settingUiScale = (LinearLayout) gd1.f(rootView, R.id.settingUiScale);
                        if (settingUiScale == null) break lookup;
                        missingId = R.id.settingVideoDecoder;
                        LinearLayout settingVideoDecoder = (LinearLayout) gd1.f(rootView, R.id.settingVideoDecoder);
                        if (settingVideoDecoder == null) break lookup;
                        missingId = R.id.settingVideoSurface;
                        LinearLayout settingVideoSurface = (LinearLayout) gd1.f(rootView, R.id.settingVideoSurface);
                        if (settingVideoSurface == null) break lookup;
                        missingId = R.id.tvAfrDoubleRateValue;
                        TextView tvAfrDoubleRateValue = (TextView) gd1.f(rootView, R.id.tvAfrDoubleRateValue);
                        if (tvAfrDoubleRateValue == null) break lookup;
                        missingId = R.id.tvAfrValue;
                        TextView tvAfrValue = (TextView) gd1.f(rootView, R.id.tvAfrValue);
                        if (tvAfrValue == null) break lookup;
                        missingId = R.id.tvAudioDecoderValue;
                        TextView tvAudioDecoderValue = (TextView) gd1.f(rootView, R.id.tvAudioDecoderValue);
                        if (tvAudioDecoderValue == null) break lookup;
                        missingId = R.id.tvAudioOutputValue;
                        TextView tvAudioOutputValue = (TextView) gd1.f(rootView, R.id.tvAudioOutputValue);
                        if (tvAudioOutputValue == null) break lookup;
                        missingId = R.id.tvAudioSyncOffsetValue;
                        TextView tvAudioSyncOffsetValue = (TextView) gd1.f(rootView, R.id.tvAudioSyncOffsetValue);
                        if (tvAudioSyncOffsetValue == null) break lookup;
                        missingId = R.id.tvBootAutostartValue;
                        TextView tvBootAutostartValue = (TextView) gd1.f(rootView, R.id.tvBootAutostartValue);
                        if (tvBootAutostartValue == null) break lookup;
                        missingId = R.id.tvBufferValue;
                        TextView tvBufferValue = (TextView) gd1.f(rootView, R.id.tvBufferValue);
                        if (tvBufferValue == null) break lookup;
                        missingId = R.id.tvChannelZapValue;
                        TextView tvChannelZapValue = (TextView) gd1.f(rootView, R.id.tvChannelZapValue);
                        if (tvChannelZapValue == null) break lookup;
                        missingId = R.id.tvClockPositionValue;
                        TextView tvClockPositionValue = (TextView) gd1.f(rootView, R.id.tvClockPositionValue);
                        if (tvClockPositionValue == null) break lookup;
                        missingId = R.id.tvClockSizeValue;
                        TextView tvClockSizeValue = (TextView) gd1.f(rootView, R.id.tvClockSizeValue);
                        if (tvClockSizeValue == null) break lookup;
                        missingId = R.id.tvClockStyleValue;
                        TextView tvClockStyleValue = (TextView) gd1.f(rootView, R.id.tvClockStyleValue);
                        if (tvClockStyleValue == null) break lookup;
                        missingId = R.id.tvCursorStyleValue;
                        TextView tvCursorStyleValue = (TextView) gd1.f(rootView, R.id.tvCursorStyleValue);
                        if (tvCursorStyleValue == null) break lookup;
                        missingId = R.id.tvEpgAutoScrollValue;
                        TextView tvEpgAutoScrollValue = (TextView) gd1.f(rootView, R.id.tvEpgAutoScrollValue);
                        if (tvEpgAutoScrollValue == null) break lookup;
                        missingId = R.id.tvEpgDateOrderValue;
                        TextView tvEpgDateOrderValue = (TextView) gd1.f(rootView, R.id.tvEpgDateOrderValue);
                        if (tvEpgDateOrderValue == null) break lookup;
                        missingId = R.id.tvEpgInfoFontValue;
                        TextView tvEpgInfoFontValue = (TextView) gd1.f(rootView, R.id.tvEpgInfoFontValue);
                        if (tvEpgInfoFontValue == null) break lookup;
                        missingId = R.id.tvEpgJsonValue;
                        TextView tvEpgJsonValue = (TextView) gd1.f(rootView, R.id.tvEpgJsonValue);
                        if (tvEpgJsonValue == null) break lookup;
                        missingId = R.id.tvEpgOffsetValue;
                        TextView tvEpgOffsetValue = (TextView) gd1.f(rootView, R.id.tvEpgOffsetValue);
                        if (tvEpgOffsetValue == null) break lookup;
                        missingId = R.id.tvEpgRefreshValue;
                        TextView tvEpgRefreshValue = (TextView) gd1.f(rootView, R.id.tvEpgRefreshValue);
                        if (tvEpgRefreshValue == null) break lookup;
                        missingId = R.id.tvInterfaceAnimationValue;
                        TextView tvInterfaceAnimationValue = (TextView) gd1.f(rootView, R.id.tvInterfaceAnimationValue);
                        if (tvInterfaceAnimationValue == null) break lookup;
                        missingId = R.id.tvInterfaceBackgroundValue;
                        TextView tvInterfaceBackgroundValue = (TextView) gd1.f(rootView, R.id.tvInterfaceBackgroundValue);
                        if (tvInterfaceBackgroundValue == null) break lookup;
                        missingId = R.id.tvLanguageValue;
                        TextView tvLanguageValue = (TextView) gd1.f(rootView, R.id.tvLanguageValue);
                        if (tvLanguageValue == null) break lookup;
                        missingId = R.id.tvLongPressLeftValue;
                        TextView tvLongPressLeftValue = (TextView) gd1.f(rootView, R.id.tvLongPressLeftValue);
                        if (tvLongPressLeftValue == null) break lookup;
                        missingId = R.id.tvOsdAnimationValue;
                        TextView tvOsdAnimationValue = (TextView) gd1.f(rootView, R.id.tvOsdAnimationValue);
                        if (tvOsdAnimationValue == null) break lookup;
                        missingId = R.id.tvOsdOnSwitchValue;
                        TextView tvOsdOnSwitchValue = (TextView) gd1.f(rootView, R.id.tvOsdOnSwitchValue);
                        if (tvOsdOnSwitchValue == null) break lookup;
                        missingId = R.id.tvOsdOpaqueValue;
                        TextView tvOsdOpaqueValue = (TextView) gd1.f(rootView, R.id.tvOsdOpaqueValue);
                        if (tvOsdOpaqueValue == null) break lookup;
                        missingId = R.id.tvOsdSizeValue;
                        TextView tvOsdSizeValue = (TextView) gd1.f(rootView, R.id.tvOsdSizeValue);
                        if (tvOsdSizeValue == null) break lookup;
                        missingId = R.id.tvOsdStyleValue;
                        TextView tvOsdStyleValue = (TextView) gd1.f(rootView, R.id.tvOsdStyleValue);
                        if (tvOsdStyleValue == null) break lookup;
                        missingId = R.id.tvOsdTimeoutValue;
                        TextView tvOsdTimeoutValue = (TextView) gd1.f(rootView, R.id.tvOsdTimeoutValue);
                        if (tvOsdTimeoutValue == null) break lookup;
                        missingId = R.id.tvParentalEnabledValue;
                        TextView tvParentalEnabledValue = (TextView) gd1.f(rootView, R.id.tvParentalEnabledValue);
                        if (tvParentalEnabledValue == null) break lookup;
                        missingId = R.id.tvParentalPinValue;
                        // The parental PIN value view is only checked for presence; it is not kept
                        // or passed to HeaderBinding.
                        if (gd1.f(rootView, R.id.tvParentalPinValue) == null) break lookup;
                        missingId = R.id.tvParentalRelockValue;
                        TextView tvParentalRelockValue = (TextView) gd1.f(rootView, R.id.tvParentalRelockValue);
                        if (tvParentalRelockValue == null) break lookup;
                        missingId = R.id.tvPlaylistAutoSyncValue;
                        TextView tvPlaylistAutoSyncValue = (TextView) gd1.f(rootView, R.id.tvPlaylistAutoSyncValue);
                        if (tvPlaylistAutoSyncValue == null) break lookup;
                        missingId = R.id.tvRecentCountValue;
                        TextView tvRecentCountValue = (TextView) gd1.f(rootView, R.id.tvRecentCountValue);
                        if (tvRecentCountValue == null) break lookup;
                        missingId = R.id.tvRecordingStorageValue;
                        TextView tvRecordingStorageValue = (TextView) gd1.f(rootView, R.id.tvRecordingStorageValue);
                        if (tvRecordingStorageValue == null) break lookup;
                        missingId = R.id.tvScreensaverValue;
                        TextView tvScreensaverValue = (TextView) gd1.f(rootView, R.id.tvScreensaverValue);
                        if (tvScreensaverValue == null) break lookup;
                        missingId = R.id.tvSeekSpeedValue;
                        TextView tvSeekSpeedValue = (TextView) gd1.f(rootView, R.id.tvSeekSpeedValue);
                        if (tvSeekSpeedValue == null) break lookup;
                        missingId = R.id.tvShowChannelInfoValue;
                        TextView tvShowChannelInfoValue = (TextView) gd1.f(rootView, R.id.tvShowChannelInfoValue);
                        if (tvShowChannelInfoValue == null) break lookup;
                        missingId = R.id.tvShowChannelScrollbarValue;
                        TextView tvShowChannelScrollbarValue = (TextView) gd1.f(rootView, R.id.tvShowChannelScrollbarValue);
                        if (tvShowChannelScrollbarValue == null) break lookup;
                        missingId = R.id.tvShowEpgInListValue;
                        TextView tvShowEpgInListValue = (TextView) gd1.f(rootView, R.id.tvShowEpgInListValue);
                        if (tvShowEpgInListValue == null) break lookup;
                        missingId = R.id.tvShowNumbersValue;
                        TextView tvShowNumbersValue = (TextView) gd1.f(rootView, R.id.tvShowNumbersValue);
                        if (tvShowNumbersValue == null) break lookup;
                        missingId = R.id.tvTunnelingSeekResetValue;
                        TextView tvTunnelingSeekResetValue = (TextView) gd1.f(rootView, R.id.tvTunnelingSeekResetValue);
                        if (tvTunnelingSeekResetValue == null) break lookup;
                        missingId = R.id.tvTunnelingValue;
                        TextView tvTunnelingValue = (TextView) gd1.f(rootView, R.id.tvTunnelingValue);
                        if (tvTunnelingValue == null) break lookup;
                        missingId = R.id.tvUiScaleValue;
                        TextView tvUiScaleValue = (TextView) gd1.f(rootView, R.id.tvUiScaleValue);
                        if (tvUiScaleValue == null) break lookup;
                        missingId = R.id.tvVideoDecoderValue;
                        TextView tvVideoDecoderValue = (TextView) gd1.f(rootView, R.id.tvVideoDecoderValue);
                        if (tvVideoDecoderValue == null) break lookup;
                        missingId = R.id.tvVideoSurfaceValue;
                        TextView tvVideoSurfaceValue = (TextView) gd1.f(rootView, R.id.tvVideoSurfaceValue);
                        if (tvVideoSurfaceValue == null) break lookup;

                        // Arguments follow the lookup order. The root is cast to LinearLayout, so
                        // the layout's top element has to be one.
                        views_ = new HeaderBinding((LinearLayout) rootView,
                                sectionEpgArrow, sectionEpgHeader, sectionEpgItems,
                                sectionGeneralArrow, sectionGeneralHeader, sectionGeneralItems,
                                sectionInterfaceArrow, sectionInterfaceHeader, sectionInterfaceItems,
                                sectionPlayerArrow, sectionPlayerHeader, sectionPlayerItems,
                                sectionSafetyArrow, sectionSafetyHeader, sectionSafetyItems,
                                settingAfr, settingAfrDoubleRate, settingAudioDecoder, settingAudioOutput,
                                settingAudioSyncOffset, settingBootAutostart, settingBuffer,
                                settingChannelZapDirection, settingClockPosition, settingClockSize,
                                settingClockStyle, settingCursorStyle, settingEpgAutoScroll,
                                settingEpgDateOrder, settingEpgInfoFont, settingEpgJson, settingEpgOffset,
                                settingEpgRefresh, settingHelp, settingInterfaceAnimation,
                                settingInterfaceBackground, settingLanguage, settingLogout,
                                settingLongPressLeft, settingOsdAnimation, settingOsdOnSwitch,
                                settingOsdOpaque, settingOsdSize, settingOsdStyle, settingOsdTimeout,
                                settingParentalEnabled, settingParentalPin, settingParentalRelock,
                                settingPlaylistAutoSync, settingRecentCount, settingRecordingStorage,
                                settingScreensaver, settingSeekSpeed, settingShowChannelInfo,
                                settingShowChannelScrollbar, settingShowEpgInList, settingShowNumbers,
                                settingTunneling, settingTunnelingSeekReset, settingUiScale,
                                settingVideoDecoder, settingVideoSurface,
                                tvAfrDoubleRateValue, tvAfrValue, tvAudioDecoderValue, tvAudioOutputValue,
                                tvAudioSyncOffsetValue, tvBootAutostartValue, tvBufferValue,
                                tvChannelZapValue, tvClockPositionValue, tvClockSizeValue,
                                tvClockStyleValue, tvCursorStyleValue, tvEpgAutoScrollValue,
                                tvEpgDateOrderValue, tvEpgInfoFontValue, tvEpgJsonValue, tvEpgOffsetValue,
                                tvEpgRefreshValue, tvInterfaceAnimationValue, tvInterfaceBackgroundValue,
                                tvLanguageValue, tvLongPressLeftValue, tvOsdAnimationValue,
                                tvOsdOnSwitchValue, tvOsdOpaqueValue, tvOsdSizeValue, tvOsdStyleValue,
                                tvOsdTimeoutValue, tvParentalEnabledValue, tvParentalRelockValue,
                                tvPlaylistAutoSyncValue, tvRecentCountValue, tvRecordingStorageValue,
                                tvScreensaverValue, tvSeekSpeedValue, tvShowChannelInfoValue,
                                tvShowChannelScrollbarValue, tvShowEpgInListValue, tvShowNumbersValue,
                                tvTunnelingSeekResetValue, tvTunnelingValue, tvUiScaleValue,
                                tvVideoDecoderValue, tvVideoSurfaceValue);
                        // The root is added to the container, the modes are applied, and only then
                        // is p.views set, so p.views is non-null only for a tree that is already
                        // in the container.
                        container.addView(views_.root);
                        p.applyModes(views_);
                        p.views = views_;
                    }
                    // When a view is missing, p.views stays null and nothing was added, so the
                    // next call inflates again from scratch.
                    if (views_ == null) {
                        // getResourceName turns the missing ID into its full resource name for the
                        // message, so the exception names the view that failed.
                        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(missingId)));
                    }
                }
                View h = views_.root;
                // Modes are applied on every show, so a panel that already exists picks up the
                // current modes; after a first inflation they are applied a second time here.
                p.applyModes(views_);
                if (needsInflate == 0) {
                    // A panel that already existed and is visible is left as it is, with no reload
                    // and no new refresh count.
                    if (h.getVisibility() == View.VISIBLE) return unit;
                }
                // Each show that reaches this point raises refreshCount by one, for example from 2
                // to 3, and passes the new value to the loading coroutine with the views.
                int g = ++p.refreshCount;
                // The root starts transparent and INVISIBLE, so it keeps its layout space while
                // loading; nothing later in this branch makes it visible again.
                h.setAlpha(0f);
                h.setVisibility(View.INVISIBLE);
                // The loading coroutine runs in the panel's own scope, not in the activity
                // lifecycle scope used by action 5, and this branch does not wait for it.
                CoroutineLauncher.launch(p.coroutineScope, null,
                        new SettingsLoadingCoroutine(p, views_, g, null, 4), 3);

                return unit;
            }
            case 24: {
                // Action 24 only animates a refresh of a settings panel that already exists; it
                // never creates one.
                ControllerProvider c_ = activity.controllerProvider;
                if (c_ == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                SettingsPanel panelInterfaceMode = c_.settingsPanel;
                if (panelInterfaceMode != null) {
                    panelInterfaceMode.animateRefresh();
                }
                return unit;
            }
            case 25: {
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                AccountPanel accountPanel = c.accountPanel;
                // Action 25 builds the account panel once, as action 23 does for settings, and
                // then shows it on every call.
                if (accountPanel == null) {
                    accountPanel = new AccountPanel(c.deps.context, c.deps.container, c.overlayRoot,
                            c.deps.scope, c.deps.preferences, c.session.player, c.session.repository);
                    c.accountPanel = accountPanel;
                    accountPanel.setLayoutMode(c.title);
                    String sectionMode = c.subtitle;
                    // The section mode is applied only when it differs from the panel's current
                    // value, and the panel is rebound only if a binding exists; Objects.equals
                    // treats two nulls as equal.
                    if (!Objects.equals(accountPanel.currentValue, sectionMode)) {
                        accountPanel.currentValue = sectionMode;
                        AccountPanelBinding binding = accountPanel.binding;
                        if (binding != null)
                            accountPanel.bind(binding);
                    }
                    // The transition mode goes into pendingValue, and onToggle is bound to the
                    // provider with code 0.
                    accountPanel.pendingValue = c.transitionMode;
                    accountPanel.onToggle = new ProviderCallback(c, 0);
                }
                // show() runs on every call, whether the panel was just built or already existed.
                accountPanel.show();
                return unit;
            }
            case 26: {
                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                AccountPanel d = c.accountPanel;
                // This does nothing when no account panel has been created.
                if (d != null) d.hide();
                return unit;
            }
            case 27: {
                // Action 27 releases the playback shell; a null shell coordinator throws instead
                // of being skipped.
                PlaybackShell playbackShellCoordinator = activity.playbackShellCoordinator;
                if (playbackShellCoordinator == null) { Intrinsics.throwUninitializedPropertyAccessException("playbackShellCoordinator"); throw null; }
                playbackShellCoordinator.release();
                return unit;
            }
            case 28: {
                // Action 28 closes the channel panel's popup, picker and counter overlay, runs its
                // hide callback, starts a channel-panel coroutine and marks the panel state
                // closed.
                PanelCoordinator p = activity.panelCoord;
                if (p == null) { Intrinsics.throwUninitializedPropertyAccessException("panelCoord"); throw null; }

                ControllerProvider c = activity.controllerProvider;
                if (c == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }

                CounterOverlay ctrl = c.counterOverlay;

                ChannelPanel cp = p.channelPanel;
                PlayerViewModel vm = cp.listener;
                // isPopupShown returns a boxed Boolean that is unboxed here; a null result would
                // throw NullPointerException.
                if ((Boolean) cp.isPopupShown.invoke()) cp.dismissPopup.invoke();

                // The picker is closed only when it is open.
                if (vm.isPickerOpen()) vm.closePicker();

                if (ctrl != null) ctrl.hide();

                // The hide callback runs before the coroutine is started.
                cp.onHide.invoke();

                CoroutineLauncher.launch(cp.resourceProvider, null, new ChannelPanelCoroutine(1, null, cp), 3);

                // panelVisible is set to true on this path, and the binding's visibility is
                // updated only when a binding exists.
                if (!cp.panelVisible) {
                    cp.panelVisible = true;
                    ChannelPanelBinding panel = cp.panel;
                    if (panel != null) cp.updateVisibility(panel);
                }

                ChannelPanelBinding panel = cp.panel;
                if (panel != null) {
                    // A visible channel list is put back to translation 0 and full opacity and
                    // then made INVISIBLE, so the next show starts from that resting state.
                    View view = panel.channelList;
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setTranslationX(0f);
                        view.setAlpha(1f);
                        view.setVisibility(View.INVISIBLE);
                    }
                }
                // open is cleared and epoch goes up by one, for example from 7 to 8, so anything
                // that compares against a stored epoch can see the change.
                PanelState panelState = p.state;
                panelState.open = false;
                panelState.epoch += 1L;

                return unit;
            }
            // Any action outside 0 to 28 ends up here. It returns the counter overlay, which may
            // be null, rather than Unit.INSTANCE.
            default: {
                // Like the other branches, this throws when the provider is missing, even though
                // it only reads one field.
                ControllerProvider p = activity.controllerProvider;
                if (p == null) { Intrinsics.throwUninitializedPropertyAccessException("controllerProvider"); throw null; }
                return p.counterOverlay;
            }
        }
    }

}

/*
 * Adapts one-argument calls to members of many app components. Each instance carries an integer
 * kind and a receiver, and invoke switches on the kind to cast both the argument and the receiver
 * before running the matching body. The cases cover telemetry attribute checks, time-shifted
 * playback, channel reordering, navigation, timer cancellation and primary and secondary style
 * strings pushed through overlay, side, guide and detail panels. Others handle the parental PIN
 * prompt, timer notifications and channel switching, screensaver rendering, and building a TLS
 * client from system plus bundled certificates. The constructors only pass the member's owner,
 * name and signature to the superclass; the receiver must have the class its case casts to, or
 * invoke throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;
import java.util.Objects;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import kotlin.ranges.RangesKt;

/**
 * Bound one-argument callable reference; {@code kind} selects the target member.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class DispatchFunction extends Function0Impl implements Function1 {
    // Selects the case run by invoke and is fixed at construction. Values 0 to 28 have dedicated
    // cases, and every other value falls to the certificate case.
    public final int kind;

    // Derives owner, name and signature from the kind. Kinds 26 and 27 name TimerUiController
    // members, 28 names ScreensaverView.render, and any other kind is described as
    // MenuController.setMenuDetailSecondaryVisible. invoke still runs whatever case matches the
    // kind, whatever this description says.
    public DispatchFunction(int kind, Object receiver) {
        super(
                1,
                receiver,
                kind == 26 ? TimerUiController.class : kind == 27 ? TimerUiController.class : kind == 28 ? ScreensaverView.class : MenuController.class,
                kind == 26 ? "showTimerNotification" : kind == 27 ? "performTimerSwitch" : kind == 28 ? "render" : "setMenuDetailSecondaryVisible",
                kind == 26 ? "showTimerNotification(Lcom/example/teamplayer/data/model/ProgramTimer;)V" : kind == 27 ? "performTimerSwitch(Lcom/example/teamplayer/data/model/ProgramTimer;)V" : kind == 28 ? "render(Lcom/example/teamplayer/player/PlaybackSurfaceState;)V" : "setMenuDetailSecondaryVisible(Z)V",
                0,
                0
        );

        this.kind = kind;
    }

    // Takes the full member description from the caller, for targets the other constructors do not
    // derive.
    public DispatchFunction(int arity, Object receiver, Class owner, String name, String signature, int flags, int extraFlags, int kind) {
        super(arity, receiver, owner, name, signature, flags, extraFlags);

        this.kind = kind;
    }

    // Kinds 24 and 25 name the two guidance members, whose signatures take a Continuation. Any
    // other kind is described as emitPlaybackUiEffect, which case 22 implements.
    public DispatchFunction(PlayerViewModel viewModel, int kind) {
        super(
                1,
                viewModel,
                PlayerViewModel.class,
                kind == 24 ? "pendingAutostartGuidanceStepForUi" : kind == 25 ? "advanceAutostartGuidanceFromUi" : "emitPlaybackUiEffect",
                kind == 24 ? "pendingAutostartGuidanceStepForUi(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;" : kind == 25 ? "advanceAutostartGuidanceFromUi(Lkotlin/coroutines/Continuation;)Ljava/lang/Object;" : "emitPlaybackUiEffect(Lcom/example/teamplayer/player/PlaybackUiEffect;)V",
                0,
                0
        );

        this.kind = kind;
    }

    // Kind 21 names showPinVerifyForAction, and any other kind is described as
    // dispatchKeyEventToSuper, matching case 8. The activity argument becomes the receiver.
    public DispatchFunction(MainActivity screenVisible, int kind) {
        super(
                1,
                screenVisible,
                MainActivity.class,
                kind == 21 ? "showPinVerifyForAction" : "dispatchKeyEventToSuper",
                kind == 21 ? "showPinVerifyForAction(Lkotlin/jvm/functions/Function0;)V" : "dispatchKeyEventToSuper(Landroid/view/KeyEvent;)Z",
                0,
                0
        );

        this.kind = kind;
    }

    // Runs the body for this instance's kind after casting the argument, so an argument of the
    // wrong type throws ClassCastException before any work. Most cases return Unit.INSTANCE. Case
    // 8 returns a Boolean, case 9 a String, cases 24 and 25 the guidance store's results, and the
    // default case a configured SslClient. Cases 0, 1 and 28 return null when they reject their
    // input.
    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                // Checks a single attribute: the event code's enum name under the key "code", held
                // in an immutable one-entry map.
                TelemetryEvent lowCardinalityAttributes = (TelemetryEvent) obj;

                Map<String, String> attributes = Collections.singletonMap("code", lowCardinalityAttributes.code.name());
                System.currentTimeMillis();

                // The three checks run in a fixed order: allowed keys, then sensitive substrings
                // in keys, then URL- or credential-like substrings in values. The first failure
                // logs and returns null instead of Unit.
                for (String key : attributes.keySet()) {
                    // The first key outside TelemetryFields.allowedKeys stops the whole check, and
                    // later keys and the value checks are skipped.
                    if (!TelemetryFields.allowedKeys.contains(key)) {
                        AppLog.error("Telemetry attributes must use the low-cardinality allowlist");
                        return null;
                    }
                }

                for (String key : attributes.keySet()) {
                    // Lower-casing with Locale.ROOT keeps the comparison independent of the device
                    // language.
                    String lowerKey = key.toLowerCase(Locale.ROOT);
                    for (Object sensitiveName : TelemetryFields.sensitiveKeys) {
                        // A sensitive name found anywhere inside the key rejects it, not only an
                        // exact match.
                        if (StringUtils.contains(lowerKey, (String) sensitiveName, false)) {
                            AppLog.error("Telemetry attributes must not expose sensitive field names");
                            return null;
                        }
                    }
                }

                for (String value : attributes.values()) {
                    String lowerValue = value.toLowerCase(Locale.ROOT);
                    if (StringUtils.contains(lowerValue, "://", false) || StringUtils.contains(lowerValue, "token=", false)
                            || StringUtils.contains(lowerValue, "access_token", false) || StringUtils.contains(lowerValue, "session=", false)
                            || StringUtils.contains(lowerValue, "password=", false) || StringUtils.contains(lowerValue, "bearer ", false)) {
                        AppLog.error("Telemetry attributes must not expose URL/token/title-like values");
                        return null;
                    }
                }

                // Unit means every check passed. Null means a rejection that has already been
                // logged.
                return Unit.INSTANCE;
            }

            case 1: {
                // Runs the same three checks as case 0 over two attributes: the code name, and
                // "manual" fixed to "true".
                AnalyticsEvent p0Copy = (AnalyticsEvent) obj;

                // mapOf keeps insertion order, so in each pass "code" is checked before "manual".
                Map<String, String> attributes = MapsKt.mapOf(
                        new Pair<>("code", p0Copy.code.name()),
                        new Pair<>("manual", String.valueOf(true))
                );
                System.currentTimeMillis();

                for (String key : attributes.keySet()) {
                    if (!TelemetryFields.allowedKeys.contains(key)) {
                        AppLog.error("Telemetry attributes must use the low-cardinality allowlist");
                        return null;
                    }
                }

                for (String key : attributes.keySet()) {
                    String lowerKey = key.toLowerCase(Locale.ROOT);
                    for (Object sensitiveName : TelemetryFields.sensitiveKeys) {
                        if (StringUtils.contains(lowerKey, (String) sensitiveName, false)) {
                            AppLog.error("Telemetry attributes must not expose sensitive field names");
                            return null;
                        }
                    }
                }

                for (String value : attributes.values()) {
                    String lowerValue = value.toLowerCase(Locale.ROOT);
                    if (StringUtils.contains(lowerValue, "://", false) || StringUtils.contains(lowerValue, "token=", false)
                            || StringUtils.contains(lowerValue, "access_token", false) || StringUtils.contains(lowerValue, "session=", false)
                            || StringUtils.contains(lowerValue, "password=", false) || StringUtils.contains(lowerValue, "bearer ", false)) {
                        AppLog.error("Telemetry attributes must not expose URL/token/title-like values");
                        return null;
                    }
                }

                return Unit.INSTANCE;
            }

            case 2: {
                // The argument is any Number, and the receiver must be a PlaybackCoordinator.
                long positionMs = ((Number) obj).longValue();

                PlaybackCoordinator tsPlaybackCoordinator = (PlaybackCoordinator) this.receiver;

                RecordingState recordings = tsPlaybackCoordinator.recordings;

                Channel channel = (Channel) tsPlaybackCoordinator.session.currentChannel.flow.getValue();
                // With no current channel nothing happens, and Unit is still returned.
                if (channel != null) {
                    // Re-applies the currently selected recording before the channel is restarted.
                    tsPlaybackCoordinator.selectRecording((RecordedProgram) recordings.selected.flow.getValue());

                    // The requested position and the live edge are each divided by 1000 and
                    // floored at zero, and the smaller one is used. Example: a position of 90_000
                    // gives 90, and with the clock at 1_000_030_000 the edge is 1_000_000, so 90
                    // is passed. A negative position becomes 0.
                    long offsetMs = Math.max(0L, positionMs / 1000);
                    long liveEdgeMs = Math.max(0L, (System.currentTimeMillis() - 30_000L) / 1000);
                    long clampedOffsetMs = Math.min(offsetMs, liveEdgeMs);

                    // Restarts the current channel at the clamped offset, with its name suffixed "
                    // [TS-pause]" and the active recording passed along.
                    boolean autoplay = PlaybackCoordinator.playChannelWithDefaults(
                            tsPlaybackCoordinator,
                            channel,
                            clampedOffsetMs,
                            channel.name + " [TS-pause]",
                            false,
                            null,
                            (RecordedProgram) recordings.active.flow.getValue(),
                            80
                    );

                    // When the helper returns false, the host's controller, if one exists, is
                    // stopped with true.
                    if (!autoplay) {
                        PlaybackController controller = tsPlaybackCoordinator.host.controller;

                        if (controller != null) controller.stop(true);
                    }
                }

                return Unit.INSTANCE;
            }

            case 3: {
                // The argument is a signed step added to the view model's current moving index.
                int deltaInt = ((Number) obj).intValue();

                ChannelOrderEditor playlistCoordinator = (ChannelOrderEditor) this.receiver;

                PlayerViewModel viewModel = playlistCoordinator.viewModel;

                ChannelOrderList list = playlistCoordinator.orderList;
                // Without a loaded order list the call does nothing.
                if (list != null) {
                    ArrayList mutable = list.channels;

                    int fromIndex = ((Number) viewModel.movingIndex.flow.getValue()).intValue();

                    // The target is clamped to the list bounds. Example: with five channels,
                    // moving index 4 and a step of +1 give 5, which clamps to 4; that equals the
                    // source, so nothing changes. Index 2 with -1 gives 1, and the two entries
                    // swap.
                    int toIndex = RangesKt.coerceIn(
                            deltaInt + fromIndex,
                            0,
                            mutable.size() - 1
                    );

                    if (fromIndex != toIndex) {
                        // Swapping exchanges only the two positions. With a step of +3 from index
                        // 0, entries 0 and 3 trade places and entries 1 and 2 stay put.
                        Collections.swap(mutable, fromIndex, toIndex);

                        // The moving index follows the moved item, so repeated steps keep moving
                        // the same channel.
                        viewModel.setMovingIndex(toIndex);

                        // A ReorderTask is launched on the editor's scope only after an actual
                        // move, never when the index stays put.
                        CoroutineLauncher.launch(playlistCoordinator.scope, null, new ReorderTask(playlistCoordinator, null, 10), 3);
                    }
                }

                return Unit.INSTANCE;
            }

            case 4: {
                // Cases 4, 10 and 20 share this body: navigate the menu controller to the given
                // screen.
                ScreenId p0Copy = (ScreenId) obj;

                ((MenuController) this.receiver).navigateTo(p0Copy);

                return Unit.INSTANCE;
            }

            case 5: {
                TimerRegistry timerRegistry = (TimerRegistry) this.receiver;

                // The lock is held only while the values are copied, so the jobs are cancelled
                // with the lock released.
                ReentrantLock lock = timerRegistry.lock;
                lock.lock();

                Iterable snapshot;

                try {
                    // The handles remain in the map after cancellation, because this case never
                    // removes them.
                    snapshot = CollectionUtils.toList(timerRegistry.timers.values());
                } finally {
                    lock.unlock();
                }

                Iterator iterator = snapshot.iterator();

                // Every registered handle is cancelled.
                while (iterator.hasNext()) {
                    ((kotlinx.coroutines.Job) iterator.next()).cancel(null);
                }

                return Unit.INSTANCE;
            }

            case 6: {
                // Passes the throwable unchanged to the receiver's report method.
                Throwable p0Copy = (Throwable) obj;
                ((ErrorReporter) this.receiver).report(p0Copy);
                return Unit.INSTANCE;
            }

            case 7: {
                // Hands the event unchanged to the navigation handler.
                NavigationEvent p0Copy = (NavigationEvent) obj;

                ((NavigationHandler) this.receiver).handle(p0Copy);

                return Unit.INSTANCE;
            }

            case 8: {
                KeyEvent p0Copy = (KeyEvent) obj;

                // Returns the Boolean from the activity's key dispatch, not Unit.
                return MainActivity.dispatchKeyEventToSuper((MainActivity) this.receiver, p0Copy);
            }

            case 9: {
                // The argument is a string resource id. getString throws
                // Resources.NotFoundException for an id the app does not define.
                int p0Copy = ((Number) obj).intValue();

                return ((MainActivity) this.receiver).getString(p0Copy);
            }

            case 10: {
                ScreenId p0Copy = (ScreenId) obj;

                ((MenuController) this.receiver).navigateTo(p0Copy);

                return Unit.INSTANCE;
            }

            case 11: {
                String p0Copy = (String) obj;

                // The style is stored first, so panels created later can read it; case 21 builds
                // its PIN dialog from this field. Then each panel that already exists gets the
                // style, and null panels are skipped.
                OverlayCoordinator overlayCoordinator = (OverlayCoordinator) this.receiver;

                overlayCoordinator.primaryStyle = p0Copy;

                StyledPanel mainPanel = overlayCoordinator.mainPanel;
                if (mainPanel != null) mainPanel.setPrimaryStyle(p0Copy);

                OnboardingView onboarding = overlayCoordinator.onboarding;
                if (onboarding != null) {
                    // The onboarding card's background drawable is reloaded at full opacity, and
                    // onboarding.refresh runs even when the card itself is null.
                    View card = onboarding.card;
                    if (card != null) {
                        card.setBackground(onboarding.context.getDrawable(R.drawable.bg_onboarding_card));
                        card.setAlpha(1.0F);
                    }

                    onboarding.refresh();
                }

                StyledPanel detailPanel = overlayCoordinator.detailPanel;
                if (detailPanel != null) detailPanel.setPrimaryStyle(p0Copy);

                StyledPanel pinDialog = overlayCoordinator.pinDialog;
                if (pinDialog != null) pinDialog.setPrimaryStyle(p0Copy);

                StyledPanel extraPanel = overlayCoordinator.extraPanel;
                if (extraPanel != null) extraPanel.setPrimaryStyle(p0Copy);

                return Unit.INSTANCE;
            }

            case 12: {
                String p0Copy = (String) obj;

                OverlayCoordinator overlayCoordinator = (OverlayCoordinator) this.receiver;

                // Mirrors case 11 for the secondary style with one difference: onboarding.refresh
                // is not called, and only the card background and alpha are reset.
                overlayCoordinator.secondaryStyle = p0Copy;

                StyledPanel mainPanel = overlayCoordinator.mainPanel;
                if (mainPanel != null) mainPanel.setSecondaryStyle(p0Copy);

                OnboardingView onboarding = overlayCoordinator.onboarding;
                if (onboarding != null) {
                    View card = onboarding.card;
                    if (card != null) {
                        card.setBackground(onboarding.context.getDrawable(R.drawable.bg_onboarding_card));
                        card.setAlpha(1.0F);
                    }
                }

                StyledPanel detailPanel = overlayCoordinator.detailPanel;
                if (detailPanel != null) detailPanel.setSecondaryStyle(p0Copy);

                StyledPanel pinDialog = overlayCoordinator.pinDialog;
                if (pinDialog != null) pinDialog.setSecondaryStyle(p0Copy);

                StyledPanel extraPanel = overlayCoordinator.extraPanel;
                if (extraPanel != null) extraPanel.setSecondaryStyle(p0Copy);

                return Unit.INSTANCE;
            }

            case 13: {
                String sidePanelHost = (String) obj;

                // Pushes a primary style through the side panel, the channel browser and its
                // adapters, the category panel and the detail panel. Parts that compare before
                // writing skip their redraw when the style is unchanged. The browser, category and
                // detail panel fields are written and rebound on every call.
                PanelCoordinator panelCoordinator = (PanelCoordinator) this.receiver;

                SidePanel sidePanel = panelCoordinator.sidePanel;
                if (!Objects.equals(sidePanel.primaryStyle, sidePanelHost)) {
                    sidePanel.primaryStyle = sidePanelHost;
                    sidePanel.applyStyles();
                    // Rendering with the panel's own current content and focus redraws the same
                    // items in the new style.
                    sidePanel.render(sidePanel.content, sidePanel.focus);
                }

                ChannelBrowser browser = panelCoordinator.browser;
                browser.primaryStyle = sidePanelHost;

                ChannelAdapter channelAdapter = browser.channelAdapter;
                if (!Objects.equals(channelAdapter.primaryStyle, sidePanelHost)) {
                    channelAdapter.primaryStyle = sidePanelHost;
                    // An empty adapter skips the refresh. Otherwise the range 0 to itemCount is
                    // refreshed with the "display_flags" payload, while the option and detail
                    // adapters below use "appearance".
                    if (channelAdapter.itemCount() > 0) {
                        channelAdapter.refreshRange(0, channelAdapter.itemCount(), "display_flags");
                    }
                }

                OptionAdapter optionAdapter = browser.optionAdapter;
                if (!Objects.equals(optionAdapter.primaryStyle, sidePanelHost)) {
                    optionAdapter.primaryStyle = sidePanelHost;
                    if (optionAdapter.itemCount() > 0) {
                        optionAdapter.refreshRange(0, optionAdapter.itemCount(), "appearance");
                    }
                }

                PanelViews browserViews = browser.views;
                if (browserViews != null) browser.bindViews(browserViews);

                HeaderViews header = browser.header;
                if (header != null) browser.bindHeader(header);

                CategoryPanel categoryPanel = panelCoordinator.categoryPanel;
                categoryPanel.primaryStyle = sidePanelHost;

                PanelViews categoryViews = categoryPanel.views;
                if (categoryViews != null) categoryPanel.bind(categoryViews);

                PanelViews shownViews = categoryPanel.views;
                if (shownViews != null) {
                    View scrollView = shownViews.scrollView;
                    // After rebinding, only a visible category list is scrolled to the view
                    // model's selected category index.
                    if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                        categoryPanel.scrollToCategory(((Number) categoryPanel.viewModel.getSelectedCategoryIndex().getValue()).intValue(), null);
                    }
                }

                DetailPanel detailPanel = panelCoordinator.detailPanel;
                detailPanel.primaryStyle = sidePanelHost;

                DetailAdapter detailAdapter = detailPanel.adapter;
                if (!Objects.equals(detailAdapter.primaryStyle, sidePanelHost)) {
                    detailAdapter.primaryStyle = sidePanelHost;
                    if (detailAdapter.itemCount() > 0) {
                        detailAdapter.refreshRange(0, detailAdapter.itemCount(), "appearance");
                    }
                }

                DetailViews detailViews = detailPanel.views;
                if (detailViews != null) detailPanel.bind(detailViews);

                return Unit.INSTANCE;
            }

            case 14: {
                String sidePanelHost = (String) obj;

                // Secondary counterpart of case 13. The adapters are left alone, and only the side
                // panel compares before writing.
                PanelCoordinator panelCoordinator = (PanelCoordinator) this.receiver;

                SidePanel sidePanel = panelCoordinator.sidePanel;
                if (!Objects.equals(sidePanel.secondaryStyle, sidePanelHost)) {
                    sidePanel.secondaryStyle = sidePanelHost;
                    sidePanel.applyStyles();
                    sidePanel.render(sidePanel.content, sidePanel.focus);
                }

                ChannelBrowser browser = panelCoordinator.browser;
                browser.secondaryStyle = sidePanelHost;

                PanelViews browserViews = browser.views;
                if (browserViews != null) browser.bindViews(browserViews);

                HeaderViews header = browser.header;
                if (header != null) browser.bindHeader(header);

                CategoryPanel categoryPanel = panelCoordinator.categoryPanel;
                categoryPanel.secondaryStyle = sidePanelHost;

                PanelViews categoryViews = categoryPanel.views;
                if (categoryViews != null) categoryPanel.bind(categoryViews);

                DetailPanel detailPanel = panelCoordinator.detailPanel;
                detailPanel.secondaryStyle = sidePanelHost;

                DetailViews detailViews = detailPanel.views;
                if (detailViews != null) detailPanel.bind(detailViews);

                return Unit.INSTANCE;
            }

            case 15: {
                // The panels do not react to this value.
                return Unit.INSTANCE;
            }

            case 16: {
                String p0Copy = (String) obj;

                EpgFlowCoordinator epgCoordinator = (EpgFlowCoordinator) this.receiver;

                // Stored first. The program adapter is refreshed only when its variant differs and
                // it has items, and the guide, details and action panels get the style if they
                // exist.
                epgCoordinator.primaryStyle = p0Copy;

                CardStyle programAdapter = epgCoordinator.programAdapter;
                if (!Objects.equals(programAdapter.variant, p0Copy)) {
                    programAdapter.variant = p0Copy;
                    if (programAdapter.itemCount() > 0) {
                        programAdapter.refreshRange(0, programAdapter.itemCount(), "appearance");
                    }
                }

                GuideView guide = epgCoordinator.guidePanel;
                if (guide != null) guide.setPrimaryStyle(p0Copy);

                StyledPanel infoPanel = epgCoordinator.detailsPanel;
                if (infoPanel != null) infoPanel.setPrimaryStyle(p0Copy);

                StyledPanel actionPanel = epgCoordinator.actionPanel;
                if (actionPanel != null) actionPanel.setPrimaryStyle(p0Copy);

                return Unit.INSTANCE;
            }

            case 17: {
                String p0Copy = (String) obj;

                EpgFlowCoordinator epgCoordinator = (EpgFlowCoordinator) this.receiver;

                epgCoordinator.secondaryStyle = p0Copy;

                GuideView guide = epgCoordinator.guidePanel;
                // The guide is rebound only when its secondary style actually changes. A missing
                // guide or unbound views are skipped.
                if (guide != null && !Objects.equals(guide.secondaryStyle, p0Copy)) {
                    guide.secondaryStyle = p0Copy;

                    GuideViews guideViews = guide.views;
                    if (guideViews != null) guide.bind(guideViews);
                }

                StyledPanel infoPanel = epgCoordinator.detailsPanel;
                if (infoPanel != null) infoPanel.setSecondaryStyle(p0Copy);

                StyledPanel actionPanel = epgCoordinator.actionPanel;
                if (actionPanel != null) actionPanel.setSecondaryStyle(p0Copy);

                return Unit.INSTANCE;
            }

            case 18: {
                String p0Copy = (String) obj;

                EpgFlowCoordinator epgCoordinator = (EpgFlowCoordinator) this.receiver;

                // Only records the value and touches no view.
                epgCoordinator.extraStyle = p0Copy;

                return Unit.INSTANCE;
            }

            case 19: {
                Boolean visible = (Boolean) obj;

                // Writes the Boolean into the menu controller's secondary-visibility holder. Case
                // 23 does the same for the detail-visibility holder.
                StateFlagHolder state = ((MenuController) this.receiver).secondaryVisible;

                state.update(null, visible);

                return Unit.INSTANCE;
            }

            case 20: {
                ScreenId p0Copy = (ScreenId) obj;

                ((MenuController) this.receiver).navigateTo(p0Copy);

                return Unit.INSTANCE;
            }

            case 21: {
                DeferredCall request = (DeferredCall) obj;

                // The activity's overlay coordinator must already be set. Otherwise
                // throwUninitializedPropertyAccessException throws and no prompt appears.
                OverlayCoordinator coordinator = ((MainActivity) this.receiver).overlayCoord;

                if (coordinator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("overlayCoord");
                    throw null;
                }

                // The deferred request is stored together with the screen state at the time of the
                // call, before the overlay changes that state.
                coordinator.pendingPinRequest = new PinVerifyState(coordinator.viewModel.getScreenState().getValue(), request);

                // Shows the ParentalPin overlay with the return target computed for Settings.
                coordinator.showOverlay(ScreenId.ParentalPin, coordinator.returnTargetFor(ScreenId.Settings));

                // The dialog is created once and reused, and a new one starts with the
                // coordinator's current primary and secondary styles.
                if (coordinator.pinDialog == null) {
                    PinDialog dialog = new PinDialog(coordinator.context, coordinator.container);

                    dialog.setPrimaryStyle(coordinator.primaryStyle);

                    dialog.setSecondaryStyle(coordinator.secondaryStyle);

                    coordinator.pinDialog = dialog;
                }

                PinDialog dialog2 = coordinator.pinDialog;
                // Every prompt resets the dialog to the Verify step and installs fresh success and
                // cancel handlers before showing it, whatever step an earlier use left it in.
                if (dialog2 != null) dialog2.step = PinChangeStep.Verify;

                if (dialog2 != null) dialog2.onSuccess = new OverlayAction(coordinator, 6);

                if (dialog2 != null) dialog2.onCancel = new PinDialogDismiss(coordinator, 1);

                if (dialog2 != null) dialog2.show();

                // The navigator is told about the PIN screen only after the dialog is shown.
                coordinator.navigator.onScreenShown(ScreenId.ParentalPin);

                return Unit.INSTANCE;
            }

            case 22: {
                PlaybackUiEffect p0Copy = (PlaybackUiEffect) obj;

                PlayerViewModel playerViewModel = (PlayerViewModel) this.receiver;

                // Hands the effect to emitDroppable together with the view model's effect channel
                // and scope.
                PlayerUiTypesKt.emitDroppable(playerViewModel.effectChannel, p0Copy, playerViewModel.effectScope);

                return Unit.INSTANCE;
            }

            case 23: {
                Boolean visible = (Boolean) obj;

                StateFlagHolder state = ((MenuController) this.receiver).detailVisible;

                state.update(null, visible);

                return Unit.INSTANCE;
            }

            case 24: {
                // Ignores the argument and reads the pending step from preferences. A missing key
                // yields null, which is passed to the parser as is. The dependency must be an
                // AutostartGuidanceStore, or the cast throws.
                AutostartGuidanceStore store = (AutostartGuidanceStore) ((PlayerViewModel) this.receiver).dependencies.guidanceStore;

                String pendingStep = store.preferences.getString("autostart_pending_guidance_step", null);

                return GuidanceStepParser.parse(pendingStep);
            }

            case 25: {
                kotlin.coroutines.Continuation p0Copy = (kotlin.coroutines.Continuation) obj;

                // Delegates to advance with the supplied continuation, so the store's result,
                // including any suspension marker, goes straight back to the caller.
                return ((AutostartGuidanceStore) ((PlayerViewModel) this.receiver).dependencies.guidanceStore).advance(p0Copy);
            }

            case 26: {
                ProgramTimer timer = (ProgramTimer) obj;

                TimerUiController coordinator = (TimerUiController) this.receiver;

                // The panel is built on the first call and kept on the controller for later
                // notifications.
                TimerPanel panel = coordinator.panel;
                if (panel == null) {
                    panel = new TimerPanel(coordinator.root, coordinator.scope);

                    String primaryStyle = coordinator.primaryStyle;
                    // Each style is stored and, if a container already exists, applied together
                    // with the other line's current value. After both passes both styles are in
                    // effect.
                    panel.line1 = primaryStyle;

                    LinearLayout container = (LinearLayout) panel.container;
                    if (container != null) {
                        ProbeKind.applyPanelStyle(container, primaryStyle, (String) panel.line2, -434627544);
                    }

                    String secondaryStyle = coordinator.secondaryStyle;
                    panel.line2 = secondaryStyle;

                    LinearLayout container1 = (LinearLayout) panel.container;
                    if (container1 != null) {
                        ProbeKind.applyPanelStyle(container1, (String) panel.line1, secondaryStyle, -434627544);
                    }

                    coordinator.panel = panel;
                }

                // Every call installs a fresh hide action bound to this controller and panel.
                panel.hideAction = new TaskRunner(23, coordinator, panel);

                panel.visible = true;

                // Build the notification card on first use.
                if ((LinearLayout) panel.container == null) {
                    // The card is attached to the panel's root, which must be a FrameLayout.
                    FrameLayout host = (FrameLayout) panel.root;

                    LinearLayout layout = new LinearLayout(host.getContext());
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setGravity(Gravity.CENTER);
                    layout.setPadding(panel.dp(24), panel.dp(12), panel.dp(24), panel.dp(12));

                    GradientDrawable background = new GradientDrawable();
                    background.setCornerRadius(panel.dp(10));
                    background.setColor(-434627544);
                    layout.setBackground(background);

                    // -2 is WRAP_CONTENT, so the card sizes to its text and sits at the bottom
                    // centre, 60 dp above the edge.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    params.bottomMargin = panel.dp(60);
                    layout.setLayoutParams(params);
                    // The card starts GONE, and the fade-in below reveals it.
                    layout.setVisibility(View.GONE);

                    TextView titleView = new TextView(host.getContext());
                    titleView.setTextSize(15.0F);
                    titleView.setTextColor(-1249548);
                    titleView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
                    titleView.setGravity(Gravity.CENTER);
                    panel.titleView = titleView;

                    LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
                    titleParams.bottomMargin = panel.dp(4);
                    layout.addView(titleView, titleParams);

                    TextView subtitleView = new TextView(host.getContext());
                    subtitleView.setTextSize(13.0F);
                    subtitleView.setTextColor(-7827292);
                    subtitleView.setGravity(Gravity.CENTER);
                    panel.subtitleView = subtitleView;
                    layout.addView(subtitleView);

                    host.addView(layout);
                    panel.container = layout;
                }

                // Binding comes before styling and the fade-in, so the card already shows this
                // timer's text when it appears.
                panel.bindTimer(timer);

                LinearLayout container = (LinearLayout) panel.container;
                if (container != null) {
                    ProbeKind.applyPanelStyle(container, (String) panel.line1, (String) panel.line2, -434627544);
                }

                LinearLayout shownContainer = (LinearLayout) panel.container;
                if (shownContainer != null) {
                    ViewFades.fadeIn(shownContainer, 4);
                }

                // Any pending hide job is cancelled before a new one is launched, so only the
                // latest notification's hide job stays active.
                kotlinx.coroutines.Job previousJob = (kotlinx.coroutines.Job) panel.hideJob;
                if (previousJob != null) previousJob.cancel(null);

                panel.hideJob = CoroutineLauncher.launch((kotlinx.coroutines.CoroutineScope) panel.scope, null, new TimerHideJob(timer, panel, null, 29), 3);

                return Unit.INSTANCE;
            }

            case 27: {
                ProgramTimer timer = (ProgramTimer) obj;

                TimerUiController coordinator = (TimerUiController) this.receiver;

                PlayerViewModel viewModel = coordinator.viewModel;

                TimerPanel panel = coordinator.panel;
                // An open timer notification is hidden first.
                if (panel != null) panel.hide();

                Channel nextChannel = null;
                // Finds the timer's channel among the visible channels by id, and the first match
                // wins. If none matches, there is no playback and no toast, but the card loader
                // below still runs.
                for (Object candidate : (Iterable) viewModel.getVisibleChannels().getValue()) {
                    if (Objects.equals(((Channel) candidate).id, timer.channelId)) {
                        nextChannel = (Channel) candidate;
                        break;
                    }
                }

                if (nextChannel != null) {
                    // When the current screen covers video, the navigator is told that the video
                    // screen is shown before playback starts.
                    if (VideoScreens.coversVideo(viewModel.getScreenState().getValue())) coordinator.navigator.onScreenShown(ScreenId.Video);

                    viewModel.playChannel(nextChannel);

                    // The toast text formats timer_switching with the target channel's name.
                    CharSequence toastMessage = (CharSequence) coordinator.strings.format(Integer.valueOf(R.string.timer_switching), nextChannel.name);

                    Toast.makeText(coordinator.context, toastMessage, android.widget.Toast.LENGTH_SHORT).show();
                }

                long reminderAt = timer.triggerAt;
                TimerCards cardViews = viewModel.cardViews;

                // Launches a CardLoader for the timer's trigger time on the card views' scope.
                CoroutineLauncher.launch(cardViews.scope, null, new CardLoader(cardViews, reminderAt, null), 3);

                return Unit.INSTANCE;
            }

            case 28: {
                SurfaceStatus surfaceState = (SurfaceStatus) obj;

                ScreensaverView overlayManager = (ScreensaverView) this.receiver;

                StringResolver strings = overlayManager.strings;

                TextView overlayText = overlayManager.messageView;

                View videoView = overlayManager.videoView;

                // The idle state is matched by equality with its singleton, and the other states
                // by type.
                if (surfaceState.equals(ScreensaverIdle.INSTANCE)) {
                    overlayManager.clearStatus();
                    videoView.setVisibility(View.GONE);
                    overlayText.setVisibility(View.GONE);
                } else if (surfaceState instanceof ScreensaverText) {
                    String message = ((ScreensaverText) surfaceState).message;

                    overlayManager.clearStatus();

                    videoView.setVisibility(View.GONE);

                    // A blank message hides the text view rather than showing an empty line.
                    if (StringUtils.isBlank(message)) {
                        overlayText.setVisibility(View.GONE);
                    } else {
                        overlayText.setText(message);
                        overlayText.setVisibility(View.VISIBLE);
                    }
                } else if (surfaceState instanceof ScreensaverPaused) {
                    ScreensaverPaused paused = (ScreensaverPaused) surfaceState;
                    // Paused and unavailable states both go through showStatus with their source,
                    // a localized label and a colour int. Only the unavailable state passes a
                    // reason.
                    overlayManager.showStatus(
                            paused.source,
                            (String) strings.get(R.string.screensaver_status_paused),
                            -17613,
                            null
                    );
                } else {
                    if (!(surfaceState instanceof ScreensaverUnavailable)) {
                        // A state outside the four handled types reaches SdkCompat.unreachable,
                        // and the case returns null.
                        SdkCompat.unreachable();
                        return null;
                    }

                    ScreensaverUnavailable unavailable = (ScreensaverUnavailable) surfaceState;

                    overlayManager.showStatus(
                            unavailable.source,
                            (String) strings.get(R.string.screensaver_status_stream_unavailable),
                            -1092784,
                            unavailable.reason
                    );
                }

                return Unit.INSTANCE;
            }

            default: {
                Context p0Copy = (Context) obj;

                // Builds a new key store, trust setup and client on every call. The argument is
                // the Context used to read the raw certificate resources.
                CertificateManager secureHttpClientFactory = (CertificateManager) this.receiver;

                try {
                    CertificateFactory certificates = CertificateFactory.getInstance("X.509");

                    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // load(null, null) initializes an empty store. Without it, setCertificateEntry
                    // throws KeyStoreException.
                    keyStore.load(null, null);

                    // Start from the system trust anchors.
                    TrustManagerFactory systemTrustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // Initializing with a null KeyStore makes the factory use the platform's
                    // default trust anchors.
                    systemTrustFactory.init((KeyStore) null);

                    for (TrustManager builtInTrustManager : systemTrustFactory.getTrustManagers()) {
                        if (builtInTrustManager instanceof X509TrustManager) {
                            X509Certificate[] builtInCertificateArray = ((X509TrustManager) builtInTrustManager).getAcceptedIssuers();

                            for (X509Certificate certificate : builtInCertificateArray) {
                                // The alias is the decimal hash of the subject name. Two anchors
                                // whose names hash alike share an alias, and the later one
                                // replaces the earlier.
                                String certificateAlias = String.valueOf(certificate.getSubjectDN().getName().hashCode());

                                keyStore.setCertificateEntry(certificateAlias, certificate);
                            }
                        }
                    }

                    // Three bundled raw certificates are added to the same store under fixed
                    // aliases, after the system anchors.
                    CertificateManager.addRawCertificate(secureHttpClientFactory, p0Copy, certificates, keyStore, R.raw.isrg_root_x1, "isrg_root_x1");
                    CertificateManager.addRawCertificate(secureHttpClientFactory, p0Copy, certificates, keyStore, R.raw.letsencrypt_e7, "letsencrypt_e7");
                    CertificateManager.addRawCertificate(secureHttpClientFactory, p0Copy, certificates, keyStore, R.raw.letsencrypt_e8, "letsencrypt_e8");

                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // This second factory trusts the combined store of system and bundled
                    // certificates.
                    trustManagerFactory.init(keyStore);

                    // The first X509TrustManager found is used. If there is none,
                    // NoSuchElementException is thrown.
                    for (TrustManager candidate : trustManagerFactory.getTrustManagers()) {
                        if (candidate instanceof X509TrustManager) {
                            X509TrustManager trustManager = (X509TrustManager) candidate;

                            SSLContext sslContext = SSLContext.getInstance("TLS");
                            // The context gets all of the factory's trust managers. The null
                            // key-manager and random arguments leave those to the provider's
                            // defaults.
                            sslContext.init(null, trustManagerFactory.getTrustManagers(), null);

                            SslClient okHttpClient = new SslClient();

                            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                            // If the new socket factory or trust manager differs from the client's
                            // current one, routeCache is cleared before the new values are stored.
                            if (!sslSocketFactory.equals(okHttpClient.socketFactory) || !trustManager.equals(okHttpClient.trustManager))
                                okHttpClient.routeCache = null;

                            okHttpClient.socketFactory = sslSocketFactory;

                            // The chain cleaner is derived from the same trust manager by the
                            // current SocketPlatform.
                            okHttpClient.chainCleaner = SocketPlatform.current.chainCleanerFor(trustManager);

                            okHttpClient.trustManager = trustManager;

                            return okHttpClient;
                        }
                    }

                    throw new NoSuchElementException("Array contains no element matching the predicate.");
                } catch (Throwable e) {
                    // Checked exceptions such as CertificateException or KeyStoreException pass
                    // through rethrow unwrapped. The outer throw is never reached but lets the
                    // branch end without a return.
                    throw rethrow(e);
                }
            }
        }
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as an unchecked type at the call site, so the
        // original Throwable is thrown as is without a throws clause. The method never returns
        // normally.
        throw (T) thrown;
    }
}

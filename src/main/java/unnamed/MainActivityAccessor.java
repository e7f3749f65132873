/*
 * resolve turns an index into one MainActivity lookup or action. Most cases read one activity
 * field, such as controllerProvider, epgFlowCoordinator, timerUiCtrl, panelCoord or
 * playbackShellCoordinator. They throw UninitializedPropertyAccessException when that field is
 * null, then return a panel or run an action and return Unit. Cases 25 and 26 create the clock or
 * counter overlay when it is absent and store it on the provider. Case 21 does the same for the
 * server panel and also shows it. Later lookups therefore see the same instance. Case 21 also
 * inflates and binds the server panel layout on its first display and resets its test UI on every
 * display.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.teamplayer.MainActivity;
import com.example.teamplayer.R;

import java.util.List;
import java.util.Objects;
import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import static unnamed.UiProvidersKt.PANEL_COLOR;

// Indexed callbacks for MainActivity: each case returns one of its controllers or coordinators,
// or runs an action on them.
public final class MainActivityAccessor implements Task {

    /**
     * The activity whose fields every case reads at call time, not at construction.
     */
    public final MainActivity activity;
    /**
     * Selects the case. Any value outside 0 to 28 dismisses the provider's host.
     */
    public final int index;

    public MainActivityAccessor(final MainActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object resolve() {
        final MainActivity activity = this.activity;
        // Fields are read fresh on each call, so the result follows the activity's current
        // controllers.
        return switch (this.index) {
            case 0 -> {
                final var controllerProvider = activity.controllerProvider;
                // Returns the provider's field as it stands. Nothing is created here.
                if (controllerProvider != null) yield controllerProvider.favoritesPanel;
                else {
                    // This call always throws, so the throw null after it is never reached. The
                    // same pattern closes every null branch below.
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 1 -> {
                final var controllerProvider2 = activity.controllerProvider;
                // Returns the raw clock overlay field, possibly null. Case 25 is the variant that
                // creates it, and case 15 repeats this lookup.
                if (controllerProvider2 != null) yield controllerProvider2.clockOverlay;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 2 -> {
                final var epgFlowCoordinator = activity.epgFlowCoordinator;
                if (epgFlowCoordinator != null) yield epgFlowCoordinator.epgPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("epgFlowCoordinator");
                    throw null;
                }
            }
            case 3 -> {
                final var recordingStoragePickerController = activity.recordingStoragePickerController;
                // Returns the controller itself rather than one of its fields.
                if (recordingStoragePickerController != null) yield recordingStoragePickerController;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("recordingStoragePickerController");
                    throw null;
                }
            }
            case 4 -> {
                final var controllerProvider3 = activity.controllerProvider;
                if (controllerProvider3 != null) yield controllerProvider3.playerPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 5 -> {
                final var controllerProvider4 = activity.controllerProvider;
                if (controllerProvider4 != null) yield controllerProvider4.audioPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 6 -> {
                final var controllerProvider5 = activity.controllerProvider;
                if (controllerProvider5 != null) yield controllerProvider5.captionsPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 7 -> {
                final var controllerProvider6 = activity.controllerProvider;
                if (controllerProvider6 != null) yield controllerProvider6.serverPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 8 -> {
                final var controllerProvider7 = activity.controllerProvider;
                if (controllerProvider7 != null) yield controllerProvider7.settingsPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 9 -> {
                final var controllerProvider8 = activity.controllerProvider;
                if (controllerProvider8 != null) yield controllerProvider8.videoPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 10 -> {
                final int requestCode = MainActivity.REQUEST_CODE;
                // Finishes the activity and returns Unit.
                activity.finish();
                yield Unit.INSTANCE;
            }
            case 11 -> {
                final int requestCode = MainActivity.REQUEST_CODE;
                // Builds the main menu from the view model's current present-menu text item.
                yield activity.viewModel().buildMainMenu(activity, activity.viewModel().getPresentMenuTextItem().getValue());
            }
            case 12 -> {
                final int requestCode = MainActivity.REQUEST_CODE;
                // Returns a snapshot of the current screen state, not the flow.
                yield activity.viewModel().getScreenState().getValue();
            }
            case 13 -> {
                final var controllerProvider9 = activity.controllerProvider;
                if (controllerProvider9 != null) yield controllerProvider9.counterOverlay;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 14 -> {
                final int requestCode = MainActivity.REQUEST_CODE;
                // Refreshes the activity UI and returns Unit.
                activity.refreshUi();
                yield Unit.INSTANCE;
            }
            case 15 -> {
                final var controllerProvider10 = activity.controllerProvider;
                if (controllerProvider10 != null) yield controllerProvider10.clockOverlay;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 16 -> {
                final var playbackShellCoordinator = activity.playbackShellCoordinator;
                if (playbackShellCoordinator != null) {
                    // Reads the OSD presenter twice, so each call sees the overlay as it is at
                    // that moment. Either step is skipped when it is null.
                    final PanelCoordinator panel = playbackShellCoordinator.panel;
                    final OsdPresenter osd = panel.overlays.osd;
                    if (osd != null) osd.refreshNowPlaying();
                    final OsdPresenter osd2 = panel.overlays.osd;
                    if (osd2 != null) osd2.bindDefault();
                    yield Unit.INSTANCE;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("playbackShellCoordinator");
                    throw null;
                }
            }
            case 17 -> {
                final var epgFlowCoordinator2 = activity.epgFlowCoordinator;
                if (epgFlowCoordinator2 != null) {
                    final List channelList = epgFlowCoordinator2.currentDayPrograms();
                    // The selected index from the settings flow is looked up with getOrNull in the
                    // current day's programs. The result is bound only when the EPG panel exists.
                    final int selected = ((Number) epgFlowCoordinator2.settings.selectedIndex.flow.getValue()).intValue();
                    final EpgPanelController panel2 = epgFlowCoordinator2.epgPanel;
                    if (panel2 != null) panel2.bindProgram((EpgProgram) CollectionUtils.getOrNull(selected, channelList));
                    yield Unit.INSTANCE;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("epgFlowCoordinator");
                    throw null;
                }
            }
            case 18 -> {
                final var epgFlowCoordinator3 = activity.epgFlowCoordinator;
                if (epgFlowCoordinator3 != null) yield epgFlowCoordinator3.guidePanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("epgFlowCoordinator");
                    throw null;
                }
            }
            case 19 -> {
                final var epgFlowCoordinator4 = activity.epgFlowCoordinator;
                if (epgFlowCoordinator4 != null) yield epgFlowCoordinator4.detailsPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("epgFlowCoordinator");
                    throw null;
                }
            }
            case 20 -> {
                final var playbackShellCoordinator2 = activity.playbackShellCoordinator;
                if (playbackShellCoordinator2 != null) {
                    // Starts the playback shell coordinator.
                    playbackShellCoordinator2.start();
                    yield Unit.INSTANCE;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("playbackShellCoordinator");
                    throw null;
                }
            }
            case 21 -> {
                final var controllerProvider11 = activity.controllerProvider;
                if (controllerProvider11 != null) {
                    // Creates the server panel on first use and stores it on the provider, so cases
                    // 7 and 28 later see this same instance.
                    ServerPanel j = controllerProvider11.serverPanel;
                    if (j == null) {
                        // A new panel is built from the provider's config and styles, then given
                        // the provider's title, subtitle, font family and listener.
                        final ControllerConfig controllerConfig = controllerProvider11.config;
                        j = new ServerPanel(controllerConfig.context, controllerConfig.scope,
                                controllerProvider11.owner, controllerConfig.dimens,
                                controllerConfig.size, controllerProvider11.styles.styleLoader,
                                controllerProvider11.styles.styleSource);
                        controllerProvider11.serverPanel = j;
                        j.setTitle(controllerProvider11.title);
                        final String subtitle = controllerProvider11.subtitle;
                        // The subtitle is applied only when it differs. The views are rebound and
                        // the header restyled only when a binding or root layout is present.
                        if (!Objects.equals(j.subtitle, subtitle)) {
                            j.subtitle = subtitle;
                            final ServerPanelBinding existing = j.binding;
                            if (existing != null) j.bindViews(existing);
                            final LinearLayout rootLayout = j.rootLayout;
                            if (rootLayout != null) {
                                PanelStyler.applyHeader(rootLayout, j.title, j.subtitle, PANEL_COLOR);
                            }
                        }
                        j.fontFamily = controllerProvider11.fontFamily;
                        j.listener = new ProviderAction(controllerProvider11, 1);
                    }
                    final Context context = j.context;
                    ServerPanelBinding binding = j.binding;
                    // Records whether views must be inflated on this call. That decides below
                    // whether the panel counts as opening.
                    final boolean created = binding == null;
                    final ViewGroup container = j.container;
                    if (binding == null) {
                        // The container is passed only for layout parameters and nothing is
                        // attached yet. The root is added to the container only after every
                        // required view is found.
                        final View view = LayoutInflater.from(context).inflate(R.layout.panel_server_side, container, false);
                        int missingId;
                        lookup:
                        {
                            missingId = R.id.dividerResults;
                            final View dividerResults = ViewLookup.findChildViewById(view, R.id.dividerResults);
                            if (dividerResults == null) break lookup;
                            missingId = R.id.rowAutoSelect;
                            final LinearLayout rowAutoSelect = (LinearLayout) ViewLookup.findChildViewById(view, R.id.rowAutoSelect);
                            if (rowAutoSelect == null) break lookup;
                            missingId = R.id.rowServerSelect;
                            final LinearLayout rowServerSelect = (LinearLayout) ViewLookup.findChildViewById(view, R.id.rowServerSelect);
                            if (rowServerSelect == null) break lookup;
                            missingId = R.id.rowSpeedTest;
                            final LinearLayout rowSpeedTest = (LinearLayout) ViewLookup.findChildViewById(view, R.id.rowSpeedTest);
                            if (rowSpeedTest == null) break lookup;
                            missingId = R.id.rowTestCurrent;
                            final LinearLayout rowTestCurrent = (LinearLayout) ViewLookup.findChildViewById(view, R.id.rowTestCurrent);
                            if (rowTestCurrent == null) break lookup;
                            missingId = R.id.rowTop1;
                            final LinearLayout rowTop1 = (LinearLayout) ViewLookup.findChildViewById(view, R.id.rowTop1);
                            if (rowTop1 == null) break lookup;
                            missingId = R.id.rowTop2;
                            final LinearLayout rowTop2 = (LinearLayout) ViewLookup.findChildViewById(view, R.id.rowTop2);
                            if (rowTop2 == null) break lookup;
                            missingId = R.id.rowTop3;
                            final LinearLayout rowTop3 = (LinearLayout) ViewLookup.findChildViewById(view, R.id.rowTop3);
                            if (rowTop3 == null) break lookup;
                            // The inflated root is cast to LinearLayout. A layout with another
                            // root type fails here with ClassCastException.
                            final LinearLayout root = (LinearLayout) view;
                            missingId = R.id.tvAutoSelectLabel;
                            final TextView tvAutoSelectLabel = (TextView) ViewLookup.findChildViewById(view, R.id.tvAutoSelectLabel);
                            if (tvAutoSelectLabel == null) break lookup;
                            missingId = R.id.tvAutoSelectValue;
                            final TextView tvAutoSelectValue = (TextView) ViewLookup.findChildViewById(view, R.id.tvAutoSelectValue);
                            if (tvAutoSelectValue == null) break lookup;
                            missingId = R.id.tvCurrentTestResult;
                            final TextView tvCurrentTestResult = (TextView) ViewLookup.findChildViewById(view, R.id.tvCurrentTestResult);
                            if (tvCurrentTestResult == null) break lookup;
                            missingId = R.id.tvNoServers;
                            final TextView tvNoServers = (TextView) ViewLookup.findChildViewById(view, R.id.tvNoServers);
                            if (tvNoServers == null) break lookup;
                            missingId = R.id.tvServerName;
                            final TextView tvServerName = (TextView) ViewLookup.findChildViewById(view, R.id.tvServerName);
                            if (tvServerName == null) break lookup;
                            missingId = R.id.tvSpeedTestStatus;
                            final TextView tvSpeedTestStatus = (TextView) ViewLookup.findChildViewById(view, R.id.tvSpeedTestStatus);
                            if (tvSpeedTestStatus == null) break lookup;
                            missingId = R.id.tvTestCurrentStatus;
                            final TextView tvTestCurrentStatus = (TextView) ViewLookup.findChildViewById(view, R.id.tvTestCurrentStatus);
                            if (tvTestCurrentStatus == null) break lookup;
                            missingId = R.id.tvTestProgress;
                            final TextView tvTestProgress = (TextView) ViewLookup.findChildViewById(view, R.id.tvTestProgress);
                            if (tvTestProgress == null) break lookup;
                            missingId = R.id.tvTop1Name;
                            final TextView tvTop1Name = (TextView) ViewLookup.findChildViewById(view, R.id.tvTop1Name);
                            if (tvTop1Name == null) break lookup;
                            missingId = R.id.tvTop1Rank;
                            // The rank views are checked for presence but are not kept in the
                            // binding.
                            if (ViewLookup.findChildViewById(view, R.id.tvTop1Rank) == null) break lookup;
                            missingId = R.id.tvTop1Score;
                            final TextView tvTop1Score = (TextView) ViewLookup.findChildViewById(view, R.id.tvTop1Score);
                            if (tvTop1Score == null) break lookup;
                            missingId = R.id.tvTop2Name;
                            final TextView tvTop2Name = (TextView) ViewLookup.findChildViewById(view, R.id.tvTop2Name);
                            if (tvTop2Name == null) break lookup;
                            missingId = R.id.tvTop2Rank;
                            if (ViewLookup.findChildViewById(view, R.id.tvTop2Rank) == null) break lookup;
                            missingId = R.id.tvTop2Score;
                            final TextView tvTop2Score = (TextView) ViewLookup.findChildViewById(view, R.id.tvTop2Score);
                            if (tvTop2Score == null) break lookup;
                            missingId = R.id.tvTop3Name;
                            final TextView tvTop3Name = (TextView) ViewLookup.findChildViewById(view, R.id.tvTop3Name);
                            if (tvTop3Name == null) break lookup;
                            missingId = R.id.tvTop3Rank;
                            if (ViewLookup.findChildViewById(view, R.id.tvTop3Rank) == null) break lookup;
                            missingId = R.id.tvTop3Score;
                            final TextView tvTop3Score = (TextView) ViewLookup.findChildViewById(view, R.id.tvTop3Score);
                            if (tvTop3Score == null) break lookup;
                            missingId = R.id.tvTopLabel;
                            final TextView tvTopLabel = (TextView) ViewLookup.findChildViewById(view, R.id.tvTopLabel);
                            if (tvTopLabel == null) break lookup;
                            binding = new ServerPanelBinding(root, dividerResults, rowAutoSelect, rowServerSelect,
                                    rowSpeedTest, rowTestCurrent, rowTop1, rowTop2, rowTop3,
                                    tvAutoSelectLabel, tvAutoSelectValue, tvCurrentTestResult, tvNoServers,
                                    tvServerName, tvSpeedTestStatus, tvTestCurrentStatus, tvTestProgress,
                                    tvTop1Name, tvTop1Score, tvTop2Name, tvTop2Score, tvTop3Name,
                                    tvTop3Score, tvTopLabel);
                            // Attaching, binding and storing the binding on the panel means a
                            // later call finds it and skips inflation.
                            container.addView(root);
                            j.bindViews(binding);
                            j.binding = binding;
                        }
                        // Reached only through a break. The message names the missing id's
                        // resource, and the case yields null if raise returns.
                        if (binding == null) {
                            Failures.raise("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
                            yield null;
                        }
                    }
                    final View panelView = binding.panelView;
                    // The panel state is reset unless it was already on screen.
                    boolean opening = true;
                    // A fresh inflate counts as opening. An existing binding whose panel is
                    // visible does not. An existing but hidden panel does.
                    if (!created && panelView.getVisibility() == View.VISIBLE) {
                        opening = false;
                    }
                    // The views are rebound and the test UI is reset on every display, whether or
                    // not the panel is opening.
                    j.bindViews(binding);
                    final ServerPanelBinding current = j.binding;
                    if (current != null) {
                        final TextView testCurrentStatus = current.testCurrentStatus;
                        final TextView speedTestStatus = current.speedTestStatus;
                        // Stops any running test, resets both status texts to the press-OK string
                        // in the same fixed colour, and hides every result row and label.
                        j.stopTest();
                        speedTestStatus.setText(context.getString(R.string.server_press_ok));
                        speedTestStatus.setTextColor(-7827292);
                        current.testProgress.setVisibility(View.GONE);
                        testCurrentStatus.setText(context.getString(R.string.server_press_ok));
                        testCurrentStatus.setTextColor(-7827292);
                        current.currentTestResult.setVisibility(View.GONE);
                        current.resultsDivider.setVisibility(View.GONE);
                        current.topLabel.setVisibility(View.GONE);
                        current.topRow1.setVisibility(View.GONE);
                        current.topRow2.setVisibility(View.GONE);
                        current.topRow3.setVisibility(View.GONE);
                        current.noServersText.setVisibility(View.GONE);
                        current.resultsPanel.setVisibility(View.GONE);
                        // Set here and again in the opening branch, so the focused row is 3 either
                        // way.
                        j.focusedRow = 3;
                    }
                    PanelEffects.notifyShown(context);
                    if (opening) {
                        // Only an opening panel loses its selection and running-test flag. render
                        // runs in every case.
                        j.selectedIndex = 0;
                        j.focusedRow = 3;
                        j.testRunning = false;
                    }
                    j.render();
                    // Reading the static field initialises PanelTextStyles before use.
                    final WeakHashMap registry = PanelTextStyles.views;
                    // Applies the panel's font family, scaled by its metrics, to the panel view.
                    PanelTextStyles.attach(panelView, new TextStyleSpec(j.fontFamily, (float) j.metrics.scale()));
                    if (opening) {
                        // The first-shown hook runs only when opening.
                        j.onFirstShown();
                    }
                    yield Unit.INSTANCE;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 22 -> {
                final var timerOverlayController = activity.timerUiCtrl;
                // Returns the timer panel of the timer controller.
                if (timerOverlayController != null) yield timerOverlayController.timerPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("timerUiCtrl");
                    throw null;
                }
            }
            case 23 -> {
                final var timerOverlayController2 = activity.timerUiCtrl;
                // Returns the reminder panel of the timer controller.
                if (timerOverlayController2 != null) yield timerOverlayController2.reminderPanel;
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("timerUiCtrl");
                    throw null;
                }
            }
            case 24 -> {
                final var panelCoordinator = activity.panelCoord;
                // Asks the panel coordinator which panel is current.
                if (panelCoordinator != null) yield panelCoordinator.currentPanel();
                else {
                    Intrinsics.throwUninitializedPropertyAccessException("panelCoord");
                    throw null;
                }
            }
            case 25 -> {
                final ControllerProvider provider = activity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                ClockOverlay l = provider.clockOverlay;
                // Creates the clock overlay once and stores it on the provider. The title goes to
                // the header if there is one. applyHeader runs after the title and again after the
                // subtitle, so an existing view shows both.
                if (l == null) {
                    final ControllerConfig controllerConfig4 = provider.config;
                    l = new ClockOverlay(controllerConfig4.context, controllerConfig4.handler,
                            provider.owner, controllerConfig4.dimens, provider.styles.clockStyle);
                    provider.clockOverlay = l;
                    final String title = provider.title;
                    l.title = title;
                    final var header = l.header;
                    if (header != null) header.setTitle(title);
                    final View view = l.view;
                    if (view != null) l.applyHeader(view);
                    l.subtitle = provider.subtitle;
                    final View view2 = l.view;
                    if (view2 != null) l.applyHeader(view2);
                    // Change callback tied back to the provider with selector 2.
                    l.onChange = new ProviderCallback(provider, 2);
                }
                yield l;
            }
            case 26 -> {
                final var controllerProvider12 = activity.controllerProvider;
                if (controllerProvider12 != null) {
                    CounterOverlay m = controllerProvider12.counterOverlay;
                    // Creates the counter overlay once and stores it on the provider. Its title is
                    // copied to the header and the item list when they exist.
                    if (m == null) {
                        final ControllerConfig controllerConfig2 = controllerProvider12.config;
                        m = new CounterOverlay(controllerConfig2.context,
                                controllerConfig2.handler, controllerProvider12.owner,
                                controllerConfig2.dimens, controllerProvider12.counterSource);
                        controllerProvider12.counterOverlay = m;
                        final String title = controllerProvider12.title;
                        m.title = title;
                        final var header = m.header;
                        if (header != null) header.setTitle(title);
                        final var itemList = m.itemList;
                        if (itemList != null) itemList.setTitle(title);
                        final View view = m.view;
                        if (view != null) PanelStyler.applyHeader(view, m.title, m.subtitle, PANEL_COLOR);
                        final String subtitle = controllerProvider12.subtitle;
                        m.subtitle = subtitle;
                        final View view2 = m.view;
                        // The header is restyled again once the subtitle is set, so an existing
                        // view shows both texts.
                        if (view2 != null) PanelStyler.applyHeader(view2, m.title, subtitle, PANEL_COLOR);
                        // Wires the bind, hide, finish and select callbacks back to the provider,
                        // each with its own selector.
                        m.onBind = new BoundAction(2, controllerProvider12);
                        m.onHide = new ProviderAction(controllerProvider12, 4);
                        m.onFinish = new ProviderAction(controllerProvider12, 0);
                        m.onSelect = new ProviderCallback(controllerProvider12, 1);
                    }
                    yield m;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
            case 27 -> {
                final var panelCoordinator2 = activity.panelCoord;
                if (panelCoordinator2 != null) {
                    // Dismisses the panel coordinator's controls.
                    panelCoordinator2.controls.dismiss();
                    yield Unit.INSTANCE;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("panelCoord");
                    throw null;
                }
            }
            case 28 -> {
                final ControllerProvider provider = activity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                final ServerPanel j = provider.serverPanel;
                // Only notifies a server panel that already exists; unlike case 21, this case
                // never creates one.
                if (j != null) j.onHidden();
                yield Unit.INSTANCE;
            }
            default -> {
                final var controllerProvider13 = activity.controllerProvider;
                if (controllerProvider13 != null) {
                    // Dismisses the provider's host.
                    controllerProvider13.host().dismiss();
                    yield Unit.INSTANCE;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
            }
        };
    }
}

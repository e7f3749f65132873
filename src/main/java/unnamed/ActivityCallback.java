/*
 * Turns one-argument callbacks from the player UI into actions on the main activity. The int fixed
 * at construction picks one branch of a switch in invoke, and that branch casts the argument to
 * the type it expects. Most branches fetch a coordinator or controller from a late-initialized
 * activity field and throw at once if it is still null, so a callback must not fire before the
 * activity has assigned that field. Several branches share a pattern: they store a value on an
 * owner object and then push it into whichever child views or panels already exist.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.teamplayer.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.Job;

import static unnamed.UiProvidersKt.PANEL_COLOR;

/**
 * One class serves many callback roles. Each instance is bound to one activity and one branch id,
 * and each call forwards its single argument to the branch that id picks.
 */
public final class ActivityCallback implements Observer {
    /**
     * Branch selector for invoke. Values 0 through 28 each have their own case, and any other
     * value, including negatives, runs the default branch that applies the secondary interface
     * mode.
     */
    public final int id;
    /**
     * Every branch reads its collaborators through this reference at call time, not at
     * construction, so fields the activity assigns later are still seen.
     */
    public final MainActivity activity;

    /**
     * Stores the activity and the branch id. Nothing is checked here, so an id with no case of its
     * own gets the default branch when invoked.
     */
    public ActivityCallback(MainActivity mainActivity, int n) {
        this.id = n;
        this.activity = mainActivity;
    }

    /**
     * Ids 0 and 9 return the resource string. All other ids return Unit.INSTANCE. A required
     * coordinator that is still null ends the call with an exception before any state changes.
     */
    @Override
    public Object execute(Object object) {
        return invoke(object);
    }

    /**
     * Casts the argument with an unchecked cast to the type the branch expects, such as Integer,
     * String, Float, Boolean or a model class. A mismatched argument fails with
     * ClassCastException, and a null where a primitive is unboxed fails with NullPointerException.
     */
    public final Object invoke(Object object) {
        switch (this.id) {
            case 0: {
                // Resolves a string resource id against the activity context. This is the same
                // lookup as id 9, and only these two branches return a value other than Unit.
                Context context = this.activity;
                int intValue = (Integer) object;
                String string = context.getString(intValue);
                return string;
            }
            case 1: {
                MainActivity mainActivity = this.activity;
                int intValue = (Integer) object;
                // The same guard appears in most branches. If the activity has not yet assigned
                // the field, the Kotlin intrinsic throws, and the throw null after it only tells
                // the Java compiler that the path ends there.
                PanelCoordinator panelCoord = mainActivity.panelCoord;
                if (panelCoord == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panelCoord");
                    throw null;
                }
                // The argument is a list position, which is passed straight to the channel panel's
                // scroll without any range check here.
                panelCoord.channelPanel.scrollToIndex(intValue);
                return Unit.INSTANCE;
            }
            case 2: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                PanelCoordinator panelCoord = mainActivity.panelCoord;
                if (panelCoord == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panelCoord");
                    throw null;
                }
                PanelHost host = panelCoord.host;
                // The show counter is incremented before anything is displayed, and the new value
                // is handed to the deferred ViewAction, so that action knows which show it belongs
                // to. For example, two quick calls give it showId 4 and then 5.
                int showId = ++host.showCount;
                FrameLayout container = host.container;
                container.getVisibility();
                // The text is set before the container becomes visible, so the first frame drawn
                // already shows the new message and never the previous one.
                host.messageView().setMessage(s);
                container.setVisibility(View.VISIBLE);
                // Only the first child is animated. If the container has no children, the message
                // is still set and made visible, but no fade or cancel happens.
                View childAt = container.getChildAt(0);
                if (childAt != null) {
                    // Fade the message in unless it is already (almost) fully visible with animations on
                    if (!(childAt.getAlpha() < 0.95F) && !Objects.equals(host.animationStyle, "none")) {
                        childAt.animate().cancel();
                    } else {
                        // Runs when the child's alpha is below 0.95 or the animation style is
                        // "none". The work is deferred through runWhenReady until the child view
                        // is ready, so it does not run on a view that has not been laid out yet.
                        ViewTasks.runWhenReady(childAt, new ViewAction(childAt, showId, host, childAt, 2));
                    }
                }
                return Unit.INSTANCE;
            }
            case 3: {
                ScreenId channelsScreen = ScreenId.Channels;
                MainActivity mainActivity = this.activity;
                float floatValue = (Float) object;
                PanelCoordinator panelCoord = mainActivity.panelCoord;
                if (panelCoord == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("panelCoord");
                    throw null;
                }
                // The float argument is stored as the coordinator's dim value before the panel is
                // shown, so code that reads it during the refresh below sees the new level.
                panelCoord.dim = floatValue;
                ChannelPanelBinding currentViews = panelCoord.channelPanel.panel;
                View root;
                boolean channelPanelAlreadyVisible;
                // Visibility is captured before ensurePanel and the setVisibility call further
                // down, because both can change it. Checking afterwards would always find the
                // panel visible and would skip the first-show refresh.
                if (currentViews != null && (root = currentViews.root) != null && root.getVisibility() == View.VISIBLE) {
                    channelPanelAlreadyVisible = true;
                } else {
                    channelPanelAlreadyVisible = false;
                }
                ChannelPanel channelPanel = panelCoord.channelPanel;
                // ensurePanel may return null, for example when the panel cannot be built. In that
                // case the binding and reload logic is skipped, but the refresh-state update below
                // still runs.
                ChannelPanelBinding panelViews = channelPanel.ensurePanel();
                if (panelViews != null) {
                    PlayerViewModel viewModel = channelPanel.listener;
                    boolean busy = viewModel.getChannelsLoading().getValue();
                    List categories = (List) viewModel.getCategories().getValue();
                    String selectedCategory = viewModel.getProfileRepository().getSelectedCategory();
                    String lastCategory = viewModel.getProfileRepository().getDisplayedCategory();
                    boolean selectedKnown = false;
                    // A blank selected category skips the scan and leaves selectedKnown false.
                    // Otherwise the categories are searched by id, and the loop stops at the first
                    // match.
                    if (!StringUtils.isBlank(selectedCategory) && (categories == null || !categories.isEmpty())) {
                        Iterator iterator = categories.iterator();
                        while (iterator.hasNext()) {
                            if (Objects.equals(((CategoryData) iterator.next()).id, selectedCategory)) {
                                selectedKnown = true;
                                break;
                            }
                        }
                    }
                    boolean lastKnown = false;
                    // The same scan is repeated for the displayed category, so a reload is avoided
                    // if either the selected or the last displayed id still names a loaded
                    // category.
                    if (!StringUtils.isBlank(lastCategory) && (categories == null || !categories.isEmpty())) {
                        Iterator iterator = categories.iterator();
                        while (iterator.hasNext()) {
                            if (Objects.equals(((CategoryData) iterator.next()).id, lastCategory)) {
                                lastKnown = true;
                                break;
                            }
                        }
                    }
                    // Reload when nothing is loaded and the selected category is not a known or special one
                    if (((List) viewModel.getVisibleChannels().getValue()).isEmpty() && !busy && !selectedKnown && !lastKnown
                            && !selectedCategory.equals("__all__") && !selectedCategory.equals("__search__")) {
                        // Example: there are no visible channels, no load in progress, and the
                        // selected id "sports" is absent from the categories with no displayed
                        // match, so a reload starts. If the selection is "__all__" or
                        // "__search__", nothing is reloaded, because those ids never appear in the
                        // category list.
                        viewModel.reloadChannels();
                    }
                    // The state is reset before the header and list are bound, so the binding
                    // starts from a clean panel state and not from the previous opening.
                    channelPanel.resetState();
                    channelPanel.bindHeader(panelViews);
                    channelPanel.bindList(panelViews);
                    // Translation and alpha are reset before the panel is made visible, so a panel
                    // left mid-slide or faded out by an earlier close reappears in place and fully
                    // opaque.
                    panelViews.root.setTranslationX(0.0F);
                    panelViews.root.setAlpha(1.0F);
                    panelViews.root.setVisibility(View.VISIBLE);
                }
                if (!channelPanelAlreadyVisible) {
                    PanelRefreshState panelState = panelCoord.panelState;
                    // A refresh is forced when the Channels screen is current but the visible flag
                    // is still false, meaning the screen state and the flag disagree.
                    boolean forced = panelCoord.viewModel.screenState.flow.getValue() == channelsScreen
                            && !((Boolean) panelCoord.visibleFlag.get()).booleanValue();
                    panelState.shown = true;
                    panelState.refreshNeeded = true;
                    panelState.animate = true;
                    // forced is ORed into the existing value, so a force requested earlier and not
                    // yet applied is not cleared by a call that does not itself need one.
                    panelState.forced = panelState.forced || forced;
                    panelState.apply();
                } else if (panelCoord.viewModel.screenState.flow.getValue() == channelsScreen
                        && !(Boolean) panelCoord.visibleFlag.get()) {
                    PanelRefreshState panelState = panelCoord.panelState;
                    panelState.forced = true;
                    panelState.apply();
                }
                return Unit.INSTANCE;
            }
            case 4: {
                MainActivity mainActivity = this.activity;
                ChannelDisplayItem channelDisplayItem = (ChannelDisplayItem) object;
                ShellEntryCoordinator coordinator = mainActivity.shellEntryCoordinator;
                if (coordinator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("shellEntryCoordinator");
                    throw null;
                }
                Channel channel = channelDisplayItem.channel;
                EpgTarget targetProgram = channelDisplayItem.targetProgram;
                // Three routes. A row that carries a target program opens that program directly. A
                // channel with EPG posts a ChannelEvent and opens the EPG list. Any other channel
                // refreshes the now-playing display and starts playback.
                if (targetProgram != null) {
                    coordinator.shellEntryHandler.openTarget(channel, targetProgram);
                } else if (channel.hasEpg) {
                    MenuController menuController = coordinator.menuController;
                    StateCell eventFlag = menuController.eventFlag;
                    ChannelEvent channelEvent = new ChannelEvent(ScreenTarget.Channels, channel, null);
                    // The channel event is stored before navigating, so the EPG list screen can
                    // find which channel it was opened for once it appears.
                    eventFlag.set(null, channelEvent);
                    menuController.navigateTo(ScreenId.EpgList);
                } else {
                    OsdPresenter osd = coordinator.panelCoordinator.host.presenter;
                    if (osd != null) {
                        // The OSD presenter is optional. If it is absent, playback still starts
                        // and only the now-playing refresh is skipped.
                        osd.refreshNowPlaying();
                    }
                    coordinator.viewModel.playChannel(channel);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                MainActivity mainActivity = this.activity;
                CategoryData categoryData = (CategoryData) object;
                ShellEntryCoordinator coordinator = mainActivity.shellEntryCoordinator;
                if (coordinator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("shellEntryCoordinator");
                    throw null;
                }
                String name = categoryData.id;
                // The second argument is true only when the chosen id differs from the currently
                // selected category. It must be computed before selectGroup below changes the
                // selection. Otherwise re-choosing another category would compare against itself
                // and look unchanged.
                PanelCoordinator.refreshChannels(coordinator.panelCoordinator,
                        !name.equals(coordinator.viewModel.getProfileRepository().getSelectedCategory()), 5);
                PlayerViewModel viewModel = coordinator.viewModel;
                viewModel.selectGroup(name);
                // The search pseudo-category also activates the search controller after the group
                // is selected, so search input starts with "__search__" already selected.
                if (name.equals("__search__")) {
                    coordinator.searchController.activate();
                }
                MenuController menuController = coordinator.menuController;
                StateCell selectionFlag = menuController.selectionFlag;
                Boolean selected = Boolean.TRUE;
                // The selection flag is set to TRUE before navigating to Channels, so the channel
                // screen sees that it was reached by picking a category.
                selectionFlag.set(null, selected);
                menuController.navigateTo(ScreenId.Channels);
                return Unit.INSTANCE;
            }
            case 6: {
                MainActivity mainActivity = this.activity;
                MenuAction menuAction = (MenuAction) object;
                ShellEntryCoordinator coordinator = mainActivity.shellEntryCoordinator;
                if (coordinator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("shellEntryCoordinator");
                    throw null;
                }
                String key = menuAction.item.getId();
                // The "exit" item runs the coordinator's own panel task and never reaches the view
                // model. Every other id is passed on unchanged.
                if (key.equals("exit")) {
                    coordinator.panelActionTask.run();
                } else {
                    coordinator.viewModel.onMenuItemSelected(key);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                MainActivity mainActivity = this.activity;
                EpgTarget epgTarget = (EpgTarget) object;
                EpgFlowCoordinator epgFlow = mainActivity.epgFlowCoordinator;
                if (epgFlow == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("epgFlowCoordinator");
                    throw null;
                }
                Channel target = null;
                // Picks the channel to use. A channel with EPG is resolved for display, falling
                // back to itself if the resolver returns null. A channel without EPG is used as
                // is. With no current channel the call does nothing.
                Channel current = epgFlow.currentChannel();
                if (current != null) {
                    if (current.hasEpg) {
                        PlayerViewModel viewModel = epgFlow.viewModel;
                        target = viewModel.channelResolver.resolveForDisplay(current);
                        if (target == null) {
                            target = current;
                        }
                    } else {
                        target = current;
                    }
                }
                if (target != null) {
                    // If the EPG is already on screen, the chosen program is played directly.
                    // Otherwise the EPG is first shown at that target, with false as the third
                    // argument.
                    if (epgFlow.isShowingEpg()) {
                        epgFlow.playTarget(target, epgTarget);
                    } else {
                        epgFlow.showTarget(target, epgTarget, false);
                    }
                }
                return Unit.INSTANCE;
            }
            case 8: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                // A duration of 0 is Toast.LENGTH_SHORT. The activity is the context, so the toast
                // is tied to the app's window.
                Toast.makeText(mainActivity, s, 0).show();
                return Unit.INSTANCE;
            }
            case 9: {
                Context context = this.activity;
                int intValue = (Integer) object;
                String string = context.getString(intValue);
                return string;
            }
            case 10: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                ControllerProvider provider = mainActivity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                // The title is stored on the provider even when none of the panels exist yet, then
                // pushed into each panel that does. Every panel is null-checked, so a missing one
                // is skipped and not an error.
                provider.title = s;
                SettingsPanel settingsPanel = provider.settingsPanel;
                if (settingsPanel != null) {
                    settingsPanel.setLayoutMode(s);
                }
                SubtitleBinder subtitleBinder = provider.subtitleBinder;
                if (subtitleBinder != null) {
                    subtitleBinder.setTitle(s);
                }
                AccountPanel accountPanel = provider.accountPanel;
                if (accountPanel != null) {
                    accountPanel.setText(s);
                }
                FundPanel fundPanel = provider.fundPanel;
                if (fundPanel != null) {
                    fundPanel.updateText(s);
                }
                ServerPanel serverPanel = provider.serverPanel;
                if (serverPanel != null) {
                    serverPanel.setText(s);
                }
                ListBinding listBinding = provider.listBinding;
                if (listBinding != null) {
                    listBinding.setText(s);
                }
                ClockOverlay clockOverlay = provider.clockOverlay;
                // The clock overlay keeps its own copy of the title, updates its header, and
                // redraws only if its view has been created.
                if (clockOverlay != null) {
                    clockOverlay.title = s;
                    PanelHeaderStyle label = clockOverlay.header;
                    if (label != null) {
                        label.setTitle(s);
                    }
                    View rootView = clockOverlay.view;
                    if (rootView != null) {
                        clockOverlay.refresh(rootView);
                    }
                }
                CounterOverlay counterOverlay = provider.counterOverlay;
                if (counterOverlay != null) {
                    counterOverlay.title = s;
                    PanelHeaderStyle label = counterOverlay.header;
                    if (label != null) {
                        label.setTitle(s);
                    }
                    PanelHeaderStyle binder = counterOverlay.itemList;
                    if (binder != null) {
                        binder.setTitle(s);
                    }
                    View rootView = counterOverlay.view;
                    if (rootView != null) {
                        // The counter panel style is rebuilt from both the stored title and
                        // subtitle, so the new title is painted together with the existing
                        // subtitle.
                        ProbeKind.applyPanelStyle(rootView, counterOverlay.title, counterOverlay.subtitle, PANEL_COLOR);
                    }
                }
                NavigationHandler navigationHandler = provider.navigationHandler;
                if (navigationHandler != null) {
                    // The navigation handler records the title as pending, so a view built later
                    // can use it. If its root view already exists, it also refreshes at once.
                    navigationHandler.pendingTitle = s;
                    TextLabel label = navigationHandler.label;
                    if (label != null) {
                        label.setText(s);
                    }
                    HintBinder hintBinder = navigationHandler.hintBinder;
                    if (hintBinder != null) {
                        hintBinder.setTextValue(s);
                    }
                    View rootView = navigationHandler.rootView;
                    if (rootView != null) {
                        navigationHandler.refresh(rootView);
                    }
                }
                return Unit.INSTANCE;
            }
            case 11: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                ControllerProvider provider = mainActivity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                // Subtitle counterpart of id 10. The first five panels compare against their
                // current value and skip the restyle or rebind when it is unchanged. The clock,
                // counter and navigation parts always store the value and refresh.
                provider.subtitle = s;
                SettingsPanel settingsPanel = provider.settingsPanel;
                if (settingsPanel != null) {
                    settingsPanel.setSectionMode(s);
                }
                SubtitleBinder subtitleBinder = provider.subtitleBinder;
                if (subtitleBinder != null && !Objects.equals(subtitleBinder.currentValue, s)) {
                    subtitleBinder.currentValue = s;
                    LinearLayout container = subtitleBinder.container;
                    if (container != null) {
                        // applyPanelStyle gets the stored style as its title argument and the new
                        // subtitle, so the container shows both.
                        ProbeKind.applyPanelStyle(container, subtitleBinder.style, s, PANEL_COLOR);
                    }
                }
                AccountPanel accountPanel = provider.accountPanel;
                if (accountPanel != null && !Objects.equals(accountPanel.currentValue, s)) {
                    accountPanel.currentValue = s;
                    DescriptionViews itemBinding = accountPanel.itemBinding;
                    if (itemBinding != null) {
                        accountPanel.refresh(itemBinding);
                    }
                }
                FundPanel fundPanel = provider.fundPanel;
                if (fundPanel != null && !Objects.equals(fundPanel.currentValue, s)) {
                    fundPanel.currentValue = s;
                    FundPanelViews itemBinding = fundPanel.itemBinding;
                    if (itemBinding != null) {
                        fundPanel.applyBinding(itemBinding);
                    }
                }
                ServerPanel serverPanel = provider.serverPanel;
                if (serverPanel != null && !Objects.equals(serverPanel.subtitle, s)) {
                    serverPanel.subtitle = s;
                    ServerPanelBinding textLabel = serverPanel.binding;
                    if (textLabel != null) {
                        serverPanel.bindViews(textLabel);
                    }
                    LinearLayout container = serverPanel.rootLayout;
                    if (container != null) {
                        // The server panel passes its own fields after the assignment, so its
                        // subtitle field already holds the new value here.
                        ProbeKind.applyPanelStyle(container, serverPanel.title, serverPanel.subtitle, PANEL_COLOR);
                    }
                }
                ListBinding listBinding = provider.listBinding;
                if (listBinding != null && !Objects.equals(listBinding.currentValue, s)) {
                    listBinding.currentValue = s;
                    HintBinder hintBinder = listBinding.hintBinder;
                    if (hintBinder != null) {
                        // The hint gets the new value before the views are rebound, so the
                        // rebinding reads the updated hint.
                        hintBinder.setValue(s);
                    }
                    CompactPanelViews views = listBinding.views;
                    if (views != null) {
                        listBinding.bindViews(views);
                    }
                }
                ClockOverlay clockOverlay = provider.clockOverlay;
                if (clockOverlay != null) {
                    clockOverlay.subtitle = s;
                    View rootView = clockOverlay.view;
                    if (rootView != null) {
                        clockOverlay.refresh(rootView);
                    }
                }
                CounterOverlay counterOverlay = provider.counterOverlay;
                if (counterOverlay != null) {
                    counterOverlay.subtitle = s;
                    View rootView = counterOverlay.view;
                    if (rootView != null) {
                        ProbeKind.applyPanelStyle(rootView, counterOverlay.title, s, PANEL_COLOR);
                    }
                }
                NavigationHandler navigationHandler = provider.navigationHandler;
                if (navigationHandler != null) {
                    navigationHandler.pendingSubtitle = s;
                    HintBinder hintBinder = navigationHandler.hintBinder;
                    if (hintBinder != null) {
                        hintBinder.setValue(s);
                    }
                    View rootView = navigationHandler.rootView;
                    if (rootView != null) {
                        navigationHandler.refresh(rootView);
                    }
                }
                return Unit.INSTANCE;
            }
            case 12: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                ControllerProvider provider = mainActivity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                // The transition mode is only stored, on the provider and on each existing panel's
                // pending or default field. No view is redrawn here, so the value takes effect
                // whenever those components next read it.
                provider.transitionMode = s;
                SettingsPanel settingsPanel = provider.settingsPanel;
                if (settingsPanel != null) {
                    settingsPanel.transitionMode = s;
                }
                SubtitleBinder subtitleBinder = provider.subtitleBinder;
                if (subtitleBinder != null) {
                    subtitleBinder.defaultValue = s;
                }
                AccountPanel accountPanel = provider.accountPanel;
                if (accountPanel != null) {
                    accountPanel.pendingValue = s;
                }
                FundPanel fundPanel = provider.fundPanel;
                if (fundPanel != null) {
                    fundPanel.pendingValue = s;
                }
                ServerPanel serverPanel = provider.serverPanel;
                if (serverPanel != null) {
                    serverPanel.pendingValue = s;
                }
                ListBinding listBinding = provider.listBinding;
                if (listBinding != null) {
                    listBinding.pendingValue = s;
                }
                return Unit.INSTANCE;
            }
            case 13: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                TimerUiController timerUiCtrl = mainActivity.timerUiCtrl;
                if (timerUiCtrl == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timerUiCtrl");
                    throw null;
                }
                // The timer title is kept on the controller and on the panel, so the subtitle
                // branch (id 15) can restyle with both texts later.
                timerUiCtrl.titleText = s;
                TitleBinder titleBinder = timerUiCtrl.titleBinder;
                if (titleBinder != null) {
                    titleBinder.setTitle(s);
                }
                TimerPanel timerPanel = timerUiCtrl.timerPanel;
                if (timerPanel != null) {
                    timerPanel.primaryText = s;
                    LinearLayout container = (LinearLayout) timerPanel.container;
                    if (container != null) {
                        // Both texts are needed to rebuild the panel style. The new title is
                        // paired with the secondary text already stored, and the colour argument
                        // is the same constant used in id 15.
                        ProbeKind.applyPanelStyle(container, s, timerPanel.secondaryText, -434627544);
                    }
                }
                return Unit.INSTANCE;
            }
            case 14: {
                MainActivity mainActivity = this.activity;
                ScreenId screenId = (ScreenId) object;
                MenuController shellStore = mainActivity.shellStore;
                if (shellStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("shellStore");
                    throw null;
                }
                // Navigation goes straight through the store. No guard against re-entering the
                // current screen is made here.
                shellStore.navigateTo(screenId);
                return Unit.INSTANCE;
            }
            case 15: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                TimerUiController timerUiCtrl = mainActivity.timerUiCtrl;
                if (timerUiCtrl == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("timerUiCtrl");
                    throw null;
                }
                timerUiCtrl.subtitleText = s;
                TitleBinder titleBinder = timerUiCtrl.titleBinder;
                if (titleBinder != null) {
                    titleBinder.setSubtitle(s);
                }
                TimerPanel timerPanel = timerUiCtrl.timerPanel;
                if (timerPanel != null) {
                    timerPanel.secondaryText = s;
                    LinearLayout container = (LinearLayout) timerPanel.container;
                    if (container != null) {
                        // Mirror of id 13. The stored primary text is paired with the new
                        // subtitle, so the order of the two updates does not matter for the final
                        // style.
                        ProbeKind.applyPanelStyle(container, timerPanel.primaryText, s, -434627544);
                    }
                }
                return Unit.INSTANCE;
            }
            case 16: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                TransientOverlayCoordinator overlayCoordinator = mainActivity.transientOverlayCoordinator;
                if (overlayCoordinator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("transientOverlayCoordinator");
                    throw null;
                }
                // The overlay is fetched from the provider on every call. If none is currently
                // available, the title is dropped and not kept for later.
                TitleBinder titleBinder = overlayCoordinator.overlayProvider.get();
                if (titleBinder != null) {
                    titleBinder.setTitle(s);
                }
                return Unit.INSTANCE;
            }
            case 17: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                TransientOverlayCoordinator overlayCoordinator = mainActivity.transientOverlayCoordinator;
                if (overlayCoordinator == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("transientOverlayCoordinator");
                    throw null;
                }
                TitleBinder titleBinder = overlayCoordinator.overlayProvider.get();
                if (titleBinder != null) {
                    titleBinder.setSubtitle(s);
                }
                return Unit.INSTANCE;
            }
            case 18: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                SearchInputCoordinator searchInput = mainActivity.searchInputCoordinator;
                if (searchInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("searchInputCoordinator");
                    throw null;
                }
                // Only the field is written. No view is touched here, so the query appears
                // wherever the coordinator next reads it.
                searchInput.query = s;
                return Unit.INSTANCE;
            }
            case 19: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                SearchInputCoordinator searchInput = mainActivity.searchInputCoordinator;
                if (searchInput == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("searchInputCoordinator");
                    throw null;
                }
                // Same as id 18, but for the hint text. It is stored and nothing is redrawn.
                searchInput.hint = s;
                return Unit.INSTANCE;
            }
            case 20: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                RecordingStoragePickerController picker = mainActivity.recordingStoragePickerController;
                if (picker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recordingStoragePickerController");
                    throw null;
                }
                // The path is stored first and copied into the channel model's name if the model
                // exists. The views are then rebuilt only when they exist.
                picker.path = s;
                NameModel channelModel = picker.channelModel;
                if (channelModel != null) {
                    channelModel.setName(s);
                }
                CompactPanelViews views = picker.views;
                if (views != null) {
                    picker.applyViews(views);
                }
                return Unit.INSTANCE;
            }
            case 21: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                RecordingStoragePickerController picker = mainActivity.recordingStoragePickerController;
                if (picker == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("recordingStoragePickerController");
                    throw null;
                }
                // The pending path is kept separate from the path set by id 20. The views are
                // reapplied so they can show it, if they exist.
                picker.pendingPath = s;
                CompactPanelViews views = picker.views;
                if (views != null) {
                    picker.applyViews(views);
                }
                return Unit.INSTANCE;
            }
            case 22: {
                MainActivity mainActivity = this.activity;
                boolean booleanValue = (Boolean) object;
                ChannelAdapter channelAdapter = mainActivity.channelAdapter;
                if (channelAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                    throw null;
                }
                // Only the adapter flag changes. Nothing here notifies the adapter, so rows
                // already bound keep their layout until they are bound again.
                channelAdapter.isGridMode = booleanValue;
                return Unit.INSTANCE;
            }
            case 23: {
                MainActivity mainActivity = this.activity;
                boolean booleanValue = (Boolean) object;
                ChannelAdapter channelAdapter = mainActivity.channelAdapter;
                if (channelAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("channelAdapter");
                    throw null;
                }
                channelAdapter.isCompact = booleanValue;
                return Unit.INSTANCE;
            }
            case 24: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                ControllerProvider provider = mainActivity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                // The clock holder is obtained from the provider. Cases 24 to 26 all use this same
                // holder and its text view.
                ClockHolder itemHolder = provider.obtainItemHolder();
                TextView textView = itemHolder.textView;
                Job job = itemHolder.job;
                // Any running tick job is cancelled before either branch. This way "off" stops
                // updates, and a new position never leaves two jobs updating the same view.
                if (job != null) {
                    job.cancel(null);
                }
                if (s.equals("off")) {
                    textView.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
                    // The cast assumes the text view sits in a FrameLayout. Another parent type
                    // would fail with ClassCastException.
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
                    int gravity = Gravity.TOP | Gravity.END;
                    // The switch narrows by hash, and each case confirms with equals, so only the
                    // exact strings change the gravity. "right", unknown values, and strings whose
                    // hash matches but whose text differs all keep the default TOP|END.
                    switch (s.hashCode()) {
                        case -1699597560:
                            if (!s.equals("bottom_right")) {
                                break;
                            }
                            gravity = Gravity.BOTTOM | Gravity.END;
                            break;
                        case -609197669:
                            if (!s.equals("bottom_left")) {
                                break;
                            }
                            gravity = Gravity.BOTTOM | Gravity.START;
                            break;
                        case 3317767:
                            if (!s.equals("left")) {
                                break;
                            }
                            gravity = Gravity.TOP | Gravity.START;
                            break;
                        case 108511772: {
                            s.equals("right");
                            break;
                        }
                        default:
                            break;
                    }
                    params.gravity = gravity;
                    textView.setLayoutParams(params);
                    textView.setVisibility(View.VISIBLE);
                    // The current time is written at once, so the clock shows a value before the
                    // first tick of the new job.
                    textView.setText(itemHolder.formatter.format(new Date()));
                    // The new job is stored on the holder so the next call to this branch can
                    // cancel it.
                    itemHolder.job = CoroutineLauncher.launch(itemHolder.scope, null, new ClockTickAction(6, null, itemHolder), 3);
                }
                return Unit.INSTANCE;
            }
            case 25: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                ControllerProvider provider = mainActivity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                ClockHolder itemHolder = provider.obtainItemHolder();
                TextView textView = itemHolder.textView;
                // Density converts dp to pixels. For example, at density 2.0 the badge padding is
                // 20 px horizontally and 8 px vertically, and the corner radius is 16 px.
                float density = textView.getResources().getDisplayMetrics().density;
                if (s.equals("visible")) {
                    textView.setTextColor(-419430401);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    textView.setBackground(null);
                    textView.setPadding(0, 0, 0, 0);
                } else if (s.equals("badge")) {
                    textView.setTextColor(-1);
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                    GradientDrawable badgeBackground = itemHolder.badgeBackground;
                    // The badge background is built once and kept on the holder, so later switches
                    // to "badge" reuse it. The radius therefore keeps the density of the first
                    // call.
                    if (badgeBackground == null) {
                        badgeBackground = new GradientDrawable();
                        badgeBackground.setColor(-1728053248);
                        badgeBackground.setCornerRadius(8.0F * density);
                        itemHolder.badgeBackground = badgeBackground;
                    }
                    textView.setBackground(badgeBackground);
                    int horizontal = (int) (10.0F * density);
                    int vertical = (int) (4.0F * density);
                    textView.setPadding(horizontal, vertical, horizontal, vertical);
                } else {
                    textView.setTextColor(-1275068417);
                    textView.setTypeface(Typeface.DEFAULT);
                    textView.setBackground(null);
                    textView.setPadding(0, 0, 0, 0);
                }
                return Unit.INSTANCE;
            }
            case 26: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                ControllerProvider provider = mainActivity.controllerProvider;
                if (provider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("controllerProvider");
                    throw null;
                }
                ClockHolder itemHolder = provider.obtainItemHolder();
                // Maps the size name to sp: "small" gives 12, "large" 18 and "huge" 24. Anything
                // else, such as "medium", gives 14. Each hash branch checks equals again, so only
                // exact names get the non-default sizes.
                int hashCode = s.hashCode();
                float size;
                if (hashCode != 3213995) {
                    if (hashCode != 102742843) {
                        if (hashCode == 109548807 && s.equals("small")) {
                            size = 12.0F;
                        } else {
                            size = 14.0F;
                        }
                    } else if (s.equals("large")) {
                        size = 18.0F;
                    } else {
                        size = 14.0F;
                    }
                } else if (s.equals("huge")) {
                    size = 24.0F;
                } else {
                    size = 14.0F;
                }
                itemHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                return Unit.INSTANCE;
            }
            case 27: {
                Context context = this.activity;
                String s = (String) object;
                // Mode 0 is Context.MODE_PRIVATE. apply writes in the background, so the stored
                // scale is saved but this branch changes no view.
                SharedPreferences sharedPreferences = context.getSharedPreferences("quick_start", 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("ui_scale", s);
                editor.apply();
                return Unit.INSTANCE;
            }
            case 28: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                InterfaceModeDispatcher dispatcher = mainActivity.interfaceModeDispatcher;
                if (dispatcher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("interfaceModeDispatcher");
                    throw null;
                }
                ArrayList listeners = dispatcher.listeners;
                // The size is read once before the loop, so the pass covers the listeners present
                // when it starts. Each listener's light-mode handler gets the same string.
                int size = listeners.size();
                int i = 0;
                while (i < size) {
                    Object listener = listeners.get(i);
                    i++;
                    ((InterfaceModeListener) listener).lightModeHandler.apply(s);
                }
                return Unit.INSTANCE;
            }
            default: {
                MainActivity mainActivity = this.activity;
                String s = (String) object;
                InterfaceModeDispatcher dispatcher = mainActivity.interfaceModeDispatcher;
                if (dispatcher == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("interfaceModeDispatcher");
                    throw null;
                }
                ArrayList listeners = dispatcher.listeners;
                // The default branch serves every id not matched above. It mirrors id 28 but calls
                // each listener's secondary-mode handler.
                int size = listeners.size();
                int i = 0;
                while (i < size) {
                    Object listener = listeners.get(i);
                    i++;
                    ((InterfaceModeListener) listener).secondaryModeHandler.apply(s);
                }
                return Unit.INSTANCE;
            }
        }
    }
}

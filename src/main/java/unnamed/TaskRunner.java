/*
 * Deferred call that runs one of many small UI, playback and HTTP/2 actions, chosen by state, with
 * arg1 and arg2 cast to whatever types that branch needs. Most branches return Unit.INSTANCE,
 * while states 1, 18, 19, 20 and 21 return a host, a File, a Boolean, a match or null, and a
 * Boolean. State 7 merges peer settings and queues a TaskRunner with state 8, which passes the
 * merged result to the connection listener. Any throwable from a branch, checked or not, leaves
 * call unwrapped through sneakyThrow.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;


import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.Objects;
import kotlin.Unit;

import okhttp3.internal.http2.ErrorCode;

public final class TaskRunner implements DeferredCall {

    /**
     * Branch selector. Values 0 to 22 have their own branches, and every other value falls to the
     * default timer branch.
     */
    public final int state;
    /**
     * arg1 and arg2 are untyped operands whose meaning and required type depend on state; a wrong
     * type throws ClassCastException inside the branch.
     */
    public final Object arg2;
    public final Object arg1;

    public TaskRunner(int state, Object arg1, Object arg2) {
        this.state = state;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    /**
     * Fixed to state 10, with the view in arg2 and onHidden in arg1, the slots that branch reads.
     */
    public TaskRunner(View view, DeferredCall onHidden) {
        this.state = 10;
        this.arg2 = view;
        this.arg1 = onHidden;
    }

    @Override
    public final Object call() {
        try {
            // Shared locals: enabled is the non-false result of state 19, and i is both state 7's
            // stream loop index and state 21's 0/1 result. streams and updateTargets hold state
            // 7's stream snapshot.
            boolean enabled = true;
            int i = 0;
            StreamHandle[] streams = null;
            Object updateTargets = null;
            switch (this.state) {
                case 0: {
                    ClockOverlay overlay = (ClockOverlay) this.arg1;
                    View view = (View) this.arg2;
                    kotlin.Unit unit = Unit.INSTANCE;
                    // The fade runs only while the overlay is active; otherwise the view is left
                    // as it is.
                    if (overlay.active) {
                        DecelerateInterpolator interpolator = ViewFades.decelerateInterpolator;
                        ViewFades.fadeIn(view, 6);
                    }
                    return unit;
                }
                case 1: {
                    SuspendFunctionHost host = (SuspendFunctionHost) this.arg1;
                    ItemHolder holder = (ItemHolder) this.arg2;
                    // Reuses an existing host; when none is given, builds one from the holder's
                    // context.
                    return host == null ? new SuspendFunctionHost(holder.context) : host;
                }
                case 2: {
                    CounterOverlay overlay = (CounterOverlay) this.arg1;
                    Channel channel = (Channel) this.arg2;
                    // Hands the overlay and the channel to an OverlayChannelJob started in the
                    // overlay's scope.
                    CoroutineLauncher.launch(overlay.scope, null, new OverlayChannelJob(overlay, channel, null, 1), 3);
                    return Unit.INSTANCE;
                }
                case 3: {
                    FlowListener listener = (FlowListenerHost) this.arg1;
                    EpgFlowCoordinator coordinator = (EpgFlowCoordinator) this.arg2;
                    // arg1 must be a FlowListenerHost, and the registered action wraps the
                    // coordinator.
                    listener.register(new EpgFlowAction(coordinator, 4));
                    return Unit.INSTANCE;
                }
                case 4: {
                    EpgFlowCoordinator coordinator = (EpgFlowCoordinator) this.arg1;
                    Channel channel = (Channel) this.arg2;
                    PanelCoordinator panels = coordinator.panelCoordinator;
                    PlayerViewModel viewModel = coordinator.viewModel;
                    viewModel.getClass();
                    channel.getClass();
                    // The resolved channel replaces the argument when found; otherwise the given
                    // channel is used as is. Its id drives the comparisons below.
                    Channel resolved = viewModel.channelData.resolve(channel);
                    if (resolved != null) {
                        channel = resolved;
                    }
                    long channelId = channel.id;
                    Channel current = viewModel.getCurrentChannel().getValue();
                    // While a recording plays, live playback of the channel starts only when there
                    // is no recording frame, the frame's epgId differs from the channel's, or
                    // playback is paused. Selecting the recording's own channel while it plays
                    // leaves playback alone.
                    if (viewModel.isPlayingRecording()) {
                        FlowFrame frame = (FlowFrame) viewModel.getPlayingRecording().getValue();
                        if (frame == null || !Objects.equals(channel.epgId, frame.epgId) || viewModel.isPaused()) {
                            ControlHints hints = panels.controls.controlHints;
                            if (hints != null) {
                                hints.dismiss();
                            }
                            viewModel.playChannel(channel);
                        }
                    } else {
                        // Picking the current channel while the status is IdleStatus only clears
                        // the selection and closes the panels, skipping the resume below.
                        if (current != null && current.id == channelId) {
                            PlaybackStatus status = viewModel.getPlaybackStatus().getState().getValue();
                            status.getClass();
                            if (status instanceof IdleStatus) {
                                coordinator.selection.clear();
                                coordinator.navigation.closePanels();
                                return Unit.INSTANCE;
                            }
                        }
                        // The same channel id (current 42 and selected 42) resumes playback and
                        // resets the screensaver. A different id, such as 7, dismisses the hints
                        // and switches channel.
                        if (current != null && current.id == channelId) {
                            viewModel.getPlaybackController().resume();
                            viewModel.screensaverState.reset();
                        } else {
                            ControlHints hints = panels.controls.controlHints;
                            if (hints != null) {
                                hints.dismiss();
                            }
                            viewModel.playChannel(channel);
                        }
                    }
                    // Every path that does not return early ends by clearing the selection and
                    // closing the panels.
                    coordinator.selection.clear();
                    coordinator.navigation.closePanels();
                    return Unit.INSTANCE;
                }
                case 5: {
                    EpgFlowCoordinator coordinator = (EpgFlowCoordinator) this.arg1;
                    String key = (String) this.arg2;
                    PlayerViewModel viewModel = coordinator.viewModel;
                    viewModel.getClass();
                    // These getClass calls throw NullPointerException for a null view model, key
                    // or channel data before any job starts.
                    key.getClass();
                    ChannelDataFlow channelData = viewModel.channelData;
                    channelData.getClass();
                    CoroutineLauncher.launch(channelData.scope, null, new ChannelDataJob(channelData, key, null, 10), 3);
                    return Unit.INSTANCE;
                }
                case 6: {
                    ConnectionHost connection = (ConnectionHost) this.arg1;
                    StreamHandle stream = (StreamHandle) this.arg2;
                    try {
                        // lets the catch below compile when the callee does not declare IOException
                        if (false) {
                            throw (IOException) null;
                        }
                        // Only IOException is handled here; a runtime exception from the listener
                        // reaches the outer catch and is rethrown.
                        connection.listener.onStream(stream);
                    } catch (IOException e) {
                        // Logs the failure with the connection name, then closes the stream with
                        // PROTOCOL_ERROR, passing the exception as its cause. An IOException while
                        // closing is ignored.
                        OkHttpLog.INSTANCE.log(4, "Http2Connection.Listener failure for " + connection.connectionName);
                        try {
                            if (false) {
                                throw (IOException) null;
                            }
                            stream.close(ErrorCode.PROTOCOL_ERROR, e);
                        } catch (IOException ignored) {
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 7: {
                    SettingsApplyTask task = (SettingsApplyTask) this.arg1;
                    Settings settings = (Settings) this.arg2;
                    SettingsHolder merged = new SettingsHolder();
                    ConnectionHost connection = task.connection;
                    long delta;
                    // Locks are taken writer first, then connection, so merging, replacing
                    // peerSettings and writing the acknowledgement all happen while the writer is
                    // held.
                    synchronized (connection.writer) {
                        synchronized (connection) {
                            Settings previous = connection.peerSettings;
                            Settings combined = new Settings();
                            previous.getClass();
                            // copy the old values, then overlay the new ones
                            for (int bit = 0; bit < 10; bit++) {
                                // Bit n of setMask marks setting id n as present, and ids 0 to 9
                                // are scanned. A value set in both is taken from the new settings:
                                // previous bits 1 and 4 with new bit 4 give bit 1 from previous
                                // and bit 4 from new.
                                if ((1 << bit & previous.setMask) != 0) {
                                    combined.put(bit, previous.values[bit]);
                                }
                            }
                            for (int bit = 0; bit < 10; bit++) {
                                if ((1 << bit & settings.setMask) != 0) {
                                    combined.put(bit, settings.values[bit]);
                                }
                            }
                            merged.value = combined;
                            // The window change uses long arithmetic, which cannot overflow for
                            // two ints; going from 65535 to 131072 gives a delta of 65537.
                            delta = (long) combined.initialWindowSize() - previous.initialWindowSize();
                            // Streams are snapshotted under the lock only when the window changed
                            // and streams exist. Otherwise updateTargets stays null, which skips
                            // the loop below.
                            if (delta != 0L && !connection.streams.isEmpty()) {
                                streams = connection.streams.values().toArray(new StreamHandle[0]);
                                updateTargets = streams;
                            }
                            Settings updated = (Settings) merged.value;
                            updated.getClass();
                            // peerSettings is replaced before the listener task is queued and
                            // before the acknowledgement is written.
                            connection.peerSettings = updated;
                            // Queues a state 8 TaskRunner that hands the merged settings in the
                            // holder to the connection listener.
                            SerialExecutor.schedule(connection.settingsQueue, connection.connectionName + " onSettings", new TaskRunner(8, connection, merged));
                        }
                        try {
                            // A failed write closes the connection with PROTOCOL_ERROR for both
                            // codes, still while the writer lock is held.
                            connection.writer.applyAndAckSettings((Settings) merged.value);
                        } catch (IOException e) {
                            ErrorCode code = ErrorCode.PROTOCOL_ERROR;
                            connection.close(code, code, e);
                        }
                    }
                    // Window adjustments run after the connection locks are released, each under
                    // its own stream's lock. A negative delta shrinks the window, and waiters are
                    // woken only when it grew.
                    if (updateTargets != null) {
                        int length = streams.length;
                        for (; i < length; i++) {
                            StreamHandle stream = streams[i];
                            synchronized (stream) {
                                stream.writeWindow += delta;
                                if (delta > 0L) {
                                    stream.notifyAll();
                                }
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 8: {
                    ConnectionHost connection = (ConnectionHost) this.arg1;
                    SettingsHolder holder = (SettingsHolder) this.arg2;
                    // holder.value was set by state 7 before this task was queued.
                    connection.listener.onSettings(connection, (Settings) holder.value);
                    return Unit.INSTANCE;
                }
                case 9: {
                    SettingsPanel panel = (SettingsPanel) this.arg1;
                    ControllerProvider provider = (ControllerProvider) this.arg2;
                    // Refreshes the panel animation before resetting both lists.
                    panel.animateRefresh();
                    provider.parts.primaryList.reset();
                    provider.parts.secondaryList.reset();
                    return Unit.INSTANCE;
                }
                case 10: {
                    View view = (View) this.arg2;
                    DeferredCall onHidden = (DeferredCall) this.arg1;
                    // The view is hidden before onHidden runs.
                    view.setVisibility(View.GONE);
                    // A null onHidden is allowed, and any return value from onHidden is discarded.
                    if (onHidden != null) {
                        onHidden.call();
                    }
                    return Unit.INSTANCE;
                }
                case 11: {
                    PlayerConnector connector = (PlayerConnector) this.arg1;
                    ControllerCallback callback = (ControllerCallback) this.arg2;
                    kotlin.Unit unit = Unit.INSTANCE;
                    PlaybackController controller = connector.session.controller;
                    // With no controller yet, the callback is not called, and nothing here
                    // retries.
                    if (controller != null) {
                        callback.onConnected(controller);
                    }
                    return unit;
                }
                case 12: {
                    PlaybackListener listener = (PlaybackListener) this.arg1;
                    PlaybackResult playbackResult = (PlaybackResult) this.arg2;
                    // A result that neither succeeded nor buffered is replaced by
                    // WatchdogReasons.recovery; succeeded false with buffered true passes through
                    // unchanged.
                    listener.onResult(!playbackResult.succeeded && !playbackResult.buffered ? WatchdogReasons.recovery : playbackResult);
                    return Unit.INSTANCE;
                }
                case 13: {
                    ((VideoOutputListener) this.arg1).onOutput((VideoOutput) this.arg2);
                    return Unit.INSTANCE;
                }
                case 14: {
                    ((OutputListener) this.arg1).onOutputChanged((VideoOutput) this.arg2);
                    return Unit.INSTANCE;
                }
                // Applies only the session id from the update to the controller.
                case 15: {
                    ((PlaybackController) this.arg1).applySession(((SessionUpdate) this.arg2).sessionId);
                    return Unit.INSTANCE;
                }
                case 16: {
                    PlaybackController controller = (PlaybackController) this.arg1;
                    String value = (String) this.arg2;
                    // Starts a PlaybackControllerJob with the string in the controller's scope.
                    CoroutineLauncher.launch(controller.scope, null, new PlaybackControllerJob(controller, value, null, 6), 3);
                    return Unit.INSTANCE;
                }
                case 17: {
                    ProgramStateHandler handler = (ProgramStateHandler) this.arg1;
                    ProgramUpdate update = (ProgramUpdate) this.arg2;
                    kotlin.Unit unit = Unit.INSTANCE;
                    EpgFlowCoordinator coordinator = handler.coordinator;
                    PanelCoordinator panels = handler.panels;
                    // Clears the coordinator's pending hide and refresh work before collapsing,
                    // cancelling and nulling each job; a cancel is skipped when its job is null.
                    coordinator.hidePending = false;
                    kotlinx.coroutines.Job hideJob = coordinator.hideJob;
                    if (hideJob != null) {
                        hideJob.cancel(null);
                    }
                    coordinator.hideJob = null;
                    coordinator.refreshPending = false;
                    kotlinx.coroutines.Job refreshJob = coordinator.refreshJob;
                    if (refreshJob != null) {
                        refreshJob.cancel(null);
                    }
                    coordinator.refreshJob = null;
                    coordinator.setExpanded(false);
                    EpgPanelController panel = coordinator.epgPanel;
                    // Without a panel, only focus is restored to the update's entry.
                    if (panel != null) {
                        kotlinx.coroutines.Job panelJob = panel.hideJob;
                        if (panelJob != null) {
                            panelJob.cancel(null);
                        }
                        // Cancels the panel's pending hide job and any running fade before
                        // changing the root's state.
                        Animator animator = panel.getFadeAnimator();
                        if (animator != null) {
                            animator.cancel();
                        }
                        PanelHeader header = panel.getPanelViews();
                        // With no panel views, the panel state is reset and focus restored without
                        // touching any view.
                        if (header == null) {
                            panel.windowMode = false;
                            panel.cachedProgram = null;
                            panels.restoreFocus(update.entry.id);
                        } else {
                            View root = header.root;
                            root.getClass();
                            if (root.getVisibility() == View.VISIBLE) {
                                // Bumping hideGeneration makes any earlier hide
                                // request stale.
                                int generation = ++panel.hideGeneration;
                                // When the screen state does not keep the panel visible, the root
                                // is reset and hidden. Otherwise it stays visible at full alpha,
                                // and focus is not restored.
                                if (!ScreenIds.keepsPanelVisible(panel.getPlayerViewModel().getScreenState().getValue())) {
                                    root.setTranslationX(0.0F);
                                    root.setAlpha(1.0F);
                                    // Translation and alpha are reset for the
                                    // next show.
                                    root.setVisibility(View.INVISIBLE);
                                    panel.windowMode = false;
                                    panel.cachedProgram = null;
                                    // only the latest hide request restores focus
                                    if (panel.hideGeneration == generation) {
                                        panels.restoreFocus(update.entry.id);
                                    }
                                } else {
                                    root.setVisibility(View.VISIBLE);
                                    root.setAlpha(1.0F);
                                }
                            } else {
                                // Already hidden: clears the panel state, sets alpha and
                                // translation to 0, then restores focus.
                                panel.windowMode = false;
                                panel.cachedProgram = null;
                                root.setAlpha(0.0F);
                                root.setTranslationX(0.0F);
                                panels.restoreFocus(update.entry.id);
                            }
                        }
                    } else {
                        panels.restoreFocus(update.entry.id);
                    }
                    return unit;
                }
                case 18: {
                    Context context = (Context) this.arg1;
                    // A store named settings gives datastore/settings.preferences_pb under the
                    // application context's files directory.
                    String fileName = ((StoreConfig) this.arg2).name.concat(".preferences_pb");
                    return new File(context.getApplicationContext().getFilesDir(), "datastore/".concat(fileName));
                }
                case 19: {
                    RecordingStopState service = (RecordingStopState) this.arg1;
                    FlowFrame frame = (FlowFrame) this.arg2;
                    // False only when no stop is requested, the frame is not a recording and the
                    // recordings are idle; any other combination returns true.
                    return !service.stopRequested && !RecordingStopState.isRecording(frame) && StateChecks.isIdle(service.recordings) ? false : enabled;
                }
                case 20: {
                    RegexHolder regex = (RegexHolder) this.arg1;
                    String input = (String) this.arg2;
                    regex.getClass();
                    // Pattern.matcher throws NullPointerException for null input. find(0) resets
                    // the matcher and searches from the start.
                    Matcher matcher = regex.pattern.matcher(input);
                    matcher.getClass();
                    // A match returns a PatternMatch over the matcher and the input; no match
                    // returns null.
                    return matcher.find(0) ? new PatternMatch(matcher, input) : null;
                }
                case 21: {
                    Context context = (Context) this.arg1;
                    String value = (String) this.arg2;
                    context.getClass();
                    // Values shorter than 8 characters return false without loading the native
                    // code.
                    if (value.length() >= 8) {
                        Object[] args = new Object[2];
                        // The key is the package-name length XOR 0x12; a length of 20 gives 20 ^
                        // 18 = 6.
                        int key = context.getPackageName().length() ^ 0x12;
                        NativeBridge.ensureLoaded();
                        int length = value.length();
                        Method method = (Method) NativeMethods.checkMethod.getValue();
                        args[0] = length;
                        args[1] = key;
                        // Static reflective call with the value length and the key. A non-Integer
                        // result throws ClassCastException, and invocation errors propagate
                        // through the outer catch.
                        Object checked = method.invoke(null, args);
                        checked.getClass();
                        // Only a result meeting this equation goes on to IntegrityChecks.isValid,
                        // which sets i to 1 or 0. Otherwise i stays 0 and false is returned.
                        if (((Integer) checked).intValue() - length + key == 21003) {
                            i = IntegrityChecks.isValid(context) ? 1 : 0;
                        }
                    }
                    return i != 0;
                }
                case 22: {
                    TimerPanel panel = (TimerPanel) this.arg1;
                    View view = (LinearLayout) this.arg2;
                    // Shows the layout at full alpha only while the panel is visible; otherwise it
                    // is left alone.
                    if (panel.visible) {
                        view.setVisibility(View.VISIBLE);
                        view.setAlpha(1.0F);
                    }
                    return Unit.INSTANCE;
                }
                default: {
                    // Every state not matched above lands here, so an out-of-range state starts
                    // the timer overlay job and dismisses the panel instead of failing.
                    TimerUiController controller = (TimerUiController) this.arg1;
                    TimerPanel panel = (TimerPanel) this.arg2;
                    TimerCards cards = controller.viewModel.cardViews;
                    // The job is started before the panel is dismissed.
                    CoroutineLauncher.launch(cards.scope, null, new TimerOverlayJob(0, null, cards), 3);
                    panel.dismiss();
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Every throwable leaves unchanged, not wrapped in another exception. sneakyThrow
            // never returns, so this throw statement only satisfies the compiler's flow checks.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions (e.g. from Method.invoke) without wrapping them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails, and the original throwable is
        // thrown as is.
        throw (T) thrown;
    }
}

/*
 * Gathers static helpers that each read or write a single platform constant or field, cast an
 * object to a platform type, or throw. Instances act as a SinkEventHandler whose mode chooses the
 * branch in handle. Every branch of handle needs an AudioSinkEvent. One branch reports a buffer
 * underrun to the session listener; the other decrements the session's pending counter and posts a
 * message to the listener.
 */
package unnamed;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioFocusRequest;
import android.media.AudioProfile;
import android.os.SystemClock;
import android.util.CloseGuard;
import android.view.accessibility.AccessibilityNodeInfo;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;
import androidx.media3.common.util.Util;

/**
 * Each static accessor touches a single platform constant, field or class, so callers must check
 * the SDK level first; on older devices the member may be missing at runtime.
 */
// Its callback interface is SinkEventHandler (handle), not SurfaceSizeChangedEvent's ListenerEvent (accept).
public final class SdkCompat implements SinkEventHandler {
    /**
     * Three shared instances with modes 0, 1 and 2.
     */
    public static final SdkCompat FIRST = new SdkCompat(0);
    public static final SdkCompat SECOND = new SdkCompat(1);
    public static final SdkCompat THIRD = new SdkCompat(2);
    /**
     * Chooses which switch branch handle runs.
     */
    public final int mode;

    public SdkCompat(int i) {
        this.mode = i;
    }

    public static int getColorMode(Configuration configuration) {
        return configuration.colorMode;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionDragCancel() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionDragDrop() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionDragStart() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionHideTooltip() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionImeEnter() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionMoveWindow() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionPageDown() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionPageLeft() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionPageRight() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionPageUp() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionPressAndHold() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionSetExtendedSelection() {
        // ACTION_SET_EXTENDED_SELECTION is API 36, absent from the API 35 android.jar we build
        // against; ACTION_SET_SELECTION, a selection within one node, is the nearest action there.
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_SELECTION;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionShowTextSuggestions() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getActionShowTooltip() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP;
    }

    /**
     * The HARDWARE config keeps bitmap pixels in graphics memory.
     */
    public static Bitmap.Config getHardwareConfig() {
        return Bitmap.Config.HARDWARE;
    }

    public static Bitmap.Config getRgbaF16Config() {
        return Bitmap.Config.RGBA_F16;
    }

    /**
     * Plain cast: a wrong type throws ClassCastException, while null passes through as null. The
     * same holds for the cast helpers below.
     */
    public static AudioFocusRequest toAudioFocusRequest(Object obj) {
        return (AudioFocusRequest) obj;
    }

    public static AudioProfile toAudioProfile(Object obj) {
        return (AudioProfile) obj;
    }

    public static OnBackInvokedCallback toBackCallback(Object obj) {
        return (OnBackInvokedCallback) obj;
    }

    public static OnBackInvokedDispatcher toBackDispatcher(Object obj) {
        return (OnBackInvokedDispatcher) obj;
    }

    public static CloseGuard toCloseGuard(Object obj) {
        return (CloseGuard) obj;
    }

    /**
     * Writes the field directly on the given Configuration, changing the caller's object.
     */
    public static void setColorMode(Configuration configuration, int i) {
        configuration.colorMode = i;
    }

    public static void throwUnsupported() {
        // Always throws, so any code after a call to this helper is never reached.
        throw new CodedError(0);
    }

    @Override // unnamed.SinkEventHandler
    public void handle(Object obj) {
        int i = this.mode;
        // The cast happens before the switch, so any non-AudioSinkEvent argument throws
        // ClassCastException whatever the mode.
        AudioSinkEvent sinkEvent = (AudioSinkEvent) obj;
        switch (i) {
            case 28:
                // The audio sink's state: AudioSinkSession, not the player's PlaybackSession.
                AudioSinkSession playbackSession = sinkEvent.session;
                // Acts only on the session's current event and only when a listener is set, so a
                // stale event is dropped.
                if (sinkEvent == playbackSession.currentEvent && (playbackSession.listener != null)) {
                    SinkOutputSizes outputSizes = playbackSession.timing;
                    int i3 = outputSizes.bytesPerFrame;
                    // Converts the buffered bytes to frames, then to microseconds at the track's
                    // sample rate. For example, 19,200 bytes at 4 bytes per frame is 4,800 frames,
                    // which is 100,000 µs at 48,000 Hz. A bytesPerFrame of −1 yields media3's
                    // unset time.
                    long duration = i3 != -1 ? Util.sampleCountToDurationUs(outputSizes.buffer.size / i3, playbackSession.output.audioTrack.getSampleRate()) : -9223372036854775807L;
                    // Milliseconds since the sink was last fed, on the monotonic clock.
                    long elapsedRealtime = SystemClock.elapsedRealtime() - playbackSession.lastFeedTimeMs;
                    AudioSinkSession playbackSession2 = sinkEvent.session;
                    // Reports the buffer size in bytes, the buffered duration converted to
                    // milliseconds, and the time since the last feed.
                    playbackSession2.listener.onUnderrun(playbackSession2.timing.buffer.size, Util.usToMs(duration), elapsedRealtime);
                    return;
                }
                return;
            default:
                sinkEvent.getClass();
                // The decrement happens before the listener check, so the shared counter drops
                // even when no listener is set.
                AudioSinkSession.pendingCount.getAndDecrement();
                MessageSink messageSink = sinkEvent.session.listener;
                if (messageSink != null) {
                    int i2 = sinkEvent.source.id;
                    // SinkMessage: GuidanceStepParser is the autostart guidance's parser (DispatchFunction).
                    messageSink.post(new SinkMessage(4));
                    return;
                }
                return;
        }
    }

    public void noop() {
    }

    /** kotlin's NoWhenBranchMatchedException: a when over an enum met an entry it does not list. */
    public static void unreachable() {
        throw new kotlin.NoWhenBranchMatchedException();
    }
}

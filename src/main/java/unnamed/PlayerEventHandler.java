/*
 * Serves as one of two Function2 callbacks chosen by kind, each returning Unit. Kind 0 launches a
 * settings-loading coroutine in the view model's scope for a probe state and mode. Any other kind
 * takes playWhenReady and a Media3 playback state, updates the screensaver flags and menu state
 * unless they are locked, and then on ready lets the playback coordinator prepare.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import java.util.Objects;

public final class PlayerEventHandler implements Function2<Object, Object, Object> {
   public final int kind;
   public final PlayerViewModel viewModel;

   public PlayerEventHandler(PlayerViewModel viewModel, int kind) {
      this.kind = kind;
      this.viewModel = viewModel;
   }

   @Override
   public final Object invoke(Object arg1, Object arg2) {
      int kind = this.kind;
      Object result = Unit.INSTANCE;
      switch(kind) {
      case 0: {
         ProbeState probeState = (ProbeState)arg1;
         int mode = (Integer)arg2;
         PlayerViewModel viewModel = this.viewModel;
         CoroutineLauncher.launch(CoroutineLauncher.viewModelScope(viewModel), null, new SettingsLoadingCoroutine(viewModel, probeState, mode, null, 3), 3);
         return result;
      }
      default: {
         boolean playWhenReady = (Boolean)arg1;
         int playbackState = (Integer)arg2;
         PlayerViewModel viewModel = this.viewModel;
         ScreensaverState screensaver = viewModel.screensaverState;
         StateFlagHolder menuState = screensaver.stateFlag;
         if (!screensaver.locked) {
            // Pending pause means ready but not playing: (false, 3) gives true, while (true, 3) or
            // (false, 2) give false.
            screensaver.pendingPause = !playWhenReady && playbackState == 3;
            ScreensaverIdle idle = ScreensaverIdle.INSTANCE;
            if (playbackState == 3) {
               screensaver.wasPaused = false;
               Object current = menuState.getValue();
               if (current instanceof ScreensaverText || current instanceof ScreensaverUnavailable) {
                  menuState.set(null, idle);
               }
            }

            if (!screensaver.pendingPause) {
               screensaver.active = false;
               screensaver.pendingRetry = false;
               screensaver.reset();
               if (menuState.getValue() instanceof ScreensaverPaused) {
                  menuState.set(null, idle);
               }
            } else if (screensaver.active && !screensaver.pendingRetry && Objects.equals(menuState.getValue(), idle)) {
               screensaver.showPaused();
            }
         }

         PlaybackCoordinator coordinator = viewModel.playbackCoordinator;
         if (playbackState == 3) {
            coordinator.prepare();
            // After prepare, the coordinator is cancelled only if it is neither busy nor idle.
            if (!coordinator.isBusy() && !coordinator.isIdle()) {
               PlaybackCoordinator.cancel(coordinator);
            }
         }

         return result;
      }
      }
   }
}

package unnamed;

import androidx.media3.common.Player;

/**
 * media3's Player.Listener under the app's name, with the two callbacks of PlaybackRecoveryHandler
 * that media3's listener does not have (the player never calls them).
 */
public interface PlayerHost extends Player.Listener {
   void onPlayStateChanged(boolean playing);

   void onSeekStart(SeekEvent event);

   /** media3's onSurfaceSizeChanged under the name SurfaceSizeChangedEvent delivers it by. */
   default void onSizeChanged(int width, int height) {
      onSurfaceSizeChanged(width, height);
   }

   /** media3's onRenderedFirstFrame (its only listener event without arguments) under SwitchTask's name. */
   default void onPlayerEvent() {
      onRenderedFirstFrame();
   }
}

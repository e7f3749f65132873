package unnamed;

import androidx.media3.common.Player;

/**
 * media3's Player.Listener as PlaybackRecoveryHandler implements it, with its two callbacks that
 * media3's listener does not have (the player never calls them).
 */
public interface PlayerHost extends Player.Listener {
   void onPlayStateChanged(boolean playing);

   void onSeekStart(SeekEvent event);
}

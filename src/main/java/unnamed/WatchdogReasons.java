/*
 * Singleton holding fixed PlaybackRecoveryReason constants, each built from an integer and a
 * message, plus a factory for numbered decoder retry reasons. PlaybackRecoveryHandler uses
 * endedOnLive when an ended stream has no end listener, and passes decoderRetry by reference to
 * scheduleRecovery.
 */
package unnamed;

import com.example.teamplayer.player.PlaybackRecoveryReason;

public final class WatchdogReasons {
   public static final WatchdogReasons INSTANCE;
   public static final PlaybackRecoveryReason startupVideoStalled;
   public static final PlaybackRecoveryReason videoStalled;
   public static final PlaybackRecoveryReason decoderProgressStalled;
   public static final PlaybackRecoveryReason videoStreamStarved;
   public static final PlaybackRecoveryReason restoreHwDecoder;
   public static final PlaybackRecoveryReason stuck15s;
   public static final PlaybackRecoveryReason noData;
   public static final PlaybackRecoveryReason endedOnLive;
   public static final PlaybackRecoveryReason recovery;

   static {
      WatchdogReasons instance = new WatchdogReasons();
      INSTANCE = instance;
      startupVideoStalled = new PlaybackRecoveryReason(24, "WATCHDOG startup video stalled");
      videoStalled = new PlaybackRecoveryReason(24, "WATCHDOG video stalled");
      decoderProgressStalled = new PlaybackRecoveryReason(10, "WATCHDOG decoder progress stalled");
      videoStreamStarved = new PlaybackRecoveryReason(26, "WATCHDOG video stream starved");
      restoreHwDecoder = new PlaybackRecoveryReason(10, "WATCHDOG restore HW decoder");
      stuck15s = new PlaybackRecoveryReason(30, "WATCHDOG 15s stuck");
      noData = new PlaybackRecoveryReason(30, "WATCHDOG no data");
      endedOnLive = new PlaybackRecoveryReason(30, "ENDED on live");
      recovery = new PlaybackRecoveryReason(30, "recovery");
   }

   /** The reason for the given attempt at recovering from a decoder error after the first frame. */
   public final PlaybackRecoveryReason decoderRetry(int attempt) {
      // Unlike the constants, each call builds a new reason from the message and four flags;
      // attempt 3 gives "decoder retry 3".
      return new PlaybackRecoveryReason("decoder retry " + attempt, false, true, true, false);
   }
}

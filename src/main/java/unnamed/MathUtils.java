package unnamed;

/** Static helpers the app's Java code calls under this name. */
public final class MathUtils {
   private MathUtils() {
   }

   /**
    * What to do about a player error code: a blocked error is given up, behind-live-window (1002)
    * seeks to the live edge, malformed or unsupported media (3001-3004) and decoder setup failures
    * (4001, 4002) are fatal, and anything else is retried; archive playback recovers its own way.
    */
   public static RecoveryAction classify(int errorCode, boolean blocked, boolean archive) {
      if (blocked) {
         return RecoveryAction.Abort;
      }
      if (errorCode == 1002) {
         return archive ? RecoveryAction.ArchiveRecover : RecoveryAction.SeekToLiveDefault;
      }
      if (4001 <= errorCode && errorCode < 4003 || 3001 <= errorCode && errorCode < 3005) {
         return RecoveryAction.FatalStreamUnavailable;
      }
      return archive ? RecoveryAction.ArchiveRecover : RecoveryAction.ScheduleRetry;
   }
}

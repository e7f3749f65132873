package unnamed;

/** Static checks: kotlin's Result check and the stall monitor's stall check. */
public final class Checks {
    private Checks() {
    }

    /** kotlin's Result check on the raw form compiled suspend code passes around. */
    public static void throwOnFailure(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
    }

    /**
     * True when the position has not moved for the given seconds, counted from the later of the
     * monitor's start and the last progress in stats.
     */
    public static boolean hasStalled(long monitorStartMs, StallSample stats, int seconds) {
        return stats.getCurrentTime() - Math.max(monitorStartMs, stats.getStartTime()) >= seconds * 1000L;
    }
}

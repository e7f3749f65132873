package unnamed

import android.util.Log
import com.example.teamplayer.player.PlaybackRecoveryReason
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

enum class RecoveryStrategy { Abort, ArchiveRecover, ReprepareCurrentSource, RebuildPlayer }

/** What PlaybackRecoveryHandler does about a player error (see MathUtils.classify). */
enum class RecoveryAction { ScheduleRetry, ArchiveRecover, SeekToLiveDefault, Abort, FatalStreamUnavailable }

data class RetryDecision(val attempt: Int, val windowStartMs: Long, val throttled: Boolean)

object RecoveryRequests {
    val decoderFailure = PlaybackRecoveryReason("decoder failure", isTransient = true, isDecoderError = true)
    val rendererFailure = PlaybackRecoveryReason("renderer failure", requiresRebuild = true, isDecoderError = true)
}

/** The requests of the stall monitor (PlaybackStallMonitor). */
object StallRecoveryRequests {
    val stalled: PlaybackRecoveryReason = WatchdogReasons.videoStalled
    /** No new frames while little is buffered. */
    val frozen: PlaybackRecoveryReason = WatchdogReasons.videoStreamStarved
    /** No new frames although enough is buffered: the decoder is stuck. */
    val frozenLagging: PlaybackRecoveryReason = WatchdogReasons.decoderProgressStalled
    val timestampAnomaly = PlaybackRecoveryReason("WATCHDOG timestamp anomaly", requiresRebuild = true)
}

/** The reasons PlaybackRecoveryHandler retries a failed stream with, by attempt. */
object RetryReasons {
    fun retryReason(attempt: Int) = PlaybackRecoveryReason("player error retry $attempt", isTransient = true)
}

/** Shares the retry slot and the session check with PlaybackController, and logs each step. */
class PlaybackRecoveryController(
    val scope: CoroutineScope,
    val retryJob: AtomicReference<Job?>,
    private val sessionActive: (Long) -> Boolean,
    private val log: (PlaybackRecoveryTelemetryEvent) -> Unit
) {
    fun isSessionActive(sessionId: Long): Boolean = sessionActive(sessionId)

    fun logEvent(event: PlaybackRecoveryTelemetryEvent) = log(event)
}

data class PlaybackRecoveryTelemetryEvent(
    val stage: RecoveryTelemetryStage,
    val reason: String? = null,
    val strategy: RecoveryStrategy? = null,
    val deferred: Boolean = false,
    val attempt: Int = 0,
    val playbackKind: PlaybackKind? = null,
    val delayMs: Long = 0L
)

object PlaybackRecoveryTelemetry {
    fun log(event: PlaybackRecoveryTelemetryEvent) {
        Log.i("PlaybackRecovery", event.toString())
        // Each step also goes to the analytics (TrackEventCommand keeps only the allowed fields).
        AppTelemetry.send(
            "playback_recovery",
            mapOf(
                "stage" to event.stage.name, "reason" to event.reason, "strategy" to event.strategy?.name,
                "deferred" to event.deferred.toString(), "attempt" to event.attempt.toString(),
                "session_kind" to event.playbackKind?.name, "wait_ms" to event.delayMs.toString()
            )
        )
    }
}

data class PlaybackSnapshot(
    val positionMs: Long,
    val renderedBuffers: Long,
    val droppedBuffers: Long,
    val nowMs: Long,
    val firstFrame: Boolean,
    val bufferedMs: Long
)

/**
 * What the stall monitor compares between polls: valid when a video frame has been rendered,
 * counter = rendered video buffers, offset = position, lag = buffered ahead of the position (all
 * ms), startTime = when the position last moved, currentTime = now (elapsed realtime).
 */
data class StallSample(
    val valid: Boolean,
    val counter: Long,
    val offset: Long,
    val lag: Long,
    val startTime: Long,
    val currentTime: Long
)

/*
 * A suspend lambda that polls playback in an endless loop. State 0 takes the first stats sample
 * and start time; each pass then reads fresh stats, decides whether a recovery is due, stores what
 * the next pass needs and waits. The body returns at every suspension, so the previous sample, the
 * start time and the frozen-window mark live in media, startTime and lastTime, and state 1 reloads
 * them on resume. A recovery request, or any pass without usable stats, clears the previous
 * sample, so comparisons restart from the next one. It returns Unit when the scope is no longer
 * active.
 */
package unnamed

import android.os.SystemClock
import com.example.teamplayer.player.PlaybackRecoveryReason
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

// Periodically checks the playback stats and asks the controller to recover when playback looks stuck
class PlaybackStallMonitor(
    @JvmField val loaderType: PlaybackRecoveryHandler,
    completion: Continuation<Any?>?
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    // Values kept across suspensions
    @JvmField
    var media: StallSample? = null

    /**
     * SystemClock.elapsedRealtime() at the first run, passed to Checks.hasStalled on every pass.
     */
    @JvmField
    var startTime = 0L

    /**
     * currentTime at which the frozen wait window opened, or 0 when no window is open.
     */
    @JvmField
    var lastTime = 0L

    // Current state of the coroutine
    @JvmField
    var state = 0

    /**
     * Holds the CoroutineScope given to create, and its activity decides whether polling goes on.
     */
    @JvmField
    var player: Any? = null

    /**
     * Each invocation builds a new instance bound to the scope and starts it at state 0.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        return (create(p2 as Continuation<Any?>, scope) as PlaybackStallMonitor).invokeSuspend(Unit)
    }

    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        val create = PlaybackStallMonitor(loaderType, completion)
        create.player = value
        return create
    }

    override fun invokeSuspend(result: Any?): Any? {
        val scope = player as CoroutineScope?
        val suspended = COROUTINE_SUSPENDED
        var started: Long
        var previous: StallSample?
        var lastMark: Long

        when (state) {
            0 -> {
                Checks.throwOnFailure(result)
                // started is set only here, and resumes restore it from startTime, so the stall
                // check always measures from the first run.
                started = SystemClock.elapsedRealtime()
                previous = loaderType.playbackController.currentStats()
                // A lastMark of 0 means no frozen window is open.
                lastMark = 0L
                if (!CoroutineUtils.isActive(scope)) {
                    return Unit
                }

                // Poll more often when the codec check passes
                val mediaItem = loaderType.playbackController.videoRenderer
                val codecName = mediaItem?.codecName
                // A codec name that is not a software decoder gives 2000; a software decoder or a
                // missing codec name gives 5000.
                val fastPoll = if (codecName != null) !CodecNames.isSoftwareDecoder(codecName) else false
                val interval = if (fastPoll) 2000L else 5000L

                // Everything the loop reads after the delay is saved before it, because a
                // suspended delay returns from this method.
                player = scope
                media = previous
                startTime = started
                lastTime = lastMark
                state = 1

                // Wait before polling the stats again
                if (CoroutineUtils.delay(interval, this) === suspended) return suspended
            }
            1 -> {
                lastMark = lastTime
                started = startTime
                previous = media
                Checks.throwOnFailure(result)
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        while (true) {
            val shell = loaderType.playbackController.player
            // Samples are judged only while playWhenReady is set and the playback state is 2 or 3,
            // and otherwise previous is cleared.
            if (shell != null && shell.playWhenReady) {
                val playbackState = shell.playbackState
                if (playbackState == 3 || playbackState == 2) {
                    val stats = loaderType.playbackController.currentStats()
                    if (stats != null) {
                        val controller = loaderType.playbackController
                        val current = controller.player
                        val mimeType: String?
                        if (current != null) {
                            // ExoPlayer's state needs no refresh before its video format is read.
                            val format = current.videoFormat
                            mimeType = format?.sampleMimeType
                        } else {
                            mimeType = null
                        }
                        val isAvc = VideoCodec.fromMimeType(mimeType) == VideoCodec.AVC
                        val monitoring = loaderType.playbackController.isMonitoring()
                        val lag = stats.lag
                        // A lag of 3000 or more closes any open frozen window, so a later freeze
                        // starts a fresh 20000 wait.
                        if (lag >= 3000L) {
                            lastMark = 0L
                        }
                        val last = previous

                        val action: PlaybackRecoveryReason? = run decide@{
                            // Timestamps far outside the expected range
                            if (isAvc && stats.valid) {
                                val offset = stats.offset
                                // An offset of -4000000 or a lag of 200000, for example, triggers
                                // this at once, ahead of every other check.
                                if (offset < -3600000L || offset > 21600000L || lag > 180000L) {
                                    return@decide StallRecoveryRequests.timestampAnomaly
                                }
                            }
                            // With monitoring on, the stall check takes precedence over the frozen
                            // and drift checks below.
                            if (monitoring && Checks.hasStalled(started, stats, 28)) {
                                StallRecoveryRequests.stalled
                            } else if (monitoring && last != null && last.valid && stats.valid &&
                                stats.counter == last.counter && stats.startTime > 0L &&
                                stats.currentTime - stats.startTime >= 4000L
                            ) {
                                // No progress since the previous poll
                                if (stats.lag < 3000L) {
                                    // Reached when the counter has not moved since the previous
                                    // poll and currentTime is at least 4000 past startTime. With
                                    // recoverImmediately set, the frozen request goes out on the
                                    // first such poll.
                                    if (loaderType.playbackController.recoverImmediately) {
                                        StallRecoveryRequests.frozen
                                    } else {
                                        val now = stats.currentTime
                                        // Otherwise the first frozen poll only opens the window.
                                        // For example, now 10000 sets lastMark to 10000 and
                                        // requests nothing, while a poll at 30000 reaches 20000,
                                        // requests recovery and reopens the window at 30000.
                                        if (lastMark == 0L) {
                                            lastMark = now
                                        }
                                        if (now - lastMark >= 20000L) {
                                            lastMark = now
                                            StallRecoveryRequests.frozen
                                        } else {
                                            null
                                        }
                                    }
                                } else {
                                    // A frozen counter with a lag of 3000 or more is reported as
                                    // its own reason, without the wait.
                                    StallRecoveryRequests.frozenLagging
                                }
                            } else if (isAvc && last != null && last.valid && stats.valid &&
                                stats.counter - last.counter >= 30L &&
                                Math.abs(stats.lag - last.lag) <= 100L &&
                                Math.abs(stats.offset - last.offset) < (stats.counter - last.counter) * 20L
                            ) {
                                // Drift: the counter advanced by 30 or more, lag changed by at
                                // most 100, and the offset moved by less than 20 per counter step;
                                // counter 100 to 140 allows an offset change below 800.
                                StallRecoveryRequests.timestampAnomaly
                            } else {
                                null
                            }
                        }

                        // After a request the sample is dropped, so the next poll does not compare
                        // against data from before the recovery.
                        if (action != null) {
                            loaderType.playbackController.requestRecovery(action)
                            previous = null
                        } else {
                            previous = stats
                        }
                    } else {
                        previous = null
                    }
                } else {
                    previous = null
                }
            } else {
                previous = null
            }

            // Activity is checked before every wait, and an inactive scope ends the lambda with
            // Unit.
            if (!CoroutineUtils.isActive(scope)) {
                return Unit
            }

            // The renderer's codec is read again on every pass, so the interval follows the
            // current decoder.
            val mediaItem = loaderType.playbackController.videoRenderer
            val codecName = mediaItem?.codecName
            val fastPoll = if (codecName != null) !CodecNames.isSoftwareDecoder(codecName) else false
            val milsLong = if (fastPoll) 2000L else 5000L

            // Same save order as the first pass, and state 1 restores these values on resume.
            player = scope
            media = previous
            startTime = started
            lastTime = lastMark
            state = 1

            // Wait before polling the stats again
            if (CoroutineUtils.delay(milsLong, this) === suspended) {
                return suspended
            }
        }
    }
}

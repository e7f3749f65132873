package unnamed

import android.util.Log
import androidx.media3.common.Player
import com.example.teamplayer.player.PlaybackRecoveryReason
import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The function references PlaybackRecoveryHandler passes as retry-reason factories: kind 1 is
 * WatchdogReasons::decoderRetry, kind 2 RetryReasons::retryReason.
 */
class RetryReasonReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    @Suppress("UNUSED_PARAMETER") mergedFlags: Int,
    private val kind: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), Observer {
    override fun execute(input: Any?): Any? = when (kind) {
        1 -> (boundReceiver as WatchdogReasons).decoderRetry(input as Int)
        else -> (boundReceiver as RetryReasons).retryReason(input as Int)
    }
}

/** The first steps of PlaybackRecoveryHandler.scheduleRecovery: 0 logs the recovery, 1 calls off a pending retry. */
class ScheduleTask(private val handler: PlaybackRecoveryHandler, private val kind: Int) : Task {
    override fun get(): Any {
        if (kind == 0) {
            Log.i("PlaybackRecovery", "recovering " + UrlSanitizer.redact(handler.playerState.currentPlaybackUrl.orEmpty()))
        } else {
            (handler.recoveryJob.getAndSet(null) as Job?)?.cancel()
        }
        return Unit
    }
}

/** Recovers with the reason that reasonFor gives for an attempt. */
class RetryRecovery(val handler: PlaybackRecoveryHandler, private val reasonFor: Observer) {
    fun run(attempt: Int) = handler.playerState.requestRecovery(reasonFor.execute(attempt) as PlaybackRecoveryReason)
}

/** Runs the recovery after delayMs, in the handler's recovery slot, if url is still the one playing. */
class DelayedRecoveryTask(
    private val task: RetryRecovery,
    private val delayMs: Long,
    private val url: String?,
    private val attempt: Int
) : Task {
    override fun get(): Any {
        val handler = task.handler
        handler.recoveryJob.set(handler.scope.launch {
            delay(delayMs)
            if (handler.playerState.currentPlaybackUrl == url) task.run(attempt)
        })
        return Unit
    }
}

/**
 * The buffering watchdog: still buffering 15 s later, the stream is recovered. completion is the
 * compiled form's argument, always null here.
 */
class BufferingCoroutine(
    private val handler: PlaybackRecoveryHandler,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(15_000L)
        val controller = handler.playerState
        if (controller.player?.playbackState == Player.STATE_BUFFERING) {
            controller.requestRecovery(WatchdogReasons.stuck15s)
        }
    }
}

/**
 * The startup watchdog (kind 5 of its merged group): a stream neither ready nor showing a frame
 * when the device profile's startup timeout ends is recovered.
 */
class StartupWatchdog(
    @Suppress("UNUSED_PARAMETER") kind: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val handler: PlaybackRecoveryHandler
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val controller = handler.playerState
        delay(controller.profile.startupTimeoutMs)
        val player = controller.player ?: return
        if (controller.firstFrameRendered || player.playbackState == Player.STATE_READY) return
        controller.onStartupTimeout?.invoke()
        controller.requestRecovery(WatchdogReasons.startupVideoStalled)
    }
}

package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.yield
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** A kotlinx Channel for combine, whose receive results give their raw holder. */
class CombineChannel(capacity: Int) {
    private val channel = Channel<Any?>(capacity)

    suspend fun send(value: Any?) = channel.send(value)

    fun close() = channel.close()

    suspend fun receiveCatching() = ChannelOutcome(channel.receiveCatching())

    fun tryReceive() = ChannelOutcome(channel.tryReceive())
}

/** A channel result's holder: the value received, or a ClosedResult when there was none. */
class ChannelOutcome(result: ChannelResult<Any?>) {
    val holder: Any? = if (result.isSuccess) result.getOrNull() else ClosedResult(result.exceptionOrNull())
}

/** No value: the channel was empty, or closed (with its cause, if any). */
class ClosedResult(val cause: Throwable?)

/** combine's array factory: a fresh array for each transform call, or null to pass the live one. */
fun interface ArrayFactory {
    fun create(): Array<Any?>?
}

/**
 * One child of combine, launched as a coroutine body: collects flows[index] into the channel as
 * IndexedValue(index, value); the last child to finish closes the channel.
 */
class FlowCombineChild(
    private val flows: Array<Flow<Any?>>,
    private val index: Int,
    private val active: AtomicInteger,
    private val channel: CombineChannel,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : Function2<Any?, Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, completion: Any?): Any? =
        (suspend { collect() } as suspend () -> Any?).startCoroutineUninterceptedOrReturn(completion as Continuation<Any?>)

    private suspend fun collect() {
        try {
            flows[index].collect {
                channel.send(IndexedValue(index, it))
                yield()
            }
        } finally {
            if (active.decrementAndGet() == 0) channel.close()
        }
    }
}

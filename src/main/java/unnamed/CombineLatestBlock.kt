/*
 * Runs a combine-latest merge over `flows`. One child coroutine is launched per flow, and every
 * child gets the same `CombineChannel` and `activeCount`. The receive loop stores each indexed
 * value in `currentValues` and counts down the slots that are still empty. Once no slot is empty,
 * it calls `transform` after every batch. The loop ends when a receive reports `ClosedResult`.
 */
package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Collects all flows concurrently and passes the latest values on once every flow has produced one */
class CombineLatestBlock(
    private val collector: FlowCollector<Any?>,
    private val flow: ArrayFactory,
    private val transform: suspend (FlowCollector<Any?>, Array<Any?>) -> Unit,
    private val flows: Array<Flow<Any?>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val size = flows.size
        if (size == 0) return

        val currentValues = arrayOfNulls<Any?>(size)
        // The `UNINITIALIZED` marker lets a flow that emits null still count as having produced a
        // value. `missingValues` drops only when a slot leaves this marker.
        currentValues.fill(FlowSymbols.UNINITIALIZED, 0, size)
        val channel = CombineChannel(size)
        val activeCount = AtomicInteger(size)

        for (i in 0 until size) {
            BadgeFactory.launch(scope, null, FlowCombineChild(flows, i, activeCount, channel, null), 3)
        }

        var missingValues = size
        val updatedIndices = ByteArray(size)
        var currentEpoch: Byte = 0

        while (true) {
            // The epoch marks which indices were written in the current batch, so `updatedIndices`
            // never has to be cleared.
            currentEpoch++
            var update = channel.receiveCatching().holder.takeUnless { it is ClosedResult } as IndexedValue<*>? ?: break
            // Drain what is already queued, stopping at a second value for the same index within this epoch
            while (true) {
                val index = update.index
                val oldValue = currentValues[index]
                currentValues[index] = update.value
                if (oldValue === FlowSymbols.UNINITIALIZED) missingValues--

                if (updatedIndices[index] == currentEpoch) break
                updatedIndices[index] = currentEpoch
                update = channel.tryReceive().holder.takeUnless { it is ClosedResult } as IndexedValue<*>? ?: break
            }

            if (missingValues == 0) {
                val clonedArgs = flow.create()
                // When `create()` returns null, `transform` receives the live array, which later
                // updates keep mutating.
                if (clonedArgs == null) {
                    transform(collector, currentValues)
                } else {
                    currentValues.copyInto(clonedArgs)
                    transform(collector, clonedArgs)
                }
            }
        }
    }
}

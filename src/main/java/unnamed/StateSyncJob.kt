/*
 * Keeps a stored snapshot in line with selection, target and filter. Kind 0 computes one snapshot
 * from the current values and writes it through `edit`. Any other kind combines the three flows
 * and passes each distinct result to `SyncCollector`. Both branches rethrow cancellation so the
 * coroutine still stops, and they swallow every other exception.
 */
package unnamed

import androidx.datastore.preferences.core.edit
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class StateSyncJob(private val owner: StateSyncer, private val kind: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                try {
                    val store = owner.holder
                    val appState = owner.state
                    // The snapshot uses the values held at this moment. Later changes are not
                    // picked up by this branch.
                    val lastUpdated = StateSyncer.snapshot(
                        owner,
                        appState.selection.flow.value as SelectionState,
                        appState.target.flow.value as EpgTarget,
                        owner.filter.value as FlowFrame
                    )
                    store.preferences.dispatcher.edit(SnapshotEdit(8, null, lastUpdated))
                } catch (e: CancellationException) {
                    // Rethrowing keeps cancellation working. Otherwise the generic catch below
                    // would swallow it.
                    throw e
                } catch (e: Exception) {
                    // Failures are ignored
                }
            }
            else -> {
                try {
                    val viewModel = owner.state
                    // `combine` emits only after each of the three sources has a value, then again
                    // on every change of any of them.
                    val stateChanges = combine(viewModel.selection, viewModel.target, owner.filter, SnapshotTransform(owner, null))
                    // Consecutive equal results are dropped, so `SyncCollector` sees only real
                    // changes.
                    val d = stateChanges.distinctUntilChanged()
                    val safeDelegate = SyncCollector(21, null, owner)
                    // Collection suspends here for as long as the combined flow keeps emitting. It
                    // usually ends through cancellation.
                    d.collect(safeDelegate)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Failures are ignored
                }
            }
        }
    }
}

package unnamed

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.first

/** Awaits the owner's value: the pending task's result (kind 0) or the value read from the preference changes */
class AwaitOwnerValue(private val kind: Int, private val owner: Any) : suspend () -> Any? {
    /**
     * Kind 0 needs a Deferred owner; every other kind needs a ConnectionViewModel.
     */
    override suspend fun invoke(): Any? = when (kind) {
        0 -> {
            val sync = owner as Deferred<*>
            sync.await()
        }
        else -> {
            val sink = (owner as ConnectionViewModel).store.preferences
            sink.changes.first()
        }
    }
}

/*
 * Dispatches each emitted value by `kind`. A list triggers `repository.refresh` unless a refresh
 * or reload is already pending. A key recomputes the state for the current channel, applies it,
 * notifies the listener and then reloads. Every path does nothing while the coordinator is
 * disabled.
 */
package unnamed

/** Refreshes the coordinator's state when the channel list (kind 0) or the current channel key (other kinds) changes */
class EpgRefreshCollector(private val repository: EpgFlowCoordinator, private val kind: Int) : suspend (Any?) -> Unit {
    override suspend fun invoke(value: Any?) {
        when (kind) {
            0 -> invokeList(value as List<*>)
            else -> invokeString(value as String)
        }
    }

    suspend fun invokeList(list: List<*>) {
        if (!repository.isEnabled()) return

        val state = repository.lastState
        // A null `lastState` counts as neither refreshing nor needing reload, so the refresh goes
        // ahead.
        if (state?.isRefreshing != true && state?.needsReload != true) {
            // The flag is true only when `keepSelection` is set and the emitted list has entries.
            val newTimer = repository.keepSelection && list.isNotEmpty()
            repository.refresh(true, RefreshAction(newTimer, repository))
        }
    }

    suspend fun invokeString(key: String) {
        if (repository.isEnabled() && !repository.isArchiveMode()) {
            val currentChannel = repository.currentChannel() ?: return
            repository.settings.updateTracker.markUpdated()
            val update = repository.stateFor(currentChannel)
            // The second argument is true when the new state's index differs from the stored
            // selected index.
            repository.applyState(update, update.index != (repository.settings.selectedIndex.flow.value as Number).toInt())

            // `onStateChanged` runs before `onStateApplied`. Both are skipped when `listener` is
            // null.
            repository.listener?.onStateChanged(update, repository.position())
            repository.listener?.onStateApplied(update)

            if (update.needsReload) {
                repository.reload(false)
            } else {
                val visible = repository.settings.visibleChannels.flow.value as List<*>
                if (visible.isNotEmpty()) {
                    // The current channel is read again after `applyState`. It must match the
                    // emitted key for `reload()` to run.
                    val current = repository.currentChannel()
                    if (current?.key == key) {
                        repository.reload()
                    }
                }
            }
        }
    }
}

/*
 * One collector serves seven behaviours, chosen by `kind`. Each kind casts `owner` and `value` to
 * its own types, so a mismatched pairing fails with a cast exception at the first emission. Kind 3
 * ends collection by throwing right after storing the value.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
// The status compared with IdleStatus is the playback status.

/** Reacts to emitted values; kind selects the owner and what is updated on it */
class RecordingsSyncAction(private val kind: Int, private val owner: Any) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val list = value as List<*>
                val repo = owner as ChannelListManager
                // An empty recordings list while the recordings category is selected moves the
                // selection to `"__all__"`. The category is invalidated on every emission.
                if (list.isEmpty() && repo.selectedCategory == "__recordings__") {
                    repo.selectCategory("__all__")
                }
                repo.invalidateCategory("__recordings__")
                // The count is updated only when it changes. The menu refreshes only if
                // `lastLoadedAt` is positive.
                if (list.size != repo.recordingCount) {
                    repo.recordingCount = list.size
                    if (repo.lastLoadedAt > 0L) repo.categoryMenu.refresh()
                }
            }
            1 -> {
                val manager = owner as RecordingRepository
                // The refresh is skipped while the status holder's current state is a
                // `DismissibleState`.
                if (manager.statusHolder.current() !is DismissibleState) {
                    RecordingRepository.refresh(manager, true)
                }
            }
            2 -> {
                val relay = owner as FlowRelay
                // Null is sent as `FlowSymbols.NULL`, so the relay never receives a raw null.
                relay.downstream.send(value ?: FlowSymbols.NULL)
            }
            3 -> {
                val holder = owner as ResultHolder
                holder.value = value
                // The exception carries this collector, which identifies which collection was
                // aborted after the value was stored.
                throw FlowAbortedException(this)
            }
            4 -> {
                val vm = owner as PinPromptHost
                val channel = vm.navHolder
                channel.controller.router.navigateTo(ScreenId.ParentalPin)
            }
            5 -> {
                val vm = owner as ConnectionViewModel
                val isEnRoute = value as PlaybackStatus
                // `compareAndSet(null, …)` writes only while the flag is still null. Later
                // emissions leave an already set flag unchanged.
                vm.offlineFlag.compareAndSet(null, isEnRoute != IdleStatus)
            }
            else -> {
                val activeEpisodes = value as List<*>
                val viewModel = owner as EpisodeListViewModel
                val state = viewModel.episodes
                state.set(activeEpisodes)
            }
        }
    }
}

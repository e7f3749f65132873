package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** What the view model does when the app goes to the background and comes back. */
class SessionLifecycleCallbacks(
    val pause: () -> Unit,
    val resume: () -> Unit,
    val stopRecording: () -> Unit,
    val isPlayingRecording: () -> Boolean,
    val isPaused: () -> Boolean,
    val highlightedChannel: () -> Channel?,
    val currentChannel: () -> Channel?,
    val scheduleChannelTimer: () -> Unit,
    val clearPlayingRecording: () -> Unit,
    val finishChallenge: () -> Unit,
    val startEpgLoading: () -> Unit,
    val checkForUpdates: () -> Unit,
    val refreshUserProfile: () -> Unit,
    val refreshServers: () -> Unit,
    val cancelCategoryEdit: () -> Unit,
)

/** Runs the callbacks on the activity's start and stop, and the session's EPG load. */
@Suppress("UNUSED_PARAMETER")
class SessionLifecycleCoordinator(
    val callbacks: SessionLifecycleCallbacks,
    val epgLoader: EpgSessionLoader,
    val scope: CoroutineScope,
    val startPlayback: () -> Job,
    val onError: (Throwable) -> Unit,
    val isStageActive: (Int) -> Boolean,
) {
    @Volatile
    var job: Job? = null
}

package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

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

    private var starts = 0
    private var resumeOnStart = false

    /** The activity is shown: a return from the background resumes what onStop paused and refreshes the session. */
    fun onStart() {
        // The first start is the app's own (PlayerViewModel.runStartup); later ones come back from the background.
        if (!isStageActive(starts++)) return
        if (resumeOnStart) callbacks.resume()
        resumeOnStart = false
        callbacks.refreshUserProfile()
        callbacks.refreshServers()
        callbacks.checkForUpdates()
        job?.cancel()
        job = scope.launch {
            try {
                epgLoader.loadIfMissing()
            } catch (cancel: CancellationException) {
                throw cancel
            } catch (error: Exception) {
                onError(error)
            }
        }
    }

    /** The activity is hidden: an edit is dropped and live playback pauses (a recording plays on). */
    fun onStop() {
        job?.cancel()
        job = null
        callbacks.cancelCategoryEdit()
        resumeOnStart = !callbacks.isPlayingRecording() && !callbacks.isPaused()
        if (resumeOnStart) callbacks.pause()
    }
}

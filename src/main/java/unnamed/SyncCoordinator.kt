package unnamed

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/** The account has no active package: the playlist is not loaded. */
object PlaylistSyncNoPackage : PlaylistSyncResult

/** No sync has run in this onboarding. */
object PlaylistSyncIdle : PlaylistSyncState

/** The onboarding's sync is over and playback has started. */
object PlaylistSyncDone : PlaylistSyncState

/** Why a playlist sync runs. */
enum class SyncReason { Startup, LazyStartup, ServerChange, ManualRefresh, Periodic }

/** Why the EPG is loaded. */
enum class EpgLoadReason { StartupAfterLazySync, StartupLocalCache, AfterSync, Manual }

/** No sync is running (the sync status before the first and after teardown). */
object SyncIdle

/** A sync is running for this reason. */
class SyncRunning(val reason: SyncReason)

/** The sync status and a counter that in-flight work compares against to tell a newer run. */
class SyncGeneration {
    @Volatile
    var value = 0L
    val state = MutableStateFlow<Any>(SyncIdle)
}

/** Runs one step of the sync at a time. */
class StepRunner {
    @Volatile
    var job: Job? = null
}

/**
 * Runs the playlist syncs (startup, lazy, manual, after a server change) one at a time on its
 * scope, and the EPG loads that follow them.
 */
@Suppress("UNUSED_PARAMETER")
class SyncCoordinator(
    val application: Application,
    val channels: ChannelRepository,
    val settings: SettingsRepository,
    val account: AccountManager,
    val api: RemoteApi,
    val profileSettings: ProfileSettingsController,
    val accountSync: AccountSyncService,
    val channelList: ProfileRepository,
    val epg: EpgCoordinator,
    val player: PlaybackController,
    val streamLoader: StreamLoader,
    val archive: ArchivePlaybackController,
    val playerReady: MutableStateFlow<Boolean>,
    val scope: CoroutineScope,
    val showError: (String) -> Unit,
    val onSynced: () -> Unit,
) {
    val generation = SyncGeneration()
    val stepRunner = StepRunner()
    val status: StateFlow<Any> = generation.state.asStateFlow()
    val running = MutableStateFlow(false)
    val pendingReason = MutableStateFlow<SyncReason?>(null)
    val progress: StateFlow<Int?> = MutableStateFlow(null)
    val lastSyncTime: StateFlow<Long?> = MutableStateFlow(null)

    @Volatile
    var job: Job? = null

    fun restoreState() {}

    private val mutex = Mutex()

    fun schedule(reason: SyncReason, delayMs: Long, block: suspend () -> Unit) {
        pendingReason.value = reason
        job?.cancel()
        job = scope.launch {
            delay(delayMs)
            runExclusive(block)
        }
    }

    suspend fun syncPlaylist(): PlaylistSyncState {
        generation.value += 1L
        generation.state.value = SyncRunning(pendingReason.value ?: SyncReason.Startup)
        val result = channels.sync()
        val playlistId = channels.syncedPlaylistId
        if (result === PlaylistSyncSuccess && playlistId != null) channelList.setProfile(playlistId)
        generation.state.value = result
        return result
    }

    suspend fun syncInBackground() {}

    fun loadEpg(reason: EpgLoadReason, force: Boolean) {}

    suspend fun runExclusive(block: suspend () -> Unit) = mutex.withLock {
        running.value = true
        try {
            block()
        } finally {
            running.value = false
            pendingReason.value = null
        }
    }

    suspend fun manualRefresh() {}
}

/**
 * The onboarding's playlist step: with an active package, syncs the playlist and starts the
 * channels; without one, reports NoPackage.
 */
@Suppress("UNUSED_PARAMETER")
class PlaylistSyncRunner(
    val account: AccountManager,
    val settings: SettingsRepository,
    val coordinator: SyncCoordinator,
    val channelList: ProfileRepository,
    val starter: ChannelPlaybackStarter,
    val streamLoader: StreamLoader,
    val epg: EpgCoordinator,
    val loadUserProfile: suspend () -> UserProfile?,
) {
    val state = MutableStateFlow<PlaylistSyncState>(PlaylistSyncIdle)

    suspend fun sync(hasActivePackage: Boolean): PlaylistSyncResult {
        val result = if (hasActivePackage) coordinator.syncPlaylist() as PlaylistSyncResult else PlaylistSyncNoPackage
        state.value = result
        return result
    }
}

/** Re-syncs the playlist on a period while the app runs. */
@Suppress("UNUSED_PARAMETER")
class PlaylistAutoSync(val scope: CoroutineScope)

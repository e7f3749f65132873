package unnamed

import android.app.Application
import androidx.media3.common.Player
import com.example.teamplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.withContext
import kotlinx.coroutines.currentCoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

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

/** The EPG step that follows a sync (SyncCoordinator.loadEpg); a new one replaces a running one. */
class EpgLoadJobHolder {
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
    val channelList: ChannelListManager,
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
    val epgLoadJob = EpgLoadJobHolder()
    val status: StateFlow<Any> = generation.state.asStateFlow()
    val running = MutableStateFlow(false)
    val pendingReason = MutableStateFlow<SyncReason?>(null)
    private val progressState = MutableStateFlow<Int?>(null)
    private val lastSyncState = MutableStateFlow<Long?>(null)

    /** The running (or last) sync's percent; null when none ran or the last failed. */
    val progress: StateFlow<Int?> = progressState.asStateFlow()

    /** When the playlist was last synced, kept across starts. */
    val lastSyncTime: StateFlow<Long?> = lastSyncState.asStateFlow()

    @Volatile
    var job: Job? = null

    init {
        // The start is over once the player is ready, or after START_GRACE_MS when nothing plays;
        // EPG reloads and the lazy sync wait for it.
        scope.launch {
            withTimeoutOrNull(START_GRACE_MS) {
                while (player.player?.playbackState != Player.STATE_READY) delay(POLL_MS)
            }
            playerReady.value = true
        }
    }

    fun restoreState() {
        lastSyncState.value = settings.prefs.getLong(LAST_SYNC, 0L).takeIf { it > 0L }
    }

    private val mutex = Mutex()

    fun schedule(reason: SyncReason, delayMs: Long, block: suspend () -> Unit) {
        pendingReason.value = reason
        job?.cancel()
        job = scope.launch {
            delay(delayMs)
            runExclusive {
                block()
                // After a server change the playlist syncs again and playback restarts, on the new server.
                if (reason == SyncReason.ServerChange) { syncPlaylist(); player.restartPlayback(); onServerChanged() }
            }
        }
    }

    /** Told after a server change's sync (the account's profile reloads). */
    var onServerChanged: () -> Unit = {}

    /** A sync whose failure is shown (unless reportError is false); after a success the EPG follows. */
    suspend fun syncPlaylist(reportError: Boolean = true): PlaylistSyncState {
        val result = sync(pendingReason.value ?: SyncReason.Startup)
        if (result === PlaylistSyncSuccess) {
            loadEpg(EpgLoadReason.AfterSync, false)
            onSynced()
        } else if (result is PlaylistSyncFailed && reportError) {
            showError(application.getString(R.string.error_playlist_sync))
        }
        return result
    }

    /** The lazy start's sync, once the player has started; a failure shows only in the status. */
    suspend fun syncInBackground() {
        playerReady.first { it }
        if (sync(SyncReason.LazyStartup) === PlaylistSyncSuccess) onSynced()
    }

    private suspend fun sync(reason: SyncReason): PlaylistSyncState {
        val run = ++generation.value
        generation.state.value = SyncRunning(reason)
        progressState.value = 0
        val result = channels.sync()
        // A teardown (or a newer run) moved the generation on: this run's end is no longer shown.
        if (run != generation.value) return result
        val playlistId = channels.syncedPlaylistId
        if (result === PlaylistSyncSuccess && playlistId != null) {
            channelList.setProfile(playlistId)
            val now = System.currentTimeMillis()
            settings.prefs.edit().putLong(LAST_SYNC, now).apply()
            lastSyncState.value = now
            progressState.value = 100
        } else {
            progressState.value = null
        }
        generation.state.value = result
        return result
    }

    /**
     * The EPG after a sync or from the local cache: the local source's document is reloaded when
     * nothing is stored or force is set, then the shown channels' programmes are read.
     */
    fun loadEpg(reason: EpgLoadReason, force: Boolean) {
        epgLoadJob.job?.cancel()
        epgLoadJob.job = scope.launch {
            val url = settings.epgSettings.epgUrl.first()
            val local = settings.epgSettings.epgSource.first() == "local"
            if (local && !url.isNullOrBlank() && (force || !epg.loader.hasStored())) epg.requestXmlReload(url)
            epg.requestPrograms(channelList.channels.value)
        }
    }

    // A runExclusive inside schedule's (switchServer's) runs in the section schedule holds: the Mutex is not reentrant.
    suspend fun <T> runExclusive(block: suspend () -> T): T = if (currentCoroutineContext()[Exclusive] === exclusive) block() else mutex.withLock {
        withContext(exclusive) {
            running.value = true
            try {
                block()
            } finally {
                running.value = false
                pendingReason.value = null
            }
        }
    }

    private val exclusive = Exclusive()

    private class Exclusive : AbstractCoroutineContextElement(Exclusive) { companion object Key : CoroutineContext.Key<Exclusive> }

    /** The menu's refresh: the playlist again, and the EPG document whether stored or not. */
    suspend fun manualRefresh() {
        syncPlaylist()
        loadEpg(EpgLoadReason.Manual, true)
    }

    private companion object {
        const val LAST_SYNC = "last_playlist_sync"
        const val START_GRACE_MS = 5_000L
        const val POLL_MS = 100L
    }
}

/**
 * The onboarding's playlist step: with an active package, syncs the playlist; without one, reports
 * NoPackage and loads nothing.
 */
@Suppress("UNUSED_PARAMETER")
class PlaylistSyncRunner(
    val account: AccountManager,
    val settings: SettingsRepository,
    val coordinator: SyncCoordinator,
    val channelList: ChannelListManager,
    val starter: ChannelPlaybackStarter,
    val streamLoader: StreamLoader,
    val epg: EpgCoordinator,
    val loadUserProfile: suspend () -> UserProfile?,
) {
    val state = MutableStateFlow<PlaylistSyncState>(PlaylistSyncIdle)

    suspend fun sync(hasActivePackage: Boolean): PlaylistSyncResult {
        // The caller shows a failure itself (the challenge's playlist step).
        val result = if (hasActivePackage) {
            coordinator.runExclusive { coordinator.syncPlaylist(reportError = false) } as PlaylistSyncResult
        } else {
            PlaylistSyncNoPackage
        }
        state.value = result
        return result
    }
}

/** Re-syncs the playlist on a period while the app runs. */
@Suppress("UNUSED_PARAMETER")
class PlaylistAutoSync(val scope: CoroutineScope)

package unnamed

import com.example.teamplayer.data.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/** Reloads the XMLTV document when it is due: the local EPG source, with no programmes or an old load. */
@Suppress("UNUSED_PARAMETER")
class EpgRefreshScheduler(
    val scope: CoroutineScope,
    private val isLocalSource: suspend () -> Boolean,
    private val epgUrl: suspend () -> String?,
    private val hasPrograms: () -> Boolean,
    private val lastUpdated: () -> Long?,
    private val reload: suspend (String?) -> Unit,
) {
    @Volatile
    var job: Job? = null

    suspend fun run() {}
}

/** The menu's EPG refresh: reloads the XMLTV document now, when an address is set. */
@Suppress("UNUSED_PARAMETER")
class EpgManualRefresher(
    val scope: CoroutineScope,
    private val epgUrl: suspend () -> String?,
    private val reload: suspend (String?) -> Unit,
    private val isValidUrl: (String?) -> Boolean,
) {
    suspend fun refreshNow() {}
}

/** Asks the EPG for the programmes of the channels around the selection. */
class EpgPrefetcher(val channelList: ProfileRepository, val epg: EpgCoordinator) {
    companion object {
        fun channelsAround(index: Int, channels: List<Channel>): List<Channel> = emptyList()
    }
}

/** The EPG part of a session's start: loads the stored EPG, and the XMLTV document when none is stored. */
@Suppress("UNUSED_PARAMETER")
class EpgSessionLoader(
    val account: AccountManager,
    val settings: SettingsRepository,
    val accountSync: AccountSyncService,
    val database: AppDatabase,
    val loader: EpgLoader,
    val showError: (String) -> Unit,
)

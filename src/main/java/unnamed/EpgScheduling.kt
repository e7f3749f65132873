package unnamed

import com.example.teamplayer.data.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

/** Reloads the XMLTV document when it is due: the local EPG source, with no programmes or an old load. */
class EpgRefreshScheduler(
    val scope: CoroutineScope,
    private val isLocalSource: suspend () -> Boolean,
    private val epgUrl: suspend () -> String?,
    private val hasPrograms: () -> Boolean,
    private val lastUpdated: () -> Long?,
    private val refreshIntervalMs: () -> Long,
    private val reload: suspend (String?) -> Unit,
) {
    @Volatile
    var job: Job? = null

    suspend fun run() {
        while (true) {
            val interval = refreshIntervalMs()
            // A 0 interval means no periodic refresh; the setting is read again a minute later.
            delay(if (interval > 0L) interval else IDLE_CHECK_MS)
            if (interval <= 0L || !isLocalSource()) continue
            val url = epgUrl()
            if (url.isNullOrBlank()) continue
            val last = lastUpdated()
            if (!hasPrograms() || last == null || System.currentTimeMillis() - last >= interval) reload(url)
        }
    }

    private companion object {
        const val IDLE_CHECK_MS = 60_000L
    }
}

/** The menu's EPG refresh: reloads the XMLTV document now, when an address is set. */
class EpgManualRefresher(
    val scope: CoroutineScope,
    private val epgUrl: suspend () -> String?,
    private val reload: suspend (String?) -> Unit,
    private val isValidUrl: (String?) -> Boolean,
) {
    suspend fun refreshNow() {
        val url = epgUrl()
        if (isValidUrl(url)) reload(url)
    }
}

/** Asks the EPG for the programmes of the channels around the selection. */
class EpgPrefetcher(val channelList: ChannelListManager, val epg: EpgCoordinator) {
    companion object {
        private const val NEIGHBOURS = 5

        /** The channel at index and up to NEIGHBOURS on each side, those with an epgId, one per epgId. */
        fun channelsAround(index: Int, channels: List<Channel>): List<Channel> {
            if (channels.isEmpty()) return emptyList()
            val center = index.coerceIn(0, channels.size - 1)
            return channels.subList(maxOf(0, center - NEIGHBOURS), minOf(channels.size, center + NEIGHBOURS + 1))
                .filterNot { it.epgId.isNullOrBlank() }
                .distinctBy { it.epgId }
        }
    }
}

/** The EPG part of a session's start: the XMLTV document, when none is stored. */
@Suppress("UNUSED_PARAMETER")
class EpgSessionLoader(
    val account: AccountManager,
    val settings: SettingsRepository,
    val accountSync: AccountSyncService,
    val database: AppDatabase,
    val loader: EpgLoader,
    val showError: (String) -> Unit,
) {
    /** Signed in, with the local source's address set and no programme stored: downloads the document. */
    suspend fun loadIfMissing() {
        if (account.getToken() == null) return
        val url = settings.epgSettings.epgUrl.first()
        if (settings.epgSettings.epgSource.first() != "local" || url.isNullOrBlank() || loader.hasStored()) return
        loader.load(url).onFailure { showError(it.message ?: it.javaClass.simpleName) }
    }
}

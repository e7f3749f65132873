/*
 * Holds the state behind the channel list: the playing channel and selected category, the recent
 * channel ids read from the settings, queued list writes, recent archive programmes and the
 * category menu. CategoryMenu.reload counts channels per playlist on the repository dispatcher,
 * caches the counts, then calls refresh. refresh rebuilds the menu from those cached counts and
 * from the current sizes of the recent ids, the recent programmes and the recordings. Reload those
 * sources before calling refresh, or their counts in the menu stay old.
 */
package unnamed

import android.app.Application
import android.util.Log
import com.example.teamplayer.R
import com.example.teamplayer.data.local.dao.ArchiveBookmarkDao
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

object ErrorLogger {
    fun log(error: Throwable) {
        Log.w("TeamPlayer", error)
    }

    /** Logs the error and gives its report text. */
    fun logWithStackTrace(error: Throwable): String {
        // Logs at warning level under the TeamPlayer tag before the report text is built, so the
        // caller needs only one call.
        log(error)
        return Log.getStackTraceString(error)
    }

    @JvmField
    val LOG = LogTag("TeamPlayer")

    /** A message as one short line, for telemetry. */
    @JvmStatic
    fun sanitize(message: String?): String = message.orEmpty().replace(Regex("\\s+"), " ").take(200)

    /**
     * Throwable.toString gives the class name, followed by a colon and the message when there is
     * one.
     */
    @JvmStatic
    fun describe(error: Throwable): String = error.toString()
}

object ItemContent {
    /** Categories whose rows are not live channels (recordings): never kept as recent. */
    fun isResourceCategory(categoryId: String?) = categoryId == "__recordings__"
}

/** The playing channel and the selected category. */
class SelectionState {
    /**
     * Public and writable, so code other than selectChannel can set the channel; it stays null
     * until one is chosen.
     */
    val mutableCurrentChannel = MutableStateFlow<Channel?>(null)
    val currentChannel: StateFlow<Channel?> = mutableCurrentChannel.asStateFlow()
    /**
     * Empty until selectCategory first runs.
     */
    private val mutableCurrentCategory = MutableStateFlow("")
    val currentCategory: StateFlow<String> = mutableCurrentCategory.asStateFlow()

    /**
     * Volatile makes a write on one thread visible to readers on others, without locking.
     */
    @Volatile
    var playingHint: PlayingChannelIndexHint? = null

    @Volatile
    var previousChannel: Channel? = null

    fun selectCategory(categoryId: String) {
        mutableCurrentCategory.value = categoryId
    }

    fun selectChannel(channel: Channel) {
        mutableCurrentChannel.value = channel
    }
}

/** The recent channels (provider ids, newest first), kept in the settings. */
class RecentChannels(val shellCoordinator: SettingsRepository, application: Application) {
    @Volatile
    var maxRecent = 20
    /**
     * Read from the settings once, at construction.
     */
    val recentIds: MutableList<Long> = shellCoordinator.recentChannelIds().toMutableList()
    /**
     * The flow gets a copy of the list, so later edits to recentIds appear in it only when a new
     * list is assigned.
     */
    val mutableRecentIds = MutableStateFlow<List<Long>>(recentIds.toList())
    val recentIdsFlow: Flow<List<Long>> = mutableRecentIds
}

/** A category load waiting to be shown. */
class PendingLoad(private val job: Job) {
    fun reset() = job.cancel()
}

/** Channel-list writes queued while a list is shown; flush writes them and refreshes the menus. */
class PendingListWrites(
    val channels: MutableStateFlow<List<Channel>>,
    val categories: MutableStateFlow<List<CategoryData>>,
    val selectedIndex: MutableStateFlow<Int>,
    val categoryIndex: MutableStateFlow<Int>,
    val currentChannel: MutableStateFlow<Channel?>,
    private val dataSource: ChannelRepository,
    private val clearCache: () -> Unit,
    private val refresh: () -> Unit,
) {
    /**
     * Writes can be queued from any thread without a lock.
     */
    val pending = ConcurrentLinkedQueue<suspend () -> Unit>()
    val hasPendingChanges: Boolean get() = pending.isNotEmpty()

    suspend fun flush() {
        // Polls until the queue is empty, so writes added during a flush also run, in queue order.
        // If one throws, the loop stops, the rest stay queued, and clearCache and refresh are
        // skipped.
        withContext(dataSource.dispatcher) { while (true) (pending.poll() ?: break).invoke() }
        // The cache is cleared after every write has run, so the refresh reads the new data.
        clearCache()
        refresh()
    }
}

/** The recent-programmes category: programmes last watched from the archive, with their channels. */
class RecentProgramsLoader(private val dao: ArchiveBookmarkDao, private val dataSource: ChannelRepository, application: Application) {
    val mutablePrograms = MutableStateFlow<List<RecentProgramSlot>>(emptyList())
    val programs: Flow<List<RecentProgramSlot>> = mutablePrograms

    suspend fun reload(playlistId: Long) {
        mutablePrograms.value = withContext(dataSource.dispatcher) {
            val bookmarks = dao.recent(50)
            // associateBy keeps one channel per id, the last one when ids repeat.
            val channels = dataSource.channelDao.byIds(bookmarks.map { it.channelId })
                .filter { it.playlistId == playlistId }.associateBy { it.id }
            // Bookmark order is kept, and a bookmark whose channel is missing or in another
            // playlist is dropped: three bookmarks with one on another playlist give two slots.
            bookmarks.mapNotNull { mark ->
                channels[mark.channelId]?.let { RecentProgramSlot(EpgTarget(mark.programTitle, mark.programStart), it.toChannel()) }
            }
        }
    }
}

/**
 * The categories of the channel list: all, favourites, recent, recent programmes, search,
 * recordings (when there are any) and the playlist's groups in their order.
 */
class CategoryMenu(
    private val dataSource: ChannelRepository,
    private val recordings: RecordingsRepository,
    private val recents: RecentChannels,
    private val recentPrograms: RecentProgramsLoader,
    private val application: Application,
) {
    val mutableCategories = MutableStateFlow<List<CategoryData>>(emptyList())
    val categories: StateFlow<List<CategoryData>> = mutableCategories.asStateFlow()

    /**
     * Holds the visible count, the favourite count and the group categories. Until the first
     * reload these are 0, 0 and empty.
     */
    @Volatile
    private var counts = Triple(0, 0, emptyList<CategoryData>())

    suspend fun reload(playlistId: Long) {
        counts = withContext(dataSource.dispatcher) {
            val dao = dataSource.channelDao
            // A group with no entry in groupCounts is shown with a count of 0.
            val perGroup = dao.groupCounts(playlistId).associate { it.name to it.count }
            val groups = dataSource.groups(playlistId).map { CategoryData(it.name, it.name, perGroup[it.name] ?: 0) }
            Triple(dao.visibleCount(playlistId), dao.favoriteCount(playlistId), groups)
        }
        refresh()
    }

    fun refresh() {
        val (all, favorites, groups) = counts
        val recorded = recordings.recordings.value.size
        // The fixed categories come first, then the groups. With two recordings and the groups
        // News and Sport there are eight entries; with no recordings, seven.
        mutableCategories.value = listOfNotNull(
            CategoryData("__all__", application.getString(R.string.category_all), all),
            CategoryData("__favorites__", application.getString(R.string.category_favorites), favorites),
            CategoryData("__recent__", application.getString(R.string.category_recent), recents.mutableRecentIds.value.size),
            CategoryData("__recent_programs__", application.getString(R.string.category_recent_programs), recentPrograms.mutablePrograms.value.size),
            CategoryData("__search__", application.getString(R.string.category_search), 0),
            if (recorded > 0) CategoryData("__recordings__", application.getString(R.string.category_recordings), recorded) else null,
        ) + groups
    }
}

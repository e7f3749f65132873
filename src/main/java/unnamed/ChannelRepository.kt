package unnamed

import android.app.Application
import androidx.room.withTransaction
import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.data.local.dao.ChannelDao
import com.example.teamplayer.data.local.dao.GroupDao
import com.example.teamplayer.data.local.entity.ChannelEntity
import com.example.teamplayer.data.local.entity.GroupEntity
import com.example.teamplayer.data.local.entity.PlaylistEntity
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** What a playlist sync ended in. */
sealed interface PlaylistSyncState

/** What a sync run ends in, as PlaylistSyncRunner reports it. */
sealed interface PlaylistSyncResult : PlaylistSyncState

object PlaylistSyncSuccess : PlaylistSyncResult

/** The playlist could not be had (no address, server unreachable, an HTTP error) or read. */
class PlaylistSyncFailed(val error: Throwable) : PlaylistSyncResult

/**
 * The channels of the playlist set in the settings: downloads and parses it (M3U), and keeps its
 * channels and groups in the database. A re-sync keeps the user's favourites, order, hidden and
 * adult flags; new channels and groups go to the end.
 */
class ChannelRepository(
    val channelDao: ChannelDao,
    private val groupDao: GroupDao,
    private val httpFetcher: HttpFetcher,
    application: Application,
    private val database: AppDatabase,
) {
    val dispatcher: CoroutineContext = Dispatchers.IO
    private val settings by lazy { SettingsRepository(application) }

    /** The playlist that the last successful sync stored. */
    @Volatile
    var syncedPlaylistId: Long? = null

    /** Opens the database ahead of the first query. */
    suspend fun warmUp() {
        withContext(dispatcher) { database.openHelper.writableDatabase }
    }

    /** The id of the playlist at the address set now; the saved id while none is set. */
    suspend fun resolvePlaylistId(saved: Long?): Long? {
        val url = settings.epgSettings.playlistUrl.first()
        if (url.isBlank()) return saved
        return withContext(dispatcher) { playlistIdOf(url) }
    }

    suspend fun hasChannels(playlistId: Long): Boolean = withContext(dispatcher) { channelDao.count(playlistId) > 0 }

    /** The channels with these provider ids, in the order of the ids. */
    suspend fun recentChannels(playlistId: Long, backendIds: List<Long>): List<Channel> = withContext(dispatcher) {
        if (backendIds.isEmpty()) return@withContext emptyList()
        val found = channelDao.byBackendIds(playlistId, backendIds).associateBy { it.backendChannelId }
        backendIds.mapNotNull { found[it]?.toChannel() }
    }

    /** The playlist's groups that are not hidden, in their order. */
    fun groups(playlistId: Long) = groupDao.visible(playlistId)

    /** Stores the order of the favourites as shown. */
    fun saveFavoriteOrder(channels: List<Channel>) {
        database.runInTransaction {
            channels.forEachIndexed { index, channel -> channelDao.setFavoritePosition(channel.id, index + 1) }
        }
    }

    /** Stores a new order of these channels: they take the places they held, in the new order. */
    fun saveChannelOrder(channels: List<Channel>) {
        database.runInTransaction {
            val places = channelDao.byIds(channels.map { it.id }).map { it.position }.sorted()
            channels.zip(places).forEach { (channel, position) -> channelDao.setPosition(channel.id, position) }
        }
    }

    /** Stores the order of the playlist's groups as listed; the fixed categories in the list match no group. */
    fun saveGroupOrder(playlistId: Long, names: List<String>) {
        database.runInTransaction { names.forEachIndexed { index, name -> groupDao.setPosition(playlistId, name, index + 1) } }
    }

    suspend fun sync(): PlaylistSyncState = try {
        val url = settings.epgSettings.playlistUrl.first()
        require(url.isNotBlank()) { "no playlist address set" }
        // The parse runs on the dispatcher too: a long playlist is no work for the caller's thread.
        val (entries, playlistId) = withContext(dispatcher) { parseM3u(httpFetcher.fetchText(url)) to playlistIdOf(url) }
        database.withTransaction { store(playlistId, entries) }
        syncedPlaylistId = playlistId
        PlaylistSyncSuccess
    } catch (cancel: CancellationException) {
        throw cancel
    } catch (error: Exception) {
        PlaylistSyncFailed(error)
    }

    /** Looked up and inserted in one transaction, so two callers can't both insert the same address. */
    private fun playlistIdOf(url: String): Long = database.runInTransaction<Long> {
        val dao = database.playlistDao()
        dao.idOf(url) ?: dao.insert(PlaylistEntity().also { it.url = url })
    }

    private suspend fun store(playlistId: Long, entries: List<ChannelEntity>) {
        val old = channelDao.allOf(playlistId).associateBy { it.streamId }
        val fresh = entries.distinctBy { it.streamId }
        val kept = fresh.mapNotNull { entry ->
            old[entry.streamId]?.let { row ->
                entry.id = row.id
                entry.favorite = row.favorite
                entry.favoritePosition = row.favoritePosition
                entry.hidden = row.hidden
                entry.isAdult = entry.isAdult || row.isAdult
                entry.position = row.position
                entry
            }
        }
        val added = fresh.filter { it.streamId !in old }
        fresh.forEach { it.playlistId = playlistId }
        val ids = fresh.mapTo(HashSet()) { it.streamId }
        channelDao.deleteByIds(old.values.filter { it.streamId !in ids }.map { it.id })
        channelDao.updateAll(kept)
        channelDao.insertAll(added)
        // Kept channels stay in their order; new ones follow in playlist order.
        val order = kept.sortedBy { it.position }.map { it.streamId } + added.map { it.streamId }
        SaveChannelPositions(playlistId, this, ArrayList(order)).invoke()

        val names = fresh.map { it.category }.filter { it.isNotBlank() }.distinct()
        val groups = groupDao.allOf(playlistId).associateBy { it.name }
        groupDao.deleteByIds(groups.values.filter { it.name !in names }.map { it.id })
        var next = groups.values.filter { it.name in names }.maxOfOrNull { it.position } ?: 0
        groupDao.insertAll(names.filter { it !in groups }.map { name ->
            GroupEntity().also { it.playlistId = playlistId; it.name = name; it.position = ++next }
        })
    }
}

/** The playlist is not an M3U playlist, or lists no channel. */
class PlaylistFormatException(message: String) : Exception(message)

private val attribute = Regex("""([\w-]+)="([^"]*)"""")

/** The channels of an M3U playlist, in its order; positions and ids are left to the caller. */
fun parseM3u(text: String): List<ChannelEntity> {
    val lines = text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.toList()
    if (lines.firstOrNull()?.startsWith("#EXTM3U") != true) throw PlaylistFormatException("not an M3U playlist")
    val channels = ArrayList<ChannelEntity>()
    var info: String? = null
    var extGroup: String? = null
    for (line in lines.drop(1)) {
        when {
            line.startsWith("#EXTINF:") -> { info = line; extGroup = null }
            line.startsWith("#EXTGRP:") -> extGroup = line.substringAfter(':').trim()
            line.startsWith("#") -> {}
            info != null -> { channels += channelOf(info, line, extGroup, channels.size + 1); info = null }
        }
    }
    if (channels.isEmpty()) throw PlaylistFormatException("no channels in the playlist")
    return channels
}

/** One #EXTINF line and its URL: `#EXTINF:<seconds> key="value" …,<name>`. */
private fun channelOf(info: String, url: String, extGroup: String?, index: Int): ChannelEntity {
    val head = info.removePrefix("#EXTINF:")
    var quoted = false
    val comma = head.indices.firstOrNull { i -> if (head[i] == '"') quoted = !quoted; head[i] == ',' && !quoted } ?: head.length
    val attrs = attribute.findAll(head.substring(0, comma)).associate { it.groupValues[1].lowercase() to it.groupValues[2] }
    val seconds = head.substringBefore(' ').substringBefore(',').toLongOrNull() ?: -1L
    return ChannelEntity().apply {
        backendChannelId = attrs["channel-id"]?.toLongOrNull() ?: 0L
        streamId = attrs["channel-id"]?.takeIf { backendChannelId > 0 } ?: url
        number = attrs["tvg-chno"]?.toIntOrNull() ?: index
        name = head.substring(minOf(comma + 1, head.length)).trim().ifEmpty { attrs["tvg-name"].orEmpty() }
        logo = attrs["tvg-logo"]?.ifBlank { null }
        streamUrl = url
        epgId = attrs["tvg-id"]?.ifBlank { null }
        category = attrs["group-title"]?.ifBlank { null } ?: extGroup.orEmpty()
        catchupType = (attrs["catchup"] ?: attrs["catchup-type"])?.ifBlank { null }
        catchupSource = attrs["catchup-source"]?.ifBlank { null }
        catchupDays = attrs["catchup-days"]?.toIntOrNull() ?: 0
        durationLimit = if (seconds > 0) seconds * 1000L else 0L
        isAdult = attrs["adult"] == "1"
    }
}

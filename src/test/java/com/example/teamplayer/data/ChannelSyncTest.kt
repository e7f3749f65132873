/*
 * Checks playlist and EPG sync from the stub into the database, reading the results back through
 * the DAOs and the channel repository. SettingsRepository holds the addresses through the same
 * edit calls the settings use, ChannelRepository syncs the playlist, and EpgLoader loads
 * programmes through the shared HttpFetcher. One test covers a first sync, the EPG window and a
 * re-sync that keeps user flags. The other covers wrong documents, a missing path and a closed
 * server.
 */
package com.example.teamplayer.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.stub.StubBackend
import com.example.teamplayer.stub.StubChannel
import com.example.teamplayer.stub.catalog
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ChannelRepository
import unnamed.EpgLoader
import unnamed.HttpFetcher
import unnamed.PlaylistFormatException
import unnamed.PlaylistSyncFailed
import unnamed.PlaylistSyncSuccess
import unnamed.SelectActionLambda
import unnamed.SettingsRepository
import unnamed.toChannel

/** Playlist and EPG sync from the stub backend into the database, as the app reads it back. */
@RunWith(RobolectricTestRunner::class)
class ChannelSyncTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = StubBackend.start()
    private val settings = SettingsRepository(app)
    private val db = AppDatabase.getInstance(app)
    private val fetcher = HttpFetcher(app)
    /**
     * The repository and the EPG loaders share one fetcher and the app's database instance.
     */
    private val channels = ChannelRepository(db.channelDao(), db.groupDao(), fetcher, app, db)

    @After
    fun stop() = stub.close()

    /** Points the app at the stub the way the settings do: playlist (case 5) and EPG (case 4) addresses. */
    private fun addresses(playlist: String, epg: String) = runBlocking {
        settings.edit(SelectActionLambda(5, null, playlist))
        settings.edit(SelectActionLambda(4, null, epg))
    }

    /**
     * Takes the first emission of a group's channels and maps the rows to names.
     */
    private fun names(playlistId: Long, group: String) = runBlocking {
        db.channelDao().observeCategory(playlistId, group).first().map { it.toChannel().name }
    }

    @Test
    fun syncStoresChannelsGroupsAndProgrammesAndKeepsUserFlags() = runBlocking {
        addresses("${stub.baseUrl}/playlist.m3u", "${stub.baseUrl}/epg.xml")
        assertSame(PlaylistSyncSuccess, channels.sync())
        val playlistId = channels.resolvePlaylistId(null)!!
        assertTrue(channels.hasChannels(playlistId))
        // Groups come back in playlist order.
        assertEquals(listOf("News", "Movies", "Adult"), channels.groups(playlistId).map { it.name })
        assertEquals(listOf("First News", "World News"), names(playlistId, "News"))
        val rows = db.channelDao().allOf(playlistId).associateBy { it.name }
        val world = rows.getValue("World News").toChannel()
        // World News keeps its EPG id and three catch-up days, so it has an archive.
        assertEquals("news2.stub" to 3, world.epgId to world.catchupDays)
        assertTrue(world.hasArchive() && rows.getValue("Late Night").isAdult)
        // Stream addresses point at the stub's media path for each channel.
        assertEquals("${stub.baseUrl}/media/102.wav", world.streamUrl)

        // The load succeeds and reports 30 programmes.
        assertEquals(Result.success(30), EpgLoader(db.epgDao(), fetcher, app).load())
        val now = System.currentTimeMillis()
        // The query window runs from four hours before now to five hours after.
        val programmes = db.epgDao().programs("news2.stub", now - 4 * 3_600_000L, now + 5 * 3_600_000L)
        assertEquals((1..6).map { "World News $it" }, programmes.map { it.title })
        // One of the six programmes covers the current moment.
        assertTrue(programmes.any { it.startMs <= now && now < it.endMs })

        // The user's favourite, hidden channel and adult mark survive a re-sync; a channel gone from
        // the playlist goes, a new one and its group come last.
        val dao = db.channelDao()
        dao.setFavorite(playlistId, rows.getValue("Cinema Two").id, true)
        dao.hideChannel(playlistId, rows.getValue("Cinema One").id)
        // The adult mark set here is checked on World News after the re-sync.
        dao.setAdult(true, 102, playlistId)
        // Removing First News (id 101) from the catalog makes the next sync drop its row.
        stub.catalog.channels.removeIf { it.id == 101L }
        // Sports One is added at the front of the catalog, yet after the re-sync it comes last by
        // position, and its group comes after the existing ones.
        stub.catalog.channels.add(0, StubChannel(401, "Sports One", "Sports", "sports1.stub"))
        assertSame(PlaylistSyncSuccess, channels.sync())
        val again = dao.allOf(playlistId).sortedBy { it.position }
        assertEquals(listOf("World News", "Cinema One", "Cinema Two", "Late Night", "Sports One"), again.map { it.name })
        val byName = again.associateBy { it.name }
        // The favourite, hidden and adult flags set before the re-sync are still on the rows.
        assertTrue(byName.getValue("Cinema Two").favorite && byName.getValue("Cinema One").hidden && byName.getValue("World News").isAdult)
        assertEquals(listOf("Cinema Two"), dao.observeFavorites(playlistId).first().map { it.name })
        assertEquals(listOf("News", "Movies", "Adult", "Sports"), channels.groups(playlistId).map { it.name })
    }

    @Test
    fun unreachableServerOrBadDocumentFailsTheSync() = runBlocking {
        // The addresses are swapped: an XML document as the playlist fails with
        // PlaylistFormatException, and the m3u as the EPG fails to load.
        addresses("${stub.baseUrl}/epg.xml", "${stub.baseUrl}/playlist.m3u")
        assertTrue((channels.sync() as PlaylistSyncFailed).error is PlaylistFormatException)
        assertTrue(EpgLoader(db.epgDao(), fetcher, app).load().isFailure)

        // A path the stub does not serve fails the sync with IOException; with no EPG address set,
        // load fails with IllegalArgumentException.
        addresses("${stub.baseUrl}/missing.m3u", "")
        assertTrue((channels.sync() as PlaylistSyncFailed).error is IOException)
        assertTrue(EpgLoader(db.epgDao(), fetcher, app).load().exceptionOrNull() is IllegalArgumentException)

        // A stub started and closed at once leaves an address nothing listens on, so both requests
        // fail with IOException.
        val closed = StubBackend().run { baseUrl.also { close() } }
        addresses("$closed/playlist.m3u", "$closed/epg.xml")
        assertTrue((channels.sync() as PlaylistSyncFailed).error is IOException)
        assertTrue(EpgLoader(db.epgDao(), fetcher, app).load().exceptionOrNull() is IOException)
        // None of the failed syncs stored any channels, though a playlist id still resolves.
        assertEquals(0, db.channelDao().count(channels.resolvePlaylistId(null)!!))
    }
}

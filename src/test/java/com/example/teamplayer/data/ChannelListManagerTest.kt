/*
 * Drives the channel list that PlayerViewModel uses over a playlist synced from the stub into the
 * app database. The test syncs the playlist, hands its id to setProfile and reads the categories
 * and channels flows, waiting on each with a timeout. It checks the fixed categories, favourites,
 * recent channels, group selection and the search list.
 */
package com.example.teamplayer.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.stub.StubBackend
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ChannelRepository
import unnamed.HttpFetcher
import unnamed.PlaylistSyncSuccess
import unnamed.ChannelListManager
import unnamed.RecordingStorage
import unnamed.RecordingsRepository
import unnamed.SelectActionLambda
import unnamed.SettingsRepository

/** The channel list (PlayerViewModel's profileRepository) over a playlist synced from the stub. */
@RunWith(RobolectricTestRunner::class)
class ChannelListManagerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = StubBackend.start()
    /**
     * SupervisorJob keeps a failing child from cancelling the list's other collectors; Default
     * runs them off the test thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    @After
    fun stop() {
        scope.cancel()
        stub.close()
    }

    /**
     * Waits up to five seconds for the channels flow to emit exactly these names in this order,
     * and returns that emission.
     */
    private suspend fun ChannelListManager.shows(vararg names: String) =
        withTimeout(5_000) { channels.first { list -> list.map { it.name } == names.toList() } }

    @Test
    fun listsCategoriesFavouritesRecentsAndGroups() = runBlocking<Unit> {
        val settings = SettingsRepository(app)
        val db = AppDatabase.getInstance(app)
        val channels = ChannelRepository(db.channelDao(), db.groupDao(), HttpFetcher(app), app, db)
        settings.edit(SelectActionLambda(5, null, "${stub.baseUrl}/playlist.m3u"))
        assertSame(PlaylistSyncSuccess, channels.sync())
        val playlistId = channels.resolvePlaylistId(null)!!

        val list = ChannelListManager(channels, settings, db.archiveBookmarkDao(), RecordingsRepository(RecordingStorage(app), scope), scope, app)
        list.setProfile(playlistId)
        // Eight categories: the five fixed ids, with counts 5 and zeros, then the playlist's three
        // groups in playlist order.
        val categories = withTimeout(5_000) { list.categories.first { it.size == 8 } }
        assertEquals(
            listOf("__all__" to 5, "__favorites__" to 0, "__recent__" to 0, "__recent_programs__" to 0, "__search__" to 0, "News" to 2, "Movies" to 2, "Adult" to 1),
            categories.map { it.id to it.count },
        )
        // setProfile opens the last category, all channels at first (a second load here would race its collector).
        val all = list.shows("First News", "World News", "Cinema One", "Cinema Two", "Late Night")

        // all[2] is Cinema One, so it becomes the favourites list's only entry.
        list.setFavorite(all[2].id, true)
        list.openCategory("__favorites__")
        list.shows("Cinema One")

        // all[1] is World News; playing it puts it in the recent list.
        list.playChannel(all[1])
        list.openCategory("__recent__")
        list.shows("World News")

        // Playing World News from the recent list keeps its row highlighted in its own group.
        list.openCategory("News")
        list.shows("First News", "World News")
        // World News is row 1 of the News group, so the selection settles there.
        withTimeout(5_000) { list.selectedIndex.first { it == 1 } }
        // The group has two rows, so selecting index 7 leaves the selection at 1.
        list.selectIndex(7)
        assertEquals(1, list.selectedIndex.value)
        list.openCategory("__search__")
        // The search category lists no channels here.
        list.shows()
    }
}

/*
 * Runs the provider API end to end against a stub backend started for each test, with the classes
 * wired as the fields below build them. Every test first writes the host addresses into the
 * settings store through hosts. It then signs in with a code the stub issues for this device and
 * checks what the session, package, settings, sync and command classes report. The session and
 * profile controllers share one settings store, RemoteApi and AccountManager, and run their work
 * on one Unconfined scope. The scope is cancelled and the stub closed after each test.
 */
package com.example.teamplayer.account

import android.app.Application
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.teamplayer.R
import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.stub.StubBackend
import com.example.teamplayer.stub.api
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.AccountManager
import unnamed.AccountSyncService
import unnamed.ApiError
import unnamed.ApiSettings
import unnamed.AuthState
import unnamed.Authenticated
import unnamed.ChannelRepository
import unnamed.DeviceInfo
import unnamed.HttpFetcher
import unnamed.PackageService
import unnamed.ProfileSettingsController
import unnamed.RemoteApi
import unnamed.RemoteCommandSender
import unnamed.SelectActionLambda
import unnamed.SettingsRepository
import unnamed.SignedOut
import unnamed.SortProfile
import unnamed.TrackEventCommand
import unnamed.UpdateGroupCommand
import unnamed.UserSessionController

/** The provider API against the stub backend, through the classes as PlayerViewModel builds them. */
@RunWith(RobolectricTestRunner::class)
class AccountApiTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val stub = StubBackend.start()
    /**
     * Unconfined runs launched work on the calling thread until its first suspension, so
     * controller work started from runBlocking needs no separate dispatcher thread.
     */
    private val scope = CoroutineScope(Dispatchers.Unconfined)
    private val cacheStore = SettingsRepository(app)
    private val sync = RemoteApi(app)
    private val config = AccountManager(app, DeviceInfo(app), sync)
    private val session = UserSessionController(cacheStore, config, scope, sync)
    /**
     * Both controllers get the same cacheStore, config, scope and sync instances, so what one
     * stores the other reads.
     */
    private val settings = ProfileSettingsController(cacheStore, config, scope, sync)

    @After
    fun stop() {
        scope.cancel()
        stub.close()
    }

    /**
     * Writes both API host addresses in one DataStore edit and blocks until it is done, so the
     * next controller call already sees them.
     */
    private fun hosts(primary: String, fallback: String = "") = runBlocking {
        cacheStore.dataStore.edit { it[ApiSettings.PRIMARY_URL] = primary; it[ApiSettings.FALLBACK_URL] = fallback }
    }

    /**
     * The stub issues a code bound to this device's id; getOrThrow turns a failed login Result
     * into an exception, so a test fails at this step rather than later.
     */
    private suspend fun signIn() = session.login(stub.api.issueLoginCode(DeviceInfo(app).id)).getOrThrow()

    @Test
    fun signInWithTheIssuedCodeFetchesTheAccountAndAWrongOrExpiredCodeFails() = runBlocking {
        // The primary host can't be reached, so the calls go to the fallback host.
        hosts(StubBackend().run { baseUrl.also { close() } }, stub.baseUrl)
        val device = DeviceInfo(app).id
        // With no sign-in yet there is no account, so fetchAccount returns null.
        assertNull(session.fetchAccount())
        val code = stub.api.issueLoginCode(device)
        // Three codes must be refused with the localized invalid-code message: a fixed code the
        // stub never issued, one issued with validMs -1 and so already expired, and one issued for
        // another device id.
        for (wrong in listOf("000000", stub.api.issueLoginCode(device, validMs = -1), stub.api.issueLoginCode("other-device"))) {
            assertEquals(app.getString(R.string.login_code_invalid), session.login(wrong).exceptionOrNull()!!.message)
        }
        // The failed attempts leave the session in the SignedOut state and AuthState unauthorized.
        assertSame(SignedOut, session.loginState.value)
        assertFalse(AuthState.isAuthorized(app))

        val profile = session.login(code).getOrThrow()
        assertTrue(session.loginState.value is Authenticated && AuthState.isAuthorized(app))
        // A code works once: logging in again with the same code fails.
        assertTrue(session.login(code).isFailure)
        // After a restart the kept token fetches the account.
        val restarted = UserSessionController(cacheStore, AccountManager(app, DeviceInfo(app), RemoteApi(app)), scope, sync)
        // This controller has a new AccountManager but shares cacheStore, scope and sync with the
        // first one, and it returns an equal profile.
        assertEquals(profile, restarted.fetchAccount())
    }

    @Test
    fun anUnpaidAccountHasNoPackageAndIsRefusedAPurchaseUntilTheTestMarksItPaid() = runBlocking {
        hosts(stub.baseUrl)
        val profile = signIn()
        assertFalse(session.hasActiveSubscription.value)
        // The package service is built from the same shared store, config, sync and settings
        // controller as the session.
        val packages = PackageService(app, scope, cacheStore, config, sync, settings, null, null, null)
        packages.reload(1, 0)
        assertEquals(listOf("Basic", "Premium"), packages.packages.value.map { it.packageName })
        val quote = packages.quote.value!!
        // An unpaid account gets a quote that is not enough, with 4.99 still needed.
        assertEquals(false to 4.99, quote.enough to quote.needAmount)
        val refused = packages.purchase(0, "1", false).exceptionOrNull() as ApiError
        // The refusal is an ApiError carrying HTTP 402 and the key insufficient_balance.
        assertEquals(402 to "insufficient_balance", refused.code to refused.key)
        assertTrue(packages.applyCode(0, "FREE-MONTH").isFailure)
        session.reloadProfile()
        // Neither the refused purchase nor the refused code turns on the subscription.
        assertFalse(session.hasActiveSubscription.value)

        // markPaid is the stub's test hook; only after it does reloadProfile report an active
        // subscription.
        stub.api.markPaid(profile.id)
        session.reloadProfile()
        assertTrue(session.hasActiveSubscription.value)
    }

    @Test
    fun theServerListLoadsAndSwitchingServerChangesTheSelectedOne() = runBlocking {
        hosts(stub.baseUrl)
        val profile = signIn()
        settings.refresh()
        // refresh loads asynchronously, so the test waits up to ten seconds for a non-empty server
        // list.
        withTimeout(10_000) { settings.availableServers.first { it.isNotEmpty() } }
        assertEquals(listOf("Europe", "America"), settings.availableServers.value.map { it.title })
        assertEquals(0, settings.selectedServerIndex.value)

        // Server id "2" belongs to America, so once refresh reloads, the selected index becomes 1
        // and the account's serverId becomes "2".
        assertTrue(config.changeServer(profile, "2").isSuccess)
        settings.refresh()
        withTimeout(10_000) { settings.selectedServerIndex.first { it == 1 } }
        assertEquals("2", session.fetchAccount()!!.serverId)
        // An id the stub does not know fails with an ApiError of code 404.
        assertEquals(404, (config.changeServer(profile, "9").exceptionOrNull() as ApiError).code)
    }

    @Test
    fun favouritesAndSortProfilesAreKeptOnTheServerBySlot() = runBlocking {
        hosts(stub.baseUrl)
        signIn()
        val lists = AccountSyncService(sync, config)
        // setFavorite returns the slot's updated favourite list.
        assertEquals(listOf("201"), lists.setFavorite("201", 1L, 1, true).getOrThrow())
        assertEquals(listOf("201"), lists.favorites(1).getOrThrow())
        // Slots are kept apart: slot 2 stays empty while slot 1 holds "201".
        assertEquals(emptyList<String>(), lists.favorites(2).getOrThrow())
        lists.setFavorite("201", 1L, 1, false).getOrThrow()
        assertEquals(emptyList<String>(), lists.favorites(1).getOrThrow())

        lists.saveProfile(3, "Evening", listOf(202L, 101L)).getOrThrow()
        assertEquals(SortProfile(3, "Evening", listOf(202L, 101L)), lists.loadProfile(3).getOrThrow().current)
        // Saving slot 3 leaves slot 4 with no current profile.
        assertNull(lists.loadProfile(4).getOrThrow().current)
    }

    @Test
    fun commandsNeedASignInThenAnEventArrivesFilteredAndAGroupUpdateChangesThePlaylist() = runBlocking {
        hosts(stub.baseUrl)
        val db = AppDatabase.getInstance(app)
        val channels = ChannelRepository(db.channelDao(), db.groupDao(), HttpFetcher(app), app, db)
        val sender = RemoteCommandSender(app, cacheStore, config, sync, channels, settings)
        // The event name and several values contain spaces, and its params include url, title,
        // channel_id and a blank stage.
        val event = TrackEventCommand(
            "playback retry",
            mapOf("reason" to "stall timeout", "attempt" to "2", "url" to "http://x/y", "title" to "Film", "channel_id" to "5", "stage" to " ")
        )
        // Before sign-in the command is refused with 403 and the localized not-authorized message.
        val denied = sender.send(event).exceptionOrNull() as ApiError
        assertEquals(403 to app.getString(R.string.error_not_authorized), denied.code to denied.message)

        signIn()
        sender.send(event).getOrThrow()
        // The stub records exactly one event after the signed-in send.
        val received = stub.api.events.single()
        assertEquals("playback_retry", received.getString("event"))
        val params = received.getJSONObject("params")
        // Only reason and attempt reach the server, and spaces turn into underscores, so "stall
        // timeout" arrives as "stall_timeout".
        assertEquals(mapOf("reason" to "stall_timeout", "attempt" to "2"), params.keys().asSequence().associateWith { params.getString(it) })

        // Case 5 sets the playlist address, which channels.sync then downloads into the database.
        cacheStore.edit(SelectActionLambda(5, null, "${stub.baseUrl}/playlist.m3u"))
        channels.sync()
        val playlistId = channels.resolvePlaylistId(null)!!
        val movies = channels.groups(playlistId).first { it.name == "Movies" }
        val news = db.channelDao().allOf(playlistId).first { it.name == "First News" }
        // Moving First News into Movies through the command rewrites the playlist the stub serves,
        // where it is then listed under group-title "Movies".
        sender.send(UpdateGroupCommand(movies.id, arrayListOf(news.id))).getOrThrow()
        assertTrue("group-title=\"Movies\",First News" in HttpFetcher(app).fetchText("${stub.baseUrl}/playlist.m3u"))
    }
}

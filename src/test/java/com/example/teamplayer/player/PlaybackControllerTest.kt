/*
 * The tests drive a PlaybackController and its StreamLoader directly against the stub backend,
 * with no view model. Streams are played from stub URLs after a sign-in that points the settings
 * at the stub. Robolectric's clock, moved by the local idleUntil, times the player's retries and
 * watchdogs while media loads run on real threads, so each check polls player state or collected
 * callbacks. The last test feeds bytes straight to the MPEG audio frame reader and records the
 * sample sizes it emits.
 */
package com.example.teamplayer.player

import android.app.Application
import android.os.Looper.getMainLooper
import android.os.SystemClock
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.example.teamplayer.R
import com.example.teamplayer.stub.MediaFiles
import com.example.teamplayer.stub.StubBackend
import com.example.teamplayer.stub.api
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.runBlocking
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.media3.extractor.TrackOutput.CryptoData
import unnamed.AccountManager
import unnamed.FormatHolder
import unnamed.MpegAudioFrameReader
import unnamed.ParsableBytes
import unnamed.TrackOutput
import unnamed.ExtractorInput
import unnamed.TrackPayload
import unnamed.ApiSettings
import unnamed.DeviceInfo
import unnamed.RemoteApi
import unnamed.SettingsRepository
import unnamed.UserSessionController
import unnamed.Channel
import unnamed.PlaybackController
import unnamed.PlaybackReason
import unnamed.PlaybackRequest
import unnamed.RenditionMode
import unnamed.StreamLoader

@RunWith(RobolectricTestRunner::class)
class PlaybackControllerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val backend = StubBackend.start()
    /**
     * The SupervisorJob keeps one failed child from cancelling the others; tearDown cancels the
     * whole scope after releasing the player.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var controller: PlaybackController
    private lateinit var loader: StreamLoader

    @Before
    fun setUp() {
        // As PlayerViewModel builds them.
        controller = PlaybackController(app, scope)
        controller.setBufferMode(15)
        loader = StreamLoader(controller)
    }

    @After
    fun tearDown() {
        controller.release()
        scope.cancel()
        backend.close()
    }

    /** Signs in as the app does: with the login code the stub backend issued for this device. */
    private fun signIn() = runBlocking {
        val settings = SettingsRepository(app)
        settings.dataStore.edit { it[ApiSettings.PRIMARY_URL] = backend.baseUrl }
        val api = RemoteApi(app)
        val session = UserSessionController(settings, AccountManager(app, DeviceInfo(app), api), CoroutineScope(Dispatchers.Unconfined), api)
        session.login(backend.api.issueLoginCode(DeviceInfo(app).id)).getOrThrow()
    }

    /**
     * Runs the main looper in steps of stepMs of Robolectric's clock, which the player's timers run
     * on, while its loads run in real time; false if condition does not hold within 20 s real time.
     */
    private fun idleUntil(stepMs: Long = 10, condition: () -> Boolean): Boolean {
        val deadline = System.nanoTime() + 20_000_000_000L
        while (!condition()) {
            if (System.nanoTime() > deadline) return false
            // The sleep is 2 ms whatever stepMs is, so with stepMs 100 the clock runs about fifty
            // times faster than real time and a 20 s retry wait passes in 200 steps.
            Thread.sleep(2)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        }
        return true
    }

    private fun state() = controller.player?.playbackState

    @Test
    fun channelIsRefusedUntilSignedInThenPlaysToReady() {
        val errors = mutableListOf<String>()
        controller.onPlaybackError = { errors += it }
        // The stream is the stub's WAV under /media/7.wav, so playback can reach ready once a
        // session exists.
        val channel = Channel(7, 1, "News", null, "${backend.baseUrl}/media/7.wav", "news", "Info", null, null, 0)

        loader.playChannel(channel, PlaybackReason.Reinitialize)
        // Before sign-in the play is refused before any load: one not-authorised error, no
        // session, and the player left idle.
        assertEquals(listOf(app.getString(R.string.error_not_authorized)), errors)
        assertNull(controller.getCurrentSession())
        assertEquals(Player.STATE_IDLE, state())

        signIn()
        loader.playChannel(channel, PlaybackReason.Reinitialize)
        assertTrue(idleUntil { state() == Player.STATE_READY })
        assertEquals(channel.streamUrl, controller.getCurrentSession()!!.contentKey.url)
    }

    @Test
    fun hlsAudioTracksHideTheDuplicateAndSelectionTakesEffect() {
        signIn()
        loader.play(PlaybackRequest("${backend.baseUrl}/media/hls/master.m3u8"))
        assertTrue(idleUntil {
            // Ready alone is not enough here; the check also waits until the audio tracks are
            // reported as separate renditions.
            state() == Player.STATE_READY && controller.getAvailableAudioTracks().mode == RenditionMode.SeparateRenditions
        })

        val listed = controller.getAvailableAudioTracks()
        // The English duplicate is kept out of tracks and reported under duplicates instead.
        assertEquals(listOf("en" to "English", "de" to "Deutsch"), listed.tracks.map { it.language to it.renditionName })
        assertEquals("en", listed.duplicates.single().track.language)

        // The test waits until the listing marks German as the one selected track.
        controller.selectAudioTrack("de", null)
        assertTrue(idleUntil { controller.getAvailableAudioTracks().tracks.single { it.selected }.language == "de" })
    }

    @Test
    fun failingStreamIsRetriedAfter10ThenAfter20Seconds() {
        signIn()
        val failedAt = mutableListOf<Long>()
        val recoveredAt = mutableListOf<Long>()
        controller.onRecoveryStarted = { if (it.startsWith("player error retry")) recoveredAt += SystemClock.elapsedRealtime() }
        // The listener is added after play, yet no error is missed, because the player reports
        // errors on the main looper, which only runs inside idleUntil.
        loader.play(PlaybackRequest("${backend.baseUrl}/media/missing.mp4"))
        controller.player!!.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                failedAt += SystemClock.elapsedRealtime()
            }
        })

        assertTrue(idleUntil { failedAt.size == 1 })
        // Steps of 100 ms move the clock through both retry waits; only the retry recoveries are
        // recorded, and each pairs with the failure before it.
        assertTrue(idleUntil(100) { recoveredAt.size == 2 && failedAt.size == 2 })
        // Each recovery minus its failure gives 10 s after the first failure and 20 s after the
        // second.
        assertEquals(listOf(10_000L, 20_000L), recoveredAt.indices.map { recoveredAt[it] - failedAt[it] })
    }

    @Test
    fun stallWatchdogRecoversAStreamWhosePositionStopsMoving() {
        signIn()
        // The second segment never arrives while the test runs: playback stalls after the first.
        val release = CountDownLatch(1)
        // The route serves the HLS files from MediaFiles but holds the request for seg1.m4s until
        // the latch opens or 30 s pass, which is longer than idleUntil's 20 s limit.
        backend.route("/stalled/") { request ->
            val name = request.path.removePrefix("/stalled/")
            if (name == "seg1.m4s") release.await(30, TimeUnit.SECONDS)
            MediaFiles.hls[name]
        }
        val reasons = mutableListOf<String>()
        controller.onRecoveryStarted = { reasons += it }
        loader.play(PlaybackRequest("${backend.baseUrl}/stalled/main.m3u8"))
        assertTrue(idleUntil { state() == Player.STATE_READY })

        // Once the position stops moving, the watchdog reports this reason through
        // onRecoveryStarted.
        assertTrue(idleUntil(100) { "WATCHDOG video stalled" in reasons })
        // Opening the latch lets the held request return before tearDown closes the stub.
        release.countDown()
    }

    @Test
    fun anMpegAudioHeaderThatFailsToParseIsFollowedByANewSyncScan() {
        val sizes = mutableListOf<Int>()
        val output = object : TrackOutput {
            override fun format(format: FormatHolder) {}
            // The output skips the sample bytes by moving the position on, and keeps only the size
            // given to sampleMetadata.
            override fun sampleData(length: Int, data: ParsableBytes) = data.setPosition(data.position + length)
            override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: CryptoData?) {
                sizes += size
            }
        }
        val reader = MpegAudioFrameReader(0, "audio", null)
        // Every track id gets the same output.
        reader.createTracks(ExtractorInput { _, _ -> output }, TrackPayload(0, 1, 1))
        reader.setTimestamp(0, 0L)
        // A false sync whose header is invalid (layer bits reserved), a stray byte, then an MPEG-1 Layer III frame of
        // 128 kbit/s at 44.1 kHz (417 bytes).
        val frame = ByteArray(417).also { byteArrayOf(-1, -5, -112, 100).copyInto(it) }
        val bytes = byteArrayOf(-1, -32, 0, 0, 0) + frame
        reader.consume(ParsableBytes(bytes.size).also { bytes.copyInto(it.data) })
        // There is exactly one sample of 417 bytes, so the false sync and the stray byte yield
        // nothing and the reader reaches the real frame by scanning on.
        assertEquals(listOf(417), sizes)
    }
}

package com.example.teamplayer.ui

import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.outage
import java.net.URI
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.media3.common.Player
import android.os.Looper.getMainLooper
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import unnamed.PlayerSettings

/** On screen: the screensaver after its idle time, a stream's recovery and the decoder fallback. */
@RunWith(RobolectricTestRunner::class)
class ScreensaverRecoveryTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /**
     * The next channel, paused as it starts: Robolectric plays audio as fast as it is written, so the stub's short stream
     * ends at once. Its stream is held back until the pause, so the player waits in BUFFERING for it.
     */
    private fun pausedAsItStarts(activity: MainActivity) {
        val player = activity.viewModel().playbackController
        val served = CountDownLatch(1)
        fixture.backend.route(URI(activity.viewModel().visibleChannels.value[1].streamUrl).path) { served.await(20, TimeUnit.SECONDS); null }
        fixture.press(activity, KeyEvent.KEYCODE_CHANNEL_UP)
        assertTrue(fixture.idleUntil { player.player?.let { it.playWhenReady && it.playbackState == Player.STATE_BUFFERING } == true })
        fixture.press(activity, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        served.countDown()
        assertTrue(fixture.idleUntil { player.player?.playbackState == Player.STATE_READY })
    }

    @Test
    fun theScreensaverShowsAfterItsIdleTimeWhilePaused() {
        runBlocking { fixture.settings.playerSettings.dataStore.edit { it[PlayerSettings.AUTO_STANDBY] = true; it[PlayerSettings.AUTO_STANDBY_MINUTES] = 30 } }
        fixture.startedActivity { activity ->
            pausedAsItStarts(activity)
            val paused = activity.getString(R.string.screensaver_status_paused)
            val root = activity.window.decorView
            shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(29))
            assertFalse(paused in fixture.texts(root))
            val shown = fixture.idleUntil(60_000) { paused in fixture.texts(root) }
            val saver = activity.viewModel().screensaverState
            val player = activity.viewModel().playbackController.player
            // On failure, what the idle watch met: the status, whether it saw a pause, and the player's state.
            assertTrue("${saver.stateFlag.value} ${saver.pendingPause} ${player?.playbackState} ${player?.playWhenReady}", shown)
        }
    }

    @Test
    fun aStreamOffTheAirShowsTheRecoveryAndPlaysWhenServedAgain() = fixture.startedActivity { activity ->
        val vm = activity.viewModel()
        var down = true
        fixture.backend.outage(URI(vm.visibleChannels.value[1].streamUrl).path) { down }
        fixture.press(activity, KeyEvent.KEYCODE_CHANNEL_UP)
        val recovering = activity.getString(R.string.player_recovering)
        val root = activity.window.decorView
        assertTrue(fixture.idleUntil(100) { recovering in fixture.texts(root) })
        down = false
        assertTrue(fixture.idleUntil(100) { vm.playbackController.player?.isPlaying == true })
        assertTrue(fixture.idleUntil { recovering !in fixture.texts(root) })
    }

    @Test
    fun aFailingDecoderIsBlockListedAndPlaybackRestartsOnTheNext() = fixture.startedActivity { activity ->
        val controller = activity.viewModel().playbackController
        pausedAsItStarts(activity)
        val first = controller.player
        // The renderer reports its decoder failing every 6 s, while the recovery's throttle (25 s after a recovery, longer
        // when a slow start already needed one) defers them; the second counted failure falls back.
        for (i in 1..12) {
            if ("c2.vendor.avc.decoder" in controller.blockedDecoders) break
            controller.videoRenderer!!.onDecoderFailed!!.invoke("c2.vendor.avc.decoder")
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6))
        }
        assertTrue("c2.vendor.avc.decoder" in controller.blockedDecoders)
        assertTrue(fixture.idleUntil { controller.player !== first && controller.player?.playbackState != Player.STATE_IDLE })
    }
}

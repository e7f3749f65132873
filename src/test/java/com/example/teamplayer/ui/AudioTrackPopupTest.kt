package com.example.teamplayer.ui

import android.view.KeyEvent
import com.example.teamplayer.MainActivity
import com.example.teamplayer.model.ModelFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.RenditionMode
import unnamed.TrackPopup

@RunWith(RobolectricTestRunner::class)
class AudioTrackPopupTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun anAudioTrackChosenInThePopupIsPlayedAndKeptForTheChannel() {
        fixture.completeOnboarding(fixture.signIn())
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            val player = vm.playbackController
            fun key(code: Int) {
                for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, code))
                fixture.idleUntil { true }
            }
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
            // The first channel, on the stub's HLS stream with its English and German renditions.
            val channel = vm.visibleChannels.value.first().copy(streamUrl = "${fixture.backend.baseUrl}/media/hls/master.m3u8")
            vm.playChannel(channel)
            assertTrue(fixture.idleUntil { player.getAvailableAudioTracks().let { it.mode == RenditionMode.SeparateRenditions && it.tracks.size == 2 } })

            key(KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK)
            val popup = activity.audioPopup as TrackPopup
            assertTrue(popup.isShowing)
            assertEquals(listOf("English · mono", "Deutsch · mono"), popup.rows)
            key(KeyEvent.KEYCODE_DPAD_DOWN)
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(fixture.idleUntil { player.getAvailableAudioTracks().tracks.single { it.selected }.language == "de" })
            assertTrue(fixture.idleUntil { fixture.call(vm) { kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { vm.audioTrackPrefDao.language(channel.id) } } == "de" })
        }
    }
}

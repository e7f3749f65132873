/*
 * Plays a channel that has separate audio and subtitle renditions in MainActivity, and drives the
 * audio and subtitle popups with remote keys. It checks the player's selected tracks and the
 * per-channel audio language stored through audioTrackPrefDao. A second activity start on the same
 * fixture must restore both the last channel and its German audio. Keys go through
 * dispatchKeyEvent, so the activity's own key routing is what opens the popups.
 */
package com.example.teamplayer.ui

import android.view.KeyEvent
import androidx.media3.common.C
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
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
    fun anAudioTrackChosenInThePopupIsPlayedAndKeptForTheChannelAndASubtitleIsChosenAndCleared() {
        fixture.completeOnboarding(fixture.signIn())
        // Held outside the first activity's block so the second start can be checked against the
        // same channel.
        var channelId = 0L
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            val player = vm.playbackController
            // Sends a full press, down then up, and lets the fixture idle once so the popup and
            // player can react before the next key.
            fun key(code: Int) {
                for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, code))
                fixture.idleUntil { true }
            }
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
            // Cinema Two, on the stub's HLS stream with its English and German audio and subtitle renditions.
            val channel = vm.visibleChannels.value.single { it.name == "Cinema Two" }
            channelId = channel.id
            vm.playChannel(channel)
            // Waits until the player reports two separate audio renditions; the popup's two-row
            // check depends on it.
            assertTrue(fixture.idleUntil { player.getAvailableAudioTracks().let { it.mode == RenditionMode.SeparateRenditions && it.tracks.size == 2 } })

            key(KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK)
            val popup = activity.audioPopup as TrackPopup
            assertTrue(popup.isShowing)
            assertEquals(listOf("English · mono", "Deutsch · mono"), popup.rows)
            // From the first row, English, one DOWN reaches Deutsch and CENTER selects it.
            key(KeyEvent.KEYCODE_DPAD_DOWN)
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(fixture.idleUntil { player.getAvailableAudioTracks().tracks.single { it.selected }.language == "de" })
            // The stored preference is keyed by channel id and read off the main thread through
            // the fixture.
            assertTrue(fixture.idleUntil { fixture.call(vm) { kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) { vm.audioTrackPrefDao.language(channel.id) } } == "de" })

            // The subtitles: Off first and selected, then German chosen, then Off again.
            fun subtitle() = player.player?.currentTracks?.groups.orEmpty()
                .filter { it.type == C.TRACK_TYPE_TEXT && it.isSelected }.map { it.getTrackFormat(0).language }
            key(KeyEvent.KEYCODE_CAPTIONS)
            val subtitles = activity.subtitlePopup as TrackPopup
            assertTrue(subtitles.isShowing)
            // Off comes first, followed by the stream's subtitle languages.
            assertEquals(listOf(activity.getString(R.string.popup_subtitles_off), "English", "Deutsch"), subtitles.rows)
            // No text track is selected yet, so the highlight opens on Off at index 0.
            assertEquals(0, subtitles.selected)
            // Two DOWNs go from Off past English to Deutsch at index 2.
            key(KeyEvent.KEYCODE_DPAD_DOWN)
            key(KeyEvent.KEYCODE_DPAD_DOWN)
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(fixture.idleUntil { subtitle() == listOf("de") })
            key(KeyEvent.KEYCODE_CAPTIONS)
            // Reopened, the popup highlights the current choice, Deutsch, rather than Off.
            assertEquals(2, subtitles.selected)
            // Two UPs return from index 2 to Off.
            key(KeyEvent.KEYCODE_DPAD_UP)
            key(KeyEvent.KEYCODE_DPAD_UP)
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(fixture.idleUntil { subtitle().isEmpty() })
        }
        // The next start plays the channel watched last in German.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val vm = controller.get().viewModel()
            // singleOrNull yields null while no track or several tracks are selected, so the wait
            // keeps polling until German alone is chosen.
            assertTrue(fixture.idleUntil {
                vm.currentChannel.value?.id == channelId &&
                    vm.playbackController.getAvailableAudioTracks().tracks.singleOrNull { it.selected }?.language == "de"
            })
        }
    }
}

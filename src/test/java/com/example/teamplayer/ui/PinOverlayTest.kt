/*
 * Drives MainActivity under Robolectric with key events to check the parental PIN gate, which is
 * turned on with a known PIN in the fixture's settings before the activity starts. The first test
 * steps onto an adult channel, types a wrong and then the right PIN, and checks which stream the
 * player holds after each. The second locks a channel from the list with BLUE, then plays another
 * channel so the session locks again and the locked channel asks once more. Every wait goes
 * through the fixture's idleUntil, which re-checks a condition while the main looper runs.
 */
package com.example.teamplayer.ui

import android.view.KeyEvent
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper.getMainLooper
import unnamed.PanelSettings
import unnamed.PlayerViewModel
import unnamed.ProfileSettingsController
import unnamed.ScreenId

@RunWith(RobolectricTestRunner::class)
class PinOverlayTest {
    /**
     * A new fixture for each test, closed by close() after each one.
     */
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun anAdultChannelAsksForThePinRefusesAWrongOneAndPlaysWithTheRightOne() {
        // The account is signed in and onboarded before the activity is built, because the
        // assertions below expect the video screen with five channels.
        fixture.completeOnboarding(fixture.signIn())
        // runBlocking makes the DataStore edit finish before the activity is built and reads its
        // settings.
        runBlocking {
            fixture.settings.dataStore.edit {
                it[ProfileSettingsController.PARENTAL_ENABLED] = true
                it[ProfileSettingsController.PARENTAL_PIN] = "1234"
            }
        }
        // setup() takes the activity through create, start and resume; use closes the controller
        // when the block ends.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            // Sends a full DOWN/UP pair, then idles the main looper so that whatever the key
            // posted runs before the next check.
            fun press(code: Int) {
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
                shadowOf(getMainLooper()).idle()
            }
            // Five channels and the video screen must both be in place before any key is pressed.
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 && vm.screenState.value == ScreenId.Video })
            // Channel up to the adult channel, which asks for the PIN.
            val adultIndex = vm.visibleChannels.value.indexOfFirst { it.isAdult }
            // At most ten presses, and each one only while the selection is not yet on the adult
            // channel, so later iterations do nothing once it is reached; if no channel is adult,
            // indexFirst gives -1, all ten presses happen and the next assertion fails.
            repeat(10) { if (vm.selectedChannelIndex.value != adultIndex) press(KeyEvent.KEYCODE_CHANNEL_UP) }
            // The overlay must be the screen state and also really visible: isShown is false while
            // the view or an ancestor is hidden, and a missing view gives null, which also fails.
            assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.ParentalPin && activity.findViewById<TextView>(R.id.tvPinDigits)?.isShown == true })
            // The adult channel waits in pendingChannel until the PIN is accepted; !! fails the
            // test if nothing is pending.
            val adult = vm.playbackHelper.pendingChannel.get()!!
            assertTrue(adult.isAdult)

            "0000".forEach { press(KeyEvent.KEYCODE_0 + (it - '0')) }
            // The four wrong digits above must bring up the pin_wrong text, compared with the
            // resolved resource string.
            val status = activity.findViewById<TextView>(R.id.tvPinStatus)!!
            assertTrue(fixture.idleUntil { status.text.toString() == activity.getString(R.string.pin_wrong) })
            // A wrong PIN keeps the overlay open.
            assertEquals(ScreenId.ParentalPin, vm.screenState.value)
            // The adult channel's stream must not have reached the player; streamOf is null when
            // nothing is loaded, which also differs.
            assertNotEquals(adult.streamUrl, streamOf(vm))

            "1234".forEach { press(KeyEvent.KEYCODE_0 + (it - '0')) }
            // The right PIN returns to video, and the pending channel becomes the current one,
            // compared by id.
            assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.Video && vm.currentChannel.value?.id == adult.id })
            // The adult channel's stream is loaded and played.
            assertTrue(fixture.idleUntil { streamOf(vm) == adult.streamUrl && vm.playbackController.player?.playWhenReady == true })
        }
    }

    @Test
    fun aChannelLockedFromTheListBehindThePinAsksForItWhenPlayed() {
        runBlocking {
            fixture.settings.dataStore.edit {
                it[ProfileSettingsController.PARENTAL_ENABLED] = true
                it[ProfileSettingsController.PARENTAL_PIN] = "1234"
                // "channel" makes the session lock again on a channel change, which the last steps
                // below depend on.
                it[PanelSettings.PARENTAL_RELOCK] = "channel"
            }
        }
        fixture.startedActivity { activity ->
            val vm = activity.viewModel()
            // The channel list, its second channel; BLUE locks it, the PIN first.
            fixture.press(activity, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_PROG_BLUE)
            // Read after the keys, so this is the channel the list selection rested on when BLUE
            // was pressed.
            val channel = vm.visibleChannels.value[vm.selectedChannelIndex.value]
            assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.ParentalPin })
            "1234".forEach { fixture.press(activity, KeyEvent.KEYCODE_0 + (it - '0')) }
            // The PIN accepted, the screen returns to the channel list and the channel's id is in
            // lockedChannels.
            assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.Channels && channel.id in vm.lockedChannels.value })
            // The lock is also stored: the saved set holds exactly one entry, the channel id as a
            // string.
            assertEquals(setOf(channel.id.toString()), fixture.call(vm) { vm.cacheStore.dataStore.data.first() }[ProfileSettingsController.LOCKED_CHANNELS])
            // Another channel played locks the session again ("Lock again: on channel change"); the locked one then asks.
            fixture.press(activity, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            // Playing a different channel clears the unlocked flag.
            assertTrue(fixture.idleUntil { !vm.playbackHelper.unlocked.value })
            // OK reopens the list, UP moves back to the locked channel and OK plays it.
            fixture.press(activity, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER)
            // The locked channel now waits behind the PIN again.
            assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.ParentalPin && vm.playbackHelper.pendingChannel.get()?.id == channel.id })
        }
    }

    /**
     * Null-safe chain: gives null when there is no player or media item, so the comparisons also
     * work before anything has loaded.
     */
    private fun streamOf(vm: PlayerViewModel) = vm.playbackController.player?.currentMediaItem?.localConfiguration?.uri?.toString()
}

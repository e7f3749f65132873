/*
 * Walks a new install through the onboarding challenge steps with remote keys. It checks each
 * step's title, the choices saved to the settings DataStore and the move to the video screen. A
 * second activity start on the same fixture must skip onboarding and play the last channel.
 * Another test leaves the account unpaid and checks that the flow stops on the no-package screen
 * with no channels loaded. Steps are matched both by challengeState and by the drawn title, so a
 * step counts only once it is on screen.
 */
package com.example.teamplayer.ui

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.api
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.ChallengeStep
import unnamed.Channel
import unnamed.PanelSettings
import unnamed.ScreenId
import unnamed.UiSettings

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    private fun MainActivity.press(vararg codes: Int) = fixture.press(this, *codes)

    /**
     * False when the view is missing or hidden, so waits on it keep polling.
     */
    private fun MainActivity.shows(id: Int, text: String) = findViewById<TextView>(id)?.let { it.isShown && it.text.toString() == text } == true

    @Test
    fun theStepsSaveTheirChoicesAndEndOnTheVideoWhereTheNextStartBegins() {
        // Marks the signed-in account as paid, so the package check at the end of the steps
        // passes.
        fixture.backend.api.markPaid(fixture.signIn())
        var watched: Channel? = null
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            // Waits for the view model's step and its drawn title together.
            fun step(step: ChallengeStep, title: Int) =
                assertTrue(fixture.idleUntil { vm.challengeState.value?.step == step && activity.shows(R.id.tvTitle, activity.getString(title)) })
            // Two servers must be listed before the server step can take DOWN to the second one.
            assertTrue(fixture.idleUntil { vm.availableServers.value.size == 2 })
            step(ChallengeStep.Language, R.string.onboarding_language_title)
            activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
            step(ChallengeStep.Server, R.string.onboarding_server_title)
            // DOWN then OK picks the second server, which is stored below as "2".
            activity.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            step(ChallengeStep.SortProfile, R.string.onboarding_sort_title)
            activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
            step(ChallengeStep.PlayerBasics, R.string.onboarding_player_title)
            // The second player option is stored as the hardware decoder.
            activity.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            // The package check passes and the playlist loads before the last choice.
            step(ChallengeStep.OsdStyle, R.string.onboarding_osd_title)
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
            // The second OSD style is stored as card.
            activity.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            // Finishing the last step clears challengeState and returns to the video screen.
            assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.Video && vm.challengeState.value == null })

            // Takes a single blocking snapshot of the settings DataStore.
            val prefs = runBlocking { fixture.settings.dataStore.data.first() }
            assertEquals("2", prefs[stringPreferencesKey("onboarding_server")])
            assertEquals("hardware", prefs[UiSettings.DECODER_NAME])
            assertEquals("card", prefs[PanelSettings.OSD_STYLE])
            // Plays a channel so the next start has a channel watched last.
            activity.press(KeyEvent.KEYCODE_CHANNEL_UP)
            assertTrue(fixture.idleUntil { fixture.readyOrEnded(vm.playbackController.player) })
            watched = vm.currentChannel.value
        }
        // The next start skips onboarding and plays the channel watched last.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            // The stub's short stream may already have played to its end.
            val started = fixture.idleUntil {
                vm.screenState.value == ScreenId.Video && vm.currentChannel.value?.id == watched?.id &&
                    fixture.readyOrEnded(vm.playbackController.player)
            }
            // If the wait times out, the message shows the screen, the channel and the playback
            // state.
            assertTrue("${vm.screenState.value} ${vm.currentChannel.value?.name} ${vm.playbackController.player?.playbackState}", started)
            // No onboarding title is shown on the second start.
            assertFalse(activity.findViewById<View>(R.id.tvTitle)?.isShown == true)
        }
    }

    @Test
    fun anUnpaidAccountStopsOnNoPackageAndNoChannelPlays() {
        // Signed in but not marked paid.
        fixture.signIn()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            assertTrue(fixture.idleUntil { activity.shows(R.id.tvTitle, activity.getString(R.string.onboarding_language_title)) })
            // Language, server (and sort profile with two servers), player basics: OK on each.
            while (vm.challengeState.value?.interactive == true) {
                val at = vm.challengeState.value!!.step
                activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
                // Each OK must move to another step, or the wait fails instead of the loop running
                // forever.
                assertTrue(fixture.idleUntil { vm.challengeState.value?.step != at })
            }
            assertTrue(fixture.idleUntil { activity.shows(R.id.tvTitle, activity.getString(R.string.challenge_no_package_title)) })
            assertTrue(activity.shows(R.id.tvSubtitle, activity.getString(R.string.challenge_no_package_message)))
            // The no-package screen offers a skip control.
            assertTrue(activity.findViewById<View>(R.id.tvSkip)!!.isShown)
            assertTrue(vm.visibleChannels.value.isEmpty())
            // This also holds when no player has been created.
            assertTrue(vm.playbackController.player?.isPlaying != true)
        }
    }
}

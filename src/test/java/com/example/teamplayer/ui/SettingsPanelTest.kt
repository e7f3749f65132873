/*
 * Opens the settings panel through MainActivity's keys and checks that its rows change stored
 * settings and the parts that read them: the player buffer, the playlist sync switch, the EPG
 * values in the guide and channel list, and the PIN setup card. One test also checks that a
 * fade-in started during a fade-out leaves the panel shown. withSettings signs in, tunes a
 * channel, opens the panel and hands each test a key function. Row navigation in every test
 * therefore counts from the panel's first row, and the PIN and buffer are read back from the view
 * model's cacheStore.
 */
package com.example.teamplayer.ui

import android.os.Looper.getMainLooper
import android.view.KeyEvent
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlinx.coroutines.flow.first
import unnamed.PinChangeStep
import unnamed.ProfileSettingsController
import unnamed.UiSettings
import unnamed.ViewFades

@RunWith(RobolectricTestRunner::class)
class SettingsPanelTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /** Signed in and playing; MENU, the settings item and OK open the settings panel. */
    private fun withSettings(block: (MainActivity, (Int) -> Unit) -> Unit) {
        fixture.completeOnboarding(fixture.signIn())
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            // Sends DOWN then UP, then idles through the fixture with a condition that holds at
            // once.
            fun key(code: Int) {
                for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, code))
                fixture.idleUntil { true }
            }
            // Five channels must be listed before any key, as the row counts below assume.
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
            key(KeyEvent.KEYCODE_CHANNEL_UP)
            // The stub's short stream may already have played to its end.
            assertTrue(fixture.idleUntil { fixture.readyOrEnded(vm.playbackController.player) })
            key(KeyEvent.KEYCODE_MENU)
            // Five rows down from MENU reach the settings item.
            repeat(5) { key(KeyEvent.KEYCODE_DPAD_DOWN) }
            key(KeyEvent.KEYCODE_DPAD_CENTER)
            // The panel's root must really be shown, not only created.
            assertTrue(fixture.idleUntil { activity.controllerProvider.settingsPanel?.views?.root?.isShown == true })
            // ::key hands the local key function to the test as (Int) -> Unit.
            block(activity, ::key)
        }
    }

    @Test
    fun aPlayerSettingChangedInThePanelIsStoredAndRebuildsThePlayer() {
        var seconds = 0
        // seconds is captured from inside the block, because the block returns Unit.
        withSettings { activity, key -> seconds = changeBuffer(activity, key) }
        // The next start of the activity (a new view model) builds its player with the stored buffer.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { assertTrue(fixture.idleUntil { it.get().viewModel().playbackController.bufferMode == seconds }) }
    }

    private fun changeBuffer(activity: MainActivity, key: (Int) -> Unit): Int {
        val vm = activity.viewModel()
        val panel = activity.controllerProvider.settingsPanel!!
        // The player section's header, opened; its first row is the buffer.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Read before OK, to prove that OK changed the value.
        val before = vm.playbackController.bufferMode
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // The value OK selected, read from the player section's values at its current index.
        val seconds = panel.playerSection.values0[panel.playerSection.index0]
        assertTrue(seconds != before)
        // Both the live controller and the stored BUFFER_DURATION must reach the new value.
        assertTrue(fixture.idleUntil {
            vm.playbackController.bufferMode == seconds && fixture.call(vm) { vm.cacheStore.dataStore.data.first() }[UiSettings.BUFFER_DURATION] == seconds
        })
        return seconds
    }

    @Test
    fun thePanelShownAgainAsItFadesOutStaysShown() = withSettings { activity, _ ->
        val root = activity.controllerProvider.settingsPanel!!.views!!.root
        // One second of idling lets the panel's opening settle before the fades.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The fade-in starts right after the fade-out, so the fade-out's end must not hide the
        // view.
        ViewFades.fadeOutWithDefaults(root, null, 6)
        ViewFades.fadeIn(root, 6)
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        // After a further second both fades have run, and the panel must still be shown.
        assertTrue(root.isShown)
    }

    @Test
    fun syncPlaylistAutomaticallyTurnsOnTheStartsBackgroundSync() = withSettings { activity, key ->
        val vm = activity.viewModel()
        // The general section's header, opened; its third row is the playlist's automatic sync, off until switched on.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(3) { key(KeyEvent.KEYCODE_DPAD_DOWN) }
        // The setting is off before the row is switched.
        assertFalse(fixture.call(vm) { vm.cacheStore.epgSettings.lazySyncEnabled.first() })
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // OK on the row turns the stored setting on.
        assertTrue(fixture.idleUntil { fixture.call(vm) { vm.cacheStore.epgSettings.lazySyncEnabled.first() } })
    }

    @Test
    fun theEpgSectionsValuesReachTheGuideAndTheChannelList() = withSettings { activity, key ->
        val guide = activity.epgFlowCoordinator.epgPanel!!
        // The EPG section's header, opened; its fifth row is the programmes in the channel list, then auto scroll and the text size.
        repeat(2) { key(KeyEvent.KEYCODE_DPAD_DOWN) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(5) { key(KeyEvent.KEYCODE_DPAD_DOWN) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // OK on the programmes row makes the channel adapter compact.
        assertTrue(fixture.idleUntil { activity.channelAdapter.isCompact })
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        // The guide's day count is 0 before the auto scroll row is changed.
        assertEquals(0, guide.visibleDayCount)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // After OK on auto scroll and on the text size, the guide shows five days and an 18f
        // description size.
        assertTrue(fixture.idleUntil { guide.visibleDayCount == 5 && guide.descriptionTextSize == 18f })
    }

    @Test
    fun thePinIsSetThenChangedOnlyAfterTheCurrentOne() = withSettings { activity, key ->
        val vm = activity.viewModel()
        // Reads the stored PIN, or null when none is stored.
        fun stored() = fixture.call(vm) { vm.cacheStore.dataStore.data.first() }[ProfileSettingsController.PARENTAL_PIN]
        // Digit key codes are consecutive, so '5' gives KEYCODE_0 + 5, which is KEYCODE_5.
        fun type(pin: String) = pin.forEach { key(KeyEvent.KEYCODE_0 + (it - '0')) }
        // The safety section's header, opened; its second row is the PIN.
        repeat(4) { key(KeyEvent.KEYCODE_DPAD_DOWN) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        repeat(2) { key(KeyEvent.KEYCODE_DPAD_DOWN) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // The PIN is typed twice, first to enter it and then to confirm it.
        type("1234")
        type("1234")
        val setup = activity.controllerProvider.pinSetup!!
        // Once set, the PIN is stored, the card is closed and parentalPinSet is true.
        assertTrue(fixture.idleUntil { stored() == "1234" && !setup.isShown() && vm.parentalPinSet.value })

        // OK on the PIN row with a PIN already set starts a change at the old-PIN step.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(PinChangeStep.ChangeOld, setup.step)
        type("9999")
        // A wrong old PIN shows pin_wrong.
        assertTrue(fixture.idleUntil { setup.status.text.toString() == activity.getString(R.string.pin_wrong) })
        // The card stays open on the old-PIN step.
        assertTrue(setup.isShown() && setup.step == PinChangeStep.ChangeOld)
        type("1234")
        // The right old PIN moves on to the new-PIN step.
        assertTrue(fixture.idleUntil { setup.step == PinChangeStep.ChangeNew })
        // The new PIN is also typed twice, to enter and then confirm it.
        type("5678")
        type("5678")
        // The card closes once the new PIN is stored, in a coroutine on the main looper.
        assertTrue(fixture.idleUntil { stored() == "5678" && !setup.isShown() })
    }
}

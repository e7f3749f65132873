/*
 * Walks MainActivity's menu with D-pad and colour keys against the stub backend: changing the
 * server, a refused package purchase, and a channel-sort profile that is saved, listed again and
 * applied. Each check waits with idleUntil on view-model state or on texts read from the decor
 * view by fixture.texts. The key sequences therefore depend on the order of the menu's rows and
 * the stub's data.
 */
package com.example.teamplayer.ui

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.KeyEvent.KEYCODE_MENU
import android.view.KeyEvent.KEYCODE_PROG_RED
import com.example.teamplayer.model.ModelFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServersAccountProfilesTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun choosingAnotherServerMovesTheAccountOnTheStub() = fixture.startedActivity { activity ->
        val vm = activity.viewModel()
        // MENU, one row down and OK open the server panel.
        fixture.press(activity, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { activity.controllerProvider.serverPanel?.isShown() == true })
        // RIGHT moves to the next server and OK chooses it; the stub then reports the account on
        // server "2".
        fixture.press(activity, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // The account read back from the stub after the change's sync (which no longer waits on the sync lock forever).
        assertTrue(fixture.idleUntil { vm.userProfile.value?.serverId == "2" })
        // The timer UI must also stop running after the change.
        assertTrue(fixture.idleUntil { !vm.timerUiController.running.value })
        // A change the stub refuses leaves no server change pending.
        assertTrue(fixture.call(vm) { vm.changeServer("9") }.isFailure)
        assertFalse(vm.recordingMenuFlow.serverChangePending.get())
    }

    @Test
    fun aPurchaseForAnUnpaidAccountIsRefusedOnScreen() = fixture.startedActivity { activity ->
        val shown = { fixture.texts(activity.window.decorView) }
        fixture.press(activity, KEYCODE_MENU, KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { "Basic: 4.99 USD" in shown() && "Premium: 9.99 USD" in shown() })
        // The package cancelled on the account's screen leaves the account unpaid; buying one is refused for want of balance.
        fixture.press(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { "Package cancelled" in shown() && "No active package" in shown() })
        // Back up three rows to the packages, and OK buys one, which fails for lack of balance.
        fixture.press(activity, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { "Not enough balance" in shown() })
    }

    @Test
    fun aSavedSortProfileIsListedAgainAndApplyingItReordersTheChannels() = fixture.startedActivity { activity ->
        val vm = activity.viewModel()
        val shown = { fixture.texts(activity.window.decorView) }
        fixture.press(activity, KEYCODE_MENU, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { "Slot 1: empty" in shown() })
        // DOWN to slot 1 and RED saves the current order there as Profile 1.
        fixture.press(activity, KEYCODE_DPAD_DOWN, KEYCODE_PROG_RED)
        assertTrue(fixture.idleUntil { "Slot 1: Profile 1" in shown() })
        // The reverse of the current order, taken before the save so that applying it shows a
        // change.
        val reversed = vm.visibleChannels.value.reversed()
        // Slot 2 is saved directly through the sync controller with the channels' backend ids.
        fixture.call(vm) { vm.syncController.saveProfile(2, "Reversed", reversed.map { it.backendId }) }
        // Reopened, the screen lists both slots as the stub keeps them, and OK on the second applies its order.
        fixture.press(activity, KEYCODE_BACK, KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { "Slot 1: Profile 1" in shown() && "Slot 2: Reversed" in shown() })
        // Two rows down reach slot 2, and OK applies its order.
        fixture.press(activity, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // The visible channels must now be in the saved reverse order, compared by id.
        assertTrue(fixture.idleUntil { vm.visibleChannels.value.map { it.id } == reversed.map { it.id } })
        assertEquals(2, vm.captchaTask.value)
    }
}

/*
 * Opens the login overlay on MainActivity and enters a code the stub backend refuses, then the
 * code the stub issues for this device. It checks the status text after each attempt and that the
 * login state ends as Authenticated.
 */
package com.example.teamplayer.ui

import android.view.KeyEvent
import android.widget.TextView
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.Authenticated
import unnamed.DeviceInfo
import unnamed.ScreenId

@RunWith(RobolectricTestRunner::class)
class LoginOverlayTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun aWrongCodeShowsTheErrorAndTheIssuedCodeSignsIn() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            vm.screenState.value = ScreenId.Login
            fixture.idleUntil { activity.findViewById<TextView>(R.id.tvStatus)?.isShown == true }
            val status = activity.findViewById<TextView>(R.id.tvStatus)!!
            assertEquals(activity.getString(R.string.login_enter_code), status.text.toString())
            // Sends only ACTION_DOWN straight to panelCoord.handleKey, bypassing the activity, and
            // returns whether the key was taken.
            fun key(code: Int) = activity.panelCoord.handleKey(KeyEvent(KeyEvent.ACTION_DOWN, code))

            // Six presses of the focused top-left key enter 111111, which the backend refuses.
            repeat(6) { assertTrue(key(KeyEvent.KEYCODE_DPAD_CENTER)) }
            val login = activity.panelCoord.overlays.loginOverlay!!
            assertTrue(fixture.idleUntil { status.text.toString() == activity.getString(R.string.login_code_invalid) })
            // A refused code clears the entered digits, so the next code starts from empty.
            assertEquals(0, login.enteredDigits.size)

            val code = fixture.backend.api.issueLoginCode(DeviceInfo(activity).id)
            // Maps each digit to its key code: '7' gives KEYCODE_0 + 7, which is KEYCODE_7 because
            // Android numbers KEYCODE_0 to KEYCODE_9 consecutively.
            code.forEach { key(KeyEvent.KEYCODE_0 + (it - '0')) }
            assertTrue(fixture.idleUntil { vm.loginState.value is Authenticated })
        }
    }
}

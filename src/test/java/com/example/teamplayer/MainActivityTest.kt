package com.example.teamplayer

import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.MediaFiles
import com.example.teamplayer.stub.StubBackend
import com.example.teamplayer.stub.api
import java.net.URI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AccountManager
import unnamed.DeviceInfo
import unnamed.RemoteApi

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun startsSignedOutOnTheKeypadAndOnceSignedInPlaysWithTheOsd() {
        // This device's account on the stub is paid and its onboarding done; the app starts signed out.
        fixture.completeOnboarding(fixture.signIn())
        AccountManager(fixture.app, DeviceInfo(fixture.app), RemoteApi(fixture.app)).signOut()
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            assertTrue(fixture.idleUntil { activity.findViewById<View>(R.id.keypad)?.isShown == true })
            assertEquals(4, activity.requireViewById<ViewGroup>(R.id.keypad).childCount)
            assertEquals(activity.getString(R.string.login_enter_code), activity.requireViewById<TextView>(R.id.tvStatus).text.toString())

            fixture.backend.api.issueLoginCode(DeviceInfo(activity).id).forEach { digit ->
                for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, KeyEvent.KEYCODE_0 + (digit - '0')))
            }
            val vm = activity.viewModel()
            val osd = activity.requireViewById<View>(R.id.osdFrame)
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
            // The OSD shows for its timeout as the channel switches, while the player may still be preparing.
            assertTrue(fixture.idleUntil { osd.isShown && fixture.texts(osd).contains(vm.currentChannel.value?.name) })
            assertTrue(fixture.idleUntil { fixture.readyOrEnded(vm.playbackController.player) })
        }
    }

    @Test
    fun leavingTheAppWhilePlayingEntersPictureInPicture() {
        fixture.completeOnboarding(fixture.signIn())
        shadowOf(fixture.app.packageManager).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true)
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
            // The next channel streams ten minutes, so it still plays as the user leaves: Robolectric's audio sink runs
            // ahead of real time, and the stub's own minute could end before the wait saw it playing.
            val stream = MediaFiles.wav(600)
            fixture.backend.route(URI(vm.visibleChannels.value[1].streamUrl).path) { StubBackend.Response(200, "audio/wav", stream) }
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
            assertTrue(fixture.idleUntil { vm.playbackController.player?.isPlaying == true })
            controller.userLeaving()
            assertTrue(activity.isInPictureInPictureMode)
        }
    }

    @Test
    fun startOnBootGuidesThroughItsStepsAndTheNextBootOpensTheApp() = fixture.startedActivity { activity ->
        fun shown() = fixture.texts(activity.requireViewById(R.id.root))
        val down = KeyEvent.KEYCODE_DPAD_DOWN
        val ok = KeyEvent.KEYCODE_DPAD_CENTER
        // The settings (MENU, the settings item), the general section and its Start on boot row, switched on.
        fixture.press(activity, KeyEvent.KEYCODE_MENU, down, down, down, down, down, ok)
        assertTrue(fixture.idleUntil { activity.controllerProvider.settingsPanel?.views?.root?.isShown == true })
        fixture.press(activity, ok, down, down, ok)
        assertTrue(activity.getString(R.string.autostart_step_overlay) in shown())
        // OK opens the system's setting for the app and goes on to the last step; OK there closes the guidance.
        fixture.press(activity, ok)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertTrue(fixture.idleUntil { activity.getString(R.string.autostart_step_done) in shown() })
        fixture.press(activity, ok)
        assertTrue(fixture.idleUntil { activity.getString(R.string.autostart_step_done) !in shown() })

        fixture.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertTrue(fixture.idleUntil { shadowOf(fixture.app).nextStartedActivity?.component?.className == MainActivity::class.java.name })
    }
}

package com.example.teamplayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.example.teamplayer.stub.StubBackend
import com.example.teamplayer.stub.api
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.ApiSettings
import unnamed.DeviceInfo
import unnamed.SelectActionLambda
import unnamed.SettingsRepository

/**
 * The start command (README): launches MainActivity under Robolectric on a 1920x1080 TV screen,
 * presses the keys of -Dkeys (KeyEvent names without KEYCODE_, comma-separated; HOLD_<name> holds the key for a
 * long press; CODE types the login code the stub issued for this device, digit by digit), prints the texts on screen after each key and
 * at the end, and writes the window to -Dscreenshot (target/screenshot.png). With -Dpaid=true the run
 * marks the signed-in account paid on the stub, as a test's own call does. UPDATE in -Dkeys offers an app
 * update (version 5) on the stub, as a test's own offerUpdate does, and presses nothing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class AppRunner {

    @Test
    fun run() {
        // The app reaches the stub backend through its settings: the API's hosts, the playlist and the EPG.
        val stub = StubBackend.start()
        val settings = SettingsRepository(ApplicationProvider.getApplicationContext())
        runBlocking {
            settings.dataStore.edit { it[ApiSettings.PRIMARY_URL] = stub.baseUrl }
            settings.edit(SelectActionLambda(5, null, "${stub.baseUrl}/playlist.m3u"))
            settings.edit(SelectActionLambda(4, null, "${stub.baseUrl}/epg.xml"))
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.windowFocusChanged(true)
        val decor = controller.get().window.decorView
        settle()
        val paid = System.getProperty("paid") == "true"
        var marked = false
        val keys = System.getProperty("keys").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        keys.flatMap { key ->
            if (key != "CODE") listOf(key)
            else stub.api.issueLoginCode(DeviceInfo(ApplicationProvider.getApplicationContext()).id)
                .also { println("login code issued for this device: $it") }.map { it.toString() }
        }.forEach { name ->
            if (name == "UPDATE") {
                stub.api.offerUpdate(5, mandatory = false)
                println("update 5 offered on the stub")
                return@forEach
            }
            val code = KeyEvent.keyCodeFromString("KEYCODE_" + name.removePrefix("HOLD_"))
            require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key $name" }
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                val now = SystemClock.uptimeMillis()
                decor.viewRootImpl.dispatchInputEvent(KeyEvent(now, now, action, code, 0))
                shadowOf(Looper.getMainLooper()).idle()
                // A held key repeats, as a remote's does: its first repeat is the long press.
                if (name.startsWith("HOLD_") && action == KeyEvent.ACTION_DOWN) {
                    decor.viewRootImpl.dispatchInputEvent(KeyEvent.changeFlags(KeyEvent(now, now + 500, action, code, 1), KeyEvent.FLAG_LONG_PRESS))
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
            settle()
            val account = controller.get().viewModel().userProfile.value?.id
            if (paid && !marked && account != null) {
                stub.api.markPaid(account)
                marked = true
                println("account $account marked paid on the stub")
            }
            println("pressed $name: " + texts(decor).joinToString(" | "))
        }
        println("--- texts on screen ---")
        texts(decor).forEach(::println)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
        stub.close()
    }

    /** 1.5 s of the main looper, no faster than real time, while network work and the player run on their threads. */
    private fun settle() = repeat(150) {
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

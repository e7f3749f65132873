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
import unnamed.SelectActionLambda
import unnamed.SettingsRepository

/**
 * The start command (README): launches MainActivity under Robolectric on a 1920x1080 TV screen,
 * presses the keys of -Dkeys (KeyEvent names without KEYCODE_, comma-separated), prints the texts
 * on screen and writes the window to -Dscreenshot (target/screenshot.png).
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
        System.getProperty("keys").orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }.forEach { name ->
            val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
            require(code != KeyEvent.KEYCODE_UNKNOWN) { "unknown key $name" }
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                val now = SystemClock.uptimeMillis()
                decor.viewRootImpl.dispatchInputEvent(KeyEvent(now, now, action, code, 0))
                shadowOf(Looper.getMainLooper()).idle()
            }
            println("pressed $name")
            settle()
        }
        println("--- texts on screen ---")
        printTexts(decor)
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot", "target/screenshot.png")).absoluteFile
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
        stub.close()
    }

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500))

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}

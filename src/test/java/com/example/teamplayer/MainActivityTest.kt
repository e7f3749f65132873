package com.example.teamplayer

import android.view.SurfaceView
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchShowsThePlayerScreen() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val surface = activity.findViewById<SurfaceView>(R.id.videoSurface)
            assertNotNull(surface)
            assertTrue(surface!!.isShown)
            assertNotNull(activity.findViewById(R.id.overlayContainer))
        }
    }
}

/*
 * Drives MainActivity under Robolectric against the fixture's stub backend. The first test checks
 * that playing the selected channel binds the player to the activity's own video surface and
 * raises the OSD, and that BACK is handled once and then declined. Two smaller tests check the
 * order in which DrawingGroup combines matrices, and that GlobalLifecycle replays lifecycle
 * callbacks to a newly added observer.
 */
package com.example.teamplayer.shell

import android.graphics.Canvas
import android.graphics.Matrix
import android.view.SurfaceView
import androidx.lifecycle.LifecycleOwner
import android.view.View
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import androidx.lifecycle.DefaultLifecycleObserver
import unnamed.DrawingContext
import unnamed.DrawingGroup
import unnamed.DrawingNode
import unnamed.GlobalLifecycle
import unnamed.ScreenId

/** The player shell (installActions): the playing channel's video on the surface with the OSD over it, and BACK. */
@RunWith(RobolectricTestRunner::class)
class PlaybackShellTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun playedChannelShowsOnTheSurfaceWithTheOsd() {
        fixture.completeOnboarding(fixture.signIn())
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            val osdFrame = activity.requireViewById<View>(R.id.osdFrame)
            // Waits for the stub's five channels, so playSelectedChannel has a channel to play.
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
            assertTrue(vm.playSelectedChannel())
            // Player creation, the current channel and the OSD appear asynchronously, so all three
            // are awaited together.
            assertTrue(fixture.idleUntil { vm.playbackController.player != null && vm.currentChannel.value != null && osdFrame.visibility == View.VISIBLE })
            // The check is for the same instance, not just an equal one: the controller draws on
            // the layout's videoSurface.
            assertSame(activity.findViewById<SurfaceView>(R.id.videoSurface), vm.playbackController.surfaceView)
            assertNotNull(activity.panelCoord.overlays.osd!!.osdView)
            assertEquals(ScreenId.Osd, vm.screenState.value)

            // BACK closes the OSD, then leaves the bare video to the activity.
            assertTrue(activity.playerState().handleBack())
            // The OSD hides asynchronously, so the second BACK must wait to see the bare video,
            // where false means the player state leaves the key unhandled.
            assertTrue(fixture.idleUntil { osdFrame.visibility == View.GONE })
            assertFalse(activity.playerState().handleBack())
        }
    }

    @Test
    fun aGroupDrawsItsChildrenUnderItsParentsMatrixThenItsOwn() {
        var drawnWith: Matrix? = null
        // Records the matrix handed to the child, copied because only its value at draw time is
        // checked.
        val child = object : DrawingNode() {
            override fun draw(matrix: Matrix, context: DrawingContext, alpha: Int, canvas: Canvas) {
                drawnWith = Matrix(matrix)
            }
        }
        val group = DrawingGroup(arrayListOf(child), Matrix().apply { setScale(2f, 2f) })
        // The child should get the parent's translate, then the group's scale. So (1,1) scales to
        // (2,2) and shifts to (12,2); the opposite order would give (22,2).
        group.draw(Matrix().apply { setTranslate(10f, 0f) }, DrawingContext(), 255, Canvas())
        val point = floatArrayOf(1f, 1f)
        drawnWith!!.mapPoints(point)
        assertEquals(listOf(12f, 2f), point.toList())
    }

    @Test
    fun theGlobalLifecycleResumesTheObserversItTakes() {
        val events = mutableListOf<String>()
        // Adding the observer alone must deliver create, start and resume in that order, with no
        // lifecycle event sent by the test.
        GlobalLifecycle.INSTANCE.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) { events += "create" }
            override fun onStart(owner: LifecycleOwner) { events += "start" }
            override fun onResume(owner: LifecycleOwner) { events += "resume" }
        })
        assertEquals(listOf("create", "start", "resume"), events)
    }
}

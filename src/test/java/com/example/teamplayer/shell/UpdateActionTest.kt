package com.example.teamplayer.shell

import com.example.teamplayer.MainActivity
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.api
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.DownloadFailed
import unnamed.PanelCoordinator
import unnamed.UpdateAction
import unnamed.installActions

/** The update card's download (UpdateAction 0 on overlayCoord): only an HTTPS package from a trusted host is fetched. */
@RunWith(RobolectricTestRunner::class)
class UpdateActionTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun plainHttpPackageIsRefusedUnfetched() {
        fixture.signIn()
        fixture.backend.api.offerUpdate(4, mandatory = false)
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            activity.panelCoord = PanelCoordinator()
            installActions(activity)
            val vm = activity.viewModel()
            vm.checkForUpdates()
            assertTrue(fixture.idleUntil { vm.updateInfo.value != null })

            UpdateAction(activity.overlayCoord, 0).run()
            val download = vm.updateManager.coordinator
            assertTrue(download.state.value is DownloadFailed)
            assertFalse(download.started.get())
            assertEquals(0, fixture.backend.requests.count { "/update/" in it })
        }
    }
}

package com.example.teamplayer.shell

import com.example.teamplayer.MainActivity
import com.example.teamplayer.model.ModelFixture
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.DownloadFailed
import unnamed.OverlayAction
import unnamed.TrustedHosts
import unnamed.UpdateInfo

/** The update card's download (OverlayAction 0 on overlayCoord): only an HTTPS package from a trusted host is fetched. */
@RunWith(RobolectricTestRunner::class)
class OverlayActionTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun plainHttpPackageIsRefusedUnfetched() {
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            // The card's update, its package on the stub's own (trusted) host but over plain HTTP.
            vm.updateManager.updateInfoState.value = UpdateInfo(4, "4", false, "${fixture.backend.baseUrl}/update/app.apk", null)
            TrustedHosts.HOSTS.add(fixture.backend.baseUrl.toHttpUrl().host)

            OverlayAction(activity.overlayCoord, 0).run()
            val download = vm.updateManager.coordinator
            assertTrue(download.state.value is DownloadFailed)
            assertFalse(download.started.get())
            assertEquals(0, fixture.backend.requests.count { "/update/" in it })
        }
    }
}

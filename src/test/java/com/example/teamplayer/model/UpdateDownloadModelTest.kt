/*
 * Each test signs in, has the stub offer version 4 and takes the update info from the view model's
 * check. It then launches the download task by hand on the update manager's scope, after setting
 * the coordinator's started flag and state. The helper waits for the flag to go false before it
 * reads the end state. The coordinator's verified update and APK file show whether the package was
 * kept.
 */
package com.example.teamplayer.model

import com.example.teamplayer.stub.api
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.DownloadFailed
import unnamed.DownloadStarting
import unnamed.DownloadTask
import unnamed.InstallReady
import unnamed.PlayerViewModel
import unnamed.UpdateInfo

/** The update's download: from the API's host, checked against its SHA-256 before it may be installed. */
@RunWith(RobolectricTestRunner::class)
class UpdateDownloadModelTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /** The update the provider offers, as the view model's check finds it. */
    private fun offered(vm: PlayerViewModel): UpdateInfo {
        fixture.backend.api.offerUpdate(4, mandatory = false)
        vm.checkForUpdates()
        check(fixture.idleUntil { vm.updateInfo.value != null })
        return vm.updateInfo.value!!
    }

    /** Starts the download as the update card's action does (OverlayAction 0, held out with the overlay coordinator); its end state. */
    private fun download(vm: PlayerViewModel, url: String, info: UpdateInfo): Any? {
        val manager = vm.updateManager
        val download = manager.coordinator
        download.started.set(true)
        download.state.value = DownloadStarting
        download.downloadJob = manager.scope.launch(block = DownloadTask(url, download, info, null, 0))
        check(fixture.idleUntil { !download.started.get() })
        return download.state.value
    }

    @Test
    fun offeredPackageIsDownloadedAndVerified() {
        fixture.signIn()
        val vm = fixture.viewModel()
        val info = offered(vm)
        assertEquals(InstallReady, download(vm, info.apkUrl, info))
        assertEquals(info, vm.updateManager.coordinator.verifiedUpdate)
        assertTrue(vm.updateManager.coordinator.apkFile().isFile)
    }

    @Test
    fun wrongChecksumAndUntrustedHostAreRefused() {
        fixture.signIn()
        val vm = fixture.viewModel()
        val info = offered(vm)
        val download = vm.updateManager.coordinator

        // A changed sha256 must fail the download and leave neither a verified update nor an APK
        // file.
        assertTrue(download(vm, info.apkUrl, info.copy(sha256 = "0".repeat(64))) is DownloadFailed)
        assertNull(download.verifiedUpdate)
        assertFalse(download.apkFile().exists())

        // The new URL keeps the path and port but names the host localhost. The stub's count of
        // /update/ requests staying the same shows the task refused it without fetching anything.
        val fetched = fixture.backend.requests.count { "/update/" in it }
        val elsewhere = info.apkUrl.toHttpUrl().newBuilder().host("localhost").build().toString()
        assertTrue(download(vm, elsewhere, info) is DownloadFailed)
        assertEquals(fetched, fixture.backend.requests.count { "/update/" in it })
        assertNull(download.verifiedUpdate)
    }
}

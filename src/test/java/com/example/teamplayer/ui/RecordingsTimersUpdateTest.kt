/*
 * Runs MainActivity under Robolectric through three flows. The first is a live recording that asks
 * for a storage folder and is then played from the recordings group. The second is a timer that
 * shows its card and switches channel when its programme starts. The third is an update card whose
 * own download is refused by the stub's plain HTTP, while a package fetched through DownloadTask
 * reaches the installer. Every test goes through started, which tunes a channel and waits for its
 * EPG before handing over the activity, so each flow begins with a current channel and programmes.
 */
package com.example.teamplayer.ui

import android.content.Intent
import android.view.KeyEvent
import com.example.teamplayer.MainActivity
import com.example.teamplayer.model.ModelFixture
import com.example.teamplayer.stub.api
import java.io.File
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.DownloadFailed
import unnamed.DownloadTask
import unnamed.EpgProgram
import unnamed.InstallReady
import unnamed.PendingAction
import unnamed.RecordingService
import unnamed.ScreenId

/** Through MainActivity's keys: a recording, a timer, the app update. */
@RunWith(RobolectricTestRunner::class)
class RecordingsTimersUpdateTest {
    /**
     * A new fixture for each test, closed after each one.
     */
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /**
     * One key press through the fixture, written as activity.key(code) in the tests.
     */
    private fun MainActivity.key(code: Int) = fixture.press(this, code)

    /**
     * Wraps startedActivity: CHANNEL_UP first, then a wait until a channel is current and the EPG
     * is not empty, since the recording and the timer both need them.
     */
    private fun started(test: (MainActivity) -> Unit) = fixture.startedActivity { activity ->
        val vm = activity.viewModel()
        activity.key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertTrue(fixture.idleUntil { vm.currentChannel.value != null && vm.epgPrograms.value.isNotEmpty() })
        test(activity)
    }

    @Test
    fun aLiveRecordingWritesAFileThatTheRecordingsListShowsAndPlays() = started { activity ->
        val vm = activity.viewModel()
        val picker = activity.recordingStoragePickerController
        // No storage is set: RECORD asks for one first, OK records there.
        activity.key(KeyEvent.KEYCODE_MEDIA_RECORD)
        // With no storage set, RECORD opens the storage picker rather than recording.
        assertTrue(picker.isOpen())
        // Read before OK: the folder that OK confirms and where the file must be written.
        val chosen = picker.pendingPath
        activity.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // The single recording must sit directly in the chosen folder and its file must not be
        // empty.
        assertTrue(fixture.idleUntil { vm.recordingFlow.recordings.value.isNotEmpty() })
        val recording = vm.recordingFlow.recordings.value.single()
        assertEquals(chosen, File(recording.file).parent)
        assertTrue(File(recording.file).length() > 0)
        // The recording runs in RecordingService, started on the application; nextStartedService
        // takes the next recorded service start.
        assertEquals(RecordingService::class.java.name, shadowOf(activity.application).nextStartedService.component!!.className)

        // Selecting this group lists the recordings as channels, so the single entry bears the
        // recording's title.
        vm.selectGroup("__recordings__")
        assertTrue(fixture.idleUntil { vm.visibleChannels.value.singleOrNull()?.name == recording.title })
        // The screen state is set directly to the list, so that OK plays the selected entry.
        vm.screenState.value = ScreenId.Channels
        activity.key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(recording, vm.playingRecording.value)
        // The player reads the recorded file (a short one may already have ended).
        assertTrue(fixture.idleUntil { fixture.readyOrEnded(vm.playbackController.player) })
        // Only the path parts are compared, the player's item against the file's URI path.
        assertEquals(File(recording.file).toURI().path, vm.playbackController.player!!.currentMediaItem!!.localConfiguration!!.uri.path)
        activity.key(KeyEvent.KEYCODE_MEDIA_STOP)
        // STOP ends the recording's playback and clears playingRecording.
        assertNull(vm.playingRecording.value)
    }

    @Test
    fun aTimerShowsItsCardAndSwitchesChannelAtItsStart() = started { activity ->
        val vm = activity.viewModel()
        // Any channel other than the current one, so that the switch can be observed.
        val target = vm.visibleChannels.value.first { it != vm.currentChannel.value }
        // The programme starts three seconds from now and lasts a minute, so its start falls
        // within the test's waits.
        val start = System.currentTimeMillis() + 3_000
        val program = EpgProgram(target.epgId!!, "Timer programme", null, null, start, start + 60_000)
        // add is launched in the view model's scope without waiting; the waits below see its
        // effects.
        vm.viewModelScope.launch { vm.timerRepository.add(program, target, 1) }
        // The timer's card becomes visible before the switch, with the programme's title.
        assertTrue(fixture.idleUntil { activity.timerUiCtrl.panel?.visible == true })
        assertEquals("Timer programme", activity.timerUiCtrl.panel!!.titleView!!.text.toString())
        // At the programme's start the current channel becomes the timer's channel.
        assertTrue(fixture.idleUntil { vm.currentChannel.value == target })
    }

    @Test
    fun anUpdateFromAnUntrustedHostIsRefusedAndAVerifiedFileReachesTheInstaller() = started { activity ->
        val vm = activity.viewModel()
        // The stub offers an optional update, which checkForUpdates then finds.
        fixture.backend.api.offerUpdate(5, mandatory = false)
        vm.checkForUpdates()
        // Both the Update screen state and its overlay must be present before OK.
        assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.Update && activity.panelCoord.overlays.updateOverlay != null })
        val download = vm.updateManager.coordinator
        // The stub serves plain HTTP: the card's download refuses it and offers a retry.
        activity.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // OK starts the card's download, which refuses the plain-HTTP URL and ends in
        // DownloadFailed.
        assertTrue(fixture.idleUntil { download.state.value is DownloadFailed })
        // No request reached the stub's update path, so the refusal came before any fetch.
        assertEquals(0, fixture.backend.requests.count { "/update/" in it })

        // The package the stub served, fetched and verified as the download does: OK installs it.
        val info = vm.updateInfo.value!!
        // The same DownloadTask the download uses, launched in the update manager's scope on the
        // offered apkUrl and kept as the coordinator's downloadJob.
        download.downloadJob = vm.updateManager.scope.launch(block = DownloadTask(info.apkUrl, download, info, null, 0))
        // OK once the card offers the install (its redraw follows the download's state).
        assertTrue(fixture.idleUntil { download.state.value == InstallReady && activity.panelCoord.overlays.updateOverlay?.pendingAction == PendingAction.INSTALL })
        activity.key(KeyEvent.KEYCODE_DPAD_CENTER)
        // nextStartedActivity takes the intent the install started.
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull(intent)
        // A view intent for an APK whose data is a URI from the app's file provider authority.
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        assertEquals("com.example.teamplayer.fileprovider", intent.data!!.authority)
    }
}

package com.example.teamplayer.ui

import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.datastore.preferences.core.edit
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import com.example.teamplayer.model.ModelFixture
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import kotlinx.coroutines.runBlocking
import unnamed.ArchiveSession
import unnamed.EpgProgram
import unnamed.PanelSettings
import unnamed.PauseSnapshot
import unnamed.PlayerViewModel
import unnamed.ProgramAdapter
import unnamed.ScreenId
import unnamed.TimeshiftSession

/** Live playback, the OSD, the EPG panel, archive and reminders through MainActivity's keys. */
@RunWith(RobolectricTestRunner::class)
class LivePlaybackTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /** Signs in, starts the activity and plays World News (the catch-up channel) with CHANNEL_UP. */
    private fun onWorldNews(shown: (MainActivity, PlayerViewModel) -> Boolean = { _, _ -> true }, block: (MainActivity, PlayerViewModel, (Int) -> Unit) -> Unit) {
        fixture.completeOnboarding(fixture.signIn())
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            val vm = activity.viewModel()
            val key = { code: Int -> for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, code)) }
            assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 && vm.epgPrograms.value[vm.visibleChannels.value[1].epgId].orEmpty().isNotEmpty() })
            key(KeyEvent.KEYCODE_CHANNEL_UP)
            assertTrue(fixture.idleUntil { vm.currentChannel.value?.name == "World News" && shown(activity, vm) })
            assertTrue(fixture.idleUntil { fixture.readyOrEnded(vm.playbackController.player) })
            block(activity, vm, key)
        }
    }

    private fun uri(vm: PlayerViewModel) = vm.playbackController.player?.currentMediaItem?.localConfiguration?.uri.toString()

    /** The archive's start (utc=, in seconds) in the playing address, 0 on live. */
    private fun utc(vm: PlayerViewModel) = Regex("utc=(\\d+)").find(uri(vm))?.groupValues?.get(1)?.toLong() ?: 0L

    private fun guideRows(activity: MainActivity) = activity.epgFlowCoordinator.programAdapter!!

    /** GUIDE, then from the programme on air to the one before, which is returned. */
    private fun guidePast(activity: MainActivity, key: (Int) -> Unit): EpgProgram {
        key(KeyEvent.KEYCODE_GUIDE)
        val rows = guideRows(activity)
        assertTrue(fixture.idleUntil { rows.selectedIndex >= 0 })
        return toPast(rows, key)
    }

    /** UP, or in the day's first hour yesterday's page (LEFT, its first row selected): a programme that has ended. */
    private fun toPast(rows: ProgramAdapter, key: (Int) -> Unit): EpgProgram {
        key(if (rows.selectedIndex == 0) KeyEvent.KEYCODE_DPAD_LEFT else KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(fixture.idleUntil { rows.row(rows.selectedIndex)?.target?.let { it.endMs <= System.currentTimeMillis() } == true })
        return rows.row(rows.selectedIndex)!!.target
    }

    @Test
    fun channelUpPlaysTheNextChannelAndTheOsdShowsItsNameAndProgramme() = onWorldNews({ activity, vm ->
        val titles = vm.epgPrograms.value[vm.currentChannel.value!!.epgId]!!.map { it.title }
        fixture.texts(activity.requireViewById(R.id.osdFrame)).let { it.contains("World News") && it.any { text -> text in titles } }
    }) { _, _, _ -> }

    @Test
    fun theGuideListsTheProgrammesAndOkOnAPastOnePlaysItsArchive() = onWorldNews { activity, vm, key ->
        key(KeyEvent.KEYCODE_GUIDE)
        val panel = activity.requireViewById<View>(R.id.epgPanelRoot)
        val rows = guideRows(activity)
        assertTrue(fixture.idleUntil { panel.isShown && rows.row(rows.selectedIndex)?.target?.title in fixture.texts(panel) })
        // The panel's toggle closes the guide it shows, and opens it again.
        val epg = activity.epgFlowCoordinator.epgPanel!!
        epg.togglePanel()
        assertFalse(panel.isShown)
        epg.togglePanel()
        assertTrue(fixture.idleUntil { panel.isShown })
        val past = toPast(rows, key)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { (vm.archiveState.value as? ArchiveSession)?.program == past && uri(vm).contains("utc=${past.startMs / 1000}") })
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(fixture.idleUntil { vm.archiveState.value !is ArchiveSession && !uri(vm).contains("utc=") })
    }

    @Test
    fun anArchiveProgrammeSeeksInsideItselfAndItsBookmarkIsOfferedWhenPlayedAgain() = onWorldNews { activity, vm, key ->
        fun utc() = utc(vm)
        val past = guidePast(activity, key)
        val rows = guideRows(activity)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { utc() == past.startMs / 1000 })
        // RIGHT seeks on inside the programme's archive (the stream restarts 10 s on), not into live.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(fixture.idleUntil { utc() >= past.startMs / 1000 + 10 && (vm.archiveState.value as? ArchiveSession)?.program == past })
        key(KeyEvent.KEYCODE_BACK)
        assertTrue(fixture.idleUntil { vm.archiveState.value !is ArchiveSession && !uri(vm).contains("utc=") })
        val mark = fixture.call(vm) { vm.findArchiveBookmark(vm.currentChannel.value, past) }!!
        // Played again, the programme offers its bookmark first; OK continues from it.
        key(KeyEvent.KEYCODE_GUIDE)
        assertTrue(fixture.idleUntil { rows.row(rows.selectedIndex) != null })
        if ((0 until rows.itemCount).none { rows.row(it)?.target == past }) key(KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(fixture.idleUntil { (0 until rows.itemCount).any { rows.row(it)?.target == past } })
        repeat(rows.selectedIndex - (0 until rows.itemCount).first { rows.row(it)?.target == past }) { key(KeyEvent.KEYCODE_DPAD_UP) }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        val offer = activity.requireViewById<View>(R.id.providerContainer)
        assertTrue(fixture.idleUntil { activity.getString(R.string.archive_from_start) in fixture.texts(offer) })
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil {
            utc() == past.startMs / 1000 && vm.playbackController.getCurrentSession()?.request?.startPositionSeconds == (mark.positionMs - past.startMs) / 1000
        })
    }

    @Test
    fun okOnAFutureProgrammeSetsAReminderShownOnItsRow() = onWorldNews { activity, vm, key ->
        // The next programme: the row below the live one, or, in the day's last hour, tomorrow's first (RIGHT).
        key(KeyEvent.KEYCODE_GUIDE)
        val rows = guideRows(activity)
        assertTrue(fixture.idleUntil { rows.selectedIndex >= 0 })
        key(if (rows.selectedIndex == rows.itemCount - 1) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(fixture.idleUntil { rows.row(rows.selectedIndex)?.target?.let { it.startMs > System.currentTimeMillis() } == true })
        val next = rows.row(rows.selectedIndex)!!.target
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { vm.timerRepository.timers.value.any { it.startTime == next.startMs } && rows.row(rows.selectedIndex)!!.showMarker })
        assertEquals(next, rows.row(rows.selectedIndex)!!.target)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(fixture.idleUntil { vm.timerRepository.timers.value.isEmpty() })
    }

    @Test
    fun theZapDirectionAndSeekStepFollowTheSettings() {
        runBlocking {
            fixture.settings.dataStore.edit { it[PanelSettings.ZAP_REVERSED] = true; it[PanelSettings.SEEK_SPEED] = "60"; it[PanelSettings.LONG_PRESS_LEFT] = "menu" }
        }
        fixture.startedActivity { activity ->
            val vm = activity.viewModel()
            // Reversed, DOWN plays the channel that UP plays otherwise (World News, which has an archive).
            fixture.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
            assertTrue(fixture.idleUntil { vm.currentChannel.value?.name == "World News" && uri(vm).endsWith(".wav") })
            // LEFT goes a minute back into the time shift.
            fixture.press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
            assertTrue(fixture.idleUntil { System.currentTimeMillis() / 1000 - utc(vm) in 55..70 })
            // Held (its first repeat a long press), LEFT opens the menu instead, and seeks no further as it is let go.
            val shifted = uri(vm)
            val down = SystemClock.uptimeMillis()
            activity.dispatchKeyEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 0))
            activity.dispatchKeyEvent(KeyEvent.changeFlags(KeyEvent(down, down + 500, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1), KeyEvent.FLAG_LONG_PRESS))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT))
            assertTrue(fixture.idleUntil { vm.screenState.value == ScreenId.Menu })
            assertEquals(shifted, uri(vm))
        }
    }

    @Test
    fun pauseThenPlayResumesBehindLive() = onWorldNews { _, vm, key ->
        val player = vm.playbackController.player!!
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(!player.playWhenReady)
        // The pause is taken to have begun two minutes ago, past the time-shift threshold.
        val archive = vm.menuManager
        archive.pauseSnapshot = PauseSnapshot(archive.pauseSnapshot.pausedAt - 120_000L, 0L)
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertTrue(fixture.idleUntil { vm.archiveState.value is TimeshiftSession && uri(vm).contains("utc=") && vm.playbackController.player!!.playWhenReady })
        assertTrue(vm.menuManager.currentPositionMs() < System.currentTimeMillis() - 100_000L)
    }
}

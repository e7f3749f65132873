/*
 * Drives archive and time-shift playback through PlayerViewModel on the stub's catch-up channel,
 * rebuilding the stub's hourly EPG programmes locally to pick a past programme. The test starts
 * the archive through the menu manager, checks the stream address and playback, and exits, which
 * must leave a bookmark. It then rewinds live into time-shift and steps the seek preview. A second
 * test checks ArchiveUrls.build for three catch-up types.
 */
package com.example.teamplayer.model

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ArchiveSession
import unnamed.ArchiveUrlKind
import unnamed.ArchiveUrls
import unnamed.Channel
import unnamed.EpgProgram
import unnamed.LiveState
import unnamed.PlayerViewModel
import unnamed.SeekMode
import unnamed.TimeshiftSession

/** Archive (catch-up) playback through PlayerViewModel against the stub's catch-up channel. */
@RunWith(RobolectricTestRunner::class)
class ArchiveModelTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    /**
     * True only when a player exists, is ready or ended, and its current media item's URI equals
     * url.
     */
    private fun PlayerViewModel.plays(url: String): Boolean {
        val player = playbackController.player ?: return false
        return fixture.readyOrEnded(player) && player.currentMediaItem?.localConfiguration?.uri.toString() == url
    }

    @Test
    fun playsAProgrammeFromTheArchiveSeeksKeepsABookmarkAndReturnsToLive() {
        val viewModel = fixture.started()
        val channel = viewModel.visibleChannels.value.first { it.hasArchive() }

        // The stub's EPG: one-hour programmes from two hours before the current hour; the first is over.
        val hour = 3_600_000L
        // Floors now to the hour, then goes back two hours: at 10:25 the first programme starts at
        // 08:00.
        val first = System.currentTimeMillis().let { it - it % hour } - 2 * hour
        // Programme i runs from first + (i - 1) hours to first + i hours, so programme(1) is
        // 08:00–09:00 and is already over.
        fun programme(i: Int) = EpgProgram(channel.epgId!!, "${channel.name} $i", "Part $i on ${channel.name}", channel.group, first + (i - 1) * hour, first + i * hour)
        val program = programme(1)

        // As the EPG panel's OK on a past programme.
        val archive = viewModel.menuManager
        assertTrue(archive.startArchive(channel, program.startMs / 1000, channel.name + " [Archive]", false, program, programme(2)))
        val session = viewModel.archiveState.value as ArchiveSession
        assertFalse(session is TimeshiftSession)
        // The address is the stream with ?utc= set to the start in seconds; the part from &lutc=
        // on is left out of the check.
        assertEquals("${channel.streamUrl}?utc=${program.startMs / 1000}", session.url.substringBefore("&lutc="))
        assertTrue(fixture.idleUntil { viewModel.plays(session.url) })

        // Exiting the archive stores a bookmark for the channel with a position inside the
        // programme and returns to LiveState.
        fixture.call(viewModel) { viewModel.exitArchive() }
        val bookmark = fixture.call(viewModel) { viewModel.findArchiveBookmark(channel, program) }
        assertNotNull(bookmark)
        assertEquals(channel.id, bookmark!!.channelId)
        assertTrue(bookmark.positionMs in program.startMs until program.endMs)
        assertSame(LiveState, viewModel.archiveState.value)
        assertTrue(fixture.idleUntil { viewModel.plays(channel.streamUrl) })

        // Rewinding live restarts the stream a minute back, in time-shift.
        val before = System.currentTimeMillis()
        // On live, a step back returns true and restarts the stream in time-shift.
        assertTrue(viewModel.seekBy(-60_000))
        assertTrue(fixture.idleUntil { viewModel.archiveState.value is TimeshiftSession })
        val shifted = viewModel.archiveState.value as TimeshiftSession
        // The shift start lies between one minute and one second before the rewind and one minute
        // before the check.
        assertTrue(shifted.startMs in before - 61_000..System.currentTimeMillis() - 60_000)
        assertTrue(fixture.idleUntil { viewModel.plays(shifted.url) })

        // In time-shift a step moves the preview at once; the stream restarts there after the pause.
        val base = viewModel.archiveSeekPreview.value!!.positionMs
        // In time-shift the step returns false: only the preview moves now, by 120 s from base.
        assertFalse(viewModel.seekBy(-120_000))
        val preview = viewModel.archiveSeekPreview.value!!
        assertEquals(SeekMode.Preview, preview.mode)
        assertEquals(base - 120_000, preview.previewPositionMs)
        // The restarted session's start is the preview floored to whole seconds: a preview of
        // 1,234,567 ms gives a start of 1,234,000.
        assertTrue(fixture.idleUntil { (viewModel.archiveState.value as? ArchiveSession)?.startMs == (base - 120_000) / 1000 * 1000 })
        assertTrue(fixture.idleUntil { viewModel.plays((viewModel.archiveState.value as ArchiveSession).url) })
    }

    @Test
    fun archiveAddressFollowsTheCatchupType() {
        // Builds a channel with the given catch-up type, source and days; its stream address stays
        // fixed.
        fun channel(type: String?, source: String?, days: Int = 3) =
            Channel(1, 1, "C", null, "http://tv/ch.ts", null, "", type, source, days)
        // Zero catch-up days gives no archive address.
        assertNull(ArchiveUrls.build(channel("default", "http://tv/ch.ts?utc={utc}", days = 0), 100, 200, ArchiveUrlKind.ClosedArchive))
        // The append type adds the source template to the stream address: start 100 and end 200
        // give s=100 and a duration of 100.
        assertEquals("http://tv/ch.ts?s=100&d=100", ArchiveUrls.build(channel("append", "?s=\${start}&d={duration}"), 100, 200, ArchiveUrlKind.ClosedArchive))
        // The shift type with no source adds ?utc= with the start to the stream address.
        assertEquals("http://tv/ch.ts?utc=100", ArchiveUrls.build(channel("shift", null), 100, 200, ArchiveUrlKind.Timeshift)!!.substringBefore("&lutc="))
    }
}

/*
 * The test moves the highlight one channel on, plays that channel and waits until the player is
 * ready on its stream with it as the current channel. Two play/pause toggles then leave the player
 * playing with playWhenReady set.
 */
package com.example.teamplayer.model

import androidx.media3.common.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaybackModelTest {
    private val fixture = ModelFixture()

    @After
    fun tearDown() = fixture.close()

    @Test
    fun highlightedNeighbourPlaysToReadyThenPausesAndResumes() {
        val vm = fixture.started()
        val first = vm.selectedChannelIndex.value

        vm.moveHighlight(1)
        val neighbour = vm.visibleChannels.value[vm.selectedChannelIndex.value]
        assertNotEquals(first, vm.selectedChannelIndex.value)
        assertTrue(vm.playSelectedChannel())
        val player = vm.playbackController
        assertTrue(fixture.idleUntil {
            // The media item's id is the stream URL, so readiness is tied to the neighbour and not
            // to an earlier item.
            player.player?.playbackState == Player.STATE_READY && player.player?.currentMediaItem?.mediaId == neighbour.streamUrl
        })
        assertEquals(neighbour.id, vm.currentChannel.value?.id)

        vm.togglePlayPause()
        assertTrue(vm.isPaused())
        vm.togglePlayPause()
        assertFalse(vm.isPaused())
        assertTrue(player.player!!.playWhenReady)
    }
}

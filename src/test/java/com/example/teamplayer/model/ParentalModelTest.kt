/*
 * With a PIN set and parental control on, playing the adult channel returns false, raises one
 * unlock request and leaves the current channel as it was. A wrong PIN is then refused, and only
 * the right one starts the parked channel on the player.
 */
package com.example.teamplayer.model

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The parental lock on playing a channel, through PlayerViewModel. */
@RunWith(RobolectricTestRunner::class)
class ParentalModelTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun adultChannelWaitsForTheRightPin() {
        val vm = fixture.started()
        val adult = vm.visibleChannels.value.single { it.name == "Late Night" }
        val requests = mutableListOf<Boolean>()
        // The collector runs from before the first play, so the unlock request that the play
        // raises is caught.
        vm.viewModelScope.launch { vm.playbackHelper.unlockRequests.collect { requests += it } }
        fixture.call(vm) { vm.playbackHelper.setPin("4321") }
        vm.setParentalControlEnabled(true)

        assertFalse(vm.playChannel(adult))
        assertEquals(listOf(true), requests)
        // The refused channel does not become current.
        assertNotEquals(adult.id, vm.currentChannel.value?.id)

        assertFalse(fixture.call(vm) { vm.playbackHelper.unlock("1234") })
        assertTrue(fixture.call(vm) { vm.playbackHelper.unlock("4321") })
        // The parked channel is started: current, and its stream is the player's.
        assertTrue(fixture.idleUntil {
            vm.currentChannel.value?.id == adult.id && vm.playbackController.currentPlaybackUrl == adult.streamUrl
        })
    }
}

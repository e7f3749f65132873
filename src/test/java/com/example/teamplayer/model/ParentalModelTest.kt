package com.example.teamplayer.model

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.PlayChannelRequest

/** The parental lock on playing a channel, through PlayerViewModel. */
@RunWith(RobolectricTestRunner::class)
class ParentalModelTest {
    private val fixture = ModelFixture()

    @After
    fun close() = fixture.close()

    @Test
    fun adultChannelWaitsForTheRightPin() {
        fixture.signIn()
        fixture.completeOnboarding()
        val vm = fixture.viewModel()
        assertTrue(fixture.idleUntil { vm.visibleChannels.value.size == 5 })
        val adult = vm.visibleChannels.value.single { it.name == "Late Night" }
        // The channel start itself is ChannelPlaybackStarter's: stopping the switch queue keeps
        // what playChannel hands on there to be read.
        vm.profileSync.job.cancel()
        val requests = mutableListOf<Boolean>()
        vm.viewModelScope.launch { vm.playbackHelper.unlockRequests.collect { requests += it } }
        runBlocking { vm.playbackHelper.setPin("4321") }
        vm.setParentalControlEnabled(true)

        assertFalse(vm.playChannel(adult))
        assertEquals(listOf(true), requests)
        assertNull(vm.profileSync.requests.tryReceive().getOrNull())
        assertNotEquals(adult.id, vm.currentChannel.value?.id)

        assertFalse(runBlocking { vm.playbackHelper.unlock("1234") })
        assertTrue(runBlocking { vm.playbackHelper.unlock("4321") })
        var handed: PlayChannelRequest? = null
        assertTrue(fixture.idleUntil { handed = handed ?: vm.profileSync.requests.tryReceive().getOrNull(); handed != null })
        assertEquals(adult.id, handed!!.channel.id)
    }
}

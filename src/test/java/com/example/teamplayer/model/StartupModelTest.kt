/*
 * Each test builds the view model in a new store, as a new start of the activity would. It does so
 * in a fixture state the test sets: signed out, signed in, or signed in with onboarding done. It
 * then waits for the screen, the challenge step, the channel list or the EPG map to match, and
 * changes the stub's catalog or paid flag between steps.
 */
package com.example.teamplayer.model

import androidx.lifecycle.viewModelScope
import com.example.teamplayer.stub.StubChannel
import com.example.teamplayer.stub.api
import com.example.teamplayer.stub.catalog
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ChallengeStep
import unnamed.PlayerViewModel
import unnamed.ScreenId

/** Startup, the package check and the playlist/EPG refreshes, through PlayerViewModel against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class StartupModelTest {
    private val f = ModelFixture()

    @After
    fun close() = f.close()

    /** The channel list shows the stub's channels, in their order. */
    private fun PlayerViewModel.showsStubChannels() =
        f.idleUntil { visibleChannels.value.map { it.name } == f.backend.catalog.channels.map { it.name } }

    @Test
    fun startupRoutesToLoginThenOnboarding() {
        val signedOut = f.viewModel()
        assertTrue(f.idleUntil { signedOut.screenState.value == ScreenId.Login })
        f.stopLast()

        // With an account but no onboarding, startup routes to onboarding at its first step, the
        // language.
        f.signIn()
        val vm = f.viewModel()
        assertTrue(f.idleUntil { vm.screenState.value == ScreenId.Onboarding })
        assertEquals(ChallengeStep.Language, vm.challengeState.value?.step)
    }

    @Test
    fun startupSyncsThePlaylistAndTheNextStartPlaysTheLastChannel() {
        f.completeOnboarding(f.signIn())
        val first = f.viewModel()
        assertTrue(first.showsStubChannels())
        assertEquals(ScreenId.Video, first.screenState.value)

        // From here on needs ChannelPlaybackStarter (H1): it plays the channel and keeps it as the last one.
        first.moveHighlight(1)
        val watched = first.getHighlightedChannel()!!
        assertTrue(first.playSelectedChannel())
        assertTrue(f.idleUntil { f.readyOrEnded(first.playbackController.player) })
        // The first view model is cleared as leaving the app does, and the next one plays the
        // channel kept as last without a play call of its own.
        f.stopLast()
        val next = f.viewModel()
        assertTrue(f.idleUntil { f.readyOrEnded(next.playbackController.player) })
        assertEquals(watched.streamUrl, next.currentChannel.value?.streamUrl)
    }

    @Test
    fun packageCheckStopsAtNoPackageUntilPaid() {
        val accountId = f.signIn()
        val vm = f.viewModel()
        assertTrue(f.idleUntil { vm.screenState.value == ScreenId.Onboarding })
        // Without markPaid the check stops at NoPackage; once the stub counts the account as paid,
        // the same check goes on to OsdStyle.
        vm.viewModelScope.launch { vm.runPackageCheck() }
        assertTrue(f.idleUntil { vm.challengeState.value?.step == ChallengeStep.NoPackage })

        f.backend.api.markPaid(accountId)
        vm.viewModelScope.launch { vm.runPackageCheck() }
        assertTrue(f.idleUntil { vm.challengeState.value?.step == ChallengeStep.OsdStyle })
    }

    @Test
    fun menuRefreshesResyncThePlaylistAndReloadTheEpg() {
        f.completeOnboarding(f.signIn())
        val vm = f.viewModel()
        assertTrue(vm.showsStubChannels())
        assertTrue(f.idleUntil { vm.epgPrograms.value.values.any { it.isNotEmpty() } })

        // The channel is added to the stub's catalog with its own EPG id, so the refresh must
        // bring in both its place in the list and its programmes.
        f.backend.catalog.channels.add(StubChannel(401, "Extra News", "News", "extra.stub"))
        vm.onMenuItemSelected("refresh")
        assertTrue(vm.showsStubChannels())
        // The refresh reloads the EPG document too: the new channel has programmes.
        assertTrue(f.idleUntil { vm.epgPrograms.value["extra.stub"].orEmpty().isNotEmpty() })

        // The document names each programme after its channel: a renamed channel shows after an EPG refresh.
        val selected = vm.getHighlightedChannel()!!
        // Only the name in the stub's catalog changes, so the new name can show in the programme
        // titles only after the EPG document is fetched again.
        f.backend.catalog.channels.replaceAll { if (it.epgId == selected.epgId) StubChannel(it.id, "Renamed", it.group, it.epgId) else it }
        vm.onMenuItemSelected("epg_refresh")
        assertTrue(f.idleUntil { vm.epgPrograms.value[selected.epgId].orEmpty().any { it.title.startsWith("Renamed") } })
    }
}

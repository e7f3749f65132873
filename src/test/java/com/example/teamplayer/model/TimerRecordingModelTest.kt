/*
 * Timers are set through the view model's timer repository, using a hand-built programme on the
 * first channel that has an EPG id, and the emitted events are gathered in a list. The tests check
 * which events come and when on Robolectric's clock, that a fired timer is cleared, and that
 * playing the switch's channel makes it current. A live recording is checked on disk against the
 * stub's WAV, and the timer registry is checked without any view model.
 */
package com.example.teamplayer.model

import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.example.teamplayer.stub.MediaFiles
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.Channel
import unnamed.DispatchFunction
import unnamed.EpgProgram
import unnamed.PlayerViewModel
import unnamed.RecordingType
import unnamed.TimerEvent
import unnamed.TimerRegistry
import unnamed.TimerReminder
import unnamed.TimerResult
import unnamed.TimerSwitch

@RunWith(RobolectricTestRunner::class)
class TimerRecordingModelTest {
    private val fixture = ModelFixture()

    @After
    fun tearDown() = fixture.close()

    /** Sets a timer as the EPG's OK does, and collects the events as the timer card does. */
    private fun setTimer(vm: PlayerViewModel, channel: Channel, program: EpgProgram): List<TimerEvent> {
        // The collector is launched before add, so it is already collecting when the timer first
        // fires; the caller reads the list while idleUntil runs the looper.
        val events = mutableListOf<TimerEvent>()
        vm.viewModelScope.launch { vm.tokenInfo.collect { events += it } }
        // The lead is the view model's current reminder setting, and any result other than
        // TimerResult.Set fails the test.
        assertTrue(fixture.call(vm) { vm.timerRepository.add(program, channel, vm.playbackHelper.reminderLeadMinutes.value) } is TimerResult.Set)
        return events
    }

    @Test
    fun timerOfProgrammeStartingNowSwitchesToItsChannel() {
        val vm = fixture.started()
        val channel = vm.visibleChannels.value.first { it.epgId != null }
        val now = System.currentTimeMillis()
        // For a programme starting now, the only event is a switch to the channel, with no
        // reminder before it.
        val events = setTimer(vm, channel, EpgProgram(channel.epgId!!, "News", null, null, now, now + 30 * 60_000L))

        assertTrue(fixture.idleUntil { events.isNotEmpty() })
        val switch = events.single() as TimerSwitch
        assertEquals(channel.id, switch.timer.channelId)
        // The fired timer is no longer set.
        assertTrue(fixture.idleUntil { vm.tokenInfoFlow.value.isEmpty() })
        // The timer card's performTimerSwitch plays the event's channel.
        assertTrue(vm.playChannel(vm.visibleChannels.value.first { it.id == switch.timer.channelId }))
        assertTrue(fixture.idleUntil { vm.currentChannel.value?.id == channel.id })
    }

    @Test
    fun timerOfLaterProgrammeRemindsAtItsLeadThenSwitchesAtTheStart() {
        val vm = fixture.started()
        val channel = vm.visibleChannels.value.first { it.epgId != null }
        val lead = vm.playbackHelper.reminderLeadMinutes.value * 60_000L
        // The start lies one minute past the lead, so the reminder is due 60 s after setting and
        // the switch lead plus 60 s after. With a lead of 5 minutes, for example, these are at 60
        // s and 360 s.
        val start = System.currentTimeMillis() + lead + 60_000L
        val events = setTimer(vm, channel, EpgProgram(channel.epgId!!, "Film", null, null, start, start + 3_600_000L))

        // The waits run on the main looper's clock, which idleUntil moves on five seconds a step.
        val setAt = SystemClock.uptimeMillis()
        assertTrue(fixture.idleUntil(stepMs = 5000) { events.isNotEmpty() })
        assertTrue(events.single() is TimerReminder)
        // For the reminder, 55 s of uptime is the least accepted, one 5 s step under its 60 s due
        // time.
        assertTrue(SystemClock.uptimeMillis() - setAt >= 55_000L)
        assertTrue(fixture.idleUntil(stepMs = 5000) { events.size == 2 })
        assertTrue(events[1] is TimerSwitch)
        assertTrue(SystemClock.uptimeMillis() - setAt >= lead + 55_000L)
    }

    @Test
    fun liveRecordingOfProgrammeIsKeptAndFound() {
        val vm = fixture.started()
        val channel = vm.visibleChannels.value.first { it.epgId != null }
        val now = System.currentTimeMillis()
        // The programme began a minute ago and runs for another hour, so it is on air when the
        // recording starts.
        val program = EpgProgram(channel.epgId!!, "Live show", null, null, now - 60_000L, now + 3_600_000L)

        vm.startLiveRecording(channel, program, RecordingType.PROGRAM)

        assertTrue(fixture.idleUntil { vm.recordingFlow.recordings.value.isNotEmpty() })
        val recording = vm.findRecordedProgram(channel.epgId!!, program)
        assertNotNull(recording)
        // The stub's stream, a short WAV, is written whole.
        assertEquals(MediaFiles.wav.size.toLong(), File(recording!!.file).length())
    }

    @Test
    fun theTimerRegistryCancelsEveryRegisteredHandle() {
        val registry = TimerRegistry()
        val handles = List(2) { Job() }
        handles.forEachIndexed { index, handle -> registry.timers[index] = handle }
        // Two plain Jobs are put in the registry by hand, and the call must cancel both of them.
        DispatchFunction(5, registry).invoke(null)
        assertTrue(handles.all { it.isCancelled })
    }
}

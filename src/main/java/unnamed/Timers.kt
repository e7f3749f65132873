package unnamed

import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.data.local.dao.TimerDao
import com.example.teamplayer.data.local.entity.TimerEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel as EventChannel

/** What setting or removing a timer came to, for the UI's confirmation. */
sealed interface TimerResult {
    data class Set(val timer: TimerEntity) : TimerResult
    data class Removed(val id: Long) : TimerResult

    /** The programme has ended, or there was no such timer. */
    data object Failed : TimerResult
}

/** A timer as the timer card shows it: its channel, programme and reminder time. */
data class ProgramTimer(
    @JvmField val id: Long,
    @JvmField val channelId: Long,
    @JvmField val title: String?,
    @JvmField val startTime: Long,
    @JvmField val triggerAt: Long,
)

/** What the timer card is told: show the reminder, or switch to the timer's channel. */
sealed interface TimerEvent {
    val timer: ProgramTimer
}

data class TimerReminder(override val timer: ProgramTimer) : TimerEvent

data class TimerSwitch(override val timer: ProgramTimer) : TimerEvent

/** The reminders and timers set on programmes, kept in the database. */
class TimerRepository(val dao: TimerDao, val database: AppDatabase) {
    private val state = MutableStateFlow<List<TimerEntity>>(emptyList())
    val timers: StateFlow<List<TimerEntity>> = state.asStateFlow()

    suspend fun load() {
        state.value = withContext(Dispatchers.IO) { dao.all() }
    }

    /** Sets a timer on the programme of channel, its reminder leadMinutes before the start (the EPG's OK). */
    suspend fun add(program: EpgProgram, channel: Channel, leadMinutes: Int): TimerResult {
        if (program.endMs <= System.currentTimeMillis()) return TimerResult.Failed
        val timer = TimerEntity().apply {
            channelId = channel.id
            epgId = program.epgId
            title = program.title
            startTime = program.startMs
            endTime = program.endMs
            triggerAt = program.startMs - leadMinutes * 60000L
        }
        timer.id = withContext(Dispatchers.IO) { dao.insert(timer) }
        load()
        return TimerResult.Set(timer)
    }

    suspend fun remove(id: Long): TimerResult {
        val removed = withContext(Dispatchers.IO) { dao.delete(id) } > 0
        load()
        return if (removed) TimerResult.Removed(id) else TimerResult.Failed
    }
}

/** Fires each timer at its time: the reminder before the programme, then the switch to its channel. */
class TimerScheduler(val repository: TimerRepository, val scope: CoroutineScope) {
    val timers: StateFlow<List<TimerEntity>> = repository.timers

    // Events wait here until the timer card collects them.
    private val events = EventChannel<TimerEvent>(EventChannel.UNLIMITED)
    val timerEvents: Flow<TimerEvent> = events.receiveAsFlow()
    val scheduledIds: MutableSet<Long> = HashSet()
    val firedIds: MutableSet<Long> = HashSet()

    @Volatile
    var job: Job? = null

    @Volatile
    var nextTimer: TimerEntity? = null

    /** Loads the stored timers and schedules each, and each timer set later, until job is cancelled. */
    suspend fun restore() {
        // The previous restore's waits ended with its job.
        scheduledIds.clear()
        repository.load()
        coroutineScope {
            repository.timers.collect { list ->
                nextTimer = list.filter { it.id !in firedIds }.minByOrNull { it.startTime }
                for (timer in list) {
                    if (scheduledIds.add(timer.id)) launch { fire(timer) }
                }
            }
        }
    }

    private suspend fun fire(timer: TimerEntity) {
        val request = ProgramTimer(timer.id, timer.channelId, timer.title, timer.startTime, timer.triggerAt)
        // A programme that has ended is dropped; one that has started switches at once.
        if (System.currentTimeMillis() >= timer.endTime) {
            repository.remove(timer.id)
            return
        }
        if (System.currentTimeMillis() < timer.startTime) {
            delay(timer.triggerAt - System.currentTimeMillis())
            if (isSet(timer)) events.send(TimerReminder(request))
            delay(timer.startTime - System.currentTimeMillis())
        }
        if (!isSet(timer) || !firedIds.add(timer.id)) return
        events.send(TimerSwitch(request))
        repository.remove(timer.id)
    }

    private fun isSet(timer: TimerEntity) = repository.timers.value.any { it.id == timer.id }
}

package unnamed

import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.data.local.dao.TimerDao
import com.example.teamplayer.data.local.entity.TimerEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** What setting or removing a timer came to, for the UI's confirmation. */
sealed interface TimerResult

/** The reminders and timers set on programmes, kept in the database. */
@Suppress("UNUSED_PARAMETER")
class TimerRepository(val dao: TimerDao, val database: AppDatabase)

/** Fires each timer at its time: the reminder before the programme, then the switch to its channel. */
@Suppress("UNUSED_PARAMETER")
class TimerScheduler(val repository: TimerRepository, val scope: CoroutineScope) {
    val timers: StateFlow<List<TimerEntity>> = MutableStateFlow(emptyList())
    val timerEvents: Flow<Any> = MutableStateFlow(Unit)
    val scheduledIds: MutableSet<Long> = HashSet()
    val firedIds: MutableSet<Long> = HashSet()

    @Volatile
    var job: Job? = null

    @Volatile
    var nextTimer: TimerEntity? = null

    suspend fun restore() {}
}

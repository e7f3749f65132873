package unnamed

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The EPG as the player shows it: the programmes of the channels asked for, the selected channel's
 * current and next programme, and reloads of the XMLTV document with their progress and error.
 */
class EpgCoordinator(
    val loader: EpgLoader,
    private val settings: SettingsRepository,
    val scope: CoroutineScope,
    private val playerReady: MutableStateFlow<Boolean>,
) {
    private val programsState = MutableStateFlow<Map<String, List<EpgProgram>>>(emptyMap())
    private val loadingState = MutableStateFlow(false)
    private val currentState = MutableStateFlow<EpgProgram?>(null)
    private val nextState = MutableStateFlow<EpgProgram?>(null)
    private val progressState = MutableStateFlow<Int?>(null)
    private val errorState = MutableStateFlow<String?>(null)
    private val selectedId = MutableStateFlow<String?>(null)
    private val initialLoaded = MutableStateFlow(false)
    private val requested: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val loads = AtomicInteger()
    private val reloadLock = Mutex()

    /** Programmes by epgId, of the channels asked for. */
    val programs: StateFlow<Map<String, List<EpgProgram>>> = programsState.asStateFlow()
    val loading: StateFlow<Boolean> = loadingState.asStateFlow()
    val currentProgram: StateFlow<EpgProgram?> = currentState.asStateFlow()
    val nextProgram: StateFlow<EpgProgram?> = nextState.asStateFlow()

    /** The running (or last) XMLTV reload's percent; null when none ran or the last failed. */
    val syncProgress: StateFlow<Int?> = progressState.asStateFlow()
    val syncError: StateFlow<String?> = errorState.asStateFlow()
    val lastUpdatedState: StateFlow<Long?> = loader.lastLoaded

    @Volatile
    var refreshIntervalMs = 0L

    init {
        // The selected channel's current and next programme, moved on as each programme ends.
        scope.launch {
            combine(selectedId, programsState) { id, all -> id?.let { all[it] }.orEmpty() }.collectLatest { list ->
                while (true) {
                    val now = System.currentTimeMillis()
                    val current = list.firstOrNull { now >= it.startMs && now < it.endMs }
                    val next = list.firstOrNull { it.startMs >= (current?.endMs ?: now) }
                    currentState.value = current
                    nextState.value = next
                    delay((current?.endMs ?: next?.startMs ?: break) - now)
                }
            }
        }
        // The settings' EPG days and time shift: a change reads the channels asked for again.
        scope.launch {
            combine(settings.epgSettings.epgDays, settings.epgSettings.timeShift) { days, shift -> days to shift }.distinctUntilChanged().drop(1)
                .collect { load(requested.toList()) }
        }
        // Whoever stored a new document (a reload here, the session's start), the channels asked for read it again.
        scope.launch {
            loader.lastLoaded.drop(1).collect {
                load(requested.toList())
                initialLoaded.value = true
            }
        }
    }

    fun hasPrograms(): Boolean = programsState.value.values.any { it.isNotEmpty() }

    fun lastUpdated(): Long? = lastUpdatedState.value

    fun selectChannel(epgId: String?) {
        selectedId.value = epgId
        if (!epgId.isNullOrBlank() && epgId !in programsState.value) scope.launch { load(listOf(epgId)) }
    }

    fun requestPrograms(channels: List<Channel>) {
        val ids = channels.mapNotNull { it.epgId?.takeIf(String::isNotBlank) }.distinct()
        if (ids.isNotEmpty()) scope.launch { load(ids) }
    }

    /** Reads the stored programmes of these channels from the EPG days before now to as many after. */
    private suspend fun load(ids: List<String>) {
        if (ids.isEmpty()) return
        requested += ids
        loadingState.value = loads.incrementAndGet() > 0
        try {
            val days = settings.epgSettings.epgDays.first()
            // The EPG time shift (minutes) moves every programme of the document by as much.
            val shiftMs = settings.epgSettings.timeShift.first() * 60_000L
            val now = System.currentTimeMillis()
            val found = loader.programs(ids, now - days * DAY_MS - shiftMs, now + days * DAY_MS - shiftMs)
                .mapValues { (_, list) -> list.map { it.copy(startMs = it.startMs + shiftMs, endMs = it.endMs + shiftMs) } }
            programsState.update { it + found }
            if (found.values.any { it.isNotEmpty() }) initialLoaded.value = true
        } finally {
            loadingState.value = loads.decrementAndGet() > 0
        }
    }

    /** Downloads the XMLTV document again; url is the EPG address the caller read. */
    suspend fun requestXmlReload(url: String?) = reloadLock.withLock {
        errorState.value = null
        progressState.value = 0
        // Not while the player starts: the download would compete with the stream.
        playerReady.first { it }
        loader.load(url) { progressState.value = it }.onFailure { error ->
            progressState.value = null
            errorState.value = error.message ?: error.javaClass.simpleName
            initialLoaded.value = true
        }
        Unit
    }

    /** Waits for the first programmes or the end of the first reload, at most INITIAL_WAIT_MS. */
    suspend fun awaitInitialLoad() {
        withTimeoutOrNull(INITIAL_WAIT_MS) { initialLoaded.first { it } }
    }

    private companion object {
        const val DAY_MS = 86_400_000L
        const val INITIAL_WAIT_MS = 30_000L
    }
}

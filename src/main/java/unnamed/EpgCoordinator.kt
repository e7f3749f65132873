package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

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
    /** Programmes by epgId, of the channels asked for. */
    val programs: StateFlow<Map<String, List<EpgProgram>>> = MutableStateFlow(emptyMap())
    val loading: StateFlow<Boolean> = MutableStateFlow(false)
    val currentProgram: StateFlow<EpgProgram?> = MutableStateFlow(null)
    val nextProgram: StateFlow<EpgProgram?> = MutableStateFlow(null)
    val syncProgress: StateFlow<Int?> = MutableStateFlow(null)
    val syncError: StateFlow<String?> = MutableStateFlow(null)
    val lastUpdatedState: StateFlow<Long?> = MutableStateFlow(null)

    @Volatile
    var refreshIntervalMs = 0L

    fun hasPrograms(): Boolean = false

    fun lastUpdated(): Long? = null

    fun selectChannel(epgId: String?) {}

    fun requestPrograms(channels: List<Channel>) {}

    /** Downloads the XMLTV document again; url is the EPG address the caller read. */
    suspend fun requestXmlReload(url: String?) {}

    suspend fun awaitInitialLoad() {}
}

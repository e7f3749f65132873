package unnamed

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The account's settings: its servers and the selected one (from the provider), and the parental
 * PIN state, locked channels and categories and the EPG refresh and reminder minutes (kept on the
 * device, read by load()).
 */
class ProfileSettingsController(
    private val cacheStore: SettingsRepository,
    private val account: AccountManager,
    val scope: CoroutineScope,
    private val api: RemoteApi,
) {
    private val serversFlow = MutableStateFlow<List<ServerOption>>(emptyList())
    val availableServers: StateFlow<List<ServerOption>> = serversFlow.asStateFlow()
    private val selectedFlow = MutableStateFlow(0)
    val selectedServerIndex: StateFlow<Int> = selectedFlow.asStateFlow()
    private val serverEventsFlow = MutableSharedFlow<Throwable>(extraBufferCapacity = 1)

    /** A failed load of the server list. */
    val serverEvents: SharedFlow<Throwable> = serverEventsFlow.asSharedFlow()

    private val pinFlow = MutableStateFlow(false)
    val pinSet: StateFlow<Boolean> = pinFlow.asStateFlow()
    private val lockedChannelsFlow = MutableStateFlow<Set<Long>>(emptySet())
    val lockedChannels: StateFlow<Set<Long>> = lockedChannelsFlow.asStateFlow()
    private val lockedCategoriesFlow = MutableStateFlow<Set<String>>(emptySet())
    val lockedCategories: StateFlow<Set<String>> = lockedCategoriesFlow.asStateFlow()
    private val epgRefreshFlow = MutableStateFlow(DEFAULT_EPG_REFRESH_MINUTES)
    val epgRefreshMinutes: StateFlow<Int> = epgRefreshFlow.asStateFlow()
    /** The reminder lead as stored, following the settings' row as it changes. */
    val reminderLeadMinutes: StateFlow<Int> = cacheStore.reminderSettings.leadMinutes.stateIn(scope, SharingStarted.Eagerly, 5)

    // Parental control: a locked channel waits in pendingChannel until the PIN unlocks the session.
    val parentalControlEnabled = MutableStateFlow(false)
    val unlockedState = MutableStateFlow(false)
    val unlocked: StateFlow<Boolean> = unlockedState.asStateFlow()
    val pendingChannel = AtomicReference<Channel?>(null)
    val unlockRequests = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)
    val unlockRequestsInfo = EventLossInfo(
        "ProfileSettingsController", "unlockRequests",
        "Asks the UI for the PIN; the locked channel stays parked in pendingChannel."
    )

    /** With parental control on: a locked channel, a channel of a locked category, or an adult channel. */
    fun isLocked(channel: Channel): Boolean = parentalControlEnabled.value &&
        (channel.id in lockedChannels.value || channel.group in lockedCategories.value || channel.isAdult)

    /** Takes the channel that waited for the PIN. */
    fun consumePendingChannel(): Channel? = pendingChannel.getAndSet(null)

    suspend fun persistParentalControl(enabled: Boolean) {
        cacheStore.dataStore.edit { it[PARENTAL_ENABLED] = enabled }
    }

    /** Unlocks the session when pin is the parental PIN. */
    suspend fun unlock(pin: String): Boolean {
        val stored = cacheStore.dataStore.data.first()[PARENTAL_PIN]
        if (stored.isNullOrEmpty() || pin != stored) return false
        unlockedState.value = true
        return true
    }

    /** Sets the parental PIN (the settings' PIN card). */
    suspend fun setPin(pin: String) {
        cacheStore.dataStore.edit { it[PARENTAL_PIN] = pin }
        pinFlow.value = pin.isNotEmpty()
    }

    suspend fun load() {
        val prefs = cacheStore.dataStore.data.first()
        pinFlow.value = !prefs[PARENTAL_PIN].isNullOrEmpty()
        lockedChannelsFlow.value = prefs[LOCKED_CHANNELS].orEmpty().mapNotNull { it.toLongOrNull() }.toSet()
        lockedCategoriesFlow.value = prefs[LOCKED_CATEGORIES].orEmpty()
        epgRefreshFlow.value = prefs[EPG_REFRESH_MINUTES] ?: DEFAULT_EPG_REFRESH_MINUTES
        parentalControlEnabled.value = prefs[PARENTAL_ENABLED] ?: false
    }

    fun refresh() {
        scope.launch { loadServers() }
    }

    /** The provider's servers; the selected one is the account's server (the server_id setting), else the first. */
    suspend fun loadServers() {
        account.authorized { token ->
            api.call("GET", "/v3/servers", token, null) { json ->
                val items = json.getJSONObject("data").getJSONArray("servers")
                List(items.length()) { items.getJSONObject(it).let { o -> ServerOption(o.getString("id"), o.getString("name")) } }
            }
        }.onSuccess { servers ->
            val selectedId = cacheStore.dataStore.data.first()[ServerChoiceKeys.SERVER_ID.key]
            serversFlow.value = servers
            selectedFlow.value = servers.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
        }.onFailure { serverEventsFlow.tryEmit(it) }
    }

    // The channel and category columns' BLUE key locks and unlocks; load() reads the sets back
    suspend fun setChannelLocked(channelId: Long, locked: Boolean) {
        val ids = if (locked) lockedChannels.value + channelId else lockedChannels.value - channelId
        cacheStore.dataStore.edit { it[LOCKED_CHANNELS] = ids.map { id -> id.toString() }.toSet() }
        lockedChannelsFlow.value = ids
    }

    suspend fun setCategoryLocked(group: String, locked: Boolean) {
        val groups = if (locked) lockedCategories.value + group else lockedCategories.value - group
        cacheStore.dataStore.edit { it[LOCKED_CATEGORIES] = groups }
        lockedCategoriesFlow.value = groups
    }

    // The safety section's "Lock again": never, on a channel change, after 15 or 60 minutes
    val relock: StateFlow<String> = cacheStore.dataStore.data.map { it[PanelSettings.PARENTAL_RELOCK] ?: "never" }
        .stateIn(scope, SharingStarted.Eagerly, "never")

    init {
        // An unlocked session locks again once the relock's minutes have passed.
        scope.launch {
            combine(unlocked, relock) { open, after -> if (open) after.toLongOrNull() else null }.collectLatest { minutes ->
                if (minutes != null) {
                    delay(minutes * 60_000L)
                    unlockedState.value = false
                }
            }
        }
    }

    /** With relock "on channel change", a channel started after the unlock locks the session again. */
    fun onChannelStarted() {
        if (relock.value == "channel") unlockedState.value = false
    }

    companion object {
        const val DEFAULT_EPG_REFRESH_MINUTES = 360
        @JvmField val PARENTAL_PIN = stringPreferencesKey("parental_pin")
        @JvmField val PARENTAL_ENABLED = booleanPreferencesKey("parental_enabled")
        @JvmField val LOCKED_CHANNELS = stringSetPreferencesKey("locked_channels")
        @JvmField val LOCKED_CATEGORIES = stringSetPreferencesKey("locked_categories")
        @JvmField val EPG_REFRESH_MINUTES = intPreferencesKey("epg_refresh_minutes")
    }
}

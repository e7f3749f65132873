/*
 * Gathers the app's settings behind one object. A preferences DataStore, kept one per application
 * context in a weak map, is handed to group classes whose properties are Flows mapping a key to
 * its stored value or a default. AppPreferences and AppState also take the SharedPreferences file
 * "app_state", which holds the recent channel ids as a comma-joined string. Writes go through
 * DataStore.edit, either for the active playlist id or for a caller's lambda run on the wrapped
 * preferences. The Flows are cold: each collection follows the store's data anew.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import java.util.WeakHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.core.Preferences as StoredPreferences

/**
 * The app's settings: one preferences DataStore read through the groups below, and the
 * SharedPreferences that hold the last channel and the recent channels.
 */
class SettingsRepository(context: Context) {
    /**
     * Only the application context is kept, so holding the repository does not hold an activity;
     * it is also the key storeOf shares the DataStore by.
     */
    private val app = context.applicationContext
    val context: Context get() = app
    val dataStore: DataStore<StoredPreferences> = storeOf(app)
    val prefs: SharedPreferences = app.getSharedPreferences("app_state", Context.MODE_PRIVATE)
    val appPreferences = AppPreferences(app, AppStore(dataStore), prefs)
    val epgSettings = EpgSettings(dataStore)
    val playerSettings = PlayerSettings(dataStore)
    val uiSettings = UiSettings(dataStore)
    val reminderSettings = ReminderSettings(dataStore)
    /**
     * AppState maps flows of appPreferences, so it has to be initialised after appPreferences.
     */
    val appState = AppState(dataStore, prefs, appPreferences)
    val apiSettings = ApiSettings(dataStore)

    /** The category shown last; blank when none was kept. */
    val lastCategory = SettingFlow(appPreferences.categoryFlow.map { it as? String ?: "" })

    suspend fun setActivePlaylistId(id: Long) {
        // The edit suspends until DataStore has written the change; the Long id goes under the raw
        // key inside AppPreferences.KEY_ACTIVE_PLAYLIST_ID.
        dataStore.edit { it[AppPreferences.KEY_ACTIVE_PLAYLIST_ID.key] = id }
    }

    /** Runs one of the app's preference-writing lambdas (SelectActionLambda, SaveSettingsJob) in an edit. */
    suspend fun edit(change: Function2<Any?, Any?, Any?>) {
        // At runtime a one-argument suspend lambda is a Function2 of the argument and a
        // continuation, so this cast lets it be called as a suspend function on the mutable
        // preferences wrapped in the app's Preferences.
        @Suppress("UNCHECKED_CAST")
        dataStore.edit { (change as suspend (Any?) -> Any?).invoke(Preferences(it)) }
    }

    fun saveRecentChannelIds(ids: List<Long>) {
        // For example, [12, 7] is stored as "12,7" and an empty list as the empty string; apply
        // writes without blocking the caller.
        prefs.edit().putString(RECENT_IDS, ids.joinToString(",")).apply()
    }

    /**
     * This reverses saveRecentChannelIds. A missing entry becomes empty, and its single blank part
     * is dropped by toLongOrNull. "12,x,7" gives [12, 7], skipping any part that is not a number.
     */
    fun recentChannelIds(): List<Long> =
        prefs.getString(RECENT_IDS, null).orEmpty().split(',').mapNotNull { it.toLongOrNull() }

    private companion object {
        const val RECENT_IDS = "recent_channel_ids"
        /**
         * The weak map lets an application context and its entry be collected once nothing else
         * holds it; every access synchronizes on the map, because WeakHashMap is not synchronized
         * itself.
         */
        val stores = WeakHashMap<Context, DataStore<StoredPreferences>>()

        /** DataStore allows one instance per file: one per application (a test's new application gets its own). */
        fun storeOf(app: Context) = synchronized(stores) {
            // getOrPut inside the lock creates the store for the "settings" file only on a
            // context's first call, so later repositories for that application share it.
            stores.getOrPut(app) { PreferenceDataStoreFactory.create(produceFile = { app.preferencesDataStoreFile("settings") }) }
        }
    }
}

/** A setting's flow, as callers reach it through .flow. */
class SettingFlow<T>(val flow: Flow<T>)

/**
 * Typed key: gives the stored value, or default while the key is absent, and re-reads the key on
 * each emission of data.
 */
private fun <T> DataStore<StoredPreferences>.valueOf(key: StoredPreferences.Key<T>, default: T): Flow<T> =
    data.map { it[key] ?: default }

/**
 * PreferenceKey form: reads the raw key inside it and casts the value to T, which is not checked
 * at runtime because T is erased.
 */
@Suppress("UNCHECKED_CAST")
private fun <T> DataStore<StoredPreferences>.valueOf(key: PreferenceKey, default: T): Flow<T> =
    data.map { it[key.key] as T? ?: default }

/** Playlist and EPG: their addresses, the EPG source ("local" reads epg_url) and its options. */
class EpgSettings(val dataStore: DataStore<StoredPreferences>) {
    val playlistUrl: Flow<String> = dataStore.valueOf(PLAYLIST_URL, "")
    /**
     * There is no default here, so epgUrl emits null until a URL is stored.
     */
    val epgUrl: Flow<String?> = dataStore.valueOf<String?>(ENDPOINT_URL, null)
    val epgSource: Flow<String> = dataStore.valueOf(SOURCE_MODE, "local")
    val epgDays: Flow<Int> = dataStore.valueOf(intPreferencesKey("epg_days"), 7)
    val timeShift: Flow<Int> = dataStore.valueOf(intPreferencesKey("epg_time_shift"), 0)
    /**
     * The playlist auto-sync switch is read through PanelSettings' key and is false when unset.
     */
    val lazySyncEnabled: Flow<Boolean> = dataStore.valueOf(PanelSettings.PLAYLIST_AUTO_SYNC, false)

    companion object {
        @JvmField val PLAYLIST_URL = PreferenceKey("playlist_url")
        @JvmField val ENDPOINT_URL = PreferenceKey("epg_url")
        @JvmField val ENDPOINT_LABEL = PreferenceKey("epg_label")
        @JvmField val SOURCE_MODE = PreferenceKey("epg_source")
    }
}

/** The provider API's addresses: calls go to the primary host, and to the fallback host when the primary can't be reached. */
class ApiSettings(val dataStore: DataStore<StoredPreferences>) {
    val primaryUrl: Flow<String> = dataStore.valueOf(PRIMARY_URL, "")
    val fallbackUrl: Flow<String> = dataStore.valueOf(FALLBACK_URL, "")

    companion object {
        @JvmField val PRIMARY_URL = stringPreferencesKey("api_url")
        @JvmField val FALLBACK_URL = stringPreferencesKey("api_fallback_url")
    }
}

class PlayerSettings(val dataStore: DataStore<StoredPreferences>) {
    val autoPlay = dataStore.valueOf(booleanPreferencesKey("auto_play"), true)
    val rememberLastChannel = dataStore.valueOf(booleanPreferencesKey("remember_last_channel"), true)
    val timeshiftEnabled = dataStore.valueOf(booleanPreferencesKey("timeshift_enabled"), true)
    val osdTimeout = dataStore.valueOf(intPreferencesKey("osd_timeout"), 5)
    val showClock = dataStore.valueOf(SHOW_CLOCK, false)
    val showChannelNumber = dataStore.valueOf(booleanPreferencesKey("show_channel_number"), true)
    val channelSwitchDelay = dataStore.valueOf(intPreferencesKey("channel_switch_delay"), 0)
    /**
     * These four read keys declared in UiSettings' companion; bufferSize is 15 when unset.
     */
    val audioLanguage = dataStore.valueOf(UiSettings.AUDIO_LANGUAGE, "")
    val subtitleLanguage = dataStore.valueOf(UiSettings.SUBTITLE_LANGUAGE, "")
    val bufferSize = dataStore.valueOf(UiSettings.BUFFER_DURATION, 15)
    val decoderMode = dataStore.valueOf(UiSettings.DECODER_NAME, "")
    val aspectRatio = dataStore.valueOf(stringPreferencesKey("aspect_ratio"), "auto")
    val audioOutput = dataStore.valueOf(stringPreferencesKey("audio_output"), "auto")
    val subtitlesEnabled = dataStore.valueOf(booleanPreferencesKey("subtitles_enabled"), false)
    val recordingPath = dataStore.valueOf(RECORDING_PATH, "")
    val recordingQuality = dataStore.valueOf(stringPreferencesKey("recording_quality"), "source")

    companion object {
        @JvmField val SHOW_CLOCK = booleanPreferencesKey("show_clock")
        @JvmField val RECORDING_PATH = stringPreferencesKey("recording_path")
        @JvmField val AUTO_STANDBY = booleanPreferencesKey("auto_standby")
        @JvmField val AUTO_STANDBY_MINUTES = intPreferencesKey("auto_standby_minutes")
    }
}

class UiSettings(val dataStore: DataStore<StoredPreferences>) {
    val language = dataStore.valueOf(stringPreferencesKey("ui_language"), "")
    val theme = dataStore.valueOf(stringPreferencesKey("ui_theme"), "dark")

    companion object {
        @JvmField val TUNNELING = booleanPreferencesKey("tunneling")
        @JvmField val AUDIO_LANGUAGE = stringPreferencesKey("audio_language")
        @JvmField val DECODER_NAME = stringPreferencesKey("decoder_name")
        @JvmField val AUDIO_BOOST = intPreferencesKey("audio_boost")
        @JvmField val BUFFER_DURATION = intPreferencesKey("buffer_duration")
        @JvmField val FRAME_RATE_MATCHING = booleanPreferencesKey("frame_rate_matching")
        @JvmField val PREFER_STEREO = booleanPreferencesKey("prefer_stereo")
        @JvmField val SUBTITLE_LANGUAGE = stringPreferencesKey("subtitle_language")
    }
}

class ReminderSettings(val dataStore: DataStore<StoredPreferences>) {
    val displayMode = dataStore.valueOf(stringPreferencesKey("epg_display_mode"), "list")
    val leadMinutes = dataStore.valueOf(LEAD_MINUTES, 5)

    companion object {
        @JvmField val LEAD_MINUTES = intPreferencesKey("reminder_lead_minutes")
    }
}

class AppState(val dataStore: DataStore<StoredPreferences>, val prefs: SharedPreferences, appPreferences: AppPreferences) {
    /**
     * The onboarding choices have no default, so each emits null until it is stored.
     */
    val onboardingLanguage: Flow<String?> = dataStore.data.map { it[stringPreferencesKey("onboarding_language")] }
    val onboardingServer: Flow<String?> = dataStore.data.map { it[stringPreferencesKey("onboarding_server")] }
    /**
     * Anything but a Boolean true, null included, counts as not completed.
     */
    val onboardingCompleted: Flow<Boolean> = appPreferences.onboardingFlow.map { it == true }
    val activePlaylistId: Flow<Long?> = appPreferences.playlistFlow.map { it as Long? }
    val lastKnownVersionCode = dataStore.valueOf(intPreferencesKey("last_known_version_code"), 0)

    companion object {
        /** The same entry as AppPreferences.KEY_RECENT_CHANNEL_COUNT. */
        @JvmField val RECENT_LIMIT = intPreferencesKey("recent_channel_count")
    }
}

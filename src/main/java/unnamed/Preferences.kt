package unnamed

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.mutablePreferencesOf
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.core.Preferences as StoredPreferences

/** A DataStore preference key by name, in the untyped form the app's Java code uses. */
class PreferenceKey(@JvmField val name: String) {
    @Suppress("UNCHECKED_CAST")
    val key: StoredPreferences.Key<Any> = stringPreferencesKey(name) as StoredPreferences.Key<Any>
}

/** The preferences being edited inside a DataStore edit, as the app's Java lambdas write them. */
class Preferences(private val prefs: MutablePreferences) {
    fun get(key: PreferenceKey): Any? = prefs[key.key]
    fun put(key: PreferenceKey, value: Any?) {
        if (value == null) prefs.remove(key.key) else prefs[key.key] = value
    }
    fun putString(key: PreferenceKey, value: String) = put(key, value)
    fun remove(key: PreferenceKey) {
        prefs.remove(key.key)
    }

    /** A new set, as DataStore's MutablePreferences(startFrozen): a frozen one refuses puts. */
    constructor(startFrozen: Boolean) : this(mutablePreferencesOf().frozenIf(startFrozen))

    /** A set holding these entries, frozen or not. */
    constructor(entries: MutableMap<StoredPreferences.Key<*>, Any>, startFrozen: Boolean) : this(
        mutablePreferencesOf().apply {
            @Suppress("UNCHECKED_CAST")
            entries.forEach { (key, value) -> set(key as StoredPreferences.Key<Any>, value) }
        }.frozenIf(startFrozen),
    )

    fun asMap(): Map<StoredPreferences.Key<*>, Any> = prefs.asMap()

    fun <T> put(key: StoredPreferences.Key<T>, value: T) {
        prefs[key] = value
    }

    /** DataStore's putAll of no entries: fails on a frozen set, changes nothing. */
    fun seal() = prefs.putAll()

    private companion object {
        /** toPreferences gives a frozen copy, a MutablePreferences underneath. */
        fun MutablePreferences.frozenIf(frozen: Boolean): MutablePreferences =
            if (frozen) toPreferences() as MutablePreferences else this
    }
}

/** The app's settings DataStore as AppPreferences reads it. */
class AppStore(private val dataStore: DataStore<StoredPreferences>) {
    fun sourceFlow(): Flow<StoredPreferences> = dataStore.data

    /** The DataStore itself, for edits. */
    fun store(): DataStore<StoredPreferences> = dataStore
}

/** A flow of one setting's value. */
interface SuspendSource : Flow<Any?> {
    companion object {
        /** The flow without repeats of the same value. */
        @JvmStatic
        fun distinct(flow: SuspendSource): SuspendSource = object : SuspendSource, Flow<Any?> by flow.distinctUntilChanged() {}
    }
}

/** The value of one AppPreferences key in each emission of the store; selector picks the key. */
class FlowMapper(source: Flow<StoredPreferences>, selector: Int) : SuspendSource, Flow<Any?> by source.map({ it[keyOf(selector).key] }) {
    private companion object {
        fun keyOf(selector: Int): PreferenceKey = when (selector) {
            11 -> AppPreferences.KEY_FAVORITES_GROUP_ID
            12 -> AppPreferences.KEY_ONBOARDING_COMPLETE
            13 -> AppPreferences.KEY_DISMISSED_UPDATE_VERSION
            14 -> AppPreferences.KEY_LAST_PLAYBACK_MODE
            15 -> AppPreferences.KEY_LAST_PROGRAM_START_TIME
            16 -> AppPreferences.KEY_LAST_RECORDING_ID
            17 -> AppPreferences.KEY_ACTIVE_PLAYLIST_ID
            18 -> AppPreferences.KEY_LAST_CHANNEL_ID
            19 -> AppPreferences.KEY_LAST_CATEGORY_ID
            20 -> AppPreferences.KEY_ACTIVE_SORT_SLOT
            21 -> AppPreferences.KEY_RECORDING_STORAGE_VOLUME_ID
            else -> AppPreferences.KEY_RECORDING_CHANNEL_ORDERS
        }
    }
}

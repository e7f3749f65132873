package unnamed

import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.Continuation
import org.json.JSONObject

/** EPG view and server choice. */
object ServerChoiceKeys {
    @JvmField val VIEW_MODE = PreferenceKey("epg_view_mode")
    @JvmField val SERVER_NAME = PreferenceKey("server_name")
    @JvmField val SERVER_ID = PreferenceKey("server_id")
}

/** Player and list modes. */
class PlayerModeKeys {
    companion object {
        @JvmField val PLAYBACK_MODE = PreferenceKey("playback_mode")
        @JvmField val SCALE_MODE = PreferenceKey("scale_mode")
        @JvmField val AUDIO_MODE = PreferenceKey("audio_mode")
        @JvmField val LAST_SELECTION = PreferenceKey("last_selection")
        @JvmField val THEME_MODE = PreferenceKey("theme_mode")
        @JvmField val DECODER_MODE = PreferenceKey("decoder_mode")
        @JvmField val SORT_MODE = PreferenceKey("sort_mode")
        @JvmField val KNOWN_VALUES: Set<PreferenceKey> =
            setOf(PLAYBACK_MODE, SCALE_MODE, AUDIO_MODE, LAST_SELECTION, THEME_MODE, DECODER_MODE, SORT_MODE)
    }
}

/** Filters and selections of the lists. */
object ConfigKeys {
    @JvmField val ROOT_KEY = PreferenceKey("config_root")
    @JvmField val CHANNEL_FILTER = PreferenceKey("channel_filter")
    @JvmField val GROUP_FILTER = PreferenceKey("group_filter")
    @JvmField val SEARCH_QUERY = PreferenceKey("search_query")
    @JvmField val SELECTED_GROUP = PreferenceKey("selected_group")
    @JvmField val SELECTED_CHANNEL = PreferenceKey("selected_channel")
    @JvmField val SELECTED_CATEGORY = PreferenceKey("selected_category")
    @JvmField val SELECTED_LANGUAGE = PreferenceKey("selected_language")
    @JvmField val SELECTED_COUNTRY = PreferenceKey("selected_country")
    @JvmField val SELECTED_QUALITY = PreferenceKey("selected_quality")
    @JvmField val SELECTED_SOURCE = PreferenceKey("selected_source")
    @JvmField val SELECTED_PROFILE = PreferenceKey("selected_profile")
    @JvmField val SELECTED_TEAM = PreferenceKey("selected_team")
    @JvmField val SELECTED_SERVER = PreferenceKey("selected_server")
}

/** The stored form of each mode: trimmed and lower case, its default when blank. */
object ModeValues {
    private fun mode(value: String?, default: String) = value?.trim()?.lowercase()?.ifEmpty { null } ?: default

    @JvmStatic fun toPlaybackMode(value: String?) = mode(value, "auto")
    @JvmStatic fun toScaleMode(value: String?) = mode(value, "fit")
    @JvmStatic fun toAudioMode(value: String?) = mode(value, "auto")
    @JvmStatic fun toThemeMode(value: String?) = mode(value, "dark")
    @JvmStatic fun toDecoderMode(value: String?) = mode(value, "auto")
    @JvmStatic fun toSortMode(value: String?) = mode(value, "number")
}

/** A string-to-string map stored as a JSON object; an empty map is stored as "". */
object JsonMaps {
    @JvmStatic
    fun parse(json: String?): Map<String, String> {
        if (json.isNullOrBlank()) return emptyMap()
        val o = JSONObject(json)
        return o.keys().asSequence().associateWith { o.getString(it) }
    }

    @JvmStatic
    fun encode(map: Map<*, *>): String = if (map.isEmpty()) "" else JSONObject(map).toString()
}

/** The keys of the last sync snapshot. */
object SyncSnapshotKeys {
    @JvmField val KEY_PAIR_FIRST = PreferenceKey("sync_pair_first")
    @JvmField val KEY_PAIR_SECOND = PreferenceKey("sync_pair_second")
    @JvmField val KEY_COUNT = PreferenceKey("sync_count")
    @JvmField val KEY_FIRST_ITEM = PreferenceKey("sync_first_item")
    @JvmField val KEY_LAST_ITEM = PreferenceKey("sync_last_item")
    @JvmField val KEY_TIMESTAMP = PreferenceKey("sync_timestamp")
    @JvmField val KEY_FLAG = PreferenceKey("sync_flag")
}

data class SyncPair(@JvmField val first: Any?, @JvmField val second: Any?)

data class SettingsSnapshot(@JvmField val count: Long, @JvmField val first: Any?, @JvmField val last: Any?, @JvmField val flag: Any?)

/** A flow collector in the form SettingsWriter implements. */
interface SuspendWriter {
    fun write(value: Any?, continuation: Continuation<*>?): Any?
}

/** A MutableStateFlow with the state-update call of kotlinx's implementation. */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class StateFlagHolder(initial: Any?) : MutableStateFlow<Any?> by MutableStateFlow(initial) {
    /** Sets value when it is expected, or always when expected is null. */
    fun set(expected: Any?, value: Any?) {
        if (expected == null) this.value = value else compareAndSet(expected, value)
    }

    fun set(value: Any?) {
        this.value = value
    }

    fun updateState(expected: Any?, value: Any?) = set(expected, value)

    // Used by DispatchFunction (kinds 19, 23)
    fun update(expected: Any?, value: Any?) = set(expected, value)
}

/** The EPG view's state: page, page size, tab ("calendar" or "navigation") and enabled. */
class GuideViewState {
    @JvmField val page = StateFlagHolder(0)
    @JvmField val size = StateFlagHolder(0)
    @JvmField val tab = StateFlagHolder("navigation")
    @JvmField val enabled = StateFlagHolder(false)
}

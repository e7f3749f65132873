package unnamed

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences as StoredPreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R as AppR
import java.util.Locale
import java.util.WeakHashMap
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

// The settings side panel (SettingsPanel): its binding, rows, sections, the tasks that store a changed value, and
// what SettingsLoadingCoroutine's case 4 fills it from. Row ids are SettingsPanel's (0..47 without 39).

/**
 * The binding of panel_settings_side. The constructor takes the views in the order of their ids, as the panel's
 * creator looks them up (root, the sections, the setting rows, the value texts); the names are SettingsPanel's.
 */
class HeaderBinding(
    @JvmField val root: LinearLayout,
    @JvmField val epgArrow: ImageView, @JvmField val epgHeader: LinearLayout, @JvmField val epgContent: LinearLayout,
    @JvmField val generalArrow: ImageView, @JvmField val generalHeader: LinearLayout, @JvmField val generalContent: LinearLayout,
    @JvmField val displayArrow: ImageView, @JvmField val displayHeader: LinearLayout, @JvmField val displayContent: LinearLayout,
    @JvmField val videoArrow: ImageView, @JvmField val videoHeader: LinearLayout, @JvmField val videoContent: LinearLayout,
    @JvmField val pipArrow: ImageView, @JvmField val pipHeader: LinearLayout, @JvmField val pipContent: LinearLayout,
    // settingAfr … settingVideoSurface
    @JvmField val row33: LinearLayout, @JvmField val row34: LinearLayout, @JvmField val row32: LinearLayout,
    @JvmField val row1: LinearLayout, @JvmField val row2: LinearLayout, @JvmField val row7: LinearLayout,
    @JvmField val row0: LinearLayout, @JvmField val row4: LinearLayout, @JvmField val row17: LinearLayout,
    @JvmField val row19: LinearLayout, @JvmField val row18: LinearLayout, @JvmField val row13: LinearLayout,
    @JvmField val row28: LinearLayout, @JvmField val row46: LinearLayout, @JvmField val row29: LinearLayout,
    @JvmField val row8: LinearLayout, @JvmField val row10: LinearLayout, @JvmField val row9: LinearLayout,
    @JvmField val row25: LinearLayout, @JvmField val row41: LinearLayout, @JvmField val row12: LinearLayout,
    @JvmField val row21: LinearLayout, @JvmField val row26: LinearLayout, @JvmField val row6: LinearLayout,
    @JvmField val row37: LinearLayout, @JvmField val row30: LinearLayout, @JvmField val row15: LinearLayout,
    @JvmField val row42: LinearLayout, @JvmField val row14: LinearLayout, @JvmField val row16: LinearLayout,
    @JvmField val row22: LinearLayout, @JvmField val row23: LinearLayout, @JvmField val row24: LinearLayout,
    @JvmField val row20: LinearLayout, @JvmField val row5: LinearLayout, @JvmField val row44: LinearLayout,
    @JvmField val row45: LinearLayout, @JvmField val row36: LinearLayout, @JvmField val row38: LinearLayout,
    @JvmField val row43: LinearLayout, @JvmField val row11: LinearLayout, @JvmField val row27: LinearLayout,
    @JvmField val row31: LinearLayout, @JvmField val row35: LinearLayout, @JvmField val row40: LinearLayout,
    @JvmField val row3: LinearLayout, @JvmField val row47: LinearLayout,
    // tvAfrDoubleRateValue … tvVideoSurfaceValue (tvParentalPinValue is not bound)
    @JvmField val value34: TextView, @JvmField val value33: TextView, @JvmField val value32: TextView,
    @JvmField val value1: TextView, @JvmField val pickerValue: TextView, @JvmField val value7: TextView,
    @JvmField val value0: TextView, @JvmField val value4: TextView, @JvmField val value17: TextView,
    @JvmField val value19: TextView, @JvmField val value18: TextView, @JvmField val value13: TextView,
    @JvmField val value28: TextView, @JvmField val value46: TextView, @JvmField val value29: TextView,
    @JvmField val value8: TextView, @JvmField val offsetValue: TextView, @JvmField val value9: TextView,
    @JvmField val value41: TextView, @JvmField val value12: TextView, @JvmField val value21: TextView,
    @JvmField val value6: TextView, @JvmField val value37: TextView, @JvmField val value30: TextView,
    @JvmField val value15: TextView, @JvmField val value42: TextView, @JvmField val value14: TextView,
    @JvmField val value16: TextView, @JvmField val value22: TextView, @JvmField val value24: TextView,
    @JvmField val value20: TextView, @JvmField val value5: TextView, @JvmField val value44: TextView,
    @JvmField val value45: TextView, @JvmField val value36: TextView, @JvmField val value38: TextView,
    @JvmField val value43: TextView, @JvmField val value11: TextView, @JvmField val value27: TextView,
    @JvmField val value35: TextView, @JvmField val value31: TextView, @JvmField val value40: TextView,
    @JvmField val value3: TextView, @JvmField val value47: TextView,
) : ViewRef {
    // SettingsLoadingCoroutine's names: h the root, the others the value texts in id order from s0. (In the sections
    // below, such names get JVM names ending in _ where two differ only in case, as e and E.)
    @get:JvmName("h_") val h: LinearLayout get() = root
    @get:JvmName("s0_") val s0: TextView get() = value34
    @get:JvmName("t0_") val t0: TextView get() = value33
    @get:JvmName("u0_") val u0: TextView get() = value32
    @get:JvmName("v0_") val v0: TextView get() = value1
    @get:JvmName("w0_") val w0: TextView get() = pickerValue
    @get:JvmName("x0_") val x0: TextView get() = value7
    @get:JvmName("z0_") val z0: TextView get() = value4
    @get:JvmName("A0_") val A0: TextView get() = value17
    @get:JvmName("B0_") val B0: TextView get() = value19
    @get:JvmName("C0_") val C0: TextView get() = value18
    @get:JvmName("D0_") val D0: TextView get() = value13
    @get:JvmName("F0_") val F0: TextView get() = value46
    @get:JvmName("G0_") val G0: TextView get() = value29
    @get:JvmName("H0_") val H0: TextView get() = value8
    @get:JvmName("I0_") val I0: TextView get() = offsetValue
    @get:JvmName("K0_") val K0: TextView get() = value41
    @get:JvmName("L0_") val L0: TextView get() = value12
    @get:JvmName("M0_") val M0: TextView get() = value21
    @get:JvmName("N0_") val N0: TextView get() = value6
    @get:JvmName("O0_") val O0: TextView get() = value37
    @get:JvmName("P0_") val P0: TextView get() = value30
    @get:JvmName("Q0_") val Q0: TextView get() = value15
    @get:JvmName("R0_") val R0: TextView get() = value42
    @get:JvmName("S0_") val S0: TextView get() = value14
    @get:JvmName("T0_") val T0: TextView get() = value16
    @get:JvmName("V0_") val V0: TextView get() = value24
    @get:JvmName("W0_") val W0: TextView get() = value20
    @get:JvmName("X0_") val X0: TextView get() = value5
    @get:JvmName("Y0_") val Y0: TextView get() = value44
    @get:JvmName("a1_") val a1: TextView get() = value36
    @get:JvmName("b1_") val b1: TextView get() = value38
    @get:JvmName("c1_") val c1: TextView get() = value43
    @get:JvmName("d1_") val d1: TextView get() = value11
    @get:JvmName("e1_") val e1: TextView get() = value27
    @get:JvmName("g1_") val g1: TextView get() = value31
    @get:JvmName("h1_") val h1: TextView get() = value40
    @get:JvmName("i1_") val i1: TextView get() = value3
    @get:JvmName("j1_") val j1: TextView get() = value47
}

/** A view binding as posted layout work reads it back. */
interface ViewRef

/** The compact value picker shown beside the settings panel (its root holds one text per value). */
class CompactPanelViews(@JvmField val root: LinearLayout) : ViewRef

/** One section of the panel: its header, arrow and content, and its rows' ids paired with their views. */
class SectionSpec(
    @JvmField val header: View,
    @JvmField val arrow: View,
    @JvmField val content: View,
    @JvmField val ids: List<*>,
    @JvmField val rows: List<*>,
)

/** A row of the panel's flat list: a section header or a setting. */
sealed class PanelRow

class HeaderRow(@JvmField val section: Int, @JvmField val view: View, @JvmField val arrow: View, @JvmField val content: View) : PanelRow()

class ValueRow(@JvmField val view: View, @JvmField val id: Int) : PanelRow()

/** Another panel that follows the settings panel's layout mode. */
interface StyledPanel {
    fun applyLayoutMode(mode: String)

    // Used by DispatchFunction (the overlays' and EPG panels' styles, kinds 11, 12, 16, 17)
    fun setPrimaryStyle(style: String)

    fun setSecondaryStyle(style: String)
}

/** A callback of the panel's owner (mode changes, dismiss). */
interface PanelAction {
    fun run()
}

/** A deferred action (kotlin's Function0): SettingsOptionsProvider, and what a PIN check runs once passed. */
interface DeferredCall : Function0<Any?> {
    /** Implemented under either name (OverlayAction runs as run()); each hands on to the other. */
    fun call(): Any? = run()

    fun run(): Any? = call()

    override fun invoke(): Any? = call()
}

/** The settings panel's lambdas that take a value; kind 0: the interface animation row's new transition mode. */
class PanelValueCallback(private val panel: SettingsPanel, private val kind: Int) {
    fun accept(value: String) {
        when (kind) {
            0 -> {
                panel.transitionMode = value
                panel.onHslideChange?.run()
            }
        }
    }
}

/** The panel's entry transition: "hslide" slides the view in by the distance while it fades in; any other mode fades. */
class PostLayoutRequest(@JvmField val mode: String, @JvmField val distance: Float)

/** Runs a view's entry transition once it is laid out; a newer request for the same view replaces the running one. */
object EntryTransitions {
    @JvmField val pendingViews = WeakHashMap<View, android.view.ViewPropertyAnimator>()

    @JvmStatic
    fun schedule(view: View, request: PostLayoutRequest) {
        pendingViews.remove(view)?.cancel()
        view.visibility = View.VISIBLE
        if (request.mode == "none") {
            view.alpha = 1f
            view.translationX = 0f
            return
        }
        view.alpha = 0f
        view.translationX = if (request.mode == "hslide") request.distance else 0f
        val animator = view.animate().alpha(1f).translationX(0f).setDuration(200L)
            .setInterpolator(ViewFades.decelerateInterpolator).withEndAction { pendingViews.remove(view) }
        pendingViews[view] = animator
        animator.start()
    }
}

/** A language the app offers: its code and its name. */
class LanguageOption(@JvmField val code: String, @JvmField val name: String)

/** The app's language: the languages offered, the current one, and putting the current one into an activity's resources. */
object LocaleHelper {
    @JvmField val languages: List<LanguageOption> = listOf(LanguageOption("en", "English"))

    /** The language code the app's resources are in. */
    @JvmStatic
    fun currentLanguage(context: Context): String = context.resources.configuration.locales[0].language

    /** Puts the process locale (the chosen language) into the activity's resources, so texts read after it follow it. */
    @JvmStatic
    fun applyLocale(context: Context) {
        val locale = Locale.getDefault()
        val resources = context.resources
        if (resources.configuration.locales[0] == locale) return
        val configuration = android.content.res.Configuration(resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}

/** Where the PIN check for a protected change comes from (the shell sets the handler). */
class PinHost {
    @JvmField val session = PinSession()
}

class PinSession {
    @JvmField var pinGate: PinGate? = null
}

/** Asks for the parental PIN and runs the change once it is given. */
interface PinGate {
    fun request(change: ParentalControlChange)
}

/** The safety section's change that waits for the PIN; kind 1: parental control to the index next (0 on, 1 off). */
class ParentalControlChange(@JvmField val next: Int, private val kind: Int, private val panel: SafetySection) : DeferredCall {
    override fun call(): Any? {
        when (kind) {
            1 -> {
                panel.index22 = next
                panel.showValue22()
                panel.viewModel.setParentalControlEnabled(next == 0)
            }
        }
        return Unit
    }
}

/**
 * The EPG guide's view state; its view mode ("calendar" or "navigation") is kept in the settings store, and the stored
 * one comes in through SettingsWriter's tab rule.
 */
class GuideState(@JvmField val scope: CoroutineScope, @JvmField val settings: SettingsRepository) {
    @JvmField val state = GuideViewState()
    @JvmField val viewMode: StateFlagHolder = state.tab

    init {
        val writer = SettingsWriter(state, 2)
        scope.launch { settings.dataStore.data.map { it[ServerChoiceKeys.VIEW_MODE.key] as String? }.collect { writer.write(it, null) } }
    }
}

/** The settings the panel adds to the store (the others are the existing groups' keys). */
object PanelSettings {
    @JvmField val AV_OFFSET = intPreferencesKey("av_offset_ms")
    @JvmField val AUDIO_DECODER = stringPreferencesKey("audio_decoder")
    @JvmField val SEEK_SPEED = stringPreferencesKey("seek_speed")
    @JvmField val VIDEO_SURFACE = stringPreferencesKey("video_surface")
    @JvmField val TUNNELING_SEEK_RESET = booleanPreferencesKey("tunneling_seek_reset")
    @JvmField val AFR_DOUBLE_RATE = booleanPreferencesKey("afr_double_rate")
    @JvmField val EPG_DAYS = intPreferencesKey("epg_days")
    @JvmField val EPG_TIME_SHIFT = intPreferencesKey("epg_time_shift")
    @JvmField val SHOW_EPG_IN_LIST = booleanPreferencesKey("show_epg_in_list")
    @JvmField val EPG_AUTO_SCROLL = intPreferencesKey("epg_auto_scroll")
    @JvmField val EPG_INFO_FONT = stringPreferencesKey("epg_info_font")
    @JvmField val UI_SCALE = stringPreferencesKey("ui_scale")
    @JvmField val PANEL_ALPHA = stringPreferencesKey("ui_panel_alpha")
    @JvmField val TRANSITION = stringPreferencesKey("ui_transition")
    @JvmField val CURSOR_STYLE = stringPreferencesKey("ui_cursor_style")
    @JvmField val OSD_STYLE = stringPreferencesKey("osd_style")
    @JvmField val OSD_SIZE = stringPreferencesKey("osd_size")
    @JvmField val OSD_ANIMATION = stringPreferencesKey("osd_animation")
    @JvmField val OSD_OPACITY = stringPreferencesKey("osd_opacity")
    @JvmField val OSD_TIMEOUT = intPreferencesKey("osd_timeout")
    @JvmField val OSD_ON_SWITCH = stringPreferencesKey("osd_on_switch")
    @JvmField val CLOCK_POSITION = stringPreferencesKey("clock_position")
    @JvmField val CLOCK_STYLE = stringPreferencesKey("clock_style")
    @JvmField val CLOCK_SIZE = stringPreferencesKey("clock_size")
    @JvmField val ZAP_REVERSED = booleanPreferencesKey("channel_zap_reversed")
    @JvmField val LONG_PRESS_LEFT = stringPreferencesKey("long_press_left")
    @JvmField val SHOW_CHANNEL_NUMBER = booleanPreferencesKey("show_channel_number")
    @JvmField val SHOW_CHANNEL_INFO = booleanPreferencesKey("show_channel_info")
    @JvmField val SHOW_CHANNEL_SCROLLBAR = booleanPreferencesKey("show_channel_scrollbar")
    @JvmField val BOOT_AUTOSTART = booleanPreferencesKey("boot_autostart")
    /** The settings' "Sync playlist automatically": the start's background playlist sync (EpgSettings.lazySyncEnabled). */
    @JvmField val PLAYLIST_AUTO_SYNC = booleanPreferencesKey("lazy_sync")
    @JvmField val PARENTAL_RELOCK = stringPreferencesKey("parental_relock")
}

private fun Context.labels(id: Int): Lazy<Any?> = lazy { resources.getStringArray(id) }

private fun TextView?.show(text: CharSequence) {
    this?.text = text
}

/** The player section (rows 0-3, 31-36, 47): buffer, audio output, A/V offset, decoders, frame rate, tunneling, seek, surface. */
class PlayerSection(
    @JvmField val activity: MainActivity,
    @JvmField val viewModel: PlayerViewModel,
    @JvmField val scope: CoroutineScope,
    @JvmField val callback: PanelCallback,
) {
    @JvmField var binding: HeaderBinding? = null
    @JvmField val values0 = intArrayOf(5, 10, 15, 20, 30, 45, 60)
    @JvmField val values1 = arrayOf("auto", "stereo")
    @JvmField val pickerValues = IntArray(21) { (it - 10) * 50 }
    @JvmField val values3 = arrayOf("auto", "hardware", "software")
    @JvmField val values32 = arrayOf("auto", "hardware", "software")
    @JvmField val values33 = arrayOf("off", "auto")
    @JvmField val values36 = arrayOf("10", "30", "60")
    @JvmField val values47 = arrayOf("surface", "texture")
    @JvmField val labels1 = activity.labels(AppR.array.settings_audio_output_labels)
    @JvmField val labels31 = activity.labels(AppR.array.settings_off_on)
    @JvmField val labels35 = activity.labels(AppR.array.settings_off_on)
    @JvmField val labels3 = activity.labels(AppR.array.settings_decoder_labels)
    @JvmField val labels32 = activity.labels(AppR.array.settings_decoder_labels)
    @JvmField val labels33 = activity.labels(AppR.array.settings_afr_labels)
    @JvmField val labels34 = activity.labels(AppR.array.settings_off_on)
    @JvmField val labels36 = activity.labels(AppR.array.settings_seek_speed_labels)
    @JvmField val labels47 = activity.labels(AppR.array.settings_video_surface_labels)
    @JvmField var index0 = 0
    @JvmField var index1 = 0
    @JvmField var pickerIndex = 10
    @JvmField var index31 = 0
    @JvmField var index35 = 0
    @JvmField var index3 = 0
    @JvmField var index32 = 0
    @JvmField var index33 = 0
    @JvmField var index34 = 0
    @JvmField var index36 = 0
    @JvmField var index47 = 0

    /** An A/V offset in milliseconds, signed. */
    fun formatPickerValue(value: Int): CharSequence = activity.getString(AppR.string.settings_av_offset_ms, value)

    fun showValue0() {
        val seconds = values0[index0]
        binding?.value0.show(activity.resources.getQuantityString(AppR.plurals.time_sec, seconds, seconds))
    }

    /** The seek reset row only applies with tunneling on: it is dimmed while tunneling is off. */
    fun showValue35() {
        val views = binding ?: return
        views.value35.text = (labels35.value as Array<*>)[index35] as String
        views.row35.alpha = if (index31 == 0) 0.5f else 1f
    }

    // SettingsLoadingCoroutine's names.
    @get:JvmName("e_") @set:JvmName("e_") var e: HeaderBinding?
        get() = binding
        set(value) { binding = value }
    @get:JvmName("f_") val f get() = values0
    @get:JvmName("g_") val g get() = values1
    @get:JvmName("h_") val h get() = pickerValues
    @get:JvmName("i_") val i get() = values3
    @get:JvmName("j_") val j get() = values32
    @get:JvmName("k_") val k get() = values33
    @get:JvmName("l_") val l get() = values36
    @get:JvmName("m_") val m get() = values47
    @get:JvmName("n_") val n get() = labels1
    @get:JvmName("o_") val o get() = labels31
    @get:JvmName("p_") val p get() = labels35
    @get:JvmName("q_") val q get() = labels3
    @get:JvmName("r_") val r get() = labels32
    @get:JvmName("s_") val s get() = labels33
    @get:JvmName("t_") val t get() = labels34
    @get:JvmName("u_") val u get() = labels36
    @get:JvmName("v_") val v get() = labels47
    @get:JvmName("w_") @set:JvmName("w_") var w: Int
        get() = index0
        set(value) { index0 = value }
    @get:JvmName("x_") @set:JvmName("x_") var x: Int
        get() = index1
        set(value) { index1 = value }
    @get:JvmName("y_") @set:JvmName("y_") var y: Int
        get() = pickerIndex
        set(value) { pickerIndex = value }
    @get:JvmName("z_") @set:JvmName("z_") var z: Int
        get() = index31
        set(value) { index31 = value }
    @get:JvmName("A_") @set:JvmName("A_") var A: Int
        get() = index35
        set(value) { index35 = value }
    @get:JvmName("B_") @set:JvmName("B_") var B: Int
        get() = index3
        set(value) { index3 = value }
    @get:JvmName("C_") @set:JvmName("C_") var C: Int
        get() = index32
        set(value) { index32 = value }
    @get:JvmName("D_") @set:JvmName("D_") var D: Int
        get() = index33
        set(value) { index33 = value }
    @get:JvmName("E_") @set:JvmName("E_") var E: Int
        get() = index34
        set(value) { index34 = value }
    @get:JvmName("F_") @set:JvmName("F_") var F: Int
        get() = index36
        set(value) { index36 = value }
    @get:JvmName("G_") @set:JvmName("G_") var G: Int
        get() = index47
        set(value) { index47 = value }
    fun a(value: Int): String = formatPickerValue(value).toString()
    fun b() = showValue0()
    fun c() = showValue35()
}

/** The EPG section (rows 8-11, 28, 29, 46): days, refresh, time offset, view mode, list, auto scroll, info font. */
class EpgSection(
    @JvmField val activity: MainActivity,
    @JvmField val viewModel: PlayerViewModel,
    @JvmField val scope: CoroutineScope,
    @JvmField val callback: PanelCallback,
) {
    @JvmField val context: Context = activity
    @JvmField var binding: HeaderBinding? = null
    @JvmField val values8 = intArrayOf(1, 2, 3, 5, 7, 10, 14)
    @JvmField val values9 = intArrayOf(120, 360, 720, 1440)
    @JvmField val offsetMinutes = IntArray(25) { (it - 12) * 60 }
    @JvmField val values46 = arrayOf("navigation", "calendar")
    @JvmField val values28 = intArrayOf(0, 5, 10, 30)
    @JvmField val values29 = arrayOf("small", "normal", "large")
    @JvmField val labels46 = activity.labels(AppR.array.settings_epg_view_labels)
    @JvmField val labels11 = activity.labels(AppR.array.settings_on_off)
    @JvmField val labels29 = activity.labels(AppR.array.settings_size_labels)
    @JvmField var index8 = 0
    @JvmField var committedIndex8 = 0
    @JvmField var index9 = 0
    @JvmField var offsetIndex = 12
    @JvmField var index46 = 0
    @JvmField var index11 = 0
    @JvmField var index28 = 0
    @JvmField var index29 = 0

    /** After an EPG setting changes, the programmes around the selection are loaded again. */
    @JvmField val onChanged: () -> Unit = { viewModel.prefetchEpgAroundSelection() }

    fun showValue9() {
        binding?.value9.show(activity.getString(AppR.string.settings_hours, values9[index9] / 60))
    }

    fun showValue28() {
        val seconds = values28[index28]
        binding?.value28.show(
            if (seconds == 0) activity.getString(AppR.string.settings_off)
            else activity.resources.getQuantityString(AppR.plurals.time_sec, seconds, seconds)
        )
    }

    // SettingsLoadingCoroutine's names.
    @get:JvmName("a_") val a get() = context
    @get:JvmName("f_") @set:JvmName("f_") var f: HeaderBinding?
        get() = binding
        set(value) { binding = value }
    @get:JvmName("g_") val g get() = values8
    @get:JvmName("h_") val h get() = values9
    @get:JvmName("i_") val i get() = offsetMinutes
    @get:JvmName("j_") val j get() = values46
    @get:JvmName("k_") val k get() = values28
    @get:JvmName("l_") val l get() = values29
    @get:JvmName("m_") val m get() = labels46
    @get:JvmName("n_") val n get() = labels11
    @get:JvmName("o_") val o get() = labels29
    @get:JvmName("p_") @set:JvmName("p_") var p: Int
        get() = index8
        set(value) { index8 = value }
    @get:JvmName("q_") @set:JvmName("q_") var q: Int
        get() = committedIndex8
        set(value) { committedIndex8 = value }
    @get:JvmName("r_") @set:JvmName("r_") var r: Int
        get() = index9
        set(value) { index9 = value }
    @get:JvmName("s_") @set:JvmName("s_") var s: Int
        get() = offsetIndex
        set(value) { offsetIndex = value }
    @get:JvmName("t_") @set:JvmName("t_") var t: Int
        get() = index46
        set(value) { index46 = value }
    @get:JvmName("u_") @set:JvmName("u_") var u: Int
        get() = index11
        set(value) { index11 = value }
    @get:JvmName("v_") @set:JvmName("v_") var v: Int
        get() = index28
        set(value) { index28 = value }
    @get:JvmName("w_") @set:JvmName("w_") var w: Int
        get() = index29
        set(value) { index29 = value }
    fun a() = showValue28()
    fun b() = showValue9()
}

/** The interface section (20 rows): scale, panel animation/background, highlight, list, OSD, clock and screensaver. */
class InterfaceSection(
    @JvmField val activity: MainActivity,
    @JvmField val viewModel: PlayerViewModel,
    @JvmField val scope: CoroutineScope,
    @JvmField val callback: PanelValueCallback,
) {
    @JvmField var binding: HeaderBinding? = null
    @JvmField val values40 = arrayOf("small", "normal", "large")
    @JvmField val values12 = arrayOf("semi", "transparent", "opaque")
    @JvmField val values13 = arrayOf("flat", "card", "outline")
    @JvmField val values14 = arrayOf("flat", "card", "broadcast", "outline", "aurora")
    @JvmField val values42 = arrayOf("small", "normal", "large")
    @JvmField val values37 = arrayOf("fade", "slide", "none")
    @JvmField val values15 = arrayOf("semi", "transparent", "opaque")
    @JvmField val values16 = intArrayOf(3, 5, 8, 10, 15)
    @JvmField val values30 = arrayOf("full", "compact", "off")
    @JvmField val values17 = arrayOf("off", "top_right", "top_left", "bottom_right", "bottom_left")
    @JvmField val values18 = arrayOf("hh_mm", "hh_mm_ss")
    @JvmField val values19 = arrayOf("small", "normal", "large")
    @JvmField val values45 = intArrayOf(0, 30, 60, 120, 240)
    @JvmField val values5 = intArrayOf(0, 5, 10, 15, 20, 30)
    @JvmField val values6 = arrayOf("channels", "epg", "menu")
    @JvmField val labels40 = activity.labels(AppR.array.settings_size_labels)
    @JvmField val labels12 = activity.labels(AppR.array.settings_alpha_labels)
    @JvmField val labels13 = activity.labels(AppR.array.settings_cursor_labels)
    @JvmField val labels14 = activity.labels(AppR.array.settings_osd_style_labels)
    @JvmField val labels42 = activity.labels(AppR.array.settings_size_labels)
    @JvmField val labels37 = activity.labels(AppR.array.settings_osd_animation_labels)
    @JvmField val labels15 = activity.labels(AppR.array.settings_alpha_labels)
    @JvmField val labels30 = activity.labels(AppR.array.settings_osd_on_switch_labels)
    @JvmField val labels17 = activity.labels(AppR.array.settings_clock_position_labels)
    @JvmField val labels18 = activity.labels(AppR.array.settings_clock_style_labels)
    @JvmField val labels19 = activity.labels(AppR.array.settings_size_labels)
    @JvmField val labels4 = activity.labels(AppR.array.settings_zap_labels)
    @JvmField val labels5 = activity.labels(AppR.array.settings_recent_labels)
    @JvmField val labels6 = activity.labels(AppR.array.settings_long_press_labels)
    @JvmField val labels27 = activity.labels(AppR.array.settings_on_off)
    @JvmField val labels38 = activity.labels(AppR.array.settings_on_off)
    @JvmField val labels43 = activity.labels(AppR.array.settings_on_off)
    @JvmField var afrEnabled = false
    @JvmField var index40 = 0
    @JvmField var index12 = 0
    @JvmField var index13 = 0
    @JvmField var index14 = 0
    @JvmField var index42 = 0
    @JvmField var index37 = 0
    @JvmField var index15 = 0
    @JvmField var index16 = 0
    @JvmField var index30 = 0
    @JvmField var index17 = 0
    @JvmField var index18 = 0
    @JvmField var index19 = 0
    @JvmField var index45 = 0
    @JvmField var index4 = 0
    @JvmField var index5 = 0
    @JvmField var index6 = 0
    @JvmField var index27 = 0
    @JvmField var index38 = 0
    @JvmField var index43 = 0

    /** The screensaver's minutes, or off. */
    fun showValue45() {
        val minutes = values45[index45]
        binding?.value45.show(
            if (minutes == 0) activity.getString(AppR.string.settings_off)
            else activity.resources.getQuantityString(AppR.plurals.time_min, minutes, minutes)
        )
    }

    // SettingsLoadingCoroutine's names.
    @get:JvmName("a_") val a get() = activity
    @get:JvmName("d_") val d get() = callback
    @get:JvmName("e_") @set:JvmName("e_") var e: HeaderBinding?
        get() = binding
        set(value) { binding = value }
    @get:JvmName("f_") val f get() = values40
    @get:JvmName("g_") val g get() = values12
    @get:JvmName("h_") val h get() = values13
    @get:JvmName("i_") val i get() = values14
    @get:JvmName("j_") val j get() = values42
    @get:JvmName("k_") val k get() = values37
    @get:JvmName("l_") val l get() = values15
    @get:JvmName("m_") val m get() = values16
    @get:JvmName("n_") val n get() = values30
    @get:JvmName("o_") val o get() = values17
    @get:JvmName("p_") val p get() = values18
    @get:JvmName("q_") val q get() = values19
    @get:JvmName("r_") val r get() = values45
    @get:JvmName("s_") val s get() = values5
    @get:JvmName("t_") val t get() = values6
    @get:JvmName("u_") val u get() = labels40
    @get:JvmName("v_") val v get() = labels12
    @get:JvmName("w_") val w get() = labels13
    @get:JvmName("x_") val x get() = labels14
    @get:JvmName("y_") val y get() = labels42
    @get:JvmName("z_") val z get() = labels37
    @get:JvmName("A_") val A get() = labels15
    @get:JvmName("B_") val B get() = labels30
    @get:JvmName("C_") val C get() = labels17
    @get:JvmName("D_") val D get() = labels18
    @get:JvmName("E_") val E get() = labels19
    @get:JvmName("F_") val F get() = labels4
    @get:JvmName("G_") val G get() = labels5
    @get:JvmName("H_") val H get() = labels6
    @get:JvmName("I_") val I get() = labels27
    @get:JvmName("J_") val J get() = labels38
    @get:JvmName("K_") val K get() = labels43
    @get:JvmName("L_") @set:JvmName("L_") var L: Int
        get() = index40
        set(value) { index40 = value }
    @get:JvmName("M_") @set:JvmName("M_") var M: Int
        get() = index12
        set(value) { index12 = value }
    @get:JvmName("N_") @set:JvmName("N_") var N: Boolean
        get() = afrEnabled
        set(value) { afrEnabled = value }
    @get:JvmName("O_") @set:JvmName("O_") var O: Int
        get() = index13
        set(value) { index13 = value }
    @get:JvmName("P_") @set:JvmName("P_") var P: Int
        get() = index14
        set(value) { index14 = value }
    @get:JvmName("Q_") @set:JvmName("Q_") var Q: Int
        get() = index42
        set(value) { index42 = value }
    @get:JvmName("S_") @set:JvmName("S_") var S: Int
        get() = index15
        set(value) { index15 = value }
    @get:JvmName("T_") @set:JvmName("T_") var T: Int
        get() = index16
        set(value) { index16 = value }
    @get:JvmName("U_") @set:JvmName("U_") var U: Int
        get() = index30
        set(value) { index30 = value }
    @get:JvmName("V_") @set:JvmName("V_") var V: Int
        get() = index17
        set(value) { index17 = value }
    @get:JvmName("W_") @set:JvmName("W_") var W: Int
        get() = index18
        set(value) { index18 = value }
    @get:JvmName("X_") @set:JvmName("X_") var X: Int
        get() = index19
        set(value) { index19 = value }
    @get:JvmName("Y_") @set:JvmName("Y_") var Y: Int
        get() = index45
        set(value) { index45 = value }
    @get:JvmName("Z_") @set:JvmName("Z_") var Z: Int
        get() = index4
        set(value) { index4 = value }
    @get:JvmName("a0_") @set:JvmName("a0_") var a0: Int
        get() = index5
        set(value) { index5 = value }
    @get:JvmName("b0_") @set:JvmName("b0_") var b0: Int
        get() = index6
        set(value) { index6 = value }
    @get:JvmName("c0_") @set:JvmName("c0_") var c0: Int
        get() = index27
        set(value) { index27 = value }
    @get:JvmName("d0_") @set:JvmName("d0_") var d0: Int
        get() = index38
        set(value) { index38 = value }
    @get:JvmName("e0_") @set:JvmName("e0_") var e0: Int
        get() = index43
        set(value) { index43 = value }
    fun a() = showValue45()
}

/** InterfaceSection's R (index37) for SettingsLoadingCoroutine, outside the class as the class's own names would shadow the resources. */
var InterfaceSection.R: Int
    get() = index37
    set(value) {
        index37 = value
    }

/** The safety section (rows 22-24): parental control, the PIN, and when a PIN unlock ends. */
class SafetySection(
    @JvmField val activity: MainActivity,
    @JvmField val viewModel: PlayerViewModel,
    @JvmField val scope: CoroutineScope,
    @JvmField val callback: PanelCallback,
) {
    @JvmField val host = PinHost()
    @JvmField var binding: HeaderBinding? = null
    @JvmField val values24 = arrayOf("never", "channel", "15", "60")
    @JvmField val labels22 = activity.labels(AppR.array.settings_on_off)
    @JvmField val labels24 = activity.labels(AppR.array.settings_relock_labels)
    /** 0 while parental control is on. */
    @JvmField var index22 = 0
    @JvmField var index24 = 0

    fun showValue22() {
        binding?.value22.show((labels22.value as Array<*>)[index22] as String)
    }

    // SettingsLoadingCoroutine's names.
    @get:JvmName("e_") @set:JvmName("e_") var e: HeaderBinding?
        get() = binding
        set(value) { binding = value }
    @get:JvmName("f_") val f get() = values24
    @get:JvmName("g_") val g get() = labels24
    @get:JvmName("i_") @set:JvmName("i_") var i: Int
        get() = index24
        set(value) { index24 = value }
    @get:JvmName("j_") @set:JvmName("j_") var j: Int
        get() = index22
        set(value) { index22 = value }
    fun a() = showValue22()
}

/** The general section's toggles (rows 7, 20): start on boot and the playlist's automatic sync; it also shows language and storage. */
class GeneralSection(
    @JvmField val host: MainActivity,
    @JvmField val viewModel: PlayerViewModel,
    @JvmField val scope: CoroutineScope,
) {
    @JvmField var binding: Any? = null
    /** 1 while starting on boot is on (labels off, on). */
    @JvmField var index7 = 0
    /** 0 while the automatic sync is on (labels on, off). */
    @JvmField var index20 = 0
    @JvmField val labels7 = lazy(SettingsOptionsProvider(this, 0))
    @JvmField val labels20 = lazy(SettingsOptionsProvider(this, 1))

    /** Flips the toggle of row id and stores it. */
    fun advance(id: Int) {
        val views = binding as HeaderBinding?
        val store = viewModel.cacheStore.dataStore
        when (id) {
            7 -> {
                index7 = 1 - index7
                views?.value7.show((labels7.value as Array<*>)[index7] as String)
                val on = index7 == 1
                scope.launch { store.edit { it[PanelSettings.BOOT_AUTOSTART] = on } }
                if (on) host.autostartGuidance?.begin()
            }
            20 -> {
                index20 = 1 - index20
                views?.value20.show((labels20.value as Array<*>)[index20] as String)
                val on = index20 == 0
                scope.launch { store.edit { it[PanelSettings.PLAYLIST_AUTO_SYNC] = on } }
            }
        }
    }

    // SettingsLoadingCoroutine's names.
    @get:JvmName("a_") @set:JvmName("a_") var a: Int
        get() = index7
        set(value) { index7 = value }
    @get:JvmName("b_") @set:JvmName("b_") var b: Int
        get() = index20
        set(value) { index20 = value }
    @get:JvmName("c_") val c get() = host
    @get:JvmName("f_") @set:JvmName("f_") var f: Any?
        get() = binding
        set(value) { binding = value }
    @get:JvmName("g_") val g get() = labels7
    @get:JvmName("h_") val h get() = labels20
}

/**
 * The compact value picker beside the settings panel (PanelCallback kinds 0 and 1): one focusable text per value,
 * the current one focused; a click applies it through choose, which closes the picker.
 */
object ValuePicker {
    fun show(panel: SettingsPanel, texts: List<CharSequence>, current: Int, choose: (Int) -> Unit) {
        val context = panel.activity
        var views = panel.compactViews
        if (views == null) {
            val root = LinearLayout(context)
            root.orientation = LinearLayout.VERTICAL
            root.id = AppR.id.valuePickerRoot
            panel.container.addView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            views = CompactPanelViews(root)
            panel.compactViews = views
            panel.styleCompactPanel(views)
        }
        val root = views.root
        root.removeAllViews()
        texts.forEachIndexed { index, text ->
            val item = TextView(context)
            item.text = text
            item.gravity = Gravity.CENTER_VERTICAL
            val padding = panel.metrics.dpToPx(12)
            item.setPadding(padding, padding / 2, padding, padding / 2)
            item.isFocusable = true
            item.setOnClickListener { choose(index) }
            root.addView(item)
        }
        panel.selectionLocked = true
        ViewFades.fadeIn(root, 6)
        root.getChildAt(current)?.requestFocus()
        panel.onVisibilityChange?.accept(true)
    }
}

/** What the settings panel's save tasks share: a launched suspend lambda (scope) -> Unit; the completion is unused. */
abstract class SettingsTask : suspend (CoroutineScope) -> Unit

/** Player section: kind 0 the buffer (rebuilds the player), kind 1 the A/V offset picked in the compact picker. */
class VideoIntSaver(private val panel: PlayerSection, private val value: Int, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = panel.viewModel
        when (kind) {
            0 -> viewModel.setBufferDuration(value)
            else -> {
                viewModel.cacheStore.dataStore.edit { it[PanelSettings.AV_OFFSET] = value }
                viewModel.playbackController.applySeekOffset(value)
            }
        }
    }
}

/** Player section: kind 0 audio output (stereo downmix or not), 1 the audio decoder, 2 frame-rate matching. */
class VideoStringSaver(private val panel: PlayerSection, private val value: String, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = panel.viewModel
        when (kind) {
            0 -> viewModel.setPreferStereo(value == "stereo")
            1 -> {
                viewModel.cacheStore.dataStore.edit { it[PanelSettings.AUDIO_DECODER] = value }
                // The audio renderers are chosen as a player is built: playback restarts on a new one, as the video decoder's does.
                viewModel.recordingViewFinder.reapply()
                viewModel.recordingViewFinder.restartPlayback(null, false) {}
            }
            else -> viewModel.setFrameRateMatching(value != "off")
        }
    }
}

/** Player section, kind 9: the video decoder. */
class StringSettingTask(private val panel: PlayerSection, private val value: String, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            9 -> panel.viewModel.setDecoderName(value)
        }
    }
}

/** Player section, the rows' current values: kind 0 the seek step, 1 the video surface, 2 the tunneling seek reset. */
class VideoOptionSaver(private val panel: PlayerSection, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.viewModel.cacheStore.dataStore.edit {
            when (kind) {
                0 -> it[PanelSettings.SEEK_SPEED] = panel.values36[panel.index36]
                1 -> it[PanelSettings.VIDEO_SURFACE] = panel.values47[panel.index47]
                else -> it[PanelSettings.TUNNELING_SEEK_RESET] = panel.index35 == 1
            }
        }
    }
}

/** Player section's on/off rows: kind 0 tunneling (reapplied to the player), 1 the tunneling seek reset, 2 double-rate matching. */
class VideoToggleSaver(private val panel: PlayerSection, private val on: Boolean, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        val viewModel = panel.viewModel
        when (kind) {
            0 -> viewModel.setTunnelingEnabled(on)
            1 -> viewModel.cacheStore.dataStore.edit { it[PanelSettings.TUNNELING_SEEK_RESET] = on }
            else -> viewModel.cacheStore.dataStore.edit { it[PanelSettings.AFR_DOUBLE_RATE] = on }
        }
    }
}

/** Interface section: stores a row's current value; the kind picks the row. */
class DisplayOptionSaver(private val panel: InterfaceSection, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        val p = panel
        val viewModel = p.viewModel
        when (kind) {
            // The clock shows unless its position is off.
            1 -> viewModel.setShowClock(p.values17[p.index17] != "off")
            // The screensaver: off at 0 minutes.
            4 -> viewModel.setAutoStandby(p.index45 != 0, p.values45[p.index45])
        }
        viewModel.cacheStore.dataStore.edit {
            when (kind) {
                0 -> it[PanelSettings.OSD_ON_SWITCH] = p.values30[p.index30]
                1 -> it[PanelSettings.CLOCK_POSITION] = p.values17[p.index17]
                2 -> it[PanelSettings.CLOCK_STYLE] = p.values18[p.index18]
                3 -> it[PanelSettings.CLOCK_SIZE] = p.values19[p.index19]
                5 -> it[PanelSettings.ZAP_REVERSED] = p.index4 == 1
                6 -> it[PanelSettings.LONG_PRESS_LEFT] = p.values6[p.index6]
                7 -> it[PanelSettings.SHOW_CHANNEL_NUMBER] = p.index27 == 0
                8 -> it[PanelSettings.SHOW_CHANNEL_INFO] = p.index38 == 0
                9 -> it[PanelSettings.PANEL_ALPHA] = p.values12[p.index12]
                10 -> it[PanelSettings.SHOW_CHANNEL_SCROLLBAR] = p.index43 == 0
                11 -> it[PanelSettings.UI_SCALE] = p.values40[p.index40]
                12 -> it[PanelSettings.CURSOR_STYLE] = p.values13[p.index13]
                13 -> it[PanelSettings.OSD_STYLE] = p.values14[p.index14]
                14 -> it[PanelSettings.OSD_SIZE] = p.values42[p.index42]
                15 -> it[PanelSettings.OSD_ANIMATION] = p.values37[p.index37]
                16 -> it[PanelSettings.OSD_OPACITY] = p.values15[p.index15]
                17 -> it[PanelSettings.OSD_TIMEOUT] = p.values16[p.index16]
            }
        }
    }
}

/** Interface section, kind 4: how many recent channels are kept. */
class IntSettingTask(private val panel: InterfaceSection, private val value: Int, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            4 -> panel.viewModel.setRecentChannelsLimit(value)
        }
    }
}

/** Interface section, kind 16: the panels' transition ("hslide" or "none"). */
class PrefStringTask(private val panel: InterfaceSection, private val value: String, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            16 -> panel.viewModel.cacheStore.dataStore.edit { it[PanelSettings.TRANSITION] = value }
        }
    }
}

/** EPG section: kind 0 the days loaded, 1 the refresh interval (minutes), 2 the time offset (minutes). */
class EpgIntSaver(private val panel: EpgSection, private val value: Int, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        panel.viewModel.cacheStore.dataStore.edit {
            when (kind) {
                0 -> it[PanelSettings.EPG_DAYS] = value
                1 -> it[ProfileSettingsController.EPG_REFRESH_MINUTES] = value
                else -> it[PanelSettings.EPG_TIME_SHIFT] = value
            }
        }
    }
}

/** EPG section, the rows' current values: kind 0 programmes in the channel list, 1 auto scroll, 2 the info font. */
class EpgOptionSaver(private val panel: EpgSection, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        val p = panel
        p.viewModel.cacheStore.dataStore.edit {
            when (kind) {
                0 -> it[PanelSettings.SHOW_EPG_IN_LIST] = p.index11 == 0
                1 -> it[PanelSettings.EPG_AUTO_SCROLL] = p.values28[p.index28]
                else -> it[PanelSettings.EPG_INFO_FONT] = p.values29[p.index29]
            }
        }
    }
}

/** When the panel closes after the EPG days grew, the guide is loaded again to cover them. */
class EpgRangeSaver(private val larger: Boolean, private val panel: EpgSection, completion: Continuation<*>?) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        if (larger) {
            panel.viewModel.optionsAction.refreshNow()
        }
    }
}

/** The guide state's tasks; kind 6 stores the view mode. */
class GuideStateTask(private val state: GuideState, completion: Continuation<*>?, private val kind: Int) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            6 -> state.settings.edit(SelectActionLambda(0, null, state.viewMode.value as String))
        }
    }
}

/** The safety section's tasks; kind 16 stores when a PIN unlock ends. */
class PanelTask(private val kind: Int, completion: Continuation<*>?, private val panel: SafetySection) : SettingsTask() {
    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            16 -> panel.viewModel.cacheStore.dataStore.edit { it[PanelSettings.PARENTAL_RELOCK] = panel.values24[panel.index24] }
        }
    }
}

// SettingsLoadingCoroutine's frame and its cases' collaborators.

/** A failed Result's raw form as the app's compiled code makes and checks it (OverlayAction, SettingsLoadingCoroutine). */
class FailureResult(@JvmField val exception: Throwable)

/**
 * A Result-returning suspend call in compiled form: its raw value (the value, or a FailureResult) or the suspended
 * marker; a resumption hands the raw value boxed in a ResultWrapper, as the callers unwrap it (.value).
 */
fun compiledResult(continuation: Continuation<Any?>, block: suspend () -> Result<*>): Any? {
    val call: suspend () -> Any? = { ResultWrapper(block().fold({ it }, { FailureResult(it) })) }
    val outcome = call.startCoroutineUninterceptedOrReturn(continuation)
    return if (outcome === COROUTINE_SUSPENDED) outcome else (outcome as ResultWrapper).value
}

/** DataStore's edit in compiled form: block (a suspend (MutablePreferences) -> Unit, e.g. StringBlock) runs on the stored preferences. */
object StoreEdits {
    @JvmStatic
    fun edit(store: DataStore<StoredPreferences>, block: Any, continuation: Continuation<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        val change = block as suspend (MutablePreferences) -> Unit
        val call: suspend () -> Any? = { store.edit { change(it) } }
        return call.startCoroutineUninterceptedOrReturn(continuation)
    }
}

/** The probe's result as stored (PlayerEventHandler kind 0 through SettingsLoadingCoroutine case 3). */
object ProbeSettings {
    @JvmField val STATE = stringPreferencesKey("afr_probe_state")
    @JvmField val VALUE = intPreferencesKey("afr_probe_value")
}

/** A stored-string edit; kind 9: the frame-rate probe's state. */
class StringBlock(private val kind: Int, completion: Continuation<*>?, private val value: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        when (kind) {
            9 -> prefs[ProbeSettings.STATE] = value
        }
    }
}

/** A stored-int edit; kind 5: the frame-rate probe's value. */
class IntBlock(private val value: Int, completion: Continuation<*>?, private val kind: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        when (kind) {
            5 -> prefs[ProbeSettings.VALUE] = value
        }
    }
}

/** Everything the settings panel shows, read at once from the store (SettingsLoadingCoroutine case 4's names). */
class SettingsData(
    // player
    @JvmField val a: Int, @JvmField val b: String, @JvmField val c: Int, @JvmField val d: Boolean,
    @JvmField val e: Boolean, @JvmField val g: String, @JvmField val h: String, @JvmField val j: String,
    @JvmField val k: Boolean, @JvmField val f: String, @JvmField val i: String,
    // interface
    @JvmField val w: String, @JvmField val x: String, @JvmField val y: String, @JvmField val z: String,
    @JvmField val A: String, @JvmField val B: String, @JvmField val C: String, @JvmField val D: String,
    @JvmField val E: Int, @JvmField val F: String, @JvmField val G: String, @JvmField val H: String,
    @JvmField val I: String, @JvmField val J: Boolean, @JvmField val K: Int, @JvmField val l: Boolean,
    @JvmField val m: Int, @JvmField val n: String, @JvmField val L: Boolean, @JvmField val M: Boolean,
    @JvmField val N: Boolean,
    // EPG
    @JvmField val p: Int, @JvmField val q: Int, @JvmField val r: Int, @JvmField val s: String, @JvmField val t: Boolean,
    @JvmField val u: Int, @JvmField val v: String,
    // general and safety
    @JvmField val o: Boolean, @JvmField val O: Boolean, @JvmField val Q: String?, @JvmField val R: String,
    @JvmField val S: Boolean,
)

/** The settings snapshot in compiled form (SettingsLoadingCoroutine case 4): the SettingsData, or the suspended marker. */
fun SettingsRepository.readSettingsData(continuation: Continuation<Any?>): Any? {
    val read: suspend () -> Any? = {
        val s = dataStore.data.first()
        val clock = s[PlayerSettings.SHOW_CLOCK] ?: false
        SettingsData(
            a = s[UiSettings.BUFFER_DURATION] ?: 15,
            b = if (s[UiSettings.PREFER_STEREO] == true) "stereo" else "auto",
            c = s[PanelSettings.AV_OFFSET] ?: 0,
            d = s[UiSettings.TUNNELING] ?: false,
            e = s[PanelSettings.TUNNELING_SEEK_RESET] ?: false,
            g = s[UiSettings.DECODER_NAME] ?: "auto",
            h = s[PanelSettings.AUDIO_DECODER] ?: "auto",
            j = if (s[UiSettings.FRAME_RATE_MATCHING] == true) "auto" else "off",
            k = s[PanelSettings.AFR_DOUBLE_RATE] ?: false,
            f = s[PanelSettings.SEEK_SPEED] ?: "10",
            i = s[PanelSettings.VIDEO_SURFACE] ?: "surface",
            w = s[PanelSettings.UI_SCALE] ?: "normal",
            x = s[PanelSettings.PANEL_ALPHA] ?: "semi",
            y = s[PanelSettings.TRANSITION] ?: "hslide",
            z = s[PanelSettings.CURSOR_STYLE] ?: "flat",
            A = s[PanelSettings.OSD_STYLE] ?: "flat",
            B = s[PanelSettings.OSD_SIZE] ?: "normal",
            C = s[PanelSettings.OSD_ANIMATION] ?: "fade",
            D = s[PanelSettings.OSD_OPACITY] ?: "semi",
            E = s[PanelSettings.OSD_TIMEOUT] ?: 5,
            F = s[PanelSettings.OSD_ON_SWITCH] ?: "full",
            // The clock's position shows off while the clock is hidden.
            G = if (clock) s[PanelSettings.CLOCK_POSITION] ?: "top_right" else "off",
            H = s[PanelSettings.CLOCK_STYLE] ?: "hh_mm",
            I = s[PanelSettings.CLOCK_SIZE] ?: "normal",
            J = s[PlayerSettings.AUTO_STANDBY] ?: false,
            K = s[PlayerSettings.AUTO_STANDBY_MINUTES] ?: 60,
            l = s[PanelSettings.ZAP_REVERSED] ?: false,
            m = s[AppState.RECENT_LIMIT] ?: 10,
            n = s[PanelSettings.LONG_PRESS_LEFT] ?: "channels",
            L = s[PanelSettings.SHOW_CHANNEL_NUMBER] ?: true,
            M = s[PanelSettings.SHOW_CHANNEL_INFO] ?: true,
            N = s[PanelSettings.SHOW_CHANNEL_SCROLLBAR] ?: true,
            p = s[PanelSettings.EPG_DAYS] ?: 7,
            q = s[ProfileSettingsController.EPG_REFRESH_MINUTES] ?: ProfileSettingsController.DEFAULT_EPG_REFRESH_MINUTES,
            r = s[PanelSettings.EPG_TIME_SHIFT] ?: 0,
            s = s[ServerChoiceKeys.VIEW_MODE.key] as String? ?: "navigation",
            t = s[PanelSettings.SHOW_EPG_IN_LIST] ?: true,
            u = s[PanelSettings.EPG_AUTO_SCROLL] ?: 0,
            v = s[PanelSettings.EPG_INFO_FONT] ?: "normal",
            o = s[PanelSettings.BOOT_AUTOSTART] ?: false,
            O = s[PanelSettings.PLAYLIST_AUTO_SYNC] ?: false,
            Q = s[PlayerSettings.RECORDING_PATH]?.ifBlank { null },
            R = s[PanelSettings.PARENTAL_RELOCK] ?: "never",
            S = s[ProfileSettingsController.PARENTAL_ENABLED] ?: false,
        )
    }
    return read.startCoroutineUninterceptedOrReturn(continuation)
}

// SettingsLoadingCoroutine case 4's names for SettingsPanel's members (SettingsPanel.g is buildSections).
val SettingsPanel.a: MainActivity get() = activity
val SettingsPanel.c: PlayerViewModel get() = viewModel
val SettingsPanel.e: Dimensions get() = metrics
val SettingsPanel.h: HeaderBinding? get() = views
val SettingsPanel.s: String get() = transitionMode
val SettingsPanel.A: EpgSection get() = epgSection
val SettingsPanel.B: PlayerSection get() = playerSection
val SettingsPanel.C: SafetySection get() = safetySection
val SettingsPanel.D: InterfaceSection get() = interfaceSection
val SettingsPanel.E: GeneralSection get() = generalSection
val SettingsPanel.F: BooleanArray get() = sectionExpanded
var SettingsPanel.o: Int
    get() = selectedIndex
    set(value) {
        selectedIndex = value
    }
fun SettingsPanel.j() = rebindRows()
fun SettingsPanel.l() = rebuildRows()
fun SettingsPanel.m(mode: String) = setSectionMode(mode)
fun SettingsPanel.n(mode: String) = setLayoutMode(mode)

/** The slide distance of a panel's entry transition. */
fun Dimensions.f(): Int = slideDistance()

// SettingsLoadingCoroutine case 1's names for the frame-rate probe's members.
val ProbeController.g: Any get() = lock
val ProbeController.h: ProbeStatus get() = status
val ProbeController.i: String get() = mode
val ProbeController.j get() = job
fun ProbeController.e(): FrameRateSample = currentSample()
fun ProbeController.f(channel: DeviceProfile, rate: Float, attempt: Int) = apply(channel, rate, attempt)
fun ProbeController.c(channel: DeviceProfile) = probe(channel)
val ProbeStatus.a: ProbeState get() = state
val ProbeStatus.c: Int? get() = pinnedValue
val FrameRateSample.a: Float get() = value

/** An API failure's status as SettingsLoadingCoroutine reads it. */
val ApiError.h: Int get() = code

/** The sort-profile deletion's API (SettingsLoadingCoroutine case 5): the context for messages and the client. */
class SortProfileApi(@JvmField val context: Context, @JvmField val client: SortProfileClient)

/** RemoteApi's request in compiled form: a ProfileList (through the parser) or a FailureResult. */
class SortProfileClient(private val api: RemoteApi) {
    fun request(body: RequestBody, parser: Observer, continuation: Continuation<Any?>): Any? =
        compiledResult(continuation) { api.request(body, parser) }
}

/** Whether a signed-in account may call the API (SettingsLoadingCoroutine case 9). */
fun interface AuthCheck {
    fun isAllowed(): Any?
}

/**
 * An authorised call on the provider's API at a given address (SettingsLoadingCoroutine case 9 tries the primary URL,
 * then the fallback URL): kind 12 deletes, other kinds read; the answer's JSON, or a FailureResult (ApiError, IOException).
 */
class AuthorizedApiCall(@JvmField val authCheck: AuthCheck, @JvmField val context: Context, @JvmField val primaryUrl: String, @JvmField val fallbackUrl: String) {
    private val http = HttpClientFactory.create(context, HttpClientKind.Api)

    private suspend fun send(base: String, path: String, kind: Int): Result<Any?> = withContext(Dispatchers.IO) {
        runCatching {
            val request = Request.Builder().url(base.trimEnd('/') + path).method(if (kind == 12) "DELETE" else "GET", null)
            AuthState.token(context)?.let { request.header("Authorization", "Bearer $it") }
            http.newCall(request.build()).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) throw ApiError.of(response.code, text)
                JSONObject(text)
            }
        }
    }

    companion object {
        @JvmStatic
        fun call(builder: AuthorizedApiCall, base: String, path: String, kind: Int, continuation: Continuation<Any?>): Any? =
            compiledResult(continuation) { builder.send(base, path, kind) }
    }
}

/** A list's two-step load (SettingsLoadingCoroutine case 0): before the page n is loaded, and with its items; compiled form. */
interface ListPager {
    fun e(n: Int, continuation: Continuation<Any?>): Any?

    fun d(n: Int, items: List<*>, continuation: Continuation<Any?>): Any?
}

/** A list shown in a panel (SettingsLoadingCoroutine cases 0 and 8): its loader, its id, and its reload (compiled form). */
interface ListSource {
    val a: ListLoader
    val E: Any?

    fun z(continuation: Continuation<Any?>): Any?
}

interface ListLoader {
    val a: ItemLoader
}

/** Loads the items of a list id; compiled form. */
interface ItemLoader {
    fun x(id: Any?, continuation: Continuation<Any?>): Any?
}

/** The sort profiles' calls (SettingsLoadingCoroutine cases 7 and 8): save under a name, sync a slot; compiled form. */
interface ProfileService {
    fun b(slot: Int, continuation: Continuation<Any?>, name: String): Any?

    fun j(slot: Int, continuation: Continuation<Any?>): Any?
}

/** The sort-profile panel's model as SettingsLoadingCoroutine cases 7 and 8 use it: its service and its list. */
class SortProfilePresenter(@JvmField val n: ProfileService, @JvmField val p: ListSource)

/** Renames a sort profile's slot; compiled form (SettingsLoadingCoroutine case 6). */
interface ProfileRenamer {
    fun rename(slot: Int, continuation: Continuation<Any?>, name: String): Any?
}

/**
 * The panel that renames sort profiles (SettingsLoadingCoroutine case 6), built by the shell; generation is its load
 * token (DeferredViewUpdate case 2).
 */
abstract class ListBinding(@JvmField val a: Context, @JvmField val c: ProfileRenamer) {
    @JvmField var generation = 0

    /** Shows a failed call in the panel. */
    abstract fun showError(error: Throwable)

    companion object {
        @JvmStatic
        fun a(binding: ListBinding, error: Throwable) = binding.showError(error)
    }

    @JvmField var style = "flat"
    @JvmField var currentValue: String? = null
    @JvmField var pendingValue = "hslide"
    @JvmField var hintBinder: HintBinder? = null
    @JvmField var views: CompactPanelViews? = null

    fun bindViews(views: CompactPanelViews) = ProbeKind.applyPanelStyle(views.root, style, currentValue ?: "semi", PANEL_COLOR)

    fun setText(value: String) {
        style = value
    }
}

/** The balance top-up's payment systems, fetched in compiled form (the fund panel's source). */
interface FundLoader {
    fun r(continuation: Continuation<Any?>): Any?
}

interface FundSource {
    val m: FundLoader
}

/** The fund panel's binding: its root, the list container of its rows, and the content its transition moves. */
class FundPanelBinding(@JvmField val root: LinearLayout, @JvmField val j: LinearLayout, @JvmField val contentLayout: LinearLayout) : ViewRef

/**
 * The balance top-up panel (SettingsLoadingCoroutine case 2 fills it; DeferredViewUpdate case 0 runs its transition),
 * built by the shell: its systems p, the selected q, the amount r, the transition mode g; generation is its load token.
 */
abstract class FundPanel(@JvmField val a: Context, @JvmField val c: FundSource, @JvmField val e: Dimensions) {
    @JvmField var generation = 0
    @JvmField var p: List<*> = emptyList<Any?>()
    @JvmField var q = 0
    @JvmField var r = ""
    @JvmField var g = "hslide"

    /** Builds the rows of the systems into the binding. */
    abstract fun f(binding: FundPanelBinding)

    /** Shows the selected system. */
    abstract fun s()

    /** A message row. */
    abstract fun m(text: String): View

    /** Styles the panel after a load. */
    abstract fun w()

    companion object {
        /** The companion as compiled code touches it before a static call. */
        @JvmStatic
        val H get() = this
    }

    @JvmField var style = "flat"
    @JvmField var currentValue: String? = null
    @JvmField var pendingValue = "hslide"
    @JvmField var itemBinding: FundPanelViews? = null

    fun applyBinding(views: FundPanelViews) = ProbeKind.applyPanelStyle(views.root, style, currentValue ?: "semi", PANEL_COLOR)

    fun updateText(value: String) {
        style = value
    }
}

/** The views of panel_account_side that AccountPanel fills: the account's name, balance, package and messages. */
class AccountPanelBinding(
    @JvmField val root: LinearLayout,
    @JvmField val name: TextView,
    @JvmField val balance: TextView,
    @JvmField val packageStatus: TextView,
    @JvmField val messages: TextView,
)

/**
 * The account panel (the Account screen's detail column; PanelActionTask kinds 25/26 show and hide it, the provider
 * holds it): the signed-in account's name, balance, package and the provider's messages, kept current while shown.
 * Built with the settings panel's arguments and styled and brought in as it is: style, currentValue and pendingValue
 * are its layout, section and transition modes; generation is its show token (DeferredViewUpdate's default case).
 */
class AccountPanel(
    @JvmField val activity: MainActivity,
    @JvmField val container: ViewGroup,
    @JvmField val viewModel: PlayerViewModel,
    @JvmField val scope: CoroutineScope,
    @JvmField val metrics: Dimensions,
    @Suppress("UNUSED_PARAMETER") commitListener: Runnable?,
    @Suppress("UNUSED_PARAMETER") prefs: Function1<Any?, Any?>?,
) {
    @JvmField var generation = 0
    @JvmField var binding: AccountPanelBinding? = null
    /** Told true when the panel is shown and false when it is hidden. */
    @JvmField var onToggle: ProviderCallback? = null
    private var profileJob: kotlinx.coroutines.Job? = null

    @JvmField var style = "flat"
    @JvmField var currentValue: String? = null
    @JvmField var pendingValue = "hslide"
    @JvmField var itemBinding: DescriptionViews? = null

    fun refresh(views: DescriptionViews) = ProbeKind.applyPanelStyle(views.root, style, currentValue ?: "semi", PANEL_COLOR)

    fun setText(value: String) = setLayoutMode(value)

    // Used by PanelActionTask (kinds 25, 26)
    fun setLayoutMode(mode: String) {
        if (style == mode) return
        style = mode
        itemBinding?.let(::refresh)
    }

    /** Styles the panel and shows the account as the view model has it now. */
    fun bind(views: AccountPanelBinding) {
        ProbeKind.applyPanelStyle(views.root, style, currentValue ?: "semi", PANEL_COLOR)
        val profile = viewModel.userProfile.value
        views.name.text = profile?.name ?: activity.getString(AppR.string.account_signed_out)
        views.balance.text = profile?.balance?.takeIf { it.isNotBlank() }?.let { activity.getString(AppR.string.menu_balance, it) } ?: ""
        views.packageStatus.text = when {
            profile == null -> ""
            profile.hasActivePackage ->
                activity.getString(AppR.string.account_package_until, java.text.DateFormat.getDateInstance().format(java.util.Date(profile.packageUntil)))
            else -> activity.getString(AppR.string.account_no_package)
        }
        views.messages.text = profile?.messages.orEmpty().joinToString("\n")
        views.messages.visibility = if (views.messages.text.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Inflates the panel on first use; a hidden panel comes in with the transition mode and follows the account while shown. */
    fun show() {
        val views = binding ?: inflate().also {
            container.addView(it.root)
            binding = it
            itemBinding = DescriptionViews(it.root)
        }
        bind(views)
        val root = views.root
        if (root.visibility == View.VISIBLE && profileJob != null) return
        generation++
        LocaleHelper.applyLocale(activity)
        EntryTransitions.schedule(root, PostLayoutRequest(pendingValue, metrics.slideDistance().toFloat()))
        profileJob?.cancel()
        profileJob = scope.launch { viewModel.userProfile.collect { binding?.let(::bind) } }
        onToggle?.invoke(true)
    }

    fun hide() {
        generation++
        profileJob?.cancel()
        profileJob = null
        val root = binding?.root ?: return
        if (root.visibility != View.VISIBLE) return
        ViewFades.fadeOutWithDefaults(root, null, 6)
        onToggle?.invoke(false)
    }

    private fun inflate(): AccountPanelBinding {
        val root = android.view.LayoutInflater.from(activity).inflate(AppR.layout.panel_account_side, container, false) as LinearLayout
        return AccountPanelBinding(
            root, root.requireViewById(AppR.id.tvAccountName), root.requireViewById(AppR.id.tvAccountBalance),
            root.requireViewById(AppR.id.tvAccountPackage), root.requireViewById(AppR.id.tvAccountMessages),
        ).also { root.visibility = View.INVISIBLE }
    }
}

// PlayerEventHandler's collaborators: the status over the video and the time shift after a pause.

/** The status shown over the video: none, a message, paused, or the stream unavailable (DispatchFunction kind 28 draws it). */
sealed class SurfaceStatus

object ScreensaverIdle : SurfaceStatus()

class ScreensaverText(@JvmField val message: String) : SurfaceStatus()

/** Paused on source (the channel that was playing). */
class ScreensaverPaused(@JvmField val source: Any?) : SurfaceStatus()

class ScreensaverUnavailable(@JvmField val source: Any?, @JvmField val reason: Any?) : SurfaceStatus()

/**
 * The status over the video as the player's state moves it (PlayerEventHandler kind 1): stateFlag holds a
 * SurfaceStatus. A pause with the screensaver active shows the paused status once resume() runs; playing again resets
 * it. While locked, player events leave it as it is.
 */
class ScreensaverState(private val source: () -> Any?) {
    @JvmField val stateFlag = StateFlagHolder(ScreensaverIdle)
    @JvmField @Volatile var locked = false
    @JvmField @Volatile var pendingPause = false
    @JvmField @Volatile var wasPaused = false
    @JvmField @Volatile var active = false
    @JvmField @Volatile var pendingRetry = false

    /** Playback goes on: no pause is shown any more. */
    fun reset() {
        wasPaused = false
    }

    /** The pause holds: the paused status shows with the channel it was on. */
    fun showPaused() {
        wasPaused = true
        stateFlag.set(null, ScreensaverPaused(source()))
    }
}

/**
 * The time shift after a pause: a switch to the paused position that waits while the player is paused (DispatchFunction
 * kind 2 carries it out). When the player is ready again, a waiting switch is dropped unless it is being carried out.
 */
class PlaybackCoordinator {
    @JvmField @Volatile var pending: kotlinx.coroutines.Job? = null
    @JvmField @Volatile var busy = false

    /** Forgets a switch that has already finished, so that isIdle tells whether one still waits. */
    fun prepare() {
        if (pending?.isCompleted == true) pending = null
    }

    fun isBusy(): Boolean = busy

    fun isIdle(): Boolean = pending == null

    // Used by DispatchFunction (kind 2, the switch itself: the recordings, the channel and the player it plays on; nothing sets them yet)
    lateinit var recordings: RecordingState
    lateinit var session: ChannelSession
    lateinit var host: PlaybackHost

    fun selectRecording(recording: RecordedProgram?) {
        @Suppress("UNCHECKED_CAST") (recordings.selected.flow as kotlinx.coroutines.flow.MutableStateFlow<Any?>).value = recording
    }

    companion object {
        /** Drops the waiting switch. */
        @JvmStatic
        fun cancel(coordinator: PlaybackCoordinator) {
            coordinator.pending?.cancel()
            coordinator.pending = null
        }

        // Used by DispatchFunction (kind 2): plays channel from offsetSec on the host (the defaults of mask are the host's)
        @JvmStatic
        fun playChannelWithDefaults(
            coordinator: PlaybackCoordinator, channel: Channel, offsetSec: Long, title: String, resume: Boolean,
            program: Any?, recording: RecordedProgram?, @Suppress("UNUSED_PARAMETER") mask: Int
        ): Boolean = coordinator.host.play(channel, offsetSec, title, resume, program, recording)
    }
}

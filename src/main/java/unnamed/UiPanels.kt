package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.example.teamplayer.R

/** The edge the side panels dock to. */
enum class PanelSide { Start, End }

/** Which panels the side panel host lays out, and on which side. */
class PanelState(@JvmField val side: PanelSide, @JvmField val panels: List<*>) {
    /** Dividers show while the layout has panels; a closing layout (none) drops them at once. */
    fun showsDividers(): Boolean = panels.isNotEmpty()

    // Used by PanelActionTask 28: whether the channel panel is open, and how many times it was closed
    @JvmField var open = false
    @JvmField var epoch = 0L
}

/** A column of the side panel host: a plain frame its panel views are placed in. */
class PanelView(context: Context) : FrameLayout(context)

/** The running panel animation's handle (SidePanelHost keeps one; nothing sets it yet). */
interface AnimationHandle

/** The side panels' background colours. */
object ColorPalette {
    @JvmField val primary = 0xFF161A24.toInt()
    @JvmField val secondary = 0xFF10131A.toInt()

    /** The EPG panel's background and its info card's fill. */
    @JvmField val PANEL_BG = secondary
    @JvmField val PANEL_STROKE = primary
}

/** Pixel sizes of the panels, from the app's dimensions. */
class Dimensions(@JvmField val resources: Resources) {
    fun menuWidth(): Int = resources.getDimensionPixelSize(R.dimen.panel_menu_width)

    fun channelsWidth(): Int = resources.getDimensionPixelSize(R.dimen.panel_channels_width)

    fun detailWidth(): Int = resources.getDimensionPixelSize(R.dimen.panel_detail_width)

    fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    fun dp(value: Int): Int = dpToPx(value)

    /** The corner radius of the EPG panel's badges and sections. */
    fun cornerRadius(): Int = resources.getDimensionPixelSize(R.dimen.corner_radius_item)

    /** The width the EPG window leaves for the channel list beside it. */
    fun reservedWidth(): Int = channelsWidth()

    /** The display's width in pixels. */
    fun screenWidth(): Int = resources.displayMetrics.widthPixels

    /** The width of the OSD banner's outlines. */
    fun strokeWidth(): Int = dp(1)

    /** The OSD's classic logo frame's corner radius for a banner size. */
    fun radiusFor(size: String): Float = dp(if (size == "compact") 8 else if (size == "large") 14 else 10).toFloat()

    /** How far a panel slides in on its "hslide" transition. */
    fun slideDistance(): Int = resources.getDimensionPixelSize(R.dimen.panel_slide_distance)
}

/** Clips the side panel columns to the panel's rounded rectangle. */
class PanelOutline(private val host: SidePanelHost) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, host.cornerRadius)
    }
}

/** The panels' merged callbacks; the kind picks the body. Kind 25: the host lays its columns out again. */
class PanelCallback(private val kind: Int, private val owner: Any) {
    fun onPanelsChanged() {
        when (kind) {
            25 -> (owner as SidePanelHost).let { it.applyLayout(it.state, it.widths) }
        }
    }

    /** The same call as the main menu makes it, once its rows are submitted (ExpandableMenuPanel.bind). */
    fun onItemsSubmitted() = onPanelsChanged()

    /** The settings panel's callbacks (owner first). */
    constructor(owner: SettingsPanel, kind: Int) : this(kind, owner)

    /**
     * Kind 0: the compact picker of the EPG time offsets; kind 1: the picker of the A/V offsets; kind 2: the PIN
     * screen, where the parental PIN is set or changed.
     */
    fun invoke() {
        when (kind) {
            0 -> (owner as SettingsPanel).let { panel ->
                val epg = panel.epgSection
                val texts = epg.offsetMinutes.map { minutes ->
                    if (minutes == 0) "0" else epg.context.getString(R.string.settings_epg_offset_hours, minutes / 60)
                }
                ValuePicker.show(panel, texts, epg.offsetIndex) { panel.selectEpgOffset(it) }
            }
            1 -> (owner as SettingsPanel).let { panel ->
                val video = panel.playerSection
                ValuePicker.show(panel, video.pickerValues.map { video.formatPickerValue(it) }, video.pickerIndex) { panel.selectPickerValue(it) }
            }
            2 -> (owner as SettingsPanel).viewModel.screenState.value = ScreenId.ParentalPin
        }
    }
}

/** Merged posted runnables; the kind picks the body. Kind 6: the host's dividers, once the root has a width. */
class DeferredRun(private val kind: Int, private val owner: Any) : Runnable {
    override fun run() {
        when (kind) {
            6 -> (owner as SidePanelHost).let { it.layoutDividers(it.state, it.widths) }
        }
    }
}

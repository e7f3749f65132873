package unnamed

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.datastore.preferences.core.Preferences as StoredPreferences
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.function.Supplier
import kotlin.coroutines.Continuation

// MainActivity's coordinators (ActivityCallback's owners) and the types ActivityCallback's kinds read.

/** Opens what a channel row or a recent-programme row points at (ActivityCallback kind 4). */
interface ShellEntryHandler {
    fun openTarget(channel: Channel, target: EpgTarget)
}

/** Turns the channel list's search on (ActivityCallback kind 5, the "__search__" category). */
interface SearchController {
    fun activate()
}

/** The "exit" menu row's action (PanelActionTask kind 17's body: the activity finishes). */
fun interface ActionTask {
    fun run()
}

/** Runs the first steps of the screen: the startup route and what follows it. */
class ShellEntryCoordinator(private val activity: MainActivity) : ShellEntryHandler {
    @JvmField val viewModel: PlayerViewModel = activity.viewModel()
    @JvmField val shellEntryHandler: ShellEntryHandler = this
    @JvmField val panelCoordinator: PanelCoordinator = activity.panelCoord
    @JvmField val searchController: SearchController = activity.searchInputCoordinator
    @JvmField var panelActionTask: ActionTask = PanelActionTask(activity, 17)

    /** The shell's store (MainActivity.shellStore); set once the screen is started, when every part is installed. */
    lateinit var menuController: MenuController

    /** Once the activity is started, when every part is installed: joins the shell's store (the view model runs the startup route itself). */
    fun start() {
        activity.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: androidx.lifecycle.LifecycleOwner, event: Lifecycle.Event) {
                if (event != Lifecycle.Event.ON_START) return
                activity.lifecycle.removeObserver(this)
                menuController = activity.shellStore
            }
        })
    }

    /** Routes a pressed key to the open part of the shell this coordinator joins: the search input; false when none is open. */
    fun handleKey(event: KeyEvent): Boolean =
        event.action == KeyEvent.ACTION_DOWN && activity.searchInputCoordinator.handleKey(event)

    /** A recent programme: its archive from the programme's start, when the guide still has it. */
    override fun openTarget(channel: Channel, target: EpgTarget) {
        playEpgTarget(viewModel, channel, target)
    }
}

/** Plays the programme target of channel from its start (its archive) while the guide has it, else the channel live. */
fun playEpgTarget(viewModel: PlayerViewModel, channel: Channel, target: EpgTarget) {
    val programs = viewModel.epgPrograms.value[channel.epgId].orEmpty()
    val index = programs.indexOfFirst { it.startMs == target.time }
    if (index < 0) {
        viewModel.playChannel(channel)
        return
    }
    val program = programs[index]
    viewModel.menuManager.startArchive(channel, program.startMs / 1000L, program.title, false, program, programs.getOrNull(index + 1))
}

/** The channel a guide row stands for (PlayerViewModel.channelResolver). */
fun interface ChannelResolver {
    fun resolveForDisplay(channel: Channel): Channel?
}

/** A value cell with the shape of kotlinx's StateFlowImpl.updateState(expected, new): null expected sets it. */
class StateCell {
    @JvmField val flow = kotlinx.coroutines.flow.MutableStateFlow<Any?>(null)

    fun set(expected: Any?, value: Any?) {
        if (expected == null) flow.value = value else flow.compareAndSet(expected, value)
    }
}

/** Where an event for a screen came from. */
enum class ScreenTarget { Channels }

/** The channel (and programme) the EPG list opens on. */
data class ChannelEvent(@JvmField val source: ScreenTarget, @JvmField val channel: Channel, @JvmField val target: EpgTarget?)

/** The overlay's style pair (ActivityCallback kinds 13/15 and 16/17): the panels' style and opacity. */
interface TitleBinder {
    fun setTitle(value: String)
    fun setSubtitle(value: String)
}

/** A short-lived overlay view drawn in the panels' style. */
class OverlayTitleBinder(@JvmField val view: View) : TitleBinder {
    @JvmField var style = "flat"
    @JvmField var opacity = "semi"

    override fun setTitle(value: String) {
        style = value
        ProbeKind.applyPanelStyle(view, style, opacity, -434627544)
    }

    override fun setSubtitle(value: String) {
        opacity = value
        ProbeKind.applyPanelStyle(view, style, opacity, -434627544)
    }
}

/** Short-lived overlays (toasts, hints) over the video. */
class TransientOverlayCoordinator(private val activity: MainActivity) {
    /** The overlay shown now, or null. */
    @JvmField var overlay: OverlayTitleBinder? = null
    @JvmField val overlayProvider: Supplier<OverlayTitleBinder?> = Supplier { overlay }
}

/** The timer and reminder cards (DispatchFunction's TimerOverlayController). */
class TimerUiController(activity: MainActivity, @JvmField val scope: CoroutineScope) {
    @JvmField val context = activity
    @JvmField val viewModel: PlayerViewModel = activity.viewModel()
    @JvmField val root: FrameLayout = activity.requireViewById(R.id.overlayContainer)
    @JvmField var titleText = "flat"
    @JvmField var subtitleText = "semi"
    @JvmField var titleBinder: TitleBinder? = null
    @JvmField var timerPanel: TimerPanel? = null
    @JvmField var reminderPanel: TimerPanel? = null

    // Used by DispatchFunction (kinds 26, 27: the timer notification and the switch to the timer's channel)
    @JvmField var panel: TimerPanel? = null
    @JvmField var primaryStyle = "flat"
    @JvmField var secondaryStyle = "semi"
    lateinit var navigator: MenuController
    lateinit var strings: StringResolver

    /** The timer whose card can show now: reminded (triggerAt passed) and not yet started; the earliest first. */
    fun shownTimer(now: Long = System.currentTimeMillis()) =
        viewModel.timerRepository.timers.value.filter { it.triggerAt <= now && now < it.startTime }.minByOrNull { it.startTime }

    /** While the timer card shows: OK cancels its timer (no switch follows), BACK hides the card; true when the key was used. */
    fun handleKey(event: KeyEvent): Boolean {
        val card = panel ?: return false
        if (!card.visible || event.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                val timer = shownTimer() ?: return false
                card.hide()
                scope.launch {
                    if (viewModel.timerRepository.remove(timer.id) is TimerResult.Removed) {
                        Toast.makeText(context, R.string.timer_cancelled, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            KeyEvent.KEYCODE_BACK -> card.hide()
            else -> return false
        }
        return true
    }

    /** The card's key hint, under the programme and its start (the card is built by DispatchFunction 26). */
    fun addHint(card: LinearLayout) {
        card.addView(TextView(context).also {
            it.textSize = 12f
            it.setTextColor(-7827292)
            it.text = context.getString(R.string.timer_card_hint)
        })
    }
}

/** The search input of the channel list: letters typed on the remote go into the query. */
class SearchInputCoordinator(private val activity: MainActivity) : SearchController {
    @JvmField var query = ""
    @JvmField var hint = ""

    /** The input's view while search is on, else null. */
    @JvmField var panel: TextView? = null

    override fun activate() {
        if (panel == null) query = ""
        val view = panel ?: TextView(activity).also {
            it.textSize = 18f
            it.setTextColor(Color.WHITE)
            it.setPadding(24, 12, 24, 12)
            it.background = GradientDrawable().apply { setColor(-1728053248); cornerRadius = 12f }
            activity.requireViewById<ViewGroup>(R.id.overlayContainer)
                .addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
            panel = it
        }
        render(view)
    }

    fun close() {
        panel?.let { (it.parent as? ViewGroup)?.removeView(it) }
        panel = null
        val channelPanel = activity.panelCoord.channelPanel
        channelPanel.isFiltered = false
        channelPanel.panel?.let { channelPanel.bindHeader(it) }
    }

    private fun render(view: TextView) {
        view.text = query.ifEmpty { hint.ifEmpty { activity.getString(R.string.search_input_hint) } }
        search()
    }

    /**
     * While the search category is shown, its list is the channels whose name holds the query (none for an empty
     * one); the panel shows the query and the count (ChannelPanel.updateTitle reads the view model's searchResults).
     */
    private fun search() {
        val vm = activity.viewModel()
        val list = vm.profileRepository
        if (list.displayedCategory != "__search__") return
        val text = query.trim()
        activity.lifecycleScope.launch {
            val found = if (text.isEmpty()) emptyList() else list.channelsFlow(list.profileId, "__all__").first().filter { it.name.contains(text, true) }
            vm.searchResults.value = found
            list.channelsState.value = found
            list.selectIndex(0)
            val panel = activity.panelCoord.channelPanel
            panel.searchText = text
            panel.isFiltered = true
            panel.panel?.let { panel.bindHeader(it) }
        }
    }

    /** Letters and digits extend the query, DEL shortens it, BACK closes the input; true when the key was used. */
    fun handleKey(event: KeyEvent): Boolean {
        val view = panel ?: return false
        if (event.action != KeyEvent.ACTION_DOWN) return false
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> { close(); return true }
            KeyEvent.KEYCODE_DEL -> query = query.dropLast(1)
            else -> {
                val c = event.unicodeChar
                if (c == 0 || !Character.isLetterOrDigit(c) && c != ' '.code) return false
                query += c.toChar()
            }
        }
        render(view)
        return true
    }
}

/** The picker's row of the chosen storage (its name is the path). */
interface NameModel {
    fun setName(name: String)
}

/**
 * Asks where recordings are written when no storage is set, and takes the record and stop keys: RECORD records
 * the live programme (or, in the guide, the selected programme: a finished one from the archive), STOP stops the
 * recordings or the recording playing.
 */
class RecordingStoragePickerController(private val activity: MainActivity) {
    @JvmField var path = ""
    @JvmField var pendingPath = ""
    @JvmField var channelModel: NameModel? = null
    @JvmField var views: CompactPanelViews? = null

    /** The recording that waits for a storage to be chosen. */
    private var pendingRecord: (() -> Unit)? = null

    /** The storage places: the app's folders on each external volume, then its internal folder. */
    fun choices(): List<String> =
        (activity.getExternalFilesDirs(null).filterNotNull() + activity.filesDir).map { java.io.File(it, "recordings").path }

    fun isOpen() = views != null

    private fun open(record: () -> Unit) {
        pendingRecord = record
        val root = LinearLayout(activity).also {
            it.orientation = LinearLayout.VERTICAL
            it.setPadding(32, 24, 32, 24)
            it.background = GradientDrawable().apply { setColor(-434627544); cornerRadius = 12f }
        }
        listOf(R.string.recording_storage_title, R.string.recording_storage_hint, R.string.recording_storage_not_selected).forEach { text ->
            root.addView(TextView(activity).also { it.setTextColor(Color.WHITE); it.textSize = 16f; it.setText(text) })
        }
        val container = activity.requireViewById<ViewGroup>(R.id.overlayContainer)
        container.addView(root, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The container is hidden once the first-run overlays have closed.
        container.visibility = View.VISIBLE
        views = CompactPanelViews(root)
        ActivityCallback(activity, 21).invoke(choices().first())
    }

    private fun close() {
        views?.root?.let { (it.parent as? ViewGroup)?.removeView(it) }
        views = null
        pendingRecord = null
    }

    /** Runs record once a storage is set, after the picker when none is. */
    fun withStorage(record: () -> Unit) {
        if (path.isNotBlank()) record() else open(record)
    }

    /** The picker's keys while it is open, else RECORD and STOP; true when the key was used. */
    fun handleKey(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val vm = activity.viewModel()
        if (isOpen()) {
            val choices = choices()
            val index = choices.indexOf(pendingPath)
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                    val step = if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) -1 else 1
                    ActivityCallback(activity, 21).invoke(choices[(index + step + choices.size) % choices.size])
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    val chosen = pendingPath
                    val record = pendingRecord
                    close()
                    activity.lifecycleScope.launch {
                        vm.setRecordingPath(chosen)
                        record?.invoke()
                    }
                }
                KeyEvent.KEYCODE_BACK -> close()
                else -> return false
            }
            return true
        }
        when (event.keyCode) {
            KeyEvent.KEYCODE_MEDIA_RECORD -> {
                val channel = vm.currentChannel.value ?: return false
                val now = System.currentTimeMillis()
                if (vm.screenState.value == ScreenId.EpgList) {
                    val adapter = activity.epgFlowCoordinator.programAdapter ?: return false
                    val program = adapter.row(adapter.selectedIndex)?.target ?: return false
                    withStorage {
                        if (program.endMs <= now) vm.startArchiveRecording(channel, program)
                        else vm.startLiveRecording(channel, program, RecordingType.PROGRAM)
                    }
                } else {
                    // The programme on air; without one, the live stream is recorded to its end.
                    val program = channel.epgId?.let { vm.epgPrograms.value[it] }?.firstOrNull { now >= it.startMs && now < it.endMs }
                    withStorage {
                        if (program != null) vm.startLiveRecording(channel, program, RecordingType.PROGRAM)
                        else vm.startLiveRecording(channel, EpgProgram(channel.epgId ?: channel.id.toString(), channel.name, null, null, now, now), RecordingType.LIVE)
                    }
                }
                Toast.makeText(activity, activity.getString(R.string.recording_started, channel.name), Toast.LENGTH_SHORT).show()
            }
            KeyEvent.KEYCODE_MEDIA_STOP -> if (!vm.stopRecordingPlayback()) vm.stopRecording()
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> return playSelectedRecording()
            else -> return false
        }
        return true
    }

    /** OK on a row of the recordings category plays that recording (its channel is -(index + 1) of the list). */
    private fun playSelectedRecording(): Boolean {
        val vm = activity.viewModel()
        if (vm.screenState.value != ScreenId.Channels) return false
        val channel = vm.getHighlightedChannel()?.takeIf { it.group == "__recordings__" } ?: return false
        val recording = vm.recordingFlow.recordings.value.getOrNull((-channel.id - 1).toInt()) ?: return false
        activity.shellStore.navigateTo(ScreenId.Video)
        vm.recordingLookup.playRecording(recording)
        return true
    }

    /** The path shown: the one being chosen, else the stored one. */
    fun applyViews(views: CompactPanelViews) {
        val text = (0 until views.root.childCount).map { views.root.getChildAt(it) }.filterIsInstance<TextView>().lastOrNull() ?: return
        text.text = pendingPath.ifEmpty { path }
    }
}

/** What to do with an interface mode value. */
fun interface ModeHandler {
    fun apply(mode: String)
}

/** A part of the screen that follows the interface mode (the theme and the second mode value). */
class InterfaceModeListener(@JvmField val lightModeHandler: ModeHandler, @JvmField val secondaryModeHandler: ModeHandler)

/** Applies the interface mode (appearance, theme) to the screen. */
class InterfaceModeDispatcher {
    @JvmField val listeners = ArrayList<InterfaceModeListener>()
}

/** The on-screen clock over the video (ActivityCallback kinds 24-26). */
class ClockHolder(@JvmField val textView: TextView, @JvmField val scope: CoroutineScope) {
    @JvmField var job: Job? = null
    @JvmField val formatter = SimpleDateFormat("HH:mm", Locale.getDefault())
    @JvmField var badgeBackground: GradientDrawable? = null
}

/** The clock's tick (kind 6): the time is written again at each minute's turn until the job is cancelled. */
class ClockTickAction private constructor(block: suspend CoroutineScope.() -> Unit) :
    Function2<CoroutineScope, Continuation<Unit>, Any?> by (@Suppress("UNCHECKED_CAST") (block as Function2<CoroutineScope, Continuation<Unit>, Any?>)) {
    constructor(kind: Int, completion: Continuation<*>?, holder: ClockHolder) : this(tick(holder))

    companion object {
        private fun tick(holder: ClockHolder): suspend CoroutineScope.() -> Unit = {
            while (isActive) {
                delay(60_000L - System.currentTimeMillis() % 60_000L)
                holder.textView.text = holder.formatter.format(Date())
            }
        }
    }
}

/** The panel host's message over the video (ActivityCallback kind 2). */
class MessageView(@JvmField val text: TextView) {
    fun setMessage(message: String) {
        text.text = message
    }
}

/** Where the panels show a message over the video, and the OSD presenter. */
class PanelHost(activity: MainActivity) {
    @JvmField var showCount = 0
    @JvmField var animationStyle = "fade"
    @JvmField var presenter: OsdPresenter? = null
    @JvmField var enabled = false
    @JvmField val container = FrameLayout(activity).also {
        it.visibility = View.GONE
        activity.requireViewById<ViewGroup>(R.id.overlayContainer)
            .addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }
    private var message: MessageView? = null

    fun messageView(): MessageView = message ?: MessageView(TextView(container.context).also {
        it.alpha = 0f // hidden until ActivityCallback 2 fades it in (and out after a while)
        it.setTextColor(Color.WHITE)
        it.textSize = 18f
        it.setPadding(32, 16, 32, 16)
        it.background = GradientDrawable().apply { setColor(-1728053248); cornerRadius = 16f }
        container.addView(it)
    }).also { message = it }

    // Used by PanelActionTask (kind 18 hides the OSD)
    /** The OSD's frame (PlaybackShell's) and its show/hide generation: a hide ends only if no later one began. */
    @JvmField var frame: FrameLayout? = null
    @JvmField var generation = 0
}

/** Runs an action once the view is laid out. */
object ViewTasks {
    @JvmStatic
    fun runWhenReady(view: View, action: Runnable) {
        if (view.isLaidOut && !view.isLayoutRequested) action.run() else view.post(action)
    }
}

/** Kind 2: fades the message in, and out after a while unless a newer message (another showId) came. */
class ViewAction(private val view: View, private val showId: Int, private val host: PanelHost, private val target: View, private val kind: Int) : Runnable {
    override fun run() {
        if (host.animationStyle == "none") {
            target.alpha = 1f
        } else {
            target.animate().cancel()
            target.animate().alpha(1f).setDuration(200L).start()
        }
        view.postDelayed({
            if (host.showCount != showId) return@postDelayed
            target.animate().alpha(0f).setDuration(300L).withEndAction {
                if (host.showCount == showId) host.container.visibility = View.GONE
            }.start()
        }, 3000L)
    }
}

/** What the channel panel shows next: set by the callers, drawn by apply. */
class PanelRefreshState {
    @JvmField var shown = false
    @JvmField var refreshNeeded = false
    @JvmField var animate = false
    @JvmField var forced = false

    /** Set by the panel coordinator: draws the state. */
    @JvmField var onApply: Runnable? = null

    fun apply() {
        onApply?.run()
    }
}

// ControllerProvider's side panels as ActivityCallback kinds 10-12 restyle them: main text is the panels' style,
// sub text their opacity, footer text their transition.

/** A text view of a side panel. */
class TextLabel(@JvmField val view: TextView) {
    fun setText(text: String) {
        view.text = text
    }
}

/** A bound text of a side panel. */
class TextBinder(@JvmField val view: TextView) {
    fun setText(text: String) {
        view.text = text
    }
}

/** A hint row of a side panel: its title and its value. */
class HintBinder(@JvmField val title: TextView, @JvmField val value: TextView) {
    fun setTextValue(text: String) {
        title.text = text
    }

    fun setValue(text: String) {
        value.text = text
    }
}

/** The views of the description panel. */
class DescriptionViews(@JvmField val root: LinearLayout)

/** The views of the fund panel. */
class FundPanelViews(@JvmField val root: LinearLayout)

/** The server panel's text. */
class InfoLabel(@JvmField val view: TextView)

/** The subtitles panel's header. */
class SubtitleBinder {
    @JvmField var style = "flat"
    @JvmField var currentValue: String? = null
    @JvmField var defaultValue = "hslide"
    @JvmField var container: LinearLayout? = null

    fun setTitle(value: String) {
        style = value
        container?.let { ProbeKind.applyPanelStyle(it, style, currentValue ?: "semi", PANEL_COLOR) }
    }

    // Used by PanelActionTask (kind 14)
    /** Lets go of the panel: its view leaves the screen and the binder holds none. */
    fun release() {
        container?.let { (it.parent as? android.view.ViewGroup)?.removeView(it) }
        container = null
    }
}

/** The navigation side panel. */
class NavigationHandler {
    @JvmField var pendingTitle = "flat"
    @JvmField var pendingSubtitle = "semi"
    @JvmField var label: TextLabel? = null
    @JvmField var hintBinder: HintBinder? = null
    @JvmField var rootView: View? = null

    fun refresh(view: View) = ProbeKind.applyPanelStyle(view, pendingTitle, pendingSubtitle, PANEL_COLOR)

    // Used by DispatchFunction (kind 7, which no code creates)
    fun handle(event: NavigationEvent): Unit = TODO("what the navigation panel does with a NavigationEvent")
}

/** A setting of the panels, as it changes. */
fun <T> PlayerViewModel.panelSetting(read: (StoredPreferences) -> T): Flow<T> =
    cacheStore.dataStore.data.map(read).distinctUntilChanged()

/**
 * Part d of onCreate: the coordinators, the channel and category lists with their click kinds (4, 5), the channel
 * panel, and the collectors of the view model's flows that ActivityCallback's kinds show; then the startup route.
 */
fun installCoordinators(activity: MainActivity) {
    val vm = activity.viewModel()
    val scope = activity.lifecycleScope
    activity.searchInputCoordinator = SearchInputCoordinator(activity)
    activity.transientOverlayCoordinator = TransientOverlayCoordinator(activity)
    activity.timerUiCtrl = TimerUiController(activity, scope)
    activity.recordingStoragePickerController = RecordingStoragePickerController(activity)
    activity.interfaceModeDispatcher = InterfaceModeDispatcher()
    val coord = activity.panelCoord
    val channelPanel = coord.channelPanel
    val categoryAdapter = channelPanel.adapter
    val clock = TextView(activity).also { it.visibility = View.GONE; it.setTextColor(Color.WHITE); it.setPadding(24, 12, 24, 12) }
    activity.requireViewById<ViewGroup>(R.id.overlayContainer)
        .addView(clock, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    activity.controllerProvider.clockHolder = ClockHolder(clock, scope)
    activity.shellEntryCoordinator = ShellEntryCoordinator(activity)

    fun <T> collect(flow: Flow<T>, kind: Int) {
        val listener = ActivityCallback(activity, kind)
        scope.launch { flow.collect { listener.invoke(it) } }
    }
    // The channel list's rows and the categories into the channel panel; while an edit runs, the list being edited in the editor's order.
    val editor = vm.profileRepository.categoryEditor
    scope.launch {
        combine(vm.visibleChannels, editor.isEditing, editor.channelOrder, vm.epgPrograms, vm.currentChannel) { channels, editing, order, programs, playing ->
            ChannelAdapter.rowsOf(if (editing && !editor.editingCategories) order else channels, programs, playing, System.currentTimeMillis())
        }.collect { activity.channelAdapter.submitList(it, channelPanel.channelFlow) }
    }
    scope.launch {
        combine(vm.categories, editor.isEditing, editor.categoryOrder) { list, editing, order -> if (editing && editor.editingCategories) order else list }
            .collect { list -> categoryAdapter.submitList(list.map { CategoryItem(it) }, channelPanel.categoryFlow) }
    }
    collect(vm.selectedCategoryIndex, 1)
    // The channel list shows, fully dimmed behind, whenever a channel screen opens (kind 3).
    collect(vm.screenState.filter { PanelRules.isChannelScreen(it) }.map { 1f }, 3)
    collect(vm.playbackMessage.filterNotNull(), 2)
    val toast = ActivityCallback(activity, 8)
    scope.launch { vm.userMessages.collect { messages -> messages.forEach { toast.invoke(it) } } }
    collect(vm.panelSetting { it[PanelSettings.CURSOR_STYLE] ?: "flat" }, 10)
    collect(vm.panelSetting { it[PanelSettings.PANEL_ALPHA] ?: "semi" }, 11)
    collect(vm.panelSetting { it[PanelSettings.TRANSITION] ?: "hslide" }, 12)
    collect(vm.panelSetting { it[PanelSettings.OSD_STYLE] ?: "flat" }, 13)
    collect(vm.panelSetting { it[PanelSettings.OSD_OPACITY] ?: "semi" }, 15)
    collect(vm.panelSetting { it[PanelSettings.OSD_STYLE] ?: "flat" }, 16)
    collect(vm.panelSetting { it[PanelSettings.OSD_OPACITY] ?: "semi" }, 17)
    collect(vm.recordingPath, 20)
    collect(vm.epgDisplayMode.map { it == "grid" }, 22)
    // The EPG section's programmes in the channel list (kind 23 makes the rows compact), the rows already shown bound again.
    val compactRows = ActivityCallback(activity, 23)
    scope.launch {
        vm.panelSetting { it[PanelSettings.SHOW_EPG_IN_LIST] == false }.collect { compactRows.invoke(it); activity.channelAdapter.notifyDataSetChanged() }
    }
    scope.launch {
        vm.panelSetting { it[PanelSettings.SHOW_CHANNEL_SCROLLBAR] ?: true }.collect { channelPanel.allChannels = it; channelPanel.updateListVisibility() }
    }
    // The info banner's animation as its hide (PanelActionTask 18) and the message (kind 2) know it: the stored "slide" is "hslide".
    scope.launch { vm.panelSetting { it[PanelSettings.OSD_ANIMATION] ?: "fade" }.collect { coord.host.animationStyle = if (it == "slide") "hslide" else it } }
    collect(vm.panelSetting { if (it[PlayerSettings.SHOW_CLOCK] == true) it[PanelSettings.CLOCK_POSITION] ?: "top_right" else "off" }, 24)
    collect(vm.panelSetting { it[PanelSettings.CLOCK_SIZE] ?: "normal" }, 26)
    collect(vm.panelSetting { it[PanelSettings.UI_SCALE] ?: "normal" }, 27)
    collect(vm.uiTheme, 28)
    activity.shellEntryCoordinator.start()
    // The edit mode's lists
    installChannels(activity)
    installRecordingsAndTimers(activity)
}

/** The recordings' outcome as a toast, and the timer card's hint each time the card shows. */
fun installRecordingsAndTimers(activity: MainActivity) {
    val vm = activity.viewModel()
    val scope = activity.lifecycleScope
    scope.launch {
        vm.recordingUiEvents.collect { event ->
            val text = when (event) {
                is RecordingStartFailed -> event.message
                is RecordingFinished -> activity.getString(R.string.recording_saved, event.recording.title)
            }
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show()
        }
    }
    // DispatchFunction 26 builds the timer card once, into the overlay container: it gets the hint as it is added.
    val timers = activity.timerUiCtrl
    timers.root.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
        override fun onChildViewAdded(parent: View, child: View) {
            if (child is LinearLayout && timers.panel?.titleView?.parent === child) timers.addHint(child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {}
    })
}

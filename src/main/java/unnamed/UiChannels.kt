package unnamed

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.example.teamplayer.R
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation

// The channel panel (ChannelPanel) and the channel list's rows (ChannelItemHolder, ChannelRowHolder).

/** A row of the channel list: what it shows, and whether its channel is the playing one. */
data class ChannelState(@JvmField val item: ChannelDisplayItem, @JvmField val active: Boolean)

/**
 * The channel list (MainActivity.channelAdapter). A row shows the channel's number, name and programme now; a click
 * hands its ChannelDisplayItem to callbacks (ActivityCallback kind 4). The selected row is highlighted while the list
 * has focus (active, set by the panel update on the Channels screen), drawn in the panels' style (primaryStyle). In
 * the EPG's grid mode the rows are plain (ChannelItemHolder); compact rows leave the programme out.
 */
class ChannelAdapter(@JvmField val callbacks: Observer) : ListAdapter<ChannelState, RecyclerView.ViewHolder>(ChannelStateDiff) {
    @JvmField var active = false
    @JvmField var primaryStyle = "flat"
    @JvmField var isGridMode = false
    @JvmField var isCompact = false

    /** The highlighted row, -1 for none. */
    @JvmField var selectedIndex = -1

    fun itemCount(): Int = itemCount

    fun refreshRange(start: Int, count: Int, payload: Any?) = notifyItemRangeChanged(start, count, payload)

    /** Moves the highlight; only the two rows concerned rebind their state. */
    fun select(index: Int) {
        val previous = selectedIndex
        if (previous == index) return
        selectedIndex = index
        if (previous in 0 until itemCount) notifyItemChanged(previous, "focus")
        if (index in 0 until itemCount) notifyItemChanged(index, "focus")
    }

    override fun getItemViewType(position: Int): Int = if (isGridMode) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ChannelItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        return if (viewType == 1) ChannelItemHolder(this, binding) else ChannelRowHolder(this, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindViewHolder(holder, position, mutableListOf())

    /** The "focus" and "display_flags" payloads restyle a row; any other bind also sets its texts. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val row = getItem(position)
        val selected = position == selectedIndex
        if (payloads.none { it == "focus" || it == "display_flags" }) {
            val binding = if (holder is ChannelRowHolder) holder.binding else (holder as ChannelItemHolder).binding
            val channel = row.item.channel
            binding.number.text = channel.number.toString()
            binding.title.text = channel.name
            val programme = row.item.secondaryText
            binding.programme.text = programme
            binding.programme.visibility = if (programme.isNullOrBlank() || isCompact) View.GONE else View.VISIBLE
            binding.programme.setTextColor(if (row.item.secondaryHighlighted) AppColors.ACCENT else 0xFF8890A4.toInt())
        }
        if (holder is ChannelRowHolder) holder.bind(row, selected) else (holder as ChannelItemHolder).setHighlighted(selected && active)
    }

    /** A click on a row (ClickListener kinds 9 and 12). */
    fun onRowClick(holder: RecyclerView.ViewHolder) {
        val position = holder.bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) callbacks.execute(getItem(position).item)
    }

    companion object {
        /** The rows for channels: each with its programme at now from programs (by EPG id), the playing one active. */
        @JvmStatic
        fun rowsOf(channels: List<Channel>, programs: Map<String, List<EpgProgram>>, playing: Channel?, now: Long): List<ChannelState> =
            channels.map { channel ->
                val programme = programs[channel.epgId]?.firstOrNull { now >= it.startMs && now < it.endMs }
                ChannelState(ChannelDisplayItem(channel, channel.id.toString(), null, programme?.title, false), channel.id == playing?.id)
            }
    }
}

/** Channel rows are the same row when their item keys match. */
object ChannelStateDiff : DiffUtil.ItemCallback<ChannelState>() {
    override fun areItemsTheSame(oldItem: ChannelState, newItem: ChannelState) = oldItem.item.itemKey == newItem.item.itemKey

    override fun areContentsTheSame(oldItem: ChannelState, newItem: ChannelState) = oldItem == newItem
}

/** The view binding of item_channel, the channel row: number, name and programme. */
class ChannelItemBinding(
    @JvmField val root: LinearLayout,
    @JvmField val number: TextView,
    @JvmField val title: TextView,
    @JvmField val programme: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ChannelItemBinding {
            val root = inflater.inflate(R.layout.item_channel, parent, false) as LinearLayout
            return ChannelItemBinding(root, root.need(R.id.tvChannelNumber), root.need(R.id.tvChannelName), root.need(R.id.tvChannelProgram))
        }
    }
}

/** The view binding of panel_channels. */
class ChannelPanelBinding(
    @JvmField val root: LinearLayout,
    @JvmField val headerLayout: LinearLayout,
    @JvmField val categoryTitle: TextView,
    @JvmField val searchTextContainer: View,
    @JvmField val searchTextView: TextView,
    @JvmField val resultCount: TextView,
    @JvmField val channelList: RecyclerView,
    @JvmField val scrollIndicator: View,
) {
    companion object {
        @JvmStatic
        fun bind(view: View): ChannelPanelBinding = ChannelPanelBinding(
            view as LinearLayout,
            view.need(R.id.headerLayout),
            view.need(R.id.categoryTitle),
            view.need(R.id.searchTextContainer),
            view.need(R.id.searchTextView),
            view.need(R.id.resultCount),
            view.need(R.id.channelList),
            view.need(R.id.scrollIndicator),
        )
    }
}

private fun <T : View> View.need(id: Int): T =
    findViewById(id) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

/** The views of the category column beside the channel list (ChannelPanel.headerHolder; the shell builds it). */
class ItemHolder(
    @JvmField val root: LinearLayout,
    @JvmField val titleView: TextView,
    @JvmField val contentLayout: LinearLayout,
    @JvmField val list: RecyclerView,
    @JvmField val scrollIndicator: View,
) {
    companion object {
        /** The views of panel_categories. */
        @JvmStatic
        fun bind(view: View) = ItemHolder(
            view as LinearLayout, view.need(R.id.categoryPanelTitle), view.need(R.id.categoryPanelContent),
            view.need(R.id.categoryPanelList), view.need(R.id.categoryPanelScroll)
        )
    }

    // Used by TaskRunner (kind 1)
    @JvmField val context: android.content.Context = root.context
}


/**
 * androidx RecycledViewPool with the scrap data the panel sizes: androidx keeps its own private, so a type's
 * maxScrap is handed on (setMaxRecycledViews) when the type's first view comes back to the pool.
 */
class RecycledViewPool : RecyclerView.RecycledViewPool() {
    private val buckets = HashMap<Int, ViewPoolBucket>()

    fun getScrapData(viewType: Int): ViewPoolBucket = buckets.getOrPut(viewType) { ViewPoolBucket() }

    override fun putRecycledView(scrap: RecyclerView.ViewHolder) {
        buckets.remove(scrap.itemViewType)?.let { setMaxRecycledViews(scrap.itemViewType, it.maxScrap) }
        super.putRecycledView(scrap)
    }
}

/** A view type's scrap data: how many views the pool keeps, and the views kept here (none: androidx keeps them). */
class ViewPoolBucket {
    @JvmField var maxScrap = 5
    @JvmField val scrapHeap = ArrayList<RecyclerView.ViewHolder>()
}

/** The rows' merged click listeners; the kind picks the body. Kinds 9 (ChannelItemHolder) and 12 (ChannelRowHolder): a channel row's click. */
class ClickListener(private val kind: Int, private val holder: Any, private val owner: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            9, 12 -> (owner as ChannelAdapter).onRowClick(holder as RecyclerView.ViewHolder)
            // Used by ProgramRowHolder (kind 5: a programme row's click)
            5 -> (owner as ProgramAdapter).onRowClick(holder as RecyclerView.ViewHolder)
        }
    }
}

/** Keeps a panel's scroll indicator beside its list: kind 0 the category column, 1 the channel list. */
class HeaderScrollListener(private val panel: ChannelPanel, private val kind: Int) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (kind == 0) {
            panel.headerHolder?.let { ScrollIndicators.syncOverlay(it.list, it.scrollIndicator) }
        } else {
            panel.updateListVisibility()
        }
    }
}

/** Once the list is laid out (doOnLayout): the category column's indicator (with a holder), or the channel list's (kind 1). */
class LayoutChangeListener private constructor(kind: Int, private val panel: ChannelPanel, private val holder: ItemHolder?) :
    View.OnLayoutChangeListener {
    constructor(panel: ChannelPanel, holder: ItemHolder) : this(0, panel, holder)

    constructor(kind: Int, panel: ChannelPanel) : this(kind, panel, null)

    override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, orr: Int, ob: Int) {
        view.removeOnLayoutChangeListener(this)
        if (holder != null) ScrollIndicators.syncOverlay(holder.list, holder.scrollIndicator) else panel.updateListVisibility()
    }
}

/** Centers a row once the list is laid out (doOnLayout). */
class ScrollOnLayout(private val list: RecyclerView, private val layoutManager: LinearLayoutManager, private val position: Int) :
    View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, orr: Int, ob: Int) {
        view.removeOnLayoutChangeListener(this)
        ChannelPanel.centerPosition(list, layoutManager, position)
    }
}

/** The owner of ProcessContinuation's suspend function process: hands a list to the channel adapter, ListOwner.submit's shape. */
interface ItemProcessor {
    fun process(list: List<*>?, adapter: ChannelAdapter?, keyChanged: Boolean, completion: Continuation<Any?>): Any?

    companion object {
        @JvmStatic
        fun process(owner: ItemProcessor, list: List<*>?, adapter: ChannelAdapter?, keyChanged: Boolean, completion: Continuation<Any?>): Any? =
            owner.process(list, adapter, keyChanged, completion)
    }
}

// The channel and category panels' keys, favourites, edit mode and search

/**
 * The keys of the channel list and the category column: UP/DOWN move the highlight (or the row being moved in edit
 * mode), OK plays the channel or opens the category (ActivityCallback kind 5), LEFT/RIGHT go between the two columns;
 * RED toggles the highlighted channel's favourite, GREEN starts moving channels (or categories), OK saves the order
 * and BACK cancels it, YELLOW hides the highlighted group. False for a key they don't use.
 */
object ChannelPanelKeys {
    @JvmStatic
    fun handle(activity: com.example.teamplayer.MainActivity, screen: ScreenId, code: Int): Boolean {
        val vm = activity.viewModel()
        val editor = vm.profileRepository.categoryEditor
        val onCategories = screen == ScreenId.Categories
        val editing = editor.isEditing.value && editor.editingCategories == onCategories
        when (code) {
            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN -> {
                val step = if (code == KeyEvent.KEYCODE_DPAD_UP) -1 else 1
                val size = vm.categories.value.size
                when {
                    editing -> vm.moveCategoryItem(step)
                    onCategories -> if (size > 0) vm.profileRepository.categoryIndexState.value = (vm.selectedCategoryIndex.value + step + size) % size
                    else -> vm.moveHighlight(step)
                }
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> when {
                editing -> finishEdit(vm)
                onCategories -> vm.categories.value.getOrNull(vm.selectedCategoryIndex.value)
                    ?.let { activity.panelCoord.channelPanel.adapter.callbacks.execute(it) }
                else -> {
                    activity.shellStore.navigateTo(ScreenId.Video)
                    vm.playSelectedChannel()
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> if (onCategories || editing) return false else activity.shellStore.navigateTo(ScreenId.Categories)
            KeyEvent.KEYCODE_DPAD_RIGHT -> if (!onCategories || editing) return false else activity.shellStore.navigateTo(ScreenId.Channels)
            KeyEvent.KEYCODE_BACK -> if (editing) vm.cancelCategoryEdit() else return false
            KeyEvent.KEYCODE_PROG_RED -> if (onCategories) return false else toggleFavorite(vm)
            KeyEvent.KEYCODE_PROG_GREEN -> if (editor.isEditing.value) return false else editor.startEditing(onCategories)
            KeyEvent.KEYCODE_PROG_YELLOW -> if (onCategories && !editing) hideGroup(vm) else return false
            // BLUE locks or unlocks the highlighted channel or group (behind the PIN while parental control is on).
            KeyEvent.KEYCODE_PROG_BLUE -> if (editing) return false else ParentalLocks.toggle(activity, onCategories)
            else -> return false
        }
        return true
    }

    /** The highlighted channel in or out of the favourites: locally and on the account's favourites of the sort slot. */
    private fun toggleFavorite(vm: PlayerViewModel) {
        val channel = vm.visibleChannels.value.getOrNull(vm.selectedChannelIndex.value) ?: return
        val favorite = vm.favoriteChannels.value.none { it.id == channel.id }
        vm.viewModelScope.launch {
            vm.setFavorite(channel.id, favorite)
            vm.profileRepository.refreshMenus()
            vm.syncController.setFavorite(channel.backendId.toString(), vm.profileRepository.profileId, vm.captchaTask.value, favorite)
        }
    }

    /** Saves the edit's order, the highlight staying on the moved row; a new channel order goes to the account too (channels/order). */
    private fun finishEdit(vm: PlayerViewModel) {
        val list = vm.profileRepository
        val editor = list.categoryEditor
        val order = editor.channelOrderState.value
        val moved = !editor.editingCategories && order != editor.originalChannelOrder
        if (editor.editingCategories) list.categoryIndexState.value = editor.categoryIndex.value else list.selectIndex(editor.channelIndex.value)
        editor.finishEditing()
        if (moved) vm.viewModelScope.launch { vm.reorderChannels(ArrayList(order.map { it.id })) }
    }

    /** Hides the highlighted group (not the fixed ones), locally and on the account (groups/hide). */
    private fun hideGroup(vm: PlayerViewModel) {
        val category = vm.categories.value.getOrNull(vm.selectedCategoryIndex.value) ?: return
        if (category.id.startsWith("__")) return
        vm.viewModelScope.launch {
            vm.profileRepository.hideCategory(category.id)
            vm.hideGroups(arrayListOf(category.id))
        }
    }
}

/** While an edit runs, the list being edited (installCoordinators' rows, in the editor's order) highlights the moved row; after it, the selection again. */
fun installChannels(activity: com.example.teamplayer.MainActivity) {
    val vm = activity.viewModel()
    val editor = vm.profileRepository.categoryEditor
    val categoryAdapter = activity.panelCoord.channelPanel.adapter
    var wasEditing = false
    activity.lifecycleScope.launch {
        combine(editor.isEditing, editor.channelOrder, editor.channelIndex, editor.categoryOrder, editor.categoryIndex) { editing, _, _, _, _ -> editing }
            .collect { editing ->
                if (editing || wasEditing) {
                    activity.channelAdapter.select(if (editing && !editor.editingCategories) editor.channelIndex.value else vm.selectedChannelIndex.value)
                    val previous = categoryAdapter.selectedIndex
                    categoryAdapter.selectedIndex = if (editing && editor.editingCategories) editor.categoryIndex.value else vm.selectedCategoryIndex.value
                    for (i in listOf(previous, categoryAdapter.selectedIndex)) if (i in 0 until categoryAdapter.itemCount) categoryAdapter.notifyItemChanged(i, "focus")
                }
                wasEditing = editing
            }
    }
}

package unnamed

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import com.example.teamplayer.MainActivity
import com.example.teamplayer.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/** Whether the main menu shows in full or as its rail of icons (ExpandableMenuPanel.services). */
enum class ExpansionState { Expanded, Collapsed }

/** A reload as the menu's status lines show it: running, failed, or neither. */
enum class LoadState {
    IDLE, LOADING, ERROR;

    companion object {
        /** From a reload's percent (null when none ran or the last failed) and its error (null unless the last failed). */
        @JvmStatic
        fun of(progress: Int?, error: String?): LoadState = when {
            error != null -> ERROR
            progress != null && progress < 100 -> LOADING
            else -> IDLE
        }
    }
}

/** Signed in, with the account's profile loaded. */
class AuthorizedState(val profile: UserProfile) : AuthState() {
    companion object {
        /** The sign-in state with the profile once both are there; the sign-in state as it is otherwise. */
        @JvmStatic
        fun of(login: AuthState, profile: UserProfile?): AuthState =
            if (login is Authenticated && profile != null) AuthorizedState(profile) else login
    }
}

/**
 * What the main menu's status lines show, read at once (ExpandableMenuPanel.loadSnapshot): the playlist's and the
 * EPG's last update (0: never), the EPG reload and its percent (-1: none), the account, whether the playlist is being
 * synced, and the list source: its mode ("local": the lists are the device's own), last sync and lazy-sync setting.
 */
data class MenuSnapshot(
    val lastRefreshTime: Long,
    val lastEpgUpdateTime: Long,
    val epgLoadState: LoadState,
    val epgProgress: Int,
    val account: UserProfile?,
    val isRefreshing: Boolean,
    val listSyncMode: String,
    val listSyncTime: Long?,
    val listSyncFlag: Boolean,
)

/** A row of the main menu: its item, the status line under the title, a reload's percent (-1: none) and whether it is busy. */
data class MenuAction(
    @JvmField val item: MenuItem,
    @JvmField val label: String = item.description,
    @JvmField val state: Int = -1,
    @JvmField val loading: Boolean = false,
) {
    /** The item's id: what a click hands to PlayerViewModel.onMenuItemSelected. */
    @JvmField
    val key: String = item.id
}

/** The natural heights of the menu's account header and divider, which collapsing shrinks to nothing. */
class SectionHeights(@JvmField val headerHeight: Int, @JvmField val dividerHeight: Int)

/** The views of panel_menu: the panel, its account header (name, balance) and divider, the rows and their scroll thumb. */
class MenuViews(
    @JvmField val panel: View,
    @JvmField val header: View,
    @JvmField val divider: View,
    @JvmField val menuList: RecyclerView,
    @JvmField val scrollThumb: View,
    @JvmField val balanceText: TextView,
    @JvmField val accountNameText: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): MenuViews {
            val root = inflater.inflate(R.layout.panel_menu, parent, false)
            return MenuViews(
                root,
                root.requireViewById(R.id.menuHeader),
                root.requireViewById(R.id.menuDivider),
                root.requireViewById(R.id.menuList),
                root.requireViewById(R.id.menuScrollThumb),
                root.requireViewById(R.id.tvMenuBalance),
                root.requireViewById(R.id.tvMenuAccountName),
            )
        }
    }
}

/**
 * The main menu's rows (item_menu). The expand progress fades the rows' texts, which the collapsed menu drops for its
 * rail of icons; selectedPosition is the highlighted row. A click hands the row's MenuAction to callbacks (in the app a
 * ActivityCallback, whose kind 6 passes its key to PlayerViewModel.onMenuItemSelected).
 */
class MainMenuAdapter(@JvmField val callbacks: Observer) : ListAdapter<MenuAction, MenuItemHolder>(DIFF) {
    var isCollapsed = false
    var selectedPosition = -1
    private var progress = 1f

    fun submitItems(items: List<MenuAction>, onSubmitted: () -> Unit) = submitList(items) { onSubmitted() }

    /** Clamped to 0..1; the rows are faded again (notify) only when it changes. */
    fun setExpandProgress(value: Float, notify: Boolean) {
        val clamped = value.coerceIn(0f, 1f)
        if (progress == clamped) return
        progress = clamped
        if (notify && itemCount > 0) notifyItemRangeChanged(0, itemCount, EXPAND)
    }

    /** Fades the row's texts; at 0 they are hidden, and gone once the menu is collapsed. */
    fun applyItemAlpha(view: View, alpha: Float) {
        val texts = view.findViewById<View>(R.id.menuTextContainer) ?: return
        texts.alpha = alpha
        texts.visibility = when {
            alpha > 0f -> View.VISIBLE
            isCollapsed -> View.GONE
            else -> View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MenuItemHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_menu, parent, false))

    override fun onBindViewHolder(holder: MenuItemHolder, position: Int) {
        holder.bind(getItem(position))
        applyItemAlpha(holder.itemView, progress)
        holder.setHighlighted(position == selectedPosition)
    }

    override fun onBindViewHolder(holder: MenuItemHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty() && payloads.all { it == EXPAND }) applyItemAlpha(holder.itemView, progress)
        else onBindViewHolder(holder, position)
    }

    private companion object {
        const val EXPAND = "expand"

        val DIFF = object : DiffUtil.ItemCallback<MenuAction>() {
            override fun areItemsTheSame(oldItem: MenuAction, newItem: MenuAction) = oldItem.key == newItem.key

            override fun areContentsTheSame(oldItem: MenuAction, newItem: MenuAction) = oldItem == newItem
        }
    }
}

/** A row of the main menu: icon, title, status line and a bar while busy (determinate with a percent). */
class MenuItemHolder(private val adapter: MainMenuAdapter, view: View) : RecyclerView.ViewHolder(view) {
    private val icon: ImageView = view.requireViewById(R.id.ivMenuIcon)
    private val title: TextView = view.requireViewById(R.id.tvMenuTitle)
    private val subtitle: TextView = view.requireViewById(R.id.tvMenuSubtitle)
    private val busy: ProgressBar = view.requireViewById(R.id.menuProgress)
    private val background = GradientDrawable().apply { cornerRadius = view.resources.getDimension(R.dimen.corner_radius_item) }

    init {
        itemView.background = background
        itemView.setOnClickListener {
            val position = bindingAdapterPosition
            if (position != RecyclerView.NO_POSITION) adapter.callbacks.execute(adapter.currentList[position])
        }
    }

    fun bind(action: MenuAction) {
        icon.setImageResource(action.item.iconRes)
        title.text = action.item.title
        subtitle.text = action.label
        busy.visibility = if (action.loading || action.state >= 0) View.VISIBLE else View.GONE
        busy.isIndeterminate = action.state < 0
        if (action.state >= 0) busy.progress = action.state
    }

    fun setHighlighted(highlighted: Boolean) {
        background.setColor(if (highlighted) ResultUtils.withAlpha(AppColors.ACCENT, 0.3f) else 0)
        title.setTextColor(if (highlighted) 0xFFECEEF4.toInt() else 0xFFB4BACA.toInt())
    }
}

/** The main menu's expand and collapse easing. */
object AnimationInterpolators {
    @JvmField
    val expand: TimeInterpolator = DecelerateInterpolator()
}

/** A frame of the menu's expand/collapse: the progress fades the rows and sizes the header and divider. */
class ExpandUpdateListener(
    private val panel: ExpandableMenuPanel,
    private val params: ViewGroup.LayoutParams,
    private val views: MenuViews,
    private val heights: SectionHeights,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val progress = animation.animatedValue as Float
        panel.currentAlpha = progress
        panel.adapter.setExpandProgress(progress, true)
        panel.applyProgress(views, heights, progress, false)
        views.panel.layoutParams = params
    }
}

/**
 * The end of the menu's expand/collapse: the adapter takes the collapsed flag and the sections their final state. A
 * cancelled run leaves that to the transition that cancelled it.
 */
class ExpandAnimatorListener(
    private val panel: ExpandableMenuPanel,
    private val target: Float,
    private val collapsed: Boolean,
    private val views: MenuViews,
    private val heights: SectionHeights,
    private val params: ViewGroup.LayoutParams,
) : AnimatorListenerAdapter() {
    private var cancelled = false

    override fun onAnimationCancel(animation: Animator) {
        cancelled = true
    }

    override fun onAnimationEnd(animation: Animator) {
        if (panel.animator === animation) panel.animator = null
        if (cancelled) return
        panel.currentAlpha = target
        panel.adapter.isCollapsed = collapsed
        panel.adapter.setExpandProgress(target, true)
        panel.applyProgress(views, heights, target, true)
        views.panel.layoutParams = params
    }
}

/** View helpers of the menu. */
object ViewUtils {
    /** Sizes the thumb to the visible share of the list and moves it with the scroll; hidden while every row fits. */
    @JvmStatic
    fun updateScrollThumb(list: RecyclerView, thumb: View) {
        val range = list.computeVerticalScrollRange()
        val extent = list.computeVerticalScrollExtent()
        if (extent <= 0 || range <= extent) {
            thumb.visibility = View.INVISIBLE
            return
        }
        thumb.visibility = View.VISIBLE
        val height = maxOf(extent * extent / range, thumb.minimumHeight)
        val params = thumb.layoutParams
        if (params.height != height) {
            params.height = height
            thumb.layoutParams = params
        }
        thumb.translationY = (extent - height).toFloat() * list.computeVerticalScrollOffset() / (range - extent)
    }
}


/**
 * The main menu in the side host's "menu" column (installOverlays): PanelCoordinator.menuPanel's adapter and list are
 * its rows, setMenuState expands and collapses it, a row's click is ActivityCallback kind 6, and the rows are bound
 * again whenever a status line's source changes.
 */
fun installMenu(activity: MainActivity, coordinator: PanelCoordinator, sideHost: SidePanelHost, dimensions: Dimensions) {
    val vm = activity.viewModel()
    val scope = activity.lifecycleScope
    val adapter = MainMenuAdapter(ActivityCallback(activity, 6))
    val menu = ExpandableMenuPanel(activity, sideHost.columnLayout, vm, scope, dimensions, adapter)
    val views = MenuViews.inflate(LayoutInflater.from(activity), sideHost.columnLayout)
    menu.views = views
    menu.ensurePanelDecorations(views)
    menu.applyHeaderStyle(views)
    sideHost.columnLayout.addView(views.panel)
    coordinator.menuPanel.adapter.target = adapter
    coordinator.menuPanel.parts = PanelParts().apply {
        main = coordinator
        content = views.menuList
    }
    coordinator.menuPanel.menu = menu
    val callback = PanelCallback(25, sideHost)
    scope.launch {
        merge<Any?>(
            vm.presentMenuTextItem, vm.loginState, vm.userProfile, vm.availableServers, vm.lastSyncTime, vm.epgLastUpdated,
            vm.epgSyncProgress, vm.epgSyncError, vm.isRefreshing, vm.epgProgressText, vm.epgSource, vm.captchaTask,
            vm.activeSortProfilesTask, vm.isCheckingUpdate, vm.updateInfo,
        ).collectLatest { menu.refresh(callback) }
    }
}

/*
 * Builds and drives a program-guide side panel: ensurePanelViews inflates the layout once and
 * caches its views, bindEpgData fills the channel header and day tabs, and bindProgram fills the
 * detail card with badge, action text, progress and description. Which channel is shown depends on
 * windowMode, which picks cachedProgram or the player's current channel and also switches the
 * panel between a screen-wide start-anchored layout and a fixed-width end-anchored one. The
 * theme-dependent methods read themeStyle and colorStyle and reuse a handful of shared
 * GradientDrawables, recoloring them on each pass. Deferred work is coordinated through
 * updateToken for showing the panel and scrollPending for day-tab scrolling, both of which wait
 * for layout before measuring.
 */
package unnamed

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.teamplayer.MainActivity
import com.example.teamplayer.R

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class EpgPanelController(
    val activity: MainActivity,
    val container: ViewGroup,
    val playerViewModel: PlayerViewModel,
    val layoutConfig: Dimensions,
    val programAdapter: CardStyle,
    val uiScope: CoroutineScope,
    callbacks: EpgCallbacks
) {
    /**
     * Incremented on every show attempt in togglePanel and showPanel; the value read right after
     * the increment is handed to deferred layout work together with this controller.
     */
    var updateToken = 0
    /**
     * Last bound data, set by bindEpgData or setDays; while null, isArchiveMode is false and the
     * selected day index reads as 0.
     */
    var epgData: EpgData? = null
    var channelId: String? = null
    var isFocused = false
    /**
     * True while a day-tab scroll is queued behind layout, so repeated calls in that window add no
     * second request; cleared only when a scroll is actually performed.
     */
    var scrollPending = false
    /**
     * Cache of the inflated views; stays null until ensurePanelViews first runs, and bindProgram
     * and showStatusBadge do nothing while it is null.
     */
    var panelViews: PanelHeader? = null
    /**
     * Makes prefetchRecycledViews run at most once per controller, even if an earlier run was
     * cancelled part way.
     */
    var prefetchStarted = false
    /**
     * Switches the channel source to cachedProgram, the panel width to most of the screen and the
     * gravity to START; it also changes which clock getCurrentPosition uses.
     */
    @JvmField var windowMode = false
    /**
     * Channel shown instead of the player's current channel while windowMode is on;
     * getCurrentProgram returns null if this is null in that mode.
     */
    @JvmField var cachedProgram: Channel? = null

    var loadJob: Job? = null
    var programFlow: EpgFlow? = null
    var dataSource: EpgDataSource? = null

    var liveState: EpgState? = null
    var archiveState: EpgState? = null
    var timerState: EpgState? = null
    var recordingFlow: EpgFlow? = null
    var epgCallbacks: EpgCallbacks? = callbacks
    var collectJob: Job? = null
    var uiStateFlow: UiState? = null
    var selectionState: SelectionHolder? = null
    var infoFlow: InfoHolder? = null
    var remainingFlow: InfoHolder? = null
    /**
     * Holds the job launched at the end of bindProgram; every rebind cancels it first, so at most
     * one such job is kept here.
     */
    var updateJob: Job? = null
    var fadeAnimator: ObjectAnimator? = null

    /**
     * bindProgram launches no update job while this is zero or negative.
     */
    var visibleDayCount = 3

    /**
     * Applied to the description text in bindProgram; TextView.textSize is in sp.
     */
    var descriptionTextSize = 14f
    /**
     * "card", "broadcast" and "outline" get bordered drawables in applyTheme, updateDayTabs and
     * bindEpgData; any other value falls to the plain branches.
     */
    var themeStyle = "flat"
    /**
     * Passed to ViewStyler.applyAlphaLevel to adjust the panel background and frame colors.
     */
    var colorStyle = "semi"

    /**
     * Shared badge background: showStatusBadge and the active-recording branch of bindProgram
     * recolor this one instance, so the last color set is what the badge shows.
     */
    val badgeDrawable = GradientDrawable().apply {
        cornerRadius = layoutConfig.cornerRadius().toFloat()
    }
    /**
     * Recolored for the failed-recording and finished-program badges in bindProgram.
     */
    val finishedBadgeDrawable = GradientDrawable().apply {
        cornerRadius = layoutConfig.cornerRadius().toFloat()
    }
    /**
     * Recolored for the timer badge only.
     */
    val timerBadgeDrawable = GradientDrawable().apply {
        cornerRadius = layoutConfig.cornerRadius().toFloat()
    }
    /**
     * Archive-info background for the bordered themes; applyTheme recolors it on every call.
     */
    val outlineDrawable = GradientDrawable().apply {
        cornerRadius = layoutConfig.cornerRadius().toFloat()
    }
    /**
     * Category background for the bordered themes, recolored by applyTheme like outlineDrawable.
     */
    val sectionDrawable = GradientDrawable().apply {
        cornerRadius = layoutConfig.cornerRadius().toFloat()
    }
    /**
     * Used as the channel logo frame in bindEpgData when a bordered theme is active and the logo
     * is visible.
     */
    val archiveBadgeDrawable = GradientDrawable().apply {
        cornerRadius = layoutConfig.cornerRadius().toFloat()
    }

    /**
     * Tabs built by bindEpgData; an index here matches both the child index in the tab row and the
     * index into the bound days.
     */
    var dayTabs: List<TextView> = emptyList()
    /**
     * Only the selected tab ever gets this instance; updateDayTabs resets its radius, fill and
     * stroke on each pass.
     */
    val dayTabSelectedDrawable = GradientDrawable()

    /**
     * Set by setDays and read by showPanel through currentProgramIndex; bindEpgData works on
     * data.days and does not touch this list.
     */
    var days: List<EpgProgram> = emptyList()

    /**
     * Returns the cached views when present. Otherwise inflates panel_epg without attaching it,
     * requires every listed view (a missing one throws NullPointerException naming its resource
     * id), wraps them in a PanelHeader, configures the program list and scrollbar thumb, applies
     * the theme, adds the root to the container and caches the result. Because the cache is
     * checked first, the root is added to the container only once.
     */
    fun ensurePanelViews(): PanelHeader {
        panelViews?.let { return it }

        val initializator = LayoutInflater.from(activity)
        val root = initializator.inflate(R.layout.panel_epg, container, false)

        // Declared as returning Nothing so it can sit on the right of each elvis operator and end
        // the lookup with an exception.
        fun missingView(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        val epgInfoCard = ViewFinder.findChildViewById(root, R.id.epgInfoCard) as LinearLayout?
            ?: missingView(R.id.epgInfoCard)
        val epgInfoPanel = ViewFinder.findChildViewById(root, R.id.epgInfoPanel) as LinearLayout?
            ?: missingView(R.id.epgInfoPanel)
        // The layout root must be a LinearLayout; any other root type fails this cast.
        val root1 = root as LinearLayout
        val epgProgramListContainer = ViewFinder.findChildViewById(root, R.id.epgProgramListContainer) as LinearLayout?
            ?: missingView(R.id.epgProgramListContainer)

        val flInfoProgress = ViewFinder.findChildViewById(root, R.id.flInfoProgress) as FrameLayout?
            ?: missingView(R.id.flInfoProgress)
        // This view is looked up only to require that it exists; it is not passed on to the
        // PanelHeader.
        ViewFinder.findChildViewById(root, R.id.infoProgressBg)
            ?: missingView(R.id.infoProgressBg)
        val infoProgressFill = ViewFinder.findChildViewById(root, R.id.infoProgressFill)
            ?: missingView(R.id.infoProgressFill)
        val ivEpgChannelLogo = ViewFinder.findChildViewById(root, R.id.ivEpgChannelLogo) as ImageView?
            ?: missingView(R.id.ivEpgChannelLogo)
        val llArchiveInfo = ViewFinder.findChildViewById(root, R.id.llArchiveInfo) as LinearLayout?
            ?: missingView(R.id.llArchiveInfo)
        val llDayTabs = ViewFinder.findChildViewById(root, R.id.llDayTabs) as LinearLayout?
            ?: missingView(R.id.llDayTabs)
        val llInfoProgressText = ViewFinder.findChildViewById(root, R.id.llInfoProgressText) as LinearLayout?
            ?: missingView(R.id.llInfoProgressText)
        val rvPrograms = ViewFinder.findChildViewById(root, R.id.rvEpgPrograms) as RecyclerView?
            ?: missingView(R.id.rvEpgPrograms)
        val svInfoDesc = ViewFinder.findChildViewById(root, R.id.svInfoDesc) as ScrollView?
            ?: missingView(R.id.svInfoDesc)
        val tvArchiveAction = ViewFinder.findChildViewById(root, R.id.tvArchiveAction) as TextView?
            ?: missingView(R.id.tvArchiveAction)
        val tvArchiveDays = ViewFinder.findChildViewById(root, R.id.tvArchiveDays) as TextView?
            ?: missingView(R.id.tvArchiveDays)
        val tvEpgChannelGroup = ViewFinder.findChildViewById(root, R.id.tvEpgChannelGroup) as TextView?
            ?: missingView(R.id.tvEpgChannelGroup)
        val tvEpgChannelName = ViewFinder.findChildViewById(root, R.id.tvEpgChannelName) as TextView?
            ?: missingView(R.id.tvEpgChannelName)
        val tvEpgDate = ViewFinder.findChildViewById(root, R.id.tvEpgDate) as TextView?
            ?: missingView(R.id.tvEpgDate)
        val tvInfoBadge = ViewFinder.findChildViewById(root, R.id.tvInfoBadge) as TextView?
            ?: missingView(R.id.tvInfoBadge)
        val tvInfoCategory = ViewFinder.findChildViewById(root, R.id.tvInfoCategory) as TextView?
            ?: missingView(R.id.tvInfoCategory)
        val tvInfoDesc = ViewFinder.findChildViewById(root, R.id.tvInfoDesc) as TextView?
            ?: missingView(R.id.tvInfoDesc)
        val tvInfoMeta = ViewFinder.findChildViewById(root, R.id.tvInfoMeta) as TextView?
            ?: missingView(R.id.tvInfoMeta)
        val tvInfoPercent = ViewFinder.findChildViewById(root, R.id.tvInfoPercent) as TextView?
            ?: missingView(R.id.tvInfoPercent)
        val tvInfoPlaceholder = ViewFinder.findChildViewById(root, R.id.tvInfoPlaceholder) as TextView?
            ?: missingView(R.id.tvInfoPlaceholder)
        val tvInfoRemaining = ViewFinder.findChildViewById(root, R.id.tvInfoRemaining) as TextView?
            ?: missingView(R.id.tvInfoRemaining)
        val tvInfoTimeRange = ViewFinder.findChildViewById(root, R.id.tvInfoTimeRange) as TextView?
            ?: missingView(R.id.tvInfoTimeRange)
        val tvInfoTitle = ViewFinder.findChildViewById(root, R.id.tvInfoTitle) as TextView?
            ?: missingView(R.id.tvInfoTitle)
        val viewEpgScrollbarThumb = ViewFinder.findChildViewById(root, R.id.viewEpgScrollbarThumb)
            ?: missingView(R.id.viewEpgScrollbarThumb)

        val inflaterViews = PanelHeader(
            root1,
            epgInfoCard,
            epgInfoPanel,
            epgProgramListContainer,
            flInfoProgress,
            infoProgressFill,
            ivEpgChannelLogo,
            llArchiveInfo,
            llDayTabs,
            llInfoProgressText,
            rvPrograms,
            svInfoDesc,
            tvArchiveAction,
            tvArchiveDays,
            tvEpgChannelGroup,
            tvEpgChannelName,
            tvEpgDate,
            tvInfoBadge,
            tvInfoCategory,
            tvInfoDesc,
            tvInfoMeta,
            tvInfoPercent,
            tvInfoPlaceholder,
            tvInfoRemaining,
            tvInfoTimeRange,
            tvInfoTitle,
            viewEpgScrollbarThumb
        )

        // Thumb drawable for the custom scrollbar, a rectangle with 2dp corners.
        val scrollThumbBg = GradientDrawable()
        scrollThumbBg.shape = GradientDrawable.RECTANGLE
        scrollThumbBg.cornerRadius = layoutConfig.dp(2).toFloat()
        scrollThumbBg.setColor(-12696752)
        viewEpgScrollbarThumb.background = scrollThumbBg

        val layoutManager = LinearLayoutManager(rvPrograms.context)
        rvPrograms.layoutManager = layoutManager
        // Fixed size lets adapter changes skip re-measuring the list; with the item animator
        // removed, the payload refresh from setAppearance rebinds rows in place without a change
        // animation.
        rvPrograms.setHasFixedSize(true)
        rvPrograms.setItemViewCacheSize(10)
        rvPrograms.itemAnimator = null
        rvPrograms.adapter = programAdapter

        rvPrograms.addOnScrollListener(EpgScrollListener(0, this))

        // An already laid-out list with no pending layout gets its thumb bound at once; otherwise
        // the layout listener binds it, and since it is never removed it rebinds on every later
        // layout change too.
        if (rvPrograms.isLaidOut && !rvPrograms.isLayoutRequested) {
            MathUtils.bindThumb(rvPrograms, viewEpgScrollbarThumb)
        } else {
            rvPrograms.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                MathUtils.bindThumb(rvPrograms, viewEpgScrollbarThumb)
            }
        }
        applyTheme(inflaterViews)

        // Attached before caching; if anything above throws, panelViews stays null and the next
        // call inflates again.
        container.addView(root1)

        panelViews = inflaterViews
        return inflaterViews
    }

    /**
     * Picks the channel the panel describes; returns null when the chosen source has none.
     */
    fun getCurrentProgram(): Channel? {
        val channel = (if (windowMode) cachedProgram else playerViewModel.currentChannel.value)
            ?: return null
        // Linked channels are resolved to the channel they point to, if it is known
        if (channel.isTemporary) {
            val resolved = channel.epgId?.let { playerViewModel.recordingLookup.findChannel(it) }
            if (resolved != null) return resolved
        }
        return channel
    }

    /**
     * Chooses the clock used to place the playback marker. A recording in archive mode uses the
     * playback position, a recording outside it uses the wall clock; in windowMode the wall clock
     * is also used unless this channel is playing and shifted. For example, browsing another
     * channel in windowMode gives currentTime, so the marker follows real time instead of that
     * stream's position.
     */
    fun getCurrentPosition(): Long {
        return when {
            playerViewModel.isPlayingRecording() -> if (isArchiveMode()) playerViewModel.getPlaybackPositionMs() else playerViewModel.currentTime()
            windowMode && (!isCurrentlyPlaying() || !playerViewModel.isShifted.value) -> playerViewModel.currentTime()
            else -> playerViewModel.getPlaybackPositionMs()
        }
    }

    /**
     * True only when data is bound and it is the recordings listing.
     */
    fun isArchiveMode(): Boolean {
        return epgData?.isRecordings == true
    }

    /**
     * While a recording plays, only archive mode can match, and then by epgId; otherwise the
     * possibly resolved channel's id is compared with the playing channel's id.
     */
    fun isCurrentlyPlaying(): Boolean {
        val itemHg = getCurrentProgram() ?: return false
        val archiveState = playerViewModel.playingRecording.value
        if (archiveState != null) {
            return isArchiveMode() && itemHg.epgId == archiveState.epgId
        }
        val playItem = playerViewModel.currentChannel.value ?: return false
        return itemHg.id == playItem.id
    }

    /**
     * Three outcomes: a first show that is not in windowMode and whose root is not yet measured is
     * deferred until layout, a visible panel is hidden at once with no animation, and anything
     * else is shown directly.
     */
    fun togglePanel() {
        val inflaterViews = ensurePanelViews()
        val pv = inflaterViews.root
        val isVisible = (pv.visibility == View.VISIBLE)
        val shouldFadeIn = !isVisible

        // INVISIBLE with alpha 0 keeps the root in layout so it gets measured without being seen;
        // a fresh token is captured for the deferred show.
        if (shouldFadeIn && !windowMode && (pv.width <= 0 || pv.isLayoutRequested)) {
            pv.alpha = 0f
            pv.visibility = View.INVISIBLE
            updateToken++
            val token = updateToken
            ViewLayoutUtil.runWhenLaidOut(pv, LayoutRunnable(pv, token, this, inflaterViews, 1))
        } else if (isVisible) {
            pv.visibility = View.GONE
        } else {
            showPanel(inflaterViews, shouldFadeIn)
        }
    }

    /**
     * Stores the data before anything else so isArchiveMode and the day index reflect it even when
     * there is no current channel and the method returns early.
     */
    fun bindEpgData(data: EpgData) {
        val days = data.days
        epgData = data

        // Launched on every bind, before the early return below.
        BadgeFactory.launchJob(uiScope, null, EpgCoroutineBlock(17, null, this), 3)

        val currentItem = getCurrentProgram() ?: return
        val channelGroup = currentItem.group
        val channelLogoUrl = currentItem.logo
        val channelTitle = currentItem.name
        val dayOffset = data.dayOffset
        channelId = currentItem.epgId

        val inflaterViews = ensurePanelViews()

        val tvArchiveDays = inflaterViews.archiveDays
        val llArchiveInfo = inflaterViews.archiveInfo
        val llDayTabs = inflaterViews.dayTabRow
        val tvEpgChannelGroup = inflaterViews.channelGroup
        val epgInfoPanel = inflaterViews.infoPanel
        val programListContainer = inflaterViews.programListContainer
        val pv = inflaterViews.root
        val ivChannelLogo = inflaterViews.channelLogo

        applyTheme(inflaterViews)

        // Window width is the screen width minus two margins and the reserved width, but never
        // less than panel_epg_width. For example 1920 − 2·24 − 200 = 1672, split 62 percent to the
        // list, (1672 × 0.62).toInt() = 1036, and 636 to the info panel.
        if (windowMode) {
            val resources = layoutConfig.resources
            val maxWidth = resources.displayMetrics.widthPixels -
                    (resources.getDimensionPixelSize(R.dimen.panel_window_margin) * 2) -
                    layoutConfig.reservedWidth()
            val epgWidth = resources.getDimensionPixelSize(R.dimen.panel_epg_width)
            val gv = when {
                maxWidth < epgWidth -> epgWidth
                else -> maxWidth
            }

            // Reuses the root's FrameLayout params when it has them; -1 is MATCH_PARENT height.
            val dp = pv.layoutParams as? FrameLayout.LayoutParams
                ?: FrameLayout.LayoutParams(gv, -1)

            dp.width = gv
            dp.height = -1
            dp.gravity = Gravity.START

            pv.layoutParams = dp

            val listWidth = (gv * 0.62f).toInt()
            val infoWidth = gv - listWidth

            programListContainer.layoutParams.width = listWidth
            epgInfoPanel.layoutParams.width = infoWidth
            epgInfoPanel.visibility = View.VISIBLE

            programListContainer.requestLayout()
            epgInfoPanel.requestLayout()
            pv.requestLayout()
        } else {
            // Outside windowMode the width is fixed to the list width plus the info width, so the
            // initial -2 (WRAP_CONTENT) is overwritten at once.
            val dp = pv.layoutParams as? FrameLayout.LayoutParams
                ?: FrameLayout.LayoutParams(-2, -1)

            val resources = layoutConfig.resources
            val width = resources.getDimensionPixelSize(R.dimen.panel_epg_info_width) +
                    resources.getDimensionPixelSize(R.dimen.panel_epg_width)
            dp.width = width
            dp.height = -1
            dp.gravity = Gravity.END
            pv.layoutParams = dp

            programListContainer.layoutParams.width = resources.getDimensionPixelSize(R.dimen.panel_epg_width)
            epgInfoPanel.layoutParams.width = resources.getDimensionPixelSize(R.dimen.panel_epg_info_width)
            epgInfoPanel.visibility = View.VISIBLE

            programListContainer.requestLayout()
            epgInfoPanel.requestLayout()
            pv.requestLayout()
        }

        // In windowMode the channel number precedes the name, separated by two spaces.
        val tvChannelName = if (windowMode) "${currentItem.number}  $channelTitle" else channelTitle
        inflaterViews.channelName.text = tvChannelName

        if (channelLogoUrl.isNullOrBlank()) {
            ivChannelLogo.visibility = View.GONE
        } else {
            ivChannelLogo.visibility = View.VISIBLE
            ImageLoader.load(ivChannelLogo, channelLogoUrl, ImageLoadedCallback(4))
        }

        if (channelGroup.isBlank()) {
            tvEpgChannelGroup.visibility = View.GONE
        } else {
            tvEpgChannelGroup.visibility = View.VISIBLE
            tvEpgChannelGroup.text = channelGroup
        }

        val archiveMode = data.isRecordings
        // The tab row's parent, the horizontal scroller used by scrollToSelectedDay, is hidden
        // when there is one day or none.
        val dayTabRow = llDayTabs.parent as? View
        dayTabRow?.visibility = if (days.size > 1) View.VISIBLE else View.GONE

        // The recordings listing never shows catch-up info; otherwise it is shown with a plural
        // day count only when the channel has an archive.
        if (archiveMode) {
            llArchiveInfo.visibility = View.GONE
            tvArchiveDays.text = ""
            inflaterViews.archiveAction.text = ""
        } else if (currentItem.hasArchive()) {
            llArchiveInfo.visibility = View.VISIBLE

            val days = currentItem.catchupDays
            tvArchiveDays.text = activity.resources.getQuantityString(R.plurals.epg_archive_days, days, days)
        } else {
            llArchiveInfo.visibility = View.GONE
        }

        // Lets the row adapter know archive playback is possible, either through the channel's
        // catch-up or because this is the recordings listing.
        programAdapter.archiveAvailable = (currentItem.hasArchive() || archiveMode)
        val epgChannelLogo = ivChannelLogo

        // Bordered themes frame a visible logo with the shared archiveBadgeDrawable and 4dp
        // padding; every other case clears both so a previous frame does not linger.
        if (themeStyle == "card" || themeStyle == "broadcast" || themeStyle == "outline") {
            if (epgChannelLogo.visibility == View.VISIBLE) {
                val bgColor = when {
                    themeStyle == "broadcast" -> 135008280
                    themeStyle == "outline" -> 0x02000000
                    else -> 302780440
                }
                val bg = archiveBadgeDrawable
                bg.setColor(bgColor)

                val strokeWidth = dpToPx(activity, 1f)
                val strokeColor = when {
                    themeStyle == "broadcast" -> 860515734
                    themeStyle == "outline" -> 1082046207
                    else -> 0x1AFFFFFF
                }
                bg.setStroke(strokeWidth, strokeColor)
                epgChannelLogo.background = bg
                val padding = dpToPx(activity, 4f)
                epgChannelLogo.setPadding(padding, padding, padding, padding)
            } else {
                epgChannelLogo.background = null
                epgChannelLogo.setPadding(0, 0, 0, 0)
            }
        } else {
            epgChannelLogo.background = null
            epgChannelLogo.setPadding(0, 0, 0, 0)
        }

        // Tabs are rebuilt only for more than one day; with one day or none the old tabs and
        // dayTabs stay as they were, and only their parent row is hidden above.
        if (days.size > 1) {
            val density = container.resources.displayMetrics.density
            val labels = ArrayList<String>(days.size)

            // RecordingsItem and RecentItem are matched by equality, day offsets -1, 0 and 1 get
            // named strings, and any other offset is formatted as day plus short month in the UI
            // locale, so an offset of -3 shows the date three days back; any other item type
            // throws.
            days.forEach { item ->
                val label = when {
                    item == RecordingsItem -> activity.getString(R.string.category_recordings)
                    item == RecentItem -> activity.getString(R.string.epg_recent)
                    item is DayOffsetItem -> {
                        val day = item.offset
                        when (day) {
                            -1 -> activity.getString(R.string.epg_yesterday)
                            0 -> activity.getString(R.string.epg_today)
                            1 -> activity.getString(R.string.epg_tomorrow)
                            else -> {
                                val zone = ZoneId.systemDefault()
                                val dayStart = LocalDate.now(zone).plusDays(day.toLong()).atStartOfDay(zone)
                                val context = DateFormats.appContext
                                val locale = if (context == null) {
                                    Locale.getDefault()
                                } else {
                                    Locale.forLanguageTag(UiLocale.languageTag(context))
                                }
                                // Formatters are cached per locale, so each locale builds its
                                // pattern once.
                                val formatter = DateFormats.shortDateFormatters.getOrPut(locale) {
                                    DateTimeFormatter.ofPattern("d MMM", locale)
                                }
                                dayStart.format(formatter)
                            }
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }

                labels.add(label)
            }

            llDayTabs.removeAllViews()

            // A default 8dp radius; updateDayTabs sets the radius again for the active theme.
            dayTabSelectedDrawable.cornerRadius = density * 8f

            // Each tab after the first gets a 4dp start margin and 12dp by 6dp padding; the click
            // listener carries the tab's index into days.
            dayTabs = labels.mapIndexed { index, label ->
                val layoutParams = LinearLayout.LayoutParams(-2, -2)
                if (index > 0) layoutParams.marginStart = (density * 4f).toInt()
                TextView(activity).apply {
                    text = label
                    textSize = 12f
                    val horizontalPadding = (density * 12f).toInt()
                    val verticalPadding = (density * 6f).toInt()
                    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                    this.layoutParams = layoutParams
                    setOnClickListener(IndexedClickListener(index, 1, this@EpgPanelController))

                    llDayTabs.addView(this)
                }
            }

            // updateDayTabs styles the new tabs and also requests an animated scroll to the
            // selected one.
            updateDayTabs(inflaterViews)
        }

        // The scroll animates only when the panel is already visible; otherwise it jumps.
        scrollToSelectedDay(inflaterViews, pv.visibility == View.VISIBLE)

        val tvEpgDate = inflaterViews.dateLabel
        // Empty for the recordings listing or when no day offset is given; otherwise a full
        // weekday, day and month for the offset day, built through a second per-locale formatter
        // cache.
        val dateLabel = if (archiveMode || dayOffset == null) {
            ""
        } else {
            val zone = ZoneId.systemDefault()
            val dayStart = LocalDate.now(zone).plusDays(dayOffset.toLong()).atStartOfDay(zone)
            val context = DateFormats.appContext
            val locale = if (context == null) {
                Locale.getDefault()
            } else {
                Locale.forLanguageTag(UiLocale.languageTag(context))
            }
            val formatter = DateFormats.longDateFormatters.getOrPut(locale) {
                DateTimeFormatter.ofPattern("EEEE, d MMMM", locale)
            }
            dayStart.format(formatter)
        }

        tvEpgDate.text = dateLabel
    }

    /**
     * Does nothing until the panel has been inflated. Reads the wall clock and the marker position
     * once, so every check below works on the same two instants.
     */
    fun bindProgram(kg: EpgProgram?) {
        val inflaterViews = panelViews ?: return

        val tvInfoCategory = inflaterViews.infoCategory
        val tvArchiveAction = inflaterViews.archiveAction
        val flInfoProgress = inflaterViews.progressFrame
        val tvInfoPlaceholder = inflaterViews.infoPartial
        val epgInfoPanel = inflaterViews.infoPanel
        val tvInfoDesc = inflaterViews.infoDescription
        val llInfoProgressText = inflaterViews.dayTabLabelsCard
        val tvInfoMeta = inflaterViews.infoMeta
        val tvInfoTimeRange = inflaterViews.duration
        val tvInfoTitle = inflaterViews.infoTitle
        val svInfoDesc = inflaterViews.infoScroll
        val tvInfoBadge = inflaterViews.infoBadge

        epgInfoPanel.visibility = View.VISIBLE

        val currentTime = playerViewModel.currentTime()
        val intendedEpgTime = getCurrentPosition()

        val currentItem = getCurrentProgram()
        val archiveMode = isArchiveMode()
        val currentEpgId = currentItem?.epgId
        // The recorded entry is looked up only in archive mode, with a known channel epgId and a
        // non-null program.
        val bucketEntity = if (archiveMode && currentEpgId != null && kg != null) {
            playerViewModel.findRecordedProgram(currentEpgId, kg)
        } else null

        // With no program, only the placeholder remains; in archive mode the whole info panel is
        // hidden, and any running update job is stopped.
        if (kg == null) {
            if (archiveMode) {
                epgInfoPanel.visibility = View.GONE
            }

            updateJob?.cancel(null)

            tvInfoPlaceholder.visibility = View.VISIBLE
            tvInfoBadge.visibility = View.GONE
            tvInfoTitle.visibility = View.GONE
            tvInfoTimeRange.visibility = View.GONE
            tvInfoMeta.visibility = View.GONE
            flInfoProgress.visibility = View.GONE
            llInfoProgressText.visibility = View.GONE
            svInfoDesc.visibility = View.GONE
            tvArchiveAction.text = ""
            return
        }

        val itemCategory = kg.category
        val itemStart = kg.startMs
        val itemEnd = kg.endMs

        tvInfoPlaceholder.visibility = View.GONE

        val isLive = kg.isLive(currentTime)
        val isPast = kg.isFinished(currentTime)

        // False while a recording plays outside archive mode; otherwise this channel must be
        // playing and the marker must fall in [start, end). With start 1000 and end 2000, a
        // position of 2000 is no longer current.
        val isCurrent = !(playerViewModel.isPlayingRecording() && !isArchiveMode()) && isCurrentlyPlaying() &&
                intendedEpgTime < itemEnd && itemStart <= intendedEpgTime

        val archiveState = if (isArchiveMode()) playerViewModel.playingRecording.value else null
        // True when a recording of this channel plays in archive mode and the marker lies inside
        // this program.
        val isArchiveTime = archiveState != null &&
                currentItem?.epgId == archiveState.epgId &&
                intendedEpgTime < itemEnd && itemStart <= intendedEpgTime

        val archiveStatusKind = BadgeInfo.ARCHIVE

        // Only the current program outside archive mode gets a playback badge; pause is checked
        // first, so a paused timeshift reports TIMESHIFT_PAUSED and not TIMESHIFT.
        val statusKind = if (isCurrent && !archiveMode) {
            val playbackState = playerViewModel.archiveState.value
            val isPaused = playerViewModel.isPaused()

            when {
                isPaused && playbackState is TimeshiftSession -> BadgeInfo.TIMESHIFT_PAUSED
                isPaused && playbackState is ArchiveSession -> BadgeInfo.ARCHIVE_PAUSED
                isPaused -> BadgeInfo.PAUSED
                playbackState is TimeshiftSession -> BadgeInfo.TIMESHIFT
                playbackState is ArchiveSession -> archiveStatusKind
                else -> BadgeInfo.LIVE
            }
        } else null

        val canArchivePlay = currentItem?.hasArchive() == true

        // A program without a known channel gets no action.
        val controllerAction = if (currentItem != null) resolveProgramAction(
            item = currentItem,
            program = kg,
            position = currentTime
        ) else ProgramAction.None

        val controllerActionRemove = ProgramAction.RemoveTimer
        val controllerActionSet = ProgramAction.SetTimer

        // Archive mode shows no action text. Otherwise the action title and, for live programs or
        // finished ones with an archive, a recording title are joined with a bullet; blank or
        // missing parts are dropped, so a live program gives two parts and an upcoming one only
        // its timer title.
        val actionStr = if (archiveMode) {
            ""
        } else {
            val actionTitle = when (controllerAction) {
                ProgramAction.OpenActions -> activity.getString(R.string.epg_open_actions)
                controllerActionRemove -> activity.getString(R.string.timer_remove)
                controllerActionSet -> activity.getString(R.string.timer_set)
                ProgramAction.Record -> activity.getString(R.string.recording_start_title)
                else -> ""
            }

            listOfNotNull(
                if (actionTitle.isBlank()) null else actionTitle,
                if (isLive || (isPast && currentItem != null && currentItem.hasArchive())) activity.getString(R.string.recording_start_title) else null
            ).joinToString("  •  ")
        }

        tvArchiveAction.text = actionStr

        val recording = bucketEntity
        val activeDrawable = badgeDrawable
        val doneDrawable = finishedBadgeDrawable

        // First match wins: archive-time playback, then recording status, playback status, live,
        // finished, timer, and finally no badge.
        when {
            isArchiveTime -> {
                tvInfoBadge.visibility = View.VISIBLE
                tvInfoBadge.text = activity.getString(R.string.recording_start_title)
                tvInfoBadge.setTextColor(-1)

                activeDrawable.setColor(-11497217)
                tvInfoBadge.background = activeDrawable
            }
            archiveMode && recording != null -> {
                // Status order: 0 recording, 1 and 2 without badge, 3 failed
                when (recording.status.ordinal) {
                    0 -> {
                        tvInfoBadge.visibility = View.VISIBLE
                        tvInfoBadge.text = if (recording.kind == RecordingSource.ARCHIVE) {
                            activity.getString(R.string.recording_status_archive_downloading)
                        } else {
                            activity.getString(R.string.recording_status_recording)
                        }
                        tvInfoBadge.setTextColor(-1)

                        activeDrawable.setColor(if (recording.kind == RecordingSource.ARCHIVE) {
                            -11497217
                        } else {
                            -13315175
                        })
                        tvInfoBadge.background = activeDrawable
                    }
                    1, 2 -> {
                        tvInfoBadge.visibility = View.GONE
                    }
                    3 -> {
                        tvInfoBadge.visibility = View.VISIBLE
                        tvInfoBadge.text = activity.getString(R.string.recording_status_failed)
                        tvInfoBadge.setTextColor(-1)

                        doneDrawable.setColor(-1096636)
                        tvInfoBadge.background = doneDrawable
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            statusKind != null -> showStatusBadge(statusKind)
            isLive -> showStatusBadge(BadgeInfo.LIVE)
            isPast -> {
                when {
                    canArchivePlay -> showStatusBadge(archiveStatusKind)
                    else -> {
                        tvInfoBadge.visibility = View.VISIBLE
                        tvInfoBadge.text = activity.getString(R.string.epg_finished)
                        tvInfoBadge.setTextColor(-11906968)

                        doneDrawable.setColor(222974056)
                        tvInfoBadge.background = doneDrawable
                    }
                }
            }
            // Reached only for programs that are neither live nor finished, since those cases are
            // handled above.
            controllerAction == controllerActionRemove || controllerAction == controllerActionSet -> {
                tvInfoBadge.visibility = View.VISIBLE
                tvInfoBadge.text = activity.getString(R.string.timer_badge)
                tvInfoBadge.setTextColor(-11497217)

                val timerDrawable = timerBadgeDrawable
                timerDrawable.setColor(525373695)
                tvInfoBadge.background = timerDrawable
            }
            else -> tvInfoBadge.visibility = View.GONE
        }

        tvInfoTitle.visibility = View.VISIBLE
        tvInfoTitle.text = kg.title

        tvInfoTimeRange.visibility = View.VISIBLE

        // Recordings show their duration; everything else shows its start to end range.
        val timeRange = if (archiveMode && recording != null) {
            activity.getString(R.string.recording_duration, DateFormats.formatDuration(recording.duration()))
        } else {
            DateFormats.formatTimeRange(itemStart, itemEnd)
        }

        tvInfoTimeRange.text = timeRange

        // A note appears only for stopped recordings; the empty string for other statuses hides
        // the meta line, and so does having no recording.
        var infoNotePartial: String? = null

        recording?.let { bucket ->
            infoNotePartial = if (bucket.status == RecordingStatus.STOPPED) {
                activity.getString(R.string.recording_info_partial)
            } else ""
        }

        tvInfoMeta.visibility = if (!infoNotePartial.isNullOrBlank()) View.VISIBLE else View.GONE

        if (!infoNotePartial.isNullOrBlank()) {
            tvInfoMeta.text = infoNotePartial
        }

        // Progress is measured at the wall clock for a live recording whose source is not ARCHIVE,
        // at the marker position for the current program (so a shifted stream shows where playback
        // is), at the wall clock for other live programs, and not at all otherwise.
        val progressAt = if (archiveMode && recording != null && recording.status == RecordingStatus.RECORDING && recording.kind != RecordingSource.ARCHIVE) {
            currentTime
        } else if (!archiveMode && isCurrent) {
            intendedEpgTime
        } else if (!archiveMode && isLive) {
            currentTime
        } else null

        if (progressAt != null) {
            val progress = kg.progressAt(progressAt)

            flInfoProgress.visibility = View.VISIBLE
            llInfoProgressText.visibility = View.VISIBLE

            // The fill width is set in a posted runnable, so it runs later on the UI thread
            // instead of inside this call.
            inflaterViews.progressFill.post(ProgressRunnable(inflaterViews, progress, 0))

            // toInt truncates toward zero, so a progress of 42.9 shows as 42.
            inflaterViews.infoPercent.text = activity.getString(R.string.ui_percent_value, progress.toInt())

            // Once progressAt reaches the end, remainingMs is zero or less and the remaining text
            // is cleared.
            val remainingMs = itemEnd - progressAt

            inflaterViews.infoRemaining.text = if (remainingMs > 0) {
                if (archiveMode) activity.getString(R.string.epg_remaining, DateFormats.formatRemaining(remainingMs))
                else activity.getString(R.string.epg_remaining, DateFormats.formatRemaining(remainingMs))
            } else ""
        } else {
            flInfoProgress.visibility = View.GONE
            llInfoProgressText.visibility = View.GONE
        }

        // Cancelled before the early return below, so a program without description or category
        // leaves no update job running.
        updateJob?.cancel(null)

        svInfoDesc.scrollTo(0, 0)

        val desc = DateFormats.cleanDescription(kg.description)
        val isDescBlank = desc == null || desc.isBlank()

        val isCategoryBlank = itemCategory == null || itemCategory.isBlank()

        // With neither a description nor a category, the whole description area is hidden and no
        // update job is started.
        if (isDescBlank && isCategoryBlank) {
            svInfoDesc.visibility = View.GONE
            return
        }

        svInfoDesc.visibility = View.VISIBLE

        tvInfoDesc.visibility = if (isDescBlank) View.GONE else View.VISIBLE
        if (!isDescBlank) {
            tvInfoDesc.text = desc
            tvInfoDesc.textSize = descriptionTextSize
        }

        tvInfoCategory.visibility = if (isCategoryBlank) View.GONE else View.VISIBLE
        if (!isCategoryBlank) {
            tvInfoCategory.text = itemCategory
        }

        updateJob?.cancel(null)
        fadeAnimator?.cancel()

        if (visibleDayCount <= 0) {
            return
        }

        // The new job is stored so that the next bindProgram or a null program can cancel it.
        val initializator = EpgCoroutineBlock(this, inflaterViews, null, 18)

        updateJob = BadgeFactory.launchJob(uiScope, null, initializator, 3)
    }

    /**
     * Does nothing until the panel exists; the label and color come from BadgeFactory.create and
     * are painted onto the shared badgeDrawable.
     */
    fun showStatusBadge(hg: BadgeInfo) {
        val inflaterViews = panelViews ?: return
        val tvInfoBadge = inflaterViews.infoBadge
        val ig = BadgeFactory.create(activity, hg)

        tvInfoBadge.visibility = View.VISIBLE
        tvInfoBadge.text = ig.label
        tvInfoBadge.setTextColor(-1)

        val color = ig.color

        val epgCard = badgeDrawable

        epgCard.setColor(color)
        tvInfoBadge.background = epgCard
    }

    /**
     * Selected tab is bold and gets the shared selected drawable, tinted and stroked by theme;
     * unselected tabs get a new bordered drawable in bordered themes and no background otherwise.
     * Corners are 5dp for broadcast and outline and 8dp for the rest.
     */
    fun updateDayTabs(inflaterViews: PanelHeader): Unit {
        val selectedDayIndex = epgData?.selectedIndex ?: 0
        val isCardTheme = themeStyle == "card"
        val isBroadcast = themeStyle == "broadcast"
        val isOutline = themeStyle == "outline"

        dayTabs.forEachIndexed { index, dayTabTextView ->
            val isSelected = index == selectedDayIndex
            dayTabTextView.typeface = if (isSelected) boldTypeface else regularTypeface

            dayTabTextView.setTextColor(
                if (isSelected && isCardTheme) {
                    -1642241
                } else if (isSelected && isOutline) {
                    -4729345
                } else if ((isSelected && isBroadcast) || isSelected) {
                    -11497217
                } else if (!isCardTheme && !isBroadcast && !isOutline) {
                    -11906968
                } else {
                    -7827292
                }
            )

            val radiusDp = when {
                isBroadcast || isOutline -> 5f
                else -> 8f
            }

            dayTabTextView.background = if (isSelected) {
                dayTabSelectedDrawable.apply {
                    cornerRadius = radiusDp * activity.resources.displayMetrics.density
                    setColor(when {
                        isCardTheme -> 608663764
                        isOutline -> 0x02000000
                        isBroadcast -> 269752866
                        else -> 525373695
                    })

                    setStroke(
                        when {
                            isCardTheme -> dpToPx(activity, 1f)
                            isOutline -> dpToPx(activity, 2f)
                            isBroadcast -> dpToPx(activity, 2f)
                            else -> 0
                        },
                        when {
                            isCardTheme -> 1149155071
                            isOutline -> -4729345
                            isBroadcast -> -11497217
                            else -> 0
                        }
                    )
                }
            } else {
                if (isCardTheme || isBroadcast || isOutline) GradientDrawable().apply {
                    setCornerRadius(radiusDp * activity.resources.displayMetrics.density)
                    setColor(when {
                        isBroadcast -> 135008280
                        isOutline -> 0x02000000
                        else -> 302780440
                    })

                    setStroke(
                        dpToPx(activity, 1f),
                        when {
                            isBroadcast -> 860515734
                            isOutline -> 1082046207
                            else -> 0x1AFFFFFF
                        }
                    )
                } else {
                    null
                }
            }
        }

        // Animated scroll, which scrollToSelectedDay only animates if the panel is visible.
        scrollToSelectedDay(inflaterViews, true)
    }

    /**
     * Replaces the bound data and day list without touching any views.
     */
    fun setDays(data: EpgData, days: List<EpgProgram>) {
        epgData = data
        this.days = days
    }

    /**
     * Bumps the token, resets translation and alpha and makes the root visible, then jumps the tab
     * strip to the selected day. With filter set in windowMode it also binds the program at the
     * player's current index; an index outside days gives null, which shows the placeholder.
     */
    fun showPanel(sn: PanelHeader, filter: Boolean) {
        updateToken++
        val token = updateToken
        val h = sn.root

        h.translationX = 0f
        h.alpha = 1f
        h.visibility = View.VISIBLE

        if (token != updateToken || h.visibility != View.VISIBLE) return

        scrollToSelectedDay(sn, false)

        if (filter && windowMode) {
            bindProgram(days.getOrNull(playerViewModel.currentProgramIndex.value))
        }
    }

    /**
     * Archive mode always plays the recording. Otherwise live programs and finished ones with an
     * archive open the actions menu; an upcoming program offers timer removal when a timer with
     * this channel's epgId and the same start time exists, and timer creation when none does; a
     * finished program without an archive gets None.
     */
    fun resolveProgramAction(item: Channel, program: EpgProgram, position: Long): ProgramAction {
        if (isArchiveMode()) return ProgramAction.PlayRecording

        val isLive = program.isLive(position)
        val isFinished = program.isFinished(position)
        val isUpcoming = !isLive && !isFinished

        var hasTimer = false
        if (isUpcoming) {
            val epgId = item.epgId
            if (epgId != null) {
                // Looked up only for upcoming programs and only when the channel has an epgId.
                hasTimer = playerViewModel.tokenInfoFlow.value.any {
                    it.epgId == epgId && it.startTime == program.startMs
                }
            }
        }

        return when {
            isLive -> ProgramAction.OpenActions
            isFinished && item.hasArchive() -> ProgramAction.OpenActions
            hasTimer -> ProgramAction.RemoveTimer
            isUpcoming -> ProgramAction.SetTimer
            else -> ProgramAction.None
        }
    }

    /**
     * Returns early for an unchanged style. Otherwise pushes the style to the adapter, refreshing
     * every row with the "appearance" payload, and restyles the panel and tabs if they have been
     * inflated.
     */
    fun setAppearance(style: String) {
        if (themeStyle == style) return

        themeStyle = style
        if (programAdapter.appearance != style) {
            programAdapter.appearance = style
            if (programAdapter.itemCount > 0) {
                programAdapter.notifyItemRangeChanged(0, programAdapter.itemCount, "appearance")
            }
        }

        panelViews?.let {
            applyTheme(it)
            updateDayTabs(it)
        }
    }

    /**
     * Colors the list and info panel with the alpha level for colorStyle, gives the info card a
     * new framed background, and in bordered themes recolors the shared outline and section
     * drawables onto the archive info and category; the plain theme uses flat colors instead.
     */
    fun applyTheme(sn: PanelHeader) {
        val backgroundColor = ViewStyler.applyAlphaLevel(ColorPalette.PANEL_BG, colorStyle)
        val programListContainer = sn.programListContainer
        val epgInfoCategory = sn.infoCategory
        val epgArchiveInfo = sn.archiveInfo

        programListContainer.setBackgroundColor(backgroundColor)

        val panelRadius = activity.resources.getDimension(R.dimen.corner_radius_panel)
        sn.infoPanel.background = PanelBackground(backgroundColor, sn, panelRadius)
        // Stroke width is the density rounded to the nearest pixel, at least 1: a density of 2.75
        // gives (3.25).toInt() = 3.
        val strokeWidth = (activity.resources.displayMetrics.density + 0.5f).toInt().coerceAtLeast(1)

        val frameStrokeBackground = GradientDrawable().also { it.shape = GradientDrawable.RECTANGLE; it.cornerRadius = panelRadius; it.setColor(ViewStyler.applyAlphaLevel(ColorPalette.PANEL_STROKE, colorStyle)); it.setStroke(strokeWidth, 945187461) }

        sn.infoCard.background = frameStrokeBackground

        val isCardTheme = themeStyle == "card"

        val isOutline = themeStyle == "outline"

        if (isCardTheme) {
            outlineDrawable.setColor(371407447)
            outlineDrawable.setStroke(dpToPx(activity, 1f), 863942399)
            epgArchiveInfo.background = outlineDrawable

            sectionDrawable.setColor(302780440)
            sectionDrawable.setStroke(dpToPx(activity, 1f), 0x1AFFFFFF)
            epgInfoCategory.background = sectionDrawable
        } else if (themeStyle == "broadcast") {
            outlineDrawable.setColor(269752866)
            outlineDrawable.setStroke(dpToPx(activity, 1f), 860515734)
            epgArchiveInfo.background = outlineDrawable

            sectionDrawable.setColor(135008280)
            sectionDrawable.setStroke(dpToPx(activity, 1f), 860515734)
            epgInfoCategory.background = sectionDrawable
        } else if (isOutline) {
            outlineDrawable.setColor(0x02000000)
            outlineDrawable.setStroke(dpToPx(activity, 1f), 1082046207)
            epgArchiveInfo.background = outlineDrawable

            sectionDrawable.setColor(0x02000000)
            sectionDrawable.setStroke(dpToPx(activity, 1f), 1082046207)
            epgInfoCategory.background = sectionDrawable
        } else {
            epgArchiveInfo.setBackgroundColor(256938239)
            epgInfoCategory.setBackgroundColor(183300084)
        }
    }

    /**
     * Centers the selected tab in its horizontal scroller. Returns when there is no tab at that
     * index or the parent is not a HorizontalScrollView, and defers once through scrollPending
     * while sizes are not known yet.
     */
    fun scrollToSelectedDay(inflaterViews: PanelHeader, a: Boolean): Unit {
        val selectedDayIndex = epgData?.selectedIndex ?: 0
        val dayTabRow = inflaterViews.dayTabRow
        val selectedDayTab = dayTabRow.getChildAt(selectedDayIndex) ?: return
        val tvDateScroll = dayTabRow.parent as? HorizontalScrollView

        if (tvDateScroll == null) return

        if (tvDateScroll.width <= 0 || selectedDayTab.width <= 0 || dayTabRow.isLayoutRequested) {
            if (scrollPending) return
            scrollPending = true

            ViewLayoutUtil.runWhenLaidOut(dayTabRow, DayTabScrollRunnable(dayTabRow, this, inflaterViews, a))
            return
        }

        // Scroll target is the tab's center minus half the scroller width, clamped at 0: a tab at
        // left 300 and width 100 in a 400-wide scroller gives 350 − 200 = 150.
        val tabCenter = selectedDayTab.left + (selectedDayTab.width / 2)
        val containerCenter = tvDateScroll.width / 2
        val scrollX = (tabCenter - containerCenter).coerceAtLeast(0)

        // Animated only when asked and the panel is visible; a hidden panel jumps straight to the
        // position.
        if (a && inflaterViews.root.visibility == View.VISIBLE) {
            tvDateScroll.smoothScrollTo(scrollX, 0)
        } else {
            tvDateScroll.scrollTo(scrollX, 0)
        }

        scrollPending = false
    }

    companion object {
        /**
         * Shared typefaces for the selected and unselected day tabs.
         */
        @JvmField
        val boldTypeface: Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)

        @JvmField
        val regularTypeface: Typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)

        private val fadeInterpolator = DecelerateInterpolator(1.5f)

        // Fills the recycled view pool with program rows ahead of time, one row per frame
        @JvmStatic
        suspend fun prefetchRecycledViews(gg: EpgPanelController) {
            if (gg.prefetchStarted) return
            gg.prefetchStarted = true

            val recyclerView = gg.ensurePanelViews().programList
            val pool = recyclerView.recycledViewPool
            // The pool limit for view type 0 is raised first so that none of the 16 prefilled
            // holders are dropped by the pool's default cap.
            pool.setMaxRecycledViews(0, 16)

            repeat(16) {
                pool.putRecycledView(gg.programAdapter.createViewHolder(recyclerView, 0))
                // Suspends for about one frame between creations, spreading the inflation cost
                // across frames.
                delay(16L)
            }
        }

        /**
         * Truncates the pixel value but never returns less than 1: 1dp at density 0.75 gives 0,
         * which becomes 1.
         */
        @JvmStatic
        fun dpToPx(context: Context, dp: Float): Int {
            return (dp * context.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        }
    }

    // Used by TaskRunner (kind 17: the panel's hide)
    @JvmField var hideJob: Job? = null
    @JvmField var hideGeneration = 0
}

/*
 * Keeps the channel list shown for one category of the current profile, the highlighted row in it
 * and the playing channel in step with each other. channelsFlow picks a data source for each
 * category id. loadCategory shows any cached list at once and then collects that flow, and each
 * emission passes through showChannels, which caches, publishes and clamps, and then through
 * applyLoadMode, which moves the highlight back onto the playing channel. playChannel works the
 * other way: it records the chosen channel, decides which category it belongs to, and updates the
 * highlight and the recent history. channelCache is shared by all of these and is cleared after
 * every database write. setProfile sets the profileId that every flow reads, and then restores the
 * last category.
 */
package unnamed

import android.app.Application
import com.example.teamplayer.data.local.dao.ArchiveBookmarkDao
import com.example.teamplayer.data.local.dao.ChannelDao
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dao and application parameters are only handed on to the recent-programmes loader and the
 * recent-channels store.
 */
class ChannelListManager(
    val channelRepository: ChannelRepository,
    val settingsRepository: SettingsRepository,
    dao: ArchiveBookmarkDao,
    val recordingsRepository: RecordingsRepository,
    val appScope: CoroutineScope,
    application: Application,
) {
    /**
     * The list on screen; pendingListWrites also writes to it.
     */
    val channelsState = MutableStateFlow<List<Channel>>(emptyList())
    val channels = channelsState.asStateFlow()

    /**
     * These three flows are only set by updateSelection, from the entry at selectedIndexState, so
     * they never disagree with each other.
     */
    val selectedChannelIdState = MutableStateFlow<Long?>(null)
    val selectedChannelId = selectedChannelIdState.asStateFlow()

    val hasSelectionState = MutableStateFlow(false)
    val hasSelection = hasSelectionState.asStateFlow()

    val selectionIsFallbackState = MutableStateFlow(false)
    val selectionIsFallback = selectionIsFallbackState.asStateFlow()

    val selectionState = SelectionState()
    val currentChannel = selectionState.currentChannel
    val currentCategory = selectionState.currentCategory

    /**
     * Index into channelsState; selectIndex and clampSelection keep it in range, and it is 0 for
     * an empty list.
     */
    val selectedIndexState = MutableStateFlow(0)
    val selectedIndex = selectedIndexState.asStateFlow()

    /**
     * Index into categoryMenu.categories.
     */
    val categoryIndexState = MutableStateFlow(0)
    val categoryIndex = categoryIndexState.asStateFlow()

    val recentChannels = RecentChannels(settingsRepository, application)
    // The recent-programmes loader and the category menu (HttpRequest and MenuViews name other things elsewhere).
    val recentProgramsLoader = RecentProgramsLoader(dao, channelRepository, application)
    val categoryMenu = CategoryMenu(channelRepository, recordingsRepository, recentChannels, recentProgramsLoader, application)
    val categories = categoryMenu.categories

    // The lists PlayerViewModel shows beside the category's channels, and the edit mode.
    // shownProfile is the profile they are read for (setProfile sets it).
    private val shownProfile = MutableStateFlow(0L)
    /**
     * flatMapLatest drops the old profile's subscription when shownProfile changes, and Eagerly
     * starts collecting at construction, so these flows begin with profile 0 until setProfile
     * runs.
     */
    val favoriteChannels: StateFlow<List<Channel>> = shownProfile
        .flatMapLatest { channelsFlow(it, "__favorites__") }.stateIn(appScope, SharingStarted.Eagerly, emptyList())
    val recentChannelsState: StateFlow<List<Channel>> = shownProfile
        .flatMapLatest { channelsFlow(it, "__recent__") }.stateIn(appScope, SharingStarted.Eagerly, emptyList())
    // The search input's results (SearchInputCoordinator sets them).
    val searchResults = MutableStateFlow(emptyList<Channel>())
    // True while a category without a cached list loads.
    val loadingState = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = loadingState.asStateFlow()
    /**
     * The editor is given this manager and works on its state.
     */
    val categoryEditor = CategoryEditor(this)

    /** Called when the shown channel list changes. */
    @Volatile var onChannelsChanged: () -> Unit = {}

    /**
     * Keyed by category id; search results are never stored here. Writes, setProfile and
     * invalidateCategory remove entries so that a stale list is not shown first.
     */
    val channelCache = LinkedHashMap<String, List<Channel>>()
    var savedIndex = -1
    /**
     * A newer playChannel cancels this if the earlier addToRecent has not finished.
     */
    var channelSwitchJob: Job? = null
    var recentProgramHint: RecentProgramEntry? = null
    var profileId = 0L
    /**
     * Collects the displayed category's flow; loadCategory and setProfile cancel it before
     * starting another, so only one list feeds channelsState.
     */
    var channelsJob: Job? = null
    var pendingJob: Job? = null
    var syncJob: Job? = null

    /**
     * selectedCategory is the last category requested by switchCategory; displayedCategory changes
     * only once a list for that category is actually shown.
     */
    @Volatile var selectedCategory: String = "__all__"
    @Volatile var loadingCategory: String = "__all__"
    @Volatile var displayedCategory: String = "__all__"
    /**
     * Reset when the view leaves a resource category for an ordinary one.
     */
    @Volatile var pendingLoad: PendingLoad? = null
    /**
     * Receives the state flows it writes into directly, plus callbacks to drop the cache and to
     * refresh the menus after a flush.
     */
    val pendingListWrites = PendingListWrites(
        channelsState,
        categoryMenu.mutableCategories,
        selectedIndexState,
        categoryIndexState,
        selectionState.mutableCurrentChannel,
        channelRepository,
        { clearCache() },
        { refreshIfProfileSet() },
    )

    /**
     * Changes still pending in pendingListWrites are written at start, and the cache is cleared if there
     * were any.
     */
    init {
        // Launched rather than run inline, so construction does not wait for the write.
        appScope.launch { flushPendingChanges() }
    }

    /**
     * Takes only the first emission and keeps no subscription. CancellationException is rethrown
     * so the caller's coroutine still stops, and any other error is logged and leaves the cache
     * entry empty.
     */
    suspend fun prefetchCategory(profileId: Long, categoryId: String) {
        if (categoryId == "__search__" || channelCache.containsKey(categoryId)) return
        try {
            val fresh = channelsFlow(profileId, categoryId).first()
            // The profile may have changed while the list was loading.
            if (this.profileId != profileId || channelCache.containsKey(categoryId) || categoryId == "__search__") return
            channelCache[categoryId] = fresh
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (error: Exception) {
            ErrorLogger.log(error)
        }
    }

    /**
     * Checked in three steps: the same id, then the same non-zero backendId, then the same number
     * when neither entry is a fallback. Example: two non-fallback entries with different ids but
     * both numbered 5 count as the same channel.
     */
    fun isSameChannel(candidate: Channel, reference: Channel): Boolean {
        if (candidate.id == reference.id) return true
        if (reference.backendId != 0L && candidate.backendId == reference.backendId) return true
        if (!candidate.isFallback && !reference.isFallback && candidate.number == reference.number) return true
        return false
    }

    /**
     * Each step searches the whole list before the next step is tried. Example: if entry 3 shares
     * the backendId and entry 1 shares the number, the result is 3. The result is -1 when nothing
     * matches.
     */
    fun indexOfChannel(list: List<Channel>, current: Channel): Int {
        val byId = list.indexOfFirst { it.id == current.id }
        if (byId >= 0) return byId
        if (current.backendId != 0L) {
            val byBackendId = list.indexOfFirst { it.backendId == current.backendId }
            if (byBackendId >= 0) return byBackendId
        }
        if (!current.isFallback) {
            val byNumber = list.indexOfFirst { !it.isFallback && it.number == current.number }
            if (byNumber >= 0) return byNumber
        }
        return -1
    }

    fun rememberPlayingIndex(categoryId: String, index: Int, channel: Channel) {
        // No hint is kept for search, recordings or a blank category, or for a negative index.
        if (categoryId.isBlank() || categoryId == "__search__" || categoryId == "__recordings__") {
            selectionState.playingHint = null
            return
        }
        if (categoryId.isBlank() || index < 0) {
            selectionState.playingHint = null
            return
        }
        // The ids are stored with the index so that restoreSelection can check that the entry at
        // that index is still the same channel.
        selectionState.playingHint = PlayingChannelIndexHint(index, channel.id, channel.backendId, categoryId)
    }

    fun rememberRecentProgram(channel: Channel, state: EpgTarget) {
        // Only recorded while recent programmes is displayed or is the current category; the
        // channel's name is used, or the target's name when it has none.
        if (displayedCategory != "__recent_programs__" && currentCategory.value != "__recent_programs__") return
        val category = channel.name ?: state.name
        recentProgramHint = RecentProgramEntry(channel.id, channel.backendId, state.time, category)
    }

    /**
     * Returns null rather than -1, so callers can chain with ?:. Entries are matched to the slot
     * at the same index, and the slot's start time must equal the hint's, which tells apart
     * entries that would otherwise match the same channel.
     */
    fun findRecentProgramIndex(currentCh: List<Channel>, viewId: String, reference: Channel): Int? {
        if (viewId == "__recent_programs__") {
            val hint = recentProgramHint
            if (hint != null) {
                val currentPrograms = recentProgramsLoader.mutablePrograms.value
                return currentCh.indices.firstOrNull { index ->
                    val channel = currentCh.getOrNull(index) ?: return@firstOrNull false
                    val slot = currentPrograms.getOrNull(index)
                    if (slot == null || !isSameChannel(channel, reference)) return@firstOrNull false
                    val title = hint.title
                    val matchesChannel = channel.id == hint.channelId ||
                        (hint.backendId != 0L && channel.backendId == hint.backendId) ||
                        (!title.isNullOrBlank() && channel.name == title)
                    matchesChannel && slot.target.time == hint.programStart
                }
            }
        }
        return null
    }

    fun openCategory(categoryId: String) {
        cancelPendingJob()
        // Reloads unless the category is both the one being loaded and the one shown.
        if (categoryId != loadingCategory || categoryId != displayedCategory) switchCategory(categoryId)
    }

    fun setCategoryIndex(index: Int) {
        // An empty menu counts as size 1, so the index becomes 0; an index of 7 with 5 categories
        // becomes 4.
        val size = categoryMenu.categories.value.size.coerceAtLeast(1)
        categoryIndexState.value = index.coerceIn(0, size - 1)
    }

    /**
     * A cached list is shown at once, and the flow collected below then replaces it with live
     * data. Every emission that changes the list reapplies the load mode, so the selection keeps
     * following the playing channel as the list changes; an unchanged one (a favourite toggled)
     * leaves the highlight where it is.
     */
    fun loadCategory(categoryId: String, fallbackSource: LoadMode) {
        val cached = channelCache[categoryId]
        if (cached != null) {
            loadingCategory = categoryId
            displayedCategory = categoryId
            channelsState.value = cached
            clampSelection(cached)
            syncCurrentChannel(cached)
            applyLoadMode(cached, fallbackSource, categoryId)
        }
        // Cancelling the earlier collector keeps a previous category's emissions from replacing
        // this list.
        cancelPendingJob()
        channelsJob?.cancel()
        // The loading flag is raised only when there is nothing cached to show.
        loadingState.value = cached == null && categoryId != "__search__"
        // Search results arrive through searchResults, so no flow is collected; the list is
        // cleared and the highlight reset.
        if (categoryId == "__search__") {
            loadingCategory = categoryId
            displayedCategory = categoryId
            channelsState.value = emptyList()
            selectedIndexState.value = 0
            updateSelection(emptyList())
            return
        }
        channelsJob = appScope.launch {
            channelsFlow(profileId, categoryId).collect { list ->
                val unchanged = categoryId == displayedCategory && list == channelsState.value
                showChannels(categoryId, list)
                if (!unchanged) applyLoadMode(list, fallbackSource, categoryId)
                loadingState.value = false
                onChannelsChanged()
            }
        }
    }

    fun restoreCurrentCategory() {
        cancelPendingJob()
        // The category is taken from the current category, or else the playing channel's category,
        // or else "__all__"; loadCategory is called directly, so it reloads even when that
        // category is already shown.
        val resolvedProfileId = currentCategory.value
            .takeIf { it.isNotBlank() }
            ?: currentChannel.value?.category?.takeIf { it.isNotBlank() }
            ?: "__all__"
        selectionState.selectCategory(resolvedProfileId)
        loadCategory(resolvedProfileId, LoadMode.CURRENT_PLAYING)
        syncCategoryIndex(resolvedProfileId)
    }

    /**
     * Replaces the playing channel with the list's version of it so that updated fields show;
     * nothing happens when no channel is playing, the list is empty or the channel is not in it.
     */
    fun syncCurrentChannel(currentCh: List<Channel>) {
        val hint = currentChannel.value ?: return
        if (currentCh.isEmpty()) return
        val index = indexOfChannel(currentCh, hint)
        if (index < 0) return
        mergeCurrentChannel(hint, currentCh[index])
    }

    fun mergeCurrentChannel(reference: Channel, source: Channel) {
        // Example: the playing channel has 7 catch-up days and the list entry has 0, so the copy
        // gets 7 days plus the playing channel's catch-up type and source.
        val inheritedProgram = reference.catchupDays
        // Keep the catch-up details of the playing channel when the list entry lacks them.
        val syncedSource = if (source.catchupDays <= 0 && inheritedProgram > 0) {
            source.copy(
                catchupType = reference.catchupType,
                catchupSource = reference.catchupSource,
                catchupDays = inheritedProgram,
            )
        } else {
            source
        }
        // Equal data is not pushed again, so collectors of the current channel see no repeat.
        if (syncedSource != reference) selectionState.selectChannel(syncedSource)
    }

    fun syncCategoryIndex(categoryId: String) {
        val index = categoryMenu.categories.value.indexOfFirst { it.id == categoryId }
        // The index is left unchanged when the category is not in the menu.
        if (index >= 0) categoryIndexState.value = index
    }

    /**
     * Runs in this order: cache, publish, clamp, sync, so the highlight is in range before the
     * playing channel is looked up.
     */
    fun showChannels(categoryId: String, currentCh: List<Channel>) {
        displayedCategory = categoryId
        if (categoryId != "__search__") {
            channelCache[categoryId] = currentCh
        }
        channelsState.value = currentCh
        clampSelection(currentCh)
        syncCurrentChannel(currentCh)
    }

    fun updateSelection(currentCh: List<Channel>) {
        // An index with no entry gives a null id, no selection and no fallback flag.
        val channel = currentCh.getOrNull(selectedIndexState.value)
        selectedChannelIdState.value = channel?.id
        hasSelectionState.value = channel != null
        selectionIsFallbackState.value = channel?.isFallback == true
    }

    fun addToRecent(channel: Channel) {
        // Skipped when maxRecent is 0, for temporary channels, for resource categories and for
        // channels without a backendId.
        if (recentChannels.maxRecent > 0 && !channel.isTemporary && !ItemContent.isResourceCategory(channel.category)) {
            val backendId = channel.backendId
            if (backendId != 0L) {
                // The list is changed under its lock; the snapshot is published and saved outside
                // it. Example: with maxRecent 3 and ids [4, 9, 2], playing 2 gives [2, 4, 9], and
                // then playing 7 gives [7, 2, 4].
                val entity = synchronized(recentChannels.recentIds) {
                    recentChannels.recentIds.remove(backendId)
                    recentChannels.recentIds.add(0, backendId)
                    while (recentChannels.recentIds.size > recentChannels.maxRecent) {
                        recentChannels.recentIds.removeAt(recentChannels.recentIds.lastIndex)
                    }
                    val snapshot = recentChannels.recentIds.toList()
                    recentChannels.mutableRecentIds.value = snapshot
                    snapshot
                }
                recentChannels.shellCoordinator.saveRecentChannelIds(entity)
            }
        }
        // These run even when nothing was recorded, so the recent list and the menu are rebuilt
        // after every call.
        invalidateCategory("__recent__")
        categoryMenu.refresh()
    }

    fun selectIndex(index: Int) {
        // With 10 entries an index of 12 becomes 9 and -1 becomes 0.
        selectedIndexState.value = if (channelsState.value.isEmpty()) 0 else index.coerceIn(0, channelsState.value.size - 1)
        updateSelection(channelsState.value)
    }

    fun applyLoadMode(currentCh: List<Channel>, source: LoadMode, categoryId: String) {
        when (source) {
            LoadMode.CURRENT_PLAYING -> selectInitialChannel(categoryId, currentCh)
            // When nothing matches and the list is empty, the index set by clampSelection stays.
            LoadMode.CURRENT_PLAYING_OR_FIRST -> if (!restoreSelection(categoryId, currentCh) && currentCh.isNotEmpty()) selectIndex(0)
        }
    }

    fun cancelPendingJob() {
        pendingJob?.cancel()
        pendingJob = null
    }

    /**
     * Any id that is not one of the special ids is read as a playlist group. Database rows are
     * mapped on the IO dispatcher.
     */
    fun channelsFlow(profileId: Long, categoryId: String): Flow<List<Channel>> {
        val dao: ChannelDao = channelRepository.channelDao
        return when (categoryId) {
            "__recordings__" -> recordingsRepository.recordingChannels
            "__favorites__" -> dao.observeFavorites(profileId).map { rows -> rows.map { it.toChannel() } }.flowOn(Dispatchers.IO)
            "__recent_programs__" -> recentProgramsLoader.programs.map { slots -> slots.map { it.channel } }
            "__all__" -> dao.observeAll(profileId).map { rows -> rows.map { it.toChannel() } }.flowOn(Dispatchers.IO)
            "__recent__" -> recentChannels.recentIdsFlow
                .transformLatest { ids -> emit(channelRepository.recentChannels(profileId, ids)) }
                .flowOn(Dispatchers.IO)
            else -> dao.observeCategory(profileId, categoryId).map { rows -> rows.map { it.toChannel() } }.flowOn(Dispatchers.IO)
        }
    }

    /**
     * Tries, in order, the recent-programme hint, then the remembered playing index, then
     * indexOfChannel, and finally a regular channel with the same name as a fallback one. Returns
     * true when one of these sets the highlight.
     */
    fun restoreSelection(categoryId: String, currentCh: List<Channel>): Boolean {
        val hint = currentChannel.value ?: return false
        if (currentCh.isEmpty()) return false

        val index = findRecentProgramIndex(currentCh, categoryId, hint)
            ?: (
                if (categoryId.isBlank() || categoryId == "__search__" || categoryId == "__recordings__") null
                // PlayingChannelIndexHint's fields are categoryId and backendChannelId.
                else selectionState.playingHint?.takeIf { it.categoryId == categoryId }?.let { mapping ->
                    val sameChannel = hint.id == mapping.channelId ||
                        (mapping.backendChannelId != 0L && hint.backendId == mapping.backendChannelId)
                    if (!sameChannel) {
                        null
                    } else {
                        currentCh.getOrNull(mapping.index)?.takeIf { isSameChannel(it, hint) }?.let { mapping.index }
                    }
                }
                )
            ?: indexOfChannel(currentCh, hint).takeIf { it >= 0 }

        if (index != null) {
            selectIndex(index)
            val match = currentCh[index]
            rememberPlayingIndex(categoryId, index, match)
            mergeCurrentChannel(hint, match)
            return true
        }

        // A fallback entry is matched to a regular channel of the same name.
        if (hint.isFallback) {
            val displayName = hint.name?.takeIf { it.isNotBlank() }
            val representativeByName = if (displayName == null) {
                -1
            } else {
                currentCh.indexOfFirst { !it.isFallback && it.name == displayName }
            }
            // A match by name moves the highlight but does not merge data or record a hint.
            if (representativeByName >= 0) {
                selectIndex(representativeByName)
                return true
            }
        }

        return false
    }

    fun clampSelection(currentCh: List<Channel>) {
        // An empty list has lastIndex -1, so the upper bound becomes 0 and the index 0.
        val nextIndex = selectedIndexState.value.coerceIn(0, currentCh.lastIndex.coerceAtLeast(0))
        selectedIndexState.value = nextIndex
        updateSelection(currentCh)
    }

    fun clearCache() {
        channelCache.clear()
    }

    suspend fun flushPendingChanges() {
        // The cache is cleared only when something was actually flushed.
        if (!pendingListWrites.hasPendingChanges) return
        pendingListWrites.flush()
        clearCache()
    }

    /**
     * Returns true only when restoreSelection finds the playing channel; on every other path the
     * first entry is highlighted.
     */
    fun selectInitialChannel(categoryId: String, currentCh: List<Channel>): Boolean {
        if (currentCh.isEmpty()) {
            selectIndex(0)
            return false
        }
        val hint = currentChannel.value ?: run {
            selectIndex(0)
            return false
        }
        if (restoreSelection(categoryId, currentCh)) return true
        if (hint.isFallback || currentCh.any { it.isFallback }) {
            selectIndex(0)
            return false
        }
        selectIndex(0)
        return false
    }

    /**
     * Null when the menu is empty or the index is past its end.
     */
    fun currentCategoryItem(): CategoryData? = categoryMenu.categories.value.getOrNull(categoryIndexState.value)

    fun invalidateCategory(categoryId: String) {
        // The next load of this category shows no cached list and raises the loading flag.
        channelCache.remove(categoryId)
    }

    fun switchCategory(newCategoryId: String) {
        // Example: going from a resource category to "__all__" resets pendingLoad; going between
        // two resource categories does not.
        val needsProjectionReset = ItemContent.isResourceCategory(selectedCategory) &&
            !ItemContent.isResourceCategory(newCategoryId)
        if (needsProjectionReset) pendingLoad?.reset()
        selectedCategory = newCategoryId
        loadCategory(newCategoryId, LoadMode.CURRENT_PLAYING_OR_FIRST)
    }

    fun setProfile(id: Long) {
        // profileId is set before anything is reloaded so that every new flow reads the new
        // profile.
        profileId = id
        shownProfile.value = id
        cancelPendingJob()
        syncJob?.cancel()
        clearCache()
        channelsJob?.cancel()
        // The list shown is the old profile's, so the restored category loads again even when it is the same.
        loadingCategory = ""
        displayedCategory = ""
        // Kept in channelsJob so that a later setProfile or category load cancels it.
        channelsJob = appScope.launch { restoreLastCategory() }
    }

    suspend fun hideChannel(channelId: Long) {
        // The cache is dropped after each write so that no stale list shows first; the live flow
        // updates the list already on screen.
        channelRepository.channelDao.hideChannel(profileId, channelId)
        clearCache()
        refreshMenus()
    }

    suspend fun hideCategory(categoryId: String) {
        channelRepository.channelDao.hideCategory(profileId, categoryId)
        clearCache()
        refreshMenus()
    }

    suspend fun moveChannel(channelId: Long, categoryId: String) {
        channelRepository.channelDao.moveChannel(profileId, channelId, categoryId)
        clearCache()
        refreshMenus()
    }

    suspend fun setFavorite(channelId: Long, favorite: Boolean) {
        channelRepository.channelDao.setFavorite(profileId, channelId, favorite)
        // The menus are not refreshed here, unlike after the other writes.
        clearCache()
    }

    suspend fun saveFavoritesOrder() {
        // Does nothing unless favourites are on screen and the list is not empty; the order saved
        // is the order currently shown.
        if (displayedCategory != "__favorites__") {
            return
        }
        val currentFavorites = channelsState.value
        if (currentFavorites.isEmpty()) {
            return
        }
        val source = channelRepository
        withContext(source.dispatcher) { source.saveFavoriteOrder(currentFavorites) }
        clearCache()
    }

    /** Saves the channel order of an edit: the favourites' own order, or the channels' places in the playlist. */
    suspend fun saveChannelOrder(order: List<Channel>) {
        // Read before switching dispatcher, so the choice follows the category shown when the call
        // was made.
        val favorites = displayedCategory == "__favorites__"
        withContext(channelRepository.dispatcher) {
            if (favorites) channelRepository.saveFavoriteOrder(order) else channelRepository.saveChannelOrder(order)
        }
        clearCache()
    }

    /** Saves the group order of an edit and shows it in the menu. */
    suspend fun saveCategoryOrder(order: List<CategoryData>) {
        // Only the category ids are saved, in list order.
        withContext(channelRepository.dispatcher) { channelRepository.saveGroupOrder(profileId, order.map { it.id }) }
        clearCache()
        refreshMenus()
    }

    /**
     * The previous channel is recorded only when the id changes. The index comes from the
     * recent-programme match or indexOfChannel. A fallback keeps the current category unless that
     * is blank or search. The special lists keep the view when the channel is in them, and any
     * other case uses the channel's own category or "__all__". Example: playing from favourites at
     * index 2 keeps favourites and highlights 2. Playing from search switches to the channel's
     * group and clears the playing hint, because search is still displayed.
     */
    fun playChannel(reference: Channel) {
        val sourceDestinationLabel = selectionState.mutableCurrentChannel.value
        val themeSwitchPending = sourceDestinationLabel != null && sourceDestinationLabel.id != reference.id
        if (themeSwitchPending) {
            selectionState.previousChannel = sourceDestinationLabel
        }
        selectionState.selectChannel(reference)

        val resolvedCh = channelsState.value
        val resolvedProfileId = findRecentProgramIndex(resolvedCh, displayedCategory, reference)
            ?: indexOfChannel(resolvedCh, reference)
        val required = resolvedCh.getOrNull(resolvedProfileId)

        val isFallback = reference.isFallback
        val selectedProfileId = when {
            isFallback -> {
                val resourceLabel = currentCategory.value
                if (resourceLabel.isNotBlank() && resourceLabel != "__search__") {
                    resourceLabel
                } else {
                    reference.category.takeIf { it.isNotBlank() } ?: "__all__"
                }
            }
            displayedCategory == "__search__" -> reference.category.takeIf { it.isNotBlank() } ?: "__all__"
            resolvedProfileId >= 0 &&
                (displayedCategory == "__all__" || displayedCategory == "__favorites__" ||
                    displayedCategory == "__recent__" || displayedCategory == "__recent_programs__") ->
                displayedCategory
            else -> reference.category.takeIf { it.isNotBlank() } ?: "__all__"
        }
        if (selectedProfileId != currentCategory.value) {
            selectionState.selectCategory(selectedProfileId)
        }
        // The highlight moves only when the displayed list is the chosen category.
        if (resolvedProfileId >= 0 && required != null && displayedCategory == selectedProfileId) {
            selectIndex(resolvedProfileId)
            mergeCurrentChannel(reference, required)
            rememberPlayingIndex(selectedProfileId, resolvedProfileId, required)
        } else {
            selectionState.playingHint = null
        }
        // The list's version is preferred, so its backendId goes into the history.
        val displayTarget = required ?: reference
        if (!reference.isFallback) {
            channelSwitchJob?.cancel()
            channelSwitchJob = appScope.launch { addToRecent(displayTarget) }
        }
    }

    fun refreshIfProfileSet() {
        // Does nothing until setProfile has set a positive id.
        if (profileId <= 0L) return
        appScope.launch { refreshMenus() }
    }

    suspend fun refreshMenus() {
        // Recent programmes reload before the category menu; lastLoadedAt is set only on the first
        // refresh.
        recentProgramsLoader.reload(profileId)
        categoryMenu.reload(profileId)
        if (lastLoadedAt == 0L) lastLoadedAt = System.currentTimeMillis()
    }

    suspend fun restoreLastCategory() {
        var lastCategory = settingsRepository.lastCategory.flow.first()
        // The menus are refreshed first, so the check below uses the new profile's categories.
        refreshMenus()
        val available = categoryMenu.categories.value
        // Fall back to all channels when the saved category no longer exists.
        if (lastCategory.isBlank() || lastCategory == "__search__" || available.none { it.id == lastCategory }) {
            lastCategory = "__all__"
        }
        selectionState.selectCategory(lastCategory)
        // The index is 0 when the category is not in the menu.
        categoryIndexState.value = available.indexOfFirst { it.id == lastCategory }.takeIf { it >= 0 } ?: 0
        openCategory(lastCategory)
    }

    // Used by the recordings' collector (RecordingsSyncAction kind 0), which keeps the menu's recordings category current.

    /** The recordings count the category menu was last built with. */
    @Volatile var recordingCount = 0

    /** When the menus were first loaded; 0 before, when a menu refresh would show no counts yet. */
    @Volatile var lastLoadedAt = 0L

    fun selectCategory(categoryId: String) {
        selectionState.selectCategory(categoryId)
        // A category missing from the menu gives -1, which becomes index 0.
        categoryIndexState.value = categoryMenu.categories.value.indexOfFirst { it.id == categoryId }.coerceAtLeast(0)
        openCategory(categoryId)
    }

    /**
     * Declared after recordingCount and lastLoadedAt, so those are initialised before the
     * collector can read them.
     */
    init {
        appScope.launch { recordingsRepository.recordings.collect(RecordingsSyncAction(0, this@ChannelListManager)) }
    }
}

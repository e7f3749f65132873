/*
 * Serves as the one Android view model behind the player screens. It builds every repository, DAO,
 * controller and coordinator from a single Room database and a single settings store, links them
 * through constructor arguments and lambdas, and exposes their flows to the UI. Startup runs from
 * init in three steps: runStartup checks for an account, startPlayback restores the last channel
 * and schedules syncs, and routeAfterStartup chooses the update, onboarding or video screen. The
 * onboarding wizard is a ChallengeState flow driven by advanceOnboarding and the package check.
 * onCleared cancels the jobs the coordinators hold and releases the player.
 */
package unnamed

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import com.example.teamplayer.R
import com.example.teamplayer.data.local.AppDatabase
import com.example.teamplayer.data.local.dao.ArchiveBookmarkDao
import com.example.teamplayer.data.local.dao.AudioTrackPrefDao
import com.example.teamplayer.data.local.dao.ChannelDao
import com.example.teamplayer.data.local.dao.ChannelPlaybackPrefsDao
import com.example.teamplayer.data.local.dao.EpgDao
import com.example.teamplayer.data.local.entity.ArchiveBookmarkEntity
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class PlayerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Holds the running package check. startPackageCheck cancels it before launching a new one,
     * and skipPackageCheck cancels it before routing on, so at most one check started from here
     * runs at a time.
     */
    var packageCheckJob: Job? = null

    /**
     * Holds the wait that startEpgLoading starts for the first EPG load. finishChallenge cancels
     * and clears it, so a wait still pending when the user finishes early cannot call
     * finishChallenge again.
     */
    var epgLoadingJob: Job? = null

    var pendingChannelId: Long? = null

    @Volatile
    var isStopped = false

    /**
     * One shared database instance. Every DAO below comes from it, so all repositories built here
     * read and write the same store.
     */
    val database: AppDatabase = AppDatabase.getInstance(application)

    private val httpFetcher = HttpFetcher(application)

    val channelDao: ChannelDao = database.channelDao()

    val epgDao: EpgDao = database.epgDao()

    /**
     * Channel repository built from the channel and group DAOs, the HTTP fetcher and the database.
     * Startup awaits its warmUp through startupDeferred, and startPlayback asks it to resolve the
     * active playlist and whether that playlist has cached channels.
     */
    val ctxLite = ChannelRepository(channelDao, database.groupDao(), httpFetcher, application, database)

    private val epgLoader = EpgLoader(epgDao, httpFetcher, application)

    /**
     * Settings store behind every preference flow and every DataStore edit in this class. Most
     * controllers below also receive it.
     */
    val cacheStore = SettingsRepository(application)

    val sourceStore = ChannelSearchIndex(channelDao, epgDao, cacheStore)

    val tokenStore = ChannelStateSync(cacheStore, ctxLite)

    /**
     * Built on first access. AccountManager on the next declaration takes it as an argument, so in
     * practice it is created while the view model is constructed.
     */
    val sync: RemoteApi by lazy { RemoteApi(application) }

    val config = AccountManager(application, DeviceInfo(application), sync)

    val audioTrackPrefDao: AudioTrackPrefDao = database.audioTrackPrefDao()

    val channelPlaybackPrefsDao: ChannelPlaybackPrefsDao = database.channelPlaybackPrefsDao()

    val timerRepository = TimerRepository(database.timerDao(), database)

    val archiveBookmarkDao: ArchiveBookmarkDao = database.archiveBookmarkDao()

    private val playlistSyncFlow by lazy(LazyThreadSafetyMode.NONE) { PlaylistAutoSync(viewModelScope) }

    private val sessionFlow by lazy(LazyThreadSafetyMode.NONE) { LastRecordingStore(application, database) }

    /**
     * Recording storage shared by RecordingsRepository, RecordingNotifier and RecordingController.
     * LazyThreadSafetyMode.NONE skips locking, so there is one instance only as long as the first
     * access happens on one thread; here that access comes from the constructor.
     */
    private val fetchFlow by lazy(LazyThreadSafetyMode.NONE) { RecordingStorage(application) }

    private val updateFlow by lazy(LazyThreadSafetyMode.NONE) { UpdateDownloadTracker() }

    val recordingFlow: RecordingsRepository by lazy(LazyThreadSafetyMode.NONE) {
        RecordingsRepository(fetchFlow, viewModelScope)
    }

    private val favoritesFlow by lazy(LazyThreadSafetyMode.NONE) { RecordingNotifier(fetchFlow) }

    private val searchFlow by lazy(LazyThreadSafetyMode.NONE) { RecordingScheduler(application, timerRepository) }

    // Shared between the EPG coordinator and the sync coordinator.
    private val playerReady = MutableStateFlow(false)

    /**
     * Channel list manager: the source of visible channels, categories, selection, favorites,
     * recents and the category editor. Most other controllers read it. Its onChannelsChanged hook
     * is assigned in the second init block.
     */
    val profileRepository = ChannelListManager(
        ctxLite,
        cacheStore,
        archiveBookmarkDao,
        recordingFlow,
        viewModelScope,
        application
    )

    /**
     * Guide coordinator. The second init block sends it the current channel's epgId every time the
     * channel changes, and startPlayback sets its refresh interval from the server settings.
     */
    val epgCoordinator = EpgCoordinator(epgLoader, cacheStore, viewModelScope, playerReady)

    val authManager = OsdController(viewModelScope, cacheStore)

    /**
     * Wraps the media3 player. The first init block gives it a baseline config, a buffer mode and
     * callbacks; onCleared releases it and clears those callbacks.
     */
    val playbackController = PlaybackController(application, viewModelScope)

    val streamLoader = StreamLoader(playbackController)

    val syncController = AccountSyncService(sync, config)

    val bookmarkFlow = TimerScheduler(timerRepository, viewModelScope)

    val tokenInfo = bookmarkFlow.timerEvents

    val tokenInfoFlow = bookmarkFlow.timers

    val languageMap = AppUpdateChecker(application, HttpClientFactory.create(application, HttpClientKind.Api))

    val sessionCoordinator = NetworkMonitor(application)

    val tokenFlow = sessionCoordinator.state

    /**
     * Carries transient UI effects from ArchivePlaybackController through emitPlaybackUiEffect. A
     * MutableSharedFlow with no replay drops values while no collector is subscribed. The 16 extra
     * slots let effects queue for a slow collector; once they are full, a non-suspending emit
     * fails.
     */
    val searchRepository = MutableSharedFlow<PlaybackUiEffect>(extraBufferCapacity = 16)

    val searchFlowState = searchRepository.asSharedFlow()

    /**
     * Each EventLossInfo pairs a flow with its owner, its name and the reason losing an event is
     * acceptable. emitDroppable receives one with every droppable emit.
     */
    val menuFlow = EventLossInfo(
        "PlayerViewModel", "playbackUiEffects",
        "Transient OSD/navigation effect; durable playback state is held separately."
    )

    /**
     * Fired by the player's onTracksChanged callback, set in bindPlayerCallbacks, as a bare
     * refresh signal. Up to 8 signals can wait in its buffer.
     */
    val recordingStateFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 8)

    val recordingStateView = recordingStateFlow.asSharedFlow()

    val recordingStateEvent = EventLossInfo(
        "PlayerViewModel", "audioTracksChanged",
        "UI refresh hint; current audio-track state can be re-read from PlayerManager."
    )

    /**
     * Receives recording UI events from RecordingController through emitRecordingUiEvent.
     * startArchiveRecording and startLiveRecording report failures through the controller's own
     * emitEvent instead.
     */
    val recordingUiEventFlow = MutableSharedFlow<RecordingUiEvent>(extraBufferCapacity = 8)

    val recordingUiEvents = recordingUiEventFlow.asSharedFlow()

    val recordingUiEventsInfo = EventLossInfo(
        "PlayerViewModel", "recordingUiEvents",
        "Toast/storage-picker UI signal; recording state is persisted in the recording repository."
    )

    val recordingMenuFlow = UserSessionController(cacheStore, config, viewModelScope, sync)

    /**
     * Archive and timeshift controller. It owns the archive state, pause snapshot, seek and
     * preview jobs, preview state and seek sequence, which togglePlayPause, seekBy,
     * reinitializePlayer and onCleared read and change directly.
     */
    val menuManager = ArchivePlaybackController(
        viewModelScope,
        archiveBookmarkDao,
        playbackController,
        streamLoader,
        profileRepository,
        epgCoordinator,
        ::emitPlaybackUiEffect
    )

    val playbackHelper = ProfileSettingsController(cacheStore, config, viewModelScope, sync)

    val screenSaverHelper = RemoteCommandSender(application, cacheStore, config, sync, ctxLite, playbackHelper)

    /**
     * Playlist and EPG sync coordinator. It receives the error display as a lambda and
     * prefetchEpgAroundSelection as a callback. startPlayback, switchServer and the refresh menu
     * item queue work on it through schedule, giving a SyncReason and a delay in milliseconds.
     */
    val timerUiController = SyncCoordinator(
        application,
        ctxLite,
        cacheStore,
        config,
        sync,
        playbackHelper,
        syncController,
        profileRepository,
        epgCoordinator,
        playbackController,
        streamLoader,
        menuManager,
        playerReady,
        viewModelScope,
        { message: String -> playbackStatus.showError(message) },
        { prefetchEpgAroundSelection() }
    )

    val serviceHolder = PackageService(
        application,
        viewModelScope,
        cacheStore,
        config,
        sync,
        playbackHelper,
        screenSaverHelper,
        timerUiController,
        profileRepository
    )

    /**
     * Periodic EPG refresh. Its inputs are read through lambdas on every run, so changes to the
     * source, URL or interval take effect without rebuilding it. startPlayback cancels and
     * relaunches its job; onCleared cancels it.
     */
    val recordingController = EpgRefreshScheduler(
        viewModelScope,
        { isLocalEpgSource() },
        { cacheStore.epgSettings.epgUrl.first() },
        { epgCoordinator.hasPrograms() },
        { epgCoordinator.lastUpdated() },
        { epgCoordinator.refreshIntervalMs },
        epgCoordinator::requestXmlReload
    )

    /**
     * Behind the epg_refresh menu item. Its last lambda treats a null or blank URL as unusable.
     */
    val optionsAction = EpgManualRefresher(
        viewModelScope,
        { cacheStore.epgSettings.epgUrl.first() },
        epgCoordinator::requestXmlReload,
        { url: String? -> !url.isNullOrBlank() }
    )

    /**
     * Starts playback of a channel. playChannel reaches it through the ChannelSwitchQueue, while
     * playSelectedChannel and startPlayback call start directly. Its callback reschedules the
     * channel timer.
     */
    val sessionSync = ChannelPlaybackStarter(
        playbackController,
        streamLoader,
        profileRepository,
        menuManager,
        playbackHelper,
        epgCoordinator,
        cacheStore,
        channelPlaybackPrefsDao,
        viewModelScope,
        { scheduleChannelTimer() }
    )

    /**
     * Runs the per-channel duration timer that scheduleChannelTimer launches. Its callback sends a
     * channel back through playChannel, so a channel played from the timer still gets the lock
     * check.
     */
    val loadingLifecycle = ChannelTimerController(
        viewModelScope,
        audioTrackPrefDao,
        channelPlaybackPrefsDao,
        cacheStore,
        profileRepository,
        sessionSync,
        playbackController,
        { channel: Channel -> playChannel(channel) }
    )

    /**
     * Applies changed player settings. Its restart lambda falls back to the player's current
     * buffer mode when no mode is given and then launches reinitializePlayer, the same as the
     * onRestartRequested callback in bindPlayerCallbacks.
     */
    val recordingViewFinder = PlayerSettingsApplier(
        cacheStore,
        playbackController,
        sessionSync,
        { mode: Int?, restart: Boolean, prepare: suspend () -> Unit ->
            viewModelScope.launch { reinitializePlayer(mode ?: playbackController.bufferMode, restart, prepare) }
        }
    )

    val sessionCoordinatorTimers = EpgPrefetcher(profileRepository, epgCoordinator)

    /**
     * Recording controller. Its playingRecordingState is what isPlayingRecording,
     * clearPlayingRecording and stopRecordingPlayback read and reset. emitRecordingUiEvent is
     * passed in as its event sink.
     */
    val recordingLookup = RecordingController(
        application,
        viewModelScope,
        cacheStore,
        searchFlow,
        recordingFlow,
        fetchFlow,
        favoritesFlow,
        menuManager,
        profileRepository,
        epgCoordinator,
        playbackController,
        sessionSync,
        streamLoader,
        ::emitRecordingUiEvent
    )

    /**
     * Watches recordings (init launches observeRecordings). In startPlayback it decides whether a
     * restored channel resumes a recording rather than live playback.
     */
    val recordingDispatch = RecordingPlaybackResolver(
        viewModelScope,
        cacheStore,
        menuManager,
        epgCoordinator,
        sessionFlow,
        recordingFlow,
        recordingLookup.playingRecording,
        recordingLookup::playRecording
    )

    /**
     * Serializes channel switches. playChannel sends a PlayChannelRequest into its requests
     * channel, and the queue calls sessionSync.start for each request. onCleared cancels both the
     * channel and the queue's job.
     */
    val profileSync = ChannelSwitchQueue(viewModelScope) { request: PlayChannelRequest ->
        sessionSync.start(request.channel)
    }

    private val epgSessionLoader = EpgSessionLoader(
        config,
        cacheStore,
        syncController,
        database,
        epgLoader,
        { message: String -> playbackStatus.showError(message) }
    )

    val playlistLoader = PlaylistSyncRunner(
        config,
        cacheStore,
        timerUiController,
        profileRepository,
        sessionSync,
        streamLoader,
        epgCoordinator,
        recordingMenuFlow::loadUserProfile
    )

    val recordingWriter = ProfileWatcher(config)

    /**
     * Bundles fifteen lambdas so the lifecycle coordinator created in init can pause, resume, stop
     * recording, query state and restart onboarding steps by calling back into this class only
     * through these functions.
     */
    private val sessionCallbacks = SessionLifecycleCallbacks(
        { playbackController.pause() },
        { playbackController.resume() },
        { stopRecording() },
        { isPlayingRecording() },
        { isPaused() },
        { getHighlightedChannel() },
        { profileRepository.currentChannel.value },
        { scheduleChannelTimer() },
        { clearPlayingRecording() },
        { finishChallenge() },
        { startEpgLoading() },
        { checkForUpdates() },
        { refreshUserProfile() },
        { playbackHelper.refresh() },
        { cancelCategoryEdit() }
    )

    /**
     * The screen shown now. navigateBack and onMenuItemSelected change it, as do the startup
     * routing, finishChallenge and the update manager's callback.
     */
    val screenState = MutableStateFlow(ScreenId.Video)

    val sortMenuFlow = screenState.asStateFlow()

    /**
     * Signal to open the sort profile panel, sent by the sort_profile menu item. It is exposed
     * unwrapped as sortMenuEvent.
     */
    val sortMenuFlowNext = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val sortMenuEvent = sortMenuFlowNext

    val sortMenuPending = EventLossInfo(
        "PlayerViewModel", "sortProfileOpenRequests",
        "UI-only signal that the sort profile panel should open; if the latest tap coalesces into the buffered slot it is fine."
    )

    /**
     * The screen that was left at the most recent navigateBack. From screens with ordinal 7 or 8,
     * navigateBack returns here instead of using its fixed mapping.
     */
    val screenFlow = MutableStateFlow(ScreenId.Video)

    val screenFlowView = screenFlow.asStateFlow()

    val loginState = recordingMenuFlow.loginState

    val hasActiveSubscription = recordingMenuFlow.hasActiveSubscription

    val profileLoadState = recordingMenuFlow.profileLoadState

    val userProfile = recordingMenuFlow.profile

    val userMessages = recordingMenuFlow.messages

    val archiveProgress = menuManager.progress

    val archiveSeekPreview = menuManager.seekPreview

    val archiveState = menuManager.archiveState

    val osdVisible = authManager.visible

    val osdChannel = authManager.channel

    val osdProgram = authManager.program

    val osdNumberInput = authManager.numberInput

    val osdClock = authManager.clock

    val osdHint = authManager.hint

    val visibleChannels = profileRepository.channels

    val categories = profileRepository.categories

    val currentChannel = profileRepository.currentChannel

    val selectedChannelIndex = profileRepository.selectedIndex

    val favoriteChannels = profileRepository.favoriteChannels

    val recentChannels = profileRepository.recentChannelsState

    val searchResults = profileRepository.searchResults

    val selectedCategoryIndex = profileRepository.categoryIndex

    val channelsLoading = profileRepository.loading

    val editChannelOrder = profileRepository.categoryEditor.channelOrder

    val editCategoryOrder = profileRepository.categoryEditor.categoryOrder

    val channelNumbers by lazy(LazyThreadSafetyMode.NONE) { ChannelNumberIndex(profileRepository) }

    val channelGroups by lazy(LazyThreadSafetyMode.NONE) { ChannelGroupIndex(profileRepository) }

    val epgPrograms = epgCoordinator.programs

    val epgLoading = epgCoordinator.loading

    val currentProgram = epgCoordinator.currentProgram

    val nextProgram = epgCoordinator.nextProgram

    val playingRecording = recordingLookup.playingRecording

    /**
     * Playback status and watchdog. bindPlayerCallbacks, called from the first init block, uses
     * bound references such as playbackStatus::onPlaybackMessage, which read this field
     * immediately. It must therefore be declared above that init block.
     */
    val playbackStatus = PlaybackStatusController(viewModelScope, cacheStore) { isPaused() }

    val serverEvents = playbackHelper.serverEvents

    val availableServers = playbackHelper.availableServers

    /**
     * The server titles, in the order of availableServers. The list is shared eagerly and starts
     * out empty.
     */
    val serverOptions = availableServers
        .map { servers -> servers.map { it.title } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    val selectedServerIndex = playbackHelper.selectedServerIndex

    val remoteCommandState = screenSaverHelper.state

    val epgSource = cacheStore.epgSettings.epgSource

    val epgUrl = cacheStore.epgSettings.epgUrl

    val epgDays = cacheStore.epgSettings.epgDays

    val epgTimeShift = cacheStore.epgSettings.timeShift

    val autoPlay = cacheStore.playerSettings.autoPlay

    val rememberLastChannel = cacheStore.playerSettings.rememberLastChannel

    val uiLanguage = cacheStore.uiSettings.language

    val timeshiftEnabled = cacheStore.playerSettings.timeshiftEnabled

    val osdTimeout = cacheStore.playerSettings.osdTimeout

    val showClock = cacheStore.playerSettings.showClock

    val showChannelNumber = cacheStore.playerSettings.showChannelNumber

    val epgDisplayMode = cacheStore.reminderSettings.displayMode

    val channelSwitchDelay = cacheStore.playerSettings.channelSwitchDelay

    val audioLanguage = cacheStore.playerSettings.audioLanguage

    val subtitleLanguage = cacheStore.playerSettings.subtitleLanguage

    val bufferSize = cacheStore.playerSettings.bufferSize

    val decoderMode = cacheStore.playerSettings.decoderMode

    val aspectRatio = cacheStore.playerSettings.aspectRatio

    val audioOutput = cacheStore.playerSettings.audioOutput

    val subtitlesEnabled = cacheStore.playerSettings.subtitlesEnabled

    val uiTheme = cacheStore.uiSettings.theme

    val onboardingLanguage = cacheStore.appState.onboardingLanguage

    val onboardingServer = cacheStore.appState.onboardingServer

    val recordingPath = cacheStore.playerSettings.recordingPath

    val recordingQuality = cacheStore.playerSettings.recordingQuality

    val parentalPinSet = playbackHelper.pinSet

    val lockedCategories = playbackHelper.lockedCategories

    val lockedChannels = playbackHelper.lockedChannels

    /**
     * Emitted only by switchServer when the server change fails, so the UI can undo its selection.
     * There is one buffer slot.
     */
    val serverChangeFailedFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    val serverChangeFailed = serverChangeFailedFlow.asSharedFlow()

    val serverChangeFailedInfo = EventLossInfo(
        "PlayerViewModel", "serverChangeFailed",
        "UI rollback hint; source of truth remains AuthManager profile state."
    )

    val playbackMessage = playbackStatus.message

    /**
     * Update manager. Its update callback switches the screen to Update, and check failures go to
     * UpdateFailureTelemetry.log.
     */
    val updateManager = AppUpdateManager(
        languageMap,
        sessionCoordinator,
        cacheStore,
        viewModelScope,
        { _: UpdateInfo -> screenState.value = ScreenId.Update },
        UpdateFailureTelemetry::log
    )

    val updateInfo = updateManager.updateInfo

    val isCheckingUpdate = updateManager.checking

    val updateError = updateManager.error

    @Volatile
    var isFirstPlayback = true

    val onboardingStepFlow = MutableStateFlow(0)

    val onboardingStep = onboardingStepFlow.asStateFlow()

    val onboardingOptionFlow = MutableStateFlow(0)

    val onboardingOption = onboardingOptionFlow.asStateFlow()

    val syncStatus = timerUiController.status

    val syncProgress = timerUiController.progress

    /**
     * Onboarding wizard state; null means no wizard is shown. Every non-null value comes from
     * buildChallengeState. finishChallenge and routeAfterStartup reset it to null.
     */
    val challengeStateFlow = MutableStateFlow<ChallengeState?>(null)

    val challengeState = challengeStateFlow.asStateFlow()

    val epgSyncProgress = epgCoordinator.syncProgress

    val epgSyncError = epgCoordinator.syncError

    val epgLastUpdated = epgCoordinator.lastUpdatedState

    val lastSyncTime = timerUiController.lastSyncTime

    val reminderLeadSetting = cacheStore.reminderSettings.leadMinutes

    /**
     * Assigned in the first init block rather than inline. onCleared reads it, which works because
     * init always runs during construction.
     */
    lateinit var sessionLifecycleCoordinator: SessionLifecycleCoordinator

    /**
     * Kotlin runs property initializers and init blocks from top to bottom, so this block sees
     * only the members declared above it. It creates the lifecycle coordinator, whose stage
     * predicate is true for any stage above 0. It then gives the player a baseline config
     * (tunneling off, audio auto), applies it, sets the buffer mode, binds the callbacks, launches
     * startup and starts forwarding connectivity changes to the status controller.
     */
    init {
        sessionLifecycleCoordinator = SessionLifecycleCoordinator(
            sessionCallbacks,
            epgSessionLoader,
            viewModelScope,
            { viewModelScope.launch { startPlayback() } },
            { error: Throwable -> playbackStatus.showError(error.message ?: "") },
            { stage: Int -> stage > 0 }
        )
        playbackController.config = PlaybackConfig(
            tunneling = false,
            videoCodec = VideoCodec.UNKNOWN,
            maxResolution = 0,
            audioLanguage = "auto",
            aspectMode = AspectMode.AUTO
        )
        playbackController.applyConfig(null)
        playbackController.setBufferMode(15)
        bindPlayerCallbacks()
        viewModelScope.launch { runStartup() }
        viewModelScope.launch {
            sessionCoordinator.state.collect { playbackStatus.onConnectivityChanged(it) }
        }
    }

    /**
     * Starts the channel repository's warmUp as soon as the view model is built. The second init
     * block waits for it before the first EPG prefetch around the selection.
     */
    private val startupDeferred = viewModelScope.async { ctxLite.warmUp() }

    /**
     * Sets up reactive links. The current channel goes to the guide, a loaded profile triggers a
     * server settings refresh, programme changes go to the archive controller, timer changes go to
     * the search index, an unlock plays the channel that was held back, and sync status goes to
     * the state sync. Each collector runs in viewModelScope until the view model is cleared.
     */
    init {
        profileRepository.onChannelsChanged = { prefetchEpgAroundSelection() }
        viewModelScope.launch {
            // A null channel is skipped, so clearing the selection leaves the guide on its last
            // channel.
            profileRepository.currentChannel.collect { channel ->
                if (channel != null) {
                    epgCoordinator.selectChannel(channel.epgId)
                }
            }
        }
        viewModelScope.launch {
            recordingMenuFlow.profile.collect { profile ->
                if (profile != null) {
                    playbackHelper.refresh()
                }
            }
        }
        viewModelScope.launch {
            epgCoordinator.currentProgram.collect { menuManager.onProgramChanged(it) }
        }
        viewModelScope.launch {
            bookmarkFlow.timers.collect { sourceStore.onTimersChanged(it) }
        }
        viewModelScope.launch {
            // If playChannel held back a locked channel, it is played once unlocked turns true. A
            // null result from consumePendingChannel plays nothing.
            playbackHelper.unlocked.collect { unlocked -> if (unlocked) playbackHelper.consumePendingChannel()?.let { playChannel(it) } }
        }
        viewModelScope.launch { recordingDispatch.observeRecordings() }
        viewModelScope.launch { playbackController.observeErrors() }
        viewModelScope.launch {
            timerUiController.status.collect { tokenStore.onSyncStatus(it) }
        }
        viewModelScope.launch {
            startupDeferred.await()
            prefetchEpgAroundSelection()
        }
    }

    val timerResultFlow = MutableSharedFlow<TimerResult>(extraBufferCapacity = 4)

    val timerResults = timerResultFlow.asSharedFlow()

    val timerResultsInfo = EventLossInfo(
        "PlayerViewModel", "timerResultEvent",
        "Toast-level timer confirmation; timer repository is the durable source of truth."
    )

    /**
     * Passed by reference to ArchivePlaybackController. It emits without suspending through
     * emitDroppable, passing menuFlow as the loss description.
     */
    private fun emitPlaybackUiEffect(effect: PlaybackUiEffect) {
        emitDroppable(searchRepository, effect, menuFlow)
    }

    private fun emitRecordingUiEvent(event: RecordingUiEvent) {
        emitDroppable(recordingUiEventFlow, event, recordingUiEventsInfo)
    }

    /**
     * Called from init and from signInWithCode. Without an account it shows Login and stops.
     * Otherwise startPlayback runs to completion before routeAfterStartup chooses the screen.
     */
    suspend fun runStartup() {
        val account = recordingMenuFlow.fetchAccount()
        if (account == null) {
            screenState.value = ScreenId.Login
            return
        }
        startPlayback()
        routeAfterStartup()
    }

    /**
     * Moves the package check's progress from 70 to 75 to 80 percent while the profile reloads and
     * the playlist syncs. It then ends in one of three states: NoPackage at 100 and idle; a
     * playlist error, also shown by the status controller, left at 80 and idle; or success, which
     * requests guide data for the loaded channels and moves to the OsdStyle step.
     */
    suspend fun runPackageCheck() {
        val np = challengeStateFlow
        val gn = ChallengeStep.Loading
        val context: Application = getApplication()

        np.value = buildChallengeState(
            gn,
            context.getString(R.string.challenge_progress_prepare_title),
            context.getString(R.string.challenge_profile_loading),
            70,
            true
        )
        recordingMenuFlow.reloadProfile()

        np.value = buildChallengeState(
            gn,
            context.getString(R.string.challenge_progress_prepare_title),
            context.getString(R.string.challenge_package_check_message),
            75,
            true
        )
        np.value = buildChallengeState(
            gn,
            context.getString(R.string.challenge_progress_playlist_title),
            context.getString(R.string.challenge_progress_playlist_fetching),
            80,
            true
        )
        // The subscription flag is read at this moment. The three PlaylistSync outcomes below are
        // handled separately.
        val result = playlistLoader.sync(hasActiveSubscription.value)
        when (result) {
            PlaylistSyncNoPackage -> {
                np.value = buildChallengeState(
                    ChallengeStep.NoPackage,
                    context.getString(R.string.challenge_no_package_title),
                    context.getString(R.string.challenge_no_package_message),
                    100,
                    false
                )
            }
            is PlaylistSyncFailed -> {
                playbackStatus.showError(context.getString(R.string.error_playlist_sync))
                np.value = buildChallengeState(
                    gn,
                    context.getString(R.string.challenge_progress_playlist_title),
                    context.getString(R.string.error_playlist_sync),
                    80,
                    false
                )
            }
            PlaylistSyncSuccess -> {
                // Keeps the first channel for each distinct non-blank epgId, in list order. For
                // example, channels with epgIds a, a, blank, null and b yield the channels
                // carrying a and b.
                val channels = visibleChannels.value
                    .asSequence()
                    .filter { it.epgId != null }
                    .filterNot { it.epgId.isNullOrBlank() }
                    .distinctBy { it.epgId }
                    .toList()
                if (channels.isNotEmpty()) {
                    epgCoordinator.requestPrograms(channels)
                }
                // Empty texts and progress 0: buildChallengeState still sets its own base progress
                // for the step.
                np.value = buildChallengeState(ChallengeStep.OsdStyle, "", "", 0, false)
            }
        }
    }

    /**
     * getOrNull turns a selection index of -1, or one past the end, into null instead of throwing.
     */
    fun getHighlightedChannel(): Channel? {
        val list = profileRepository
        val channels = list.channels.value
        return channels.getOrNull(list.selectedIndex.value)
    }

    /**
     * Records a past programme from the archive. The storage monitor is refreshed, the channel is
     * resolved through the recording controller, and an archive URL is built over the programme's
     * window in whole seconds. An unresolved channel, a channel without archive, or a blank URL
     * all emit the same start failure; otherwise the recording starts in the controller's scope.
     */
    fun startArchiveRecording(channel: Channel?, program: EpgProgram) {
        val controller = recordingLookup
        val context = controller.context
        val emit = controller.emitEvent
        controller.storageMonitor.refresh()
        val resolved = controller.resolveChannel(channel)
        if (resolved == null) {
            emit(RecordingStartFailed(context.getString(R.string.recording_start_failed)))
            return
        }
        val url: String? = if (!resolved.hasArchive()) {
            null
        } else {
            // The window always lasts at least one second and ends no later than now. For example,
            // startMs 3_600_000 and endMs 3_600_000 give start 3600 and end 3601. If now were
            // before minEnd, the outer check lifts the end back to minEnd.
            val startSec = program.startMs / 1000L
            val endSec = program.endMs / 1000L
            val minEnd = 1L + startSec
            val end = Math.min(if (endSec < minEnd) minEnd else endSec, System.currentTimeMillis() / 1000L)
            ArchiveUrls.build(resolved, startSec, if (end < minEnd) minEnd else end, ArchiveUrlKind.ClosedArchive)
        }
        if (url != null && !url.isBlank()) {
            val request = RecordingRequest(resolved, program, RecordingType.PROGRAM, RecordingSource.ARCHIVE, url)
            controller.scope.launch { controller.startRecording(request) }
            return
        }
        emit(RecordingStartFailed(context.getString(R.string.recording_start_failed)))
    }

    /**
     * Resets the wizard to its first answered step. The server settings are refreshed, the
     * playlist sync state returns to idle, and a Language state with no text or progress is
     * published.
     */
    fun showLanguageStep() {
        playbackHelper.refresh()
        playlistLoader.state.value = PlaylistSyncIdle
        challengeStateFlow.value = buildChallengeState(ChallengeStep.Language, "", "", 0, false)
    }

    /**
     * Converts stored bookmark rows to ArchiveBookmark one for one, in the order loadBookmarks
     * returned. No rows give an empty list.
     */
    suspend fun getArchiveBookmarks(channel: Channel?): List<ArchiveBookmark> {
        val entities: List<ArchiveBookmarkEntity> = menuManager.loadBookmarks(channel)
        val list = ArrayList<ArchiveBookmark>(entities.size)
        for (entity in entities) {
            list.add(
                ArchiveBookmark(
                    entity.id,
                    entity.channelId,
                    entity.programTitle,
                    entity.programStart,
                    entity.programEnd,
                    entity.positionMs,
                    entity.createdAt
                )
            )
        }
        return list
    }

    /**
     * Does nothing while the wizard already shows Loading or NoPackage, so repeated presses
     * neither restart a running check nor leave the no-package screen. Otherwise it shows Loading
     * at 68 percent right away, before the coroutine starts, and replaces any earlier check job.
     */
    fun startPackageCheck() {
        val np = challengeStateFlow
        val step = np.value?.step
        if (step != ChallengeStep.Loading && step != ChallengeStep.NoPackage) {
            val context: Application = getApplication()
            np.value = buildChallengeState(
                ChallengeStep.Loading,
                context.getString(R.string.challenge_progress_prepare_title),
                context.getString(R.string.challenge_package_check_message),
                68,
                true
            )
            packageCheckJob?.cancel()
            packageCheckJob = viewModelScope.launch { runPackageCheck() }
        }
    }

    /**
     * Builds the menu in a fixed order; only the account row depends on showAccount.
     * onMenuItemSelected switches on these string ids, so renaming one here needs the same change
     * there.
     */
    fun buildMainMenu(context: Context, showAccount: Boolean): List<MenuItem> {
        return buildList {
            if (showAccount) {
                add(
                    MenuItem(
                        R.drawable.ic_menu_account, "account",
                        context.getString(R.string.menu_subscriptions),
                        context.getString(R.string.menu_subscriptions_desc)
                    )
                )
            }
            add(
                MenuItem(
                    R.drawable.ic_menu_settings, "server",
                    context.getString(R.string.menu_server),
                    context.getString(R.string.menu_server_desc)
                )
            )
            add(
                MenuItem(
                    R.drawable.ic_menu_sort, "sort_profile",
                    context.getString(R.string.menu_sort),
                    context.getString(R.string.menu_sort_desc)
                )
            )
            add(
                MenuItem(
                    R.drawable.ic_menu_refresh, "refresh",
                    context.getString(R.string.menu_refresh_playlist),
                    context.getString(R.string.menu_refresh_playlist_desc)
                )
            )
            add(
                MenuItem(
                    R.drawable.ic_menu_epg, "epg_refresh",
                    context.getString(R.string.menu_refresh_epg),
                    context.getString(R.string.menu_refresh_epg_desc)
                )
            )
            add(
                MenuItem(
                    R.drawable.ic_menu_settings, "settings",
                    context.getString(R.string.menu_settings),
                    context.getString(R.string.menu_settings_desc)
                )
            )
            add(
                MenuItem(
                    R.drawable.ic_menu_refresh, "check_update",
                    context.getString(R.string.menu_update),
                    context.getString(R.string.menu_update_desc)
                )
            )
            add(
                MenuItem(
                    R.drawable.ic_menu_exit, "exit",
                    context.getString(R.string.menu_exit),
                    context.getString(R.string.menu_exit_desc)
                )
            )
        }
    }

    /**
     * Works like startArchiveRecording, but records the resolved channel's live stream URL with
     * the caller's type and does not check the URL. Only an unresolved channel emits the failure
     * event.
     */
    fun startLiveRecording(channel: Channel, program: EpgProgram, type: RecordingType) {
        val controller = recordingLookup
        controller.storageMonitor.refresh()
        val resolved = controller.resolveChannel(channel)
        if (resolved == null) {
            controller.emitEvent(RecordingStartFailed(controller.context.getString(R.string.recording_start_failed)))
            return
        }
        val request = RecordingRequest(resolved, program, type, RecordingSource.LIVE, resolved.streamUrl)
        controller.scope.launch { controller.startRecording(request) }
    }

    /**
     * Returns an absolute wall-clock position. For a recording it adds the player's offset to the
     * programme start: start 1_000_000 with position 90_000 gives 1_090_000, and a missing player
     * or negative position counts as 0. Otherwise the archive controller supplies the position.
     */
    fun getPlaybackPositionMs(): Long {
        val recording = playingRecording.value
        if (recording != null) {
            val player = playbackController.player
            var offset = 0L
            if (player != null) {
                val position = player.currentPosition
                if (position >= 0L) {
                    offset = position
                }
            }
            return recording.program().startMs + offset
        }
        return menuManager.currentPositionMs()
    }

    /**
     * Toggles between play and pause. It first updates the status watchdog from the player's state
     * before the toggle. For recordings it just flips playWhenReady. For live and timeshift,
     * pausing stores a snapshot, and resuming chooses an action based on how long the pause
     * lasted.
     */
    fun togglePlayPause() {
        val player = playbackController.player ?: return
        val status = playbackStatus
        // Playing means ready, playWhenReady set and no fatal error. Only then may the watchdog
        // run; otherwise it stops and any stalling status is reset to idle.
        val playing = player.playWhenReady && player.playbackState == Player.STATE_READY && !status.hasFatalError
        status.isActivelyPlaying = playing
        status.stallReported = false
        if (!playing) {
            status.stopWatchdog()
            if (status.state.value is StallingStatus) {
                status.state.value = IdleStatus
            }
        } else if (status.watchdogEnabled) {
            status.startWatchdog()
        }
        if (isPlayingRecording()) {
            player.playWhenReady = !player.playWhenReady
            return
        }
        val archive = menuManager
        val archivePlayer = archive.player.player ?: return
        val pause = archive.pauseSnapshot
        val wasPlaying = archivePlayer.playWhenReady
        val inTimeshift = archive.timeshiftSession() != null
        val pausedAt = pause.pausedAt
        val pausePosition = pause.positionMs
        val channel = archive.channels.currentChannel.value
        val hasArchive = channel != null && channel.hasArchive()
        // Long pauses switch to timeshift (or seek back to the pause point) instead of resuming live.
        val threshold = Math.max(archive.player.timeshiftThresholdSec * 1000L, 30000L)
        val now = System.currentTimeMillis()
        val enterTimeshift = archive::enterTimeshiftFromPause
        // Pausing live stores position 0, because only a timeshift session has a position to
        // return to.
        if (wasPlaying) {
            val position = if (inTimeshift) archive.currentPositionMs() else 0L
            archive.pauseSnapshot = PauseSnapshot(now, position)
            archivePlayer.playWhenReady = false
            return
        }
        // No recorded pause (pausedAt is 0 after the reset below) means a plain resume.
        if (pausedAt <= 0L) {
            archivePlayer.playWhenReady = true
            return
        }
        val elapsed = now - pausedAt
        // With a 30_000 ms threshold: a 45 s pause on live with archive enters timeshift at the
        // pause time; a 45 s pause in timeshift with a stored position seeks back to it; a 20 s
        // pause, or live without archive, simply resumes.
        val action: ResumeAction = if (!inTimeshift && hasArchive && elapsed > threshold) {
            EnterTimeshiftOnResume
        } else if (inTimeshift && elapsed > threshold && pausePosition > 0L) {
            SeekToPausePoint
        } else {
            PlainResume
        }
        when (action) {
            EnterTimeshiftOnResume -> enterTimeshift(pausedAt)
            SeekToPausePoint -> {
                // The pause position is rounded down to whole seconds (125_678 becomes 125_000).
                // If the seek is refused, the player just resumes.
                if (!archive.seekArchive(pausePosition / 1000L * 1000L, "resume_after_pause", false)) {
                    archivePlayer.playWhenReady = true
                }
            }
            PlainResume -> archivePlayer.playWhenReady = true
        }
        // The snapshot is cleared after every resume path, so a later resume without a new pause
        // takes the pausedAt <= 0 branch.
        archive.pauseSnapshot = PauseSnapshot(0L, 0L)
    }

    /**
     * Linear scan. A recording matches only with the same channel id and exactly the same start
     * and end milliseconds. The first match wins, and null means no match.
     */
    fun findRecordedProgram(channelId: String, program: EpgProgram): RecordedProgram? {
        val recordings = recordingFlow
        for (recording in recordings.recordings.value) {
            if (recording.channelId != channelId) {
                continue
            }
            val window = recording.program()
            if (window.startMs != program.startMs || window.endMs != program.endMs) {
                continue
            }
            return recording
        }
        return null
    }

    /**
     * Maps each screen's ordinal to a parent screen; because ordinals are used, reordering
     * ScreenId changes where back leads. Ordinals 7 and 8 instead return to what screenFlow saved
     * at the previous back step. The screen being left is always saved into screenFlow before
     * switching, and video counts as visible only for Video or Osd.
     */
    fun navigateBack() {
        val current = screenState.value
        val ordinal = current.ordinal
        val target: ScreenId
        if (ordinal != 7 && ordinal != 8) {
            target = when (ordinal) {
                0, 1, 2, 5, 6, 7, 8, 15 -> ScreenId.Video
                3 -> ScreenId.Channels
                4 -> ScreenId.Categories
                9, 11, 12, 14, 16 -> ScreenId.Menu
                10 -> ScreenId.Login
                13 -> ScreenId.Account
                17 -> ScreenId.Settings
                18 -> ScreenId.Onboarding
                else -> throw NoWhenBranchMatchedException()
            }
        } else {
            target = screenFlow.value
        }
        screenFlow.value = current
        screenState.value = target
        val videoVisible = target == ScreenId.Video || target == ScreenId.Osd
        playbackStatus.setVideoVisible(videoVisible)
    }

    /**
     * Decides whether the wizard includes the server step and how buildChallengeState counts
     * steps.
     */
    fun hasMultipleServers(): Boolean {
        return availableServers.value.size > 1
    }

    /**
     * Restarts background work and restores playback. The profile observation, EPG refresh and
     * timer restore jobs are each cancelled before being relaunched. This keeps repeated calls
     * from runStartup, finishChallenge and the lifecycle coordinator from stacking duplicate
     * loops.
     */
    suspend fun startPlayback() {
        val session = recordingMenuFlow
        session.refreshJob?.cancel()
        session.refreshJob = session.scope.launch { session.observeProfile() }
        val epgRefresh = recordingController
        epgRefresh.job?.cancel()
        epgRefresh.job = null
        epgRefresh.job = epgRefresh.scope.launch { epgRefresh.run() }
        val timers = bookmarkFlow
        timers.job?.cancel()
        timers.job = timers.scope.launch { timers.restore() }
        playbackHelper.load()

        // Minutes to milliseconds: 30 becomes 1_800_000.
        epgCoordinator.refreshIntervalMs = playbackHelper.epgRefreshMinutes.value.toLong() * 60000L
        val onboardingCompleted = cacheStore.appState.onboardingCompleted.first()
        val savedPlaylistId = cacheStore.appState.activePlaylistId.first()
        // The saved playlist id is resolved against what the repository holds. A different
        // resolved id is saved back. A null result leaves the profile unset and makes
        // hasCachedChannels false.
        val playlistId = ctxLite.resolvePlaylistId(savedPlaylistId)
        val hasCachedChannels = playlistId != null && ctxLite.hasChannels(playlistId)
        if (playlistId != null && playlistId != savedPlaylistId) {
            cacheStore.setActivePlaylistId(playlistId)
        }
        if (playlistId != null) {
            profileRepository.setProfile(playlistId)
        }

        // Restore the last watched channel from preferences.
        val list = profileRepository
        val prefs = list.settingsRepository.appState.prefs
        val streamUrl = prefs.getString("stream_url", null)
        val channelName = if (streamUrl != null) prefs.getString("channel_name", null) else null
        // A channel is rebuilt only when stream_url is non-blank and channel_name exists. Missing
        // numeric keys default to 0, and a missing group becomes an empty string.
        val lastChannel = if (streamUrl != null && channelName != null && !streamUrl.isBlank()) {
            Channel(
                id = prefs.getLong("channel_id", 0L),
                number = prefs.getInt("channel_number", 0),
                name = channelName,
                logo = prefs.getString("channel_logo", null),
                streamUrl = streamUrl,
                epgId = prefs.getString("channel_epg_id", null),
                group = prefs.getString("channel_group", null) ?: "",
                catchupType = prefs.getString("catchup_type", null),
                catchupSource = prefs.getString("catchup_source", null),
                catchupDays = prefs.getInt("catchup_days", 0)
            )
        } else {
            null
        }
        // The restored channel is always selected, but it plays only once onboarding is complete.
        // Resuming a recording takes priority over live playback.
        if (lastChannel != null) {
            list.selectionState.selectChannel(lastChannel)
        }

        if (lastChannel != null && onboardingCompleted) {
            sessionSync.start(lastChannel)
            if (!recordingDispatch.resumeIfRecording(lastChannel)) {
                streamLoader.playChannel(lastChannel, PlaybackReason.Reinitialize)
            }
            epgCoordinator.selectChannel(lastChannel.epgId)
        }
        timerUiController.restoreState()
        // Syncs at startup, only after onboarding. With no cached channels, a full playlist sync
        // is scheduled at once. With lazy sync, a background sync is scheduled after 5000 ms and
        // cached EPG loads now. Otherwise only the local EPG cache loads.
        if (onboardingCompleted) {
            val coordinator = timerUiController
            if (!hasCachedChannels) {
                coordinator.schedule(SyncReason.Startup, 0L) { coordinator.syncPlaylist() }
            } else if (cacheStore.epgSettings.lazySyncEnabled.first()) {
                coordinator.schedule(SyncReason.LazyStartup, 5000L) { coordinator.syncInBackground() }
                timerUiController.loadEpg(EpgLoadReason.StartupAfterLazySync, true)
            } else {
                coordinator.loadEpg(EpgLoadReason.StartupLocalCache, false)
            }
        }
        playbackHelper.refresh()
        // The prefetch runs in its own coroutine after all of the above, around the selection as
        // restored.
        viewModelScope.launch { prefetchEpgAroundSelection() }
    }

    fun isCategoryEditActive(): Boolean {
        return profileRepository.categoryEditor.isActive.value
    }

    /**
     * Only the exact stored value "local" counts as a local source.
     */
    suspend fun isLocalEpgSource(): Boolean {
        return cacheStore.epgSettings.epgSource.first() == "local"
    }

    /**
     * Paused means the player is ready but not set to play. A buffering or idle player, or no
     * player at all, counts as not paused.
     */
    fun isPaused(): Boolean {
        val player = playbackController.player
        return player != null && !player.playWhenReady && player.playbackState == Player.STATE_READY
    }

    fun isPlayingRecording(): Boolean {
        return recordingLookup.playingRecordingState.value != null
    }

    /**
     * Without a stored token it fails at once and sends no request. Otherwise it fetches the
     * catalog for the selected server and converts countries and languages to CatalogOption lists
     * in the order received; a failed request is passed through unchanged.
     */
    suspend fun fetchCatalogOptions(): Result<CatalogOptions> {
        val token = config.getToken() ?: return Result.failure(Exception("no token"))
        val result = sync.fetchCatalog(selectedServerIndex.value, token)
        return result.map { response ->
            val countries = ArrayList<CatalogOption>(response.countries.size)
            for (entry in response.countries) {
                countries.add(CatalogOption(entry.code, entry.name))
            }
            val languages = ArrayList<CatalogOption>(response.languages.size)
            for (entry in response.languages) {
                languages.add(CatalogOption(entry.code, entry.name))
            }
            CatalogOptions(countries, languages)
        }
    }

    /**
     * Moves the highlight one step and wraps around. With 5 channels, up from 0 goes to 4 and down
     * from 4 goes to 0. Any negative direction means up and any positive means down; 0 and an
     * empty list do nothing. selectIndex is called only when the index actually changes.
     */
    fun moveHighlight(direction: Int) {
        val list = profileRepository
        val size = list.channels.value.size
        val highlight = list.selectedIndex
        if (size <= 0) {
            return
        }
        val current = highlight.value
        val next = if (direction < 0) {
            if (current > 0) current - 1 else size - 1
        } else if (direction > 0) {
            if (current < size - 1) current + 1 else 0
        } else {
            current
        }
        if (next != current) {
            list.selectIndex(next)
        }
    }

    /**
     * Swaps the highlighted row with the row offset positions away in whichever order is being
     * edited, and moves the highlight along. Targets outside the list are ignored. In the category
     * order, a swap onto a row with one of the listed virtual ids is refused.
     */
    fun moveCategoryItem(offset: Int) {
        val editor = profileRepository.categoryEditor
        if (editor.isEditing.value) {
            if (editor.editingCategories) {
                val order = editor.categoryOrderState
                val items = order.value.toMutableList()
                val indexState = editor.categoryIndex
                val from = indexState.value
                val to = offset + from
                if (to >= 0 && to < items.size) {
                    val id = items[to].id
                    // Virtual groups keep their fixed positions.
                    if (id != "__all__" && id != "__favorites__" && id != "__recent__" &&
                        id != "__recent_programs__" && id != "__search__"
                    ) {
                        Collections.swap(items, from, to)
                        order.value = items
                        indexState.value = to
                        return
                    }
                }
            } else {
                val order = editor.channelOrderState
                val items = order.value.toMutableList()
                val indexState = editor.channelIndex
                val from = indexState.value
                val to = offset + from
                if (to >= 0 && to < items.size) {
                    Collections.swap(items, from, to)
                    order.value = items
                    indexState.value = to
                }
            }
        }
    }

    /**
     * Checks for updates first, so a required update takes priority. Next, a completed onboarding
     * clears the wizard and shows video. Otherwise onboarding starts at the language step.
     */
    suspend fun routeAfterStartup() {
        if (isUpdateRequired()) {
            screenState.value = ScreenId.Update
            return
        }
        if (cacheStore.appState.onboardingCompleted.first()) {
            challengeStateFlow.value = null
            screenState.value = ScreenId.Video
            return
        }
        showLanguageStep()
        screenState.value = ScreenId.Onboarding
    }

    suspend fun setFavorite(channelId: Long, favorite: Boolean) {
        profileRepository.setFavorite(channelId, favorite)
    }

    /**
     * Rebuilds playback with a new buffer mode while keeping the user's place. The archive
     * position is read before beforeRestart runs; in live the resume value is -1. After the
     * callbacks are rebound, an archive or timeshift session is replayed from its stream URL,
     * otherwise the channel plays live. The channel timer restarts only when asked. With no
     * current channel, nothing replays.
     */
    suspend fun reinitializePlayer(bufferMode: Int, restartTimer: Boolean, beforeRestart: suspend () -> Unit) {
        val reason = PlaybackReason.Reinitialize
        val resumePositionMs = if (menuManager.archiveState.value is ArchiveSession) {
            val player = playbackController.player
            if (player != null) {
                val position = player.currentPosition
                if (position < 0L) 0L else position
            } else {
                0L
            }
        } else {
            -1L
        }
        beforeRestart()
        playbackController.setBufferMode(bufferMode)
        bindPlayerCallbacks()
        val channel = profileRepository.currentChannel.value
        if (channel != null) {
            val state = menuManager.archiveState.value
            // LiveState and ArchiveSession are the only cases handled, so a new archive state type
            // needs a branch here.
            val url: String? = when (state) {
                is LiveState -> null
                is ArchiveSession -> state.streamUrl()
            }
            var request: PlaybackRequest? = null
            if (url != null) {
                val isTimeshift = state is TimeshiftSession
                // A TimeshiftSession gets the [TS] suffix and an ongoing window; any other archive
                // session gets [Archive] and a closed window. A limit of 0 or less is passed as
                // null.
                val title = channel.name + if (isTimeshift) " [TS]" else " [Archive]"
                val limit = channel.durationLimit
                request = PlaybackRequests.create(
                    url,
                    title,
                    resumePositionMs,
                    if (limit > 0L) limit else null,
                    reason,
                    if (isTimeshift) ArchiveWindow.Ongoing else ArchiveWindow.Closed
                )
            }
            if (request != null) {
                playbackController.isArchivePlayback = true
                streamLoader.play(request)
            } else {
                streamLoader.playChannel(channel, reason)
            }
            if (restartTimer) {
                scheduleChannelTimer()
            }
        }
    }

    /**
     * Clears any recording playback first. A locked channel, while not unlocked, is held back: an
     * unlock request is emitted and false is returned, and the second init block plays it after
     * the unlock. Otherwise the request goes to the switch queue with trySend, which returns false
     * only if the channel refuses it because it is full or closed.
     */
    fun playChannel(channel: Channel): Boolean {
        clearPlayingRecording()
        val settings = playbackHelper
        if (settings.isLocked(channel) && !settings.unlocked.value) {
            settings.pendingChannel.set(channel)
            emitDroppable(settings.unlockRequests, true, settings.unlockRequestsInfo)
            return false
        }
        val request = PlayChannelRequest(channel.id, channel)
        return !profileSync.requests.trySend(request).isFailure
    }

    /**
     * Starts the highlighted channel directly through the starter rather than through the switch
     * queue. An index outside the list returns false.
     */
    fun playSelectedChannel(): Boolean {
        clearPlayingRecording()
        val starter = sessionSync
        val list = starter.channelList
        val channels = list.channels.value
        val index = list.selectedIndex.value
        if (index >= 0 && index < channels.size) {
            return starter.start(channels[index])
        }
        return false
    }

    /**
     * Requests guide data for the channels that EpgPrefetcher.channelsAround picks around the
     * current highlight; nothing is requested when it returns none. Called when the channel list
     * changes, after warm-up and at the end of startPlayback.
     */
    fun prefetchEpgAroundSelection() {
        val prefetcher = sessionCoordinatorTimers
        val list = prefetcher.channelList
        val channels = list.channels.value
        val nearby = EpgPrefetcher.channelsAround(list.selectedIndex.value, channels)
        if (nearby.isNotEmpty()) {
            prefetcher.epg.requestPrograms(nearby)
        }
    }

    /**
     * Choosing the group that is already selected and displayed just reloads it, keeping the
     * playing channel or else the first. Any other group cancels a pending open and starts a new
     * one, so after quick successive choices only the last one opens.
     */
    fun selectGroup(groupId: String) {
        val list = profileRepository
        if (groupId == list.selectedCategory && groupId == list.displayedCategory) {
            list.loadCategory(groupId, LoadMode.CURRENT_PLAYING_OR_FIRST)
            return
        }
        list.pendingJob?.cancel()
        list.pendingJob = list.appScope.launch { list.openCategory(groupId) }
    }

    /**
     * Runs in the session controller's own scope.
     */
    fun refreshUserProfile() {
        val session = recordingMenuFlow
        session.scope.launch { session.refreshProfile() }
    }

    fun stopRecording() {
        val controller = recordingLookup
        controller.recorder.stop()
        controller.storageMonitor.refresh()
    }

    suspend fun applyPromoCode(serverIndex: Int, code: String): Result<Unit> {
        return serviceHolder.applyCode(serverIndex, code)
    }

    /**
     * These remote command wrappers return the sender's result unchanged; channel and group ids
     * are sent in the order given.
     */
    suspend fun reorderChannels(channelIds: ArrayList<Long>): Result<Unit> {
        return screenSaverHelper.send(ReorderChannelsCommand(channelIds))
    }

    /**
     * Opens the all-channels group, then sets the category index to its position in categories. If
     * categories lacks that group, the index stays as it was.
     */
    fun selectAllChannelsGroup() {
        val list = profileRepository
        list.openCategory("__all__")
        var index = 0
        var found = -1
        for (category in categories.value) {
            if (category.id == "__all__") {
                found = index
                break
            }
            index++
        }
        if (found >= 0) {
            list.setCategoryIndex(found)
        }
    }

    /**
     * Stops the work the coordinators started: EPG refresh, the switch queue, lifecycle, profile
     * refresh, archive seek and preview, the starter, sync and EPG load, timers, the player and
     * the network monitor. The archive seek job is cancelled under the archive lock, the same lock
     * seekBy holds when it replaces that job.
     */
    override fun onCleared() {
        val epgRefresh = recordingController
        epgRefresh.job?.cancel()
        epgRefresh.job = null

        val queue = profileSync
        queue.requests.cancel()
        queue.job.cancel()

        val coordinator = sessionLifecycleCoordinator
        coordinator.job?.cancel()
        coordinator.job = null

        recordingMenuFlow.refreshJob?.cancel()

        val archive = menuManager
        synchronized(archive.lock) {
            archive.seekJob?.cancel()
            archive.seekJob = null
        }
        archive.previewJob?.cancel()
        archive.previewJob = null
        archive.resetSession()

        sessionSync.job?.cancel()

        val sync = timerUiController
        sync.job?.cancel()
        val epgLoadJob = sync.epgLoadJob
        epgLoadJob.job?.cancel()
        epgLoadJob.job = null
        // Increments the sync generation and sets its state, the running flag and the pending
        // reason back to idle values.
        val generation = sync.generation
        generation.value += 1L
        generation.state.value = SyncIdle
        sync.running.value = false
        sync.pendingReason.value = null

        // The timer job is detached before it is cancelled. The scheduled and fired id sets are
        // emptied and the next timer is dropped.
        val timers = bookmarkFlow
        val timerJob = timers.job
        timers.job = null
        timerJob?.cancel()
        timers.scheduledIds.clear()
        timers.firedIds.clear()
        timers.nextTimer = null

        // Retries are cancelled before the player is released. The callbacks are then cleared, so
        // the controller no longer holds lambdas that capture this view model.
        val player = playbackController
        player.cancelRetries()
        player.release()
        player.onReady = null
        player.onErrorMessage = null
        player.onFatalError = null
        player.onTracksChanged = null
        player.onBuffering = null
        player.onRestartRequested = null
        player.onPositionUpdate = null
        player.onPlaybackError = null
        player.onFirstFrameReady = null
        player.onIsPlayingChanged = null
        player.videoSurface?.release()
        player.videoSurface = null
        player.currentRequest = null
        player.pendingRequest = null
        player.trackSelector = null

        // After the job and callback are dropped, the connectivity state is reset to idle and the
        // monitor is unregistered.
        val network = sessionCoordinator
        network.job?.cancel()
        network.callback = null
        network.stateFlow.value = IdleConnectivity
        network.registered.set(false)
        network.unregister()
    }

    /**
     * Switches from recording playback back to live on the recording's channel. Only if that
     * channel is found does it clear the recording, reset the archive session, select the channel,
     * add it to recents, point the guide at it and launch live playback, returning true. Otherwise
     * nothing changes and it returns false.
     */
    fun stopRecordingPlayback(): Boolean {
        val controller = recordingLookup
        val recording = controller.playingRecordingState.value
        if (recording != null) {
            val channel = controller.findChannel(recording.channelId)
            if (channel != null) {
                controller.playingRecordingState.value = null
                controller.archive.resetSession()
                controller.channels.selectionState.selectChannel(channel)
                controller.channels.addToRecent(channel)
                controller.epg.selectChannel(channel.epgId)
                controller.player.isArchivePlayback = false
                controller.scope.launch { controller.playLive(channel) }
                return true
            }
        }
        return false
    }

    /**
     * Reads the selected server when called, so a later server switch does not affect a reload
     * already launched.
     */
    fun refreshPackages(packageId: Int) {
        val service = serviceHolder
        val serverIndex = service.settings.selectedServerIndex.value
        service.scope.launch { service.reload(packageId, serverIndex) }
    }

    /**
     * Seeks by deltaMs in one of three modes. Recordings seek within the player. Timeshift moves a
     * preview position and commits it through a new job. Live with archive rewinds into the
     * archive. Returns true when it switches to live, launches a live rewind, or startArchive
     * reports true. Live without archive, and forward seeks on live, do nothing.
     */
    fun seekBy(deltaMs: Long): Boolean {
        if (isPlayingRecording()) {
            val player = playbackController.player
            if (player != null) {
                // The length is the player's duration when known, otherwise the recording's
                // programme window. Position 10_000 with delta -30_000 is clamped to 0, and a
                // negative length clamps every target to 0.
                val duration = player.duration
                val knownDuration: Long? = if (duration > 0L) duration else null
                val length = if (knownDuration != null) {
                    knownDuration
                } else {
                    val recording = playingRecording.value
                    if (recording != null) {
                        val program = recording.program()
                        program.endMs - program.startMs
                    } else {
                        0L
                    }
                }
                val target = (player.currentPosition + deltaMs).coerceIn(0L, if (length < 0L) 0L else length)
                player.seekTo(player.currentMediaItemIndex, target)
                return false
            }
        } else {
            val archive = menuManager
            val channel = archive.channels.currentChannel.value
            if (channel != null) {
                if (archive.timeshiftSession() != null) {
                    synchronized(archive.lock) {
                        val preview = archive.previewState.value
                        if (preview != null) {
                            val base = preview.previewPositionMs ?: preview.positionMs
                            val now = System.currentTimeMillis()
                            // The earliest reachable time is now minus catchupDays whole days,
                            // computed in seconds and converted to milliseconds: 3 days reach
                            // 259_200 s back.
                            val earliest = (now / 1000L - channel.catchupDays * 86400L) * 1000L
                            val requested = base + deltaMs
                            val target = requested.coerceIn(earliest, now)
                            // Seeking forward past now leaves timeshift for live instead of
                            // stopping at the live edge.
                            if (deltaMs > 0L && requested > now) {
                                archive.exitToLive()
                                archive.resumeLive(PlaybackReason.User)
                                return true
                            }
                            archive.previewState.update {
                                it?.copy(positionMs = target, previewPositionMs = target, mode = SeekMode.Preview)
                            }
                            archive.emitEffect(SeekPreviewEffect)
                            // Each preview step cancels the previous commit job and increments
                            // seekSequence, so the new commit job carries the latest sequence
                            // number.
                            archive.seekJob?.cancel()
                            val sequence = ++archive.seekSequence
                            archive.seekJob = archive.scope.launch { archive.commitSeek(sequence) }
                            return false
                        }
                    }
                    return false
                }
                if (deltaMs < 0L && channel.hasArchive()) {
                    // A live rewind never lands closer than 30 s to live. A 10 s rewind lands at
                    // now minus 30 s, rounded down to the second; a 5 min rewind lands at now
                    // minus 300 s, not rounded.
                    val requested = System.currentTimeMillis() + deltaMs
                    val liveEdge = System.currentTimeMillis() - 30000L
                    val target = Math.min(
                        if (requested < 0L) 0L else requested,
                        (if (liveEdge >= 0L) liveEdge else 0L) / 1000L * 1000L
                    )
                    val program = archive.epg.currentProgram.value
                    if (program != null) {
                        // If the target falls inside the current programme, archive playback of
                        // that programme starts at the target second. Otherwise a live rewind is
                        // launched, keyed by the target, so identical requests share one key.
                        if (target < program.endMs && program.startMs <= target) {
                            archive.setArchiveProgram(program)
                            return archive.startArchive(
                                channel,
                                target / 1000L,
                                channel.name + " [TS]",
                                false,
                                program,
                                archive.epg.nextProgram.value
                            )
                        }
                    }
                    archive.setArchiveProgram(null)
                    archive.launchKeyed("liveRewind:" + target) { archive.rewindLive(channel, target) }
                    return true
                }
            }
        }
        return false
    }

    /**
     * Returns success without any request when the server is already the profile's, and fails when
     * no profile is loaded. The pending flag is raised before the change and lowered only on
     * failure. On success the profile is reloaded before returning.
     */
    suspend fun changeServer(serverId: String): Result<Unit> {
        val session = recordingMenuFlow
        val profile = session.profile.value ?: return Result.failure(Exception("profile unavailable"))
        if (serverId == profile.serverId) {
            return Result.success(Unit)
        }
        session.serverChangePending.set(true)
        val result = config.changeServer(profile, serverId)
        if (result.isSuccess) {
            session.reloadProfile()
        }
        val error = result.exceptionOrNull()
        if (error != null) {
            session.serverChangePending.set(false)
        }
        return result
    }

    /**
     * Like the audio, subtitle and frame-rate setters, this writes the DataStore key first and
     * then calls reapply. DataStore edit suspends until the write is done, so reapply runs after
     * the value is stored.
     */
    suspend fun setTunnelingEnabled(enabled: Boolean) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.TUNNELING] = enabled }
        recordingViewFinder.reapply()
    }

    /**
     * Only channels with a positive durationLimit get a timer, and starting one replaces the
     * previous timer job.
     */
    fun scheduleChannelTimer() {
        val timers = loadingLifecycle
        val channel = timers.channelList.currentChannel.value
        if (channel != null) {
            val limit = channel.durationLimit
            if (limit > 0L) {
                timers.job?.cancel()
                timers.job = timers.scope.launch { timers.runTimer(limit) }
            }
        }
    }

    suspend fun setPreferredAudioLanguage(language: String) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.AUDIO_LANGUAGE] = language }
        recordingViewFinder.reapply()
    }

    /**
     * Builds a wizard state whose step index and base progress depend on the step's ordinal and on
     * whether there are several servers. With one server, ordinals 2 to 5 move down one index and
     * totalSteps is 6 instead of 7; ordinals 6 and 7 always take the last index. Example: ordinal
     * 3 gives index 2 of 6 and base 30 with one server, or index 3 of 7 and base 38 with several.
     */
    fun buildChallengeState(
        step: ChallengeStep,
        title: String,
        message: String,
        progress: Int,
        inProgress: Boolean
    ): ChallengeState {
        val totalSteps = if (hasMultipleServers()) 7 else 6
        val multipleServers = hasMultipleServers()
        val stepIndex = when (step.ordinal) {
            0 -> 0
            1 -> 1
            2 -> if (multipleServers) 2 else 1
            3 -> if (multipleServers) 3 else 2
            4 -> if (multipleServers) 4 else 3
            5 -> if (multipleServers) 5 else 4
            6, 7 -> totalSteps - 1
            else -> throw NoWhenBranchMatchedException()
        }
        val baseProgress = when (step.ordinal) {
            0 -> 8
            1 -> 18
            2 -> if (multipleServers) 28 else 22
            3 -> if (multipleServers) 38 else 30
            // Ordinals 4 and 6 use the caller's progress when it is higher: progress 70 at ordinal
            // 4 gives 70, while progress 20 gives 60.
            4 -> Math.max(60, progress)
            5 -> 80
            6 -> Math.max(94, progress)
            7 -> 100
            else -> throw NoWhenBranchMatchedException()
        }
        // The caller's progress is clamped to 0..100 on its own. The final flag is true for the
        // five steps the user answers: Language, SortProfile, PlayerBasics, Server and OsdStyle.
        return ChallengeState(
            step,
            stepIndex,
            totalSteps,
            baseProgress,
            title,
            message,
            progress.coerceIn(0, 100),
            inProgress,
            step == ChallengeStep.Language || step == ChallengeStep.SortProfile ||
                step == ChallengeStep.PlayerBasics || step == ChallengeStep.Server ||
                step == ChallengeStep.OsdStyle
        )
    }

    /**
     * Stores the decoder and passes it to the starter, then restarts playback. The null mode keeps
     * the current buffer mode, no channel timer restart is requested, and the decoder is applied
     * inside the restart.
     */
    suspend fun setDecoderName(decoder: String) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.DECODER_NAME] = decoder }
        val applier = recordingViewFinder
        applier.starter.decoderName = decoder
        applier.restartPlayback(null, false) { applier.applyDecoder(decoder) }
    }

    /**
     * A null or blank query checks whether any recording exists at all; otherwise it checks
     * whether storage finds a match for the trimmed query.
     */
    fun hasRecordingsForCurrentFilter(): Boolean {
        val recordings = recordingFlow
        val query = recordings.searchQuery.value?.trim() ?: ""
        val storage = recordings.storage
        return if (query.isBlank()) storage.all().isNotEmpty() else storage.find(query) != null
    }

    /**
     * The boost goes straight to the player, with no restart.
     */
    suspend fun setAudioBoost(level: Int) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.AUDIO_BOOST] = level }
        recordingViewFinder.player.setAudioBoost(level)
    }

    /**
     * Restores the order and highlight saved when editing began, for whichever of categories or
     * channels was being edited, then ends editing. Outside edit mode it does nothing.
     */
    fun cancelCategoryEdit() {
        val editor = profileRepository.categoryEditor
        if (!editor.isEditing.value) {
            return
        }
        if (editor.editingCategories) {
            editor.categoryOrderState.value = editor.originalCategoryOrder
            editor.categoryIndex.value = editor.originalIndex
        } else {
            editor.channelOrderState.value = editor.originalChannelOrder
            editor.channelIndex.value = editor.originalIndex
        }
        editor.finishEditing()
    }

    /**
     * The seconds value becomes the buffer mode passed to reinitializePlayer, and the channel
     * timer is restarted afterwards.
     */
    suspend fun setBufferDuration(seconds: Int) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.BUFFER_DURATION] = seconds }
        val applier = recordingViewFinder
        applier.restartPlayback(seconds, true) { applier.prepareRestart() }
    }

    /**
     * Fire-and-forget version of changeServer. The change runs inside the coordinator's
     * runExclusive, scheduled with no delay. A failure lowers the pending flag and emits
     * serverChangeFailed. Unlike changeServer, it does not reload the profile itself.
     */
    fun switchServer(serverId: String) {
        val session = recordingMenuFlow
        val profile = session.profile.value
        if (profile == null || serverId == profile.serverId) {
            return
        }
        session.serverChangePending.set(true)
        val applyChange: suspend () -> Unit = {
            config.changeServer(profile, serverId).onFailure {
                session.serverChangePending.set(false)
                emitDroppable(serverChangeFailedFlow, Unit, serverChangeFailedInfo)
            }
        }
        val coordinator = timerUiController
        coordinator.schedule(SyncReason.ServerChange, 0L) { coordinator.runExclusive(applyChange) }
    }

    suspend fun setShowClock(enabled: Boolean) {
        cacheStore.playerSettings.dataStore.edit { it[PlayerSettings.SHOW_CLOCK] = enabled }
    }

    /**
     * checkingState prevents a second check while one is running. The flag is raised and the
     * previous error cleared before the check launches.
     */
    fun checkForUpdates() {
        val manager = updateManager
        val checking = manager.checkingState
        if (checking.value) {
            return
        }
        checking.value = true
        manager.errorState.value = null
        manager.scope.launch { manager.check() }
    }

    suspend fun setReminderLeadMinutes(minutes: Int) {
        cacheStore.reminderSettings.dataStore.edit { it[ReminderSettings.LEAD_MINUTES] = minutes }
    }

    /**
     * An update is required when the latest info is mandatory or its version code is newer than
     * the stored one (stored 41, latest 42 gives true). Any fetched info is published to the
     * update manager, required or not. Cancellation is rethrown so the calling coroutine still
     * stops; any other failure leaves the result false.
     */
    suspend fun isUpdateRequired(): Boolean {
        var required = false
        try {
            val info = languageMap.fetchLatest().getOrNull()
            if (info != null) {
                updateManager.updateInfoState.value = info
                required = if (info.isMandatory) {
                    true
                } else {
                    cacheStore.appState.lastKnownVersionCode.first() < info.versionCode
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed update check never blocks startup.
        }
        return required
    }

    fun setOnboardingOption(option: Int) {
        onboardingOptionFlow.value = option
    }

    suspend fun exitArchive() {
        menuManager.exit()
        profileRepository.restoreCurrentCategory()
    }

    suspend fun setRecordingPath(path: String) {
        cacheStore.playerSettings.dataStore.edit { it[PlayerSettings.RECORDING_PATH] = path }
    }

    fun clearPlayingRecording() {
        recordingLookup.playingRecordingState.value = null
    }

    /**
     * The in-memory flag changes at once, and saving it runs in the settings scope. Disabling also
     * marks the session unlocked, so playChannel no longer holds back locked channels.
     */
    fun setParentalControlEnabled(enabled: Boolean) {
        val settings = playbackHelper
        settings.parentalControlEnabled.value = enabled
        settings.scope.launch { settings.persistParentalControl(enabled) }
        if (!enabled) {
            settings.unlockedState.value = true
        }
    }

    /**
     * The server step appears only with more than one server; otherwise the sort profile step
     * follows directly.
     */
    fun showServerOrSortStep() {
        challengeStateFlow.value = buildChallengeState(
            if (hasMultipleServers()) ChallengeStep.Server else ChallengeStep.SortProfile,
            "",
            "",
            0,
            false
        )
    }

    /**
     * Saves the limit, then trims the in-memory recents to their first limit entries under the
     * recents lock and publishes a copy; the copy is saved after the lock is released. For
     * example, 12 recents with limit 10 keep the first 10. A limit of 0 or less empties the list.
     * The recent category and the category menu are refreshed afterwards.
     */
    suspend fun setRecentChannelsLimit(limit: Int) {
        cacheStore.appState.dataStore.edit { it[AppState.RECENT_LIMIT] = limit }
        val list = profileRepository
        val recents = list.recentChannels
        recents.maxRecent = limit
        val items = recents.recentIds
        if (limit > 0) {
            val snapshot = synchronized(items) {
                if (recents.recentIds.size > limit) {
                    val kept = recents.recentIds.take(limit)
                    recents.recentIds.clear()
                    recents.recentIds.addAll(kept)
                }
                val copy = recents.recentIds.toList()
                recents.mutableRecentIds.value = copy
                copy
            }
            recents.shellCoordinator.saveRecentChannelIds(snapshot)
        } else {
            val empty = synchronized(items) {
                recents.recentIds.clear()
                val none = emptyList<Long>()
                recents.mutableRecentIds.value = none
                none
            }
            recents.shellCoordinator.saveRecentChannelIds(empty)
        }
        list.invalidateCategory("__recent__")
        list.categoryMenu.refresh()
    }

    /**
     * Shows the EPG loading step, then waits for the coordinator's first load and finishes
     * onboarding. Any previous wait job is cancelled first.
     */
    fun startEpgLoading() {
        val context: Application = getApplication()
        challengeStateFlow.value = buildChallengeState(
            ChallengeStep.EpgLoading,
            context.getString(R.string.challenge_epg_title),
            context.getString(R.string.challenge_epg_subtitle),
            0,
            true
        )
        epgLoadingJob?.cancel()
        epgLoadingJob = viewModelScope.launch {
            epgCoordinator.awaitInitialLoad()
            finishChallenge()
        }
    }

    /**
     * The minutes are saved only when enabling; disabling keeps the previously stored minute
     * value.
     */
    suspend fun setAutoStandby(enabled: Boolean, minutes: Int) {
        val dataStore = cacheStore.playerSettings.dataStore
        dataStore.edit { it[PlayerSettings.AUTO_STANDBY] = enabled }
        if (enabled) {
            dataStore.edit { it[PlayerSettings.AUTO_STANDBY_MINUTES] = minutes }
        }
    }

    fun showPlayerBasicsStep() {
        challengeStateFlow.value = buildChallengeState(ChallengeStep.PlayerBasics, "", "", 0, false)
    }

    suspend fun setFrameRateMatching(enabled: Boolean) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.FRAME_RATE_MATCHING] = enabled }
        recordingViewFinder.reapply()
    }

    suspend fun purchasePackage(serverIndex: Int, packageId: String, autoRenew: Boolean): Result<Unit> {
        return serviceHolder.purchase(serverIndex, packageId, autoRenew)
    }

    /**
     * Updates a copy of the player config and applies it without restarting playback.
     */
    suspend fun setPreferStereo(enabled: Boolean) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.PREFER_STEREO] = enabled }
        val player = recordingViewFinder.player
        player.config = player.config.copy(preferStereo = enabled)
        player.applyConfig(null)
    }

    suspend fun cancelPackage(packageId: Int): Result<Unit> {
        return serviceHolder.cancel(packageId)
    }

    suspend fun setPreferredSubtitleLanguage(language: String) {
        cacheStore.uiSettings.dataStore.edit { it[UiSettings.SUBTITLE_LANGUAGE] = language }
        recordingViewFinder.reapply()
    }

    /**
     * Ends onboarding in the UI at once: the EPG wait is cancelled, the playlist state is marked
     * done, the wizard is cleared and video is shown. The coroutine saves completion before
     * calling startPlayback, so startPlayback sees onboarding as complete and plays the restored
     * channel and schedules syncs.
     */
    fun finishChallenge() {
        epgLoadingJob?.cancel()
        epgLoadingJob = null
        playlistLoader.state.value = PlaylistSyncDone
        viewModelScope.launch { markOnboardingCompleted(); startPlayback() }
        challengeStateFlow.value = null
        screenState.value = ScreenId.Video
    }

    /**
     * Routes player events: status and watchdog updates, track change signals, video size to the
     * OSD, restart requests to reinitializePlayer, position to the archive controller, and
     * playback end to the channel timer. It is called from init and again in reinitializePlayer
     * after setBufferMode; each call reassigns the same callbacks.
     */
    fun bindPlayerCallbacks() {
        playbackController.onIsPlayingChanged = { playbackStatus.onPlayingChanged() }
        playbackController.onPlaybackError = { message: String -> playbackStatus.onPlayerError(message) }
        playbackController.onErrorMessage = playbackStatus::onPlaybackMessage
        playbackController.onFatalError = playbackStatus::onFatalStreamUnavailable
        playbackController.onTracksChanged = {
            emitDroppable(recordingStateFlow, Unit, recordingStateEvent)
        }
        playbackController.onBuffering = { playbackStatus.onBufferingStarted() }
        playbackController.onVideoSizeChanged = { width: Int, height: Int -> authManager.onVideoSizeChanged(width, height) }
        playbackController.onRestartRequested = { mode: Int?, restart: Boolean, prepare: suspend () -> Unit ->
            viewModelScope.launch { reinitializePlayer(mode ?: playbackController.bufferMode, restart, prepare) }
        }
        playbackController.onPositionUpdate = { positionMs: Long -> menuManager.onPositionChanged(positionMs) }
        playbackController.onFirstFrameReady = { playbackStatus.onFirstFrame() }
        playbackController.onPlaybackEnded = { scheduleChannelTimer() }
        playbackController.onReady = { playbackStatus.markReady() }
    }

    /**
     * Now plus the lead time: a 5 minute lead gives now + 300_000 ms.
     */
    fun defaultReminderTime(): Long {
        val settings = playbackHelper
        val now = System.currentTimeMillis()
        return settings.reminderLeadMinutes.value.toLong() * 60000L + now
    }

    /**
     * OsdStyle and EpgLoading finish onboarding at once. Any other step, or no wizard at all,
     * reruns the package check, which startPackageCheck ignores while Loading or NoPackage is
     * shown.
     */
    fun retryChallengeStep() {
        val step = challengeStateFlow.value?.step
        when (step) {
            ChallengeStep.OsdStyle, ChallengeStep.EpgLoading -> finishChallenge()
            else -> startPackageCheck()
        }
    }

    /**
     * Dispatches on the ids from buildMainMenu. exit does nothing here and unknown ids are
     * ignored. The EPG refresh goes through the manual refresher; the playlist refresh is
     * scheduled on the sync coordinator with no delay.
     */
    fun onMenuItemSelected(id: String) {
        when (id) {
            "account" -> screenState.value = ScreenId.Account
            "server" -> screenState.value = ScreenId.Server
            "exit" -> Unit
            "check_update" -> checkForUpdates()
            "epg_refresh" -> {
                val refresher = optionsAction
                refresher.scope.launch { refresher.refreshNow() }
            }
            "refresh" -> {
                val coordinator = timerUiController
                coordinator.schedule(SyncReason.ManualRefresh, 0L) { coordinator.manualRefresh() }
            }
            "settings" -> screenState.value = ScreenId.Settings
            "sort_profile" -> {
                playbackHelper.refresh()
                screenState.value = ScreenId.SortProfile
                // The screen switches first and the open signal follows. With a single buffered
                // slot, repeated taps merge into one signal.
                emitDroppable(sortMenuFlowNext, Unit, sortMenuPending)
            }
        }
    }

    suspend fun trackEvent(name: String, params: Map<String, String>): Result<Unit> {
        return screenSaverHelper.send(TrackEventCommand(name, params))
    }

    /**
     * Same conversion as getArchiveBookmarks, for a single row; null when no bookmark matches.
     */
    suspend fun findArchiveBookmark(channel: Channel?, program: EpgProgram?): ArchiveBookmark? {
        val entity: ArchiveBookmarkEntity? = menuManager.findBookmark(channel, program)
        if (entity != null) {
            return ArchiveBookmark(
                entity.id,
                entity.channelId,
                entity.programTitle,
                entity.programStart,
                entity.programEnd,
                entity.positionMs,
                entity.createdAt
            )
        }
        return null
    }

    suspend fun updateGroup(groupId: Long, channelIds: ArrayList<Long>): Result<Unit> {
        return screenSaverHelper.send(UpdateGroupCommand(groupId, channelIds))
    }

    fun skipPackageCheck() {
        packageCheckJob?.cancel()
        viewModelScope.launch { routeAfterStartup() }
    }

    suspend fun hideGroups(groupIds: ArrayList<String>): Result<Unit> {
        return screenSaverHelper.send(HideGroupsCommand(groupIds))
    }

    // P4: members the UI reads

    /** The wall clock the EPG panel measures programmes against. */
    fun currentTime(): Long = System.currentTimeMillis()

    /** Whether playback runs behind live: time-shift or archive. */
    val isShifted: StateFlow<Boolean> = archiveState.map { it !is LiveState }.stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The index of the programme on air in the current channel's programmes (epgPrograms); -1 when none. */
    val currentProgramIndex: StateFlow<Int> = combine(currentChannel, epgPrograms, currentProgram) { channel, programs, current ->
        val list = channel?.epgId?.let { programs[it] }.orEmpty()
        // Example: programs [a, b, c] with current b give 1. A current programme missing from the
        // list, or a channel whose epgId has no programmes, gives -1.
        if (current == null) -1 else list.indexOf(current)
    }.stateIn(viewModelScope, SharingStarted.Eagerly, -1)

    // P3: members the UI reads

    /** The main menu offers the account (its row, name and balance) while signed in. */
    val presentMenuTextItem: StateFlow<Boolean> = loginState.map { it is Authenticated }
        .stateIn(viewModelScope, SharingStarted.Eagerly, loginState.value is Authenticated)

    /** Whether a playlist sync runs (its percent is between its start and its end). */
    val isRefreshing: StateFlow<Boolean> = syncProgress.map { it != null && it < 100 }
        .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /** The EPG reload's stage text. The loader reports a percent only, so it stays blank and the menu shows the percent. */
    val epgProgressText: StateFlow<String> = MutableStateFlow("").asStateFlow()

    /** The active sort profile's server slot, as stored (active_sort_slot); 0: none, the default order. */
    val captchaTask: StateFlow<Int> = cacheStore.appPreferences.sortFlow.map { it?.toString()?.toIntOrNull() ?: 0 }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    /** The sort profiles of the active slot as the provider keeps them; none while no slot is active. */
    val activeSortProfilesTask: StateFlow<List<SortProfile>> = captchaTask
        .map { slot -> if (slot == 0) emptyList() else syncController.loadProfile(slot).getOrNull()?.profiles.orEmpty() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    // P5: members the UI reads

    /** The EPG guide's view mode, as the settings panel sets it (SettingsPanel reads it as a field). */
    @JvmField
    val guideState = GuideState(viewModelScope, cacheStore)

    /** The status shown over the video as playback pauses and goes on (PlayerEventHandler reads it as a field). */
    @JvmField
    val screensaverState = ScreensaverState { profileRepository.currentChannel.value }

    /** The time shift after a pause (PlayerEventHandler reads it as a field). */
    @JvmField
    val playbackCoordinator = PlaybackCoordinator()

    /**
     * Runs after screensaverState and playbackCoordinator are declared, so both are already
     * assigned when the handler is built from this view model.
     */
    init {
        // The player's (playWhenReady, state) changes reach the screensaver and the coordinator.
        playbackController.playStateListener = PlayerEventHandler(this, 1)
    }

    // Members the UI reads
    /** The playlist's row of a channel, for the guide (a restored or recorded channel has none). */
    @JvmField val channelResolver = ChannelResolver { channel -> visibleChannels.value.firstOrNull { it.id == channel.id } }

    /** Loads the selected category's channels again (the channel panel opens on an empty list). */
    fun reloadChannels() {
        profileRepository.loadCategory(profileRepository.selectedCategory, LoadMode.CURRENT_PLAYING_OR_FIRST)
    }

    // Members the UI reads
    private val loginErrorFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)

    /** The login overlay's error texts (a wrong or expired code). */
    val loginErrors = loginErrorFlow.asSharedFlow()

    /** Signs in with the login overlay's code; on success the app starts as after a start with an account. */
    fun signInWithCode(code: String) {
        // A successful login runs the full startup again through runStartup. A failure posts its
        // message, or the invalid-code string when there is no message, using tryEmit; the text is
        // dropped if no collector is subscribed or the single slot is taken.
        viewModelScope.launch {
            recordingMenuFlow.login(code)
                .onSuccess { runStartup() }
                .onFailure { loginErrorFlow.tryEmit(it.message ?: getApplication<Application>().getString(R.string.login_code_invalid)) }
        }
    }

    // Members the UI reads
    /** The row being moved in the channel order editor (DispatchFunction kind 3). */
    @JvmField val movingIndex = StateRef(MutableStateFlow(0))

    fun setMovingIndex(index: Int) {
        // The unchecked cast lets an Int be written whatever element type StateRef exposes for its
        // flow.
        @Suppress("UNCHECKED_CAST") (movingIndex.flow as MutableStateFlow<Any?>).value = index
    }

    /** The timer cards, reloaded after a timer switched (DispatchFunction kind 27). */
    @JvmField val cardViews = TimerCards(viewModelScope, timerRepository)

    /** emitPlaybackUiEffect's flow and loss info, for DispatchFunction kind 22. */
    @JvmField val effectChannel = searchRepository

    @JvmField val effectScope = menuFlow

    @JvmField val dependencies = UiDependencies(cacheStore.prefs)

    // Members the UI reads
    /** The channel data as the EPG flow's TaskRunner kinds 4 and 5 read it. */
    @JvmField val channelData = ChannelDataFlow(this)

    // Members the UI reads (PanelActionTask 28)
    /** No picker opens over the channel panel: none is ever open, so there is none to close. */
    fun isPickerOpen() = false

    fun closePicker() {}

    // Members the UI reads
    /** Keeps onboarding as done: startPlayback plays only then, and the next start goes straight to video. */
    suspend fun markOnboardingCompleted() {
        cacheStore.dataStore.edit { it[AppPreferences.KEY_ONBOARDING_COMPLETE.key] = true }
    }

    /**
     * OK on an onboarding step: the next step in ChallengeStep's order. The server step is shown only with several
     * servers (showServerOrSortStep, else the sort profile follows the language); PlayerBasics leads to the package check, OsdStyle
     * to the EPG load that finishes onboarding. A step without a next one retries (retryChallengeStep).
     */
    fun advanceOnboarding() {
        when (challengeStateFlow.value?.step) {
            ChallengeStep.Language -> showServerOrSortStep()
            ChallengeStep.Server -> challengeStateFlow.value = buildChallengeState(ChallengeStep.SortProfile, "", "", 0, false)
            ChallengeStep.SortProfile -> showPlayerBasicsStep()
            ChallengeStep.PlayerBasics -> startPackageCheck()
            ChallengeStep.OsdStyle -> startEpgLoading()
            else -> retryChallengeStep()
        }
    }
}

package unnamed

import androidx.media3.common.Player
import com.example.teamplayer.data.local.dao.AudioTrackPrefDao
import com.example.teamplayer.data.local.dao.ChannelPlaybackPrefsDao
import com.example.teamplayer.data.local.entity.ChannelPlaybackPrefsEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel as QueueChannel

/**
 * Starts a channel: makes it the current one, leaves archive playback and plays its live stream
 * with its own decoder, after the channel-switch delay the settings give.
 */
class ChannelPlaybackStarter(
    val player: PlaybackController,
    val streamLoader: StreamLoader,
    val channelList: ChannelListManager,
    val archive: ArchivePlaybackController,
    val profileSettings: ProfileSettingsController,
    val epg: EpgCoordinator,
    val settings: SettingsRepository,
    val prefsDao: ChannelPlaybackPrefsDao,
    val scope: CoroutineScope,
    val onStarted: () -> Unit,
) {
    @Volatile
    var job: Job? = null

    /** The decoder of the channel started last: its own, else the decoder setting. */
    @Volatile
    var decoderName = ""

    /** False when the channel is locked: it waits in pendingChannel for the PIN, as in PlayerViewModel.playChannel. */
    fun start(channel: Channel): Boolean {
        val profile = profileSettings
        if (profile.isLocked(channel) && !profile.unlocked.value) {
            profile.pendingChannel.set(channel)
            emitDroppable(profile.unlockRequests, true, profile.unlockRequestsInfo)
            return false
        }
        channelList.playChannel(channel)
        profile.onChannelStarted()
        archive.resetSession()
        epg.selectChannel(channel.epgId)
        // A session started after this call with the channel's stream (startPlayback plays the
        // restored channel itself) is not started a second time.
        val sessionBefore = player.getCurrentSession()
        job?.cancel()
        job = scope.launch {
            val playerSettings = settings.playerSettings
            if (playerSettings.rememberLastChannel.first()) {
                rememberLastChannel(channel)
            }
            val own = withContext(Dispatchers.IO) { prefsDao.get(channel.id) }?.decoderName
            decoderName = if (own.isNullOrBlank()) playerSettings.decoderMode.first() else own
            // The channel-switch delay is in milliseconds; 0 starts at once.
            val delayMs = playerSettings.channelSwitchDelay.first()
            if (delayMs > 0) {
                delay(delayMs.toLong())
            }
            val session = player.getCurrentSession()
            val state = player.player?.playbackState
            val alreadyPlaying = session != null && session !== sessionBefore &&
                session.contentKey.url == channel.streamUrl &&
                (state == Player.STATE_BUFFERING || state == Player.STATE_READY)
            if (!alreadyPlaying) {
                streamLoader.playChannel(channel, PlaybackReason.User)
            }
            onStarted()
        }
        return true
    }

    /** Under the keys PlayerViewModel.startPlayback restores the last channel from. */
    private fun rememberLastChannel(channel: Channel) {
        settings.appState.prefs.edit()
            .putString("stream_url", channel.streamUrl)
            .putString("channel_name", channel.name)
            .putLong("channel_id", channel.id)
            .putInt("channel_number", channel.number)
            .putString("channel_logo", channel.logo)
            .putString("channel_epg_id", channel.epgId)
            .putString("channel_group", channel.group)
            .putString("catchup_type", channel.catchupType)
            .putString("catchup_source", channel.catchupSource)
            .putInt("catchup_days", channel.catchupDays)
            .apply()
    }
}

/** The timer of a channel whose stream lasts a limited time: when it runs out, the channel starts again. */
class ChannelTimerController(
    val scope: CoroutineScope,
    val audioTrackPrefDao: AudioTrackPrefDao,
    val prefsDao: ChannelPlaybackPrefsDao,
    val settings: SettingsRepository,
    val channelList: ChannelListManager,
    val starter: ChannelPlaybackStarter,
    val player: PlaybackController,
    val playChannel: (Channel) -> Boolean,
) {
    @Volatile
    var job: Job? = null

    suspend fun runTimer(limitMs: Long) {
        delay(limitMs)
        channelList.currentChannel.value?.let { playChannel(it) }
    }
}

/** Applies the player settings to the running player, restarting playback where a setting needs it. */
class PlayerSettingsApplier(
    val settings: SettingsRepository,
    val player: PlaybackController,
    val starter: ChannelPlaybackStarter,
    private val restart: (Int?, Boolean, suspend () -> Unit) -> Job,
) {
    suspend fun reapply() {
        val prefs = settings.dataStore.data.first()
        val aspect = settings.playerSettings.aspectRatio.first()
        player.config = player.config.copy(
            tunneling = prefs[UiSettings.TUNNELING] ?: false,
            audioLanguage = prefs[UiSettings.AUDIO_LANGUAGE]?.takeIf { it.isNotBlank() } ?: "auto",
            preferStereo = prefs[UiSettings.PREFER_STEREO] ?: false,
            aspectMode = AspectMode.entries.firstOrNull { it.name.equals(aspect, ignoreCase = true) } ?: AspectMode.AUTO,
            audioDecoder = DecoderMode.entries.firstOrNull { it.name.equals(prefs[PanelSettings.AUDIO_DECODER], ignoreCase = true) } ?: DecoderMode.AUTO
        )
        player.subtitleLanguage = prefs[UiSettings.SUBTITLE_LANGUAGE] ?: ""
        // Matching switches the display's refresh rate where the probe finds it can.
        player.frameRateProbe.mode = if (prefs[UiSettings.FRAME_RATE_MATCHING] == true) "auto" else "off"
        player.applyConfig(starter.channelList.currentChannel.value)
    }

    fun restartPlayback(bufferMode: Int?, restartTimer: Boolean, prepare: suspend () -> Unit): Job = restart(bufferMode, restartTimer, prepare)

    /** Keeps the decoder as the current channel's own. */
    suspend fun applyDecoder(decoder: String) {
        val channel = starter.channelList.currentChannel.value
        if (channel != null) {
            val prefs = ChannelPlaybackPrefsEntity()
            prefs.channelId = channel.id
            prefs.decoderName = decoder
            withContext(Dispatchers.IO) { starter.prefsDao.put(prefs) }
        }
        starter.decoderName = decoder
    }

    /** A buffer change rebuilds the player: the running one and a pending channel start go first. */
    suspend fun prepareRestart() {
        starter.job?.cancel()
        player.release()
    }

    // The stored settings in effect from the start: dispatched, so that it follows the view model's
    // init, which puts the defaults first.
    init {
        starter.scope.launch(Dispatchers.Main) { restore() }
    }

    /**
     * Applies the stored options, the audio boost and A/V offset, the recent channels' limit and, when it differs from
     * the player's, the buffer; the player built with the defaults is rebuilt for that buffer or an audio decoder of its own.
     */
    suspend fun restore() {
        reapply()
        val prefs = settings.dataStore.data.first()
        player.setAudioBoost(prefs[UiSettings.AUDIO_BOOST] ?: 0)
        player.applySeekOffset(prefs[PanelSettings.AV_OFFSET] ?: 0)
        prefs[AppState.RECENT_LIMIT]?.let { starter.channelList.recentChannels.maxRecent = it }
        val buffer = prefs[UiSettings.BUFFER_DURATION]?.takeIf { it != player.bufferMode }
        if (buffer != null || player.config.audioDecoder != DecoderMode.AUTO) restartPlayback(buffer, false) { prepareRestart() }
    }
}

/** Channel starts, one at a time and in order; a newer request waits for the one being started. */
class ChannelSwitchQueue(scope: CoroutineScope, private val handler: suspend (PlayChannelRequest) -> Unit) {
    val requests = QueueChannel<PlayChannelRequest>(QueueChannel.CONFLATED)
    val job: Job = scope.launch { for (request in requests) handler(request) }
}

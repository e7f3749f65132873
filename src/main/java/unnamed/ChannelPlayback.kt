package unnamed

import com.example.teamplayer.data.local.dao.AudioTrackPrefDao
import com.example.teamplayer.data.local.dao.ChannelPlaybackPrefsDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel as QueueChannel

/**
 * Starts a channel: makes it the current one, leaves archive playback and plays its live stream
 * with its own decoder, after the channel-switch delay the settings give.
 */
@Suppress("UNUSED_PARAMETER")
class ChannelPlaybackStarter(
    val player: PlaybackController,
    val streamLoader: StreamLoader,
    val channelList: ProfileRepository,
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

    @Volatile
    var decoderName = ""

    fun start(channel: Channel): Boolean = false
}

/** The timer of a channel whose stream lasts a limited time: when it runs out, the channel starts again. */
@Suppress("UNUSED_PARAMETER")
class ChannelTimerController(
    val scope: CoroutineScope,
    val audioTrackPrefDao: AudioTrackPrefDao,
    val prefsDao: ChannelPlaybackPrefsDao,
    val settings: SettingsRepository,
    val channelList: ProfileRepository,
    val starter: ChannelPlaybackStarter,
    val player: PlaybackController,
    val playChannel: (Channel) -> Boolean,
) {
    @Volatile
    var job: Job? = null

    suspend fun runTimer(limitMs: Long) {}
}

/** Applies the player settings to the running player, restarting playback where a setting needs it. */
@Suppress("UNUSED_PARAMETER")
class PlayerSettingsApplier(
    val settings: SettingsRepository,
    val player: PlaybackController,
    val starter: ChannelPlaybackStarter,
    private val restart: (Int?, Boolean, suspend () -> Unit) -> Job,
) {
    suspend fun reapply() {}

    fun restartPlayback(bufferMode: Int?, restartTimer: Boolean, prepare: suspend () -> Unit): Job = restart(bufferMode, restartTimer, prepare)

    suspend fun applyDecoder(decoder: String) {}

    suspend fun prepareRestart() {}
}

/** Channel starts, one at a time and in order; a newer request waits for the one being started. */
class ChannelSwitchQueue(scope: CoroutineScope, private val handler: suspend (PlayChannelRequest) -> Unit) {
    val requests = QueueChannel<PlayChannelRequest>(QueueChannel.CONFLATED)
    val job: Job = scope.launch { for (request in requests) handler(request) }
}

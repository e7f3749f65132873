package unnamed

import com.example.teamplayer.data.local.dao.ChannelDao
import com.example.teamplayer.data.local.dao.EpgDao

/** After a successful playlist sync, makes the synced playlist the active one. */
class ChannelStateSync(private val settings: SettingsRepository, private val channels: ChannelRepository) {
    suspend fun onSyncStatus(status: Any?) {
        val playlistId = channels.syncedPlaylistId
        if (status === PlaylistSyncSuccess && playlistId != null) settings.setActivePlaylistId(playlistId)
    }
}

/** Search over channels and programmes; keeps the timers set, which its results mark. */
class ChannelSearchIndex(
    private val channelDao: ChannelDao,
    private val epgDao: EpgDao,
    private val settings: SettingsRepository,
) {
    @Volatile
    var timers: List<Any?> = emptyList()
        private set

    fun onTimersChanged(timers: List<Any?>) {
        this.timers = timers
    }
}

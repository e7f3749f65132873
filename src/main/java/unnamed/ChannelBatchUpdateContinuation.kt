package unnamed

// DataSource is the channel repository.
import unnamed.ChannelRepository as DataSource

/** Stores each channel's 1-based position in the list */
class ChannelBatchUpdateContinuation(
    private val playlistId: Long,
    private val mode: DataSource,
    private val channels: ArrayList<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        for ((index, streamId) in channels.withIndex()) {
            // For ["a", "b"], "a" gets position 1 and "b" position 2.
            mode.channelDao.updatePosition(playlistId, streamId, index + 1)
        }
    }
}

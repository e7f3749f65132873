package unnamed

/** Stores each channel's 1-based position in the list */
class SaveChannelPositions(
    private val playlistId: Long,
    private val mode: ChannelRepository,
    private val channels: ArrayList<String>
) : suspend () -> Unit {
    override suspend fun invoke() {
        for ((index, streamId) in channels.withIndex()) {
            // For ["a", "b"], "a" gets position 1 and "b" position 2.
            mode.channelDao.updatePosition(playlistId, streamId, index + 1)
        }
    }
}

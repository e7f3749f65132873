package unnamed

/** Finds channels by their number, for the digits typed on the remote. */
@Suppress("UNUSED_PARAMETER")
class ChannelNumberIndex(val channelList: ChannelListManager)

/** The channels of each group, for group lookups. */
@Suppress("UNUSED_PARAMETER")
class ChannelGroupIndex(val channelList: ChannelListManager)

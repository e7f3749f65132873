/*
 * Eight enum constants naming channel actions, with no attached behaviour.
 */
package unnamed;

public enum ChannelAction {
    SELECT_CHANNEL,
    PLAY_LIVE,
    OPEN_ARCHIVE,
    OPEN_TIMESHIFT,
    OPEN_RECORDING,
    REFRESH,
    REINIT,
    RESTORE
}

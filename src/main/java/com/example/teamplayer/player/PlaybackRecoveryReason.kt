package com.example.teamplayer.player

/**
 * Why playback is recovered and how: the source is re-prepared unless a rebuild of the player is
 * required or forced.
 */
data class PlaybackRecoveryReason(
    val reason: String,
    val requiresRebuild: Boolean = false,
    val isTransient: Boolean = false,
    val isDecoderError: Boolean = false,
    val forceRebuild: Boolean = false
) {
    /**
     * The constructor with defaults in its compiled form, as WatchdogReasons calls it: bit n of
     * defaults (n = 1 for requiresRebuild up to 4 for forceRebuild) set means that flag kept its
     * default (false); a flag given explicitly was given as true.
     */
    constructor(defaults: Int, reason: String) : this(
        reason,
        (defaults and 2) == 0,
        (defaults and 4) == 0,
        (defaults and 8) == 0,
        (defaults and 16) == 0
    )
}

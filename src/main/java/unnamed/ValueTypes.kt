package unnamed

/** A key KeyHolder wraps: equal keys have equal values. */
data class KeyValue(@JvmField val value: Any)

/**
 * How the last playback ran (LastPlaybackState.mode). Only Live is named by the code so far; the
 * other modes come with the code that saves an archive (programStartTime) or recording
 * (recordingId) state.
 */
enum class PlaybackMode { Live }

/** The result of looking a programme up; OkResult ("Ok(program=…)") is the found case. */
abstract class ProgramResult

/** A group of items with a name (NamedGroup). */
interface Group

/** The one-time set-up StaticInitHolder's static block asks for (once per class loader). */
class OneTimeInit {
    /** Nothing in the app's code needs setting up here yet. */
    fun ensureInitialized() {}

    companion object {
        @JvmField
        val current = OneTimeInit()
    }
}

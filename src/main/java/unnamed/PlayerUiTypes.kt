package unnamed

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app's screens. The order is navigateBack's: it maps each ordinal to a parent screen, and 7
 * and 8 (the help and PIN overlays) return to the screen they were opened from. No
 * screen shows LoginDetail and OnboardingDetail; they keep the ordinals that navigateBack maps.
 */
enum class ScreenId {
    Video, Osd, Categories, EpgList, Channels, Menu, Login, Help, ParentalPin, Account, LoginDetail, Server,
    SortProfile, Fund, Settings, Onboarding, Update, Language, OnboardingDetail
}

/** The onboarding steps, in the order buildChallengeState numbers them. */
enum class ChallengeStep { Language, Server, SortProfile, PlayerBasics, Loading, OsdStyle, EpgLoading, NoPackage }

data class ChallengeState(
    val step: ChallengeStep,
    val stepIndex: Int,
    val totalSteps: Int,
    val baseProgress: Int,
    val title: String,
    val message: String,
    val progress: Int,
    val inProgress: Boolean,
    val interactive: Boolean,
)

/** A row of the main menu: its icon, the id onMenuItemSelected takes, and its texts. */
data class MenuItem(val iconRes: Int, val id: String, val title: String, val description: String)

/** Describes an event stream whose events may be dropped when no collector keeps up. */
class EventLossInfo(val owner: String, val stream: String, val note: String) {
    @Volatile
    var dropped = 0L
}

/** Emits without suspending; an event that finds the buffer full is dropped and counted. */
fun <T> emitDroppable(flow: MutableSharedFlow<T>, value: T, info: EventLossInfo) {
    if (!flow.tryEmit(value)) info.dropped++
}

/** One-off effects on playback that the UI carries out. */
sealed interface PlaybackUiEffect
object ResumeEffect : PlaybackUiEffect
object PauseEffect : PlaybackUiEffect
/** The seek preview moved; the seek itself follows. */
object SeekPreviewEffect : PlaybackUiEffect

/** A channel start waiting in the ChannelSwitchQueue. */
data class PlayChannelRequest(val id: Long, val channel: Channel)

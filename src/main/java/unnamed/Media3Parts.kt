package unnamed

import java.security.SecureRandom

/** The random source of SwitchTask's session ids. */
object SecureRandomHolder {
    @JvmField
    val RANDOM = SecureRandom()
}

/**
 * The failure a timed-out player operation reports (media3's ExoTimeoutException, which is final
 * and built from an operation code, not a message).
 */
class PlayerException(message: String) : RuntimeException(message)

/** A name and its value, shown as "name: value" (SwitchTask kind 20). */
class NamedPair(@JvmField val name: String, @JvmField val value: Any?)

/** What SwitchTask's listener events 0–4 are given. */
interface WorkItem

/** What SwitchTask's identity mapping passes through. */
interface Supplied

/** What SwitchTask's kind-21 constructor is given (and ignores). */
interface ServiceContext

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/** kotlinx.coroutines' isActive and delay in the form the app's compiled suspend code calls them. */
object CoroutineUtils {
    @JvmStatic
    fun isActive(scope: CoroutineScope?): Boolean = scope?.isActive == true

    /** delay(ms) resuming continuation: Unit, or the suspended marker. */
    @JvmStatic
    fun delay(ms: Long, continuation: Continuation<Any?>): Any? =
        (suspend { kotlinx.coroutines.delay(ms) } as suspend () -> Any?).startCoroutineUninterceptedOrReturn(continuation)
}

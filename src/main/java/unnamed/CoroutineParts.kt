package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

// kotlin's and kotlinx-coroutines' types under the names the suspend-function frames and
// ChainedFlowCollector (copies of kotlinx's flow operators) use, handing on to the libraries.

/** kotlin.Result in its boxed form, as a frame hands a finished Result-returning call to its caller (value: the raw value). */
class ResultWrapper(@JvmField val value: Any?) {
    companion object {
        /** The exception of a failed call's raw form (a FailureResult), else null (kotlin's exceptionOrNull). */
        @JvmStatic
        fun exceptionOrNull(result: Any?): Throwable? = (result as? FailureResult)?.exception
    }
}


/**
 * kotlinx's FlowCollector in compiled form: emit takes the caller's frame and gives Unit or the
 * suspended marker (ChainedFlowCollector implements it).
 */
fun interface CompiledCollector {
    fun emit(value: Any?, completion: Continuation<Any?>?): Any?
}

/** kotlinx's UndispatchedContextCollector.emitRef (kind 4): emits a value to the collector. */
class EmitBlock(
    @JvmField val kind: Int,
    completion: Continuation<Any?>?,
    @JvmField val collector: CompiledCollector,
) : Function2<Any?, Any?, Any?> {
    override fun invoke(value: Any?, completion: Any?): Any? = collector.emit(value, completion as Continuation<Any?>)
}

/** kotlinx's DistinctFlowImpl (distinctUntilChanged) as its collector reads it: the key of a value and when two keys are equal. */
class DistinctFlow(@JvmField val keySelector: KeySelector, @JvmField val areEquivalent: (Any?, Any?) -> Boolean)

/** distinctUntilChangedBy's key of a value. */
fun interface KeySelector {
    fun select(value: Any?): Any?
}

/** dropWhile's predicate, a suspend (value) -> Boolean in compiled form. */
fun interface SuspendPredicate {
    fun test(value: Any?, completion: Continuation<Any?>): Any?
}

/**
 * Room's performSuspending, which its query flows run for each invalidation: the block on a
 * connection of the database, in a transaction when asked (TransactionRunner, Room's runner for
 * it). Room 2.6 has no read-only connections, so readOnly changes nothing here.
 */
object QueryRunner {
    @JvmStatic
    fun execute(completion: Continuation<Any?>, database: TransactionDatabase, readOnly: Boolean, inTransaction: Boolean, block: TransactionBlock): Any? {
        val source = database.source()
        return if (inTransaction) TransactionRunner(0, null, block, database).invoke(source, completion)
        else block.run.startCoroutineUninterceptedOrReturn(source, completion)
    }
}

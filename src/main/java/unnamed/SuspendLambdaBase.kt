package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * A suspend lambda in the compiled form the app's code is written in: invoke(value, completion)
 * runs create(completion, value).invokeSuspend(Unit), and invokeSuspend takes the raw resumption
 * value (a value or a failed Result's content) and returns a value or the suspended marker.
 * Kotlin does not let Kotlin classes override kotlin's own SuspendLambda with invokeSuspend(Any?),
 * so this runs the same resume loop over Continuation and, as an intercepted frame would, resumes
 * on the dispatcher of its context.
 */
abstract class SuspendLambdaBase(
    private val arity: Int,
    private val completion: Continuation<Any?>?
) : Continuation<Any?> {

    fun getArity(): Int = arity

    /** A fresh copy of this lambda that completes into completion, with value as its argument. */
    open fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> =
        throw UnsupportedOperationException("create(completion, value) is not implemented")

    /** One step of the lambda's body: its result, or the suspended marker. */
    abstract fun invokeSuspend(result: Any?): Any?

    override val context: CoroutineContext
        get() = completion!!.context

    override fun resumeWith(result: Result<Any?>) {
        val dispatcher = context[ContinuationInterceptor] as? CoroutineDispatcher
        val check = (dispatcher as? MainCoroutineDispatcher)?.immediate ?: dispatcher
        if (dispatcher != null && check!!.isDispatchNeeded(context)) {
            dispatcher.dispatch(context, Runnable { resume(result) })
        } else {
            resume(result)
        }
    }

    private fun resume(result: Result<Any?>) {
        val outcome: Result<Any?> = try {
            val value = invokeSuspend(result.exceptionOrNull()?.let { ResultBox.failure(it) } ?: result.getOrNull())
            if (value === COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (failure: Throwable) {
            Result.failure(failure)
        }
        completion!!.resumeWith(outcome)
    }

    /** invokeSuspend under the name DeferredAction overrides (its invokeSuspend hands on to it). */
    open fun runSuspend(result: Any?): Any? = invokeSuspend(result)
}

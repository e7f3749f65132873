/*
 * A suspend lambda that runs a block against a TransactionSource and can resume in states 1 to 4.
 * invokeSuspend turns the saved state into a step number and falls through steps 1 to 3 in order,
 * so one pass runs several steps when nothing suspends. value holds the source while it is still
 * needed and then the launch result, and startMode holds the start mode across the first two
 * waits. kind selects which body variant is built, and the launch result is what the lambda
 * returns.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Checks the source and waits on the gate when it is not ready, launches the body,
// then releases the gate if the source is still not ready afterwards.
class TransactionRunner(
    @JvmField val kind: Int,
    completion: Continuation<Any?>?,
    @JvmField val block: TransactionBlock,
    @JvmField val flow: TransactionDatabase
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Holds the start mode across the check and gate waits, and is cleared once the launch begins.
     */
    @JvmField
    var startMode: StartMode? = null

    // Keeps track of where we are in the coroutine steps
    @JvmField
    var state = 0

    /**
     * Holds the source given to create until the launch, then the launch result while the closing
     * check runs.
     */
    @JvmField
    var value: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val source = p1 as TransactionSource
        val completion = p2 as Continuation<Any?>
        return when (kind) {
            0 -> (create(completion, source) as TransactionRunner).invokeSuspend(Unit)
            else -> (create(completion, source) as TransactionRunner).invokeSuspend(Unit)
        }
    }

    /**
     * The new runner keeps kind, block and database, and takes the source as value.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (kind) {
            0 -> {
                val create = TransactionRunner(0, completion, block, flow)
                create.value = value
                create
            }
            else -> {
                val create = TransactionRunner(1, completion, block, flow)
                create.value = value
                create
            }
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        var current = result
        var mode: StartMode? = StartMode.IMMEDIATE
        val suspended = COROUTINE_SUSPENDED
        // Step of the run to continue with after resuming
        var step: Int
        lateinit var source: TransactionSource
        var launched: Any? = null

        // Each resuming state restores what its step needs and sets step, so the code below
        // continues at the right point; state 4 only needs the launch result.
        when (state) {
            0 -> {
                Checks.throwOnFailure(current)
                source = value as TransactionSource
                value = source
                startMode = mode
                state = 1
                val ready = source.check(this)
                if (ready === suspended) return suspended
                current = ready
                // When the check answers without suspending, its answer goes straight into current
                // for step 1.
                step = 1
            }
            1 -> {
                mode = startMode
                source = value as TransactionSource
                Checks.throwOnFailure(current)
                step = 1
            }
            2 -> {
                mode = startMode
                source = value as TransactionSource
                Checks.throwOnFailure(current)
                step = 2
            }
            3 -> {
                source = value as TransactionSource
                Checks.throwOnFailure(current)
                step = 3
            }
            4 -> {
                launched = value
                Checks.throwOnFailure(current)
                step = 4
            }
            5 -> {
                Checks.throwOnFailure(current)
                return current
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }

        if (step == 1) {
            // Wait on the gate while the source is not ready
            if (!(current as Boolean)) {
                // A source that is not ready makes the runner wait on the database's gate, and a
                // ready source skips the wait.
                val gate = flow.gate()
                value = source
                startMode = mode
                state = 2
                if (gate.await(this) === suspended) return suspended
            }
            step = 2
        }

        if (step == 2) {
            // kind becomes the body variant: kind 0 gives 0, and any other kind gives 1.
            val body = RunnerBody(null, block, if (kind == 0) 0 else 1)
            value = source
            startMode = null
            state = 3
            // mode is IMMEDIATE, set at the start and restored from startMode on resume. The
            // launch result stays in current and is returned at the end.
            current = source.launch(mode, body, this)
            if (current === suspended) return suspended
            step = 3
        }

        if (step == 3) {
            // value now holds the launch result, because the second check may suspend and state 4
            // reads it back.
            value = current
            state = 4
            val ready = source.check(this)
            if (ready === suspended) return suspended
            launched = current
            current = ready
        }

        // If the source is still not ready after the run, the gate is released with its key and
        // token.
        if (!(current as Boolean)) {
            val gate = flow.gate()
            gate.host.release(gate.key, gate.token)
        }
        return launched
    }
}

/*
 * One suspend lambda class serves two jobs picked by action, and create copies action so that each
 * invocation runs a fresh instance of the same job. With action 0 it waits for the mode flow's
 * value and then branches on it, using states 1, 2 and 3 to resume after the mode fetch, the
 * server start and the client connect. A failure carried in the server start result is reported,
 * not rethrown, so the lambda still completes with Unit. With action 1 it only awaits shutdown.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

// Reads the connection mode and starts the server or connects as a client; the other action shuts the connection down
class ServerConnectTask(
    @JvmField val action: Int,
    completion: Continuation<Any?>?,
    @JvmField val isServer: ServerClientMode,
) : SuspendLambdaBase(2, completion), Function2<Any?, Any?, Any?> {

    // Current state of the coroutine
    @JvmField
    var state = 0

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val scope = p1 as CoroutineScope
        val completion = p2 as Continuation<Any?>
        return when (action) {
            0 -> (create(completion, scope) as ServerConnectTask).invokeSuspend(Unit)
            else -> (create(completion, scope) as ServerConnectTask).invokeSuspend(Unit)
        }
    }

    /**
     * A new instance starts at state 0, so each invocation begins with the mode fetch or with
     * shutdown.
     */
    override fun create(completion: Continuation<Any?>?, value: Any?): Continuation<Any?> {
        return when (action) {
            0 -> ServerConnectTask(0, completion, isServer)
            else -> ServerConnectTask(1, completion, isServer)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val unit: Any? = Unit
        val suspended = COROUTINE_SUSPENDED

        return if (action == 0) {
            // mode first carries the resume result, then the fetched mode, then whatever the next
            // call resumed with.
            var mode = result
            val outcome: Any?
            when (state) {
                0, 1 -> {
                    if (state == 0) {
                        // Read the configured connection mode
                        Checks.throwOnFailure(mode)
                        val connectionMode =
                            isServer.coordinator.settings.modeFlow as Flow<Any?>
                        // State 1 is set before fetching so that a resume goes straight to the
                        // mode check.
                        state = 1
                        mode = SafeUtils.fetchMode(connectionMode, this)
                        if (mode === suspended) return suspended
                    } else {
                        Checks.throwOnFailure(mode)
                    }

                    // Check if in server mode
                    if ((mode as String?) != "server") {
                        // Not in server mode: connect as a client
                        val connectionManager = isServer.connectionManager
                        // Any mode other than exactly "server", null included, takes the client
                        // path, and state 3 then only has to finish.
                        state = 3
                        return if (connectionManager.connectClient(this) === suspended) suspended else unit
                    }

                    // Server mode: start the server on the configured port
                    val connectionManager = isServer.connectionManager
                    // The port setting's value is read as a Number and narrowed to Int before
                    // startServer.
                    val port = (isServer.portSettings.config.port.getValue() as Number).toInt()
                    state = 2
                    outcome = connectionManager.startServer(port, this)
                    if (outcome === suspended) return suspended
                }
                2 -> {
                    Checks.throwOnFailure(mode)
                    // On resume, the delivered result is cast to Outcome, and its value then goes
                    // through the same failure check as a direct return.
                    outcome = (mode as Outcome).value
                }
                3 -> {
                    Checks.throwOnFailure(mode)
                    return unit
                }
                else -> {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }

            // A failed start is only handed to ErrorReporter, and the lambda still finishes with
            // Unit.
            val error = Outcome.exceptionOrNull(outcome)
            if (error != null) {
                ErrorReporter.report(error)
            }
            unit
        } else {
            when (state) {
                0 -> {
                    // Action 1 has a single suspension point: state 1 resumes after shutdown and
                    // returns Unit.
                    Checks.throwOnFailure(result)
                    val connectionManager = isServer.connectionManager
                    state = 1
                    if (connectionManager.shutdown(this) === suspended) return suspended
                }
                1 -> Checks.throwOnFailure(result)
                else -> {
                    Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                    return null
                }
            }
            unit
        }
    }
}

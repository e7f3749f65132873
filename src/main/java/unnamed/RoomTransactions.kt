package unnamed

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.withTransaction
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

// Room's newer transaction runner (the form TransactionRunner is written in) on Room 2.6's database.

/** SQLite's transaction kinds. */
enum class StartMode { DEFERRED, IMMEDIATE, EXCLUSIVE }

/** The work run inside a transaction. */
class TransactionBlock(val run: suspend (TransactionSource) -> Any?)

/** A transaction body as the runner hands it over; kind tells the runner's two forms apart. */
class RunnerBody(completion: Continuation<Any?>?, val block: TransactionBlock, val kind: Int)

/** A database connection that runs transactions. */
class TransactionSource(private val db: RoomDatabase) {
    /** Whether a transaction is open (a Boolean). */
    fun check(completion: Continuation<Any?>): Any? = db.inTransaction()

    /** Runs the body in a transaction; Room 2.6 begins it itself, whatever the mode. */
    fun launch(mode: StartMode?, body: RunnerBody, completion: Continuation<Any?>): Any? {
        val run = suspend { db.withTransaction { body.block.run(this) } }
        return run.startCoroutineUninterceptedOrReturn(completion)
    }
}

/** The database whose invalidation tracker the runner syncs before and refreshes after a write. */
class TransactionDatabase(private val db: RoomDatabase) {
    fun gate() = TrackerGate(db.invalidationTracker)

    /** The database as a connection to run a block on (QueryRunner). */
    fun source() = TransactionSource(db)
}

/** The invalidation tracker; Room 2.6 syncs its triggers when a transaction begins. */
class TrackerGate(tracker: InvalidationTracker) {
    @JvmField val host = TrackerHost(tracker)
    @JvmField val key: () -> Unit = {}
    @JvmField val token: () -> Unit = {}

    fun await(completion: Continuation<Any?>): Any? = Unit
}

class TrackerHost(private val tracker: InvalidationTracker) {
    /** Refreshes the tracker's table versions in the background, notifying before and after. */
    fun release(onScheduled: () -> Unit, onCompleted: () -> Unit) {
        onScheduled()
        tracker.refreshVersionsAsync()
        onCompleted()
    }
}

object Failures {
    @JvmStatic
    fun illegalState(message: String): Nothing = throw IllegalStateException(message)

    /** kotlin's NoWhenBranchMatchedException for a sealed type's unknown subtype. */
    @JvmStatic
    fun noWhenBranchMatched(): Nothing = throw NoWhenBranchMatchedException()

    /** A view binding's missing view ("Missing required view with ID: …"). */
    @JvmStatic
    fun raise(message: String): Nothing = throw NullPointerException(message)
}

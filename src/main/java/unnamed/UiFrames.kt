package unnamed

import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.coroutines.Continuation
import okio.BufferedSink
import okio.Sink
import okio.blackholeSink
import okio.buffer
import java.io.IOException
import java.util.concurrent.atomic.AtomicReference

// The app types the suspend-function frames and the list collector call: their owners, in the
// compiled form the frames call them in (a suspend function takes its frame last and returns its
// value or the suspended marker).

/** The owner of FetchContinuation's suspend function fetch, which gives a kotlin Result. */
interface ItemFetcher {
    fun fetch(completion: Continuation<Any?>): Any?
}

/** The owner of RequestItemsContinuation's suspend function requestItems, which gives a kotlin Result. */
interface ItemRequester {
    fun requestItems(startTime: Long, completion: Continuation<Any?>, token: Any?, url: Any?, name: Any?): Any?
}

/** The owner of MenuProcessContinuation's suspend function process. */
interface MenuProcessor {
    fun process(input: Any?, completion: Continuation<Any?>): Any?

    companion object {
        @JvmStatic
        fun process(owner: MenuProcessor, input: Any?, completion: Continuation<Any?>): Any? = owner.process(input, completion)
    }
}

/** An item MenuProcessor.process works on, kept in MenuProcessContinuation across a suspension. */
interface StageData

/** The connection screen's view model as AwaitOwnerValue and RecordingsSyncAction read it. */
interface ConnectionViewModel {
    val store: Store

    /** Set once, from the first playback status (RecordingsSyncAction kind 5). */
    val offlineFlag: MutableStateFlow<Boolean?>

    /** Where the view model's settings are kept. */
    interface Store {
        val preferences: AppPreferences
    }
}

/** A row of a list screen: ChainedFlowCollector type 3 keys the rows by id. */
interface ListEntry {
    val id: Any?
}

/** A list screen that ChainedFlowCollector type 3 keeps in step with the list flow it collects. */
interface ListOwner {
    val store: Store
    val tracker: Tracker
    val adapter: Any?
    val view: Container

    /** Hands the list to the adapter (keyChanged: the selection key moved since the last list). */
    fun submit(adapter: Any?, list: List<*>, keyChanged: Boolean, completion: Continuation<Any?>): Any?

    interface Store {
        val config: Config
    }

    interface Config {
        val selectionKey: String?
    }

    interface Tracker {
        fun reset()
    }

    interface Container {
        val scroller: Scroller
        val flags: ChangeFlags
    }

    /** Scrolling is enabled once the first list is in; a position asked for before waits in pending. */
    interface Scroller {
        var enabled: Boolean
        val pending: Any?
        fun apply(pending: Any)
    }

    /** What changed since the container last laid out; dispatch hands it on. */
    interface ChangeFlags {
        var frozen: Boolean
        var dataChanged: Boolean
        var structureChanged: Boolean
        var requested: Boolean
        fun dispatch()
    }

    companion object {
        /** Whether the ids of the last list differ from the new ones (none yet counts as differing). */
        @JvmStatic
        fun listsDiffer(owner: ListOwner, old: List<*>?, new: List<*>): Boolean = old != new

        @JvmStatic
        fun submit(owner: ListOwner, adapter: Any?, list: List<*>, keyChanged: Boolean, completion: Continuation<Any?>): Any? =
            owner.submit(adapter, list, keyChanged, completion)
    }
}

// ---- DeferredAction: its cases' states. Nothing creates a DeferredAction, so these are only what its cases read. ----

/**
 * A disk cache as case 0 (OkHttp's DiskLruCache cleanup) reads it: OkHttp runs its own cache and cleanup, and the
 * trim (flush) and journal rebuild (refresh, once ageMs reaches 2000) are not implemented here.
 */
class CacheSession {
    @JvmField var open = false
    @JvmField var closed = false
    @JvmField var failed = false
    @JvmField var expired = false
    @JvmField var ageMs = 0L
    @JvmField var errorState: ErrorState? = null

    @Throws(IOException::class)
    fun flush(): Unit = TODO("a CacheSession's trim")

    @Throws(IOException::class)
    fun refresh(): Unit = TODO("a CacheSession's journal rebuild")
}

/** The writer a failed refresh leaves a cache with (OkHttp's blackholeSink().buffer()): what is written goes nowhere. */
class ErrorState(sink: ErrorInfo) {
    @JvmField val writer: BufferedSink = sink.buffer()
}

/** okio's blackhole sink. */
class ErrorInfo : Sink by blackholeSink()

/** Case 2's state: the owner that reloads (and holds the components), the view model, the overlays. */
class ReloadBinding(@JvmField val owner: Any, @JvmField val viewModel: Any, @JvmField val downloader: Any)

/** Holds the components of a ReloadBinding's owner. */
class ItemOwner(@JvmField val holder: Any)

/** The components: the binding case 2 reloads. */
class BindingHolder(@JvmField val binding: ReloadBinding)

/** What case 2 reloads. */
interface Downloadable {
    fun reload()
}

/** Case 3's state: the panels it refreshes. */
class PanelBinding(@JvmField val panel: Any)

/** Case 4's state: the subscription it ends (cleared after, so a second run does nothing). */
class SubscriptionHolder {
    @JvmField var subscription: Subscription? = null
}

/** An observer registered on lifecycle, with a second observer beside it and the handle case 4 clears. */
class Subscription(@JvmField val lifecycle: ObserverRegistry, @JvmField val observer: Any?) {
    @JvmField val handle = AtomicReference<Any?>(null)
}

/** Where observers are registered. */
fun interface ObserverRegistry {
    fun unregister(observer: Any)
}

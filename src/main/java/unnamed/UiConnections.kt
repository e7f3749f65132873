package unnamed

import android.content.SharedPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.cancellation.CancellationException
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

// Types of ServerConnectTask (the server/client mode) and RecordingsSyncAction (its collectors).

/** kotlin.Result as a resumed suspend call hands it: value is the raw form (a value or a failure). */
class Outcome(@JvmField val value: Any?) {
    companion object {
        /** The exception of a raw Result form; null for a value. */
        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? = try {
            Checks.throwOnFailure(value)
            null
        } catch (failure: Throwable) {
            failure
        }
    }
}

/** Reports an error the app carries on after. */
object ErrorReporter {
    fun report(error: Throwable) = ErrorLogger.log(error)
}

/**
 * The server/client mode's settings: the mode ("server" starts a server, anything else connects as a
 * client), the server a client connects to, and the port.
 */
class ConnectionSettings(settings: SettingsRepository) {
    val modeFlow: Flow<String> = settings.dataStore.data.map { it[MODE] ?: "client" }
    val hostFlow: Flow<String> = settings.dataStore.data.map { it[HOST] ?: "" }

    /** Kept in SharedPreferences: the server's start reads it at once (port.getValue()). */
    @JvmField
    val port = PortSetting(settings.prefs)

    companion object {
        @JvmField val MODE = stringPreferencesKey("connection_mode")
        @JvmField val HOST = stringPreferencesKey("connection_host")
    }
}

/** The server/client mode's port. */
class PortSetting(private val prefs: SharedPreferences) {
    fun getValue(): Int = prefs.getInt(KEY, DEFAULT)

    companion object {
        const val KEY = "connection_port"
        const val DEFAULT = 8765
    }
}

/**
 * The connection settings as ServerConnectTask reaches them: settings for the mode (as its
 * ShellCoordinator) and config for the port (as its PortSettings).
 */
class ConnectionSettingsHolder(@JvmField val settings: ConnectionSettings) {
    @JvmField
    val config = settings
}

/** The server/client mode that ServerConnectTask runs (its AnalyticsKeys): the settings and the link. */
class ServerClientMode(settings: ConnectionSettings, @JvmField val connectionManager: ConnectionManager) {
    @JvmField
    val coordinator = ConnectionSettingsHolder(settings)

    @JvmField
    val portSettings = coordinator
}

/**
 * The server/client link: as a server the app listens on a port and keeps the clients that connect;
 * as a client it connects to the server the settings name. The calls take ServerConnectTask's
 * continuation and return their value or the suspended marker.
 */
class ConnectionManager(private val settings: ConnectionSettings) {
    @Volatile
    private var server: ServerSocket? = null
    private val peers = CopyOnWriteArrayList<Socket>()

    /** Listens on port: Unit, or a failed Result's raw form when the port can't be had; an Outcome when resumed. */
    fun startServer(port: Int, continuation: Continuation<Any?>): Any? {
        val result = call(continuation) { Outcome(withContext(Dispatchers.IO) { listen(port) }) }
        // Only a resumption hands the Outcome itself; a result returned at once is its raw form.
        return if (result is Outcome) result.value else result
    }

    /** Connects to the server the settings name; none is named while the host is blank. */
    fun connectClient(continuation: Continuation<Any?>): Any? = call(continuation) {
        val host = settings.hostFlow.first()
        if (host.isNotBlank()) {
            withContext(Dispatchers.IO) {
                try {
                    peers += Socket().apply { connect(InetSocketAddress(host, settings.port.getValue()), 10_000) }
                } catch (e: IOException) {
                    ErrorReporter.report(e)
                }
            }
        }
        Unit
    }

    /** Closes the server and every connection. */
    fun shutdown(continuation: Continuation<Any?>): Any? = call(continuation) {
        withContext(Dispatchers.IO) { close() }
        Unit
    }

    private fun call(continuation: Continuation<Any?>, block: suspend () -> Any?): Any? =
        block.startCoroutineUninterceptedOrReturn(continuation)

    private fun listen(port: Int): Any? = try {
        close()
        val socket = ServerSocket(port)
        server = socket
        thread(name = "connection-server", isDaemon = true) {
            try {
                // A connection accepted while close() runs is closed here if close() has passed it by.
                while (true) socket.accept().let { peers += it; if (socket.isClosed) it.close() }
            } catch (e: IOException) {
                // The server socket was closed.
            }
        }
        Unit
    } catch (e: IOException) {
        ResultBox.failure(e)
    }

    private fun close() {
        server?.close()
        server = null
        peers.forEach { it.close() }
        peers.clear()
    }
}

/** Ends a flow's collection after the value wanted (kotlinx's AbortFlowException); owner is the collector. */
class FlowAbortedException(@JvmField val owner: Any) : CancellationException("Flow was aborted, no more elements needed")

/** The channel a zipped flow's values are relayed into (kotlinx's producer scope). */
class FlowRelay(@JvmField val downstream: SendChannel<Any?>)

/** A status that stays until the user dismisses it: the recordings are not reloaded under it. */
interface DismissibleState

/** Holds a list's current status. */
fun interface StatusHolder {
    fun current(): Any?
}

/** A recordings list that reloads itself, with its status. */
interface RecordingRepository {
    val statusHolder: StatusHolder

    fun refresh(force: Boolean)

    companion object {
        /** refresh in the static form the app's compiled callers use. */
        fun refresh(repository: RecordingRepository, force: Boolean) = repository.refresh(force)
    }
}

/** Opens a screen (the app's navigation hands on to it). */
fun interface ScreenRouter {
    fun navigateTo(screen: ScreenId)
}

/** The app's navigation, with its router. */
interface AppNavigator {
    val router: ScreenRouter
}

/** Holds the app's navigation as its controller. */
interface NavigationHost {
    val controller: AppNavigator
}

/** What asks for the parental PIN: it reaches the navigation through navHolder. */
interface PinPromptHost {
    val navHolder: NavigationHost
}

/** The episode list a screen shows. */
class EpisodeListViewModel : ViewModel() {
    val episodes = StateFlagHolder(emptyList<Any?>())
}

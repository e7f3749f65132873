package unnamed

import android.app.Application
import android.net.ConnectivityManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the device is online, as the connectivity callbacks tell. */
sealed interface ConnectivityState
object IdleConnectivity : ConnectivityState
object Online : ConnectivityState
object Offline : ConnectivityState

@Suppress("UNUSED_PARAMETER")
class NetworkMonitor(val application: Application) {
    val stateFlow = MutableStateFlow<ConnectivityState>(IdleConnectivity)
    val state: StateFlow<ConnectivityState> = stateFlow
    val registered = AtomicBoolean(false)

    @Volatile
    var job: Job? = null

    @Volatile
    var callback: ConnectivityManager.NetworkCallback? = null

    fun unregister() {}
}

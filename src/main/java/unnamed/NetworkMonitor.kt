package unnamed

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the device is online, as the connectivity callbacks tell. */
sealed interface ConnectivityState
object IdleConnectivity : ConnectivityState
object Online : ConnectivityState
object Offline : ConnectivityState

/** Follows whether a network with internet access is up, from creation until unregister(). */
class NetworkMonitor(val application: Application) {
    val stateFlow = MutableStateFlow<ConnectivityState>(IdleConnectivity)
    val state: StateFlow<ConnectivityState> = stateFlow
    val registered = AtomicBoolean(false)

    @Volatile
    var job: Job? = null

    private val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // Kept apart from callback: PlayerViewModel clears callback before it calls unregister().
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            stateFlow.value = Online
        }

        override fun onLost(network: Network) {
            if (connectivity.activeNetwork == null) stateFlow.value = Offline
        }
    }

    @Volatile
    var callback: ConnectivityManager.NetworkCallback? = networkCallback

    init {
        stateFlow.value = if (connectivity.activeNetwork != null) Online else Offline
        // registerDefaultNetworkCallback needs API 24; the app runs from 23.
        connectivity.registerNetworkCallback(NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), networkCallback)
        registered.set(true)
    }

    fun unregister() {
        // Throws IllegalArgumentException when the callback is no longer registered.
        runCatching { connectivity.unregisterNetworkCallback(networkCallback) }
    }
}

/*
 * Turns ConnectivityManager callbacks into a cold Flow of NetworkState values, and also offers
 * one-off snapshots of the active network. Each collection of networkState registers its own
 * callback for networks with internet capability. It emits a snapshot from getNetworkState right
 * after registering, then forwards callback events, and unregisters when the collector stops.
 * toNetworkType is the one mapping from capabilities to NetworkType, used by the callback and by
 * both snapshot methods. Consecutive equal states are dropped, so repeated identical capability
 * reports reach collectors only once.
 */
package com.dorrorio.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Real-time Network Connectivity Monitor
 *
 * Uses ConnectivityManager.NetworkCallback to detect network changes
 * and exposes a Flow for reactive UI updates.
 */
class NetworkMonitor(context: Context) {

    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        Log.e(TAG, "Coroutine error", throwable)
    }

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Available and Changed are data classes, so distinctUntilChanged compares them by value;
     * Unavailable and Lost are singletons, so two Lost events in a row collapse to one.
     */
    sealed class NetworkState {
        data class Available(
            val type: NetworkType,
            val isUnmetered: Boolean,
            val isValidated: Boolean,
            val bandwidth: Int = 0
        ) : NetworkState()

        object Unavailable : NetworkState()
        object Lost : NetworkState()
        data class Changed(val oldType: NetworkType?, val newType: NetworkType) : NetworkState()
    }

    /**
     * NONE comes from null capabilities or from losing the last network; UNKNOWN marks a network
     * whose transport is none of WiFi, cellular or Ethernet.
     */
    enum class NetworkType {
        WIFI, CELLULAR, ETHERNET, UNKNOWN, NONE
    }

    private val _networkState: Flow<NetworkState> = callbackFlow {
        val callback = object : ConnectivityManager.NetworkCallback() {
            // Shared by all the overrides below; it stays null until the first onAvailable or
            // onCapabilitiesChanged, so the very first network never produces a Changed event.
            private var lastType: NetworkType? = null

            // Networks reported by onAvailable and not yet lost.
            private val connectedNetworks = mutableSetOf<Network>()

            // Emits Available first and then Changed only if a different earlier type exists; for
            // example, after onLost has set NONE, a new WiFi network yields Available(WIFI, ...)
            // followed by Changed(NONE, WIFI).
            override fun onAvailable(network: Network) {
                Log.d(TAG, "Network available: $network")
                connectedNetworks.add(network)
                // Capabilities may be null here, in which case type becomes NONE and the flags and
                // bandwidth fall back to false and 0.
                val capabilities = connectivityManager.getNetworkCapabilities(network)
                val type = Companion.toNetworkType(capabilities)
                val oldType = lastType
                lastType = type

                trySend(
                    NetworkState.Available(
                        type = type,
                        isUnmetered = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                            ?: false,
                        isValidated = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                            ?: false,
                        bandwidth = capabilities?.linkDownstreamBandwidthKbps ?: 0
                    )
                )

                if (oldType != null && oldType != type) {
                    trySend(NetworkState.Changed(oldType, type))
                }
            }

            // Updates lastType without emitting Changed, so the next onAvailable compares its type
            // against the type reported here.
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities
            ) {
                Log.d(TAG, "Network capabilities changed: $networkCapabilities")
                val type = Companion.toNetworkType(networkCapabilities)
                lastType = type

                trySend(
                    NetworkState.Available(
                        type = type,
                        isUnmetered = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                        isValidated = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                        bandwidth = networkCapabilities.linkDownstreamBandwidthKbps
                    )
                )
            }

            // If another tracked network remains, it is replayed through onAvailable, which
            // re-adds it to the set and reports it as Available. That replay also emits Changed
            // when its type differs. Lost is sent only when the set is empty, and mutableSetOf
            // keeps insertion order, so the earliest still-connected network is chosen.
            override fun onLost(network: Network) {
                Log.d(TAG, "Network lost: $network")
                connectedNetworks.remove(network)
                val remaining = connectedNetworks.firstOrNull()
                if (remaining != null) {
                    onAvailable(remaining)
                    return
                }
                lastType = NetworkType.NONE
                trySend(NetworkState.Lost)
            }

            override fun onUnavailable() {
                Log.d(TAG, "Network unavailable")
                trySend(NetworkState.Unavailable)
            }
        }

        // Only networks offering NET_CAPABILITY_INTERNET reach the callback; validation is not
        // required, so an emitted Available may carry isValidated = false.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // Registering before taking the snapshot means a change that happens while the snapshot is
        // built is still delivered through the callback.
        connectivityManager.registerNetworkCallback(request, callback)

        // Emit initial state
        val currentState = getNetworkState()
        // trySend never suspends; when the flow's buffer is full the value is dropped instead of
        // blocking the caller.
        trySend(currentState)

        // Keeps the flow open until the collector cancels or completes; the catch absorbs the
        // IllegalArgumentException thrown when the callback is no longer registered.
        awaitClose {
            Log.d(TAG, "Unregistering network callback")
            try {
                connectivityManager.unregisterNetworkCallback(callback)
            } catch (e: IllegalArgumentException) {
                // Already unregistered
            }
        }
    }.distinctUntilChanged()

    val networkState: Flow<NetworkState> = _networkState

    /**
     * Reads the system's default network directly, independent of any collector, and yields only
     * Available or Unavailable, never Lost or Changed.
     */
    fun getNetworkState(): NetworkState {
        val activeNetwork = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)

        return if (activeNetwork != null && capabilities != null) {
            val type = toNetworkType(capabilities)
            NetworkState.Available(
                type = type,
                isUnmetered = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
                isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED),
                bandwidth = capabilities.linkDownstreamBandwidthKbps
            )
        } else {
            NetworkState.Unavailable
        }
    }

    /**
     * Stricter than getNetworkState: the network must offer internet and also be validated, so a
     * network with INTERNET but not yet VALIDATED counts as offline.
     */
    fun isOnline(): Boolean {
        val activeNetwork = connectivityManager.activeNetwork
            ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }

    companion object {
        private const val TAG = "NetworkMonitor"

        /**
         * Transports are checked in the order WiFi, cellular, Ethernet, so a network reporting
         * both WiFi and cellular maps to WIFI.
         */
        fun toNetworkType(capabilities: NetworkCapabilities?): NetworkType {
            if (capabilities == null) return NetworkType.NONE
            return when {
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.WIFI
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.CELLULAR
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> NetworkType.ETHERNET
                else -> NetworkType.UNKNOWN
            }
        }
    }
}

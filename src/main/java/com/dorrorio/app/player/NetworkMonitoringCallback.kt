/*
 * Connectivity callback that updates ExoPlayerManager's shared network state. When a network
 * appears it grades quality from a capability lookup and launches recoverFailedPlayers on the
 * manager's main-thread scope. A capability change re-grades from the values passed in. A loss
 * marks quality POOR.
 */
package com.dorrorio.app.player

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch

/**
 * Network monitoring callback for adaptive quality and recovery.
 * Tracks network availability, quality (bandwidth), and triggers recovery when connectivity restores.
 */
class NetworkMonitoringCallback : ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        Log.d("ExoPlayerManager", "✅ Network available: $network")
        ExoPlayerManager.updateNetworkQuality(network)
        ExoPlayerManager.managerScope.launch(RecoverFailedPlayersExceptionHandler(CoroutineExceptionHandler.Key)) { recoverFailedPlayers() }
    }

    override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
        // Uses the capabilities handed to the callback, with the same thresholds as
        // updateNetworkQuality. For example, 3,000 kbps gives MODERATE.
        val bandwidthKbps = capabilities.linkDownstreamBandwidthKbps
        ExoPlayerManager.apply {
            // Store the measured downstream bandwidth
            linkBandwidthKbps = bandwidthKbps
            networkQuality = when {
                bandwidthKbps > 10000 -> NetworkQuality.EXCELLENT
                bandwidthKbps > 5000  -> NetworkQuality.GOOD
                bandwidthKbps > 1000  -> NetworkQuality.MODERATE
                else                  -> NetworkQuality.POOR
            }
        }
        Log.d("ExoPlayerManager", "ELITE Network quality: ${ExoPlayerManager.networkQuality} (${bandwidthKbps}kbps)")
    }

    /**
     * Any lost network marks quality POOR here, even while another network is still up. No player
     * is paused.
     */
    override fun onLost(network: Network) {
        ExoPlayerManager.networkQuality = NetworkQuality.POOR
        Log.w("ExoPlayerManager", "⚠️ Network lost: $network")
    }
}

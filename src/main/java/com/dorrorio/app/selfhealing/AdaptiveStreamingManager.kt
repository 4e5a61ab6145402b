/*
 * Watches validated internet networks through a ConnectivityManager callback and a 10-second
 * polling loop, and publishes network quality, a quality level and a buffer length as StateFlows.
 * Each capability change adds a downstream kbps sample to a ten-sample window.
 * updateRecommendations averages that window, maps the average to a QualityLevel and a buffer
 * length in milliseconds, and reports it to SelfHealingSystem. Until initialize supplies a
 * ConnectivityManager, the network methods return early. shutdown unregisters the callback and
 * stops the loop.
 */
package com.dorrorio.app.selfhealing

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Keep
object AdaptiveStreamingManager {
    private const val TAG = "AdaptiveStreaming"
    
    /**
     * Null until initialize runs; every method that needs it returns early while it is null.
     */
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: NetworkQualityCallback? = null
    
    private val _networkQuality = MutableStateFlow(NetworkQuality())
    val networkQuality: StateFlow<NetworkQuality> = _networkQuality.asStateFlow()
    
    private val _recommendedQuality = MutableStateFlow(QualityLevel.AUTO)
    val recommendedQuality: StateFlow<QualityLevel> = _recommendedQuality.asStateFlow()
    
    /**
     * Starts at BUFFER_HIGH and keeps that value until the first recommendation is computed.
     */
    private val _recommendedBufferMs = MutableStateFlow(Config.BUFFER_HIGH)
    val recommendedBufferMs: StateFlow<Int> = _recommendedBufferMs.asStateFlow()
    
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and shutdown cancels only
     * the children, so the scope can still launch work after a later initialize.
     */
    private val monitorScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val lastBandwidthSample = AtomicLong(0L)
    /**
     * Written from the network callback and from the IO polling coroutine, so every access is
     * synchronized on the list itself.
     */
    private val bandwidthSamples = mutableListOf<Long>()
    
    // ═══════════════════════════════════════════════════════════════
    // INITIALIZATION
    // ═══════════════════════════════════════════════════════════════
    
    fun initialize(connectivityManager: ConnectivityManager) {
        this.connectivityManager = connectivityManager
        
        Log.i(TAG, "AdaptiveStreamingManager INITIALIZED")
        
        // Register network callback
        registerNetworkCallback()
        
        // Start bandwidth monitoring
        startPeriodicMonitoring()
    }
    
    // ═══════════════════════════════════════════════════════════════
    // NETWORK MONITORING
    // ═══════════════════════════════════════════════════════════════
    
    private fun registerNetworkCallback() {
        val cm = connectivityManager ?: return
        
        val callback = NetworkQualityCallback()
        networkCallback = callback
        // Requiring both INTERNET and VALIDATED means callbacks fire only for networks the
        // platform has validated.
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            .build()
        
        cm.registerNetworkCallback(request, callback)
    }
    
    private fun unregisterNetworkCallback() {
        val cm = connectivityManager ?: return
        networkCallback?.let { callback ->
            try {
                cm.unregisterNetworkCallback(callback)
            } catch (_: Throwable) {
                // Ignore failures
            }
        }
        networkCallback = null
    }
    
    /**
     * activeNetworkInfo and isConnectedOrConnecting are deprecated platform APIs.
     */
    @Suppress("DEPRECATION")
    private fun updateNetworkQuality() {
        val cm = connectivityManager ?: return
        // This method writes _networkQuality only for the disconnected case, since connected
        // details come from onCapabilitiesChanged; it recomputes recommendations either way.
        val network = cm.activeNetworkInfo
        
        if (network == null || !network.isConnectedOrConnecting) {
            _networkQuality.value = NetworkQuality(
                isConnected = false,
                connectionType = ConnectionType.NONE
            )
        }
        
        // Update recommendations based on current quality
        updateRecommendations()
    }
    
    /**
     * The window keeps the 10 newest samples; adding an 11th drops the oldest.
     */
    private fun recordBandwidthSample(bandwidth: Long) {
        synchronized(bandwidthSamples) {
            bandwidthSamples.add(bandwidth)
            // Keep only last 10 samples
            if (bandwidthSamples.size > 10) {
                bandwidthSamples.removeAt(0)
            }
        }
        lastBandwidthSample.set(bandwidth)
    }
    
    private fun getAverageBandwidth(): Long {
        synchronized(bandwidthSamples) {
            if (bandwidthSamples.isEmpty()) return 0L
            // Integer average in kbps, e.g. 4000, 6000 and 5000 give 5000. An empty window gives
            // 0, which maps to LOW.
            return bandwidthSamples.sum() / bandwidthSamples.size
        }
    }
    
    // ═══════════════════════════════════════════════════════════════
    // RECOMMENDATIONS
    // ═══════════════════════════════════════════════════════════════
    
    private fun updateRecommendations() {
        val quality = _networkQuality.value
        
        // With no connection, the level falls back to AUTO with the shortest buffer, whatever the
        // bandwidth history holds.
        if (!quality.isConnected) {
            _recommendedQuality.value = QualityLevel.AUTO
            _recommendedBufferMs.value = Config.BUFFER_LOW
            return
        }
        
        val avgBandwidth = getAverageBandwidth()
        
        // Determine quality level based on bandwidth
        val qualityLevel = when {
            avgBandwidth >= Config.BANDWIDTH_ULTRA -> QualityLevel.ULTRA_HD
            avgBandwidth >= Config.BANDWIDTH_HIGH -> QualityLevel.FULL_HD
            avgBandwidth >= Config.BANDWIDTH_MEDIUM -> QualityLevel.HD
            avgBandwidth >= Config.BANDWIDTH_LOW -> QualityLevel.SD
            else -> QualityLevel.LOW
        }
        
        // Determine buffer based on connection type and bandwidth
        val bufferMs = when (quality.connectionType) {
            ConnectionType.WIFI, ConnectionType.ETHERNET -> {
                if (avgBandwidth >= Config.BANDWIDTH_HIGH) Config.BUFFER_HIGH
                else if (avgBandwidth >= Config.BANDWIDTH_MEDIUM) Config.BUFFER_MEDIUM
                else Config.BUFFER_LOW
            }
            ConnectionType.CELLULAR -> Config.BUFFER_MEDIUM
            else -> Config.BUFFER_LOW
        }
        
        _recommendedQuality.value = qualityLevel
        _recommendedBufferMs.value = bufferMs
        
        Log.d(TAG, "Recommendations updated: quality=$qualityLevel, buffer=${bufferMs}ms, bandwidth=${avgBandwidth}kbps")
        
        // Report to healing system
        SelfHealingSystem.reportNetworkQuality(0, avgBandwidth.toInt())
    }
    
    /**
     * Returns the window average in kbps, not the latest sample.
     */
    fun getCurrentBandwidth(): Long = getAverageBandwidth()
    
    // ═══════════════════════════════════════════════════════════════
    // PERIODIC MONITORING
    // ═══════════════════════════════════════════════════════════════
    
    private fun startPeriodicMonitoring() {
        // Polls on the IO dispatcher until shutdown cancels the children; delay is where
        // cancellation takes effect.
        monitorScope.launch {
            while (coroutineContext.isActive) {
                updateNetworkQuality()
                delay(10000) // Update every 10 seconds
            }
        }
    }
    
    // ═══════════════════════════════════════════════════════════════
    // NETWORK CALLBACK
    // ═══════════════════════════════════════════════════════════════
    
    class NetworkQualityCallback : ConnectivityManager.NetworkCallback() {
        // Networks reported by onAvailable and not yet lost.
        private val connectedNetworks = mutableSetOf<Network>()

        /**
         * The network is recorded so that onLost can tell whether any tracked network remains.
         */
        override fun onAvailable(network: Network) {
            Log.d(TAG, "Network available: $network")
            connectedNetworks.add(network)
            updateNetworkQuality()
        }
        
        override fun onCapabilitiesChanged(
            network: Network,
            capabilities: NetworkCapabilities
        ) {
            // Each capability change adds one sample, so the window reflects the last 10 reports
            // rather than a fixed span of time.
            val downloadKbps = capabilities.linkDownstreamBandwidthKbps
            val uploadKbps = capabilities.linkUpstreamBandwidthKbps
            
            Log.d(TAG, "Network capabilities: down=$downloadKbps kbps, up=$uploadKbps kbps")
            
            // Transports are checked in order, so a network reporting both Wi-Fi and cellular
            // counts as WIFI.
            _networkQuality.value = NetworkQuality(
                isConnected = true,
                connectionType = when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> ConnectionType.WIFI
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> ConnectionType.ETHERNET
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> ConnectionType.CELLULAR
                    else -> ConnectionType.UNKNOWN
                },
                downlinkBandwidthKbps = downloadKbps,
                uplinkBandwidthKbps = uploadKbps
            )
            
            recordBandwidthSample(downloadKbps.toLong())
            updateRecommendations()
        }
        
        override fun onLost(network: Network) {
            Log.w(TAG, "Network lost: $network")
            connectedNetworks.remove(network)
            // Losing one of several tracked networks keeps the current quality; only losing the
            // last one marks the device disconnected.
            if (connectedNetworks.isNotEmpty()) return
            _networkQuality.value = NetworkQuality(
                isConnected = false,
                connectionType = ConnectionType.NONE
            )
            updateRecommendations()
        }
    }
    
    // ═══════════════════════════════════════════════════════════════
    // UTILITIES
    // ═══════════════════════════════════════════════════════════════
    
    fun shouldIncreaseBuffer(): Boolean {
        val quality = _networkQuality.value
        // True when offline or on cellular, matching the cases where updateRecommendations gives
        // no high buffer.
        return !quality.isConnected || quality.connectionType == ConnectionType.CELLULAR
    }
    
    fun shouldReduceQuality(): Boolean {
        val quality = _networkQuality.value
        // An empty window averages 0, so this is true until enough bandwidth is sampled to reach
        // 3000 kbps.
        return !quality.isConnected || getAverageBandwidth() < Config.BANDWIDTH_MEDIUM
    }
    
    /**
     * The StateFlows keep their last values after shutdown.
     */
    fun shutdown() {
        unregisterNetworkCallback()
        monitorScope.coroutineContext.cancelChildren()
        Log.i(TAG, "AdaptiveStreamingManager SHUTDOWN")
    }

    /**
     * Buffer lengths are in milliseconds and bandwidth thresholds are in kbps, compared against
     * linkDownstreamBandwidthKbps averages.
     */
    object Config {
        const val BUFFER_LOW = 10000      // 10 seconds
        const val BUFFER_MEDIUM = 20000   // 20 seconds
        const val BUFFER_HIGH = 30000     // 30 seconds
        const val BUFFER_ULTRA = 60000        // 60 seconds
        
        // ═══════════════════════════════════════════════════════════════
        // QUALITY THRESHOLDS (kbps)
        // ═══════════════════════════════════════════════════════════════
        
        const val BANDWIDTH_LOW = 1000      // 1 Mbps
        const val BANDWIDTH_MEDIUM = 3000   // 3 Mbps
        const val BANDWIDTH_HIGH = 5000     // 5 Mbps
        const val BANDWIDTH_ULTRA = 10000   // 10 Mbps
    }

}

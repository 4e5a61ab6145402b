/*
 * Immutable snapshot of connectivity, link type, up and down bandwidth and latency, defaulting to
 * disconnected with zeros.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
data class NetworkQuality(
    val isConnected: Boolean = false,
    val connectionType: ConnectionType = ConnectionType.NONE,
    val downlinkBandwidthKbps: Int = 0,
    val uplinkBandwidthKbps: Int = 0,
    val latencyMs: Long = 0L
)

/*
 * Immutable timestamped sample of latency, bandwidth and a quality score.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
data class NetworkState(
    val latencyMs: Long = 0L,
    val bandwidthKbps: Int = 0,
    val qualityScore: Int = 100,
    val timestamp: Long = System.currentTimeMillis()
)

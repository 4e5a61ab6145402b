/*
 * Captures the health states of the system, ANR, memory, network and player, with recovery attempt
 * counts per key, at one timestamp.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
data class DiagnosticsSnapshot(
    val systemHealth: SystemHealth,
    val anrState: AnrState,
    val memoryState: MemoryState,
    val networkState: NetworkState,
    val playerState: PlayerHealthState,
    val recoveryAttempts: Map<String, Int>,
    val timestamp: Long
)

package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/**
 * Overall system health snapshot.
 */
@Keep
data class SystemHealth(
    val score: Int = 100,
    val status: HealthStatus = HealthStatus.HEALTHY,
    val memoryPressure: MemoryPressure = MemoryPressure.NORMAL,
    val lastRecoveryAction: String? = null,
    val lastRecoveryTime: Long = 0L,
    val timestamp: Long = System.currentTimeMillis()
)

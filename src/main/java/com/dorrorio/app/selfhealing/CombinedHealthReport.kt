package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/** Combined health report data */
@Keep
data class CombinedHealthReport(
    val systemHealth: SystemHealth,
    val memoryState: MemoryState,
    val networkState: NetworkState,
    val networkQuality: NetworkQuality
)

package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/**
 * Memory state snapshot
 */
@Keep
data class MemoryState(
    val usedMemoryMb: Long = 0,
    val maxMemoryMb: Long = 0,
    val usageRatio: Float = 0f,
    val isWarning: Boolean = false,
    val isCritical: Boolean = false,
    val timestamp: Long = System.currentTimeMillis()
)

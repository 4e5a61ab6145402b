/*
 * Immutable record of ANR risk, block duration and its creation time.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
data class AnrState(val isAnrRisk: Boolean = false, val blockDurationMs: Long = 0, val timestamp: Long = System.currentTimeMillis())

/*
 * Immutable per-player error snapshot; since every property is a val, change it with copy().
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
data class PlayerHealthState(
    val playerId: String = "",
    val errorCount: Int = 0,
    val lastError: String? = null,
    val lastErrorTime: Long = 0,
    val needsRecovery: Boolean = false
)

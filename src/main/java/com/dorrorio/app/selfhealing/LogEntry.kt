package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/**
 * A single log entry.
 */
@Keep
data class LogEntry(
    val timestamp: Long,
    val category: LogCategory,
    val severity: LogSeverity,
    val message: String,
    val throwable: String? = null,
)

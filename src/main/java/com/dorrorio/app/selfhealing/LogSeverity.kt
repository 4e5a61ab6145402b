package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/**
 * Severity level for a log entry.
 */
@Keep
enum class LogSeverity {
    /**
     * Declared from least to most severe, so ordinal order matches severity.
     */
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
}

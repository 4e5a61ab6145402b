/*
 * Names three memory pressure levels; @Keep preserves the enum under code shrinking.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/**
 * Memory pressure level
 */
@Keep
enum class MemoryPressure {
    NORMAL,
    WARNING,
    CRITICAL
}

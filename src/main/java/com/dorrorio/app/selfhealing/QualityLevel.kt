package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

/**
 * Quality levels, each with a label and minimum resolution.
 */
@Keep
enum class QualityLevel(val label: String, val minWidth: Int, val minHeight: Int) {
    LOW("240p", 426, 240),
    SD("480p", 854, 480),
    HD("720p", 1280, 720),
    FULL_HD("1080p", 1920, 1080),
    ULTRA_HD("4K", 3840, 2160),
    /**
     * Zero minimums mean any resolution satisfies AUTO.
     */
    AUTO("Auto", 0, 0)
}

/*
 * Immutable value that holds total frames, dropped frames and a drop rate.
 */
package com.dorrorio.app.selfhealing

import androidx.annotation.Keep

@Keep
data class FrameStats(
    val totalFrames: Int,
    val droppedFrames: Int,
    val dropRate: Float
)

/*
 * Player buffer settings in milliseconds; by default minimum and maximum are both 100 s, with no
 * back buffer.
 */
package com.dorrorio.app.player

data class BufferConfig(
    val minBufferMs: Int = 100000,
    val maxBufferMs: Int = 100000,
    val bufferForPlaybackMs: Int = 5000,
    val bufferForPlaybackAfterRebufferMs: Int = 10000,
    val backBufferDurationMs: Int = 0,
    val prioritizeTimeOverSizeThresholds: Boolean = true,
    val targetBufferBytes: Long = -1L
)

/*
 * Measures time since the last playback progress to decide whether playback is stalled, and counts
 * stalls and recoveries. onStallDetected also forwards to AdaptiveBitrateHealer.reportStall, so
 * buffer stalls lower the height ceiling there. onRecovered counts the recovery and resets the
 * progress clock.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.atomic.AtomicLong

/**
 * ═══════════════════════════════════════════════════════════════
 *  BufferHealingEngine — buffer auto-healing
 *  Suit la progression de lecture et compte les stalls et récupérations.
 * ═══════════════════════════════════════════════════════════════
 */
object BufferHealingEngine {

    private const val TAG = "BufferHealingEngine"
    /**
     * A stall needs strictly more than 30000 ms without progress.
     */
    private const val STALL_THRESHOLD_MS = 30_000L  // 30 s sans progression = stall

    /**
     * Starts at object initialisation, so isStalled stays false for the first 30 s even if no
     * progress is ever reported.
     */
    private val lastProgressTime = AtomicLong(System.currentTimeMillis())
    private val totalStalls      = AtomicLong(0)
    private val totalRecoveries  = AtomicLong(0)

    fun reportPlaybackProgress() { lastProgressTime.set(System.currentTimeMillis()) }
    fun onStallDetected() {
        totalStalls.incrementAndGet()
        runCatching { AdaptiveBitrateHealer.reportStall(); DiagnosticsLogger.log(LogCategory.PLAYER, LogSeverity.WARNING, "Buffer stall detected (total=${totalStalls.get()})") }
            .onFailure { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", it) }
    }
    fun onRecovered() { totalRecoveries.incrementAndGet(); reportPlaybackProgress() }

    /**
     * Example: last progress 31 s ago gives true, while exactly 30 s gives false.
     */
    fun isStalled() = System.currentTimeMillis() - lastProgressTime.get() > STALL_THRESHOLD_MS
    fun stallDurationMs() = System.currentTimeMillis() - lastProgressTime.get()
    fun stats() = "stalls=${totalStalls.get()} recoveries=${totalRecoveries.get()}"
}

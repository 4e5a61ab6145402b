/*
 * Collects bandwidth, buffer-health and stall reports into shared atomic counters and turns them
 * into a ceiling on video height and bitrate. The report methods only write state.
 * recommendedMaxHeight reads that state, picks a height tier from bandwidth, tightens it with the
 * buffer, stall and PerformanceGovernor device caps, and counts a switch whenever the result
 * differs from the last one. recommendedMaxBitrate uses bandwidth alone. Each counter is a
 * separate atomic, so one recommendation can combine reports that arrived at different moments.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * ═══════════════════════════════════════════════════════════════
 *  AdaptiveBitrateHealer — auto-switch ABR : bande passante,
 *  santé du buffer, stalls et contraintes de l'appareil.
 * ═══════════════════════════════════════════════════════════════
 */
object AdaptiveBitrateHealer {

    private const val TAG = "AdaptiveBitrateHealer"

    private val lastBandwidthBps   = AtomicLong(0)
    private val lastBufferHealthPct = AtomicInteger(100)
    private val recentStalls       = AtomicInteger(0)
    private val totalSwitches      = AtomicLong(0)
    /**
     * Holds the last height returned by recommendedMaxHeight, starting at 1080, and is what a new
     * result is compared against to count switches.
     */
    private val currentMaxHeight   = AtomicInteger(1080)

    fun reportBandwidth(bitsPerSecond: Long) { lastBandwidthBps.set(bitsPerSecond) }
    /**
     * Out-of-range input is clamped, e.g. 130 becomes 100 and -5 becomes 0.
     */
    fun reportBufferHealth(percent: Int) { lastBufferHealthPct.set(percent.coerceIn(0, 100)) }
    fun reportStall() {
        recentStalls.incrementAndGet()
        runCatching { DiagnosticsLogger.log(LogCategory.PLAYER, LogSeverity.WARNING, "ABR: stall reported (total=${recentStalls.get()})") }
            .onFailure { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", it) }
    }

    /**
     * Each successful segment removes one stall and never goes below zero, so after 3 stalls,
     * three successes bring the count back to 0.
     */
    fun onSegmentSuccess() {
        val s = recentStalls.get()
        if (s > 0) recentStalls.set(s - 1)
    }

    fun recommendedMaxBitrate(): Int {
        val bw = lastBandwidthBps.get()
        return when {
            // Zero means no bandwidth report since start or reset; it gets a generous 8 Mbps
            // ceiling rather than the lowest tier.
            bw == 0L         -> 8_000_000
            bw < 1_500_000L  -> 1_200_000
            bw < 3_000_000L  -> 2_500_000
            bw < 6_000_000L  -> 5_000_000
            bw < 15_000_000L -> 10_000_000
            else             -> 20_000_000
        }
    }

    fun recommendedMaxHeight(): Int {
        val bw      = lastBandwidthBps.get()
        val bufPct  = lastBufferHealthPct.get()
        val stalls  = recentStalls.get()

        // Example: bw 4_000_000 gives 1080, buffer at 40% keeps 1080, and 3 stalls then cap it to
        // 720.
        var maxH = when {
            bw == 0L         -> 1080
            bw < 1_500_000L  -> 480
            bw < 3_000_000L  -> 720
            bw < 6_000_000L  -> 1080
            bw < 15_000_000L -> 1440
            else             -> 2160
        }

        // ── Buffer health caps resolution ──
        if (bufPct < 30) maxH = minOf(maxH, 720)
        else if (bufPct < 50) maxH = minOf(maxH, 1080)

        // ── Repeated stalls force caps ──
        if (stalls >= 3) maxH = minOf(maxH, 720)
        // Every cap goes through minOf, so these steps can only lower the bandwidth tier, never
        // raise it.
        if (stalls >= 6) maxH = minOf(maxH, 480)

        // ── Device-level constraint ──
        runCatching { maxH = minOf(maxH, PerformanceGovernor.recommendedVideoMaxHeight()) }
            .onFailure { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", it) }

        // getAndSet stores the new ceiling and yields the old one in a single step, so
        // totalSwitches grows only on real changes.
        val prev = currentMaxHeight.getAndSet(maxH)
        if (prev != maxH) {
            totalSwitches.incrementAndGet()
            Log.i(TAG, "ABR height: $prev → $maxH (bw=$bw buf=$bufPct stalls=$stalls)")
        }
        return maxH
    }

    /**
     * currentMaxHeight is left as it was, so the next recommendation is still compared against the
     * ceiling from before the reset.
     */
    fun reset() {
        lastBandwidthBps.set(0)
        lastBufferHealthPct.set(100)
        recentStalls.set(0)
        totalSwitches.set(0)
    }

    fun stats(): String =
        "height=${currentMaxHeight.get()} bw=${lastBandwidthBps.get()} buf=${lastBufferHealthPct.get()}% stalls=${recentStalls.get()} switches=${totalSwitches.get()}"
}

/*
 * Turns playback events from the record methods into a regular health verdict for a stream.
 * Callers feed bounded, thread-safe histories of rebuffer and smooth samples, bandwidth readings,
 * stall timestamps and frame-drop counts. A coroutine launched by start() reruns analyzeAndPredict
 * every two seconds on the Default dispatcher. Each cycle derives rates and a bandwidth trend,
 * picks a StreamHealth, builds a PredictionResult with recommended bitrate and buffer changes, and
 * publishes it through currentHealth and currentPrediction. onPredictionChanged fires only when
 * health changes, while onProactiveActionRecommended fires on every cycle spent in WARNING or
 * CRITICAL.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Predicts stream issues before they become visible
 * Uses pattern analysis, bandwidth trends, and buffer metrics
 */
object StreamHealthPredictor {
    private const val TAG = "StreamHealthPredictor"
    
    /**
     * Count of outstanding start() calls: only the first start launches the monitor, and only the
     * matching last stop() cancels it.
     */
    private val started = AtomicInteger(0)
    /**
     * With a SupervisorJob parent, a failing monitor coroutine does not cancel the scope, so later
     * start() calls can still launch into it.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var monitorJob: Job? = null
    
    // Metrics history for prediction
    private val rebufferHistory = ConcurrentLinkedQueue<Boolean>()
    /**
     * Each history is a FIFO that is trimmed right after every offer, so it holds only the newest
     * entries up to its cap.
     */
    private val bandwidthHistory = ConcurrentLinkedQueue<Long>()
    /**
     * Holds wall-clock timestamps of stalls, not durations; calculateStallFrequency counts those
     * inside the last 30 seconds.
     */
    private val stallHistory = ConcurrentLinkedQueue<Long>()
    private val frameDropHistory = ConcurrentLinkedQueue<Int>()
    
    // Statistics
    private val totalPlaybackTime = AtomicLong(0)
    private val totalRebufferTime = AtomicLong(0)
    private val totalStalls = AtomicInteger(0)
    /**
     * Wall-clock time of the most recent completed prediction cycle.
     */
    private val lastPrediction = AtomicLong(0)
    
    // Prediction thresholds
    private const val REBUFFER_HISTORY_SIZE = 20
    private const val BANDWIDTH_HISTORY_SIZE = 30
    private const val STALL_HISTORY_SIZE = 15
    /**
     * Compared with the share of true samples: with 20 samples, 3 rebuffers give 0.15 (WARNING)
     * and 6 give 0.30 (CRITICAL).
     */
    private const val REBUFFER_RATE_WARNING = 0.15f
    private const val REBUFFER_RATE_CRITICAL = 0.30f
    /**
     * Compared with the negated trend, so a newer-half bandwidth average 40% or more below the
     * older half counts as critical.
     */
    private const val BANDWIDTH_DROP_THRESHOLD = 0.4f
    private const val STALL_FREQUENCY_WARNING = 3
    
    // Current predicted stream health
    enum class StreamHealth {
        EXCELLENT,    // No issues expected
        GOOD,         // Minor concerns, monitoring
        WARNING,      // Potential issues, proactive action recommended
        CRITICAL      // Imminent degradation, immediate action needed
    }
    
    @Volatile var currentHealth: StreamHealth = StreamHealth.EXCELLENT
        private set
    
    /**
     * Start continuous health monitoring
     */
    fun start() {
        // getAndIncrement returns the previous count, so a second start() only bumps the counter
        // and the one running loop serves both callers.
        if (started.getAndIncrement() > 0) return
        
        monitorJob = scope.launch {
            Log.i(TAG, "StreamHealthPredictor started")
            while (isActive) {
                try {
                    // Exceptions are caught per cycle so one failed computation does not end the
                    // loop; delay sits outside the try, so cancellation from stop() still ends the
                    // coroutine.
                    analyzeAndPredict()
                } catch (e: Exception) {
                    Log.e(TAG, "Prediction cycle failed: ${e.message}")
                }
                delay(2000) // Check every 2 seconds
            }
        }
    }
    
    /**
     * Stop monitoring
     */
    fun stop() {
        // Decrements first, so after two starts the first stop only lowers the count to one and
        // leaves monitoring running.
        if (started.decrementAndGet() > 0) return
        monitorJob?.cancel()
        monitorJob = null
        Log.i(TAG, "StreamHealthPredictor stopped")
    }
    
    /**
     * Record rebuffer event
     */
    fun recordRebuffer(durationMs: Long) {
        rebufferHistory.offer(true)
        // Trimming after the offer makes the window slide: the 21st sample evicts the oldest one.
        while (rebufferHistory.size > REBUFFER_HISTORY_SIZE) {
            rebufferHistory.poll()
        }
        // This total keeps growing across window trims and is cleared only by reset.
        totalRebufferTime.addAndGet(durationMs)
        
        Log.d(TAG, "Rebuffer recorded: ${durationMs}ms, total rebuffer time: ${totalRebufferTime.get()}ms")
    }
    
    /**
     * Record smooth playback period
     */
    fun recordSmoothPlayback() {
        // Smooth samples dilute the rebuffer rate, so how often callers report them sets the
        // denominator of calculateRebufferRate.
        rebufferHistory.offer(false)
        while (rebufferHistory.size > REBUFFER_HISTORY_SIZE) {
            rebufferHistory.poll()
        }
    }
    
    /**
     * Record bandwidth measurement
     */
    fun recordBandwidth(bandwidthKbps: Long) {
        bandwidthHistory.offer(bandwidthKbps)
        while (bandwidthHistory.size > BANDWIDTH_HISTORY_SIZE) {
            bandwidthHistory.poll()
        }
    }
    
    /**
     * Record stall event
     */
    fun recordStall() {
        // Stores the time the stall was reported, so the 30-second window is measured from when it
        // was recorded.
        val now = System.currentTimeMillis()
        stallHistory.offer(now)
        while (stallHistory.size > STALL_HISTORY_SIZE) {
            stallHistory.poll()
        }
        totalStalls.incrementAndGet()
        
        Log.i(TAG, "Stall recorded, total stalls: ${totalStalls.get()}")
    }
    
    /**
     * Record frame drop count
     */
    fun recordFrameDrops(count: Int) {
        frameDropHistory.offer(count)
        // Capped at the same 20-entry size as the rebuffer history.
        while (frameDropHistory.size > REBUFFER_HISTORY_SIZE) {
            frameDropHistory.poll()
        }
    }
    
    /**
     * Update total playback time
     */
    fun updatePlaybackTime(totalMs: Long) {
        // Overwrites rather than adds, so callers pass a running total.
        totalPlaybackTime.set(totalMs)
    }
    
    /**
     * Main analysis and prediction logic
     */
    private fun analyzeAndPredict() {
        // Calculate current metrics
        val rebufferRate = calculateRebufferRate()
        val bandwidthTrend = analyzeBandwidthTrend()
        val stallFrequency = calculateStallFrequency()
        val frameDropRate = calculateFrameDropRate()
        
        // Predict imminent issues
        val rebufferProbability = estimateRebufferProbability(rebufferRate, bandwidthTrend)
        val stallProbability = estimateStallProbability(stallFrequency, bandwidthTrend)
        
        // Determine health status
        val newHealth = when {
            // Conditions are tested from CRITICAL down, so a 0.35 rebuffer rate gives CRITICAL
            // even when the stall count also meets WARNING.
            rebufferRate >= REBUFFER_RATE_CRITICAL || bandwidthTrend <= -BANDWIDTH_DROP_THRESHOLD -> StreamHealth.CRITICAL
            rebufferRate >= REBUFFER_RATE_WARNING || stallFrequency >= STALL_FREQUENCY_WARNING -> StreamHealth.WARNING
            // The test is strictly greater than 0.05, so one rebuffer in 20 samples (0.05) stays
            // EXCELLENT while two (0.10) give GOOD; a trend of -0.25 alone also gives GOOD.
            rebufferRate > 0.05f || bandwidthTrend <= -0.2f -> StreamHealth.GOOD
            else -> StreamHealth.EXCELLENT
        }
        
        // Calculate predicted bitrate drop
        val predictedBitrateDrop = calculateBitrateDrop(newHealth, bandwidthTrend)
        
        // Calculate optimal buffer increase
        val optimalBufferIncrease = calculateBufferIncrease(newHealth, rebufferRate)
        
        // Estimate time to issue (if warning/critical)
        val timeToIssue = estimateTimeToIssue(newHealth, bandwidthTrend, stallFrequency)
        
        // Confidence based on data availability
        val confidence = calculateConfidence()
        
        val prediction = PredictionResult(
            health = newHealth,
            rebufferProbability = rebufferProbability,
            stallProbability = stallProbability,
            recommendedBitrateDrop = predictedBitrateDrop,
            recommendedBufferIncrease = optimalBufferIncrease,
            timeToIssue = timeToIssue,
            confidence = confidence
        )
        
        val oldHealth = currentHealth
        // currentHealth and currentPrediction are separate volatile writes, so a reader may
        // briefly see the new health next to the previous prediction.
        currentHealth = newHealth
        currentPrediction = prediction
        lastPrediction.set(System.currentTimeMillis())
        
        // Notify on significant changes
        if (oldHealth != newHealth) {
            Log.i(TAG, "Stream health changed: $oldHealth -> $newHealth " +
                "(rebuffer=${(rebufferProbability * 100).toInt()}%, stall=${(stallProbability * 100).toInt()}%)")
            // Runs on the monitor coroutine's Default-dispatcher thread, so a listener that
            // touches UI has to switch to the main thread itself.
            onPredictionChanged?.invoke(prediction)
        }
        
        // Trigger proactive actions for warning/critical states
        if (newHealth == StreamHealth.WARNING || newHealth == StreamHealth.CRITICAL) {
            // Unlike the change listener, this fires on every two-second cycle for as long as
            // health stays at WARNING or CRITICAL.
            triggerProactiveAction(prediction)
        }
    }
    
    /**
     * Calculate the share of recorded playback samples that were rebuffers
     */
    private fun calculateRebufferRate(): Float {
        // Snapshots the queue so that the count and the size come from the same contents while
        // recorders keep writing.
        val history = rebufferHistory.toList()
        if (history.isEmpty()) return 0f
        val rebufferCount = history.count { it }
        // For example, 4 rebuffers among 16 samples give 0.25.
        return rebufferCount.toFloat() / history.size
    }
    
    /**
     * Analyze bandwidth trend (increasing, decreasing, stable)
     * Returns the relative change of the newer half's average over the older half's
     */
    private fun analyzeBandwidthTrend(): Float {
        val history = bandwidthHistory.toList()
        // Fewer than five readings give a neutral trend of 0.
        if (history.size < 5) return 0f
        
        // Both halves get size / 2 entries, so with an odd count the middle reading is left out:
        // with 7 readings, entries 0–2 are older and 4–6 are newer.
        val recent = history.takeLast(history.size / 2)
        val older = history.take(history.size / 2)
        
        val recentAvg = recent.average()
        val olderAvg = older.average()
        
        // For example, an older average of 1000 and a newer one of 550 give -0.45, past the -0.4
        // critical threshold; a zero older average returns 0 instead of dividing.
        return if (olderAvg > 0) {
            ((recentAvg - olderAvg) / olderAvg).toFloat()
        } else 0f
    }
    
    /**
     * Calculate stalls in recent time window (last 30 seconds)
     */
    private fun calculateStallFrequency(): Int {
        val now = System.currentTimeMillis()
        val windowMs = 30000L
        // The history keeps at most 15 timestamps, so the result never exceeds 15.
        return stallHistory.count { it > now - windowMs }
    }
    
    /**
     * Calculate average frame drop rate
     */
    private fun calculateFrameDropRate(): Float {
        val history = frameDropHistory.toList()
        if (history.isEmpty()) return 0f
        // Mean of the stored per-report counts; an empty history yields 0.
        return history.average().toFloat()
    }
    
    /**
     * Estimate probability of rebuffering
     */
    private fun estimateRebufferProbability(rebufferRate: Float, bandwidthTrend: Float): Float {
        var probability = rebufferRate
        
        // Factor in bandwidth trend
        if (bandwidthTrend < 0) {
            // Only a falling trend adds risk: a rate of 0.10 with a trend of -0.5 gives 0.10 +
            // 0.25 = 0.35, while a rising trend leaves the rate as it is.
            probability += (-bandwidthTrend) * 0.5f
        }
        
        return probability.coerceAtLeast(0f)
    }
    
    /**
     * Estimate probability of stall
     */
    private fun estimateStallProbability(stallFrequency: Int, bandwidthTrend: Float): Float {
        // Each stall in the last 30 seconds adds 0.1; two stalls with a -0.5 trend give 0.2 + 0.15
        // = 0.35.
        val baseProb = stallFrequency * 0.1f
        var probability = baseProb
        
        if (bandwidthTrend < 0) {
            probability += (-bandwidthTrend) * 0.3f
        }
        
        return probability.coerceAtLeast(0f)
    }
    
    /**
     * Calculate recommended bitrate drop percentage
     */
    private fun calculateBitrateDrop(health: StreamHealth, bandwidthTrend: Float): Int {
        return when (health) {
            StreamHealth.CRITICAL -> 40
            // Within WARNING, a fall steeper than -0.3 raises the drop from 20 to 30 percent.
            StreamHealth.WARNING -> if (bandwidthTrend < -0.3f) 30 else 20
            StreamHealth.GOOD -> 10
            StreamHealth.EXCELLENT -> 0
        }
    }
    
    /**
     * Calculate recommended buffer increase percentage
     */
    private fun calculateBufferIncrease(health: StreamHealth, rebufferRate: Float): Int {
        return when (health) {
            StreamHealth.CRITICAL -> 50
            // Within WARNING, a rebuffer share above 0.2 asks for 40 percent more buffer instead
            // of 20.
            StreamHealth.WARNING -> if (rebufferRate > 0.2f) 40 else 20
            StreamHealth.GOOD -> 10
            StreamHealth.EXCELLENT -> 0
        }
    }
    
    /**
     * Estimate time until potential issue (milliseconds)
     */
    private fun estimateTimeToIssue(health: StreamHealth, bandwidthTrend: Float, stallFrequency: Int): Long {
        return when (health) {
            StreamHealth.CRITICAL -> 0L // Already happening
            // For WARNING, 3 recent stalls give 10000 - 6000 = 4000 ms, and five or more stalls
            // clamp the result to 0.
            StreamHealth.WARNING -> {
                (10000L - stallFrequency * 2000L).coerceAtLeast(0L) // 10 seconds minus 2 seconds per recent stall
            }
            StreamHealth.GOOD -> {
                (30000L - stallFrequency * 2000L).coerceAtLeast(0L) // 30 seconds minus 2 seconds per recent stall
            }
            // Long.MAX_VALUE marks that no issue is expected; adding any time to it would
            // overflow.
            StreamHealth.EXCELLENT -> Long.MAX_VALUE // No issue expected
        }
    }
    
    /**
     * Calculate prediction confidence based on data availability
     */
    private fun calculateConfidence(): Float {
        val rebufferCount = rebufferHistory.size
        val bandwidthCount = bandwidthHistory.size
        
        // Each ratio is at most 1 because the queues are capped at these constants. For example,
        // 10 rebuffer samples and 6 bandwidth readings give (0.5 + 0.2) / 2 = 0.35, and any result
        // below 0.3 is raised to 0.3.
        val rebufferRatio = rebufferCount.toFloat() / REBUFFER_HISTORY_SIZE
        val bandwidthRatio = bandwidthCount.toFloat() / BANDWIDTH_HISTORY_SIZE
        
        return ((rebufferRatio + bandwidthRatio) / 2f).coerceAtLeast(0.3f)
    }
    
    /**
     * Trigger proactive actions based on prediction
     */
    private fun triggerProactiveAction(prediction: PredictionResult) {
        // The first matching rule wins. This runs only for WARNING (drop of 20 or 30) and CRITICAL
        // (drop of 40), so CRITICAL maps to DRASTIC_BITRATE_DROP and WARNING maps to BITRATE_DROP.
        val action = when {
            prediction.recommendedBitrateDrop > 30 -> "DRASTIC_BITRATE_DROP"
            prediction.recommendedBitrateDrop > 0 -> "BITRATE_DROP"
            prediction.recommendedBufferIncrease > 30 -> "INCREASE_BUFFER"
            else -> "MONITOR_CLOSELY"
        }
        
        val reason = "Health: ${prediction.health}, " +
                "Rebuffer prob: ${(prediction.rebufferProbability * 100).toInt()}%, " +
                "Bandwidth trend: ${"%.2f".format(prediction.recommendedBitrateDrop.toFloat())}"
        
        Log.i(TAG, "Proactive action recommended: $action - $reason")
        // Called on the monitor coroutine's thread with the action tag and the same text that was
        // logged.
        onProactiveActionRecommended?.invoke(action, reason)
    }
    
    /**
     * Reset all metrics
     */
    fun reset() {
        // Clears histories and totals but leaves the monitor loop and its start count alone, so
        // the next cycle works from empty data and yields EXCELLENT.
        rebufferHistory.clear()
        bandwidthHistory.clear()
        stallHistory.clear()
        frameDropHistory.clear()
        totalPlaybackTime.set(0)
        totalRebufferTime.set(0)
        totalStalls.set(0)
        // Because health is set here, the next cycle sees no change and does not call
        // onPredictionChanged for the return to EXCELLENT.
        currentHealth = StreamHealth.EXCELLENT
        currentPrediction = null
    }
    
    // Listeners
    @Volatile var onPredictionChanged: ((PredictionResult) -> Unit)? = null
    /**
     * Null means no listener; both callbacks are called from the monitor coroutine, not from the
     * thread that set them.
     */
    @Volatile var onProactiveActionRecommended: ((String, String) -> Unit)? = null
    
    // Current prediction result
    @Volatile var currentPrediction: PredictionResult? = null
        /**
         * Null until the first cycle completes, and null again after reset.
         */
        private set
    
    /**
     * Prediction result data class
     */
    data class PredictionResult(
        val health: StreamHealth,
        val rebufferProbability: Float,
        val stallProbability: Float,
        val recommendedBitrateDrop: Int,
        val recommendedBufferIncrease: Int,
        val timeToIssue: Long,
        val confidence: Float
    )
    
    /**
     * Get current health status with details
     */
    fun getStats(): String {
        val rebufferRate = calculateRebufferRate()
        /**
         * The emptiness check gives 0 instead of averaging an empty queue; the mean is truncated
         * to whole kbps.
         */
        val avgBandwidth = if (bandwidthHistory.isNotEmpty()) bandwidthHistory.average().toLong() else 0L
        val stallFreq = calculateStallFrequency()
        
        /**
         * Joins the health stored by the last cycle with rates computed now, so the two can
         * disagree for up to one two-second cycle.
         */
        return "Health: $currentHealth, " +
                "Rebuffer rate: ${(rebufferRate * 100).toInt()}%, " +
                "Avg bandwidth: ${avgBandwidth}kbps, " +
                "Stalls/30s: $stallFreq"
    }
}

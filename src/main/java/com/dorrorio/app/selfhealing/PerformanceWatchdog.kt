/*
 * Measures main-thread responsiveness and tracks a capped set of named operations. A coroutine on
 * the IO dispatcher repeatedly posts a probe to the main looper, suspends until the probe runs,
 * and counts waits over 32 ms as dropped frames; getFrameStats turns those counts into a ratio.
 * Callers bracket work with startOperation and endOperation, and cancelHeavyOperations and cleanup
 * clear that shared state.
 */
package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@Keep
object PerformanceWatchdog {
    private const val TAG = "PerformanceWatchdog"

    private const val SLOW_OPERATION_THRESHOLD_MS = 500L
    private const val FRAME_DROP_THRESHOLD_MS = 32L

    private const val MAX_ONGOING_OPERATIONS = 10

    private val isMonitoring = AtomicBoolean(false)

    /**
     * SupervisorJob stops a failed child from cancelling the scope, so the scope can launch again
     * after cleanup.
     */
    private val watchdogScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val ongoingOperations = ConcurrentLinkedQueue<String>()

    private val mainHandler = Handler(Looper.getMainLooper())

    private val lastFrameTime = AtomicLong(0L)
    private val frameDropCount = AtomicInteger(0)

    // Track total frames for ratio calculation
    private val totalFrameCount = AtomicInteger(0)

    // Latest main-thread probe, so it can be posted again if the queue is cleared
    @Volatile
    private var pendingProbe: Runnable? = null

    fun startMonitoring() {
        // Atomic check-and-set so the monitor starts only once
        if (!isMonitoring.compareAndSet(false, true)) return

        Log.i(TAG, "Performance Watchdog STARTED")

        startFrameMonitor()
    }

    fun stopMonitoring() {
        isMonitoring.set(false)
        Log.i(TAG, "Performance Watchdog STOPPED")
    }

    /**
     * Returns false without recording the id once 10 ids are held, so the eleventh call before any
     * endOperation is refused. Duplicate ids are stored separately.
     */
    fun startOperation(operationId: String): Boolean {
        // Limit ongoing operations
        if (ongoingOperations.size >= MAX_ONGOING_OPERATIONS) {
            Log.w(TAG, "⚠️ Too many ongoing operations, rejecting: $operationId")
            return false
        }

        ongoingOperations.add(operationId)
        Log.d(TAG, "Operation started: $operationId (total: ${ongoingOperations.size})")
        return true
    }

    /**
     * Removes one occurrence of the id, even if it was never added. A duration of 500 ms is not
     * slow, while 501 ms is logged and sent to DiagnosticsLogger.
     */
    fun endOperation(operationId: String, durationMs: Long) {
        ongoingOperations.remove(operationId)

        if (durationMs > SLOW_OPERATION_THRESHOLD_MS) {
            Log.w(TAG, "⚠️ SLOW OPERATION: $operationId took ${durationMs}ms")
            DiagnosticsLogger.logSlowOperation(operationId, durationMs)
        }
    }

    private fun startFrameMonitor() {
        watchdogScope.launch {
            // stopMonitoring only clears this flag, so the loop exits after its current probe and
            // delay; cleanup cancels it outright.
            while (isMonitoring.get()) {
                val startTime = System.currentTimeMillis()
                lastFrameTime.set(startTime)

                // Wait until the main thread runs a posted task
                suspendCancellableCoroutine { continuation ->
                    val probe = Runnable {
                        // Prevents a second resume when cancelHeavyOperations reposts a probe that
                        // has already run.
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                    pendingProbe = probe
                    mainHandler.post(probe)
                }

                val duration = System.currentTimeMillis() - startTime

                // Track both total frames and dropped frames
                totalFrameCount.incrementAndGet()

                if (duration > FRAME_DROP_THRESHOLD_MS) {
                    frameDropCount.incrementAndGet()
                    Log.d(TAG, "Frame drop detected: ${duration}ms")
                }

                delay(16)
            }
        }
    }

    fun cancelHeavyOperations() {
        Log.w(TAG, "🔧 Cancelling heavy operations...")

        ongoingOperations.clear()

        // Removing every message also removes a pending probe, which would leave the monitor loop
        // suspended forever; reposting the latest probe resumes it.
        mainHandler.removeCallbacksAndMessages(null)
        pendingProbe?.let { mainHandler.post(it) }
    }

    fun cleanup() {
        stopMonitoring()
        watchdogScope.coroutineContext.cancelChildren()
        ongoingOperations.clear()
    }

    fun getFrameStats(): FrameStats {
        // Ratio of dropped frames to total frames
        val total = totalFrameCount.get()
        val drops = frameDropCount.get()
        // For example, 3 drops out of 60 frames gives 0.05; with no frames yet the ratio is 0
        // rather than a division by zero.
        val ratio = if (total > 0) drops.toFloat() / total else 0f

        return FrameStats(total, drops, ratio)
    }
}

package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * UIWatchdog — Main-thread responsiveness monitor.
 * 
 * Works by posting a lightweight heartbeat to the main thread every 1s and
 * measuring how long it takes to run. A heartbeat still pending at the next
 * tick is reported as a freeze.
 * 
 * MEMORY SAFE: No bitmap allocations, no heavy loops.
 * Runs on a background HandlerThread (not main).
 */
object UIWatchdog {

    private const val TAG = "UIWatchdog"
    private const val HEARTBEAT_INTERVAL_MS = 1000L        // Post every 1 second
    private const val SEVERE_THRESHOLD_MS = 2000L          // > 2 second = SEVERE freeze
    
    // Jank detection thresholds
    private const val JANK_THRESHOLD_MS = 100L             // 100ms is noticeable jank
    private const val WARN_THRESHOLD_MS = 500L             // 500ms is bad
    
    private val started = AtomicBoolean(false)

    private var bgThread: HandlerThread? = null
    private var bgHandler: Handler? = null
    
    internal val heartbeatInFlight = AtomicBoolean(false)
    private val heartbeatSentAt = AtomicLong(0)
    internal val mainHandler = Handler(Looper.getMainLooper())
    
    // Metrics for jank detection
    private val freezeCount = AtomicLong(0)
    private val totalFreezeMs = AtomicLong(0)
    private val maxFreezeMs = AtomicLong(0)

    /**
     * Start the watchdog.
     */
    fun start() {
        // getAndSet makes start idempotent: only the call that flips the flag from false creates
        // the thread, and later calls return until stop clears it.
        if (started.getAndSet(true)) return

        val thread = HandlerThread("UIWatchdog").apply { start() }
        bgThread = thread
        val handler = Handler(thread.looper)
        bgHandler = handler

        // Use Runnable to track time explicitly
        val heartbeatRunnable = object : Runnable {
            override fun run() {
                try {
                    // At most one heartbeat is queued on the main thread at a time. If the
                    // previous one is still pending at the next tick, the time it has been pending
                    // so far is reported, so a long hang reaches the 2000ms severe level while it
                    // lasts.
                    if (heartbeatInFlight.compareAndSet(false, true)) {
                        // elapsedRealtime is monotonic, so wall-clock changes cannot produce
                        // negative or inflated durations.
                        val sentAt = SystemClock.elapsedRealtime()
                        heartbeatSentAt.set(sentAt)
                        mainHandler.post {
                            val now = SystemClock.elapsedRealtime()
                            // This measures queue delay plus scheduling. For example, sent at 5000
                            // and run at 5350 gives 350ms, which counts as jank but stays below
                            // the 500ms warning.
                            val freezeDuration = now - sentAt
                            // The flag is cleared before reporting, so the next tick can post a
                            // fresh heartbeat even if reporting is slow.
                            heartbeatInFlight.set(false)

                            if (freezeDuration >= JANK_THRESHOLD_MS) {
                                onFreezeDetected(freezeDuration)
                            }
                        }
                    } else {
                        // In-flight for too long -> main thread is frozen
                        onFreezeDetected(SystemClock.elapsedRealtime() - heartbeatSentAt.get())
                    }
                } catch (t: Throwable) {
                    Log.w(TAG, "UIWatchdog probe failed", t)
                    // Clearing the flag here stops a failed post from being read as a frozen main
                    // thread on every later tick.
                    heartbeatInFlight.set(false)
                }

                // Reschedule
                handler.postDelayed(this, HEARTBEAT_INTERVAL_MS)
            }
        }

        // Kick off the loop
        handler.post(heartbeatRunnable)

        Log.i(TAG, "UIWatchdog v2 started (timestamp-based)")
    }

    /**
     * Handle detected UI freeze.
     */
    private fun onFreezeDetected(freezeMs: Long) {
        // onFreezeDetected runs on the main thread for measured durations and on the background
        // thread for stuck ones. The counters are atomics for that reason.
        if (freezeMs < JANK_THRESHOLD_MS) return
        
        // Update metrics
        freezeCount.incrementAndGet()
        totalFreezeMs.addAndGet(freezeMs)
        if (freezeMs > maxFreezeMs.get()) {
            maxFreezeMs.set(freezeMs)
        }

        runCatching {
            PerformanceGovernor.reportUIFreeze(freezeMs)
        }.onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        
        // At 2000ms or more, recovery is requested. From 500 to 1999ms a warning is logged. From
        // 100 to 499ms only the metrics and the governor report are updated.
        if (freezeMs >= SEVERE_THRESHOLD_MS) {
            Log.e(TAG, "SEVERE UI FREEZE: ${freezeMs}ms")
            runCatching {
                DiagnosticsLogger.log(LogCategory.PERFORMANCE, LogSeverity.ERROR,
                    "SEVERE UI freeze detected: ${freezeMs}ms")
                ComponentRecovery.requestRecovery(ComponentRecovery.Reason.UI_FREEZE_SEVERE)
            }.onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        } else if (freezeMs >= WARN_THRESHOLD_MS) {
            Log.w(TAG, "UI freeze: ${freezeMs}ms")
            runCatching {
                DiagnosticsLogger.log(LogCategory.PERFORMANCE, LogSeverity.WARNING,
                    "UI freeze detected: ${freezeMs}ms")
            }.onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        }
    }

    /**
     * Get jank metrics.
     */
    fun stats(): String {
        val count = freezeCount.get()
        val total = totalFreezeMs.get()
        val max = maxFreezeMs.get()
        // Integer average: 3 freezes totalling 1000ms gives 333.
        val avg = if (count > 0) total / count else 0L
        return "freezes=$count totalMs=$total maxMs=$max avgMs=$avg"
    }
    
    /**
     * Reset jank metrics.
     */
    fun reset() {
        freezeCount.set(0)
        totalFreezeMs.set(0)
        maxFreezeMs.set(0)
    }

    /**
     * Stop the watchdog.
     */
    fun stop() {
        // Only the caller that flips started from true does the teardown, so repeated stops are
        // no-ops.
        if (!started.getAndSet(false)) return
        runCatching { bgHandler?.removeCallbacksAndMessages(null) }
            .onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        runCatching { bgThread?.quitSafely() }
            .onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        bgThread = null
        bgHandler = null
        // Reset so a restart can post immediately, even if a heartbeat was still queued on the
        // main thread at stop.
        heartbeatInFlight.set(false)
        Log.i(TAG, "UIWatchdog stopped")
    }
}

/*
 * Measures frame rate and jank on the main thread with a Choreographer frame callback that
 * re-posts itself every frame, comparing each frame timestamp with the previous one. Once per
 * window of at least a second, it turns the frame count into fps, reports it to
 * PerformanceGovernor and logs severe or moderate jank to DiagnosticsLogger. start and stop flip
 * an atomic flag and post callback setup or teardown to the main handler. Per-window counters
 * reset at every report, while totals accumulate until reset().
 */
package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Choreographer
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * FPS Monitor — слушает Choreographer frame callbacks.
 *
 * Замечает jank (dropped frames) и сигнализирует PerformanceGovernor.
 *
 * Thread-safe. Работает на main looper (требование Choreographer).
 */
object FPSMonitor {

    private const val TAG = "FPSMonitor"

    /**
     * A frame interval of at least 32 ms counts as jank, and at least 100 ms counts as severe
     * jank, which is also counted as jank.
     */
    private const val JANK_FRAME_MS = 32L        // <2 кадра @60fps
    private const val SEVERE_JANK_FRAME_MS = 100L // <6 кадров
    private const val REPORT_WINDOW_MS = 1_000L  // каждую секунду отчёт

    private val mainHandler = Handler(Looper.getMainLooper())
    private val started = AtomicBoolean(false)
    private var choreographer: Choreographer? = null
    private var callback: Choreographer.FrameCallback? = null

    /**
     * These three per-window counters are zeroed at each report; totalFrames and totalJank are
     * not.
     */
    private val frameCount = AtomicInteger(0)
    private val jankCount = AtomicInteger(0)
    private val severeJankCount = AtomicInteger(0)
    private val lastFpsReport = AtomicLong(0)
    /**
     * Zero means no earlier frame, so the first frame produces no interval.
     */
    private val lastFrameTimeNs = AtomicLong(0)
    /**
     * Reports 60 until the first window completes.
     */
    private val currentFps = AtomicInteger(60)
    private val totalFrames = AtomicLong(0)
    private val totalJank = AtomicLong(0)

    fun start() {
        // A repeated start is a no-op. The setup is posted so that Choreographer.getInstance runs
        // on the main looper's thread.
        if (started.getAndSet(true)) return
        mainHandler.post { startFrameCallback() }
    }

    fun stop() {
        if (!started.getAndSet(false)) return
        mainHandler.post { stopFrameCallback() }
    }

    private fun startFrameCallback() {
        try {
            val c = Choreographer.getInstance()
            choreographer = c
            val cb = object : Choreographer.FrameCallback {
                override fun doFrame(frameTimeNanos: Long) {
                    onFrame(frameTimeNanos)
                    // Re-posts only while started is true, so after stop the loop ends even if
                    // removeFrameCallback has not run yet.
                    if (started.get()) {
                        c.postFrameCallback(this)
                    }
                }
            }
            callback = cb
            c.postFrameCallback(cb)
            // The first reporting window is measured from this moment.
            lastFpsReport.set(System.currentTimeMillis())
            Log.i(TAG, "FPSMonitor started")
        } catch (t: Throwable) {
            Log.w(TAG, "start failed", t)
            // Clears the flag so a later start can retry.
            started.set(false)
        }
    }

    private fun stopFrameCallback() {
        try {
            val c = choreographer
            val cb = callback
            if (c != null && cb != null) c.removeFrameCallback(cb)
        } catch (t: Throwable) {
            Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
        }
        choreographer = null
        callback = null
        Log.i(TAG, "FPSMonitor stopped")
    }

    private fun onFrame(frameTimeNanos: Long) {
        try {
            val prevNs = lastFrameTimeNs.getAndSet(frameTimeNanos)
            if (prevNs > 0) {
                // Integer division truncates: 16,666,667 ns gives 16 ms (no jank), 33,400,000 ns
                // gives 33 ms (jank), and 120 ms increments both the severe and the jank counters.
                val frameMs = (frameTimeNanos - prevNs) / 1_000_000L
                when {
                    frameMs >= SEVERE_JANK_FRAME_MS -> {
                        severeJankCount.incrementAndGet()
                        jankCount.incrementAndGet()
                        totalJank.incrementAndGet()
                    }
                    frameMs >= JANK_FRAME_MS -> {
                        jankCount.incrementAndGet()
                        totalJank.incrementAndGet()
                    }
                }
            }
            frameCount.incrementAndGet()
            totalFrames.incrementAndGet()

            val now = System.currentTimeMillis()
            val elapsed = now - lastFpsReport.get()
            // Checked on every frame, so a window lasts at least 1000 ms and can run up to one
            // frame longer.
            if (elapsed >= REPORT_WINDOW_MS) {
                lastFpsReport.set(now)
                val frames = frameCount.getAndSet(0)
                val janks = jankCount.getAndSet(0)
                val severeJanks = severeJankCount.getAndSet(0)
                // For example, 58 frames over 1016 ms gives 58000 / 1016 = 57. coerceAtLeast
                // prevents division by zero, and the result is clamped to 0..240.
                val fps = (frames * 1000L / elapsed.coerceAtLeast(1L)).toInt().coerceIn(0, 240)
                currentFps.set(fps)
                // Адаптация performance level
                try {
                    PerformanceGovernor.reportFps(fps)
                } catch (t: Throwable) {
                    Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
                }

                // At least three severe janks or under 20 fps logs an error; otherwise, under 40
                // fps with at least five janks logs a warning; anything else logs nothing.
                if (severeJanks >= 3 || fps < 20) {
                    Log.e(TAG, "Severe jank: fps=$fps severeJanks=$severeJanks janks=$janks")
                    try {
                        DiagnosticsLogger.log(LogCategory.PERFORMANCE, LogSeverity.ERROR,
                            "Severe jank: fps=$fps severeJanks=$severeJanks")
                    } catch (t: Throwable) {
                        Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
                    }
                } else if (fps < 40 && janks >= 5) {
                    try {
                        DiagnosticsLogger.log(LogCategory.PERFORMANCE, LogSeverity.WARNING,
                            "Jank: fps=$fps janks=$janks")
                    } catch (t: Throwable) {
                        Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
                    }
                }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "onFrame failed", t)
        }
    }

    /** Средний FPS за последнее окно. */
    fun currentFps(): Int = currentFps.get()

    /** Jank rate (janks / totalFrames). */
    fun jankRate(): Float {
        // Uses lifetime totals since start or the last reset().
        val total = totalFrames.get()
        if (total <= 0) return 0f
        return totalJank.get().toFloat() / total.toFloat()
    }

    fun severeJankRate(): Float {
        // Uses the current window's counters, which are zeroed at each report, so this reflects
        // only the partially filled window in progress.
        val total = frameCount.get()
        if (total <= 0) return 0f
        return severeJankCount.get().toFloat() / total.toFloat()
    }

    fun stats(): String =
        "fps=${currentFps.get()} totalFrames=${totalFrames.get()} totalJank=${totalJank.get()}"

    /**
     * Clears both the totals and the window counters, but leaves currentFps, lastFrameTimeNs and
     * lastFpsReport as they are.
     */
    fun reset() {
        totalFrames.set(0)
        totalJank.set(0)
        jankCount.set(0)
        severeJankCount.set(0)
        frameCount.set(0)
    }
}

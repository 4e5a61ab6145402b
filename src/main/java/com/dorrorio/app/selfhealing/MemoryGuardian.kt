package com.dorrorio.app.selfhealing

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dorrorio.app.util.DeviceCapabilityManager
import java.util.concurrent.atomic.AtomicBoolean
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
 * MemoryGuardian — proactive memory monitor that triggers remediation.
 *
 * ## Public API
 *   - [start]  : idempotent start.
 *   - [stop]   : idempotent stop.
 *   - [currentLevel] : current level (0 = normal, 1 = moderate, 2 = severe).
 *   - [isLowMemoryDevice] : `ActivityManager.isLowRamDevice`.
 *   - [onTrimMemory] : entry-point for `ComponentCallbacks2.onTrimMemory`.
 *
 * ## Polling
 * The heap usage ratio is sampled every 3s and remediation runs whenever
 * the level rises.
 *
 * ## Thread-safety
 * Counters and the level are held in `AtomicInteger` / `AtomicLong`. The polling
 * coroutine runs on `Dispatchers.Default`. The Glide callback is posted to
 * `Handler(Looper.getMainLooper())`.
 */
@Suppress("FunctionName")
object MemoryGuardian {

    private const val TAG = "MemoryGuardian"

    /** Default poll interval in ms. */
    private const val POLL_INTERVAL_MS = 3_000L
    /** Default moderate threshold (0.0 – 1.0). */
    private const val DEFAULT_MODERATE_THRESHOLD = 0.60f
    /** Default severe threshold. */
    private const val DEFAULT_SEVERE_THRESHOLD = 0.80f

    /** Current adaptive moderate threshold (can be changed by device tier). */
    private var moderateThreshold = DEFAULT_MODERATE_THRESHOLD
    /** Current adaptive severe threshold (can be changed by device tier). */
    private var severeThreshold = DEFAULT_SEVERE_THRESHOLD
    /** Application context — used for adaptive threshold calculation. */
    private var appContext: Context? = null

    private val started = AtomicBoolean(false)
    private var monitorJob: Job? = null

    /**
     * Callback that clears Glide's memory caches; invoked on the main thread.
     */
    @Volatile var onClearGlideMemory: ((severe: Boolean) -> Unit)? = null

    /**
     * Callback that releases buffers eagerly under SEVERE pressure.
     */
    @Volatile var onRequestReleaseBuffers: (() -> Unit)? = null

    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val currentLevel = AtomicInteger(0) // 0=normal, 1=moderate, 2=severe
    private val totalTrims = AtomicLong(0)
    private val totalSevereTrims = AtomicLong(0)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Initialize adaptive thresholds based on device capability tier.
     *
     * The memoryThresholdMultiplier scales the default thresholds.
     */
    private fun initializeAdaptiveThresholds() {
        try {
            if (!DeviceCapabilityManager.isInitialized) {
                // appContext is always set by start before this runs; any exception here,
                // including from initialize, falls back to the defaults below.
                DeviceCapabilityManager.initialize(appContext!!)
            }
            val multiplier = DeviceCapabilityManager.getMemoryThresholdMultiplier()
            // Both thresholds scale by the same factor, e.g. a multiplier of 0.9 gives moderate
            // 0.54 and severe 0.72.
            moderateThreshold = DEFAULT_MODERATE_THRESHOLD * multiplier
            severeThreshold = DEFAULT_SEVERE_THRESHOLD * multiplier
            Log.d(TAG, "Adaptive thresholds applied: tier=${DeviceCapabilityManager.deviceTier}, multiplier=${multiplier}")
        } catch (e: Exception) {
            Log.w(TAG, "Failed to initialize adaptive thresholds, using defaults: ${e.message}")
            moderateThreshold = DEFAULT_MODERATE_THRESHOLD
            severeThreshold = DEFAULT_SEVERE_THRESHOLD
        }
    }

    /**
     * Start the guardian. Idempotent — calling twice is a no-op.
     */
    fun start(context: Context) {
        // The flag flips before any setup, so a second or concurrent call returns at once;
        // appContext is assigned before the threshold setup, which reads it.
        if (started.getAndSet(true)) return
        appContext = context.applicationContext
        initializeAdaptiveThresholds()
        monitorJob = scope.launch {
            while (isActive) {
                // Failures in one sample are logged and polling continues; delay sits outside the
                // try, so cancellation from stop ends the loop there.
                try { evaluate() } catch (t: Throwable) {
                    Log.w(TAG, "evaluate failed", t)
                }
                delay(POLL_INTERVAL_MS)
            }
        }
        Log.i(TAG, "MemoryGuardian started with adaptive thresholds: moderate=${(moderateThreshold * 100).toInt()}%, severe=${(severeThreshold * 100).toInt()}%")
    }

    /**
     * Human-readable one-line stats.
     */
    fun stats(): String {
        val runtime = Runtime.getRuntime()
        // Whole MiB, truncated: 1_048_576 bytes each, so 1.9 MiB shows as 1MB.
        val maxMb = runtime.maxMemory() / 1_048_576L
        val usedMb = (runtime.totalMemory() - runtime.freeMemory()) / 1_048_576L
        return "used=${usedMb}MB max=${maxMb}MB " +
               "level=${currentLevel.get()} " +
               "trims=${totalTrims.get()} severeTrims=${totalSevereTrims.get()}"
    }

    /**
     * Stop the guardian. Idempotent — calling twice is a no-op.
     */
    fun stop() {
        // Clearing the flag lets start run again; the scope itself stays alive, so a restart
        // launches a new job on it.
        if (!started.getAndSet(false)) return
        runCatching { monitorJob?.cancel() }
            .onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        monitorJob = null
        Log.i(TAG, "MemoryGuardian stopped")
    }

    /**
     * Current level (0 = normal, 1 = moderate, 2 = severe).
     */
    fun currentLevel(): Int = currentLevel.get()

    /**
     * Check whether the device is low-memory (`isLowRamDevice=true`).
     * Safe to call from any thread.
     */
    fun isLowMemoryDevice(context: Context): Boolean = runCatching {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        // A missing service or any exception reports false.
        am?.isLowRamDevice == true
    }.getOrDefault(false)

    /**
     * Proactive trim entry-point.
     * @param trimLevel Android's `ComponentCallbacks2.TRIM_MEMORY_*` constant.
     */
    fun onTrimMemory(trimLevel: Int) {
        // Only these two levels count as severe, as in the screens' own onTrimMemory; every other
        // trim level, UI_HIDDEN included, is treated as moderate.
        val severe = trimLevel == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
            trimLevel == android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE
        runCatching {
            PerformanceGovernor.reportMemoryPressure(if (severe) 2 else 1)
        }.onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        Log.w(TAG, "onTrimMemory level=$trimLevel severe=$severe")
        // Runs regardless of the polled level and leaves currentLevel untouched; -1f marks no heap
        // sample, so the logged percentage reads -100.
        applyRemediation(if (severe) 2 else 1, currentRatio = -1f)
    }

    // ---------- internal: polling + remediation ----------

    private fun evaluate() {
        val runtime = Runtime.getRuntime()
        val max = runtime.maxMemory()
        val used = runtime.totalMemory() - runtime.freeMemory()
        // E.g. 420 MB used of 512 MB max gives 0.82, level 2 with default thresholds; a
        // non-positive max reads as 0.
        val ratio = if (max > 0) used.toFloat() / max.toFloat() else 0f
        // Above 45% heap usage, let the device manager flush Glide proactively.
        runCatching {
            appContext?.takeIf { ratio > 0.45f }?.let { ctx ->
                DeviceCapabilityManager.proactiveGlideFlushIfNeeded(ctx, ratio)
            }
        }.onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        val newLevel = when {
            ratio >= severeThreshold -> 2
            ratio >= moderateThreshold -> 1
            else -> 0
        }
        // Remediation fires only on a rise: staying at 2 or dropping from 2 to 1 triggers nothing,
        // though the level is reported every poll.
        val previous = currentLevel.getAndSet(newLevel)
        runCatching { PerformanceGovernor.reportMemoryPressure(newLevel) }
            .onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
        if (newLevel > previous) {
            applyRemediation(newLevel, ratio)
        }
    }

    private fun applyRemediation(level: Int, currentRatio: Float) {
        // Level 0 or any other value does nothing.
        when (level) {
            1 -> {
                totalTrims.incrementAndGet()
                val pct = (currentRatio * 100).toInt()
                Log.w(TAG, "Memory MODERATE ($pct%) - partial trim")
                safeInvokeGlide(severe = false)
                runCatching {
                    DiagnosticsLogger.log(LogCategory.MEMORY, LogSeverity.WARNING,
                        "Moderate memory pressure: $pct%")
                }.onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
            }
            2 -> {
                totalSevereTrims.incrementAndGet()
                val pct = (currentRatio * 100).toInt()
                Log.e(TAG, "Memory SEVERE ($pct%) - aggressive trim")
                // The Glide clear is only posted, so buffer release and gc below usually run
                // before it executes.
                safeInvokeGlide(severe = true)
                safeInvokeReleaseBuffers()
                runCatching { java.lang.System.gc() }
                    .onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
                runCatching {
                    DiagnosticsLogger.log(LogCategory.MEMORY, LogSeverity.ERROR,
                        "Severe memory pressure: $pct%")
                    // Shares the runCatching with the log call, so a logging failure skips the
                    // recovery request.
                    ComponentRecovery.requestRecovery(ComponentRecovery.Reason.MEMORY_SEVERE)
                }.onFailure { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it) }
            }
        }
    }

    /**
     * Fire the Glide memory-clear callback on the MAIN thread.
     *
     * Glide's `clearMemory()` must be called on the UI thread, so the
     * callback is posted via `Handler(Looper.getMainLooper())` while the
     * rest of the monitoring work stays on the scope's dispatcher.
     */
    private fun safeInvokeGlide(severe: Boolean) {
        mainHandler.post {
            runCatching {
                // The callback is read when the posted block runs, not when it is posted.
                onClearGlideMemory?.invoke(severe)
            }.onFailure { Log.w(TAG, "Glide callback (main) failed", it) }
        }
    }

    /**
     * Fire the ReleaseBuffers callback directly on the calling thread.
     */
    private fun safeInvokeReleaseBuffers() {
        // Runs on the polling thread, or on whatever thread called onTrimMemory.
        runCatching { onRequestReleaseBuffers?.invoke() }
            .onFailure { Log.w(TAG, "ReleaseBuffers callback failed", it) }
    }
}

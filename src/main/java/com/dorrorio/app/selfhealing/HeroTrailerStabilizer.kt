package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * HeroTrailerStabilizer — Guards hero trailer playback.
 *
 *   1. Trailer never plays while a mini player (VOD or live) is active
 *   2. Buffering stalls are detected and recovered with a growing backoff
 *   3. An error budget stops retrying and advances the slide
 *   4. A short pre-warm phase precedes loading
 *   5. Pending callbacks are cancelled on stop, end and activity destroy
 *   6. PerformanceGovernor and a heap usage gate decide whether a trailer may start
 */
@Keep
object HeroTrailerStabilizer {

    private const val TAG = "HeroTrailerStabilizer"

    // ── Trailer State Machine ─────────────────────────────────────────────
    enum class TrailerState {
        IDLE,           // No trailer
        PRE_WARMING,    // Short delay before loading
        LOADING,        // Loading the trailer
        PLAYING,        // Actively playing
        BUFFERING,      // Buffering (with timeout)
        ERROR,          // Error state
        RECOVERING,     // Attempting auto-recovery
        PAUSED,         // Paused (mini player active)
        DESTROYED       // Activity destroyed, cleanup complete
    }

    // ── Internal State ─────────────────────────────────────────────────────
    // Atomic state representation — stores TrailerState.ordinal; public `state` getter returns TrailerState
    private val stateAtomic = AtomicInteger(TrailerState.IDLE.ordinal)
    private val errorCountAtomic = AtomicInteger(0)
    private val lastBufferingStart = AtomicLong(0L)
    private val recoveryAttempts = AtomicInteger(0)
    private val totalErrorsAtomic = AtomicLong(0L)
    private val totalRecoveriesAtomic = AtomicLong(0L)
    // Buffering metrics — tracked atomically for diagnostics.
    private val totalBufferingEventsAtomic = AtomicLong(0L)
    private val totalBufferingTimeMsAtomic = AtomicLong(0L)
    private var healthCheckRunnable: Runnable? = null
    internal val isMonitoring = AtomicBoolean(false)
    // Tracked Runnables for lifecycle callbacks (pre-warm, recovery, buffering-stall) so they are
    // cancelled by onActivityDestroy()/onTrailerStopped()/onTrailerEnded()/shutdown().
    private val pendingLifecycleCallbacks = linkedSetOf<Runnable>()

    // ── Playback callbacks ─────────────────────────────────────────────────
    @Volatile private var playTrailerCallback: ((String) -> Unit)? = null
    @Volatile private var stopTrailerCallback: (() -> Unit)? = null
    @Volatile private var advanceSlideCallback: (() -> Unit)? = null

    // ── Current trailer key being managed ──────────────────────────────────
    @Volatile private var currentTrailerKey: String? = null

    // ── Main thread handler ────────────────────────────────────────────────
    private val mainHandler = Handler(Looper.getMainLooper())

    // ── Configuration ──────────────────────────────────────────────────────
    object Config {
        const val MAX_ERROR_COUNT = 5               // Max errors before giving up
        const val MAX_RECOVERY_ATTEMPTS = 3          // Max recovery attempts
        const val RECOVERY_BACKOFF_MS = 1000L        // Recovery backoff, multiplied by the attempt number
        const val BUFFER_STALL_THRESHOLD_MS = 3000L  // 3s buffering = stall
        const val HEALTH_CHECK_INTERVAL_MS = 2000L   // Check health every 2s
        const val PRE_WARM_DELAY_MS = 300L           // Delay before moving to LOADING
        // This limit is compared with the used heap of the whole process while LOADING.
        const val WEBVIEW_MEMORY_LIMIT_MB = 64       // Max used heap while loading
        const val MAX_HEAP_USED_RATIO_BEFORE_START = 0.75f // Skip trailer above 75% heap usage
    }

    /**
     * Returns true if a trailer-like playback session is currently active.
     */
    fun isTrailerActive(): Boolean {
        // A local copy is used so both comparisons see the same state.
        val currentState = currentState
        return currentState != TrailerState.IDLE && currentState != TrailerState.DESTROYED
    }

    /**
     * Returns true if trailer is buffering.
     */
    fun isTrailerBuffering(): Boolean = currentState == TrailerState.BUFFERING

    /**
     * Returns true if trailer is playing.
     */
    fun isTrailerPlaying(): Boolean = currentState == TrailerState.PLAYING

    // ── Internal state accessor ────────────────────────────────────────────
    private val currentState: TrailerState
        get() = TrailerState.values()[stateAtomic.get()]

    /**
     * Posts a lifecycle callback that is tracked so it can be cancelled. The Runnable is
     * registered in [pendingLifecycleCallbacks] before it is posted so [cancelPendingLifecycleCallbacks]
     * can always remove it. Runnables also self-remove on first execution and skip [block]
     * once the trailer is idle or destroyed.
     */
    private fun postTrackedLifecycleCallback(delayMs: Long, block: () -> Unit) {
        // Self-removing tracked runnable: deregisters itself from pendingLifecycleCallbacks before running.
        val callback = object : Runnable {
            override fun run() {
                pendingLifecycleCallbacks.remove(this)
                // Skipping the block when IDLE or DESTROYED means a callback that escaped
                // cancellation does nothing.
                // It is removed from the set first, so the set only holds callbacks that have not
                // run yet.
                if (currentState == TrailerState.DESTROYED || currentState == TrailerState.IDLE) return
                block()
            }
        }
        pendingLifecycleCallbacks.add(callback)
        mainHandler.postDelayed(callback, delayMs)
    }

    /** Removes all tracked lifecycle callbacks. Safe to call from any lifecycle cleanup path. */
    private fun cancelPendingLifecycleCallbacks() {
        for (r in pendingLifecycleCallbacks) {
            mainHandler.removeCallbacks(r)
        }
        pendingLifecycleCallbacks.clear()
    }

    /**
     * Registers callbacks for trailer playback, stopping and slide advancing.
     */
    fun registerCallbacks(
        onPlayTrailer: (trailerKey: String) -> Unit,
        onStopTrailer: () -> Unit,
        onAdvanceSlide: () -> Unit
    ) {
        this.playTrailerCallback = onPlayTrailer
        this.stopTrailerCallback = onStopTrailer
        this.advanceSlideCallback = onAdvanceSlide
        Log.d(TAG, "Callbacks registered")
    }

    /**
     * Called when a new trailer is about to start.
     * Moves to LOADING after a short pre-warm delay and starts health monitoring.
     */
    fun onTrailerStarting(trailerKey: String) {
        currentTrailerKey = trailerKey
        setState(TrailerState.PRE_WARMING)
        // The error budget and recovery attempts start fresh for each trailer. The totals are
        // never reset.
        errorCountAtomic.set(0)
        recoveryAttempts.set(0)
        Log.d(TAG, "Trailer starting: $trailerKey")

        // Pre-warm: small delay before actual load
        postTrackedLifecycleCallback(Config.PRE_WARM_DELAY_MS) {
            // The state may have changed during the delay, for example through an error or a
            // pause. In that case neither LOADING nor monitoring is started.
            if (currentState == TrailerState.PRE_WARMING) {
                setState(TrailerState.LOADING)
                startHealthMonitoring()
            }
        }
    }
    /**
     * Performs pre-flight checks before a trailer is allowed to start.
     * Returns true if it's safe to play the trailer.
     */
    fun preFlightCheck(trailerKey: String): Boolean {
        // CHECK 1: Is mini player active?
        val isMiniPlayerActive = try {
            // A manager that throws counts as inactive, so a failed lookup does not block the
            // trailer.
            MiniPlayerManager.isPlayerActive()
        } catch (_: Exception) {
            false
        }
        val isLivePlayerActive = try {
            LiveMiniPlayerManager.hasLivePlayer()
        } catch (_: Exception) {
            false
        }
        if (isMiniPlayerActive || isLivePlayerActive) {
            Log.d(TAG, "Pre-flight FAIL: Mini player active (vod=$isMiniPlayerActive, live=$isLivePlayerActive)")
            return false
        }

        // CHECK 2: Performance governor says it's safe
        if (!PerformanceGovernor.shouldPlayHeroTrailer()) {
            Log.d(TAG, "Pre-flight FAIL: PerformanceGovernor says no")
            return false
        }

        // CHECK 3: Error budget not exhausted
        if (trailerKey == currentTrailerKey && errorCountAtomic.get() >= Config.MAX_ERROR_COUNT) {
            Log.d(TAG, "Pre-flight FAIL: Error budget exhausted (${errorCountAtomic.get()})")
            return false
        }

        // CHECK 4: Current state allows trailer play
        val currentState = currentState
        // A recovery callback from recoverFromError runs while the state is still RECOVERING, so
        // this branch stops the trailer a second time before the restart. The stop happens here
        // even if the memory gate below then rejects the start.
        if (currentState != TrailerState.IDLE &&
            currentState != TrailerState.PAUSED &&
            currentState != TrailerState.DESTROYED) {
            Log.w(TAG, "Pre-flight WARN: State is $currentState — stopping current trailer first")
            forceStopTrailer()
        }

        // CHECK 5: Firestick-safe memory gate before starting/restarting trailer.
        val runtime = Runtime.getRuntime()
        // This is the used share of the maximum heap, not of the current heap. For example, 200 MB
        // total minus 50 MB free is 150 MB, and 150 / 256 MB max is about 0.59, so the check
        // passes. 200 MB used out of 256 MB is about 0.78, so the trailer is skipped.
        val usedRatio = (runtime.totalMemory() - runtime.freeMemory()).toFloat() / runtime.maxMemory().toFloat()
        if (usedRatio > Config.MAX_HEAP_USED_RATIO_BEFORE_START) {
            Log.w(TAG, "Pre-flight WARN: Firestick-safe memory gate ${(usedRatio * 100).toInt()}% — skipping trailer")
            return false
        }

        Log.d(TAG, "Pre-flight PASS for key: $trailerKey")
        return true
    }

    /**
     * Called when trailer successfully starts playing.
     */
    fun onTrailerPlaying() {
        setState(TrailerState.PLAYING)
        errorCountAtomic.set(0) // Reset error count on success
        recoveryAttempts.set(0)
        // Close out any tracked buffering window on successful playback resume and record stats.
        val bufStart = lastBufferingStart.getAndSet(0L)
        if (bufStart > 0L) {
            val duration = System.currentTimeMillis() - bufStart
            totalBufferingTimeMsAtomic.addAndGet(duration)
            Log.d(TAG, "Buffering ended: ${duration}ms")
        }
        Log.d(TAG, "Trailer playing successfully")
    }

    /**
     * Called when trailer buffering begins. Starts stall detection.
     */
    fun onTrailerBuffering() {
        // The stall window opens only from PLAYING or LOADING. Repeated buffering reports while
        // already BUFFERING neither reset the start time nor post another stall check.
        if (currentState == TrailerState.PLAYING || currentState == TrailerState.LOADING) {
            setState(TrailerState.BUFFERING)
            lastBufferingStart.set(System.currentTimeMillis())
            totalBufferingEventsAtomic.incrementAndGet()
            Log.d(TAG, "Trailer buffering — monitoring for stall")

            // Check for buffering stall after threshold (tracked so it is cancelled on destroy)
            postTrackedLifecycleCallback(Config.BUFFER_STALL_THRESHOLD_MS) {
                // If onTrailerPlaying ran within the threshold, the state is no longer BUFFERING
                // and this does nothing.
                if (currentState == TrailerState.BUFFERING) {
                    Log.w(TAG, "Trailer buffered for >${Config.BUFFER_STALL_THRESHOLD_MS}ms — recovering")
                    recoverFromBufferingStall()
                }
            }
        }
    }

    /**
     * Called when trailer encounters an error. Attempts automatic recovery.
     */
    fun onTrailerError(errorCode: Int) {
        totalErrorsAtomic.incrementAndGet()
        val errors = errorCountAtomic.incrementAndGet()
        Log.w(TAG, "Trailer error: code=$errorCode, count=$errors/${Config.MAX_ERROR_COUNT}")

        // Errors 1 to 4 go to recovery and the 5th gives up. recoveryAttempts caps at 3, so the
        // 4th error in a row without reaching PLAYING already advances the slide in
        // recoverFromError.
        if (errors >= Config.MAX_ERROR_COUNT) {
            Log.w(TAG, "Error budget exhausted — skipping trailer")
            setState(TrailerState.ERROR)
            stopHealthMonitoring()
            // Advance to next slide after error budget exhausted
            advanceSlideCallback?.invoke()
            return
        }

        // Attempt auto-recovery
        setState(TrailerState.RECOVERING)
        recoverFromError(errorCode)
    }

    /**
     * Called when trailer ends naturally.
     */
    fun onTrailerEnded() {
        setState(TrailerState.IDLE)
        stopHealthMonitoring()
        cancelPendingLifecycleCallbacks()
        currentTrailerKey = null
        Log.d(TAG, "Trailer ended naturally")
    }

    /**
     * Called when the app stops the trailer.
     */
    fun onTrailerStopped() {
        setState(TrailerState.IDLE)
        stopHealthMonitoring()
        cancelPendingLifecycleCallbacks()
        currentTrailerKey = null
        Log.d(TAG, "Trailer stopped by app")
    }

    /**
     * Called when a mini player becomes active; pauses a playing or buffering trailer.
     */
    fun onMiniPlayerActivated() {
        if (currentState == TrailerState.PLAYING || currentState == TrailerState.BUFFERING) {
            Log.d(TAG, "Mini player activated — pausing trailer")
            // PAUSED is set before stopping. preFlightCheck accepts PAUSED without another stop,
            // and pending lifecycle callbacks still run their blocks in this state.
            setState(TrailerState.PAUSED)
            forceStopTrailer()
        }
    }

    /**
     * Called when the Activity is destroyed.
     * Ensures complete cleanup of all trailer resources.
     */
    fun onActivityDestroy() {
        // The stop must run before unregisterCallbacks, because it goes through
        // stopTrailerCallback, which is cleared afterwards.
        forceStopTrailer()
        stopHealthMonitoring()
        // Stop any pending pre-warm / recovery / buffering-stall callbacks before tearing down.
        cancelPendingLifecycleCallbacks()
        unregisterCallbacks()
        // DESTROYED is set after cancellation, so any callback that still runs skips its block.
        setState(TrailerState.DESTROYED)
        currentTrailerKey = null
        Log.d(TAG, "Activity destroyed — trailer cleaned up")
    }

    /**
     * Called on memory pressure. Stops an active trailer.
     */
    fun onMemoryPressure(severe: Boolean) {
        // A severe event stops the trailer in any state and ends monitoring. A non-severe event
        // only acts on active states and leaves monitoring in place, which then skips because
        // the state is IDLE. Both cancel pending lifecycle callbacks.
        if (severe) {
            Log.w(TAG, "Severe memory pressure — force stopping trailer")
            forceStopTrailer()
            stopHealthMonitoring()
            cancelPendingLifecycleCallbacks()
            setState(TrailerState.IDLE)
        } else if (currentState == TrailerState.PLAYING ||
                   currentState == TrailerState.BUFFERING ||
                   currentState == TrailerState.LOADING ||
                   currentState == TrailerState.RECOVERING ||
                   currentState == TrailerState.PRE_WARMING) {
            Log.w(TAG, "Memory pressure during active trailer — stopping trailer")
            forceStopTrailer()
            cancelPendingLifecycleCallbacks()
            setState(TrailerState.IDLE)
        }
    }

    /**
     * Returns a diagnostic snapshot.
     */
    fun getDiagnosticsSnapshot(): String {
        return buildString {
            appendLine("HeroTrailerStabilizer Diagnostics:")
            appendLine("  State: $currentState")
            appendLine("  Current Key: $currentTrailerKey")
            appendLine("  Error Count: ${errorCountAtomic.get()}")
            appendLine("  Recovery Attempts: ${recoveryAttempts.get()}")
            appendLine("  Total Errors: ${totalErrorsAtomic.get()}")
            appendLine("  Total Recoveries: ${totalRecoveriesAtomic.get()}")
            appendLine("  Total Buffering Events: ${totalBufferingEventsAtomic.get()}")
            appendLine("  Total Buffering Time: ${totalBufferingTimeMsAtomic.get()}ms")
        }
    }

    // ── Public accessors ────────────────────────────────────────────────────
    val state: TrailerState get() = currentState
    val errorCount: Int get() = errorCountAtomic.get()
    val totalErrors: Long get() = totalErrorsAtomic.get()
    val totalRecoveries: Long get() = totalRecoveriesAtomic.get()
    val totalBufferingEvents: Long get() = totalBufferingEventsAtomic.get()
    val totalBufferingTimeMs: Long get() = totalBufferingTimeMsAtomic.get()

    // ── Unregister callbacks ───────────────────────────────────────────────
    fun unregisterCallbacks() {
        this.playTrailerCallback = null
        this.stopTrailerCallback = null
        this.advanceSlideCallback = null
        Log.d(TAG, "Callbacks unregistered")
    }

    /**
     * Shutdown cleanup.
     */
    fun shutdown() {
        stopHealthMonitoring()
        // This clears every message on the main handler, including the health check. The state and
        // the registered callbacks are left unchanged.
        mainHandler.removeCallbacksAndMessages(null)
        // Remove any lifecycle callbacks explicitly (removeCallbacksAndMessages(null) also covers
        // them, but the tracked set is cleared as well).
        for (r in pendingLifecycleCallbacks) {
            mainHandler.removeCallbacks(r)
        }
        pendingLifecycleCallbacks.clear()
        currentTrailerKey = null
        Log.d(TAG, "HeroTrailerStabilizer shutdown complete")
    }

    // ── Internal methods ────────────────────────────────────────────────────

    private fun setState(newState: TrailerState) {
        // Read and set are separate, so the log may show a stale old state under concurrent calls.
        // The state is stored either way.
        val old = currentState
        stateAtomic.set(newState.ordinal)
        if (old != newState) {
            Log.d(TAG, "State: $old → $newState")
        }
    }

    private fun startHealthMonitoring() {
        // getAndSet makes a second start a no-op while monitoring is already running.
        if (isMonitoring.getAndSet(true)) return
        healthCheckRunnable = object : Runnable {
            override fun run() {
                // A run that was already dequeued when monitoring stopped exits here and does not
                // repost itself.
                if (!isMonitoring.get()) return
                performHealthCheck()
                mainHandler.postDelayed(this, Config.HEALTH_CHECK_INTERVAL_MS)
            }
        }
        mainHandler.postDelayed(healthCheckRunnable!!, Config.HEALTH_CHECK_INTERVAL_MS)
        Log.d(TAG, "Health monitoring started")
    }

    private fun stopHealthMonitoring() {
        isMonitoring.set(false)
        healthCheckRunnable?.let { mainHandler.removeCallbacks(it) }
        healthCheckRunnable = null
        Log.d(TAG, "Health monitoring stopped")
    }

    private fun performHealthCheck() {
        when (currentState) {
            TrailerState.BUFFERING -> {
                val stallTime = lastBufferingStart.get()
                if (stallTime > 0) {
                    val elapsed = System.currentTimeMillis() - stallTime
                    if (elapsed > Config.BUFFER_STALL_THRESHOLD_MS) {
                        Log.w(TAG, "Health check: Buffering for ${elapsed}ms — recovering")
                        recoverFromBufferingStall()
                    }
                }
            }
            TrailerState.LOADING -> {
                // This measures the whole app heap in whole MB, using integer division, not the
                // WebView alone. For example, 70 MB used is over 64, so the trailer is stopped.
                val usedMem = (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024 * 1024)
                if (usedMem > Config.WEBVIEW_MEMORY_LIMIT_MB) {
                    Log.w(TAG, "Health check: WebView using ${usedMem}MB — force stopping")
                    forceStopTrailer()
                }
            }
            TrailerState.RECOVERING -> {
                // recoveryAttempts only exceeds 3 after a 4th recovery attempt while no PLAYING
                // report has reset it.
                if (recoveryAttempts.get() > Config.MAX_RECOVERY_ATTEMPTS) {
                    Log.w(TAG, "Health check: Recovery stuck — advancing slide")
                    forceStopTrailer()
                    advanceSlideCallback?.invoke()
                }
            }
            else -> { /* No monitoring needed */ }
        }
    }

    private fun recoverFromError(errorCode: Int) {
        val attempt = recoveryAttempts.incrementAndGet()
        totalRecoveriesAtomic.incrementAndGet()

        Log.i(TAG, "Recovering from error code $errorCode (attempt $attempt/${Config.MAX_RECOVERY_ATTEMPTS})")

        forceStopTrailer()

        val trailerKey = currentTrailerKey
        // The key is captured now. If the trailer was stopped before this runs, the slide is
        // advanced without retrying.
        if (trailerKey != null && attempt <= Config.MAX_RECOVERY_ATTEMPTS) {
            val capturedKey = trailerKey

            // Tracked backoff recovery — cancelled on destroy/stop.
            postTrackedLifecycleCallback(Config.RECOVERY_BACKOFF_MS * attempt) {
                // preFlightCheck can fail here on a mini player, the governor, the error budget or
                // the heap gate. Any failure advances the slide instead of retrying.
                if (this.preFlightCheck(capturedKey)) {
                    // No pre-warm timer is posted on this path. Buffering reports are ignored
                    // until something moves the state to LOADING or PLAYING.
                    setState(TrailerState.PRE_WARMING)
                    try {
                        playTrailerCallback?.invoke(capturedKey)
                    } catch (e: Exception) {
                        Log.e(TAG, "Recovery playback failed: ${e.message}")
                        setState(TrailerState.ERROR)
                        advanceSlideCallback?.invoke()
                    }
                } else {
                    advanceSlideCallback?.invoke()
                }
            }
        } else {
            Log.w(TAG, "Cannot recover — advancing slide")
            advanceSlideCallback?.invoke()
        }
    }

    private fun recoverFromBufferingStall() {
        val attempt = recoveryAttempts.incrementAndGet()
        totalRecoveriesAtomic.incrementAndGet()

        // The 4th stall in a row (attempt 4 > 3) advances the slide instead of retrying.
        if (attempt > Config.MAX_RECOVERY_ATTEMPTS) {
            Log.w(TAG, "Recovery attempts exhausted for buffering stall — advancing slide")
            forceStopTrailer()
            advanceSlideCallback?.invoke()
            return
        }

        Log.i(TAG, "Recovering from buffering stall (attempt $attempt/${Config.MAX_RECOVERY_ATTEMPTS})")
        forceStopTrailer()

        // Tracked backoff recovery — cancelled on destroy/stop. Uses the key current at run time.
        postTrackedLifecycleCallback(Config.RECOVERY_BACKOFF_MS * attempt) {
            // The key is read when the callback runs, not when it is posted. A null key, meaning
            // the trailer stopped in the meantime, falls through to advancing the slide.
            val trailerKey = currentTrailerKey
            if (trailerKey != null && preFlightCheck(trailerKey)) {
                setState(TrailerState.PRE_WARMING)
                try {
                    playTrailerCallback?.invoke(trailerKey)
                } catch (e: Exception) {
                    Log.e(TAG, "Recovery playback failed: ${e.message}")
                    setState(TrailerState.ERROR)
                    advanceSlideCallback?.invoke()
                }
            } else {
                advanceSlideCallback?.invoke()
            }
        }
    }

    private fun forceStopTrailer() {
        try {
            // Exceptions from the stop callback are logged and swallowed so the cleanup paths that
            // call this still finish.
            stopTrailerCallback?.invoke()
        } catch (e: Exception) {
            Log.e(TAG, "Force stop failed: ${e.message}")
        }
        // Zeroing the buffering start makes performHealthCheck ignore the window that was just
        // stopped, so it does not start a second recovery for it. That window's duration is never
        // added to totalBufferingTimeMs.
        lastBufferingStart.set(0L)
    }
}

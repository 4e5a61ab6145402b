package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.TextureView
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.NavigationPerformanceGuard
import com.dorrorio.app.player.VlcPlayerManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Singleton whose timed work is posted to one main-looper Handler, so the scheduled steps run one
 * after another on the UI thread; shared fields are atomic or volatile so that callers on other
 * threads read current values.
 */
object VodStabilityEngine {

    private const val TAG = "VodStabilityEngine"

    /**
     * Period of the self-rescheduling health check.
     */
    private const val HEALTH_CHECK_INTERVAL_MS = 1_000L
    /**
     * Frame-age limit for a freeze. Half of it (1500ms) starts the proactive nudge zone: an age of
     * 2000ms gets a nudge, and an age of 3500ms starts a full repair.
     */
    private const val FREEZE_THRESHOLD_MS = 3_000L
    /**
     * After this many repair attempts in a row without a success, performSafeRepair refuses new
     * repairs until REPAIR_COOLDOWN_MS has passed since the last attempt.
     */
    private const val MAX_CONSECUTIVE_REPAIRS = 3
    private const val REPAIR_COOLDOWN_MS = 10_000L
    /**
     * Window in which shouldProceed rejects a second surface operation, unless the operation's
     * name is one of the navigation overrides.
     */
    private const val OPERATION_DEBOUNCE_MS = 80L
    /**
     * validateVlcConsistency reattaches only when a later call finds the vout still detached for
     * longer than this, counted from the first call that saw it detached.
     */
    private const val DETACHED_VOUT_THRESHOLD_MS = 2_000L
    private const val POST_ATTACH_VERIFY_MS = 200L

    /**
     * Used by isVideoAlive as the largest frame age still counted as alive, so it is the pass mark
     * for every repair and navigation stage.
     */
    private const val NAV_REFRESH_MAX_TOTAL_MS = 1_500L
    /**
     * Waits between the steps of the navigation escalation ladder. The nudge delay is also reused
     * as the resume wait in repair stage 3 and as part of the safe-retry delay.
     */
    private const val NAV_REFRESH_REATTACH_DELAY_MS = 150L
    private const val NAV_REFRESH_NUDGE_DELAY_MS = 100L
    private const val NAV_REFRESH_SEEK_DELAY_MS = 200L
    private const val NAV_REFRESH_PAUSE_RESUME_DELAY_MS = 150L
    private const val NAV_REFRESH_VERIFY_DELAY_MS = 150L
    private const val NAV_ATTACH_OVERRIDE_WINDOW_MS = 500L

    /**
     * The poller makes its first check 50ms after it starts and gives up on its 11th run, about
     * 550ms after starting, because the count must exceed MAX_SURFACE_POLLS.
     */
    private const val SURFACE_POLL_INTERVAL_MS = 50L
    private const val MAX_SURFACE_POLLS = 10

    /**
     * Invoked when the surface poller gives up without ever seeing an available TextureView;
     * shutdown() clears it.
     */
    @Volatile
    var onOverlayRecreateCallback: (() -> Unit)? = null

    /**
     * Every delayed step is posted here, so steps of the same chain never overlap each other.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Master gate: nearly every public entry point and every scheduled step checks it first and
     * returns early when it is false.
     */
    private val engineActive = AtomicBoolean(false)
    /**
     * Local lock for the four-stage repair. It is taken in performSafeRepair and released by
     * repairSucceeded, repairFailed, isRepairStale on a generation change, or cancelAllPending.
     */
    private val repairInProgress = AtomicBoolean(false)

    /**
     * Counts repair attempts since the last success. A successful repair or navigation refresh
     * resets it to zero, and a failure leaves it as is so the cooldown can build up.
     */
    private val consecutiveRepairs = AtomicInteger(0)
    private val lastRepairTimeMs = AtomicLong(0L)
    /**
     * Time of the last surface operation allowed by shouldProceed or recorded by
     * recordSurfaceOperation; 0 means none has happened yet, and then nothing is debounced.
     */
    private val lastSurfaceOpTimeMs = AtomicLong(0L)
    /**
     * Raised on every registration of a non-null TextureView. Repair stages, the post-attach
     * verify and the safe retries capture it and stop when it has changed.
     */
    private val attachGeneration = AtomicInteger(0)

    /**
     * Target for repair stage 2, the proactive reattach and forceImmediateNudge. Setting it to
     * null makes repair stage 2 abort instead of guessing a view.
     */
    @Volatile
    private var currentMiniTextureView: TextureView? = null

    /**
     * Label used only in logs and passed again on the re-registration in repair stage 2.
     */
    @Volatile
    private var currentTextureOwner = "unknown"

    @Volatile
    private var healthCheckRunnable: Runnable? = null

    @Volatile
    private var postAttachVerifyRunnable: Runnable? = null

    /**
     * Time the vout was first seen detached in mini mode; 0 means the detach timer is not running.
     */
    @Volatile
    private var voutDetectedDetachedAtMs = 0L

    /**
     * While set, the health check skips consistency checks and proactive nudges, and the
     * post-attach verify does nothing.
     */
    private val navRefreshInProgress = AtomicBoolean(false)
    /**
     * Raised by each onNavigationResume call; every ladder step, poll and retry captured with an
     * older value quits when it sees a newer one.
     */
    private val navRefreshGeneration = AtomicInteger(0)
    private val lastNavRefreshStartMs = AtomicLong(0L)

    /**
     * Handles to the pending ladder steps, kept so that cancelNavRefreshCallbacks can remove them
     * from the handler.
     */
    @Volatile
    private var navRefreshVerifyRunnable: Runnable? = null

    @Volatile
    private var navRefreshNudgeRunnable: Runnable? = null

    @Volatile
    private var navRefreshReattachRunnable: Runnable? = null

    @Volatile
    private var navRefreshSeekRunnable: Runnable? = null

    @Volatile
    private var navRefreshPauseResumeRunnable: Runnable? = null

    /**
     * Invoked after a navigation attach or reattach succeeds, so the caller can register its
     * surface listener again.
     */
    @Volatile
    var onSurfaceListenerReRegisterCallback: (() -> Unit)? = null

    /**
     * Number of polls made by the current run of the surface accelerator; cancelSurfacePoll resets
     * it.
     */
    private val surfacePollCount = AtomicInteger(0)

    @Volatile
    private var surfacePollRunnable: Runnable? = null

    /**
     * Counters that only grow; the two stats strings are the only code that reads them.
     */
    private val totalFreezesDetected = AtomicInteger(0)
    private val totalRepairsAttempted = AtomicInteger(0)
    private val totalRepairsSucceeded = AtomicInteger(0)
    private val totalDebouncedOps = AtomicInteger(0)
    private val totalProactiveReattaches = AtomicInteger(0)
    private val totalCrashSafeCatches = AtomicInteger(0)
    private val totalNavRefreshes = AtomicInteger(0)
    private val totalNavRefreshSucceeded = AtomicInteger(0)
    private val totalNavRefreshFailed = AtomicInteger(0)
    private val totalNavRefreshNudgeFixes = AtomicInteger(0)
    private val totalNavRefreshReattachFixes = AtomicInteger(0)
    private val totalNavRefreshPauseResumeFixes = AtomicInteger(0)
    private val totalNavRefreshSeekFixes = AtomicInteger(0)
    private val totalSurfaceAcceleratorAttaches = AtomicInteger(0)

    /**
     * Idempotent: a second call only clears the repair count and the detach timer and schedules no
     * second health check, so at most one loop runs.
     */
    fun start() {
        if (engineActive.getAndSet(true)) {
            consecutiveRepairs.set(0)
            voutDetectedDetachedAtMs = 0L
            return
        }
        Log.i(TAG, "═══ VOD Stability Engine v2.0 STARTED ═══")

        // The first health check runs one interval after start, and every later one is posted by
        // the check before it.
        scheduleHealthCheck()
    }

    /**
     * Only the call that switches the engine off does any work. Clearing the registered view makes
     * later repair stages abort instead of reattaching to an old view.
     */
    fun stop() {
        if (!engineActive.getAndSet(false)) return
        // Also clears repairInProgress, which lets the first repair after a restart take the lock.
        cancelAllPending()
        currentMiniTextureView = null
        currentTextureOwner = "unknown"
        voutDetectedDetachedAtMs = 0L
        navRefreshInProgress.set(false)
        cancelNavRefreshCallbacks()
        cancelSurfacePoll()
        Log.i(TAG, "═══ VOD Stability Engine v2.0 STOPPED ═══")
    }

    /**
     * Unlike stop(), this removes every message on mainHandler, including the anonymous
     * repair-stage lambdas that no field keeps a handle to. start() can still run again
     * afterwards.
     */
    fun shutdown() {
        stop()
        mainHandler.removeCallbacksAndMessages(null)
        onSurfaceListenerReRegisterCallback = null
        onOverlayRecreateCallback = null
        currentMiniTextureView = null
        Log.d(TAG, "VodStabilityEngine shutdown complete")
    }

    fun isActive(): Boolean = engineActive.get()

    /**
     * A null view clears the registration without raising the generation. A non-null view raises
     * it, which makes any repair in flight stale. The detach timer restarts because it measured
     * the previous view.
     */
    fun registerCurrentTextureView(textureView: TextureView?, ownerName: String) {
        currentMiniTextureView = textureView
        currentTextureOwner = ownerName
        voutDetectedDetachedAtMs = 0L
        if (textureView != null) {
            attachGeneration.incrementAndGet()
            Log.d(TAG, "Registered TextureView owner=$ownerName gen=${attachGeneration.get()}")
        }
    }

    /**
     * Compares by identity, so a screen leaving with an older view cannot clear a newer
     * registration. The generation is left unchanged, so a running repair goes on until stage 2
     * finds no view and aborts.
     */
    fun invalidateTextureView(textureView: TextureView?) {
        if (textureView != null && currentMiniTextureView === textureView) {
            val previousOwner = currentTextureOwner
            currentMiniTextureView = null
            currentTextureOwner = "invalidated"
            Log.d(TAG, "Invalidated TextureView (was owner=$previousOwner)")
        }
    }

    fun isCurrentTextureView(textureView: TextureView?): Boolean {
        return textureView != null && currentMiniTextureView === textureView
    }

    /**
     * Removes the queued ladder steps and the surface poll, and clears the in-progress flag so
     * that health checks go back to full consistency handling while navigation is away.
     */
    fun onNavigationPause(textureView: TextureView?) {
        if (textureView != null) {
            invalidateTextureView(textureView)
        }
        cancelNavRefreshCallbacks()
        cancelSurfacePoll()
        navRefreshInProgress.set(false)
    }

    // Re-attaches VLC after navigation, then verifies and escalates: nudge -> reattach -> pause/resume -> micro-seek.
    fun onNavigationResume(textureView: TextureView, ownerName: String): Boolean {
        // Only a mini player that is active and not blocked gets a refresh; in any other state the
        // call has no effect and returns false.
        if (!engineActive.get()) return false
        if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) return false
        if (MiniPlayerManager.getState().isBlocked) return false

        val now = System.currentTimeMillis()
        // The refresh is counted and timed before any branch, so a refresh that is handed to the
        // poller or the retry still shows in the totals.
        totalNavRefreshes.incrementAndGet()
        lastNavRefreshStartMs.set(now)

        // Pending steps of the previous refresh are removed, and the new generation also silences
        // anything that was captured with the old one and not stored, such as navigation retries.
        cancelNavRefreshCallbacks()
        val gen = navRefreshGeneration.incrementAndGet()
        val attachGen = attachGeneration.get()
        Log.i(TAG, "★★★ NAVIGATION RESUME: owner=$ownerName gen=$gen attachGen=$attachGen ★★★")

        // Registering before the attach raises attachGeneration, so a safe repair that is in
        // flight turns stale and gives up the guard slot.
        registerCurrentTextureView(textureView, ownerName)

        val attachSucceeded: Boolean
        // There are three outcomes: attach now; wait for the surface through the poller; or retry
        // the whole resume in 150ms while VLC is not ready. The last two return false and never
        // reach the verify step.
        if (textureView.isAvailable && VlcPlayerManager.isReady()) {
            attachSucceeded = safeAttachVlc(textureView, ownerName)
            if (attachSucceeded) {
                // After a successful attach: nudge the output, make sure playback runs, then let
                // the caller register its surface listener again.
                safeNudgeVlc()
                safeEnsureVlcPlaying()
                onSurfaceListenerReRegisterCallback?.invoke()
                Log.d(TAG, "NAVIGATION RESUME: attach succeeded, scheduling verify")
            } else {
                Log.w(TAG, "NAVIGATION RESUME: attach FAILED, will try surface accelerator")
            }
        } else if (!textureView.isAvailable) {
            Log.d(TAG, "NAVIGATION RESUME: TextureView not available, starting surface accelerator")
            startSurfaceAvailabilityAccelerator(textureView, ownerName, gen)
            return false
        } else if (!VlcPlayerManager.isReady()) {
            Log.d(TAG, "NAVIGATION RESUME: VLC not initialized, scheduling aggressive retry")
            scheduleNavigationRetry(textureView, ownerName, gen)
            return false
        } else {
            attachSucceeded = false
        }

        // Set even when the attach failed, so the verify still runs and escalates; safeAttachVlc
        // may also have scheduled its own retry for an exception.
        navRefreshInProgress.set(true)
        // Runs 150ms after the attach: live video ends the refresh as a success, and anything else
        // starts the ladder with a forced nudge.
        val verifyRunnable = Runnable {
            navRefreshVerifyRunnable = null
            if (!engineActive.get()) {
                navRefreshInProgress.set(false)
                return@Runnable
            }
            if (navRefreshGeneration.get() != gen) {
                navRefreshInProgress.set(false)
                return@Runnable
            }

            val videoAlive = isVideoAlive()

            if (videoAlive) {
                navRefreshSucceeded("attach+verify", gen)
                return@Runnable
            }

            Log.w(TAG, "NAV REFRESH: video NOT alive after ${NAV_REFRESH_VERIFY_DELAY_MS}ms — escalating to forced nudge")
            navRefreshEscalateNudge(textureView, ownerName, gen)
        }
        navRefreshVerifyRunnable = verifyRunnable
        mainHandler.postDelayed(verifyRunnable, NAV_REFRESH_VERIFY_DELAY_MS)

        // Reports only whether the immediate attach worked, not whether frames are flowing; the
        // result of the verify is known only from logs and counters.
        return attachSucceeded
    }

    /**
     * Alive means VLC reported activity less than 1500ms ago: activity 1200ms ago gives true,
     * 1600ms ago gives false, and an exception gives false.
     */
    private fun isVideoAlive(): Boolean {
        return try {
            val now = System.currentTimeMillis()
            val videoAge = now - VlcPlayerManager.lastActivityMillis
            videoAge < NAV_REFRESH_MAX_TOTAL_MS
        } catch (_: Exception) { false }
    }

    /**
     * Zeroes VlcPlayerManager's repair stage and removes its tickRunnable, so the work pending in
     * that manager is dropped before this engine starts its own repair after a freeze.
     */
    private fun cancelVlcManagerPendingRepairs() {
        try {
            VlcPlayerManager.repairStage = 0
            try {
                VlcPlayerManager.mainHandler.removeCallbacks(VlcPlayerManager.tickRunnable)
            } catch (e: Exception) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
            }
            Log.d("VlcPlayerManager", "F7: resetRepairStage — VLC repair stage reset, pending verification cancelled")
        } catch (e: Exception) {
            Log.e(TAG, "cancelVlcManagerPendingRepairs: ${e.message}")
        }
    }

    /**
     * Also resets consecutiveRepairs, so a successful navigation refresh lifts a repair cooldown.
     */
    private fun navRefreshSucceeded(stage: String, gen: Int) {
        navRefreshInProgress.set(false)
        totalNavRefreshSucceeded.incrementAndGet()
        consecutiveRepairs.set(0)
        val elapsed = System.currentTimeMillis() - lastNavRefreshStartMs.get()
        Log.i(TAG, "★★★ NAV REFRESH SUCCEEDED at $stage (${elapsed}ms, gen=$gen) ★★★")
    }

    /**
     * Hands the problem to the general repair 200ms later, unless the engine has stopped, a newer
     * refresh has started, or a refresh is running again.
     */
    private fun navRefreshFailed(reason: String, gen: Int) {
        navRefreshInProgress.set(false)
        totalNavRefreshFailed.incrementAndGet()
        val elapsed = System.currentTimeMillis() - lastNavRefreshStartMs.get()
        Log.w(TAG, "★★★ NAV REFRESH FAILED: $reason (${elapsed}ms, gen=$gen) ★★★")
        mainHandler.postDelayed({
            if (!engineActive.get()) return@postDelayed
            if (navRefreshGeneration.get() != gen) return@postDelayed
            if (!navRefreshInProgress.get()) {
                performSafeRepair("nav-refresh-failed($reason)")
            }
        }, 200L)
    }

    /**
     * Sends the view's current size to the vout again so that it lays out its output once more.
     * Nothing is sent when the views are detached, no view is registered, or the view has not been
     * measured yet (size 0).
     */
    private fun forceImmediateNudge() {
        try {
            val vout = try { VlcPlayerManager.mediaPlayer?.getVLCVout() } catch (_: Exception) { null }
            if (vout != null && vout.areViewsAttached()) {
                val tv = currentMiniTextureView
                if (tv != null) {
                    val w = tv.width
                    val h = tv.height
                    if (w > 0 && h > 0) {
                        vout.setWindowSize(w, h)
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "forceImmediateNudge: ${e.message}")
        }
    }

    /**
     * Replaces any pending verify, and captures the attach generation so that a later registration
     * makes this check quietly do nothing.
     */
    fun schedulePostAttachVerify(ownerName: String) {
        if (!engineActive.get()) return
        postAttachVerifyRunnable?.let { mainHandler.removeCallbacks(it) }
        val gen = attachGeneration.get()
        val verifyRunnable = Runnable {
            postAttachVerifyRunnable = null
            if (!engineActive.get()) return@Runnable
            if (attachGeneration.get() != gen) return@Runnable
            performPostAttachVerify(ownerName, gen)
        }
        postAttachVerifyRunnable = verifyRunnable
        mainHandler.postDelayed(verifyRunnable, POST_ATTACH_VERIFY_MS)
    }

    /**
     * Cancels the health check, the post-attach verify, the ladder steps and the poll, then clears
     * both in-progress flags.
     */
    private fun cancelAllPending() {
        healthCheckRunnable?.let { mainHandler.removeCallbacks(it) }
        healthCheckRunnable = null
        postAttachVerifyRunnable?.let { mainHandler.removeCallbacks(it) }
        postAttachVerifyRunnable = null
        cancelNavRefreshCallbacks()
        cancelSurfacePoll()
        repairInProgress.set(false)
        navRefreshInProgress.set(false)
    }

    private fun cancelNavRefreshCallbacks() {
        navRefreshVerifyRunnable?.let { mainHandler.removeCallbacks(it) }
        navRefreshVerifyRunnable = null
        navRefreshNudgeRunnable?.let { mainHandler.removeCallbacks(it) }
        navRefreshNudgeRunnable = null
        navRefreshReattachRunnable?.let { mainHandler.removeCallbacks(it) }
        navRefreshReattachRunnable = null
        navRefreshPauseResumeRunnable?.let { mainHandler.removeCallbacks(it) }
        navRefreshPauseResumeRunnable = null
        navRefreshSeekRunnable?.let { mainHandler.removeCallbacks(it) }
        navRefreshSeekRunnable = null
    }

    /**
     * Posts a single run. The loop goes on only because every path through runHealthCheck calls
     * this again, and it ends when the engine is inactive at that point.
     */
    private fun scheduleHealthCheck() {
        if (!engineActive.get()) return
        val runnable = Runnable { runHealthCheck() }
        healthCheckRunnable = runnable
        mainHandler.postDelayed(runnable, HEALTH_CHECK_INTERVAL_MS)
    }

    private fun runHealthCheck() {
        if (!engineActive.get()) return
        try {
            // No mini player, a blocked state or an unready VLC leaves nothing to check; the loop
            // just waits one more second.
            if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) {
                scheduleHealthCheck()
                return
            }
            if (MiniPlayerManager.getState().isBlocked) {
                scheduleHealthCheck()
                return
            }
            if (!VlcPlayerManager.isReady()) {
                scheduleHealthCheck()
                return
            }

            val playing = VlcPlayerManager.isPlaying()
            val viewsAttached = VlcPlayerManager.hasAttachedViews()

            // Stopped playback or a detached vout goes to validateVlcConsistency, unless a
            // navigation refresh is already handling it; control then falls through to the
            // reschedule at the end.
            if (!playing || !viewsAttached) {
                if (navRefreshInProgress.get()) {
                    scheduleHealthCheck()
                    return
                }
                validateVlcConsistency("HealthCheck")
            } else {
                val videoAge = System.currentTimeMillis() - VlcPlayerManager.lastActivityMillis

                // Frame-age tiers: below 1500ms is healthy, 1500 to 3000ms gets a proactive nudge,
                // and above 3000ms counts as a freeze.
                if (videoAge < FREEZE_THRESHOLD_MS / 2) {
                    scheduleHealthCheck()
                    return
                } else if (videoAge <= FREEZE_THRESHOLD_MS) {
                    if (!navRefreshInProgress.get()) {
                        Log.d(TAG, "HealthCheck: video age=${videoAge}ms — proactive nudge")
                        safeNudgeVlc()
                    }
                    scheduleHealthCheck()
                    return
                } else {
                    totalFreezesDetected.incrementAndGet()
                    Log.w(TAG, "═══ FREEZE DETECTED: video age=${videoAge}ms > ${FREEZE_THRESHOLD_MS}ms ═══")

                    // The manager's own pending repair is cancelled first so that its steps do not
                    // run alongside the repair stages here.
                    cancelVlcManagerPendingRepairs()

                    // The repair may still be refused by the guard, the cooldown or the local
                    // lock; the next tick, one second later, checks the freeze again.
                    performSafeRepair("freeze-detected(age=${videoAge}ms)")

                    scheduleHealthCheck()
                    return
                }
            }
        } catch (e: Exception) {
            // An exception is counted and logged, and control falls through to the reschedule
            // below, so the loop keeps running.
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "runHealthCheck: CAUGHT exception: ${e.message}")
        }

        scheduleHealthCheck()
    }

    /**
     * Returns true when the check does not apply (inactive engine, no active mini player, blocked
     * state). It returns false when it found a problem, when VLC is not initialized, or when an
     * exception was thrown.
     */
    fun validateVlcConsistency(ownerName: String): Boolean {
        if (!engineActive.get()) return true
        if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) return true
        if (MiniPlayerManager.getState().isBlocked) return true

        var result = false
        try {
            val initialized = VlcPlayerManager.isReady()
            val viewsAttached = VlcPlayerManager.hasAttachedViews()
            val playing = VlcPlayerManager.isPlaying()
            // Stopped means VLC has media loaded but is not playing; errors count as not stopped.
            val mpStopped = try {
                VlcPlayerManager.mediaPlayer?.let { mp ->
                    !mp.isPlaying && mp.getMedia() != null
                } ?: false
            } catch (_: Exception) { false }

            var consistent = true

            // Detach timer, traced with health checks one second apart: the tick at 0s starts the
            // timer, the ticks at 1s and 2s do nothing (2000 is not greater than 2000), and the
            // tick at 3s reattaches.
            if (initialized && !viewsAttached && MiniPlayerManager.isMini()) {
                val now = System.currentTimeMillis()

                if (voutDetectedDetachedAtMs == 0L) {
                    voutDetectedDetachedAtMs = now
                    Log.w(TAG, "validateVlcConsistency: vout DETACHED in MINI mode — starting timer")
                } else {
                    val detachedDurationMs = now - voutDetectedDetachedAtMs

                    if (detachedDurationMs > DETACHED_VOUT_THRESHOLD_MS) {
                        Log.w(TAG, "validateVlcConsistency: vout detached > ${DETACHED_VOUT_THRESHOLD_MS}ms — PROACTIVE REATTACH")
                        val tv = currentMiniTextureView
                        if (tv != null && tv.isAvailable) {
                            val reattached = safeAttachVlc(tv, ownerName)
                            if (reattached) {
                                safeNudgeVlc()
                                safeEnsureVlcPlaying()
                                totalProactiveReattaches.incrementAndGet()
                                // The timer restarts only when the reattach worked; after a
                                // failure the next tick tries again at once, because the elapsed
                                // time is still past the threshold.
                                voutDetectedDetachedAtMs = 0L
                            }
                        } else {
                            Log.w(TAG, "validateVlcConsistency: no valid TextureView for proactive reattach")
                        }
                    }
                }
                // Reported as inconsistent on this tick even when the reattach worked.
                consistent = false
            } else if (viewsAttached) {
                // An attached vout stops the detach timer, so a short detach that recovers on its
                // own never triggers a reattach.
                voutDetectedDetachedAtMs = 0L
            }

            // Loaded media that is not playing in an active mini player is resumed.
            if (initialized && mpStopped && MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive()) {
                Log.w(TAG, "validateVlcConsistency: VLC paused in MINI mode — resuming")
                safeEnsureVlcPlaying()
                consistent = false
            }

            // Only marks the state as inconsistent; the detach timer above does the work.
            if (initialized && playing && !viewsAttached && MiniPlayerManager.isMini()) {
                Log.w(TAG, "validateVlcConsistency: VLC playing but vout detached — will be caught by Check 1 timer")
                consistent = false
            }

            // Without an initialized VLC, every check above is skipped, so consistent stays true;
            // this branch makes the result false anyway.
            if (!initialized && MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive()) {
                Log.w(TAG, "validateVlcConsistency: VLC not initialized but mini player active — inconsistent state")
            } else {
                result = consistent
            }
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "validateVlcConsistency: CAUGHT exception: ${e.message}")
        }
        return result
    }

    /**
     * Runs POST_ATTACH_VERIFY_MS after schedulePostAttachVerify and gives way to a running
     * navigation refresh.
     */
    private fun performPostAttachVerify(ownerName: String, attachGen: Int) {
        if (!engineActive.get()) return
        if (attachGeneration.get() != attachGen) return
        if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) return
        if (MiniPlayerManager.getState().isBlocked) return
        if (!VlcPlayerManager.isReady()) return
        if (navRefreshInProgress.get()) {
            Log.d(TAG, "postAttachVerify: skipping — nav refresh in progress")
            return
        }

        try {
            val playing = VlcPlayerManager.isPlaying()
            val viewsAttached = VlcPlayerManager.hasAttachedViews()

            // Playing and attached needs no action; an age under 1000ms is only logged as alive,
            // and older frames are left to the health check.
            if (playing && viewsAttached) {
                val videoAge = System.currentTimeMillis() - VlcPlayerManager.lastActivityMillis
                if (videoAge < 1000) {
                    Log.d(TAG, "postAttachVerify: VIDEO ALIVE ✅ (owner=$ownerName, age=${videoAge}ms)")
                } else {
                    Log.d(TAG, "postAttachVerify: vout attached but no recent frames (age=${videoAge}ms) — monitoring")
                }
            } else if (!playing) {
                Log.w(TAG, "postAttachVerify: VLC not playing — forcing resume (owner=$ownerName)")
                safeEnsureVlcPlaying()
                // Gives the resume 200ms; if VLC is still not playing and no new registration has
                // happened, a full repair is requested.
                mainHandler.postDelayed({
                    if (attachGeneration.get() != attachGen) return@postDelayed
                    if (!VlcPlayerManager.isPlaying()) {
                        Log.w(TAG, "postAttachVerify: VLC still not playing after resume — scheduling safe repair")
                        performSafeRepair("post-attach-vlc-not-playing")
                    }
                }, 200L)
            } else if (!viewsAttached) {
                Log.w(TAG, "postAttachVerify: vout not attached — scheduling safe repair (owner=$ownerName)")
                performSafeRepair("post-attach-vout-detached")
            }
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "postAttachVerify: CAUGHT exception: ${e.message}")
        }
    }

    /**
     * Starts the four-stage repair. The gates run from cheap to costly: engine and player state,
     * the shared guard, the local cooldown, then the local lock.
     */
    fun performSafeRepair(reason: String) {
        if (!engineActive.get()) return
        if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) return
        if (MiniPlayerManager.getState().isBlocked) return
        if (!VlcPlayerManager.isReady()) return

        // Claim the shared recovery slot; blocked while another recovery is in flight or within 400ms of the last one.
        val repairTag = "VodStabilityEngine/$reason"
        val guardNow = System.currentTimeMillis()
        // The shared 400ms spacing is measured from the guard's last recorded start, whoever set
        // it: a recovery that started 250ms ago blocks this one.
        val sinceLastRecovery = guardNow - NavigationPerformanceGuard.recoveryStartMs.get()
        if (sinceLastRecovery < 400L) {
            NavigationPerformanceGuard.totalBlockedRecoveries.incrementAndGet()
            Log.d("NavPerfGuard", "tryBeginRecovery[$repairTag] BLOCKED — cooldown (${sinceLastRecovery}ms)")
            Log.d(TAG, "performSafeRepair: blocked by NavigationPerformanceGuard ($reason)")
            return
        }
        // Only one recovery may hold the guard at a time. From here on, every early return has to
        // call finishRecovery.
        if (!NavigationPerformanceGuard.recovering.compareAndSet(false, true)) {
            NavigationPerformanceGuard.totalBlockedRecoveries.incrementAndGet()
            Log.d("NavPerfGuard", "tryBeginRecovery[$repairTag] BLOCKED — already in-flight")
            Log.d(TAG, "performSafeRepair: blocked by NavigationPerformanceGuard ($reason)")
            return
        }
        NavigationPerformanceGuard.recoveryStartMs.set(guardNow)
        NavigationPerformanceGuard.totalAllowedRecoveries.incrementAndGet()
        Log.d("NavPerfGuard", "tryBeginRecovery[$repairTag] ALLOWED")

        val now = System.currentTimeMillis()
        // Cooldown example: three attempts so far, the last one 4s ago, means refused; 10s or more
        // after the last one, the count resets and the repair goes ahead.
        if (consecutiveRepairs.get() >= MAX_CONSECUTIVE_REPAIRS) {
            val lastRepair = lastRepairTimeMs.get()
            if (now - lastRepair < REPAIR_COOLDOWN_MS) {
                Log.w(TAG, "performSafeRepair: COOLDOWN (${consecutiveRepairs.get()} repairs, ${now - lastRepair}ms < ${REPAIR_COOLDOWN_MS}ms)")
                NavigationPerformanceGuard.finishRecovery(repairTag)
                return
            }
            consecutiveRepairs.set(0)
        }

        // The guard slot was taken above, so it is released here before returning; the caller has
        // to request again later.
        if (!repairInProgress.compareAndSet(false, true)) {
            Log.d(TAG, "performSafeRepair: repair already in progress — will retry after current completes")
            NavigationPerformanceGuard.finishRecovery(repairTag)
            return
        }

        // Captured so that each stage can see whether another registration has replaced the view
        // in the meantime.
        val repairGeneration = attachGeneration.get()

        totalRepairsAttempted.incrementAndGet()
        consecutiveRepairs.incrementAndGet()
        lastRepairTimeMs.set(now)

        Log.w(TAG, "═══ SAFE REPAIR STARTED (reason=$reason, gen=$repairGeneration, attempt=${consecutiveRepairs.get()}) ═══")

        safeRepairStage1(repairGeneration, reason)
    }

    /**
     * Stage 1: nudge the video output, then give it 300ms before testing the frame age.
     */
    private fun safeRepairStage1(repairGen: Int, reason: String) {
        if (isRepairStale(repairGen)) return
        Log.d(TAG, "SAFE REPAIR STAGE 1: Gentle nudge (reason=$reason)")
        try { VlcPlayerManager.nudgeVideoOutput() } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "SAFE REPAIR STAGE 1 error: ${e.message}")
        }
        mainHandler.postDelayed({
            if (isRepairStale(repairGen)) return@postDelayed
            if (isVideoAlive()) { repairSucceeded("stage1-nudge"); return@postDelayed }
            safeRepairStage2(repairGen, reason)
        }, 300L)
    }

    /**
     * Stage 2 needs a registered and available view; without one the repair fails instead of
     * attaching blindly.
     */
    private fun safeRepairStage2(repairGen: Int, reason: String) {
        if (isRepairStale(repairGen)) return
        Log.d(TAG, "SAFE REPAIR STAGE 2: Ownership-aware full reattach (reason=$reason)")

        val tv = currentMiniTextureView
        if (tv == null || !tv.isAvailable) {
            Log.w(TAG, "SAFE REPAIR STAGE 2: No valid TextureView registered — ABORTING repair")
            repairFailed("no-valid-textureview")
            return
        }

        // The vout callback is removed before the views are detached, then the reattach waits
        // 50ms.
        try {
            val vout = try { VlcPlayerManager.mediaPlayer?.getVLCVout() } catch (_: Exception) { null }
            if (vout != null && vout.areViewsAttached()) {
                vout.removeCallback(VlcPlayerManager.voutCallback)
                vout.detachViews()
            }
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "SAFE REPAIR STAGE 2 detach error: ${e.message}")
        }

        mainHandler.postDelayed({
            if (isRepairStale(repairGen)) return@postDelayed
            // registerCurrentTextureView below raises attachGeneration, so the later checks use
            // the new value; with the old one this repair would judge itself stale.
            var reattachGen = repairGen
            try {
                if (!tv.isAvailable || !VlcPlayerManager.isReady()) {
                    Log.w(TAG, "SAFE REPAIR STAGE 2: TextureView became invalid during detach")
                    repairFailed("textureview-invalidated")
                    return@postDelayed
                }
                MiniPlayerManager.attachVlcToMiniView(tv)
                registerCurrentTextureView(tv, currentTextureOwner)
                reattachGen = attachGeneration.get()
                // Lets VlcPlayerManager's attach listener react as it would after a normal attach.
                val callback = VlcPlayerManager.onAttachedCallback
                callback?.invoke()
                safeNudgeVlc()
                safeEnsureVlcPlaying()
                Log.d(TAG, "SAFE REPAIR STAGE 2: Reattached to registered TextureView (owner=$currentTextureOwner)")
            } catch (e: Exception) {
                totalCrashSafeCatches.incrementAndGet()
                Log.e(TAG, "SAFE REPAIR STAGE 2 reattach error: ${e.message}")
                repairFailed("stage2-exception")
                return@postDelayed
            }
            mainHandler.postDelayed({
                if (isRepairStale(reattachGen)) return@postDelayed
                if (isVideoAlive()) { repairSucceeded("stage2-reattach"); return@postDelayed }
                safeRepairStage3(reattachGen)
            }, 300L)
        }, 50L)
    }

    /**
     * Stage 3: pause, resume after 100ms with a nudge, then test the frame age 300ms later.
     */
    private fun safeRepairStage3(repairGen: Int) {
        if (isRepairStale(repairGen)) return
        Log.d(TAG, "SAFE REPAIR STAGE 3: Pause/resume cycle")
        try { VlcPlayerManager.pause() } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "SAFE REPAIR STAGE 3 pause error: ${e.message}")
        }
        mainHandler.postDelayed({
            if (isRepairStale(repairGen)) return@postDelayed
            try {
                if (VlcPlayerManager.isReady()) {
                    VlcPlayerManager.resume()
                    safeNudgeVlc()
                }
            } catch (e: Exception) {
                totalCrashSafeCatches.incrementAndGet()
                Log.e(TAG, "SAFE REPAIR STAGE 3 resume error: ${e.message}")
                repairFailed("stage3-exception")
                return@postDelayed
            }
            mainHandler.postDelayed({
                if (isRepairStale(repairGen)) return@postDelayed
                if (isVideoAlive()) { repairSucceeded("stage3-pause-resume"); return@postDelayed }
                safeRepairStage4(repairGen)
            }, 300L)
        }, NAV_REFRESH_NUDGE_DELAY_MS)
    }

    /**
     * Stage 4: jump forward 1000 and, 150ms later, back to the saved position if VLC is playing.
     * At position 42000 it seeks to 43000 and then to 42000; a position of 500 or less fails
     * without seeking.
     */
    private fun safeRepairStage4(repairGen: Int) {
        if (isRepairStale(repairGen)) return
        Log.d(TAG, "SAFE REPAIR STAGE 4: Micro-seek (LAST RESORT)")
        try {
            val seekPos = VlcPlayerManager.getCurrentTime()
            if (seekPos > 500) {
                VlcPlayerManager.seekTo(seekPos + 1000)
                mainHandler.postDelayed({
                    if (isRepairStale(repairGen)) return@postDelayed
                    try { if (VlcPlayerManager.isPlaying()) VlcPlayerManager.seekTo(seekPos) } catch (e: Exception) {
                        totalCrashSafeCatches.incrementAndGet()
                        Log.e(TAG, "SAFE REPAIR STAGE 4 seek-back error: ${e.message}")
                    }
                    if (isVideoAlive()) { repairSucceeded("stage4-micro-seek") } else { repairFailed("stage4-failed") }
                }, 150L)
            } else {
                safeNudgeVlc()
                repairFailed("stage4-too-early")
            }
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "SAFE REPAIR STAGE 4 error: ${e.message}")
            repairFailed("stage4-exception")
        }
    }

    /**
     * Releases the local lock and the guard slot and clears the consecutive count, so the cooldown
     * starts over.
     */
    private fun repairSucceeded(stage: String) {
        repairInProgress.set(false)
        consecutiveRepairs.set(0)
        totalRepairsSucceeded.incrementAndGet()
        NavigationPerformanceGuard.finishRecovery("VodStabilityEngine/$stage")
        Log.i(TAG, "═══ SAFE REPAIR SUCCEEDED at $stage ═══")
    }

    /**
     * Leaves consecutiveRepairs unchanged, so three failures in a row trigger the cooldown.
     */
    private fun repairFailed(reason: String) {
        repairInProgress.set(false)
        NavigationPerformanceGuard.finishRecovery("VodStabilityEngine/$reason")
        Log.w(TAG, "═══ SAFE REPAIR FAILED: $reason (attempt=${consecutiveRepairs.get()}) ═══")
    }

    /**
     * Clears repairInProgress on a generation change, which lets a new performSafeRepair claim the
     * local lock. When the engine is stopped it returns true without touching the flag, because
     * stop() already cleared it through cancelAllPending. In both cases it releases the shared
     * recovery slot.
     */
    private fun isRepairStale(repairGen: Int): Boolean {
        if (!engineActive.get()) {
            NavigationPerformanceGuard.finishRecovery("VodStabilityEngine/stopped")
            return true
        }
        if (attachGeneration.get() != repairGen) {
            Log.d(TAG, "Repair stale: gen changed ($repairGen → ${attachGeneration.get()})")
            repairInProgress.set(false)
            NavigationPerformanceGuard.finishRecovery("VodStabilityEngine/stale")
            return true
        }
        return false
    }

    /**
     * Attaches VLC to the view, registers it and resends the window size. It returns false when
     * the engine is inactive, the view is unavailable, VLC is not ready, or an exception is
     * thrown.
     */
    fun safeAttachVlc(textureView: TextureView, ownerName: String): Boolean {
        if (!engineActive.get()) return false
        // shouldProceed always lets this name through, even inside the debounce window, so this
        // call mostly stamps the time of the last surface operation.
        if (!shouldProceed("safeAttachVlc")) return false

        // Read before the registration raises it, so a retry after a failed attach is dropped if
        // any other registration happens first.
        val attachGen = attachGeneration.get()

        return try {
            if (!textureView.isAvailable) {
                Log.w(TAG, "safeAttachVlc: TextureView not available (owner=$ownerName)")
                return false
            }
            if (!VlcPlayerManager.isReady()) {
                Log.w(TAG, "safeAttachVlc: VLC not initialized")
                return false
            }

            // Order: attach, then register (which raises the generation and clears the detach
            // timer), then resize the output to the view.
            MiniPlayerManager.attachVlcToMiniView(textureView)
            registerCurrentTextureView(textureView, ownerName)
            forceImmediateNudge()
            Log.d(TAG, "safeAttachVlc: SUCCESS (owner=$ownerName gen=$attachGen)")
            true
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "safeAttachVlc: CAUGHT exception (owner=$ownerName): ${e.message}", e)
            // Retries the attach 130ms later.
            scheduleSafeRetry(textureView, ownerName, attachGen)
            false
        }
    }

    /**
     * If the retry throws again, safeAttachVlc schedules another one, so retries go on every 130ms
     * until the attach works, the view becomes unavailable, the engine stops, or the generation
     * changes.
     */
    private fun scheduleSafeRetry(textureView: TextureView, ownerName: String, attachGen: Int) {
        mainHandler.postDelayed({
            if (!engineActive.get()) return@postDelayed
            if (attachGeneration.get() != attachGen) return@postDelayed
            if (!textureView.isAvailable) return@postDelayed
            Log.d(TAG, "scheduleSafeRetry: retrying attach (owner=$ownerName)")
            safeAttachVlc(textureView, ownerName)
        }, NAV_REFRESH_NUDGE_DELAY_MS + 30)
    }

    /**
     * Detaches only when VlcPlayerManager reports that this view owned the surface, and drops the
     * registration in that case only; an exception gives false.
     */
    fun safeDetachIfOwned(textureView: TextureView?): Boolean {
        return try {
            val result = VlcPlayerManager.detachSurfaceIfOwnedBy(textureView)
            if (result) {
                invalidateTextureView(textureView)
            }
            result
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "safeDetachIfOwned: CAUGHT exception: ${e.message}")
            false
        }
    }

    /**
     * Returns true when there is nothing to do because VLC is not ready, and true after any
     * resume; it returns false only when the engine is inactive or an exception is thrown.
     */
    fun safeEnsureVlcPlaying(): Boolean {
        if (!engineActive.get()) return false
        return try {
            if (!VlcPlayerManager.isReady()) return true
            if (!VlcPlayerManager.isPlaying()) {
                val isStopped = try {
                    VlcPlayerManager.mediaPlayer?.let { mp ->
                        !mp.isPlaying && mp.getMedia() != null
                    } ?: false
                } catch (_: Exception) { false }
                // Loaded media that is not playing is resumed in any mode; otherwise a resume is
                // attempted only for an active mini player.
                if (isStopped) {
                    VlcPlayerManager.resume()
                    Log.d(TAG, "safeEnsureVlcPlaying: VLC resumed")
                } else {
                    if (MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive()) {
                        VlcPlayerManager.resume()
                        Log.d(TAG, "safeEnsureVlcPlaying: VLC restarted in MINI mode")
                    }
                }
            }
            true
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "safeEnsureVlcPlaying: CAUGHT exception: ${e.message}")
            false
        }
    }

    /**
     * Wraps VlcPlayerManager.instantNudge; an exception is counted and gives false.
     */
    fun safeNudgeVlc(): Boolean {
        if (!engineActive.get()) return false
        return try {
            VlcPlayerManager.instantNudge()
            true
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "safeNudgeVlc: CAUGHT exception: ${e.message}")
            false
        }
    }

    /**
     * Debounce example: a previous operation 30ms ago blocks a call named "healthCheck" but lets
     * "navRefresh/x" or "safeAttachVlc" through. An allowed override restamps the time, which
     * extends the window for everyone else.
     */
    fun shouldProceed(operationName: String): Boolean {
        val now = System.currentTimeMillis()
        val lastOp = lastSurfaceOpTimeMs.get()
        val elapsed = now - lastOp

        if (elapsed < OPERATION_DEBOUNCE_MS && lastOp > 0) {
            if (operationName.startsWith("navRefresh/") || operationName == "safeAttachVlc") {
                Log.d(TAG, "DEBOUNCE OVERRIDE: $operationName allowed (navigation priority)")
                lastSurfaceOpTimeMs.set(now)
                return true
            }
            totalDebouncedOps.incrementAndGet()
            Log.d(TAG, "DEBOUNCE: $operationName blocked (${elapsed}ms < ${OPERATION_DEBOUNCE_MS}ms)")
            return false
        }

        lastSurfaceOpTimeMs.set(now)
        return true
    }

    /**
     * Lets other code stamp a surface operation, so that shouldProceed debounces the calls that
     * come right after it.
     */
    fun recordSurfaceOperation() {
        lastSurfaceOpTimeMs.set(System.currentTimeMillis())
    }

    /**
     * Ladder step 1: nudge and make sure playback runs, then test the frame age after 100ms.
     */
    private fun navRefreshEscalateNudge(textureView: TextureView, ownerName: String, gen: Int) {
        if (navRefreshGeneration.get() != gen) {
            navRefreshInProgress.set(false)
            return
        }
        Log.d(TAG, "NAV REFRESH ESCALATION 1: Forced nudge")
        try {
            VlcPlayerManager.instantNudge()
            safeEnsureVlcPlaying()
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "NAV REFRESH ESCALATION 1 error: ${e.message}")
        }
        // Clears its own handle first, because it is no longer pending once it runs.
        val nudgeRunnable = Runnable {
            navRefreshNudgeRunnable = null
            if (!engineActive.get()) { navRefreshInProgress.set(false); return@Runnable }
            if (navRefreshGeneration.get() != gen) { navRefreshInProgress.set(false); return@Runnable }
            if (isVideoAlive()) {
                totalNavRefreshNudgeFixes.incrementAndGet()
                navRefreshSucceeded("nudge-escalation", gen)
                return@Runnable
            }
            Log.w(TAG, "NAV REFRESH: nudge didn't fix it — escalating to full reattach")
            navRefreshEscalateReattach(textureView, ownerName, gen)
        }
        navRefreshNudgeRunnable = nudgeRunnable
        mainHandler.postDelayed(nudgeRunnable, NAV_REFRESH_NUDGE_DELAY_MS)
    }

    /**
     * Ladder step 2: detach, reattach after 50ms, test after 150ms. An unusable view, an unready
     * VLC or an exception skips straight to pause/resume.
     */
    private fun navRefreshEscalateReattach(textureView: TextureView, ownerName: String, gen: Int) {
        if (navRefreshGeneration.get() != gen) {
            navRefreshInProgress.set(false)
            return
        }
        Log.d(TAG, "NAV REFRESH ESCALATION 2: Full reattach with decoder flush")
        try {
            val vout = try { VlcPlayerManager.mediaPlayer?.getVLCVout() } catch (_: Exception) { null }
            if (vout != null && vout.areViewsAttached()) {
                vout.removeCallback(VlcPlayerManager.voutCallback)
                vout.detachViews()
            }
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "NAV REFRESH ESCALATION 2 detach error: ${e.message}")
        }

        val reattachRunnable = Runnable {
            navRefreshReattachRunnable = null
            if (!engineActive.get()) { navRefreshInProgress.set(false); return@Runnable }
            if (navRefreshGeneration.get() != gen) { navRefreshInProgress.set(false); return@Runnable }
            try {
                if (!textureView.isAvailable || !VlcPlayerManager.isReady()) {
                    Log.w(TAG, "NAV REFRESH ESCALATION 2: TextureView or VLC invalid")
                    navRefreshEscalatePauseResume(textureView, gen)
                    return@Runnable
                }
                MiniPlayerManager.attachVlcToMiniView(textureView)
                // Registering raises attachGeneration, which also makes any safe repair running at
                // that moment stale.
                registerCurrentTextureView(textureView, ownerName)
                onSurfaceListenerReRegisterCallback?.invoke()
                forceImmediateNudge()
                safeEnsureVlcPlaying()
                Log.d(TAG, "NAV REFRESH ESCALATION 2: reattached to $ownerName")
            } catch (e: Exception) {
                totalCrashSafeCatches.incrementAndGet()
                Log.e(TAG, "NAV REFRESH ESCALATION 2 reattach error: ${e.message}")
                navRefreshEscalatePauseResume(textureView, gen)
                return@Runnable
            }
            mainHandler.postDelayed({
                if (!engineActive.get()) { navRefreshInProgress.set(false); return@postDelayed }
                if (navRefreshGeneration.get() != gen) { navRefreshInProgress.set(false); return@postDelayed }
                if (isVideoAlive()) {
                    totalNavRefreshReattachFixes.incrementAndGet()
                    navRefreshSucceeded("reattach-escalation", gen)
                    return@postDelayed
                }
                Log.w(TAG, "NAV REFRESH: reattach didn't fix it — escalating to pause/resume")
                navRefreshEscalatePauseResume(textureView, gen)
            }, NAV_REFRESH_REATTACH_DELAY_MS)
        }
        navRefreshReattachRunnable = reattachRunnable
        mainHandler.postDelayed(reattachRunnable, 50L)
    }

    /**
     * Ladder step 3: pause, resume after 100ms with a nudge, test after 150ms; an exception during
     * the resume skips to the seek.
     */
    private fun navRefreshEscalatePauseResume(textureView: TextureView, gen: Int) {
        if (navRefreshGeneration.get() != gen) {
            navRefreshInProgress.set(false)
            return
        }
        Log.d(TAG, "NAV REFRESH ESCALATION 3: Pause/resume cycle")
        try {
            VlcPlayerManager.pause()
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "NAV REFRESH ESCALATION 3 pause error: ${e.message}")
        }

        val resumeRunnable = Runnable {
            navRefreshPauseResumeRunnable = null
            if (!engineActive.get()) { navRefreshInProgress.set(false); return@Runnable }
            if (navRefreshGeneration.get() != gen) { navRefreshInProgress.set(false); return@Runnable }
            try {
                if (VlcPlayerManager.isReady()) {
                    VlcPlayerManager.resume()
                    safeNudgeVlc()
                    safeEnsureVlcPlaying()
                }
            } catch (e: Exception) {
                totalCrashSafeCatches.incrementAndGet()
                Log.e(TAG, "NAV REFRESH ESCALATION 3 resume error: ${e.message}")
                navRefreshEscalateSeek(gen)
                return@Runnable
            }
            mainHandler.postDelayed({
                if (!engineActive.get()) { navRefreshInProgress.set(false); return@postDelayed }
                if (navRefreshGeneration.get() != gen) { navRefreshInProgress.set(false); return@postDelayed }
                if (isVideoAlive()) {
                    totalNavRefreshPauseResumeFixes.incrementAndGet()
                    navRefreshSucceeded("pause-resume-escalation", gen)
                    return@postDelayed
                }
                Log.w(TAG, "NAV REFRESH: pause/resume didn't fix it — escalating to micro-seek")
                navRefreshEscalateSeek(gen)
            }, NAV_REFRESH_PAUSE_RESUME_DELAY_MS)
        }
        navRefreshPauseResumeRunnable = resumeRunnable
        mainHandler.postDelayed(resumeRunnable, 100L)
    }

    /**
     * Last ladder step. The full ladder, from the first verify to the final verdict, takes at
     * worst 150+100+200+250+200 = 900ms, and a failure then passes to the general repair 200ms
     * later.
     */
    private fun navRefreshEscalateSeek(gen: Int) {
        if (navRefreshGeneration.get() != gen) {
            navRefreshInProgress.set(false)
            return
        }
        Log.d(TAG, "NAV REFRESH ESCALATION 4: Micro-seek (LAST RESORT)")
        try {
            val seekPos = VlcPlayerManager.getCurrentTime()
            if (seekPos > 500) {
                VlcPlayerManager.seekTo(seekPos + 1000)
                // This seek-back step checks only the generation, then gives the final verdict for
                // the refresh.
                val seekBackRunnable = Runnable {
                    if (navRefreshGeneration.get() != gen) {
                        navRefreshInProgress.set(false)
                        return@Runnable
                    }
                    try {
                        if (VlcPlayerManager.isPlaying()) {
                            VlcPlayerManager.seekTo(seekPos)
                        }
                    } catch (e: Exception) {
                        totalCrashSafeCatches.incrementAndGet()
                        Log.e(TAG, "NAV REFRESH ESCALATION 4 seek-back error: ${e.message}")
                    }
                    if (isVideoAlive()) {
                        totalNavRefreshSeekFixes.incrementAndGet()
                        navRefreshSucceeded("seek-escalation", gen)
                    } else {
                        navRefreshFailed("seek-escalation-failed", gen)
                    }
                }
                mainHandler.postDelayed(seekBackRunnable, NAV_REFRESH_SEEK_DELAY_MS)
            } else {
                safeNudgeVlc()
                navRefreshFailed("seek-too-early", gen)
            }
        } catch (e: Exception) {
            totalCrashSafeCatches.incrementAndGet()
            Log.e(TAG, "NAV REFRESH ESCALATION 4 error: ${e.message}")
            navRefreshFailed("seek-exception", gen)
        }
    }

    // Polls until the TextureView's surface becomes available, then attaches VLC.
    fun startSurfaceAvailabilityAccelerator(textureView: TextureView, ownerName: String, gen: Int) {
        // Each accelerator run starts its count from zero and stops any poll left from an earlier
        // run.
        surfacePollCount.set(0)
        cancelSurfacePoll()

        // An object expression, so that run() can post itself again through this.
        val pollRunnable = object : Runnable {
            override fun run() {
                if (!engineActive.get()) return
                // A newer navigation resume makes this poll stop quietly.
                if (navRefreshGeneration.get() != gen) return
                if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) return
                if (MiniPlayerManager.getState().isBlocked) return

                val count = surfacePollCount.incrementAndGet()
                // After ten polls without a surface, the overlay is asked to rebuild itself, and
                // any exception from that callback is only logged.
                if (count > MAX_SURFACE_POLLS) {
                    Log.e(TAG, "SURFACE ACCELERATOR: max polls ($MAX_SURFACE_POLLS) reached — giving up on $ownerName")
                    try { onOverlayRecreateCallback?.invoke() } catch (e: Exception) {
                        Log.e(TAG, "SURFACE ACCELERATOR: overlay recreate callback failed: ${e.message}")
                    }
                    return
                }

                if (textureView.isAvailable) {
                    Log.i(TAG, "SURFACE ACCELERATOR: TextureView available on poll #$count — attaching VLC")
                    totalSurfaceAcceleratorAttaches.incrementAndGet()

                    if (VlcPlayerManager.isReady()) {
                        val attached = safeAttachVlc(textureView, ownerName)
                        if (attached) {
                            safeNudgeVlc()
                            safeEnsureVlcPlaying()
                            onSurfaceListenerReRegisterCallback?.invoke()
                            val verifyRunnable = Runnable {
                                if (!engineActive.get()) return@Runnable
                                if (navRefreshGeneration.get() != gen) return@Runnable
                                val videoAlive = isVideoAlive()
                                if (videoAlive) navRefreshSucceeded("surface-accelerator", gen)
                                else navRefreshEscalateNudge(textureView, ownerName, gen)
                            }
                            // Stored in the verify handle, so cancelNavRefreshCallbacks can remove
                            // it like the verify posted by onNavigationResume.
                            navRefreshVerifyRunnable = verifyRunnable
                            mainHandler.postDelayed(verifyRunnable, NAV_REFRESH_VERIFY_DELAY_MS)
                            return
                        } else {
                            Log.w(TAG, "SURFACE ACCELERATOR: attach failed after surface available — scheduling retry")
                        }
                    } else {
                        Log.w(TAG, "SURFACE ACCELERATOR: VLC not initialized yet — scheduling retry")
                    }

                    // A surface is there but the attach failed, or VLC is not ready: the whole
                    // resume runs again 150ms later, and that raises the generation once more.
                    scheduleNavigationRetry(textureView, ownerName, gen)
                    return
                }

                Log.d(TAG, "SURFACE ACCELERATOR: poll #$count — TextureView not available yet")
                // The handle is set again before each repost, so cancelSurfacePoll always removes
                // the pending instance.
                surfacePollRunnable = this
                mainHandler.postDelayed(this, SURFACE_POLL_INTERVAL_MS)
            }
        }
        surfacePollRunnable = pollRunnable
        mainHandler.postDelayed(pollRunnable, SURFACE_POLL_INTERVAL_MS)
    }

    /**
     * The retry keeps no handle; it depends on the generation check, which a newer resume changes.
     */
    private fun scheduleNavigationRetry(textureView: TextureView, ownerName: String, gen: Int) {
        val retryRunnable = Runnable {
            if (!engineActive.get()) return@Runnable
            if (navRefreshGeneration.get() != gen) return@Runnable
            if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) return@Runnable
            if (MiniPlayerManager.getState().isBlocked) return@Runnable
            Log.d(TAG, "NAVIGATION RETRY: retrying onNavigationResume (owner=$ownerName)")
            onNavigationResume(textureView, ownerName)
        }
        mainHandler.postDelayed(retryRunnable, 150L)
    }

    private fun cancelSurfacePoll() {
        surfacePollRunnable?.let { mainHandler.removeCallbacks(it) }
        surfacePollRunnable = null
        surfacePollCount.set(0)
    }

    /**
     * Summary of the navigation counters; the totals grow for the life of the object and no code
     * here resets them.
     */
    fun getNavRefreshStats(): String {
        return "NavRefresh: total=${totalNavRefreshes.get()} succeeded=${totalNavRefreshSucceeded.get()} " +
            "failed=${totalNavRefreshFailed.get()} nudgeFixes=${totalNavRefreshNudgeFixes.get()} " +
            "reattachFixes=${totalNavRefreshReattachFixes.get()} pauseResumeFixes=${totalNavRefreshPauseResumeFixes.get()} " +
            "seekFixes=${totalNavRefreshSeekFixes.get()} " +
            "surfaceAcceleratorAttaches=${totalSurfaceAcceleratorAttaches.get()}"
    }

    /**
     * One-line snapshot of the engine state and all counters, for logging.
     */
    fun stats(): String {
        return "VodStabilityEngine v2.0: active=${engineActive.get()} " +
            "freezes=${totalFreezesDetected.get()} repairsAttempted=${totalRepairsAttempted.get()} " +
            "repairsSucceeded=${totalRepairsSucceeded.get()} " +
            "proactiveReattaches=${totalProactiveReattaches.get()} " +
            "debouncedOps=${totalDebouncedOps.get()} " +
            "crashSafeCatches=${totalCrashSafeCatches.get()} " +
            "consecutiveRepairs=${consecutiveRepairs.get()} " +
            "currentOwner=$currentTextureOwner " +
            "navRefreshes=${totalNavRefreshes.get()} " +
            "navRefreshSucceeded=${totalNavRefreshSucceeded.get()} " +
            "navRefreshFailed=${totalNavRefreshFailed.get()} " +
            "navNudgeFixes=${totalNavRefreshNudgeFixes.get()} " +
            "navReattachFixes=${totalNavRefreshReattachFixes.get()} " +
            "navPauseResumeFixes=${totalNavRefreshPauseResumeFixes.get()} " +
            "navSeekFixes=${totalNavRefreshSeekFixes.get()} " +
            "surfaceAcceleratorAttaches=${totalSurfaceAcceleratorAttaches.get()}"
    }
}

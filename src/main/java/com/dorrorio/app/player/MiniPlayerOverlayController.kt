/*
 * Runs a mini-player overlay inside a host screen: it looks up a container, a TextureView and a
 * title view in the given root, fades the container in and out, and keeps a VLC video surface
 * attached to the TextureView while the mini-player is in MINI mode and not live. Every attach
 * goes through performVlcAttach, which is reached from show(), the surface-available callback and
 * a Handler-posted retry runnable, and is gated by NavigationPerformanceGuard's 80 ms cooldown and
 * in-flight flag. The host calls onHostPause, onHostResume and finally cleanup. After cleanup the
 * cleanedUp flag makes most entry points return early. Volatile flags carry attach, show and hide
 * state between these paths, and tapping the container hands playback to PlayerActivity.
 */
package com.dorrorio.app.player

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView

import com.dorrorio.app.PlayerActivity
import com.dorrorio.app.R
import com.dorrorio.app.selfhealing.VodStabilityEngine

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Controller for the MiniPlayer Overlay.
 * Manages the lifecycle, visibility, and surface attachment of the mini-player.
 */
class MiniPlayerOverlayController(
    private val context: Context,
    private val rootView: ViewGroup
) {
    companion object {
        private const val TAG = "VodMiniOverlayCtrl"
        /**
         * Duration used by both the fade-in in show() and the fade-out in hide().
         */
        private const val OVERLAY_ANIM_MS = 80L

        // Retry constants
        private const val RETRY_BASE_DELAY_MS = 100L

        /**
         * The retry runnable increments retryAttempt after each miss and reposts only while it
         * stays below this. That gives five runs at most, spaced 100, 100, 200, 400 and 800 ms, so
         * the 1000 ms clamp is never reached with these constants.
         */
        private const val RETRY_MAX_ATTEMPTS = 5
    }

    /**
     * All three views are nullable, and every use is null-safe, so a root without these ids yields
     * an overlay that does nothing.
     */
    private val container: View? = rootView.findViewById(R.id.vodMiniPlayerContainer)


    private val textureView: TextureView? = rootView.findViewById(R.id.vodMiniPlayerView)

    private val titleView: TextView? = rootView.findViewById(R.id.vodMiniPlayerTitle)

    /**
     * Whether this controller believes VLC is drawing into textureView. It becomes true only after
     * performVlcAttach succeeds or onNavigationResume reports an attach, and every detach path
     * clears it.
     */
    @Volatile private var surfaceAttached = false
    /**
     * Set once at the end of cleanup and never reset; show, the resume and pause hooks,
     * expandToFullScreen and the retry runnable all check it first.
     */
    @Volatile private var cleanedUp = false
    /**
     * True while the fade-in runs, so a second show() does not restart it. The animator's end or
     * cancel callback clears it, and so does hideImmediate.
     */
    @Volatile private var showInProgress = false
    @Volatile private var hideInProgress = false

    /**
     * Lets only one onHostResume run at a time through compareAndSet. The finally block of
     * onHostResume, onHostPause, hideImmediate and cleanup reset it.
     */
    val resumeInFlight = AtomicBoolean(false)

    // Retry mechanism state
    @Volatile private var retryAttempt: Int = 0
    /**
     * Holds the single scheduled VlcAttachRetry so that cancelPendingRetry can remove it from the
     * handler.
     */
    private var pendingRetry: Runnable? = null

    /**
     * The fade currently running; show and hide cancel it before starting their own.
     */
    private var overlayAnimator: AnimatorSet? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    // Log onSurfaceTextureUpdated frames at most once per second
    @Volatile private var lastFrameTimeMs: Long = 0L
    /**
     * Throttle for the per-frame log. The first frame always logs because lastFrameTimeMs starts
     * at 0, and at 60 fps roughly one line per second follows.
     */
    private val frameIntervalMs = 1000L


    

    /**
     * One shared listener instance, so reRegisterSurfaceListener can set it again at any time
     * without piling up handlers.
     */
    private val surfaceListener = object : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(
            surface: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            Log.d(TAG, "onSurfaceTextureAvailable: ${width}x${height}")


                // Now that the surface exists this callback attaches directly, so any posted retry
                // is dropped and its counter reset first.
                cancelPendingRetry()
                if (cleanedUp) return

                // Only an active, non-live (VOD) mini-player gets a VLC attach here.
                if (!MiniPlayerManager.isPlayerActive()) return

                val state = MiniPlayerManager.getState()
                if (state.isLive) return

                // Ensure VLC is initialized
                if (!VlcPlayerManager.isReady()) {
                    Log.w(TAG, "onSurfaceTextureAvailable: VLC not initialized yet")
                    return
                }

            val tv = textureView ?: return

                // Register TextureView for ownership tracking
            val activityName = (context as? android.app.Activity)?.localClassName ?: "Unknown"
            // Ownership is registered with VodStabilityEngine before the attach; performVlcAttach
            // registers again after a successful attach.
            VodStabilityEngine.registerCurrentTextureView(tv, activityName)

            // Attach VLC to the TextureView
            performVlcAttach(tv, "onSurfaceTextureAvailable")
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            try {
                VodStabilityEngine.invalidateTextureView(textureView)
                // Passes this view as the owner to check, so the detach is decided against what
                // VlcPlayerManager currently holds, and the result is logged.
                val detached = VlcPlayerManager.detachSurfaceIfOwnedBy(textureView)
                surfaceAttached = false
                Log.d(TAG, "onSurfaceTextureDestroyed — detached=$detached; returning true")
            } catch (e: Exception) {
                Log.w(TAG, "onSurfaceTextureDestroyed ownership detach error: ${e.message}")
                // Cleared even when the detach throws, so a later show() tries a fresh attach
                // instead of assuming one exists.
                surfaceAttached = false
            }
            // Returning true tells the TextureView it may release the SurfaceTexture itself.
            return true // Controlled detach done — let system release GPU buffer
        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            Log.d(TAG, "onSurfaceTextureSizeChanged: ${width}x${height}")
            // Nudge VLC output on size change
            if (MiniPlayerManager.isPlayerActive() && !MiniPlayerManager.getState().isLive) {
                // Zero-sized surfaces (for example 0x0 during layout) are not worth a nudge.
                if (VlcPlayerManager.isReady() && width > 0 && height > 0) {
                    try { VlcPlayerManager.nudgeVideoOutput() } catch (e: Exception) {
                        Log.w(TAG, "onSurfaceTextureSizeChanged nudge error: ${e.message}")
                    }
                }
            }
        }

        // Every rendered frame refreshes VLC's activity timestamp and
        // resets the stall and repair counters.
        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            VlcPlayerManager.lastActivityMillis = System.currentTimeMillis()
            if (VlcPlayerManager.stallTicks > 0) {
                VlcPlayerManager.stallTicks = 0
            }
            if (VlcPlayerManager.repairStage > 0) {
                VlcPlayerManager.repairStage = 0
            }

            val now = System.currentTimeMillis()
            if (now - lastFrameTimeMs > frameIntervalMs) {
                lastFrameTimeMs = now
                Log.d(TAG, "onSurfaceTextureUpdated: frame ✅")
            }
        }
    }

    /**
     * The container starts hidden and a tap on it expands to full screen. The two callback
     * assignments below take over shared slots on the player singletons, and each callback checks
     * cleanedUp before doing anything.
     */
    init {
        container?.setOnClickListener { expandToFullScreen() }
        container?.visibility = View.GONE

        // Register the SurfaceTextureListener.
        textureView?.surfaceTextureListener = surfaceListener

        // Re-register the surface listener whenever VLC reports an attach.
        VlcPlayerManager.onAttachedCallback = {
            if (!cleanedUp) {
                reRegisterSurfaceListener()
            }
        }
        VodStabilityEngine.onSurfaceListenerReRegisterCallback = {
            if (!cleanedUp) {
                reRegisterSurfaceListener()
            }
        }

        Log.d(TAG, "init: SurfaceTextureListener registered (perf-refactor)")
    }

    /**
     * Called at the start of nearly every entry point, so a retry scheduled under an earlier state
     * cannot attach after that state has changed.
     */
    private fun cancelPendingRetry() {
        pendingRetry?.let { mainHandler.removeCallbacks(it) }
        pendingRetry = null
        retryAttempt = 0
    }

    
    // Activity-scoped cleanup
    
    fun cleanup() {
        // Makes cleanup idempotent; a second call is only logged.
        if (cleanedUp) {
            Log.d(TAG, "cleanup() — already cleaned up, skipping")
            return
        }

        cancelPendingRetry()
        resumeInFlight.set(false)

        // Invalidate our TextureView reference
        VodStabilityEngine.invalidateTextureView(textureView)

        // Same MINI VOD test as onHostPause: mini mode, player active and not live.
        val isMiniVodActive = MiniPlayerManager.isMini() &&
            MiniPlayerManager.isPlayerActive() &&
            !MiniPlayerManager.getState().isLive

        // Captured before any detach or hideImmediate runs, so it reflects whether
        // VlcPlayerManager pointed at this TextureView when cleanup began.
        val ownsCallback = textureView != null &&
            VlcPlayerManager.lastSurfaceType == VlcPlayerManager.LastSurfaceType.TEXTURE_VIEW &&
            VlcPlayerManager.textureView === textureView

        // MINI VOD: ownership-aware detach before Activity destruction, VLC stays alive.
        // Other cases: stop VLC via hideImmediate().
        if (isMiniVodActive) {
            // In MINI VOD the player keeps running for the next page; only this page's surface is
            // released.
            try {
                if (VlcPlayerManager.isReady()) {
                    Log.d(TAG, "cleanup: ownership-aware detach before Activity destruction ⚡")
                    val result = VlcPlayerManager.detachSurfaceIfOwnedBy(textureView)
                    surfaceAttached = false
                    Log.d(TAG, "cleanup: own TextureView detach=$result ✅")
                }
            } catch (e: Exception) {
                Log.w(TAG, "cleanup: VLC detach error (non-fatal): ${e.message}")
                surfaceAttached = false
            }

            // Re-register listener as a safety net
            try {
                textureView?.surfaceTextureListener = surfaceListener
                Log.d(TAG, "cleanup: listener re-registered as safety net ✅")
            } catch (e: Exception) {
                Log.w(TAG, "cleanup: listener re-registration error (non-fatal): ${e.message}")
            }
        } else {
            // Non-MINI: safe to stop VLC (no cross-page playback to preserve)
            hideImmediate()
        }

        // With the listener removed, no surface callbacks reach this controller after cleanup.
        textureView?.surfaceTextureListener = null
        // The shared attach callback is cleared only while this view still owns it, so a callback
        // installed by a newer page's controller is not wiped.
        if (ownsCallback) {
            VlcPlayerManager.onAttachedCallback = null
        } else {
            Log.d(TAG, "cleanup: skipped callback clear — ownership already moved to another page")
        }

        // Reset the navigation guard state on page exit
        // so the new page starts with a clean slate.
        NavigationPerformanceGuard.attaching.set(false)
        // Zeroing the guard flags and timestamps lets the next page start without a stale
        // in-flight flag or cooldown.
        NavigationPerformanceGuard.recoveryPending.set(false)
        NavigationPerformanceGuard.recovering.set(false)
        NavigationPerformanceGuard.navigationPending.set(false)
        // With attachStartMs at 0, the next performVlcAttach computes elapsed as now - 0, which is
        // far above 80 ms, so its cooldown check passes.
        NavigationPerformanceGuard.attachStartMs.set(0L)
        NavigationPerformanceGuard.recoveryStartMs.set(0L)
        NavigationPerformanceGuard.lastAttachMs.set(0L)
        NavigationPerformanceGuard.lastRecoveryMs.set(0L)
        Log.d("NavPerfGuard", "Guard reset")

        // Set only after all teardown, so hideImmediate and the detaches above still run while the
        // controller counts as live.
        cleanedUp = true
        Log.d(TAG, "cleanup() — fully cleaned up")
    }

    
    // Expand to full screen
    

    fun expandToFullScreen() {
        if (cleanedUp) return
        // Starting an activity from a finishing or destroyed host is skipped.
        if (context is android.app.Activity && context.isFinishing || context is android.app.Activity && context.isDestroyed) return

        try {
            cancelPendingRetry()
            // The retry and the watchdog are stopped before playback moves to the full-screen
            // player.
            VlcPlayerManager.stopWatchdog()

            val state = MiniPlayerManager.getState()

            // Position comes from VLC for VOD and from ExoPlayer for live; if either call throws,
            // the stored resume position is used instead.
            val currentPosition = try {
                if (!state.isLive) {
                    VlcPlayerManager.getCurrentTime()
                } else {
                    ExoPlayerManager.getMiniPlayerPosition()
                }
            } catch (e: Exception) {
                state.resumePositionMs
            }

            // A zero or negative reading leaves the previously stored resume position untouched.
            if (currentPosition > 0) {
                MiniPlayerManager.updateResumePosition(currentPosition)
            }

            // Detach VLC surface
            try {
                // Unlike the pause and cleanup paths, this detach is not tied to ownership,
                // because playback is leaving the mini view entirely.
                VlcPlayerManager.detachSurface()
                surfaceAttached = false
            } catch (e: Exception) {
                Log.w(TAG, "expandToFullScreen: VLC detach error: ${e.message}")
            }

            // The mini-player state is switched to expanded before PlayerActivity is launched.
            MiniPlayerManager.expand()

            // Every mini-player state field is forwarded as an extra, and "position" carries the
            // value resolved above rather than the stored one.
            val intent = Intent(context, PlayerActivity::class.java).apply {
                putExtra("stream_url", state.streamUrl)
                putExtra("title", state.title)
                putExtra("position", currentPosition)
                putExtra("is_live", state.isLive)
                putExtra("content_type", state.contentType)
                putExtra("content_id", state.contentId)
                putExtra("stream_id", state.streamId)
                putExtra("series_id", state.seriesId)
                putExtra("container_extension", state.containerExtension)
                putExtra("backdrop_path", state.backdropPath)
                putExtra("poster_path", state.posterPath)
                putExtra("overview", state.overview)
                putExtra("rating", state.rating)
                putExtra("release_date", state.releaseDate)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure in the sequence is only logged, so some steps above may already have run
            // when an exception lands here.
            Log.e(TAG, "Error expanding to full screen: ${e.message}", e)
        }
    }

    
    // Animated hide
    

    fun hide() {
        val cont = container ?: return
        // Hiding a container that is not visible does nothing.
        if (cont.visibility != View.VISIBLE) return

        // Guard against double-hide
        if (hideInProgress) {
            Log.d(TAG, "hide() — already in progress, skipping")
            return
        }
        hideInProgress = true

        Log.d(TAG, "hide()")

        // Cancelling a running fade-in fires its onAnimationCancel, which clears showInProgress.
        overlayAnimator?.cancel()

        overlayAnimator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(cont, "alpha", 1f, 0f)
            )
            setDuration(OVERLAY_ANIM_MS)
            interpolator = AccelerateDecelerateInterpolator()

            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // The container goes GONE on both normal end and cancel, so it never stays
                    // clickable at partial alpha.
                    cont.visibility = View.GONE
                    hideInProgress = false
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    cont.visibility = View.GONE
                    hideInProgress = false
                }
            })

            start()
        }
    }

    // Immediate hide — stops VLC unless the mini-player is active in MINI mode
    fun hideImmediate() {
        // Unlike hide(), this skips the animation, does not check cleanedUp, and may also stop
        // VLC.
        overlayAnimator?.cancel()
        cancelPendingRetry()
        container?.visibility = View.GONE

        // In MINI mode with an active player (live or VOD) VLC is left running; otherwise its
        // surface is detached and it is stopped.
        if (MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive()) {
            Log.d(TAG, "hideImmediate — MINI mode, keeping VLC alive ✅")
        } else {
            try {
                if (VlcPlayerManager.isReady()) {
                    VlcPlayerManager.detachSurface(true)
                    VlcPlayerManager.stop()
                    VlcPlayerManager.stopWatchdog()
                    Log.d(TAG, "hideImmediate — VLC stopped ✅")
                }
            } catch (e: Exception) {
                Log.w(TAG, "hideImmediate VLC stop error (non-fatal): ${e.message}")
            }
        }

        // All attach, show, hide and resume flags are reset, so the next show() or onHostResume
        // starts from scratch.
        surfaceAttached = false
        showInProgress = false
        hideInProgress = false
        resumeInFlight.set(false)
    }

    fun onHostPause() {
        if (cleanedUp) return
        cancelPendingRetry()
        resumeInFlight.set(false)

        val isMiniVodActive = MiniPlayerManager.isMini() &&
            MiniPlayerManager.isPlayerActive() &&
            !MiniPlayerManager.getState().isLive

        // For MINI VOD only this page's surface is released; VLC keeps playing for the next page,
        // and the method returns here.
        if (isMiniVodActive) {
            VodStabilityEngine.onNavigationPause(textureView)

            try {
                val result = VlcPlayerManager.detachSurfaceIfOwnedBy(textureView)
                surfaceAttached = false
                Log.d(TAG, "onHostPause — MINI VOD own TextureView detached=$result; VLC alive ✅")
            } catch (e: Exception) {
                Log.w(TAG, "onHostPause ownership detach error (non-fatal): ${e.message}")
                surfaceAttached = false
            }
            return
        }

        // Outside MINI VOD a detach is attempted only if this controller believes it attached.
        if (!surfaceAttached) return

        try {
            VlcPlayerManager.detachSurface()
            surfaceAttached = false
            Log.d(TAG, "onHostPause — VLC surface detached (not in MINI VOD mode)")
        } catch (e: Exception) {
            Log.w(TAG, "Error in onHostPause: ${e.message}")
            surfaceAttached = false
        }
    }

    /**
     * Navigation resume for the VOD mini-player.
     *
     * Only resumes while the mini-player is active in MINI mode and not live.
     *
     * Sequence:
     * 1. Guard — only in MINI mode, VOD, and not already in flight
     * 2. Fast path when VLC is healthy — re-register listener and show
     * 3. Otherwise re-register onAttachedCallback and the re-register callback
     * 4. Clear stale textureView reference
     * 5. Call VodStabilityEngine.onNavigationResume(), scheduling a retry if pending
     * 6. Show mini-player UI
     */
    fun onHostResume() {
        if (cleanedUp) return

        // ── GUARD: Only resume when in MINI mode ──────────────────────────────
        if (!MiniPlayerManager.isMini() || !MiniPlayerManager.isPlayerActive()) {
            Log.d(TAG, "onHostResume — MiniPlayer not active, skipping")
            return
        }

        if (MiniPlayerManager.getState().isLive) return

        // A second concurrent resume returns here without touching any state; the finally block
        // below reopens the gate.
        if (!resumeInFlight.compareAndSet(false, true)) {
            Log.d(TAG, "onHostResume — already in flight, skipping duplicate resume")
            return
        }

        val activityName = context::class.java.simpleName

        NavigationPerformanceGuard.startNavigation(activityName)

        try {

            cancelPendingRetry()

            // Healthy means ready, playing, with views attached and a frame within 1500 ms.
            // lastActivityMillis is refreshed by onSurfaceTextureUpdated, so a last frame 1200 ms
            // ago takes the fast path and one 2000 ms ago takes the full path.
            val vlcStillRendering = try {
                VlcPlayerManager.isReady() &&
                        VlcPlayerManager.isPlaying() &&
                        VlcPlayerManager.hasAttachedViews() &&
                        (System.currentTimeMillis() - VlcPlayerManager.lastActivityMillis < 1500L)
            } catch (_: Exception) {
                false
            }

            if (vlcStillRendering) {
                Log.d(TAG, "onHostResume ⚡ FAST PATH — player healthy, skip surface ops")

                // On the fast path the surface is left as it is; only the listener is set again
                // and the overlay shown without an attach.
                reRegisterSurfaceListener()

                show(skipSurfaceAttach = true)

                NavigationPerformanceGuard.logNavigationEnd("fast-path")
                return
            }

            Log.d(TAG, "onHostResume — player not healthy, full attach path")

            surfaceAttached = false

            // Both shared callbacks are installed again, because another page's controller may
            // have taken these slots while this page was paused.
            VlcPlayerManager.onAttachedCallback = {
                if (!cleanedUp) {
                    reRegisterSurfaceListener()
                }
            }

            VodStabilityEngine.onSurfaceListenerReRegisterCallback = {
                if (!cleanedUp) {
                    reRegisterSurfaceListener()
                }
            }

            try {
                // The stale view reference is cleared before onNavigationResume attaches anew; a
                // failure here is only logged.
                VlcPlayerManager.clearTextureViewReference(textureView)
            } catch (e: Exception) {
                Log.w(TAG, "onHostResume: stale reference clear error: ${e.message}")
            }

            val tv = textureView
            val localActivityName = (context as? android.app.Activity)?.localClassName ?: "Unknown"
            VlcPlayerManager.startWatchdog()

            if (tv != null) {
                // The engine's boolean result becomes surfaceAttached. A false result falls back
                // to the Handler retry, but only if VLC is ready.
                val attached = VodStabilityEngine.onNavigationResume(tv, localActivityName)
                surfaceAttached = attached
                if (attached) {
                    Log.d(TAG, "onHostResume — ⚡ NAVIGATION RESUME: VLC attached")
                } else {
                    Log.w(TAG, "onHostResume — NAVIGATION RESUME: attach pending, engine handling retry")
                    if (VlcPlayerManager.isReady()) {
                        cancelPendingRetry()
                        retryAttempt = 0
                        pendingRetry = VlcAttachRetry(this@MiniPlayerOverlayController)
                        mainHandler.postDelayed(pendingRetry!!, RETRY_BASE_DELAY_MS)
                    }
                }
            } else {
                Log.w(TAG, "onHostResume — TextureView is null")
            }

            // show() never attaches on this path, since the engine call above or the retry has
            // already handled the surface.
            show(skipSurfaceAttach = true)

            NavigationPerformanceGuard.logNavigationEnd("full-attach-path")
        } finally {
            // Runs on every exit, including the fast-path return and any exception.
            resumeInFlight.set(false)
        }
    }


    
    // Single attach path guarded by NavigationPerformanceGuard.
    // show(), the attach retry and onSurfaceTextureAvailable route here.
    private fun performVlcAttach(tv: TextureView, source: String) {
        // Gate order: cleanedUp, then cooldown, then the single in-flight flag, then the
        // VodStabilityEngine debounce, and only then the attach.
        if (cleanedUp) return

        // Sources beginning with these prefixes skip the cooldown but still respect the in-flight
        // flag.
        val isResumePath = source.startsWith("onHostResume") || source.startsWith("navRefresh")

        val now = System.currentTimeMillis()
        val elapsed = now - NavigationPerformanceGuard.attachStartMs.get()

        // For example, with attachStartMs at 1000 a call at 1050 gives elapsed 50 and is blocked,
        // while a call at 1090 passes if no attach is in flight.
        if (!isResumePath && elapsed < 80L) {
            NavigationPerformanceGuard.recoveryCount.incrementAndGet()
            Log.d("NavPerfGuard",
                "tryBeginAttach[$source] BLOCKED — cooldown (${elapsed}ms < 80ms)")
            Log.w(TAG, "performVlcAttach: blocked by NavigationPerformanceGuard ($source)")
            return
        }

        // Allow only one attach in flight
        if (!NavigationPerformanceGuard.attaching.compareAndSet(false, true)) {
            // Another attach holds the attaching flag, so this one is counted and dropped.
            NavigationPerformanceGuard.recoveryCount.incrementAndGet()
            Log.d("NavPerfGuard",
                "tryBeginAttach[$source] BLOCKED — already in-flight")
            Log.w(TAG, "performVlcAttach: blocked by NavigationPerformanceGuard ($source)")
            return
        }

        // Stamped before the work begins, so the cooldown is measured from the start of this
        // attempt.
        NavigationPerformanceGuard.attachStartMs.set(now)
        NavigationPerformanceGuard.attachCount.incrementAndGet()
        Log.d("NavPerfGuard",
            "tryBeginAttach[$source] ALLOWED (elapsed=${elapsed}ms)")

        // finishAttach runs on every exit after the flag was taken, including the debounce return
        // and exceptions.
        try {
            // Debounce via VodStabilityEngine
            if (!VodStabilityEngine.shouldProceed("performVlcAttach/$source")) {
                Log.d(TAG, "performVlcAttach: debounced by VodStabilityEngine ($source)")
                return
            }

            // Delegate attach to MiniPlayerManager
            MiniPlayerManager.attachVlcToMiniView(tv)

            // Record surface operation
            VodStabilityEngine.recordSurfaceOperation()

            // Set only after attachVlcToMiniView returns without throwing; the catch below clears
            // it again.
            surfaceAttached = true

            // Register TextureView ownership
                val activityName = (context as? android.app.Activity)?.localClassName ?: "Unknown"
            VodStabilityEngine.registerCurrentTextureView(tv, activityName)

            // After successful attach, re-register SurfaceTextureListener.
            reRegisterSurfaceListener()

            // Nudge VLC output
            VodStabilityEngine.safeNudgeVlc()

            // Ensure VLC is playing
            VodStabilityEngine.safeEnsureVlcPlaying()

            Log.d(TAG, "✅ VLC attached to TextureView ($source)")
            // Schedule post-attach verification
            VodStabilityEngine.schedulePostAttachVerify(activityName)
        } catch (e: Exception) {
            // A failed attach leaves surfaceAttached false, so a later show() or surface callback
            // can try again.
            surfaceAttached = false
            Log.e(TAG, "VLC attach error ($source): ${e.message}", e)
        } finally {
            NavigationPerformanceGuard.finishAttach(source)
        }
    }

    
    // Handler-based attach retry with exponential backoff, up to 5 attempts.


    private class VlcAttachRetry(
        private val controller: MiniPlayerOverlayController
    ) : Runnable {
        /**
         * Each run first stops if the controller is cleaned up, already attached, or no longer an
         * active mini-player; none of these cases reposts.
         */
        override fun run() {
            if (controller.cleanedUp) return
            if (controller.surfaceAttached) return // already attached
            if (!MiniPlayerManager.isPlayerActive() || !MiniPlayerManager.isMini()) return

            val tv = controller.textureView
            if (tv != null && tv.isAvailable && VlcPlayerManager.isReady()) {
                Log.d(TAG, "retry attach: surface available (attempt ${controller.retryAttempt})")
                    // Once the surface is available the retry hands off to performVlcAttach and
                    // ends the loop, even if the guard then blocks that attach.
                    controller.performVlcAttach(tv, "retry/${controller.retryAttempt}")
                return
            }

            // Trace: after the miss on run 1 the counter is 1 and the delay is 100 << 0 = 100 ms;
            // after the miss on run 4 it is 4 and the delay is 800 ms; after run 5 it reaches 5
            // and posting stops.
            controller.retryAttempt++
            if (controller.retryAttempt < RETRY_MAX_ATTEMPTS) {
                // Exponential backoff: base * 2^attempt, clamped to max
                val delay = (RETRY_BASE_DELAY_MS * (1L shl (controller.retryAttempt - 1))).coerceAtMost(1000L)
                // Reposts this same instance, so pendingRetry still refers to it and
                // cancelPendingRetry can still remove it.
                controller.mainHandler.postDelayed(this, delay)
            } else {
                Log.w(TAG, "retry attach: max retries reached, waiting for onSurfaceTextureAvailable")
                // no retry loop — rely on SurfaceTextureListener
            }
        }
    }

    // Re-register the SurfaceTextureListener so that size-change and destroy
    // callbacks keep reaching this controller.
    private fun reRegisterSurfaceListener() {
        // Does nothing without a TextureView or after cleanup; errors are only logged.
        val tv = textureView ?: return
        if (cleanedUp) return
        try {
            tv.surfaceTextureListener = surfaceListener
            Log.d(TAG, "reRegisterSurfaceListener ✅")
        } catch (e: Exception) {
            Log.w(TAG, "reRegisterSurfaceListener error: ${e.message}")
        }
    }

    
    // Show — try to attach if surface ready, then animate the overlay in.
    
    fun show(skipSurfaceAttach: Boolean = false) {
        // Guards run in order (cleanup, dying host, fade already running, missing container,
        // inactive player) before any view is touched.
        if (cleanedUp) {
            Log.d(TAG, "show() — cleaned up, skipping")
            return
        }

        if (context is android.app.Activity && context.isFinishing || context is android.app.Activity && context.isDestroyed) {
            Log.d(TAG, "show() — activity finishing/destroyed, skipping")
            return
        }

        if (showInProgress) {
            Log.d(TAG, "show() — already in progress, skipping")
            return
        }

        val cont = container ?: run {
            Log.w(TAG, "show() — container null")
            return
        }

        if (!MiniPlayerManager.isPlayerActive()) {
            return
        }

        val state = MiniPlayerManager.getState()

        titleView?.text = state.title

        // Hide stale LIVE overlay if VOD is active
        if (!state.isLive) {
            try {
                // When VOD is shown, a visible live mini-player container in the same root is
                // hidden so the two overlays do not stack.
                val liveContainer = rootView.findViewById<View>(R.id.liveMiniPlayerContainer)
                if (liveContainer?.visibility == View.VISIBLE) {
                    Log.d(TAG, "F8: hiding stale live mini-player overlay")
                    liveContainer.visibility = View.GONE
                }
            } catch (e: Exception) {
                Log.w(TAG, "F8: error hiding live overlay: ${e.message}")
            }
        }

        // Already visible? Check and attach if needed
        if (cont.visibility == View.VISIBLE) {
            // Already visible: the view is attached only if needed, and an existing attach is
            // nudged and kept playing. No animation runs, and showInProgress is left as it is.
            if (!state.isLive && VlcPlayerManager.isReady() && !skipSurfaceAttach) {
                val tv = textureView
                if (tv != null && tv.isAvailable && !surfaceAttached) {
                    performVlcAttach(tv, "show/already-visible")
                } else if (tv != null && tv.isAvailable && surfaceAttached) {
                    // Ensure VLC is still alive + playing
                    VodStabilityEngine.safeNudgeVlc()
                    VodStabilityEngine.safeEnsureVlcPlaying()
                    // Also ensure listener is re-registered
                    reRegisterSurfaceListener()
                }
            }
            if (MiniPlayerManager.isPlayerActive() && !MiniPlayerManager.getState().isLive) {
                VlcPlayerManager.startWatchdog()
            }
            return
        }

        // Set before the attach and the fade so a reentrant show() during either returns early.
        showInProgress = true
        Log.d(TAG, "show() — attaching VOD mini-player overlay")

        // Start watchdog BEFORE attach
        if (MiniPlayerManager.isPlayerActive() && !MiniPlayerManager.getState().isLive) {
            VlcPlayerManager.startWatchdog()
        }

        if (!state.isLive && !skipSurfaceAttach) {
            // Try attach BEFORE making visible
            val tv = textureView
            // With the surface ready the attach happens before the fade starts; otherwise a retry
            // is posted 100 ms out. If VLC is not ready, nothing is scheduled and
            // onSurfaceTextureAvailable remains the only attach route.
            if (tv != null && VlcPlayerManager.isReady()) {
                if (tv.isAvailable) {
                        performVlcAttach(tv, "show/pre-visible")
                } else {
                    // Surface not ready yet — schedule retry via Handler
                    Log.d(TAG, "show() — TextureView not available yet, scheduling retry")
                    cancelPendingRetry()
                    retryAttempt = 0
                    pendingRetry = VlcAttachRetry(this@MiniPlayerOverlayController)
                    mainHandler.postDelayed(pendingRetry!!, RETRY_BASE_DELAY_MS)
                }
            }
        }

        // Animate visible
        overlayAnimator?.cancel()
        cont.visibility = View.VISIBLE
        // Alpha is zeroed before the view draws, so the fade starts from fully transparent rather
        // than flashing in at full opacity.
        cont.alpha = 0f

        overlayAnimator = AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(cont, "alpha", 0f, 1f))
            setDuration(OVERLAY_ANIM_MS)
            interpolator = AccelerateDecelerateInterpolator()

            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // Cleared on both end and cancel; hide() cancelling this fade also releases
                    // the flag.
                    showInProgress = false
                }

                override fun onAnimationCancel(animation: android.animation.Animator) {
                    showInProgress = false
                }
            })

            start()
        }
    }

}

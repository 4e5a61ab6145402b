package com.dorrorio.app

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.PlaybackSessionCoordinator
import com.dorrorio.app.util.LifecycleAwareHandler
import com.dorrorio.app.util.createMainThreadHandler

/**
 * Exit-confirm modal and back-press handling for an activity.
 *
 * Flow:
 *   Home: back press → show modal (auto-hides in 3s)
 *   Non-Home: back press → navigate to HomeActivity
 *   2nd back press within 800ms → show modal
 *   Modal visible + any back → exit app
 */
class ExitConfirmHelper(
    private val activity: ComponentActivity,
    rootView: ViewGroup,
    /** True when [activity] is a HomeActivity. */
    private val isHomeActivity: Boolean = false
) {
    internal val exitOverlay: View? = rootView.findViewById(R.id.exitConfirmOverlay)
    internal val noButton: Button? = rootView.findViewById(R.id.btnExitNo)

    private val handler: LifecycleAwareHandler = activity.createMainThreadHandler()
    private var exitModalVisible = false

    /**
     * Callback to expand the VOD mini-player when back is pressed on Home
     * while the mini-player is active.
     */
    @Volatile
    var onExpandMiniPlayer: (() -> Unit)? = null

    /**
     * One shared instance, so removeCallbacks can cancel the pending auto-hide.
     */
    private val autoHideRunnable = ExitConfirmRunnable(this, 0)

    /**
     * lastBackPressTime lives here, so a press in one activity followed by a press in the next
     * within 800 ms counts as a double tap.
     */
    companion object {
        private const val TAG = "ExitConfirmHelper"

        /** Timestamp of the last back press — shared across all instances. */
        @Volatile
        private var lastBackPressTime: Long = 0L

        /** Double-back threshold in ms. */
        private const val DOUBLE_BACK_THRESHOLD = 800L
    }

    /**
     * Back-press handler registered once per activity.
     *
     *   - Modal visible + any back        → exit app
     *   - Home + VOD mini-player active   → expand mini-player
     *   - 2nd back within 800 ms          → show modal
     *   - Non-Home single back            → navigate to HomeActivity
     *   - Home single back                → show modal
     */
    private val backCallback =
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Log.d(TAG, "handleOnBackPressed() called [isHome=$isHomeActivity]")

                // ── Modal visible → any back = exit app ──
                if (exitModalVisible) {
                    Log.d(TAG, "Modal showing → exit app")
                    hideExitModal()
                    killApp()
                    return
                }

                // ── Detect double-tap timing ALWAYS (before any early return) ──
                val now = System.currentTimeMillis()
                // Timing is taken and the timestamp stored before the mini-player branch returns,
                // so a press that only expands the mini-player still counts as the first of a
                // double tap. On the first press ever, or after a reset, lastBackPressTime is 0
                // and elapsed is the whole clock value, so it is never a double tap.
                val elapsed = now - lastBackPressTime
                lastBackPressTime = now

                // ── Home-specific: mini-player expand ──
                if (isHomeActivity) {
                    // Any exception counts as no mini-player, so the press goes on to the modal. A
                    // persisted mini-player does not qualify.
                    val hasMini = try {
                        MiniPlayerManager.isPlayerActive()
                                && MiniPlayerManager.isMini()
                                && !MiniPlayerManager.getState().isPersisted
                    } catch (e: Exception) {
                        Log.e(TAG, "Error checking VOD mini-player state: ${e.message}")
                        false
                    }
                    if (hasMini) {
                        Log.d(TAG, "F2: Home + VOD mini-player active → expanding to fullscreen")
                        try {
                            // Fire expand — if onExpandMiniPlayer is null, this is a no-op.
                            onExpandMiniPlayer?.invoke()
                        } catch (e: Exception) {
                            Log.e(TAG, "F2: Error expanding VOD mini-player: ${e.message}", e)
                        }
                        // The press is used up even when onExpandMiniPlayer is null, so no modal
                        // appears.
                        return
                    }
                }

                // ── Double-tap → show exit modal ──
                val isDoubleTap = elapsed <= DOUBLE_BACK_THRESHOLD && elapsed > 0L
                // Example: presses at 1000 and 1500 ms give 500, a double tap; at 1000 and 1900 ms
                // give 900, a single press. elapsed > 0 rejects two presses in the same
                // millisecond and a clock that moved backwards.
                if (isDoubleTap) {
                    Log.d(TAG, "Double-tap detected (${elapsed}ms) → showing exit modal")
                    lastBackPressTime = 0L  // reset for subsequent double taps
                } else {
                    // Single back — check player state for non-Home navigation
                    val playerActive = try {
                        MiniPlayerManager.isPlayerActive() ||
                                LiveMiniPlayerManager.hasLivePlayer() ||
                                PlaybackSessionCoordinator.owner != PlaybackSessionCoordinator.Owner.NONE
                    } catch (e: Exception) {
                        Log.e(TAG, "Error checking player state: ${e.message}")
                        false
                    }

                    if (!isHomeActivity) {
                        // Player active + not Home → navigate to HomeActivity
                        if (playerActive) {
                            Log.d(TAG, "DD89: Non-Home + player active → navigating to HomeActivity")
                            try {
                                // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity and
                                // finishes the activities above it, instead of stacking a new
                                // Home.
                                val homeIntent = android.content.Intent(
                                    activity,
                                    HomeActivity::class.java
                                ).apply {
                                    addFlags(
                                        android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                                android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    )
                                }
                                activity.startActivity(homeIntent)
                                activity.finish()
                            } catch (e: Exception) {
                                Log.e(TAG, "DD89: Error navigating to Home: ${e.message}", e)
                                // If Home cannot be started, the press falls back to the system's
                                // default back behaviour.
                                passBackToSystem()
                            }
                            return
                        }

                        // No player active + not Home → navigate to HomeActivity
                        Log.d(TAG, "Non-Home + no player active → navigating to HomeActivity")
                        try {
                            val homeIntent = android.content.Intent(
                                activity,
                                HomeActivity::class.java
                            ).apply {
                                addFlags(
                                    android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                            android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP
                                )
                            }
                            activity.startActivity(homeIntent)
                            activity.finish()
                        } catch (e: Exception) {
                            Log.e(TAG, "Error navigating to Home: ${e.message}", e)
                            passBackToSystem()
                        }
                        return
                    }

                    // Home: single back → show exit modal immediately
                    Log.d(TAG, "Home: Single back press → showing exit modal (player active=$playerActive)")
                }

                // Show the exit modal (single press on Home or double-tap)
                showExitModal()
            }
        }

    /**
     * Wire the modal buttons and register the back-press callback for this activity.
     */
    init {
        // Wire Yes/No buttons
        val yesButton = rootView.findViewById<Button>(R.id.btnExitYes)
        yesButton?.setOnClickListener(ExitConfirmClickListener(this, 0))
        noButton?.setOnClickListener(ExitConfirmClickListener(this, 1))

        // Start hidden
        exitOverlay?.visibility = View.GONE

        // Register global back handler
        activity.onBackPressedDispatcher.addCallback(activity, backCallback)
        // The callback is bound to the activity lifecycle, so the dispatcher drops it on destroy
        // even without release().
        Log.d(TAG, "OnBackPressedCallback registered for ${activity.javaClass.simpleName} [isHome=$isHomeActivity]")
    }

    /** Clean up timers and remove the back-press callback. */
    fun release() {
        handler.removeCallbacks(autoHideRunnable)
        // After this the dispatcher no longer calls into this helper.
        backCallback.remove()
    }

    // ================================================================
    // Exit modal
    // ================================================================

    private fun showExitModal() {
        // Guards against restarting the animation and timer while the modal is already showing.
        if (exitModalVisible) return
        // Layouts without the overlay never show the modal, and the flag stays false.
        val overlay = exitOverlay ?: return
        exitModalVisible = true

        overlay.visibility = View.VISIBLE
        overlay.alpha = 0f
        overlay.translationY = -80f
        overlay.animate()
            .alpha(1f)
            .translationY(0f)
            .setDuration(220L)
            .start()
        noButton?.post(ExitConfirmRunnable(this, 2))

        // At most one hide is pending, and each show restarts the 3000 ms count.
        handler.removeCallbacks(autoHideRunnable)
        handler.postDelayed(autoHideRunnable, 3000L)
    }

    /** Pass back press to system — no Toast, no auto-exit. */
    private fun passBackToSystem() {
        // Disabled first so the dispatcher skips this callback; otherwise onBackPressed would call
        // handleOnBackPressed again. It is re-enabled on a later main-thread message so further
        // presses are handled here again.
        backCallback.isEnabled = false
        activity.onBackPressedDispatcher.onBackPressed()
        handler.post(com.dorrorio.app.util.SafeRunnable(activity) { backCallback.isEnabled = true })
    }

    internal fun hideExitModal() {
        if (!exitModalVisible) return
        // Cleared before the 180 ms fade-out, so a back press during the fade is not treated as
        // exit.
        exitModalVisible = false
        handler.removeCallbacks(autoHideRunnable)
        exitOverlay?.animate()?.alpha(0f)?.translationY(-60f)?.setDuration(180L)
            ?.withEndAction(ExitConfirmRunnable(this, 1))?.start()
    }

    // ================================================================
    // Kill app — teardown services, finish activity, kill process
    // ================================================================

    internal fun killApp() {
        Log.d(TAG, "━━━ KILL APP: Stopping all services and killing process ━━━")

        // killError holds any exception from steps that are not wrapped on their own, such as
        // finishAffinity or posting the delayed runnable.
        val killError = run {
            // Each teardown has its own try, so one failing service never stops the others from
            // being shut down.
            try {
                // 1. Shutdown ExoPlayerManager
                try {
                    ExoPlayerManager.shutdown()
                    Log.d(TAG, "KILL APP: ExoPlayerManager shutdown")
                } catch (e: Exception) {
                    Log.w(TAG, "KILL APP: Error shutting down ExoPlayerManager: ${e.message}")
                }

                // 2. Dismiss MiniPlayerManager
                try {
                    MiniPlayerManager.dismiss()
                    Log.d(TAG, "KILL APP: MiniPlayerManager dismissed")
                } catch (e: Exception) {
                    Log.w(TAG, "KILL APP: Error dismissing MiniPlayerManager: ${e.message}")
                }

                // 3. Dismiss LiveMiniPlayerManager
                try {
                    LiveMiniPlayerManager.dismiss()
                    Log.d(TAG, "KILL APP: LiveMiniPlayerManager dismissed")
                } catch (e: Exception) {
                    Log.w(TAG, "KILL APP: Error dismissing LiveMiniPlayerManager: ${e.message}")
                }

                // 4. Stop DorroRio heartbeat
                try {
                    DorroRioHeartbeat.getInstance(activity.applicationContext).stop()
                    Log.d(TAG, "KILL APP: Heartbeat stopped")
                } catch (e: Exception) {
                    Log.w(TAG, "KILL APP: Error stopping heartbeat: ${e.message}")
                }

                // 5. Finish all activities in the task
                activity.finishAffinity()

                // 6. Kill the process after a short delay
                android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    HeroSlideOrKillRunnable(3),
                    150L
                )
                null
            } catch (e: Exception) {
                e
            }
        }

        // Fallback when the normal path failed: finish the task and kill this process at once,
        // with no delay.
        if (killError != null) {
            Log.e(TAG, "KILL APP: Error in killApp: ${killError.message}")
            activity.finishAffinity()
            android.os.Process.killProcess(
                android.os.Process.myPid()
            )
        }
    }
}

package com.dorrorio.app.selfhealing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.annotation.OptIn
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Mini-player state machine.
 *
 *   • One enum state (PlayerState) — exactly one state is active at any moment
 *   • State transitions go through methods on this object
 *   • Animations run BEFORE state flips (completion callback)
 *   • register(root, fullScreen, fullScreenPv, mini, miniPv) wires the views
 *
 *  SUPPORTED FLOWS:
 *   [FULLSCREEN]  → onBackPressedWhileFullScreen → [MINIMISING] → [MINIMISED]
 *   [MINIMISED]   → onMiniPlayerTapped / onChannelSelected → [EXPANDING] → [FULLSCREEN]
 *   [MINIMISED]   → onMiniPlayerCloseRequested → [IDLE]
 *   any           → onDestroy → [IDLE] (cleanup)
 */
@OptIn(UnstableApi::class)
object CatchUpMiniPlayerEngine {

    private const val TAG = "CatchUpMiniPlayerEngine"

    // ─────────────────────────────────────────────────────────────
    //  Engine State  (single source of truth – NEVER two at once)
    // ─────────────────────────────────────────────────────────────

    enum class PlayerState {
        IDLE,           // nothing playing / released
        FULLSCREEN,     // full-screen player visible
        MINIMISED,      // mini-player visible
        EXPANDING,      // mini → fullscreen animation in progress
        MINIMISING      // fullscreen → mini animation in progress
    }

    /**
     * This is written by public calls and animator callbacks; volatile makes each write visible to
     * readers on any thread.
     */
    @Volatile
    var state: PlayerState = PlayerState.IDLE
        private set

    // ─────────────────────────────────────────────────────────────
    //  View references  (wired via register())
    // ─────────────────────────────────────────────────────────────

    var rootView: ViewGroup?              = null
    var fullScreenOverlay: View?          = null
    var fullScreenPlayerView: PlayerView? = null
    var miniPlayerContainer: ViewGroup?   = null
    var miniPlayerView: PlayerView?       = null

    private var miniPlayerDragOffsetX = 0f
    private var miniPlayerDragOffsetY = 0f

    // ExoPlayer reference kept so surfaces can be re-attached
    @Volatile
    private var currentPlayer: ExoPlayer? = null

    // False after teardown; transitions are ignored then
    private val isEngineActive = AtomicBoolean(false)

    // Main-thread handler
    private val handler = Handler(Looper.getMainLooper())

    // Most recently started animator sets, kept so a reversed transition can stop them
    private var minimiseAnimator: AnimatorSet? = null
    private var expandAnimator: AnimatorSet?   = null
    private var miniOutAnimator: AnimatorSet?  = null

    // ═════════════════════════════════════════════════════════════
    //  REGISTRATION
    // ═════════════════════════════════════════════════════════════

    fun register(
        root:         ViewGroup,
        fullScreen:   View,
        fullScreenPv: PlayerView,
        mini:         ViewGroup,
        miniPv:       PlayerView
    ) {
        rootView             = root
        fullScreenOverlay    = fullScreen
        fullScreenPlayerView = fullScreenPv
        miniPlayerContainer  = mini
        miniPlayerView       = miniPv
        // Only this call enables transitions; onDestroy clears the flag again.
        isEngineActive.set(true)
        Log.d(TAG, "Engine registered")
    }

    // ═════════════════════════════════════════════════════════════
    //  PLAYER ATTACHMENT
    // ═════════════════════════════════════════════════════════════

    /**
     * Stores the ExoPlayer and attaches it to both player views.
     */
    fun attachPlayer(exoPlayer: ExoPlayer) {
        // The player is kept so later transitions, resume and healSurfaceLoss can re-attach it to
        // whichever view is shown.
        currentPlayer = exoPlayer
        fullScreenPlayerView?.player = exoPlayer
        miniPlayerView?.player       = exoPlayer
        Log.d(TAG, "ExoPlayer attached")
    }

    // ═════════════════════════════════════════════════════════════
    //  PUBLIC TRANSITION API
    // ═════════════════════════════════════════════════════════════

    /** Back-button pressed while full-screen is active → minimise */
    fun onBackPressedWhileFullScreen(): Boolean {
        // EXPANDING is accepted too, so back pressed mid-expand starts a minimise. Returning false
        // lets the caller run its own back handling.
        if (state != PlayerState.FULLSCREEN && state != PlayerState.EXPANDING) return false
        Log.d(TAG, "Back pressed in fullscreen — minimising player")
        if (state == PlayerState.EXPANDING) {
            cancelAnimator(expandAnimator)
            cancelAnimator(miniOutAnimator)
        }
        minimisePlayer()
        // True tells the caller that the back press was consumed.
        return true   // handled
    }

    /** User tapped anywhere on the mini-player window */
    fun onMiniPlayerTapped() {
        if (state != PlayerState.MINIMISED) return
        Log.d(TAG, "Mini-player tapped — expanding to full screen")
        expandToFullScreen()
    }

    /** X button on mini-player tapped — hide and notify */
    fun onMiniPlayerCloseRequested() {
        Log.d(TAG, "Mini-player close requested — stopping playback")
        // IDLE is set before the slide-out starts, so onMiniPlayerTapped and
        // onBackPressedWhileFullScreen are ignored while it runs.
        state = PlayerState.IDLE
        animateMiniPlayerOut {
            miniPlayerContainer?.visibility = View.GONE
            fullScreenOverlay?.visibility   = View.GONE
            onCloseRequested?.invoke()
        }
    }

    /** User selected a new channel while player is visible (mini or full) */
    fun onChannelSelected() {
        Log.d(TAG, "onChannelSelected — current state=$state")
        when (state) {
            PlayerState.FULLSCREEN -> { /* already full-screen */ }
            PlayerState.MINIMISED  -> expandToFullScreen()
            PlayerState.MINIMISING -> {
                // Drop pending callbacks and the running minimise animation, then expand
                handler.removeCallbacksAndMessages(null)
                cancelAnimator(minimiseAnimator)
                expandToFullScreen()
            }
            else -> expandToFullScreen()
        }
    }

    /** Activity.onResume() — re-attach surfaces if needed */
    fun onActivityResumed() {
        Log.d(TAG, "Activity resumed — state=$state")
        when (state) {
            PlayerState.FULLSCREEN -> {
                // Surface may have been dropped while in background
                fullScreenPlayerView?.player = currentPlayer
            }
            PlayerState.MINIMISED -> {
                // Returning from background in MINIMISED re-attaches the mini surface and forces
                // the container visible.
                miniPlayerView?.player = currentPlayer
                // Make sure container is visible
                ensureMiniPlayerVisible()
            }
            else -> { /* IDLE, EXPANDING, MINIMISING handled by the animation */ }
        }
    }

    /** Activity.onPause() — logs the current state */
    fun onActivityPaused() {
        Log.d(TAG, "Activity paused — state=$state")
    }

    /** Full engine teardown */
    fun onDestroy() {
        isEngineActive.set(false)
        // This drops queued re-attach runnables so they cannot hand the player back to a view
        // after teardown.
        handler.removeCallbacksAndMessages(null)
        cancelAnimator(minimiseAnimator); minimiseAnimator = null
        cancelAnimator(expandAnimator);   expandAnimator   = null
        cancelAnimator(miniOutAnimator);  miniOutAnimator  = null
        fullScreenPlayerView?.player = null
        miniPlayerView?.player       = null
        currentPlayer                = null
        fullScreenOverlay            = null
        fullScreenPlayerView         = null
        miniPlayerContainer          = null
        miniPlayerView               = null
        rootView                     = null
        // IDLE is set last, after every view and player reference is cleared.
        state                        = PlayerState.IDLE
        Log.d(TAG, "Engine destroyed")
    }

    // Callbacks wired back to the Activity/Fragment for non-UI concerns
    var onCloseRequested:  (() -> Unit)? = null
    var onFullScreen:      (() -> Unit)? = null
    var onMinimised:       (() -> Unit)? = null

    // ═════════════════════════════════════════════════════════════
    //  INTERNAL STATE TRANSITIONS  (animations run first, then flip)
    // ═════════════════════════════════════════════════════════════

    private fun minimisePlayer() {
        // Before register or after onDestroy this is a no-op and the state is left unchanged.
        if (!isEngineActive.get()) return

        // The state is MINIMISING at once; MINIMISED is set only when the animation ends or the
        // fallback runs.
        state = PlayerState.MINIMISING
        Log.d(TAG, "MINIMISING: fullscreen → mini")

        // If any needed view is missing, snap to mini without animation; forceMini tolerates null
        // views.
        val container    = miniPlayerContainer  ?: run { forceMini(); return }
        val overlay      = fullScreenOverlay    ?: run { forceMini(); return }
        val miniPv       = miniPlayerView       ?: run { forceMini(); return }

        // Pre-attach player to mini view before animation starts
        miniPv.player = currentPlayer
        fullScreenPlayerView?.player = null   // release full-screen surface

        // Show mini container behind the full-screen overlay
        container.visibility = View.VISIBLE
        container.alpha      = 0f
        // This starts one container width to the right, the same value slideIn starts from; for
        // example width 300 gives translationX 300. If the width is still 0, only the fade is
        // visible.
        container.translationX = container.width.toFloat()

        // Slide mini-player IN from right
        val slideIn = ObjectAnimator.ofFloat(
            container, View.TRANSLATION_X,
            container.width.toFloat(), 0f
        ).apply {
            duration     = 350
            interpolator = DecelerateInterpolator()
        }
        // Fades finish at 250 ms, while the set ends with the 350 ms slide.
        val fadeMini = ObjectAnimator.ofFloat(container, View.ALPHA, 0f, 1f).apply {
            duration = 250
        }

        // Fade full-screen overlay OUT simultaneously
        val fadeOut = ObjectAnimator.ofFloat(overlay, View.ALPHA, 1f, 0f).apply {
            duration     = 250
            interpolator = AccelerateDecelerateInterpolator()
        }

        minimiseAnimator = AnimatorSet().apply {
            playTogether(slideIn, fadeMini, fadeOut)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // ── Animation complete: now FLIP state ──
                    overlay.visibility = View.GONE
                    // Alpha goes back to 1 because forceFullScreen shows the overlay without
                    // touching alpha.
                    overlay.alpha      = 1f
                    state              = PlayerState.MINIMISED
                    Log.d(TAG, "State → MINIMISED")
                    // This is invoked only after the views have settled and the state is
                    // MINIMISED.
                    onMinimised?.invoke()
                }
            })
            start()
        }
    }

    private fun expandToFullScreen() {
        if (!isEngineActive.get()) return

        // The state is EXPANDING until the mini slide-out completes.
        state = PlayerState.EXPANDING
        Log.d(TAG, "EXPANDING: mini → fullscreen")

        val container    = miniPlayerContainer  ?: run { forceFullScreen(); return }
        val overlay      = fullScreenOverlay    ?: run { forceFullScreen(); return }
        val fullPv       = fullScreenPlayerView ?: run { forceFullScreen(); return }

        // Pre-attach player to full-screen view before animation starts
        miniPlayerView?.player = null          // release mini surface
        fullPv.player          = currentPlayer // attach full-screen surface

        // Prepare full-screen overlay
        overlay.visibility = View.VISIBLE
        // The overlay starts transparent at 92% scale and grows to 100% over 300 ms.
        overlay.alpha      = 0f

        val fadeIn = ObjectAnimator.ofFloat(overlay, View.ALPHA, 0f, 1f).apply {
            duration     = 300
            interpolator = DecelerateInterpolator()
        }
        val scaleX = ObjectAnimator.ofFloat(overlay, View.SCALE_X, 0.92f, 1f).apply {
            duration = 300
        }
        val scaleY = ObjectAnimator.ofFloat(overlay, View.SCALE_Y, 0.92f, 1f).apply {
            duration = 300
        }

        // No listener here; the FULLSCREEN flip is tied to the 280 ms mini slide-out, so the state
        // can flip about 20 ms before this 300 ms fade ends.
        expandAnimator = AnimatorSet().apply {
            playTogether(fadeIn, scaleX, scaleY)
            start()
        }

        // Slide mini-player OUT, then flip state
        animateMiniPlayerOut {
            container.visibility = View.GONE
            state                = PlayerState.FULLSCREEN
            Log.d(TAG, "State → FULLSCREEN")
            onFullScreen?.invoke()
        }
    }

    // ─── Force transitions (used when a view reference is missing)

    private fun forceFullScreen() {
        // Force transitions skip animation but still set the final state and fire the same
        // callback as the animated path.
        fullScreenOverlay?.visibility = View.VISIBLE
        fullScreenPlayerView?.player  = currentPlayer
        miniPlayerContainer?.visibility = View.GONE
        state = PlayerState.FULLSCREEN
        onFullScreen?.invoke()
    }

    private fun forceMini() {
        fullScreenOverlay?.visibility  = View.GONE
        miniPlayerContainer?.visibility = View.VISIBLE
        miniPlayerView?.player         = currentPlayer
        fullScreenPlayerView?.player   = null
        state = PlayerState.MINIMISED
        onMinimised?.invoke()
    }

    // ─── Helpers

    private fun cancelAnimator(anim: AnimatorSet?) {
        anim ?: return
        anim.removeAllListeners()
        anim.cancel()
    }

    private fun ensureMiniPlayerVisible() {
        val container = miniPlayerContainer ?: return
        if (container.visibility != View.VISIBLE) {
            container.visibility = View.VISIBLE
            // Alpha and translation are reset only when hidden, clearing what the slide animations
            // leave behind.
            container.alpha = 1f
            container.translationX = 0f
        }
    }

    private fun animateMiniPlayerOut(onComplete: () -> Unit) {
        // With no container, or one already GONE, onComplete runs synchronously on the caller's
        // thread.
        val container = miniPlayerContainer ?: run { onComplete(); return }
        if (container.visibility == View.GONE) { onComplete(); return }

        val slideOut = ObjectAnimator.ofFloat(
            container, View.TRANSLATION_X,
            0f, container.width.toFloat()
        ).apply {
            // The set ends at 280 ms; the alpha fade is done at 200 ms.
            duration     = 280
            interpolator = AccelerateDecelerateInterpolator()
        }
        val fadeOut = ObjectAnimator.ofFloat(container, View.ALPHA, 1f, 0f).apply {
            duration = 200
        }

        miniOutAnimator = AnimatorSet().apply {
            playTogether(slideOut, fadeOut)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = onComplete()
            })
            start()
        }
    }

    /** Detaches the player from the visible surface and re-attaches it 200 ms later */
    fun healSurfaceLoss() {
        Log.w(TAG, "Surface loss detected — re-attaching player (state=$state)")
        when (state) {
            PlayerState.FULLSCREEN -> {
                // Without a player or a view nothing is detached and nothing is posted.
                val player = currentPlayer ?: return
                val fullPv = fullScreenPlayerView ?: return
                fullPv.player = null
                // The runnable reuses the view and player captured now, not the fields at fire
                // time, and re-attaches after 200 ms.
                handler.postDelayed({ reattachFullScreenSurface(fullPv, player) }, 200)
            }
            PlayerState.MINIMISED -> {
                val player = currentPlayer ?: return
                val miniPv = miniPlayerView ?: return
                miniPv.player = null
                handler.postDelayed({ reattachMiniSurface(miniPv, player) }, 200)
            }
            else -> { /* no surface to heal */ }
        }
    }

    private fun reattachFullScreenSurface(pv: PlayerView, player: ExoPlayer) {
        pv.player = player
        Log.d(TAG, "Full screen player surface re-attached")
    }

    private fun reattachMiniSurface(pv: PlayerView, player: ExoPlayer) {
        pv.player = player
        Log.d(TAG, "Mini player surface re-attached")
    }

    // ═════════════════════════════════════════════════════════════
    //  DEBUG
    // ═════════════════════════════════════════════════════════════

    fun dumpState(): String = buildString {
        appendLine("CatchUpMiniPlayerEngine State:")
        appendLine("  state         = $state")
        appendLine("  isActive      = ${isEngineActive.get()}")
        appendLine("  playerReady   = ${currentPlayer != null}")
        appendLine("  miniVisible   = ${miniPlayerContainer?.visibility == View.VISIBLE}")
        appendLine("  fullVisible   = ${fullScreenOverlay?.visibility == View.VISIBLE}")
    }

    /**
     * These are true only for settled states, so they are false during EXPANDING and MINIMISING.
     */
    val isFullScreenActive: Boolean get() = state == PlayerState.FULLSCREEN
    val isMiniPlayerActive: Boolean get() = state == PlayerState.MINIMISED
}

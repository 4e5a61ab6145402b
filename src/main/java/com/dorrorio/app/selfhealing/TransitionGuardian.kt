package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import androidx.media3.common.Player
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.PlaybackSessionCoordinator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * 🛡️ TRANSITION GUARDIAN — Activity Transition Lifecycle Manager
 *
 * Tracks activity transitions and checks the mini player and playback owner
 * state around them, healing dangling or inconsistent player state.
 *
 * ## How It Works
 *
 * 1. **PRE-TRANSITION**: Before an activity transition begins, snapshot the
 *    current state (mini players, playback owner, session state).
 * 2. **IN-FLIGHT**: While activities are switching, a safety check runs after 3s
 *    and heals the transition if it is still in flight.
 * 3. **POST-TRANSITION**: After the new activity is resumed, validate
 *    that all player references are alive and healthy.
 *
 * The guardian also provides:
 * - [safeTransition] wrapper for safe activity transitions
 * - [beginTransition]/[endTransition] for manual lifecycle control
 * - A history of recent transitions
 */
@Keep
object TransitionGuardian {

    private const val TAG = "TransitionGuardian"
    private const val MAX_HISTORY = 20

    // ── Transition tracking ──────────────────────────────────────────────

    /**
     * Represents a single transition event with a pre-transition snapshot.
     */
    data class TransitionContext(
        val fromActivity: String,
        val toActivity: String,
        val hasLiveMiniPlayer: Boolean,
        val hasVodMiniPlayer: Boolean,
        val playbackOwner: PlaybackSessionCoordinator.Owner,
        val playbackState: PlaybackSessionCoordinator.SessionState,
        val timestamp: Long = System.currentTimeMillis()
    )

    /**
     * Transition phase state machine.
     */
    enum class Phase { IDLE, PRE_TRANSITION, IN_FLIGHT, POST_TRANSITION }

    // ── State ────────────────────────────────────────────────────────────

    private val transitionInProgress = AtomicBoolean(false)
    /**
     * Holds a Phase ordinal, and currentPhase maps it back through Phase.entries, so reordering
     * the enum changes what stored values mean.
     */
    private val phaseState = AtomicInteger(Phase.IDLE.ordinal)
    private val transitionCount = AtomicLong(0)
    private val crashCount = AtomicInteger(0)
    private val healCount = AtomicInteger(0)
    private val lastTransitionTime = AtomicLong(0)

    private val mainHandler = Handler(Looper.getMainLooper())
    private var inFlightSafetyRunnable: Runnable? = null
    private var postTransitionRunnable: Runnable? = null

    /** Recent transitions, keyed by the time they began. */
    private val transitionHistory = ConcurrentHashMap<Long, TransitionContext>()

    // ── Public API ───────────────────────────────────────────────────────

    /**
     * Begin a transition — snapshot pre-transition state and enter PRE_TRANSITION phase.
     *
     * Must be called BEFORE startActivity/finish.
     * Always returns true; a transition already in progress is only logged.
     */
    fun beginTransition(fromActivity: String, toActivity: String): Boolean {
        // getAndSet raises the flag either way. An overlapping call still counts, restamps and
        // snapshots as a new transition.
        if (transitionInProgress.getAndSet(true)) {
            Log.w(TAG, "⚠️ Transition already in progress — queuing")
            // Still allow it but log warning
        }

        transitionCount.incrementAndGet()
        phaseState.set(Phase.PRE_TRANSITION.ordinal)
        lastTransitionTime.set(System.currentTimeMillis())

        // A manager that throws is recorded as having no mini player, so a failing query can lead
        // to the ownership heal below.
        val ctx = TransitionContext(
            fromActivity = fromActivity,
            toActivity = toActivity,
            hasLiveMiniPlayer = try { LiveMiniPlayerManager.hasLivePlayer() } catch (_: Exception) { false },
            hasVodMiniPlayer = try { MiniPlayerManager.isPlayerActive() } catch (_: Exception) { false },
            playbackOwner = PlaybackSessionCoordinator.owner,
            playbackState = PlaybackSessionCoordinator.sessionState
        )

        // The key is the start time in milliseconds, so two transitions begun in the same
        // millisecond share a key and the later one replaces the earlier.
        val id = System.currentTimeMillis()
        transitionHistory[id] = ctx
        // Trim history
        if (transitionHistory.size > MAX_HISTORY) {
            // The smallest key is the earliest start time. Each call inserts at most one entry and
            // removes one here, which keeps the history at MAX_HISTORY (20) entries or fewer.
            val oldest = transitionHistory.keys.sorted().first()
            transitionHistory.remove(oldest)
        }

        Log.i(TAG, "══════════════════════════════════════════════════")
        Log.i(TAG, "PHASE 1: PRE-TRANSITION")
        Log.i(TAG, "  From: $fromActivity → To: $toActivity")
        Log.i(TAG, "  Live Mini: ${ctx.hasLiveMiniPlayer}, VOD Mini: ${ctx.hasVodMiniPlayer}")
        Log.i(TAG, "  Playback Owner: ${ctx.playbackOwner}, State: ${ctx.playbackState}")
        Log.i(TAG, "══════════════════════════════════════════════════")

        // Leaving LiveTv with a live mini player: handoff is in place
        if (fromActivity.contains("LiveTv") && ctx.hasLiveMiniPlayer) {
            Log.i(TAG, "  ✓ Live TV mini player handoff confirmed — safe to proceed")
        }

        // Verify: playback owner is consistent
        if (ctx.playbackOwner == PlaybackSessionCoordinator.Owner.LIVE && !ctx.hasLiveMiniPlayer && fromActivity.contains("LiveTv")) {
            Log.w(TAG, "  ⚠️ LIVE owner but no mini player — potential state inconsistency")
            healInconsistentState(ctx)
        }

        DiagnosticsLogger.log(
            LogCategory.GENERAL, LogSeverity.INFO,
            "TransitionGuardian: PRE-TRANSITION from=$fromActivity to=$toActivity " +
            "liveMini=${ctx.hasLiveMiniPlayer} vodMini=${ctx.hasVodMiniPlayer}"
        )

        return true
    }

    /**
     * Mark that the transition has gone IN_FLIGHT (activities are switching).
     * Call this right after finish() or startActivity().
     */
    fun markInFlight() {
        phaseState.set(Phase.IN_FLIGHT.ordinal)
        Log.d(TAG, "PHASE 2: IN-FLIGHT — Activities switching")

        // Schedule an in-flight safety check
        inFlightSafetyRunnable?.let { mainHandler.removeCallbacks(it) }
        // The phase is checked when the runnable fires, not when it is posted. If endTransition or
        // a reset has moved the phase off IN_FLIGHT within the 3 s, nothing is healed.
        inFlightSafetyRunnable = Runnable {
            if (phaseState.get() == Phase.IN_FLIGHT.ordinal) {
                Log.w(TAG, "⚠️ Still IN-FLIGHT after 3s — triggering safety heal")
                healStuckTransition()
            }
        }
        // 3000 ms matches the 3 s named in the log message above.
        mainHandler.postDelayed(inFlightSafetyRunnable!!, 3000)
    }

    /**
     * End a transition — verify post-transition state is healthy.
     *
     * Call this in the NEW activity's onResume().
     */
    fun endTransition(toActivity: String) {
        // The in-progress flag is not checked, so this also runs for a transition that
        // beginTransition never started.
        phaseState.set(Phase.POST_TRANSITION.ordinal)

        val hasLiveMini = try { LiveMiniPlayerManager.hasLivePlayer() } catch (_: Exception) { false }
        val hasVodMini = try { MiniPlayerManager.isPlayerActive() } catch (_: Exception) { false }
        val owner = PlaybackSessionCoordinator.owner

        Log.i(TAG, "══════════════════════════════════════════════════")
        Log.i(TAG, "PHASE 3: POST-TRANSITION")
        Log.i(TAG, "  Activity: $toActivity")
        Log.i(TAG, "  Live Mini: $hasLiveMini, VOD Mini: $hasVodMini")
        Log.i(TAG, "  Playback Owner: $owner")
        Log.i(TAG, "══════════════════════════════════════════════════")

        // ── INVARIANT CHECK 1: Live mini player manager and player must be consistent ──
        if (hasLiveMini) {
            val activePlayer = try { LiveMiniPlayerManager.getActivePlayer() } catch (_: Exception) { null }
            if (activePlayer == null) {
                Log.w(TAG, "  🔴 LiveMiniPlayerManager says active but player is null — healing")
                healDanglingMiniPlayer(isLive = true)
            } else {
                try {
                    // A player that is buffering is left alone. Only a player that is neither
                    // playing nor buffering gets playWhenReady set.
                    if (!activePlayer.isPlaying && activePlayer.playbackState != Player.STATE_BUFFERING) {
                        Log.w(TAG, "  ⚠️ Live mini player not playing — nudging playWhenReady")
                        activePlayer.playWhenReady = true
                    }
                } catch (e: Exception) {
                    // A player that throws on these reads is treated the same as a null player and
                    // is dismissed.
                    Log.e(TAG, "  🔴 Live mini player in bad state: ${e.message}")
                    healDanglingMiniPlayer(isLive = true)
                }
            }
        }

        // ── INVARIANT CHECK 2: VOD mini player must be registered in ExoPlayerManager ──
        if (hasVodMini) {
            val exists = try {
                // This key must match the key under which the persistent VOD mini player is
                // registered in ExoPlayerManager.
                ExoPlayerManager.players.containsKey("mini_player_persistent")
            } catch (_: Exception) { false }
            if (!exists) {
                Log.w(TAG, "  🔴 VOD mini player active but ExoPlayerManager has no player — healing")
                healDanglingMiniPlayer(isLive = false)
            }
        }

        // ── INVARIANT CHECK 3: Home activity should be safe to receive overlays ──
        if (toActivity.contains("Home") && (hasLiveMini || hasVodMini)) {
            // After a transition to Home with a mini player active, the overlay should be attached
            Log.i(TAG, "  ✓ Home transition with mini player — safe overlay attach expected")
        }

        // Transition complete
        phaseState.set(Phase.IDLE.ordinal)
        // The flag is cleared only after all checks and heals have run, so onActivityResumed
        // cannot re-enter endTransition while it is in progress.
        transitionInProgress.set(false)

        // Cancel the in-flight safety check; a pending post-transition hook still runs
        cancelTransitionCallbacks(cancelPostTransition = false)

        DiagnosticsLogger.log(
            LogCategory.GENERAL, LogSeverity.INFO,
            "TransitionGuardian: POST-TRANSITION to=$toActivity " +
            "liveMini=$hasLiveMini vodMini=$hasVodMini owner=$owner"
        )
    }

    /**
     * Safe transition wrapper — wraps the entire transition in a managed lifecycle.
     *
     * Usage:
     * ```
     * TransitionGuardian.safeTransition(
     *     from = "LiveTv", to = "Home",
     *     preTransition = { ... },
     *     doTransition = { startActivity(intent) },
     *     postTransition = { ... }
     * )
     * ```
     */
    fun safeTransition(
        from: String,
        to: String,
        preTransition: () -> Unit = {},
        doTransition: () -> Unit,
        postTransition: (() -> Unit)? = null
    ) {
        try {
            beginTransition(from, to)
            try {
                preTransition()
            } catch (e: Exception) {
                Log.e(TAG, "Pre-transition hook failed: ${e.message}", e)
            }
            // markInFlight runs even if preTransition threw. If doTransition fails and no activity
            // resumes, the 3 s safety check forces the phase back to IDLE.
            markInFlight()
            try {
                doTransition()
            } catch (e: Exception) {
                Log.e(TAG, "Transition execution failed: ${e.message}", e)
                crashCount.incrementAndGet()
            }

            // Run the post-transition hook after a short delay
            // to allow the new activity's onResume() to fire first
            if (postTransition != null) {
                // Only one post-transition hook is pending at a time; a newer one cancels the
                // older. A call with a null postTransition leaves an earlier pending hook in
                // place.
                postTransitionRunnable?.let { mainHandler.removeCallbacks(it) }
                postTransitionRunnable = Runnable {
                    // The field is cleared before the hook runs, so a later cancel does not try to
                    // remove a runnable that has already started.
                    postTransitionRunnable = null
                    try {
                        postTransition()
                    } catch (e: Exception) {
                        Log.e(TAG, "Post-transition hook failed: ${e.message}", e)
                    }
                }
                // The 500 ms delay lets the new activity's onResume, and with it endTransition,
                // run before the hook does.
                mainHandler.postDelayed(postTransitionRunnable!!, 500)
            }
        } catch (e: Exception) {
            // The hooks catch their own errors. This catch is reached by failures in
            // beginTransition, markInFlight or the scheduling code. It cancels both the safety
            // check and any pending post hook.
            Log.e(TAG, "safeTransition error: ${e.message}", e)
            crashCount.incrementAndGet()
            // Emergency heal
            phaseState.set(Phase.IDLE.ordinal)
            transitionInProgress.set(false)
            cancelTransitionCallbacks()
        }
    }

    /**
     * Notify the guardian that an activity was resumed.
     * Call this from every activity's onResume().
     * If a transition is in-progress, this triggers endTransition().
     */
    fun onActivityResumed(activityName: String) {
        // Any resumed activity ends the transition, whichever screen it is, including the one
        // being left.
        if (transitionInProgress.get()) {
            Log.w(TAG, "Activity resumed during transition: $activityName — ending transition")
            endTransition(activityName)
        }
    }

    // ── Internal Heal methods ────────────────────────────────────────────

    private fun healStuckTransition() {
        healCount.incrementAndGet()
        Log.w(TAG, "🔧 Healing stuck transition — forcing to IDLE")
        phaseState.set(Phase.IDLE.ordinal)
        transitionInProgress.set(false)

        // Clean up any dangling player state
        val owner = PlaybackSessionCoordinator.owner
        val hasLiveMini = try { LiveMiniPlayerManager.hasLivePlayer() } catch (_: Exception) { false }
        // LIVE ownership is released only when no live mini player exists; a VOD owner is not
        // touched here.
        if (owner == PlaybackSessionCoordinator.Owner.LIVE && !hasLiveMini) {
            Log.w(TAG, "  → Stuck transition left LIVE owner with no player — resetting")
            PlaybackSessionCoordinator.releaseLiveOwnership()
        }
        DiagnosticsLogger.log(
            LogCategory.GENERAL, LogSeverity.WARNING,
            "TransitionGuardian: Healed stuck transition"
        )
    }

    /**
     * With isLive true, LIVE ownership is released after the dismiss attempt, even when the
     * dismiss threw.
     */
    private fun healDanglingMiniPlayer(isLive: Boolean) {
        healCount.incrementAndGet()
        if (isLive) {
            Log.w(TAG, "🔧 Healing dangling LIVE mini player — dismissing")
            try {
                LiveMiniPlayerManager.dismiss()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to dismiss dangling live mini: ${e.message}")
            }
            // Also release live ownership if needed
            if (PlaybackSessionCoordinator.owner == PlaybackSessionCoordinator.Owner.LIVE) {
                PlaybackSessionCoordinator.releaseLiveOwnership()
            }
        } else {
            Log.w(TAG, "🔧 Healing dangling VOD mini player — dismissing")
            try {
                MiniPlayerManager.dismiss()
            } catch (e: Exception) {
                Log.e(TAG, "Failed to dismiss dangling VOD mini: ${e.message}")
            }
            if (PlaybackSessionCoordinator.owner == PlaybackSessionCoordinator.Owner.VOD) {
                // The owner is read again under the coordinator lock because it can change between
                // the unlocked check and acquiring the lock.
                synchronized(PlaybackSessionCoordinator.lock) {
                    // Re-check under the lock before releasing VOD ownership
                    if (PlaybackSessionCoordinator.owner == PlaybackSessionCoordinator.Owner.VOD) {
                        Log.d("PlaybackCoordinator", "🔓 VOD released ownership")
                        try {
                            // This is the second dismiss in this branch and runs only while VOD
                            // still owns playback under the lock.
                            MiniPlayerManager.dismiss()
                        } catch (e: Exception) {
                            Log.e("PlaybackCoordinator", "Error dismissing MiniPlayerManager in vodRelease: ${e.message}")
                        }
                        // Owner and session state are both set to NONE here, not only the owner.
                        PlaybackSessionCoordinator.owner = PlaybackSessionCoordinator.Owner.NONE
                        PlaybackSessionCoordinator.sessionState = PlaybackSessionCoordinator.SessionState.NONE
                    }
                }
            }
        }
        DiagnosticsLogger.log(
            LogCategory.GENERAL, LogSeverity.WARNING,
            "TransitionGuardian: Healed dangling mini player isLive=$isLive"
        )
    }

    private fun healInconsistentState(ctx: TransitionContext) {
        healCount.incrementAndGet()
        Log.w(TAG, "🔧 Healing inconsistent state: owner=${ctx.playbackOwner} but no mini player")
        // If owner says LIVE but no live mini player, reset ownership
        if (ctx.playbackOwner == PlaybackSessionCoordinator.Owner.LIVE && !ctx.hasLiveMiniPlayer && !ctx.hasVodMiniPlayer) {
            Log.w(TAG, "  → Resetting PlaybackSessionCoordinator to NONE")
            PlaybackSessionCoordinator.releaseLiveOwnership()
        }
        DiagnosticsLogger.log(
            LogCategory.GENERAL, LogSeverity.WARNING,
            "TransitionGuardian: Healed inconsistent state owner=${ctx.playbackOwner}"
        )
    }

    // ── State queries ────────────────────────────────────────────────────

    /** True if a transition is currently being managed. */
    fun isTransitionInProgress(): Boolean = transitionInProgress.get()

    /** Current transition phase. */
    val currentPhase: Phase get() = Phase.entries[phaseState.get()]

    /** Total number of transitions tracked. */
    fun getTransitionCount(): Long = transitionCount.get()

    /** Number of transition errors caught. */
    val crashPreventionCount: Int get() = crashCount.get()

    /** Number of self-heal actions taken. */
    fun getHealCount(): Int = healCount.get()

    /** Timestamp of last transition. */
    fun getLastTransitionTime(): Long = lastTransitionTime.get()

    /** Get current transition history, newest first. */
    fun getTransitionHistory(): List<TransitionContext> = transitionHistory.values.sortedByDescending { it.timestamp }

    // ── Cleanup ──────────────────────────────────────────────────────────

    private fun cancelTransitionCallbacks(cancelPostTransition: Boolean = true) {
        inFlightSafetyRunnable?.let { mainHandler.removeCallbacks(it) }
        inFlightSafetyRunnable = null
        if (cancelPostTransition) {
            postTransitionRunnable?.let { mainHandler.removeCallbacks(it) }
            postTransitionRunnable = null
        }
    }

    /** Reset the guardian state. */
    fun resetTransitionState() {
        // History and counters are kept; only the phase, the flag and pending callbacks are reset.
        phaseState.set(Phase.IDLE.ordinal)
        transitionInProgress.set(false)
        cancelTransitionCallbacks()
    }

    /**
     * Determine whether a player release should be ignored during an in-progress
     * activity transition started from the given activity.
     */
    fun shouldGuardPlayerRelease(activityName: String): Boolean {
        if (!transitionInProgress.get()) return false

        // Picks the entry with the latest start time (the largest key), and returns false when
        // the history is empty.
        val lastFrom = transitionHistory.maxByOrNull { it.key }?.value?.fromActivity ?: return false
        // This is a substring match, so a short name such as "LiveTv" matches any recorded source
        // activity that contains it.
        return lastFrom.contains(activityName)
    }

    /**
     * Cleanup all resources.
     */
    fun shutdown() {
        cancelTransitionCallbacks()
        // The handler is private to this object, so clearing everything removes only the
        // guardian's own posts.
        mainHandler.removeCallbacksAndMessages(null)
        inFlightSafetyRunnable = null
        postTransitionRunnable = null
        phaseState.set(Phase.IDLE.ordinal)
        transitionInProgress.set(false)
        // Counters such as transitionCount and healCount survive shutdown.
        transitionHistory.clear()
        Log.d(TAG, "TransitionGuardian shutdown complete")
    }
}

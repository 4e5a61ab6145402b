package com.dorrorio.app.selfhealing

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * ACTIVITY LIFECYCLE SHIELD
 *
 * Protects player resources during Activity lifecycle transitions.
 *
 * - Tracks Activity lifecycle states independently of the system
 * - Defers player release while a transition is in progress or another
 *   resumed activity owns the player
 * - Runs deferred releases once another activity resumes
 * - Drops handler callbacks aimed at finishing or destroyed activities
 */
@Keep
object ActivityLifecycleShield {

    private const val TAG = "ActivityLifecycleShield"

    data class ActivityState(
        val className: String,
        val isCreated: Boolean = false,
        val isStarted: Boolean = false,
        val isResumed: Boolean = false,
        val isPaused: Boolean = false,
        val isStopped: Boolean = false,
        val isDestroyed: Boolean = false,
        val hasPlayerSurface: Boolean = false,
        val timestamp: Long = System.currentTimeMillis()
    )

    // State tracking
    private val activityStates = ConcurrentHashMap<String, ActivityState>()

    // The activity that currently owns the player Surface
    @Volatile
    var playerOwnerActivity: String? = null
        private set

    // Deferred player release callbacks
    private val pendingReleases = ConcurrentHashMap<String, Runnable>()

    // Main handler for lifecycle event queue
    private val mainHandler = Handler(Looper.getMainLooper())

    // Counters
    private val shieldActivationCounter = AtomicInteger(0)
    private val deferredReleaseCounter = AtomicInteger(0)
    private val preventedCrashCounter = AtomicInteger(0)

    /**
     * Called by activities during lifecycle transitions.
     * Activities should call this in their lifecycle methods to inform the shield.
     */
    fun onActivityCreated(activity: Activity) {
        // State is keyed by simple class name, so two live instances of one class share a single
        // entry, and the last event from either wins.
        val className = activity.javaClass.simpleName
        // A create replaces any earlier entry for this class, including a destroyed one still
        // awaiting removal.
        val state = ActivityState(
            className = className,
            isCreated = true
        )
        activityStates[className] = state
        Log.d(TAG, "Activity created: $className")
    }

    fun onActivityStarted(activity: Activity) {
        val className = activity.javaClass.simpleName
        activityStates[className]?.let { current ->
            activityStates[className] = current.copy(
                isStarted = true,
                timestamp = System.currentTimeMillis()
            )
        } ?: run {
            activityStates[className] = ActivityState(
                className = className,
                isStarted = true
            )
        }
    }

    fun onActivityResumed(activity: Activity) {
        val className = activity.javaClass.simpleName
        val current = activityStates[className]
        val newState = current?.copy(
            isResumed = true,
            isPaused = false,
            isStopped = false,
            timestamp = System.currentTimeMillis()
        ) ?: ActivityState(className = className, isResumed = true)

        activityStates[className] = newState

        // Notify TransitionGuardian
        if (TransitionGuardian.isTransitionInProgress()) {
            // The guardian is told about a resume only while a transition is running.
            TransitionGuardian.onActivityResumed(className)
        }

        // Update player ownership
        playerOwnerActivity = className

        // A newly resumed activity runs any releases deferred by the others
        executeDeferredReleases(className)

        Log.d(TAG, "Activity resumed: $className (playerOwner=$playerOwnerActivity)")
    }

    fun onActivityPaused(activity: Activity) {
        val className = activity.javaClass.simpleName
        activityStates[className]?.let { current ->
            activityStates[className] = current.copy(
                isResumed = false,
                isPaused = true,
                timestamp = System.currentTimeMillis()
            )
        } ?: run {
            activityStates[className] = ActivityState(
                className = className,
                isPaused = true
            )
        }

        Log.d(TAG, "Activity paused: $className")

        // The player owner pausing during a transition counts as a prevented release
        if (playerOwnerActivity == className && TransitionGuardian.isTransitionInProgress()) {
            Log.i(TAG, "SHIELD: Preventing player release during transition for $className")
            preventedCrashCounter.incrementAndGet()
        }
    }

    fun onActivityStopped(activity: Activity) {
        val className = activity.javaClass.simpleName
        activityStates[className]?.let { current ->
            activityStates[className] = current.copy(
                isStarted = false,
                isStopped = true,
                timestamp = System.currentTimeMillis()
            )
        } ?: run {
            activityStates[className] = ActivityState(
                className = className,
                isStopped = true
            )
        }

        Log.d(TAG, "Activity stopped: $className")
    }

    fun onActivityDestroyed(activity: Activity) {
        val className = activity.javaClass.simpleName
        // The entry is replaced rather than copied, so every other flag is reset. A destroyed
        // class then fails the resumed-owner check in deferPlayerRelease and reads as inactive.
        val destroyedState = ActivityState(
            className = className,
            isDestroyed = true,
            timestamp = System.currentTimeMillis()
        )
        activityStates[className] = destroyedState

        Log.d(TAG, "Activity destroyed: $className")

        // A destroyed activity no longer owns the player
        if (playerOwnerActivity == className) {
            // If another activity resumed before this destroy arrived, ownership has already moved
            // and is left alone.
            playerOwnerActivity = null
        }

        // Drop the destroyed activity's state after a delay
        mainHandler.postDelayed({
            // For 5000 ms the destroyed entry still makes isSafeToBindSurface and the safePost
            // wrappers refuse this class. After removal those checks rely only on the Activity's
            // own flags.
            activityStates.remove(className, destroyedState)
        }, 5000L)
    }

    /**
     * Safe player release. Call this INSTEAD of directly releasing the player.
     * If a transition is in progress or another activity owns the player,
     * the release is deferred until the new owner is stable.
     *
     * @param activityName The activity class name requesting release
     * @param releaseAction The actual release operation
     * @return true if the release was executed immediately, false if deferred
     */
    fun deferPlayerRelease(activityName: String, releaseAction: Runnable): Boolean {
        // Check if transition guardian wants to defer
        if (TransitionGuardian.shouldGuardPlayerRelease(activityName)) {
            Log.i(TAG, "SHIELD: Deferring player release for $activityName (transition in progress)")
            // A single slot per activity name means a second deferral from the same activity
            // replaces the first, and only the latest action runs.
            pendingReleases[activityName] = releaseAction
            deferredReleaseCounter.incrementAndGet()
            shieldActivationCounter.incrementAndGet()
            return false
        }

        // Check if another activity owns the player
        val currentOwner = playerOwnerActivity
        // When the requester is itself the owner, or there is no owner, the release is not held
        // back by ownership.
        if (currentOwner != null && currentOwner != activityName) {
            val ownerState = activityStates[currentOwner]
            // A missing entry (for example, 5000 ms after the owner's destroy) or a paused owner
            // does not defer, so the release runs now.
            if (ownerState != null && ownerState.isResumed && !ownerState.isDestroyed) {
                // The new owner is alive - defer the old activity's release
                Log.i(TAG, "SHIELD: Deferring player release for $activityName (new owner $currentOwner is active)")
                pendingReleases[activityName] = releaseAction
                deferredReleaseCounter.incrementAndGet()
                shieldActivationCounter.incrementAndGet()
                return false
            }
        }

        // Safe to release immediately
        try {
            releaseAction.run()
            Log.d(TAG, "Player released immediately for $activityName")
            return true
        } catch (e: Exception) {
            Log.e(TAG, "Player release failed for $activityName: ${e.message}")
            // A failed release returns false, the same as a deferral, but the action is not queued
            // for a retry.
            return false
        }
    }

    /**
     * Execute the pending player releases of all other activities.
     * Called when an activity resumes.
     */
    private fun executeDeferredReleases(currentActivity: String) {
        // The keys are copied into a list before entries are removed. The resuming activity's own
        // pending release stays queued until a different activity resumes.
        val keysToExecute = pendingReleases.keys.filter { it != currentActivity }

        for (key in keysToExecute) {
            // Taking the action through remove() means each deferred release runs at most once,
            // even if another caller removes the same key first.
            pendingReleases.remove(key)?.let { action ->
                try {
                    action.run()
                    Log.i(TAG, "Executed deferred release for $key")
                } catch (e: Exception) {
                    Log.e(TAG, "Deferred release failed for $key: ${e.message}")
                }
            }
        }
    }

    /**
     * Check if it's safe to bind a surface to the player.
     * Use this before calling playerView.setPlayer()
     */
    fun isSafeToBindSurface(activity: Activity?): Boolean {
        if (activity == null) {
            Log.w(TAG, "SHIELD: Null activity — unsafe to bind surface")
            return false
        }

        // The Activity's own flags are checked first because the shield may hold no entry for the
        // class.
        if (activity.isFinishing || activity.isDestroyed) {
            Log.w(TAG, "SHIELD: Activity ${activity.javaClass.simpleName} is finishing/destroyed — unsafe to bind surface")
            preventedCrashCounter.incrementAndGet()
            return false
        }

        val state = activityStates[activity.javaClass.simpleName]
        if (state?.isDestroyed == true) {
            Log.w(TAG, "SHIELD: Activity ${activity.javaClass.simpleName} marked destroyed — unsafe to bind surface")
            preventedCrashCounter.incrementAndGet()
            return false
        }

        return true
    }

    /**
     * SAFE alternative to `playerView.setPlayer(player)`.
     * Checks Activity state first to prevent crashes during transitional lifecycle states.
     *
     * Usage: ActivityLifecycleShield.safeSetPlayer(activity, playerView, player)
     */
    fun safeSetPlayer(activity: Activity?, playerView: PlayerView?, player: ExoPlayer?) {
        if (!isSafeToBindSurface(activity)) return
        if (playerView == null) return
        try {
            // A null player is passed through to setPlayer, which detaches the view from any
            // player.
            playerView.setPlayer(player)
        } catch (e: Exception) {
            android.util.Log.e(TAG, "SHIELD: safeSetPlayer failed: ${e.message}")
            preventedCrashCounter.incrementAndGet()
        }
    }

    /**
     * Clears the player's video surface, ignoring failures.
     *
     * Usage: ActivityLifecycleShield.safeClearSurface(player)
     */
    fun safeClearSurface(player: ExoPlayer?) {
        if (player == null) return
        try {
            player.clearVideoSurface()
        } catch (e: Exception) {
            android.util.Log.w(TAG, "SHIELD: safeClearSurface failed: ${e.message}")
        }
    }

    // ── Safe Handler Wrappers: callbacks are dropped if the activity is finishing or destroyed ──
    // Replace: handler.post(runnable) → ActivityLifecycleShield.safePost(this, runnable)
    // Replace: handler.postDelayed(runnable, delay) → ActivityLifecycleShield.safePostDelayed(this, delay, runnable)

    fun safePost(activity: Activity?, action: Runnable) {
        // With a null activity the callback is queued under "Unknown" but is always discarded when
        // it runs.
        val name = activity?.javaClass?.simpleName ?: "Unknown"
        mainHandler.post {
            val state = activityStates[name]
            // The checks run when the callback executes, not when it is posted, so an activity
            // that finishes in between gets nothing.
            if (state?.isDestroyed == true || activity == null || activity.isDestroyed || activity.isFinishing) {
                Log.w(TAG, "SHIELD: Discarding stale handler callback for $name")
                preventedCrashCounter.incrementAndGet()
                return@post
            }
            try {
                action.run()
            } catch (e: Exception) {
                Log.e(TAG, "SHIELD: Safe post action failed for $name: ${e.message}")
            }
        }
    }

    fun safePostDelayed(activity: Activity?, delayMs: Long, action: Runnable) {
        val name = activity?.javaClass?.simpleName ?: "Unknown"
        mainHandler.postDelayed({
            val state = activityStates[name]
            // The activity's state is evaluated only after delayMs has passed.
            if (state?.isDestroyed == true || activity == null || activity.isDestroyed || activity.isFinishing) {
                Log.w(TAG, "SHIELD: Discarding stale delayed callback for $name")
                preventedCrashCounter.incrementAndGet()
                return@postDelayed
            }
            try {
                action.run()
            } catch (e: Exception) {
                Log.e(TAG, "SHIELD: Safe delayed post action failed for $name: ${e.message}")
            }
        }, delayMs)
    }

    /**
     * Get the state of a specific activity
     */
    fun getActivityState(className: String): ActivityState? = activityStates[className]

    /**
     * Check if an activity is currently in a resumed state
     */
    fun isActivityActive(className: String): Boolean {
        val state = activityStates[className] ?: return false
        return state.isResumed && !state.isDestroyed && !state.isPaused
    }

    /**
     * Get diagnostics info
     */
    fun getShieldActivationCount(): Int = shieldActivationCounter.get()
    fun getDeferredReleaseCount(): Int = deferredReleaseCounter.get()
    fun getPreventedCrashCount(): Int = preventedCrashCounter.get()

    /**
     * Shutdown cleanup
     */
    fun shutdown() {
        // Every message on the shared main handler is removed, including pending safePost
        // callbacks and the delayed state removals for destroyed activities.
        mainHandler.removeCallbacksAndMessages(null)
        activityStates.clear()
        pendingReleases.clear()
        playerOwnerActivity = null
        Log.d(TAG, "ActivityLifecycleShield shutdown complete")
    }
}

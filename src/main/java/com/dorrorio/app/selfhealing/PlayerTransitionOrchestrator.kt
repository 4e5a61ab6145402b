/*
 * Moves one ExoPlayer instance from a full-screen page into a mini player and brings it back,
 * recording the progress and result of each move. The live path runs PRE_FLIGHT, DETACH, PAUSE,
 * HANDOFF, VALIDATE, RESUME and COMPLETE on a HandoffContext stored in activeHandoffs under the
 * player id. If that handoff fails after the player has been altered, rollbackHandoff stops and
 * releases the player. The VOD path skips PAUSE, RESUME and rollback. Every exit from either path
 * posts a delayed main-thread removal of the context, and atomic counters let the metric getters
 * report totals and an average time.
 */
package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.PlaybackSessionCoordinator
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * PlayerTransitionOrchestrator — Stabilizes player handoff between pages.
 *
 * Responsibilities:
 * 1. Track player ownership during handoff (which activity owns it NOW)
 * 2. Validate player state BEFORE and AFTER handoff
 * 3. Prevent playback interruption during transition
 * 4. Provide structured handoff phases for debugging
 * 5. Rollback failed handoffs gracefully
 *
 * Handoff Phases:
 * PRE_FLIGHT → DETACH → PAUSE → HANDOFF → VALIDATE → RESUME → COMPLETE
 */
@Keep
object PlayerTransitionOrchestrator {

    private const val TAG = "PlayerTransitionOrchestrator"

    /**
     * Bound to the main looper, so the delayed context removals run on the main thread; shutdown
     * cancels every callback still pending on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // Active handoff tracking
    private val activeHandoffs = ConcurrentHashMap<String, HandoffContext>()

    // Handoff metrics
    private val totalHandoffCounter = AtomicLong(0)
    /**
     * Incremented only after a handoff reaches COMPLETE.
     */
    private val successfulHandoffCounter = AtomicLong(0)
    /**
     * Incremented by early error-state exits, thrown exceptions and, for VOD, a missing player. A
     * live validation failure that rolls back does not increment it.
     */
    private val failedHandoffCounter = AtomicLong(0)
    /**
     * Incremented once per rollbackHandoff call, whether the rollback was triggered by failed
     * validation or by an exception.
     */
    private val rolledBackHandoffCounter = AtomicLong(0)
    /**
     * Sums the elapsed milliseconds of completed handoffs only; getAverageHandoffTimeMs divides it
     * by all attempts.
     */
    private val totalHandoffTimeMs = AtomicLong(0)

    /**
     * Handoff phase
     */
    enum class HandoffPhase {
        // IDLE is only the constructor default; both orchestrate methods set PRE_FLIGHT before
        // doing any work, and the VOD path never enters PAUSE or RESUME.
        IDLE,
        PRE_FLIGHT,
        DETACH,
        PAUSE,
        HANDOFF,
        VALIDATE,
        RESUME,
        COMPLETE,
        FAILED,
        ROLLED_BACK
    }

    /**
     * Handoff context — tracks everything about one player transfer
     */
    data class HandoffContext(
        val playerId: String,
        val fromActivity: String,
        val toActivity: String,
        val isLiveContent: Boolean,
        var phase: HandoffPhase = HandoffPhase.IDLE,
        var playerStateBeforeHandoff: Int = Player.STATE_IDLE,
        var positionBeforeHandoff: Long = 0,
        var wasPlayingBeforeHandoff: Boolean = false,
        var handoffStartTime: Long = System.currentTimeMillis(),
        var error: String? = null
    )

    // ═══════════════════════════════════════════════════════════════
    // LIVE TV HANDOFF — → LiveMiniPlayerManager
    // ═══════════════════════════════════════════════════════════════

    /**
     * Orchestrate a Live TV → Mini Player handoff
     *
     * Flow:
     * 1. PRE_FLIGHT: Validate player state, check if minimizable
     * 2. DETACH: Clear video surface
     * 3. PAUSE: Pause playback during handoff (seamless)
     * 4. HANDOFF: Untrack from ExoPlayerManager, pass to LiveMiniPlayerManager
     * 5. VALIDATE: Verify player is still functional
     * 6. RESUME: Resume playback in mini player
     * 7. COMPLETE: Mark handoff done, update tracking
     *
     * If handoff or validation fails → ROLLBACK → return false
     */
    fun orchestrateLiveTvHandoff(
        player: ExoPlayer?,
        playerId: String?,
        fromActivity: String,
        channelName: String,
        channelLogo: String?,
        streamUrl: String,
        streamId: Int,
        categoryId: Int
    ): Boolean {
        /**
         * Returns before the attempt counter or the map is touched, so a rejected call leaves
         * every metric unchanged.
         */
        if (player == null || playerId.isNullOrEmpty()) {
            Log.e(TAG, "Cannot handoff null player or empty playerId")
            return false
        }

        totalHandoffCounter.incrementAndGet()
        val ctx = HandoffContext(
            playerId = playerId,
            fromActivity = fromActivity,
            toActivity = "LiveMiniPlayerManager",
            isLiveContent = true
        )
        /**
         * Replaces any context already stored under this id, so getHandoffPhase reports the newest
         * handoff.
         */
        activeHandoffs[playerId] = ctx

        try {
            // ── PHASE 1: PRE_FLIGHT ──
            ctx.phase = HandoffPhase.PRE_FLIGHT
            Log.i(TAG, "════ PHASE 1: PRE-FLIGHT for $playerId ════")

            // Each read has its own fallback (IDLE, 0, false), so a failing getter cannot abort
            // PRE_FLIGHT.
            ctx.playerStateBeforeHandoff = try { player.playbackState } catch (e: Exception) {
                Log.w(TAG, "Cannot read player state: ${e.message}")
                Player.STATE_IDLE
            }
            ctx.positionBeforeHandoff = try { player.currentPosition } catch (_: Exception) { 0L }
            ctx.wasPlayingBeforeHandoff = try { player.isPlaying } catch (_: Exception) { false }

            // IDLE together with a non-null playerError is how this code recognises a failed
            // player. This exit changes nothing on the player and calls no rollback, and the
            // finally block still schedules the map cleanup.
            if (ctx.playerStateBeforeHandoff == Player.STATE_IDLE && player.playerError != null) {
                Log.w(TAG, "Player is in error state — cannot hand off")
                ctx.phase = HandoffPhase.FAILED
                ctx.error = "Player in error state: ${player.playerError?.message}"
                failedHandoffCounter.incrementAndGet()
                return false
            }

            // A zero content duration outside buffering is only logged; the handoff continues.
            if (player.contentDuration == 0L && ctx.playerStateBeforeHandoff != Player.STATE_BUFFERING) {
                Log.w(TAG, "Player has no content loaded — cannot hand off")
                // Don't fail — only logged
            }

            // ── PHASE 2: DETACH ──
            ctx.phase = HandoffPhase.DETACH
            Log.i(TAG, "════ PHASE 2: DETACH for $playerId ════")

            // Clear video surface to prevent rendering conflicts
            try {
                // Detaches the player from the outgoing page's surface so the receiving side can
                // attach its own. A failure here is logged and the handoff continues.
                player.clearVideoSurface()
                Log.d(TAG, "Surface cleared successfully")
            } catch (e: Exception) {
                Log.w(TAG, "clearVideoSurface failed: ${e.message}")
                // Non-fatal
            }

            // ── PHASE 3: PAUSE ──
            ctx.phase = HandoffPhase.PAUSE
            Log.i(TAG, "════ PHASE 3: PAUSE for $playerId ════")

            // Brief pause during handoff for stability
            try {
                // Pauses only a player that is playing at this moment. RESUME later sets
                // playWhenReady to true whatever wasPlayingBeforeHandoff holds.
                if (player.isPlaying) {
                    player.playWhenReady = false
                    Log.d(TAG, "Player paused for handoff stability")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Pause failed: ${e.message}")
            }

            // ── PHASE 4: HANDOFF ──
            ctx.phase = HandoffPhase.HANDOFF
            Log.i(TAG, "════ PHASE 4: HANDOFF for $playerId ════")

            // Untrack from ExoPlayerManager
            ExoPlayerManager.untrackPlayer(playerId)
            // ExoPlayerManager stops tracking this id before LiveMiniPlayerManager receives the
            // instance and the channel details.
            Log.d(TAG, "Player untracked from ExoPlayerManager")

            // Persist to LiveMiniPlayerManager
            LiveMiniPlayerManager.persistFromLiveTv(
                player, playerId, channelName, channelLogo, streamUrl, streamId, categoryId
            )
            Log.d(TAG, "Player handed to LiveMiniPlayerManager")

            // ── PHASE 5: VALIDATE ──
            ctx.phase = HandoffPhase.VALIDATE
            Log.i(TAG, "════ PHASE 5: VALIDATE for $playerId ════")

            // Checks only that the mini manager reports a live player and returns a non-null one;
            // it does not compare that instance with the player handed over.
            val miniActive = LiveMiniPlayerManager.hasLivePlayer()
            val miniPlayer = LiveMiniPlayerManager.getActivePlayer()

            if (!miniActive || miniPlayer == null) {
                Log.e(TAG, "VALIDATION FAILED: LiveMiniPlayerManager did not accept player")
                // Rollback stops and releases the player, so the caller gets false and must not
                // reuse that instance.
                rollbackHandoff(ctx, player)
                return false
            }

            // Verify player isn't in error state
            val stateAfter = try { player.playbackState } catch (_: Exception) { Player.STATE_IDLE }
            // Repeats the PRE_FLIGHT error test, since the new owner may have changed the player's
            // state.
            if (stateAfter == Player.STATE_IDLE && player.playerError != null) {
                Log.e(TAG, "VALIDATION FAILED: Player entered error state after handoff")
                rollbackHandoff(ctx, player)
                return false
            }

            // ── PHASE 6: RESUME ──
            ctx.phase = HandoffPhase.RESUME
            Log.i(TAG, "════ PHASE 6: RESUME for $playerId ════")

            // Resume playback
            try {
                // A failure to resume is logged but does not affect the result; the handoff still
                // counts as complete.
                player.playWhenReady = true
                Log.d(TAG, "Playback resumed after handoff")
            } catch (e: Exception) {
                Log.w(TAG, "Resume after handoff failed: ${e.message}")
            }

            // ── PHASE 7: COMPLETE ──
            ctx.phase = HandoffPhase.COMPLETE
            // handoffStartTime is set when the context is built, so this measures the whole run.
            // For example, a start at 1000 ms and an end at 1180 ms adds 180 to the total.
            val handoffTime = System.currentTimeMillis() - ctx.handoffStartTime
            totalHandoffTimeMs.addAndGet(handoffTime)
            successfulHandoffCounter.incrementAndGet()

            Log.i(TAG, "════ HANDOFF COMPLETE for $playerId (${handoffTime}ms) ════")

            try {
                // The diagnostics call is wrapped so a logging failure cannot turn a finished
                // handoff into a false return.
                DiagnosticsLogger.log(
                    LogCategory.PLAYER,
                    LogSeverity.INFO,
                    "PlayerTransitionOrchestrator: Live TV handoff complete " +
                        "playerId=$playerId time=${handoffTime}ms"
                )
            } catch (e: Exception) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
            }

            return true

        } catch (e: Exception) {
            // An exception in any phase counts as a failure and also triggers rollback, so one
            // handoff can raise both the failed and the rolled-back counters.
            Log.e(TAG, "Handoff exception for $playerId: ${e.message}", e)
            ctx.phase = HandoffPhase.FAILED
            ctx.error = e.message
            failedHandoffCounter.incrementAndGet()

            // Attempt rollback
            rollbackHandoff(ctx, player)
            return false

        } finally {
            // Clean up after 5 seconds
            mainHandler.postDelayed({
                // Runs 5000 ms after every exit, including the early returns inside try. Until
                // then isHandoffInProgress stays true and getHandoffPhase shows the final phase.
                activeHandoffs.remove(playerId)
            }, 5000)
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // VOD HANDOFF — → MiniPlayerManager
    // ═══════════════════════════════════════════════════════════════

    /**
     * Orchestrate a VOD → Mini Player handoff
     */
    fun orchestrateVodHandoff(
        playerId: String,
        fromActivity: String
    ): Boolean {
        // Counted before the lookup, so an unknown id adds one attempt and one failure.
        totalHandoffCounter.incrementAndGet()

        // The player comes from ExoPlayerManager's tracking by id rather than from the caller.
        val player = ExoPlayerManager.getPlayer(playerId)
        if (player == null) {
            Log.e(TAG, "Cannot handoff VOD player: $playerId not found")
            failedHandoffCounter.incrementAndGet()
            return false
        }

        val ctx = HandoffContext(
            playerId = playerId,
            fromActivity = fromActivity,
            toActivity = "MiniPlayerManager",
            isLiveContent = false
        )
        activeHandoffs[playerId] = ctx

        return try {
            // ── PRE_FLIGHT ──
            ctx.phase = HandoffPhase.PRE_FLIGHT
            // These reads are not wrapped; an exception here skips to the catch and marks the
            // handoff FAILED.
            ctx.wasPlayingBeforeHandoff = player.isPlaying
            ctx.positionBeforeHandoff = player.currentPosition

            // ── DETACH ──
            ctx.phase = HandoffPhase.DETACH
            try {
                player.clearVideoSurface()
            } catch (e: Exception) {
                Log.w(TAG, "VOD detach failed: ${e.message}")
            }

            // ── HANDOFF ──
            ctx.phase = HandoffPhase.HANDOFF
            // The VOD path hands over by calling minimize() without pausing or untracking the
            // player.
            MiniPlayerManager.minimize()

            // ── VALIDATE ──
            ctx.phase = HandoffPhase.VALIDATE
            val miniPlayerActive = MiniPlayerManager.isPlayerActive()
            // An inactive mini player is only logged, and the handoff still counts as successful.
            if (!miniPlayerActive) {
                Log.w(TAG, "VOD handoff validation: MiniPlayerManager not active after minimize")
                // Not a fatal error
            }

            // ── COMPLETE ──
            ctx.phase = HandoffPhase.COMPLETE
            val handoffTime = System.currentTimeMillis() - ctx.handoffStartTime
            totalHandoffTimeMs.addAndGet(handoffTime)
            successfulHandoffCounter.incrementAndGet()

            Log.i(TAG, "VOD handoff complete: $playerId (${handoffTime}ms)")
            true

        } catch (e: Exception) {
            // Unlike the live path, a VOD failure does not roll back; the player is left as it
            // was.
            Log.e(TAG, "VOD handoff failed: $playerId — ${e.message}")
            ctx.phase = HandoffPhase.FAILED
            ctx.error = e.message
            failedHandoffCounter.incrementAndGet()
            false

        } finally {
            // Same 5-second cleanup as the live path, so VOD contexts stay visible for that window
            // after any exit.
            mainHandler.postDelayed({
                activeHandoffs.remove(playerId)
            }, 5000)
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // ROLLBACK
    // ═══════════════════════════════════════════════════════════════

    /**
     * Rollback a failed handoff — stop the player completely
     */
    private fun rollbackHandoff(ctx: HandoffContext, player: ExoPlayer) {
        // Called from the live path for failed validation or a thrown exception; after it returns,
        // the player has been stopped and released.
        Log.d(TAG, "Rolling back handoff for ${ctx.playerId}")
        ctx.phase = HandoffPhase.ROLLED_BACK
        rolledBackHandoffCounter.incrementAndGet()

        // Force-dismiss any partial mini player state
        try {
            // Dismisses only when LiveMiniPlayerManager reports a live player, which clears any
            // state that persistFromLiveTv partly set up.
            if (LiveMiniPlayerManager.hasLivePlayer()) {
                LiveMiniPlayerManager.dismiss()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Rollback dismiss failed: ${e.message}")
        }

        // Stop and release the player
        try {
            // stop() runs before release(); one try covers both, so an exception from stop also
            // skips release.
            player.stop()
            player.release()
        } catch (e: Exception) {
            Log.e(TAG, "Rollback release failed: ${e.message}")
        }

        // Reset ownership
        if (PlaybackSessionCoordinator.owner == PlaybackSessionCoordinator.Owner.LIVE) {
            // Releases live ownership only when the coordinator names LIVE as the owner, so
            // another owner is left untouched.
            PlaybackSessionCoordinator.releaseLiveOwnership()
        }

        Log.i(TAG, "Rollback complete for ${ctx.playerId}")

        try {
            // Logged at WARNING so rollbacks stand apart from the INFO entry for completed
            // handoffs.
            DiagnosticsLogger.log(
                LogCategory.PLAYER,
                LogSeverity.WARNING,
                "PlayerTransitionOrchestrator: Handoff rolled back " +
                    "playerId=${ctx.playerId}"
            )
        } catch (e: Exception) {
            Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
        }
    }

    // ═══════════════════════════════════════════════════════════════
    // RECLAIM — LiveMiniPlayerManager →
    // ═══════════════════════════════════════════════════════════════

    /**
     * Safely reclaim a player from LiveMiniPlayerManager.
     *
     * Returns the reclaimed player, or null if reclaim failed.
     */
    fun safeReclaimFromMini(): ExoPlayer? {
        // Reclaims only when LiveMiniPlayerManager reports a mini player on another page;
        // otherwise it returns null at once.
        if (!LiveMiniPlayerManager.isMiniOnOtherPage()) {
            Log.d(TAG, "No mini player to reclaim")
            return null
        }

        Log.i(TAG, "Reclaiming player from LiveMiniPlayerManager")

        // A null result ends the reclaim without touching ownership or the mini manager's
        // reference.
        val reclaimed = LiveMiniPlayerManager.reclaimForLiveTv()
        if (reclaimed == null) {
            Log.w(TAG, "Reclaim returned null — player may have been released")
            return null
        }

        // Validate reclaimed player
        try {
            // A reclaimed player in the error state is released, its reference is cleared and live
            // ownership is given up, so the caller receives null and no stale owner stays behind.
            if (reclaimed.playbackState == Player.STATE_IDLE && reclaimed.playerError != null) {
                Log.w(TAG, "Reclaimed player is in error state — releasing")
                reclaimed.release()
                LiveMiniPlayerManager.clearReference()
                PlaybackSessionCoordinator.releaseLiveOwnership()
                return null
            }
        } catch (e: Exception) {
            // If reading the state throws, the method returns null without releasing the player or
            // clearing the mini manager's reference.
            Log.d(TAG, "Reclaimed player validation failed: ${e.message}")
            return null
        }

        Log.i(TAG, "Player reclaimed successfully")
        return reclaimed
    }

    // ═══════════════════════════════════════════════════════════════
    // METRICS
    // ═══════════════════════════════════════════════════════════════

    /** Get handoff phase for a player, or null if no handoff is tracked */
    fun getHandoffPhase(playerId: String): HandoffPhase? {
        // Returns null once the delayed removal has run, which is 5 seconds after the handoff
        // ends.
        return activeHandoffs[playerId]?.phase
    }

    /** Check if handoff is in progress */
    fun isHandoffInProgress(playerId: String): Boolean {
        // True from registration until the delayed removal, which includes the 5 seconds after the
        // handoff finishes.
        return activeHandoffs.containsKey(playerId)
    }

    /** Get total handoff stats */
    fun getTotalHandoffs(): Long = totalHandoffCounter.get()
    /**
     * Each getter reads its counter alone, so values read together may come from different
     * moments.
     */
    fun getSuccessfulHandoffs(): Long = successfulHandoffCounter.get()
    fun getFailedHandoffs(): Long = failedHandoffCounter.get()
    fun getRolledBackHandoffs(): Long = rolledBackHandoffCounter.get()
    /**
     * Counts contexts not yet removed, including finished ones still waiting for their 5-second
     * cleanup.
     */
    fun getActiveHandoffCount(): Int = activeHandoffs.size

    /** Average handoff time in ms */
    fun getAverageHandoffTimeMs(): Long {
        // Divides by all attempts, failures included. For example, successes totalling 300 ms over
        // 3 attempts give 100; zero attempts give 0.
        val total = totalHandoffCounter.get()
        return if (total > 0) totalHandoffTimeMs.get() / total else 0
    }

    /**
     * Shutdown orchestrator
     */
    fun shutdown() {
        // Cancels pending removals before clearing the map, so no queued callback runs afterwards;
        // the counters keep their values.
        mainHandler.removeCallbacksAndMessages(null)
        activeHandoffs.clear()
        Log.d(TAG, "PlayerTransitionOrchestrator shutdown complete")
    }
}

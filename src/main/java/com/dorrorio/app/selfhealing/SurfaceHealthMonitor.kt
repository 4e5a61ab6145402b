package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.dorrorio.app.player.ExoPlayerManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * SurfaceHealthMonitor — Self-healing surface management for ExoPlayer.
 *
 * Detects blank screens, decoder conflicts, surface unbind crashes,
 * and performs safe rebind recovery without user interruption.
 */
@Keep
object SurfaceHealthMonitor {

    private const val TAG = "SurfaceHealthMonitor"

    // Configuration
    object Config {
        const val HEALTH_CHECK_INTERVAL_MS = 5000L  // Check every 5 seconds
        const val BLANK_SCREEN_THRESHOLD_MS = 3000L // 3s without frame = blank
        const val MAX_REBIND_ATTEMPTS = 2
        const val REBIND_BACKOFF_MS = 500L
    }

    // Per-player surface state
    data class PlayerSurfaceState(
        val playerId: String,
        var lastFrameRenderedAt: Long = 0L,
        var isVideoReady: Boolean = false,
        var bindCount: Int = 0,
        var unbindCount: Int = 0,
        var blankScreenDetectedAt: Long = 0L,
        var rebindAttempts: Int = 0,
        var totalBlankScreenEvents: Long = 0L,
        var totalRebinds: Long = 0L,
        var isMonitoring: Boolean = false
    )

    private val playerStates = ConcurrentHashMap<String, PlayerSurfaceState>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var globalMonitorRunnable: Runnable? = null
    private val globalMonitorActive = AtomicBoolean(false)

    private val playerListeners = ConcurrentHashMap<String, Player.Listener>()

    // Monitor generation counter — incremented on start/stopGlobalMonitoring to invalidate
    // any surface-rebind or retry runnables posted before the change.
    private val monitorGeneration = AtomicLong(0L)

    // Global metrics
    private val totalBlankScreens = AtomicLong(0)
    private val totalRebinds = AtomicLong(0)
    private val totalConflictsDetected = AtomicInteger(0)
    private val totalCrashesPrevented = AtomicInteger(0)

    /**
     * Register a player for surface health monitoring.
     */
    fun registerPlayer(playerId: String, player: ExoPlayer) {
        if (playerStates.containsKey(playerId)) {
            // Re-registering drops the old listener and state first, so one id never has two
            // listeners feeding two state objects.
            unregisterPlayer(playerId)
        }

        val state = PlayerSurfaceState(playerId = playerId)
        playerStates[playerId] = state

        // The listener writes to this captured state object rather than looking it up in the map,
        // so after unregistering it keeps updating a detached state.
        val listener = object : Player.Listener {
            // Only the first frame sets lastFrameRenderedAt. The health check therefore measures
            // time since the first frame, not since the latest one.
            override fun onRenderedFirstFrame() {
                state.lastFrameRenderedAt = System.currentTimeMillis()
                state.isVideoReady = true
                state.blankScreenDetectedAt = 0L
                // A rendered first frame restores the full rebind budget, so recovery can run
                // again after later blank-screen reports.
                state.rebindAttempts = 0
                android.util.Log.d(TAG, "First frame rendered: $playerId")
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Buffering leaves the ready flag unchanged
                when (playbackState) {
                    // READY marks the player ready before any frame exists. The health check still
                    // skips it until lastFrameRenderedAt is non-zero.
                    Player.STATE_READY -> state.isVideoReady = true
                    Player.STATE_IDLE, Player.STATE_ENDED -> state.isVideoReady = false
                }
            }
        }

        playerListeners[playerId] = listener
        try {
            player.addListener(listener)
        } catch (e: Exception) {
            Log.w(TAG, "Failed to attach listener to player $playerId: ${e.message}")
        }

        android.util.Log.d(TAG, "Player registered: $playerId")
    }

    /**
     * Unregister a player from monitoring.
     */
    fun unregisterPlayer(playerId: String) {
        val listener = playerListeners.remove(playerId)
        if (listener != null) {
            try {
                // The listener is removed from whatever player the manager returns for this id,
                // not from the instance passed to registerPlayer. A null lookup leaves it
                // attached.
                ExoPlayerManager.getPlayer(playerId)?.removeListener(listener)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to remove listener from player $playerId: ${e.message}")
            }
        }
        // Removing the state makes pending retry and rebind runnables for this id skip their work.
        playerStates.remove(playerId)
        android.util.Log.d(TAG, "Player unregistered: $playerId")
    }

    /**
     * Report that a surface was bound to player.
     * Detects potential decoder conflicts.
     */
    fun onSurfaceBound(playerId: String) {
        val state = playerStates[playerId] ?: return
        state.bindCount++

        android.util.Log.d(TAG, "Surface bound: $playerId (binds=${state.bindCount}, unbinds=${state.unbindCount})")

        // Check for decoder conflicts
        checkDecoderConflicts(playerId)
    }

    /**
     * Report that a surface was unbound from player.
     */
    fun onSurfaceUnbound(playerId: String) {
        val state = playerStates[playerId] ?: return
        // Clearing the ready flag keeps this player out of conflict counts and health checks until
        // READY or a first frame sets it again.
        state.unbindCount++
        state.isVideoReady = false

        android.util.Log.d(TAG, "Surface unbound: $playerId (binds=${state.bindCount}, unbinds=${state.unbindCount})")
    }

    /**
     * Report a potential blank screen event and attempt recovery.
     */
    fun reportBlankScreen(playerId: String) {
        val state = playerStates[playerId] ?: return
        totalBlankScreens.incrementAndGet()
        state.totalBlankScreenEvents++

        android.util.Log.w(TAG, "Blank screen reported: $playerId (total=${state.totalBlankScreenEvents})")

        // Attempt safe rebind
        recoverFromBlankScreen(playerId)
    }

    /**
     * Safely bind a player to a PlayerView with error handling.
     */
    fun safeBindPlayerToView(
        playerId: String,
        playerView: PlayerView?,
        player: ExoPlayer?
    ) {
        // A null view or player records no bind and schedules no retry.
        if (playerView == null || player == null) return

        try {
            playerView.player = player
            onSurfaceBound(playerId)
        } catch (e: Exception) {
            android.util.Log.w(TAG, "Safe bind failed for $playerId: ${e.message}")
            totalCrashesPrevented.incrementAndGet()

            // Schedule retry with monitor-generation guard to prevent stale rebind runnables
            // from touching state after the generation is invalidated.
            val generation = monitorGeneration.get()
            mainHandler.postDelayed({
                // Re-registering the same id keeps containsKey true, so a pending retry still
                // binds against the new state.
                if (generation == monitorGeneration.get() && playerStates.containsKey(playerId)) {
                    try {
                        playerView.player = player
                        onSurfaceBound(playerId)
                        Log.i(TAG, "Retry bind succeeded for $playerId")
                    } catch (e2: Exception) {
                        Log.w(TAG, "Retry bind also failed for $playerId: ${e2.message}")
                    }
                }
            }, 300)
        }
    }

    /**
     * Safely unbind a player from a PlayerView.
     */
    fun safeUnbindPlayerFromView(playerId: String, playerView: PlayerView?) {
        if (playerView == null) return
        try {
            playerView.player = null
            onSurfaceUnbound(playerId)
        } catch (e: Exception) {
            Log.w(TAG, "Safe unbind failed for $playerId: ${e.message}")
        }
    }

    /**
     * Check for decoder conflicts across all registered players.
     * Detects when multiple players attempt to use the decoder simultaneously.
     */
    private fun checkDecoderConflicts(excludePlayerId: String) {
        // The binding player is excluded, so a warning needs at least two other players marked
        // ready.
        val activeVideoPlayers = playerStates.values.filter { 
            it.isVideoReady && it.playerId != excludePlayerId 
        }

        if (activeVideoPlayers.size > 1) {
            Log.w(TAG, "⚠️ Potential decoder conflict: ${activeVideoPlayers.size} players have active surfaces")
            totalConflictsDetected.incrementAndGet()

            try {
                DiagnosticsLogger.log(
                    LogCategory.PLAYER,
                    LogSeverity.WARNING,
                    "SurfaceHealthMonitor: Decoder conflict detected — ${activeVideoPlayers.size} active surfaces"
                )
            } catch (e: Exception) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
            }
        }
    }

    /**
     * Attempt recovery from detected blank screen.
     */
    private fun recoverFromBlankScreen(playerId: String) {
        val state = playerStates[playerId] ?: return

        // With MAX_REBIND_ATTEMPTS = 2, the third and later reports do nothing until a first frame
        // resets rebindAttempts.
        if (state.rebindAttempts >= SurfaceHealthMonitor.Config.MAX_REBIND_ATTEMPTS) {
            Log.w(TAG, "Max rebind attempts reached for $playerId — giving up")
            return
        }

        // The counters grow when a rebind is scheduled, even if the runnable later skips or fails.
        state.rebindAttempts++
        totalRebinds.incrementAndGet()
        state.totalRebinds++

        android.util.Log.i(TAG, "Attempting surface rebind for $playerId (attempt ${state.rebindAttempts})")

        // Capture generation before posting to prevent stale rebind after monitor stops
        val generation = monitorGeneration.get()

        mainHandler.postDelayed({
            // Skip if the generation changed or the player was unregistered since scheduling
            if (generation != monitorGeneration.get() || !playerStates.containsKey(playerId)) return@postDelayed
            try {
                val player = ExoPlayerManager.getPlayer(playerId) ?: return@postDelayed

                // Recovery only acts on READY. A buffering, idle or ended player is left alone.
                if (player.playbackState == Player.STATE_READY) {
                    // Toggle playWhenReady to force renderer re-attach
                    player.playWhenReady = false
                    player.playWhenReady = true
                    Log.i(TAG, "Surface recovery via playWhenReady toggle for $playerId")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Surface recovery failed for $playerId: ${e.message}")
            }
        }, SurfaceHealthMonitor.Config.REBIND_BACKOFF_MS)
    }

    /**
     * Perform global health check on all registered players.
     */
    private fun performGlobalHealthCheck() {
        playerStates.forEach { (playerId, state) ->
            if (state.isVideoReady && state.lastFrameRenderedAt > 0) {
                val timeSinceLastFrame = System.currentTimeMillis() - state.lastFrameRenderedAt
                // The flag is set once and stays until onRenderedFirstFrame clears it. Later
                // checks do not re-flag or re-log.
                if (timeSinceLastFrame > Config.BLANK_SCREEN_THRESHOLD_MS && state.blankScreenDetectedAt == 0L) {
                    state.blankScreenDetectedAt = System.currentTimeMillis()
                    Log.w(TAG, "Health check: No frame for ${timeSinceLastFrame}ms on $playerId")
                }
            }
        }
    }

    /**
     * Blank-screen check for a player; currently always reports false.
     */
    fun checkForBlankScreen(playerId: String): Boolean {
        val state = playerStates[playerId] ?: return false
        if (!state.isVideoReady) return false
        if (state.lastFrameRenderedAt == 0L) return false

        val now = System.currentTimeMillis()
        val timeSinceLastFrame = now - state.lastFrameRenderedAt

        return false
    }

    /**
     * Called on memory pressure to trigger surface cleanup.
     */
    fun onMemoryPressure() {
        Log.w(TAG, "Memory pressure — checking for surface cleanup opportunities")
        // ConcurrentHashMap iteration tolerates players being registered or removed during the
        // loop.
        playerStates.entries.forEach { (playerId, state) ->
            // Unbind surfaces that aren't actively visible
            if (!state.isVideoReady) {
                // Skip the persistent mini players' surfaces
                if (playerId == "mini_player_persistent" || playerId == "live_mini_player_persistent") {
                    Log.d(TAG, "Memory cleanup: Skipping mini player $playerId (active mini player)")
                    return@forEach
                }
                Log.d(TAG, "Memory cleanup: Unbinding inactive player $playerId")
                try {
                    // clearVideoSurface goes through the manager's lookup. The bound PlayerView is
                    // not touched here.
                    ExoPlayerManager.getPlayer(playerId)?.clearVideoSurface()
                } catch (e: Exception) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
                }
            }
        }
    }

    /**
     * Start periodic global monitoring.
     */
    fun startGlobalMonitoring() {
        // getAndSet makes a second start a no-op while monitoring is active.
        if (globalMonitorActive.getAndSet(true)) return

        // Bump generation so stale rebind runnables from a previous session are invalidated
        monitorGeneration.incrementAndGet()

        globalMonitorRunnable = object : Runnable {
            override fun run() {
                // This guards a run that was already dequeued when stop cleared the flag.
                if (!globalMonitorActive.get()) return
                performGlobalHealthCheck()
                // Re-post only if still active
                if (globalMonitorActive.get()) {
                    mainHandler.postDelayed(this, Config.HEALTH_CHECK_INTERVAL_MS)
                }
            }
        }
        // The first check runs one interval (5 s) after starting, not immediately.
        mainHandler.postDelayed(globalMonitorRunnable!!, Config.HEALTH_CHECK_INTERVAL_MS)
        android.util.Log.d(TAG, "Global surface health monitoring started")
    }

    /**
     * Stop global monitoring.
     */
    fun stopGlobalMonitoring() {
        // The flag is cleared before callbacks are removed, so a run in progress does not re-post
        // itself.
        globalMonitorActive.set(false)
        // Invalidate all surface-rebind and retry runnables posted before this point
        monitorGeneration.incrementAndGet()
        globalMonitorRunnable?.let { mainHandler.removeCallbacks(it) }
        globalMonitorRunnable = null
        android.util.Log.d(TAG, "Global surface health monitoring stopped")
    }

    /**
     * Get the count of monitored players.
     */
    fun getMonitoredPlayerCount(): Int = playerStates.size

    /**
     * Get surface state for a player (for debugging).
     */
    fun getPlayerSurfaceState(playerId: String): PlayerSurfaceState? = playerStates[playerId]

    // Metrics
    fun getTotalBlankScreens(): Long = totalBlankScreens.get()
    fun getTotalRebinds(): Long = totalRebinds.get()
    fun getTotalConflictsDetected(): Int = totalConflictsDetected.get()
    fun getTotalCrashesPrevented(): Int = totalCrashesPrevented.get()

    /**
     * Shutdown the monitor and clear all state.
     * Removes registered listeners from their players.
     */
    fun shutdown() {
        stopGlobalMonitoring()
        // This drops every pending runnable on the main handler, including retries and rebinds
        // that the generation check would otherwise skip.
        mainHandler.removeCallbacksAndMessages(null)
        // Remove all registered listeners from their players
        playerListeners.forEach { (playerId, listener) ->
            try {
                ExoPlayerManager.getPlayer(playerId)?.removeListener(listener)
            } catch (e: Exception) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
            }
        }
        // The listener map is cleared only after every listener has had a removal attempt.
        playerListeners.clear()
        playerStates.clear()
        android.util.Log.d(TAG, "SurfaceHealthMonitor shutdown complete")
    }
}

/*
 * Detects frozen or failed playback and restarts the player. Player code pushes state changes into
 * reportPlaybackState, and start() runs a polling coroutine that turns an advancing position into
 * progress reports for BufferHealingEngine and reads its stall duration back. When a stall reaches
 * the freeze threshold, or an ERROR state arrives, recovery restarts the player, reloads the
 * stream on the main dispatcher and seeks back to the saved position through host-set callbacks.
 * Each recovery must pass RecoveryLoopGuard and a consecutive-recovery cap; stop() cancels the
 * loop so start() can run again.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import com.dorrorio.app.player.PlaybackState
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * PlayerWatchdog — state-based stall detection and recovery
 *
 * Detection modes:
 * 1. Stall — BufferHealingEngine reports no progress for FREEZE_THRESHOLD_MS
 * 2. Playback state anomaly — isPlaying stuck true but no playing report for FREEZE_THRESHOLD_MS
 * 3. Error state detection — ERROR state reported through reportPlaybackState
 * 4. Recovery rate limiting — prevents aggressive retry loops
 *
 * Restarts and reloads the player when the stream freezes, gated by RecoveryLoopGuard.
 */
object PlayerWatchdog {
    private const val TAG = "PlayerWatchdog"
    /**
     * Because the stall duration is only checked once per poll, a stall is acted on up to one
     * interval after it crosses FREEZE_THRESHOLD_MS: a stall that hits 45s just after a poll is
     * handled at about 55s.
     */
    private const val POLL_INTERVAL_MS = 10_000L
    private const val FREEZE_THRESHOLD_MS = 45_000L
    /**
     * With a cap of 3, a fourth recovery is refused until a PLAYING or READY report clears the
     * counter.
     */
    private const val MAX_CONSECUTIVE_RECOVERIES = 3
    private const val RECOVERY_RESET_MS = 60_000L

    private val totalRestarts = AtomicLong(0)
    private val totalStallRecoveries = AtomicLong(0)
    private val totalErrorRecoveries = AtomicLong(0)
    private val totalRecoveriesBlocked = AtomicLong(0)
    /**
     * Both are non-null only between start() and stop(); a non-null job makes start() a no-op.
     */
    private var scope: CoroutineScope? = null
    private var job: Job? = null

    @Volatile private var lastPlayingTimestamp: Long = 0L
    @Volatile var isPlaying: Boolean = false
    @Volatile var isBuffering: Boolean = false
    /**
     * Holds PlaybackState ordinals, not enum values, so callers must pass ordinal values for the
     * when branches to match.
     */
    @Volatile var currentPlaybackState: Int = PlaybackState.IDLE.ordinal
    private val consecutiveRecoveries = AtomicInteger(0)
    private val lastRecoveryTime = AtomicLong(0L)

    @Volatile var onRestartPlayer: (() -> Unit)? = null
    @Volatile var onGetPosition: (() -> Long)? = null
    @Volatile var onGetStreamUrl: (() -> String)? = null
    @Volatile var onReloadStream: (() -> Unit)? = null
    @Volatile var onSeekToPosition: ((Long) -> Unit)? = null

    /**
     * Every PLAYING, READY or BUFFERING report counts as progress for BufferHealingEngine, so
     * buffering also holds off stall recovery.
     */
    fun reportPlaybackState(state: Int) {
        val previous = currentPlaybackState
        currentPlaybackState = state
        when (state) {
            PlaybackState.PLAYING.ordinal,
            PlaybackState.READY.ordinal -> {
                isPlaying = true
                isBuffering = false
                lastPlayingTimestamp = System.currentTimeMillis()
                BufferHealingEngine.reportPlaybackProgress()
                // Example: a recovery at t=0 followed by PLAYING at t=30s keeps the counter, while
                // PLAYING at t=61s resets it to 0.
                if (System.currentTimeMillis() - lastRecoveryTime.get() > RECOVERY_RESET_MS) {
                    consecutiveRecoveries.set(0)
                }
            }
            PlaybackState.BUFFERING.ordinal -> {
                isBuffering = true
                isPlaying = false
                BufferHealingEngine.reportPlaybackProgress()
            }
            PlaybackState.IDLE.ordinal,
            PlaybackState.ENDED.ordinal -> {
                isPlaying = false
                isBuffering = false
            }
            // Each ERROR report triggers a recovery attempt, subject to the two checks in
            // onPlayerError.
            PlaybackState.ERROR.ordinal -> {
                isPlaying = false
                isBuffering = false
                onPlayerError()
            }
        }
        if (previous != state) {
            Log.d(TAG, "Playback state: $previous → $state (playing=$isPlaying, buffering=$isBuffering)")
        }
    }

    /**
     * RecoveryLoopGuard is asked first, and the consecutive cap is checked only if the guard
     * allows the recovery.
     */
    private fun onPlayerError() {
        Log.w(TAG, "Player error detected through state monitoring")
        if (!RecoveryLoopGuard.allowRecovery(RecoveryLoopGuard.FailureType.PLAYER_ERROR)) {
            Log.w(TAG, "Player error recovery BLOCKED by RecoveryLoopGuard")
            totalRecoveriesBlocked.incrementAndGet()
            return
        }
        if (consecutiveRecoveries.get() >= MAX_CONSECUTIVE_RECOVERIES) {
            Log.w(TAG, "Player error recovery BLOCKED — too many consecutive recoveries (${consecutiveRecoveries.get()})")
            totalRecoveriesBlocked.incrementAndGet()
            return
        }
        // If start() has not run, recovery goes to a new scope that stop() does not track and
        // therefore cannot cancel.
        scope?.launch { attemptStreamRecovery(isError = true) }
            ?: run {
                CoroutineScope(Dispatchers.Default + SupervisorJob()).launch {
                    attemptStreamRecovery(isError = true)
                }
            }
    }

    fun start() {
        if (job != null) return
        scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
        job = scope!!.launch {
            // A value of -1 means there is no baseline yet, so the first positive reading counts
            // as advancing.
            var lastPosition = -1L

            while (true) {
                delay(POLL_INTERVAL_MS)
                try {
                    if (isPlaying && !isBuffering) {
                        // Falls back to -1 when no position provider is set or it throws.
                        val currentPos = try {
                            onGetPosition?.invoke() ?: -1L
                        } catch (_: Throwable) { -1L }

                        // Only positive, changed positions count; for example, 12000 followed by
                        // 12000, or a reading of 0, leaves the stall timer running.
                        if (currentPos > 0 && currentPos != lastPosition) {
                            // An advancing position counts as progress for BufferHealingEngine's stall clock.
                            BufferHealingEngine.reportPlaybackProgress()
                            lastPosition = currentPos
                            Log.d(TAG, "[F30_VOD_FIX] Position advancing ($currentPos ms) — stall timer reset")
                        } else if (currentPos >= 0) {
                            Log.d(TAG, "[F30_VOD_FIX] Position NOT advancing (pos=$currentPos, last=$lastPosition) — stall timer running")
                        }
                    } else {
                        // Clearing the baseline while paused or buffering makes resumed playback
                        // at the same position count as progress.
                        lastPosition = -1L
                    }

                    // The stall check runs whether or not the player claims to be playing.
                    val stallDuration = BufferHealingEngine.stallDurationMs()
                    if (stallDuration >= FREEZE_THRESHOLD_MS) {
                        Log.w(TAG, "Player appears stalled for ${stallDuration}ms - attempting recovery")

                        val shouldRecover = RecoveryLoopGuard.allowRecovery(
                            RecoveryLoopGuard.FailureType.PLAYER_STALL
                        )
                        if (!shouldRecover || consecutiveRecoveries.get() >= MAX_CONSECUTIVE_RECOVERIES) {
                            val reason = if (!shouldRecover) "by RecoveryLoopGuard" else "— too many consecutive recoveries"
                            Log.w(TAG, "Player stall recovery BLOCKED $reason")
                            totalRecoveriesBlocked.incrementAndGet()
                            // Skips the anomaly check for this poll; the guard is asked again on
                            // every later poll while the stall lasts.
                            continue
                        }

                        // Runs inline, so polling pauses during recovery, including its 2s wait
                        // before seeking.
                        attemptStreamRecovery(isError = false)
                    }

                    if (isPlaying && !isBuffering) {
                        val timeSinceLastPlay = System.currentTimeMillis() - lastPlayingTimestamp
                        // Only logs, then resets the timestamp so the warning repeats at most once
                        // per threshold period.
                        if (timeSinceLastPlay > FREEZE_THRESHOLD_MS && stallDuration < FREEZE_THRESHOLD_MS) {
                            Log.w(TAG, "Playback state anomaly: isPlaying=true but no progress for ${timeSinceLastPlay}ms")
                            lastPlayingTimestamp = System.currentTimeMillis()
                        }
                    }
                } catch (e: Throwable) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
                }
            }
        }
        Log.i(TAG, "PlayerWatchdog v2.0 started (stall + state monitoring + recovery guard + F30 position heartbeat)")
    }

    /**
     * The counter and time are recorded before the attempt, so failed attempts also count toward
     * the cap.
     */
    private suspend fun attemptStreamRecovery(isError: Boolean) {
        consecutiveRecoveries.incrementAndGet()
        lastRecoveryTime.set(System.currentTimeMillis())

        // These callbacks are invoked outside the try, so an exception from them escapes to the
        // caller.
        val pos = onGetPosition?.invoke() ?: 0L
        val streamUrl = onGetStreamUrl?.invoke() ?: ""

        if (streamUrl.isNotEmpty() && pos > 0) {
            PlayerStateRecovery.updateStreamInfo(streamUrl, "", "", "")
        }

        Log.i(TAG, "Attempting stream recovery: error=$isError, pos=${pos}ms, url=${streamUrl.take(50)}...")

        try {
            // The restart runs on the caller's dispatcher, while the reload and seek are switched
            // to Main.
            onRestartPlayer?.invoke()
            withContext(Dispatchers.Main) {
                onReloadStream?.invoke()
            }

            // The seek is skipped when the position is 0 or unknown; otherwise it waits 2s after
            // the reload before seeking.
            if (pos > 0 && onSeekToPosition != null) {
                delay(2_000)
                withContext(Dispatchers.Main) {
                    onSeekToPosition?.invoke(pos)
                }
                Log.i(TAG, "Position restored to ${pos}ms after stream reload")
            }

            // The totals and BufferHealingEngine.onRecovered are updated only when no step throws.
            if (isError) totalErrorRecoveries.incrementAndGet()
            else totalStallRecoveries.incrementAndGet()
            totalRestarts.incrementAndGet()

            BufferHealingEngine.onRecovered()
            DiagnosticsLogger.log(
                LogCategory.PLAYER, LogSeverity.WARNING,
                "PlayerWatchdog stream recovery: error=$isError, pos=${pos}ms"
            )
        } catch (e: Throwable) {
            Log.w(TAG, "Stream recovery failed: ${e.message}")
        }
    }

    fun stats(): String {
        return "restarts=${totalRestarts.get()} stallRecoveries=${totalStallRecoveries.get()} " +
            "errorRecoveries=${totalErrorRecoveries.get()} blocked=${totalRecoveriesBlocked.get()} " +
            "consecutiveRecoveries=${consecutiveRecoveries.get()}"
    }

    fun stop() {
        // Clearing job lets a later start() build a fresh scope and loop.
        try { job?.cancel() } catch (e: Throwable) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e) }
        job = null
        try { scope?.cancel() } catch (e: Throwable) { Log.w("PlaybackPipeline", "Scope cancellation: non-critical failure", e) }
        scope = null
    }
}

/*
 * Turns one player's Media3 callbacks into PlaybackState callbacks while updating shared state on
 * ExoPlayerManager and the player's ABRHysteresisEngine state. Buffering events past a startup
 * grace count feed a 60 s sliding window that freezes ABR on a load storm, and a later buffering
 * callback thaws it once the recovery window has passed. READY clears the retry count and error
 * type and, for live players, the buffering watchdog and reload counter. Errors are classified and
 * counted against the retry policy, then either rescheduled as a delayed prepare() or passed to
 * the error callback. Playing starts a 10 s resume-position tracker for non-live players, and
 * pausing cancels it.
 */
package com.dorrorio.app.player

import android.util.Log

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

import com.dorrorio.app.selfhealing.BufferHealingEngine
import com.dorrorio.app.selfhealing.PlayerWatchdog

import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.pow

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

// Player.Listener that drives playback state callbacks, ABR load storm tracking and retries.
// When isLive is false, the live buffering watchdog is not started and the live
// manifest reload limit does not apply.
internal class ElitePlayerListener(
    private val isLive: Boolean,
    private val playerId: String,
    private val manifestUrl: String,
    private val label: String,
    private val stateCallback: ((PlaybackState) -> Unit)?,
    private val errorCallback: ((PlaybackException) -> Unit)?,
    private val resumeMs: Long,
    private val discontinuityCount: AtomicInteger
) : Player.Listener {

    private val rebufferCount = AtomicInteger(0)
    /**
     * Wall-clock time of the latest BUFFERING callback; it is 0 until the first one and is never
     * reset here, so onPlaybackParametersChanged always measures from the most recent buffering
     * start.
     */
    private var rebufferStartMs = 0L

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Report the state to the watchdog; a failure here must not break playback.
        try {
            // Media3 state constants are translated to PlaybackState ordinals so the watchdog sees
            // this app's numbering; an unrecognised value is passed through unchanged.
            val watchdogState = when (playbackState) {
                Player.STATE_IDLE    -> PlaybackState.IDLE.ordinal
                Player.STATE_BUFFERING -> PlaybackState.BUFFERING.ordinal
                Player.STATE_READY   -> PlaybackState.READY.ordinal
                Player.STATE_ENDED   -> PlaybackState.ENDED.ordinal
                else                 -> playbackState
            }
            PlayerWatchdog.reportPlaybackState(watchdogState)
        } catch (e: Exception) {
            Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
        }

        // This runs after the watchdog report, so a watchdog exception is only logged and the
        // state still reaches the callback.
        when (playbackState) {
            Player.STATE_IDLE -> {
                stateCallback?.invoke(PlaybackState.IDLE)
            }
            Player.STATE_BUFFERING -> {
                // Stamped first so that a later playback-parameters change can measure how long
                // ago this buffering began.
                rebufferStartMs = System.currentTimeMillis()
                // Only live players arm the live buffering watchdog.
                if (isLive) {
                    ExoPlayerManager.startLiveBufferingWatchdog(playerId, manifestUrl, label, stateCallback, errorCallback)
                }

                // Track buffering events in a 60s sliding window; too many of them freeze ABR.
                val state = ABRHysteresisEngine.getOrCreateState(playerId)
                val currentTime = System.currentTimeMillis()

                // VOD streams have initial buffering before playback starts,
                // so they get more startup buffering events before a storm is considered.
                val isInStartupPeriod = state.isVod.get()
                // Grace threshold: the first 10 buffering events of a VOD player and the first 4
                // of a live player are only logged; the counter below is incremented here and not
                // reset by this class, so the grace applies once per state, not per window.
                val startupBufferingThreshold = if (isInStartupPeriod) 10 else 4

                val recentBufferingCount = state.totalBufferingEventCount.incrementAndGet()

                // Startup phase: don't count early buffering events against storm threshold
                if (recentBufferingCount > startupBufferingThreshold) {
                    // Pruning, adding and counting happen under one lock on the list, so the size
                    // read afterwards is exactly the pruned 60 s window including this event.
                    synchronized(state.bufferingEvents) {
                        // Remove events older than 60 seconds — keeps the sliding window tight.
                        state.bufferingEvents.removeAll { it < currentTime - 60_000L }

                        // Add current buffering event to the sliding window.
                        state.bufferingEvents.add(currentTime)

                        // Example: a live player past its grace period with 14 timestamps in the
                        // last 60 s adds its 15th here, recentCount reaches 15 and ABR freezes; a
                        // VOD player needs 25.
                        val recentCount = state.bufferingEvents.size
                        // Use a higher threshold for VOD streams
                        val storm = if (isInStartupPeriod) 25 else 15

                        // The not-frozen check keeps a further storm from restamping the freeze
                        // time, so the thaw window runs from the first declaration; at or above
                        // the threshold while already frozen, nothing is logged.
                        if (recentCount >= storm && !state.isABRFrozen.get()) {
                            // Use a shorter recovery time for VOD
                            val recoveryTime = if (isInStartupPeriod) 15_000L else 25_000L

                            // Freeze ABR and record when the storm was declared.
                            state.isABRFrozen.set(true)
                            // The thaw check below compares against this stamp; recoveryTime only
                            // appears in the log, but the thaw uses the same 15 s VOD and 25 s
                            // live values.
                            state.loadStormDeclaredTimeMs.set(currentTime)
                            android.util.Log.w("ABRHysteresis",
                                "LOAD STORM DETECTED: playerId=$playerId vod=${state.isVod.get()} bufferingEvents=$recentCount within 60s threshold=$storm -> ABR FROZEN for ${recoveryTime/1000}s")
                        } else if (recentCount < storm) {
                            android.util.Log.d("ABRHysteresis",
                                "Buffering event tracked: playerId=$playerId vod=${state.isVod.get()} recentCount=$recentCount threshold=$storm")
                        }
                    }
                } else {
                    // Log startup buffering events for debugging but don't count them
                    android.util.Log.d("ABRHysteresis",
                        "Startup buffering event #${recentBufferingCount} for $playerId (grace period, vod=${isInStartupPeriod}, grace=$startupBufferingThreshold)")
                }

                // Thaw ABR once the storm window since the freeze was declared has elapsed.
                val freshState = ABRHysteresisEngine.getOrCreateState(playerId)
                // Thawing happens only inside a buffering callback, so ABR stays frozen past its
                // window until the next BUFFERING state. Example: a live freeze declared at t=0
                // survives a buffering event at t=20 s and is cleared by one at t=26 s; a freeze
                // declared in this same call stays, since almost no time has passed.
                var frozenNow = freshState.isABRFrozen.get()
                if (frozenNow) {
                    val currentStormWindowMs = if (freshState.isVod.get()) 15_000L else 25_000L
                    val freezeWindowMs = System.currentTimeMillis() - freshState.loadStormDeclaredTimeMs.get()
                    if (freezeWindowMs >= currentStormWindowMs) {
                        freshState.isABRFrozen.set(false)
                        android.util.Log.d("ABRHysteresis", "ABR THAWED after load storm: playerId=$playerId vod=${freshState.isVod.get()} recoveryMs=${currentStormWindowMs/1000}s")
                        frozenNow = false
                    }
                }

                android.util.Log.d("ExoPlayerManager", "[ABR_F19] Buffering event reported for $playerId (frozen=$frozenNow)")
                stateCallback?.invoke(PlaybackState.BUFFERING)
            }
            Player.STATE_READY -> {
                // Live players: cancel the watchdog and reset the live reload counter on recovery.
                if (isLive) {
                    ExoPlayerManager.cancelLiveBufferingWatchdog(playerId)
                    // Only an existing reload counter is zeroed; none is created here, and
                    // onPlayerError creates one on first use.
                    ExoPlayerManager.manifestRetryCounters[playerId]?.set(0)
                }

                // Measure time to first READY
                val playStart = ExoPlayerManager.lastPlaybackStartMs.get()
                // lastPlaybackStartMs is shared by all players, so the first player to reach READY
                // consumes and clears it; 0 means no start time is pending.
                if (playStart > 0) {
                    val ttffMs = System.currentTimeMillis() - playStart
                    android.util.Log.d("ExoPlayerManager", "⏱️ ELITE Time to READY: ${ttffMs}ms for $playerId")
                    ExoPlayerManager.lastPlaybackStartMs.set(0) // Reset for next session
                }

                stateCallback?.invoke(PlaybackState.READY)
                // READY counts as recovery: clearing the retry count and last error type means the
                // next error starts again at attempt 1.
                ExoPlayerManager.retryCounts[playerId]?.set(0)
                ExoPlayerManager.lastErrorTypes.remove(playerId)
                android.util.Log.d("ExoPlayerManager", "✅ ELITE Playback READY for $playerId")
            }
            Player.STATE_ENDED -> {
                stateCallback?.invoke(PlaybackState.ENDED)
            }
        }
    }
    
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            stateCallback?.invoke(PlaybackState.PLAYING)
            android.util.Log.d("ExoPlayerManager", "▶️ ELITE Playing: $playerId")
            // Start the position tracker for non-live players unless one is already running.
            if (!ExoPlayerManager.liveFlags.containsKey(playerId) || ExoPlayerManager.liveFlags[playerId] != true) {
                val existing = ExoPlayerManager.monitorJobs[playerId]
                // A still-active job for this id is kept, so repeated PLAYING callbacks don't
                // start parallel loops.
                if (existing == null || !existing.isActive) {
                    val job = ExoPlayerManager.managerScope.launch(
                        CoroutineExceptionHandler { _, e ->
                            Log.e("ExoPlayerManager", "Position tracker error for $playerId: ${e.message}")
                        }
                    ) {
                        while (isActive) {
                            // The loop ends by itself once the player is removed from players, and
                            // the delay lets cancellation from the pause branch stop it.
                            val p = ExoPlayerManager.players[playerId] ?: break
                            val pos = p.currentPosition
                            val dur = p.duration
                            // Duration is positive only once known (Media3 reports C.TIME_UNSET, a
                            // negative value, before that), so positions of unprepared media are
                            // not saved.
                            if (dur > 0) {
                                ExoPlayerManager.resumePositions[playerId] = pos
                            }
                            delay(10000)  // persist every 10s
                        }
                    }
                    ExoPlayerManager.monitorJobs[playerId] = job
                }
            }
            try {
                BufferHealingEngine.reportPlaybackProgress()
            } catch (e: Exception) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
            }
        } else {
            // Stop the position tracker when playback pauses.
            ExoPlayerManager.monitorJobs.remove(playerId)?.cancel()
        }
    }

    override fun onPlaybackParametersChanged(
        playbackParameters: androidx.media3.common.PlaybackParameters
    ) {
        // Check for rebuffering
        if (rebufferStartMs > 0) {
            // Runs on every playback-parameters change once any buffering has been seen, adding
            // one to the global rebuffer counter and logging the time since the latest BUFFERING
            // start.
            val duration = System.currentTimeMillis() - rebufferStartMs
            ExoPlayerManager.rebufferCount.addAndGet(1)
            android.util.Log.d("ExoPlayerManager", "📊 ELITE Rebuffer duration: ${duration}ms for $playerId")
        }
    }

    override fun onVideoSizeChanged(videoSize: androidx.media3.common.VideoSize) {
        // DIAGNOSTIC: Track first frame render latency
        val startTime = ExoPlayerManager.lastPlaybackStartMs.get()
        // READY zeroes lastPlaybackStartMs, so this latency is logged only while a start time is
        // still pending, that is when the video size arrives before READY.
        if (startTime > 0) {
            val latency = System.currentTimeMillis() - startTime
            android.util.Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] 🖼️ First video frame rendered: ${latency}ms for $playerId (live=$isLive)")
            android.util.Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] Video size: ${videoSize.width}x${videoSize.height}")
        }
    }

    // Count seek-related position discontinuities.
    override fun onPositionDiscontinuity(
        oldPosition: androidx.media3.common.Player.PositionInfo,
        newPosition: androidx.media3.common.Player.PositionInfo,
        reason: Int
    ) {
        // Only seek-driven jumps count; both the global seek counter and the discontinuityCount
        // handed in by the creator of this listener are incremented.
        if (reason == androidx.media3.common.Player.DISCONTINUITY_REASON_SEEK ||
            reason == androidx.media3.common.Player.DISCONTINUITY_REASON_SEEK_ADJUSTMENT) {
            ExoPlayerManager.seekCount.addAndGet(1)
            discontinuityCount.incrementAndGet()
        }
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
        if (isLive) {
            android.util.Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] Loading changed: isLoading=$isLoading for $playerId (cache bypass confirmed)")
        }
    }

    override fun onTimelineChanged(timeline: androidx.media3.common.Timeline, reason: Int) {
        // Only live source updates, such as manifest refreshes, are logged, timed from the same
        // pending start stamp as the first-frame log.
        if (isLive && reason == androidx.media3.common.Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE) {
            // DIAGNOSTIC: Track manifest load latency
            val startTime = ExoPlayerManager.lastPlaybackStartMs.get()
            if (startTime > 0) {
                val latency = System.currentTimeMillis() - startTime
                android.util.Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] 📋 Manifest loaded: ${latency}ms for $playerId (live=$isLive)")
            }
            android.util.Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] Timeline updated: windowCount=${timeline.windowCount}, reason=$reason")
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        // Always log the error first for debugging
        android.util.Log.e("ExoPlayerManager", "❌ ELITE Playback error for $playerId: ${error.message}")
        android.util.Log.e("ExoPlayerManager", "Error code: ${error.errorCode}")

        // Set pending error type for recovery system
        val errorType = ExoPlayerManager.classifyError(error)
        // Stored before the retry decision so that it stays set when retries run out and is
        // cleared only by a later READY.
        ExoPlayerManager.lastErrorTypes[playerId] = errorType
        android.util.Log.w("ExoPlayerManager", "⚠️ ELITE Error classified as: $errorType for player: $playerId")

        // Check retry limits before attempting recovery
        val currentAttempts = ExoPlayerManager.retryCounts[playerId]?.incrementAndGet() ?: 1
        // With no counter registered for this id the attempt count is 1 on every error, so the
        // limit never trips; a player without its own policy uses DEFAULT_RETRY_POLICY.
        val policy = ExoPlayerManager.retryPolicies[playerId] ?: ExoPlayerManager.DEFAULT_RETRY_POLICY

        // Live players: cap manifest reloads so retries don't stack up.
        if (isLive) {
            // Each live error bumps the reload counter, creating it on first use; the third error
            // since the last READY or cap (liveReloads 3) stops retrying, clears both counters and
            // the watchdog, and hands the error to errorCallback without a RETRYING or ERROR state
            // callback.
            val liveReloads = ExoPlayerManager.manifestRetryCounters
                .getOrPut(playerId) { AtomicInteger(0) }
                .incrementAndGet()
            if (liveReloads > 2) {
                android.util.Log.e(
                    "ExoPlayerManager",
                    "[F25_LIVE_FIX] Live manifest reload limit exceeded for $playerId " +
                        "($liveReloads > 2); stopping stacked retry loop"
                )
                ExoPlayerManager.cancelLiveBufferingWatchdog(playerId)
                ExoPlayerManager.retryCounts[playerId]?.set(0)
                ExoPlayerManager.manifestRetryCounters[playerId]?.set(0)
                errorCallback?.invoke(error)
                return
            }
        }

        // Example with maxAttempts 5: network and unknown errors retry on attempts 1 to 5, decoder
        // errors only on attempts 1 and 2, content errors never; the source branch repeats the
        // outer limit, so it acts like a network error.
        val shouldAttemptRetry = currentAttempts <= policy.maxAttempts && when (errorType) {
            ErrorType.NETWORK_ERROR, ErrorType.UNKNOWN_ERROR -> true
            ErrorType.SOURCE_ERROR -> currentAttempts <= policy.maxAttempts
            ErrorType.DECODER_ERROR -> currentAttempts <= 2
            ErrorType.CONTENT_ERROR -> false
        }

        // Exponential backoff
        val baseRetryDelay = (policy.initialDelayMs * (policy.backoffMultiplier.pow(currentAttempts - 1)).toLong())
            .coerceAtMost(policy.maxDelayMs)
        
        // Apply network-aware backoff
        val networkAdjusted = if (policy.networkAwareBackoff) {
            // Example: initialDelayMs 1000 and multiplier 2.0 on the third attempt give 1000 × 4 =
            // 4000 ms, capped at maxDelayMs; an EXCELLENT network makes this 2000 ms, GOOD 3000,
            // POOR 6000, and any other quality keeps 4000.
            when (ExoPlayerManager.networkQuality) {
                NetworkQuality.EXCELLENT -> (baseRetryDelay * 0.5).toLong()
                NetworkQuality.GOOD -> (baseRetryDelay * 0.75).toLong()
                NetworkQuality.POOR -> (baseRetryDelay * 1.5).toLong()
                else -> baseRetryDelay
            }
        } else {
            baseRetryDelay
        }
        
        // Jitter adds a random offset within about ±jitterFactor of the adjusted delay, e.g. 2000
        // ms with 0.2 shifts by up to ±400 ms; the result is never below 100 ms.
        val finalDelay = (networkAdjusted + (if (policy.jitterFactor > 0) {
            val jitterRange = networkAdjusted * policy.jitterFactor
            (Math.random() * jitterRange * 2 - jitterRange).toLong()
        } else 0L)).coerceAtLeast(100L)
        
        val quality = ExoPlayerManager.networkQuality
        if (shouldAttemptRetry) {
            android.util.Log.w("ExoPlayerManager", "🔄 ELITE Retrying ($currentAttempts/${policy.maxAttempts}) in ${finalDelay}ms (network=$quality)")
            // RETRYING is reported before the delay starts, so the state shows the pending retry
            // for the whole wait.
            stateCallback?.invoke(PlaybackState.RETRYING)
            
            // The retry prepares the player again after the delay; the job is stored per player in playbackJobs.
            val job = ExoPlayerManager.managerScope.launch(
                ElitePlaybackErrorHandler(CoroutineExceptionHandler.Key)
            ) {
                delay(finalDelay)
                // If the player was released and removed during the wait, the lookup is null and
                // the retry does nothing.
                ExoPlayerManager.players[playerId]?.prepare()
            }
            // The job is kept per player id, replacing any earlier entry for the same id.
            ExoPlayerManager.playbackJobs[playerId] = job
        } else {
            android.util.Log.e("ExoPlayerManager", "❌ ELITE All retry attempts exhausted for $playerId")
            // On exhaustion ERROR is reported before the original exception goes to errorCallback;
            // the retry counter keeps its value until READY resets it.
            stateCallback?.invoke(PlaybackState.ERROR)
            errorCallback?.invoke(error)
        }
    }
}

/*
 * Polls one player's position every two seconds while the scope is active. It stores positive
 * positions in ExoPlayerManager.resumePositions and reports progress to BufferHealingEngine. The
 * loop ends when the player is no longer registered or reading it throws.
 */
package com.dorrorio.app.player

import android.util.Log
import com.dorrorio.app.selfhealing.BufferHealingEngine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Periodic resume-position poll for one player, every 2 seconds.
 */
class PositionTrackerJob(private val playerId: String) {

    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            // Any failure while reading the player ends tracking
            try {
                // Removing the player from ExoPlayerManager.players ends the loop on the next
                // poll.
                val player = ExoPlayerManager.players[playerId] ?: break
                val pos = player.currentPosition
                // A zero position, for example right after prepare, leaves the previously saved
                // resume value in place.
                if (pos > 0) {
                    ExoPlayerManager.resumePositions[playerId] = pos
                    try {
                        BufferHealingEngine.reportPlaybackProgress()
                    } catch (e: Exception) {
                        Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
                    }
                }
            } catch (e: Throwable) {
                break
            }
            // The delay sits outside the try, so a cancellation during the wait leaves the loop by
            // propagating rather than being caught.
            delay(2000L)
        }
    }
}

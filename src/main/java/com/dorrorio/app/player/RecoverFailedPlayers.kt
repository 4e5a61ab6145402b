/*
 * For every tracked player whose last recorded error was a network error, reloads it on the main
 * thread if it is flagged live; VOD players and other error types are left alone.
 */
package com.dorrorio.app.player

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** ELITE: Recover failed players after network restoration */
suspend fun recoverFailedPlayers() {
    ExoPlayerManager.players.keys.forEach { streamKey ->
        val errorType = ExoPlayerManager.lastErrorTypes[streamKey]
        when (errorType) {
            ErrorType.NETWORK_ERROR -> {
                // Only recover LIVE players; VOD is handled by the basic ExoPlayer
                if (ExoPlayerManager.liveFlags[streamKey] == true) {
                    Log.d("ExoPlayerManager", "Attempting to recover LIVE player: $streamKey after network restoration")
                    
                    // Each reload switches to Main and suspends the loop, so players are reloaded
                    // one after another whatever dispatcher calls this.
                    withContext(Dispatchers.Main) {
                        ExoPlayerManager.seamlessStreamReload(streamKey)
                    }
                } else {
                    Log.d("ExoPlayerManager", "Skipping VOD player recovery: $streamKey — basic ExoPlayer handles this")
                }
            }
            else -> {}
        }
    }
}

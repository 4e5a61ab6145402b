package com.dorrorio.app.player

import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Waits for the retry delay, then reloads the stream if its player still exists and the scope is active. */
internal suspend fun handleElitePlaybackErrorJob(scope: CoroutineScope, delayMs: Long, streamKey: String, retryCount: Int) {
    // Cancellation during this delay ends the job, so no retry runs for a scope that is being torn
    // down.
    delay(delayMs)
    // The player may have been released while waiting; in that case the reload is skipped.
    if (ExoPlayerManager.players[streamKey] != null && scope.isActive) {
        Log.d("ExoPlayerManager", "🔄 ELITE Executing retry $retryCount for $streamKey")
        ExoPlayerManager.seamlessStreamReload(streamKey)
    }
}

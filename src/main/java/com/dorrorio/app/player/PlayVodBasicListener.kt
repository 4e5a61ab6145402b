/*
 * Translates ExoPlayer state integers into PlaybackState callbacks for one VOD stream. On a player
 * error it records the classified type in ExoPlayerManager.lastErrorTypes under the stream key
 * before notifying the UI. recoverFailedPlayers reads that record but only acts on live streams.
 */
package com.dorrorio.app.player

import android.util.Log

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player

/**
 * Lightweight listener for VOD basic ExoPlayer
 * No async reconnect, no retry, no HLS optimization
 * Just log states and report to UI
 */
class PlayVodBasicListener(
    private val streamKey: String,
    private val onState: ((PlaybackState) -> Unit)?,
    private val onError: ((PlaybackException) -> Unit)?
) : Player.Listener {
    
    override fun onPlaybackStateChanged(state: Int) {
        // IDLE is only logged, so the UI never receives an idle state from this listener; any
        // other integer falls through silently.
        when (state) {
            Player.STATE_IDLE -> {
                Log.d("ExoPlayerManager", "[VOD_CLEAN] Idle: $streamKey")
            }
            Player.STATE_BUFFERING -> {
                Log.d("ExoPlayerManager", "[VOD_CLEAN] Buffering: $streamKey")
                onState?.invoke(PlaybackState.BUFFERING)
            }
            Player.STATE_READY -> {
                Log.d("ExoPlayerManager", "[VOD_CLEAN] Ready: $streamKey")
                onState?.invoke(PlaybackState.READY)
            }
            Player.STATE_ENDED -> {
                Log.d("ExoPlayerManager", "[VOD_CLEAN] Ended: $streamKey")
                onState?.invoke(PlaybackState.ENDED)
            }
        }
    }
    
    override fun onPlayerError(error: PlaybackException) {
        Log.e("ExoPlayerManager", "[VOD_CLEAN] Player error: $streamKey - ${error.message}")
        
        // Classify error (no retry here)
        ExoPlayerManager.classifyError(error).also { type ->
            ExoPlayerManager.lastErrorTypes[streamKey] = type
        }
        
        // Report to UI
        onError?.invoke(error)
        // ERROR is sent after onError, so a UI watching both sees the exception first.
        onState?.invoke(PlaybackState.ERROR)
    }
}

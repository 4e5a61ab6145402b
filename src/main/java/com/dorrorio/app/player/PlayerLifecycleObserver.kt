/*
 * Attaches a player id and an optional PlayerView to a lifecycle through annotated callbacks.
 * Resume resumes the view, stop pauses it on API 24 and later, and pause only logs. On destroy the
 * view's player is cleared, then ExoPlayerManager is asked to release the player by its id. With
 * no view given, only logging and the release happen.
 */
package com.dorrorio.app.player

import android.os.Build
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.media3.ui.PlayerView

/**
 * Logs lifecycle events for a player and releases it when the owner is destroyed.
 */
class PlayerLifecycleObserver(
    private val playerId: String,
    private val playerView: PlayerView? = null
) : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        Log.d("PlayerExtensions", "Lifecycle ON_RESUME for player: $playerId")
        playerView?.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        Log.d("PlayerExtensions", "Lifecycle ON_PAUSE for player: $playerId")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        Log.d("PlayerExtensions", "Lifecycle ON_STOP for player: $playerId")
        // Below API 24 this class never pauses the view.
        if (Build.VERSION.SDK_INT >= 24) {
            playerView?.onPause()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        Log.d("PlayerExtensions", "Lifecycle ON_DESTROY for player: $playerId")
        // Clears the view's player reference before the release call for this id.
        playerView?.player = null
        ExoPlayerManager.releasePlayer(playerId)
    }
}

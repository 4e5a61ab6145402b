/*
 * Deferred work posted as a Runnable, where kind chooses the target and value carries its
 * argument. Kind 0 passes a trailer error code to HeroSlideTrailerEngine and then to HomeActivity.
 * Kind 1 focuses the item at index value in a RecyclerView. Any other kind treats value as a
 * player state code. host is typed as KeyEvent.Callback so that both activities and views fit, and
 * it is cast per kind.
 */
package com.dorrorio.app

import android.util.Log
import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.selfhealing.HeroSlideTrailerEngine

/**
 * Generalized runnable for deferred UI/task execution
 */
class UiTaskRunnable(
    val value: Int,
    val host: KeyEvent.Callback,
    val kind: Int
) : Runnable {
    /**
     * Shortcut for player callbacks: it fixes kind at 2.
     */
    constructor(host: PlayerActivity, value: Int) : this(value, host, 2)
    
    override fun run() {
        when (kind) {
            0 -> {
                (host as HomeActivity).let { activity ->
                    HeroSlideTrailerEngine.onYouTubeError(value)
                    activity.handleTrailerError(value)
                }
            }
            1 -> LiveTvActivity.focusItemAt(value, (host as RecyclerView))
            else -> {
                val activity = host as PlayerActivity
                // The runnable can run after the activity has closed, so it returns early instead
                // of touching views that are gone.
                if (activity.isActivityDestroyed || activity.isFinishing) return
                try {
                    // A value of 2 shows the spinner, 3 hides it and the error, and 4 dismisses
                    // the mini player and closes the screen. Other values do nothing.
                    when (value) {
                        2 -> activity.playerProgress.visibility = android.view.View.VISIBLE
                        3 -> {
                            activity.playerProgress.visibility = android.view.View.GONE
                            activity.hideError()
                        }
                        4 -> {
                            MiniPlayerManager.dismiss()
                            if (!activity.isFinishing) activity.finish()
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions are logged and swallowed, so a failing UI update never propagates
                    // out of run.
                    Log.e("PlayerActivity", "Error in playback state callback: ${e.message}")
                }
            }
        }
    }
}

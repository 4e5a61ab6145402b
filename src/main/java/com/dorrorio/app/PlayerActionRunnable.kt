/*
 * Runs a player-screen step chosen by action code. Codes 0–3 call static PlayerActivity helpers
 * with no extra check, while every other code first checks that the activity is neither destroyed
 * nor finishing, so a late post does nothing to a closed screen.
 */
package com.dorrorio.app

import android.view.View
import com.dorrorio.app.player.VlcPlayerManager

class PlayerActionRunnable(
    private val activity: PlayerActivity,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            0 -> PlayerActivity.offsetPosterOverlay(activity)
            1 -> PlayerActivity.reattachExoPlayer(activity)
            2 -> PlayerActivity.hidePosterOverlayView(activity)
            3 -> PlayerActivity.hidePosterOnTimeout(activity)
            4 -> {
                if (!activity.isActivityDestroyed && !activity.isFinishing) activity.hideError()
            }
            5 -> {
                if (!activity.isActivityDestroyed && !activity.isFinishing) {
                    activity.playerProgress?.visibility = View.VISIBLE
                }
            }
            6 -> {
                // Code 6 restarts VLC playback of streamUrl and is also skipped while the player
                // is minimising or no URL is set.
                if (!activity.isActivityDestroyed && !activity.isFinishing && !activity.isMinimising) {
                    val url = activity.streamUrl
                    if (url != null) {
                        val pos = VlcPlayerManager.getCurrentTime()
                        // Prefers VLC's current time; for example, a current time of 0 with a
                        // resumePosition of 45000 resumes at 45000.
                        val resumeAt = if (pos > 0) pos else activity.resumePosition
                        VlcPlayerManager.play(activity, url, resumeAt)
                    }
                }
            }
            7 -> {
                if (!activity.isActivityDestroyed && !activity.isFinishing) {
                    activity.playerProgress?.visibility = View.GONE
                    activity.showError("Playback error. Please try again.")
                }
            }
            // Codes 5 and 8 do the same thing and show the progress indicator.
            8 -> {
                if (!activity.isActivityDestroyed && !activity.isFinishing) {
                    activity.playerProgress?.visibility = View.VISIBLE
                }
            }
            9 -> {
                if (!activity.isActivityDestroyed && !activity.isFinishing) {
                    // Code 9 marks a successful start, so the retry count goes back to 0 and later
                    // error handling counts from zero again.
                    activity.vlcErrorRetryCount = 0
                    activity.playerProgress?.visibility = View.GONE
                    activity.hideError()
                    activity.updatePlayPauseIcon()
                }
            }
            10 -> {
                if (!activity.isActivityDestroyed && !activity.isFinishing) activity.finish()
            }
            else -> {
                if (!activity.isActivityDestroyed && !activity.isFinishing) activity.updatePlayPauseIcon()
            }
        }
    }
}

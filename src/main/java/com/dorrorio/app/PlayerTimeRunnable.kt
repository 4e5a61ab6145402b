/*
 * Updates playback time views from a position captured when the runnable was built. Action 0 sets
 * the duration label; any other code sets the seek bar and the current-time label. Both are
 * skipped for live content or a closed activity.
 */
package com.dorrorio.app

import com.dorrorio.app.player.VlcPlayerManager

class PlayerTimeRunnable(
    private val activity: PlayerActivity,
    private val positionMs: Long,
    private val action: Int      // 0 = duration-label, else = seekbar + current-label
) : Runnable {
    override fun run() {
        if (action == 0) {
            if (!activity.isActivityDestroyed && !activity.isFinishing && !activity.isLiveContent) {
                activity.durationTimeLabel?.text = activity.formatTimeMs(positionMs)
            }
            return
        }
        if (!activity.isActivityDestroyed && !activity.isFinishing && !activity.isLiveContent) {
            val durationMs = VlcPlayerManager.getDuration()
            if (durationMs > 0) {
                // Scales to the range 0–1000; for example, 30000 of 120000 ms gives 250. A zero
                // duration skips the update, which avoids dividing by zero.
                activity.playbackSeekBar?.progress = ((positionMs * 1000L / durationMs).toInt())
                    .coerceIn(0, 1000)
                activity.currentTimeLabel?.text = activity.formatTimeMs(positionMs)
            }
        }
    }
}

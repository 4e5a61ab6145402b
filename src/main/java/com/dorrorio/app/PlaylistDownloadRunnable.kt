/*
 * Drives the end of the playlist download screen in up to two posted steps: code 0 fills every
 * progress bar and label to 100% and schedules code 1, which opens Home and finishes this
 * activity; any other code only closes the screen.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log

/** Posted steps of the playlist download screen: finish-up, navigate to Home, close. */
class PlaylistDownloadRunnable(
    private val activity: PlaylistDownloadActivity,
    private val action: Int   // 0 = onAllDone, 1 = handler.postDelayed navigate, else = close
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                // onAllDone
                Log.i("PlaylistDownload", "✅ Download complete — navigating to Home")
                activity.downloadTitle.text = "Download Complete!"
                activity.downloadSubtitle.text = "Your playlist is ready"
                activity.downloadStatus.text = "Launching app..."
                activity.progressLiveTv.progress = 100; activity.progressVod.progress = 100
                activity.progressEpg.progress = 100; activity.progressSeries.progress = 100
                activity.liveTvPercent.text = "100%"; activity.vodPercent.text = "100%"
                activity.epgPercent.text = "100%"; activity.seriesPercent.text = "100%"
                // Waits 1500 ms so the completed state is visible before navigating.
                activity.handler.postDelayed(PlaylistDownloadRunnable(activity, 1), 1500L)
            }
            1 -> {
                // Navigate after delay
                val intent = Intent(activity, HomeActivity::class.java).apply {
                    // CLEAR_TOP clears activities stacked above an existing HomeActivity instance
                    // instead of adding another one on top.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(intent)
                activity.finish()
            }
            else -> {
                // Avoids finishing twice when the close is posted after the screen is already
                // going away.
                if (!activity.isFinishing && !activity.isDestroyed) {
                    activity.finish()
                }
            }
        }
    }
}

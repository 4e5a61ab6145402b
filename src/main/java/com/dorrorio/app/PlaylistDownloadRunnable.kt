package com.dorrorio.app

import android.content.Intent
import android.util.Log

/** Posted steps of the playlist download screen: finish-up, navigate to Home, close. */
class PlaylistDownloadRunnable(
    private val activity: PlaylistDownloadActivity,
    private val action: Int   // 0 = onAllDone, 1 = handler.postDelayed navigate, else = close
) : Runnable {

    override fun run() {
        val a = activity
        when (action) {
            0 -> {
                // onAllDone
                Log.i("PlaylistDownload", "✅ Download complete — navigating to Home")
                a.downloadTitle.text = "Download Complete!"
                a.downloadSubtitle.text = "Your playlist is ready"
                a.downloadStatus.text = "Launching app..."
                // Sets every bar to 100% so the screen shows complete even if a stage's last
                // report was lower.
                a.progressLiveTv.progress = 100; a.progressVod.progress = 100
                a.progressEpg.progress = 100; a.progressSeries.progress = 100
                a.liveTvPercent.text = "100%"; a.vodPercent.text = "100%"
                a.epgPercent.text = "100%"; a.seriesPercent.text = "100%"
                // The 1.5 s delay keeps the completion state visible before Home opens.
                a.handler.postDelayed(PlaylistDownloadRunnable(a, 1), 1500L)
            }
            1 -> {
                // Navigate after delay
                val intent = Intent(a, HomeActivity::class.java).apply {
                    // CLEAR_TOP removes activities above an existing Home instance; together with
                    // finish(), Back does not return here.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                a.startActivity(intent)
                a.finish()
            }
            else -> {
                // Skips finish() if the screen is already finishing or destroyed.
                if (!a.isFinishing && !a.isDestroyed) {
                    a.finish()
                }
            }
        }
    }
}

package com.dorrorio.app

import android.util.Log
import android.widget.ImageView
import android.widget.TextView

/**
 * reflectedKeyRedirectionFlag picks the branch, and ambientDesktopIconResource is cast to the type
 * that branch expects. A mismatched pair throws ClassCastException when the runnable runs, not
 * when it is built. Any flag above 6 takes the TextView branch.
 */
class DispatchRunnable(val ambientDesktopIconResource: Any, val reflectedKeyRedirectionFlag: Int) : Runnable {

    override fun run() {
        when (reflectedKeyRedirectionFlag) {
            0 -> {
                val payloadDuration = ambientDesktopIconResource as CatchUpActivity
                Log.d("CatchUpActivity", "[CatchUpHealingEngine] Catchup playback started")
                // Hide loading indicator once playback successfully starts
                payloadDuration.loadingContainer.visibility = android.view.View.GONE
            }
            1 -> {
                val errorMessage = ambientDesktopIconResource as String
                Log.e("CatchUpActivity", "[CatchUpHealingEngine] Playback error: $errorMessage")
            }
            2 -> {
                val reflectedAntiTapWindow = ambientDesktopIconResource as Carousel3DView
                // Reads currentIndex at run time, so preloading centres on the item shown when the
                // post runs.
                reflectedAntiTapWindow.preloadAround(reflectedAntiTapWindow.currentIndex)
            }
            3 -> {
                val categoryContentType = ambientDesktopIconResource as ImageView
                HeroBannerAdapter.loadFocusedBitmap(categoryContentType)
            }
            4 -> {
                LogoActivity.navigateToSplash(ambientDesktopIconResource as LogoActivity)
            }
            5 -> {
                val selectedServerAuthState = ambientDesktopIconResource as MoviesActivity
                MoviesActivity.openSearch(selectedServerAuthState)
            }
            6 -> {
                val activityInstance = ambientDesktopIconResource as MultiviewActivity
                MultiviewActivity.runPostedTask(activityInstance)
            }
            else -> {
                SettingsActivity.onConnectionSucceeded(ambientDesktopIconResource as TextView)
            }
        }
    }
}

package com.dorrorio.app

import android.util.Log
import android.widget.ImageView
import android.widget.TextView

/**
 * action picks the branch, and target is cast to the type that branch expects. A mismatched pair
 * throws ClassCastException when the runnable runs, not when it is built. Any action above 6 takes
 * the TextView branch.
 */
class DispatchRunnable(val target: Any, val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                val activity = target as CatchUpActivity
                Log.d("CatchUpActivity", "[CatchUpHealingEngine] Catchup playback started")
                // Hide loading indicator once playback successfully starts
                activity.loadingContainer.visibility = android.view.View.GONE
            }
            1 -> {
                val errorMessage = target as String
                Log.e("CatchUpActivity", "[CatchUpHealingEngine] Playback error: $errorMessage")
            }
            2 -> {
                val carousel = target as Carousel3DView
                // Reads currentIndex at run time, so preloading centres on the item shown when the
                // post runs.
                carousel.preloadAround(carousel.currentIndex)
            }
            3 -> {
                val imageView = target as ImageView
                HeroBannerAdapter.loadFocusedBitmap(imageView)
            }
            4 -> {
                LogoActivity.navigateToSplash(target as LogoActivity)
            }
            5 -> {
                val activity = target as MoviesActivity
                MoviesActivity.openSearch(activity)
            }
            6 -> {
                val activityInstance = target as MultiviewActivity
                MultiviewActivity.focusFirstTile(activityInstance)
            }
            else -> {
                SettingsActivity.onConnectionSucceeded(target as TextView)
            }
        }
    }
}

/*
 * Tears down the hero trailer while the activity is alive: it stops playback, blanks the trailer
 * web view with empty HTML, then fully resets HeroSlideTrailerEngine.
 */
package com.dorrorio.app

import android.util.Log

private class HeroBannerAction21(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed) {
                // Stop and blanking each have their own try/catch, so a failed stop still lets the
                // blanking and the reset run.
                try { activity.stopTrailer() } catch (t: Throwable) { Log.e("App", "Operation failed", t) }
                try {
                    activity.trailerWebView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
                } catch (t: Throwable) { Log.e("App", "Operation failed", t) }
                com.dorrorio.app.selfhealing.HeroSlideTrailerEngine.externalFullReset()
            }
        }
}

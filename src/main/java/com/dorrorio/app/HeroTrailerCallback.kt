/*
 * Starts a trailer for videoKey with fallback handling, but not while the mini player is active or
 * the activity is closing.
 */
package com.dorrorio.app

internal class HeroTrailerCallback(private val activity: HomeActivity) : (String, Boolean) -> Unit {
    override fun invoke(videoKey: String, muted: Boolean) {
        if (!activity.isFinishing && !activity.isDestroyed && !activity.isMiniPlayerActive()) {
            activity.playTrailerWithFallback(videoKey, muted)
        }
    }
}

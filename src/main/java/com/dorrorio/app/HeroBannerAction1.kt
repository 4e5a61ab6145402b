/*
 * Pre-warms the trailer web view for the given key, but does nothing once the activity is
 * finishing or destroyed.
 */
package com.dorrorio.app

internal class HeroBannerAction1(private val activity: HomeActivity) : (String) -> Unit {
        override fun invoke(key: String) {
            if (!activity.isFinishing && !activity.isDestroyed) activity.preWarmTrailerWebView(key)
        }
}

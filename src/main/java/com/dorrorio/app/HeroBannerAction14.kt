/*
 * Pre-warms the trailer web view for the given key while the activity is neither finishing nor
 * destroyed.
 */
package com.dorrorio.app

private class HeroBannerAction14(private val activity: HomeActivity) : (String) -> Unit {
        override fun invoke(key: String) {
            if (!activity.isFinishing && !activity.isDestroyed) activity.preWarmTrailerWebView(key)
        }
}

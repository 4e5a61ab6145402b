/*
 * Triggers a full HeroSlideTrailerEngine reset, but only while the activity is neither finishing
 * nor destroyed.
 */
package com.dorrorio.app

private class HeroBannerAction20(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed) {
                com.dorrorio.app.selfhealing.HeroSlideTrailerEngine.externalFullReset()
            }
        }
}

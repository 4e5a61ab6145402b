/*
 * Makes HeroSlideTrailerEngine advance at once, going to the shared engine object rather than the
 * activity, unless the activity is finishing or destroyed.
 */
package com.dorrorio.app

private class HeroBannerAction19(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed) {
                com.dorrorio.app.selfhealing.HeroSlideTrailerEngine.externalForceAdvance()
            }
        }
}

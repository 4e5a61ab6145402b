/*
 * Runs the hero cross-fade-out unless the activity is finishing or destroyed.
 */
package com.dorrorio.app

private class HeroBannerAction12(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed) activity.performHeroCrossFadeOut()
        }
}

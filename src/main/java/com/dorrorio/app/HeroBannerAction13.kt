/*
 * Moves to the next hero slide unless the activity is finishing or destroyed.
 */
package com.dorrorio.app

private class HeroBannerAction13(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed) activity.advanceToNextHeroSlide()
        }
}

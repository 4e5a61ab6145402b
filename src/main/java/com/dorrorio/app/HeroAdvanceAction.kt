/*
 * Advances the home hero carousel one slide unless the activity is finishing or destroyed.
 */
package com.dorrorio.app

internal class HeroAdvanceAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.advanceToNextHeroSlide()
        }
    }
}

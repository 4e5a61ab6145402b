/*
 * Stops the hero trailer, skipped once the activity is finishing or destroyed.
 */
package com.dorrorio.app

internal class HeroStopTrailerAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            activity.stopTrailer()
        }
    }
}

/*
 * Supplies, as a Boolean function, whether the activity's mini player is active.
 */
package com.dorrorio.app

internal class HeroBannerAction11(private val activity: HomeActivity) : () -> Boolean {
        override fun invoke() = activity.isMiniPlayerActive()
}

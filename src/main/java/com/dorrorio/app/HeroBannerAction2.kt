/*
 * Fades the hero content in only while the activity is alive and no mini player is active.
 */
package com.dorrorio.app

internal class HeroBannerAction2(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            if (!activity.isFinishing && !activity.isDestroyed && !activity.isMiniPlayerActive()) {
                activity.performHeroCrossFadeIn()
            }
        }
}

/*
 * Stops the hero banner auto-scroll each time it is invoked, with no lifecycle check.
 */
package com.dorrorio.app

private class HeroBannerAction18(private val activity: HomeActivity) : () -> Unit {
        override fun invoke() {
            activity.stopHeroAutoScroll()
        }
}

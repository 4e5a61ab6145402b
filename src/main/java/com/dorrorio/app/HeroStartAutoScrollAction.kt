/*
 * Starts hero auto-scroll; unlike the sibling actions it does not check the activity's lifecycle.
 */
package com.dorrorio.app

internal class HeroStartAutoScrollAction(private val activity: HomeActivity) : () -> Unit {
    override fun invoke() {
        activity.startHeroAutoScroll()
    }
}

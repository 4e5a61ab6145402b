/*
 * Carries a HomeActivity and a fixed action code so one Runnable type can be posted for several
 * home-screen steps; run reads the activity's members when it executes, not when the runnable is
 * built.
 */
package com.dorrorio.app

class HomeActionRunnable(
    private val activity: HomeActivity,
    private val action: Int
) : Runnable {
    /**
     * Codes 0 and 1 act directly, codes 2–8 call the matching HomeActivity helper, and any other code
     * calls hideSearch.
     */
    override fun run() {
        when (action) {
            0 -> activity.trailerErrorCount = 0
            1 -> activity.applyNavRestrictions()
            2 -> HomeActivity.showSearch(activity)
            3 -> HomeActivity.focusPlayButton(activity)
            4 -> HomeActivity.reloadContent(activity)
            5 -> HomeActivity.resumeHeroAutoScroll(activity)
            6 -> HomeActivity.showPendingNotification(activity)
            7 -> HomeActivity.pauseHeroAutoScroll(activity)
            8 -> HomeActivity.scrollToTop(activity)
            else -> HomeActivity.hideSearch(activity)
        }
    }
}

package com.dorrorio.app

class HomeActionRunnable(
    private val activity: HomeActivity,
    private val action: Int
) : Runnable {
    /**
     * Codes 0 and 1 act directly, codes 2–8 call the matching runPostedAction, and any other code
     * calls runPostedAction9.
     */
    override fun run() {
        when (action) {
            0 -> activity.trailerErrorCount = 0
            1 -> activity.applyNavRestrictions()
            2 -> HomeActivity.runPostedAction2(activity)
            3 -> HomeActivity.runPostedAction3(activity)
            4 -> HomeActivity.runPostedAction4(activity)
            5 -> HomeActivity.runPostedAction5(activity)
            6 -> HomeActivity.runPostedAction6(activity)
            7 -> HomeActivity.runPostedAction7(activity)
            8 -> HomeActivity.runPostedAction8(activity)
            else -> HomeActivity.runPostedAction9(activity)
        }
    }
}

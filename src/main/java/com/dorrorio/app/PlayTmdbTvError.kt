/*
 * A Runnable that shows a fixed TV-show error toast through the activity.
 */
package com.dorrorio.app

internal class PlayTmdbTvError(
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        activity.showToast("Error playing TV show")
    }
}

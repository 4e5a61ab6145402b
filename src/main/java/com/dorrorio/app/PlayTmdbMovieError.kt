/*
 * A Runnable that shows a fixed movie-error toast through the activity's showToast.
 */
package com.dorrorio.app

internal class PlayTmdbMovieError(
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        activity.showToast("Error playing movie")
    }
}

/*
 * A Runnable that shows a toast naming the movie title that matched no stream.
 */
package com.dorrorio.app

internal class PlayTmdbMovieNotFound(
    private val activity: HomeActivity,
    private val title: String
) : Runnable {
    override fun run() {
        activity.showToast("Movie '$title' not found in your playlist")
    }
}

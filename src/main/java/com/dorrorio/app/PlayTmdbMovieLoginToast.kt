/*
 * Shows a login prompt whenever a movie play is requested.
 */
package com.dorrorio.app

class PlayTmdbMovieLoginToast(private val activity: HomeActivity) {
    suspend operator fun invoke() {
        activity.showToast("Please login to play movies")
    }
}

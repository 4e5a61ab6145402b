/*
 * Suspends on the activity's client for now-playing movies, pairing them with the label "New
 * Release".
 */
package com.dorrorio.app

class NewReleaseGenreRow(private val activity: MoviesActivity) {

    public final suspend fun newReleaseGenreRow(): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "New Release" to activity.tmdbApiClient.getNowPlayingMovies()
    }
}

/*
 * Suspends on the activity's client for 4K movies, returning them labelled "4K Ultra HD".
 */
package com.dorrorio.app

class FourKGenreRow(private val activity: MoviesActivity) {

    public final suspend fun fourKGenreRow(): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "4K Ultra HD" to activity.tmdbApiClient.get4KMovies()
    }
}

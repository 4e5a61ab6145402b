/*
 * Suspends to fetch shows for the caller's genreId and pairs them with the label "Horror".
 */
package com.dorrorio.app

class HorrorGenreRow(private val activity: MoviesActivity) {

    public final suspend fun horrorGenreRow(genreId: Int): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "Horror" to activity.tmdbApiClient.getMoviesByGenre(genreId)
    }
}

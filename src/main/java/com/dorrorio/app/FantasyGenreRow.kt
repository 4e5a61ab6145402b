/*
 * Suspends to fetch shows for the given genreId, pairing them with the fixed label "Fantasy".
 */
package com.dorrorio.app

class FantasyGenreRow(private val activity: MoviesActivity) {

    public final suspend fun fantasyGenreRow(genreId: Int): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "Fantasy" to activity.tmdbApiClient.getMoviesByGenre(genreId)
    }
}

/*
 * Suspends to fetch shows by the caller's genreId, returning them paired with the label "Sci-Fi".
 */
package com.dorrorio.app

class SciFiGenreRow(private val activity: MoviesActivity) {

    public final suspend fun sciFiGenreRow(genreId: Int): Pair<String, List<com.dorrorio.app.models.Show>> {
        return "Sci-Fi" to activity.tmdbApiClient.getMoviesByGenre(genreId)
    }
}

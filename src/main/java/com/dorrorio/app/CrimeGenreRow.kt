/*
 * Pairs the title "Crime" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun crimeGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Crime" to it }
}

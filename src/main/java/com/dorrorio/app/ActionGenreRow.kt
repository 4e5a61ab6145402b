/*
 * Pairs the title "Action" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun actionGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Action" to it }
}

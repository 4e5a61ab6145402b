/*
 * Pairs the title "Drama" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun dramaGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Drama" to it }
}

/*
 * Pairs the title "Comedy" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun comedyGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Comedy" to it }
}

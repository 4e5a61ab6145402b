/*
 * Pairs the title "Documentary" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun documentaryGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Documentary" to it }
}

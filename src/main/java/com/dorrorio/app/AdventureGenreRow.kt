/*
 * Pairs the title "Adventure" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun adventureGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Adventure" to it }
}

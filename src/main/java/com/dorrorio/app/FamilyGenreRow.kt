/*
 * Pairs the title "Family" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun familyGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Family" to it }
}

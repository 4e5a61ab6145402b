/*
 * Pairs the title "Animation" with the movies fetched for genreId; the title ignores genreId.
 */
package com.dorrorio.app

internal suspend fun animationGenreRow(activity: MoviesActivity, genreId: Int): Pair<String, List<TmdbMovie>> {
    return activity.tmdbApiClient.getMoviesByGenre(genreId).let { "Animation" to it }
}

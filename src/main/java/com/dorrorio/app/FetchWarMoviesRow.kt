/*
 * Pairs the "War" row title with movies fetched for the given genre id.
 */
package com.dorrorio.app

suspend fun MoviesActivity.fetchWarMoviesRow(genreId: Int): Pair<String, Any?> {
    return "War" to tmdbApiClient.getMoviesByGenre(genreId)
}

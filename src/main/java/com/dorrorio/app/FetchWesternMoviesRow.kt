/*
 * Pairs the "Western" row title with movies fetched for the given genre id.
 */
package com.dorrorio.app

suspend fun MoviesActivity.fetchWesternMoviesRow(genreId: Int): Pair<String, Any?> {
    return "Western" to tmdbApiClient.getMoviesByGenre(genreId)
}

/*
 * Pairs the "Trending Movies" row title with tmdbApiClient's trending movie result.
 */
package com.dorrorio.app

suspend fun MoviesActivity.fetchTrendingMoviesRow(): Pair<String, Any?> {
    return "Trending Movies" to tmdbApiClient.getTrendingMovies()
}

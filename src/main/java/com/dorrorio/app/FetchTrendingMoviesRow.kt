package com.dorrorio.app

/**
 * Pairs the row title with the raw, unparsed trending result.
 */
suspend fun MoviesActivity.fetchTrendingMoviesRow(): Pair<String, Any?> {
    val rawTrending = tmdbApiClient.getTrendingMovies()
    return "Trending Movies" to rawTrending
}

package com.dorrorio.app

/**
 * Pairs the "Western" title with the raw result for genreId.
 */
suspend fun MoviesActivity.fetchWesternMoviesRow(genreId: Int): Pair<String, Any?> {
    val rawWestern = tmdbApiClient.getMoviesByGenre(genreId)
    return "Western" to rawWestern
}

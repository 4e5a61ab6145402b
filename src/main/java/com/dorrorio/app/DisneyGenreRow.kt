/*
 * Builds the "Disney" row from a dedicated client call, taking no genre id.
 */
package com.dorrorio.app

internal suspend fun disneyGenreRow(activity: MoviesActivity): Pair<String, List<TmdbMovie>> {
    // Fetches the "discover/disney" list
    return "Disney" to activity.tmdbApiClient.getDisneyMovies()
}

/*
 * Builds, on each call, the TMDB discover URL for movies released since 2020 with at least 100
 * votes, highest average vote first.
 */
package com.dorrorio.app

import com.dorrorio.app.security.RuntimeConstants

/** URL of the 4K row (best-rated movies since 2020), for [TmdbApiClient.fetchTmdbList]. */
class TmdbGet4KMoviesRequest(private val client: TmdbApiClient) : () -> String {
    override fun invoke() =
        "${RuntimeConstants.TMDB_API_BASE}/discover/movie?api_key=${client.apiKey}&sort_by=vote_average.desc&vote_count.gte=100&primary_release_date.gte=2020-01-01"
}

/*
 * Builds, on each call, the TMDB URL of the week's trending movies and TV shows together, keyed by
 * the client's apiKey.
 */
package com.dorrorio.app

import com.dorrorio.app.security.RuntimeConstants

/** URL of TMDB's weekly trending list of movies and shows, for [TmdbApiClient.fetchTmdbList]. */
class TrendingAllRequest(private val client: TmdbApiClient) : () -> String {
    override fun invoke() = "${RuntimeConstants.TMDB_API_BASE}/trending/all/week?api_key=${client.apiKey}"
}

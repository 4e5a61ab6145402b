/*
 * Starts the StandIn server, fetches TMDB's weekly trending list through TmdbApiClient and turns
 * it into hero banner items. It checks their titles, media types, trailer keys and a TV release
 * date. Each slide must carry its own trailer or teaser key, or null when none is found.
 */
package com.dorrorio.app

import com.dorrorio.app.testutil.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** TMDB's trending list turned into hero banner slides with trailer keys, as Home's hero loads it. */
@RunWith(RobolectricTestRunner::class)
class TmdbHeroBannerTest {
    /**
     * Runs in the initializer, so the server is up before tmdb is created.
     */
    init { StandIn.start() }
    private val tmdb = TmdbApiClient()

    @Test
    fun trendingTitlesWithABackdropBecomeSlidesWithTheirTrailerOrTeaser() = runBlocking {
        val items = tmdb.getHeroBannerItems(tmdb.fetchTmdbList("trending/all/week", TrendingAllRequest(tmdb)))
        assertEquals(
            listOf("Night Train", "Metro Detectives", "Harbor Lights", "The Lighthouse Keepers", "Quiet Valley"),
            items.map { it.title }
        )
        assertEquals(listOf("movie", "tv", "movie", "tv", "movie"), items.map { it.mediaType })
        assertEquals(listOf("ntTeaser0002", "mdTrailer101", "hlTrailer001", null, null), items.map { it.trailerKey })
        assertEquals("2020-01-10", items[1].releaseDate)
    }
}

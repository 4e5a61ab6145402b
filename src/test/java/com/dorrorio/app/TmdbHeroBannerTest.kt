package com.dorrorio.app

import com.dorrorio.app.security.RuntimeConstants
import com.dorrorio.app.testutil.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** TMDB's trending list turned into hero banner slides with trailer keys, as Home's hero loads it; movie search. */
@RunWith(RobolectricTestRunner::class)
class TmdbHeroBannerTest {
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

    /** A movie search that could not reach TMDB is asked again, not answered empty from the cache. */
    @Test
    fun failedMovieSearchIsAskedAgainOnceTmdbAnswers() = runBlocking {
        val tmdbBase = RuntimeConstants.TMDB_API_BASE
        System.setProperty("dorrorio.TMDB_API_BASE", "http://localhost:1/tmdb/3")
        try {
            assertEquals(emptyList<String>(), tmdb.searchMovie("Night Train").map { it.title })
        } finally {
            System.setProperty("dorrorio.TMDB_API_BASE", tmdbBase)
        }
        assertEquals(listOf("Night Train"), tmdb.searchMovie("Night Train").map { it.title })
    }
}

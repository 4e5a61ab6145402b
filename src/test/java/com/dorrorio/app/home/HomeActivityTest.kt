/*
 * Drives HomeActivity with a saved Xtream login. openHome writes the login into "DorroRioPrefs"
 * and launches Home against the StandIn server or against a MockWebServer started by the test.
 * settle polls in 20 ms steps until background loads fill the rows. Tests cover the channel,
 * movie, series and latest rows, the hero, search, the series panel, failing loads and retry, an
 * m3u error page, the trailer cross-fade and the back-to-exit prompt. Tests that need other
 * answers give their own MockWebServer a Dispatcher and shut it down in finally, so a failing
 * assertion doesn't leave it running.
 */
package com.dorrorio.app.home

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dorrorio.app.HomeActivity
import com.dorrorio.app.R
import com.dorrorio.app.selfhealing.HeroSlideTrailerEngine
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.settle
import com.dorrorio.app.testutil.rowAt
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home with a saved Xtream login: the rows from the server, hero, search, the series panel, errors and retry. */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val base = StandIn.start()

    /**
     * server defaults to the StandIn base, and a MockWebServer URL points Home at that server
     * instead; login_type "xtream" picks the Xtream loading path.
     */
    private fun openHome(server: String = base): HomeActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
            .edit().putString("server_url", server).putString("username", StandIn.USER)
            .putString("password", StandIn.PASS).putString("login_type", "xtream").commit()
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /** The next screen Home opens (details are looked up on TMDB first, off the main thread). */
    private fun started(home: HomeActivity): Intent {
        // Peeking waits without taking the Intent; nextStartedActivity then removes it from the
        // queue, so a later call sees only a newer start.
        settle(step = Duration.ofMillis(20)) { shadowOf(home).peekNextStartedActivity() != null }
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun rowsShowTheServersChannelsMoviesAndSeries() {
        val home = openHome()
        // The server lists three channels, three movies and two series; all three counts must
        // match so nothing is asserted mid-load.
        settle(step = Duration.ofMillis(20)) { count(home.liveTvRecyclerView) == 3 && count(home.moviesRecyclerView) == 3 && count(home.tvShowsRecyclerView) == 2 }
        assertEquals(listOf("Harbor News 24", "Valley Weather", "Stadium One"), home.liveChannels.map { it.name })
        assertEquals(View.VISIBLE, home.moviesRowContainer.visibility)
        assertEquals(View.GONE, home.moviesProgress.visibility)
        // The latest row is sorted by "added": Night Train was added last.
        settle(step = Duration.ofMillis(20)) { count(home.latestMoviesRecyclerView) == 3 }
        // The adapter's items keep the row's order. The first entry is the movie with the largest
        // "added" value.
        assertEquals("Night Train (2023)", (home.latestMoviesRecyclerView.adapter as HomeActivity.IptvMovieAdapter).items[0].streamName)
    }

    @Test
    fun heroShowsTmdbTrendingTitles() {
        val home = openHome()
        // The hero items load asynchronously, so the test waits until at least one exists.
        settle(step = Duration.ofMillis(20)) { home.heroBannerItems.isNotEmpty() }
        // The trending titles that have a backdrop (Deep Orbit has none), shuffled.
        assertEquals(setOf("Harbor Lights", "Night Train", "Quiet Valley", "Metro Detectives", "The Lighthouse Keepers"),
            home.heroBannerItems.map { it.title }.toSet())
        // The shuffle decides which title is current, so the shown title is compared with the item
        // at currentHeroIndex rather than a fixed name.
        assertEquals(home.heroBannerItems[home.currentHeroIndex].title, home.findViewById<TextView>(R.id.heroTitle).text.toString())
        // isShown also requires every ancestor to be visible, so this checks the hero title is
        // actually on screen.
        assertTrue(home.findViewById<View>(R.id.heroTitle).isShown)
    }

    @Test
    fun searchFindsAServerMovieAndOpensItsDetails() {
        val home = openHome()
        settle(step = Duration.ofMillis(20)) { count(home.moviesRecyclerView) == 3 && count(home.liveTvRecyclerView) == 3 }
        home.findViewById<View>(R.id.navSearch).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.searchModal).visibility)
        // The count is read right after setText, so typing alone must fill the results with no
        // submit step.
        home.findViewById<EditText>(R.id.searchInput).setText("harbor")
        val results = home.searchResultsRecyclerView!!
        // "harbor" matches "Harbor News 24" and "Harbor Lights (2021)", and the movie is listed
        // second.
        assertEquals(2, count(results)) // the channel and the movie
        rowAt(results, 1).performClick()
        // The details look-up runs off the main thread, so started polls until the Intent appears.
        val details = started(home)
        assertEquals("com.dorrorio.app.DetailActivity", details.component?.className)
        assertEquals("movie", details.getStringExtra("content_type"))
        assertEquals(2001, details.getIntExtra("stream_id", 0))
        assertEquals("Harbor Lights (2021)", details.getStringExtra("title"))
    }

    @Test
    fun seriesOpensWithItsSeasonsAndAnEpisodePlays() {
        val home = openHome()
        settle(step = Duration.ofMillis(20)) { count(home.tvShowsRecyclerView) == 2 }
        // Clicking a series row opens the series panel inside Home; the seasons and episodes then
        // load into it.
        rowAt(home.tvShowsRecyclerView, 0).performClick()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.seriesDetailContainer).visibility)
        assertEquals("Metro Detectives", home.detailSeriesTitle!!.text.toString())
        val episodes = home.findViewById<RecyclerView>(R.id.episodesRecyclerView)
        settle(step = Duration.ofMillis(20)) { count(home.seasonsRecyclerView!!) == 1 && count(episodes) == 2 }
        rowAt(episodes, 1).performClick()
        val play = started(home)
        assertEquals("com.dorrorio.app.PlayerActivity", play.component?.className)
        assertEquals("$base/series/${StandIn.USER}/${StandIn.PASS}/4002.mp4", play.getStringExtra("stream_url"))
        assertEquals(3001, play.getIntExtra("series_id", 0))
        assertEquals(false, play.getBooleanExtra("is_live", true))
    }

    @Test
    fun failingServerShowsTheErrorAndRetryLoadsTheMovies() {
        // up changes the server's answers mid-test; dispatch reads it on each request.
        var up = false
        val server = MockWebServer()
        // Until up is set, every request gets 500. Afterwards only the VOD list answers, with one
        // movie, and everything else stays 500.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                if (up && request.path!!.contains("action=get_vod_streams")) MockResponse().setBody(
                    """[{"name":"Harbor Lights (2021)","stream_id":2001,"stream_icon":"","rating":"7.4","rating_5based":3.7,"added":"1700001000","category_id":"10","container_extension":"mp4"}]""")
                else MockResponse().setResponseCode(500)
        }
        server.start()
        try {
            // The slash that server.url("/") ends with is trimmed, giving the same form as base.
            val home = openHome(server.url("/").toString().trimEnd('/'))
            // The load error appears as a TextView child of moviesRowContainer, found by its text
            // prefix; null means no error row is showing.
            fun errorRow() = (0 until home.moviesRowContainer.childCount).map { home.moviesRowContainer.getChildAt(it) }
                .filterIsInstance<TextView>().firstOrNull { it.text.startsWith("Failed to load movies") }
            settle(step = Duration.ofMillis(20)) { errorRow() != null }
            assertEquals(View.GONE, home.moviesRecyclerView.visibility)

            up = true
            // Clicking the error row retries. vodRetryCount must record exactly that one retry,
            // and the successful load removes the row.
            errorRow()!!.performClick()
            settle(step = Duration.ofMillis(20)) { count(home.moviesRecyclerView) == 1 }
            assertEquals(1, home.vodRetryCount)
            assertEquals(null, errorRow())
            assertEquals(View.VISIBLE, home.moviesRecyclerView.visibility)
        } finally {
            server.shutdown()
        }
    }

    /** The trailer engine's cross-fade in leaves the trailer showing over the hero. */
    @Test
    fun trailerCrossFadeInShowsTheTrailerOverTheHero() {
        val home = openHome()
        // startCrossFadeIn is a nullable hook on HeroSlideTrailerEngine that Home's setup is
        // expected to fill; the !! fails the test if it didn't.
        HeroSlideTrailerEngine.startCrossFadeIn!!.invoke()
        // Idling 100 ms past CROSSFADE_IN_MS lets the fade finish, so alpha must have reached
        // exactly 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(HeroSlideTrailerEngine.CROSSFADE_IN_MS + 100))
        val trailer = home.findViewById<View>(R.id.trailerContainer)
        assertEquals(View.VISIBLE, trailer.visibility)
        assertEquals(1f, trailer.alpha)
    }

    /** Play on the hero opens the server movie of that title, not a nameless entry listed before it. */
    @Test
    fun heroPlayOpensTheMovieOfTheHeroTitle() {
        val titles = listOf("Harbor Lights", "Night Train", "Quiet Valley", "Metro Detectives", "The Lighthouse Keepers")
        // A nameless entry with id 9000 comes first, then the five hero titles as "Title (2021)"
        // with ids 2001 to 2005, so each title's id is 2001 plus its index.
        val vod = (listOf("""{"name":"","stream_id":9000,"container_extension":"mp4"}""") + titles.mapIndexed { i, t ->
            """{"name":"$t (2021)","stream_id":${2001 + i},"container_extension":"mp4"}""" }).joinToString(",", "[", "]")
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                MockResponse().setBody(if (request.path!!.contains("action=get_vod_streams")) vod else "[]")
        }
        server.start()
        try {
            val home = openHome(server.url("/").toString().trimEnd('/'))
            // Six streams means the nameless entry plus the five titles have all loaded.
            settle(step = Duration.ofMillis(20)) { home.vodStreams.size == 6 && home.heroBannerItems.isNotEmpty() }
            val title = home.heroBannerItems[home.currentHeroIndex].title
            home.findViewById<View>(R.id.btnPlay).performClick()
            val play = started(home)
            assertEquals("com.dorrorio.app.PlayerActivity", play.component?.className)
            // For example, a hero showing "Quiet Valley" (index 2) must play 2003; 9000 would mean
            // the nameless entry was picked.
            assertEquals(2001 + titles.indexOf(title), play.getIntExtra("stream_id", 0))
        } finally {
            server.shutdown()
        }
    }

    /** A playlist URL answered with an error page shows the load error in the rows. */
    @Test
    fun m3uUrlAnsweredWithAnErrorPageShowsTheError() {
        val server = MockWebServer()
        // Only one answer is queued, a 404 with an HTML body, so the playlist request gets the
        // error page.
        server.enqueue(MockResponse().setResponseCode(404).setBody("<html><body><h1>404 Not Found</h1></body></html>"))
        server.start()
        try {
            // No server_url is saved here; login_type "m3u_url" makes Home load the playlist from
            // m3u_url.
            RuntimeEnvironment.getApplication().getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit()
                .putString("login_type", "m3u_url").putString("m3u_url", server.url("/playlist.m3u").toString()).commit()
            val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
            fun stateRow() = (0 until home.moviesRowContainer.childCount).map { home.moviesRowContainer.getChildAt(it) }
                .filterIsInstance<TextView>().firstOrNull { it.text.startsWith("Failed to load M3U") || it.text == "No Movies found" }
            settle(step = Duration.ofMillis(20)) { stateRow() != null }
            // The message carries the HTTP status code from the response.
            assertEquals("Failed to load M3U: HTTP 404", stateRow()!!.text.toString())
            assertEquals(View.GONE, home.moviesRecyclerView.visibility)
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun backAsksBeforeLeavingAndASecondBackLeaves() {
        val home = openHome()
        // The first back only shows the exit overlay; the second back finishes the activity.
        home.onBackPressedDispatcher.onBackPressed()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.exitConfirmOverlay).visibility)
        assertFalse(home.isFinishing)
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }
}

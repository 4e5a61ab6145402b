/*
 * Opens MoviesActivity with a saved Xtream login and a licence prefs entry that names vod_movies,
 * then checks the gate, the genre rows, the in-page search and the click through to details.
 * openMovies writes both prefs files with commit, so they are on disk before the activity is
 * built. dropLicence clears the DorroRioLicenseManager singleton around each test, so a manager
 * built by one test cannot carry its state into the next. Rows fill off the main thread, so the
 * tests wait on adapter counts with the shared settle helper before asserting.
 */
package com.dorrorio.app.movies

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorrorio.app.DorroRioLicenseManager
import com.dorrorio.app.MoviesActivity
import com.dorrorio.app.R
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.dropSingletons
import com.dorrorio.app.testutil.settle
import com.dorrorio.app.testutil.rowAt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Movies with a saved Xtream login: the vod_movies gate, the TMDB genre rows, the in-page search and a movie click. */
@RunWith(RobolectricTestRunner::class)
class MoviesActivityTest {
    private val base = StandIn.start()
    private val app = RuntimeEnvironment.getApplication()

    // The licence manager is a process singleton; each test starts from a free user.
    @Before @After
    fun dropLicence() = dropSingletons(DorroRioLicenseManager::class.java)

    private fun openMovies(): MoviesActivity {
        // commit writes synchronously, unlike apply, so the activity's onCreate already sees the
        // login.
        app.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit().putString("server_url", base)
            .putString("username", StandIn.USER).putString("password", StandIn.PASS).putString("login_type", "xtream").commit()
        // Granted by the test itself: the licence's feature set names vod_movies.
        app.getSharedPreferences("dorrorio_license", Context.MODE_PRIVATE).edit()
            .putString("features_json", "{\"vod_movies\":true}").commit()
        return Robolectric.buildActivity(MoviesActivity::class.java).setup().get()
    }

    /**
     * A missing adapter counts as 0, so the wait condition can be polled before the adapter is
     * attached.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    @Test
    fun freeUserIsSentAwayBeforeTheScreenIsBuilt() {
        // Only create runs, and no licence prefs were written, so the activity finishes during
        // onCreate and never inflates its layout.
        val movies = Robolectric.buildActivity(MoviesActivity::class.java).create().get()
        assertTrue(movies.isFinishing)
        assertNull(movies.findViewById(R.id.heroViewPager))
    }

    @Test
    fun genreRowsFillFromTmdbAndSearchFindsAServerMovie() {
        val movies = openMovies()
        // Drama (18) holds Harbor Lights and Quiet Valley; Sci-Fi (878) Deep Orbit; Western (37) nothing.
        settle(20_000) { count(movies.dramaMoviesRecyclerView) == 2 }
        assertEquals(View.VISIBLE, movies.dramaMoviesContainer.visibility)
        assertEquals(1, count(movies.scifiMoviesRecyclerView))
        assertEquals(View.GONE, movies.westernMoviesProgress.visibility)
        assertEquals(0, count(movies.westernMoviesRecyclerView))
        // A set click listener marks the carousel as filled and wired, so only then is it checked
        // as shown.
        settle { movies.carousel3DView!!.itemClickListener != null }
        assertTrue(movies.carousel3DView!!.isShown) // Trending shows in the 3D carousel

        movies.findViewById<View>(R.id.navSearch).performClick()
        assertEquals(View.VISIBLE, movies.findViewById<View>(R.id.searchModal).visibility)
        // No wait follows setText, so the search filters synchronously; "night" finds "Night Train
        // (2023)", which shows the match ignores case.
        movies.findViewById<EditText>(R.id.searchInput).setText("night")
        val results = movies.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        assertEquals(1, count(results))
        assertEquals("Night Train (2023)", rowAt(results, 0).findViewById<TextView>(R.id.tvChannelName).text.toString())
    }

    @Test
    fun movieCardOpensDetailsWithTheMatchingServerStream() {
        val movies = openMovies()
        settle(20_000) { count(movies.dramaMoviesRecyclerView) == 2 }
        // The row is in TMDB popularity order: Harbor Lights, then Quiet Valley. The server names it "Harbor Lights (2021)".
        rowAt(movies.dramaMoviesRecyclerView, 0).performClick()
        // The title comes from TMDB without a year, while stream_id, container_extension and
        // assignment_server_url come from the matching server entry.
        val details = shadowOf(movies).nextStartedActivity
        assertEquals("com.dorrorio.app.DetailActivity", details.component?.className)
        assertEquals("Harbor Lights", details.getStringExtra("title"))
        assertEquals(550101, details.getIntExtra("content_id", 0))
        assertEquals(2001, details.getIntExtra("stream_id", 0))
        assertEquals("mp4", details.getStringExtra("container_extension"))
        assertEquals(base, details.getStringExtra("assignment_server_url"))
    }
}

/*
 * Opens TvShowsActivity with an Xtream login saved against the StandIn server and checks what its
 * background loads put on screen. Each test first waits with settle for a row to fill, because the
 * rows arrive from other threads. Cards are reached through rowAt, and clicks are judged by the
 * intent the screen starts. started waits for that intent and then takes it off the queue.
 */
package com.dorrorio.app.tvshows

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dorrorio.app.R
import com.dorrorio.app.TvShowsActivity
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.settle
import com.dorrorio.app.testutil.rowAt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** TV shows with a saved Xtream login: genre rows from the server's series, TMDB hero, search and details. */
@RunWith(RobolectricTestRunner::class)
class TvShowsActivityTest {
    /**
     * Each test instance asks for the server again, but start returns the same one after the first
     * call.
     */
    private val base = StandIn.start()

    private fun open(): TvShowsActivity {
        RuntimeEnvironment.getApplication().getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
            .edit().putString("server_url", base).putString("username", StandIn.USER)
            .putString("password", StandIn.PASS).putString("login_type", "xtream").commit()
        // The login is saved before the build, so the first loads already use it.
        return Robolectric.buildActivity(TvShowsActivity::class.java).setup().get()
    }

    private fun TvShowsActivity.row(id: Int) = findViewById<RecyclerView>(id)
    /**
     * Zero while no adapter is set yet.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    private fun started(activity: TvShowsActivity): Intent {
        // Waits for a start, since the click may lead to one only after a load finishes.
        settle { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun genreRowsHoldTheServersSeriesAndTheHeroTheirTmdbArt() {
        val shows = open()
        // Waits until each of the two rows holds its one series.
        settle { count(shows.row(R.id.crimeRecyclerView)) == 1 && count(shows.row(R.id.dramaRecyclerView)) == 1 }
        assertEquals("Metro Detectives", rowAt(shows.row(R.id.crimeRecyclerView), 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        // "Family, Drama" puts The Lighthouse Keepers in both rows.
        assertEquals("The Lighthouse Keepers", rowAt(shows.row(R.id.familyRecyclerView), 0).findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(View.VISIBLE, shows.findViewById<View>(R.id.crimeContainer).visibility)
        // No series is a comedy: its row stays hidden and its spinner stops.
        assertEquals(View.GONE, shows.findViewById<View>(R.id.comedyContainer).visibility)
        assertEquals(View.GONE, shows.findViewById<View>(R.id.comedyProgress).visibility)

        settle { shows.findViewById<TextView>(R.id.heroTitle).text.isNotEmpty() }
        assertEquals("Metro Detectives", shows.findViewById<TextView>(R.id.heroTitle).text.toString())
        assertEquals("Two detectives work the night shift of a big city.", shows.findViewById<TextView>(R.id.heroDescription).text.toString())
        // Two dots, one for each hero item.
        assertEquals(2, shows.findViewById<android.view.ViewGroup>(R.id.heroDotsContainer).childCount)
        // No title says "new": the carousel shows the series anyway.
        settle { shows.findViewById<View>(R.id.carouselSection).visibility == View.VISIBLE }
        assertEquals(View.GONE, shows.findViewById<View>(R.id.newReleaseProgress).visibility)
    }

    @Test
    fun aSeriesCardOpensItsDetailsWithTmdbArt() {
        val shows = open()
        settle { count(shows.row(R.id.crimeRecyclerView)) == 1 }
        rowAt(shows.row(R.id.crimeRecyclerView), 0).performClick()
        val details = started(shows)
        assertEquals("com.dorrorio.app.DetailActivity", details.component?.className)
        assertEquals("tv", details.getStringExtra("content_type"))
        // The server's series id and the TMDB content id travel as separate extras.
        assertEquals(3001, details.getIntExtra("series_id", 0))
        assertEquals(660201, details.getIntExtra("content_id", 0))
        assertEquals("/poster-660201.png", details.getStringExtra("poster_path"))
        assertEquals(7.9, details.getDoubleExtra("rating", 0.0), 0.001)
    }

    @Test
    fun searchFindsASeriesByNameAndOpensIt() {
        val shows = open()
        settle { count(shows.row(R.id.crimeRecyclerView)) == 1 }
        shows.findViewById<View>(R.id.navSearch).performClick()
        assertEquals(View.VISIBLE, shows.findViewById<View>(R.id.searchModal).visibility)
        // Typing alone filters the list; the results show at once, without settle.
        shows.findViewById<EditText>(R.id.searchInput).setText("lighthouse")
        val results = shows.findViewById<RecyclerView>(R.id.searchResultsRecyclerView)
        assertEquals(1, count(results))
        rowAt(results, 0).performClick()
        // Picking a result closes the search before the details open.
        assertEquals(View.GONE, shows.findViewById<View>(R.id.searchModal).visibility)
        assertEquals(3002, started(shows).getIntExtra("series_id", 0))
    }

    @Test
    fun bottomBarOpensMoviesAndLeavesThisScreen() {
        val shows = open()
        shows.findViewById<View>(R.id.navMovies).performClick()
        val next = shadowOf(shows).nextStartedActivity
        assertEquals("com.dorrorio.app.MoviesActivity", next.component?.className)
        // CLEAR_TOP is set, so an existing Movies screen is brought back instead of stacking a new
        // one.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        assertTrue(shows.isFinishing)
    }
}

/*
 * Drives DetailActivity against the StandIn server. The open helper saves the Xtream login in
 * "DorroRioPrefs" and launches the activity with the extras each test chooses. settle then waits
 * until the background loads reach the views. Three routes are covered: a movie given its server
 * stream id, a movie given only a content id and a title, and a series given a series id. Each
 * test reads the shown text and the Intent the activity starts for playback or a trailer.
 */
package com.dorrorio.app.detail

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dorrorio.app.DetailActivity
import com.dorrorio.app.FavoriteType
import com.dorrorio.app.FavoritesManager
import com.dorrorio.app.R
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.settle
import com.dorrorio.app.testutil.rowAt
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The detail screen against the stand-in server: VOD info, TMDB details and trailers, Watch now, favourites, seasons. */
@RunWith(RobolectricTestRunner::class)
class DetailActivityTest {
    /**
     * Base URL returned by StandIn.start; it is saved as server_url and is also the expected
     * prefix of the stream URLs.
     */
    private val base = StandIn.start()
    private val context = RuntimeEnvironment.getApplication()

    private fun open(extras: Intent.() -> Unit): DetailActivity {
        // commit writes before returning, so the login is saved before the activity is built and
        // reads it.
        context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit().putString("server_url", base)
            .putString("username", StandIn.USER).putString("password", StandIn.PASS).commit()
        val intent = Intent(context, DetailActivity::class.java).apply(extras)
        // setup drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
    }

    /**
     * A RecyclerView whose adapter isn't set yet counts as empty, so settle conditions can poll it
     * while loading.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    private fun text(d: DetailActivity, id: Int) = d.findViewById<TextView>(id).text.toString()

    @Test
    fun movieShowsTheServersVodInfoAndTmdbDetailsAndTrailers() {
        // As Home opens a server movie: stream id, server name, no TMDB id (found by title).
        val d = open {
            // The stream id and container extension identify the server movie; the title keeps the
            // year in brackets as the server lists it.
            putExtra("content_type", "movie"); putExtra("stream_id", 2001)
            putExtra("container_extension", "mp4"); putExtra("title", "Harbor Lights (2021)")
        }
        // Cast and one trailer are waited for together, so the assertions below don't race the
        // loads that fill them.
        settle { d.castSection.visibility == View.VISIBLE && count(d.trailersRecyclerView) == 1 }
        assertEquals("1h 48m", text(d, R.id.detailDuration))
        assertEquals("Ana Sorel", text(d, R.id.detailDirector))
        assertEquals("Mira Holt, Jon Avery", text(d, R.id.detailCast))
        // The bracketed year is split off the server title: "Harbor Lights (2021)" shows as title
        // "Harbor Lights" and year "2021".
        assertEquals("Harbor Lights", text(d, R.id.detailTitle))
        assertEquals("2021", text(d, R.id.detailYear))
        assertEquals("A lighthouse keeper's daughter returns to the harbor town.", text(d, R.id.detailDescription))
        assertEquals(View.VISIBLE, d.trailersSection.visibility)
        rowAt(d.trailersRecyclerView, 0).performClick()
        // A trailer row starts an activity whose data is the vnd.youtube scheme followed by the
        // trailer key.
        assertEquals("vnd.youtube:hlTrailer001", shadowOf(d).nextStartedActivity.dataString)
    }

    @Test
    fun movieFoundByTitlePlaysItsUrlAndIsAddedToFavorites() {
        // A TMDB card: no stream id, so the server's list is searched by title.
        val d = open { putExtra("content_type", "movie"); putExtra("content_id", 550102); putExtra("title", "Night Train") }
        // A streamId of 2002 shows that the title search matched "Night Train". Waiting for the
        // duration as well makes sure the VOD info is in before Watch now is pressed.
        settle { d.streamId == 2002 && d.detailDuration.text.isNotEmpty() }
        d.findViewById<View>(R.id.btnWatchNow).performClick()
        val play = shadowOf(d).nextStartedActivity
        assertEquals("com.dorrorio.app.PlayerActivity", play.component?.className)
        // The URL is base/movie/user/pass/id.extension; "mkv" and 2002 come from the matched
        // server entry, since no stream id or extension was passed.
        assertEquals("$base/movie/${StandIn.USER}/${StandIn.PASS}/2002.mkv", play.getStringExtra("stream_url"))
        assertEquals(false, play.getBooleanExtra("is_live", true))
        assertEquals(2002, play.getIntExtra("stream_id", 0))

        // The favourite is stored under the server stream id "2002", not under the content id
        // 550102.
        d.findViewById<View>(R.id.btnAddToFavorites).performClick()
        val favorite = FavoritesManager.getFavorites(context).single()
        assertEquals("2002" to FavoriteType.MOVIE, favorite.id to favorite.type)
        assertEquals("Night Train", favorite.name)
    }

    @Test
    fun seriesShowsItsSeasonsAndEpisodesAndPlaysOne() {
        val d = open { putExtra("content_type", "tv"); putExtra("series_id", 3001); putExtra("title", "Metro Detectives") }
        // Series 3001 has one season with two episodes on the server; both lists must fill before
        // a row is clicked.
        settle { count(d.seasonsRecyclerView) == 1 && count(d.episodesRecyclerView) == 2 }
        assertEquals(View.VISIBLE, d.seasonsSection.visibility)
        assertEquals(View.VISIBLE, d.episodesSection.visibility)
        settle { text(d, R.id.detailDescription).isNotEmpty() } // TMDB details, trailers left out for series
        assertEquals(View.GONE, d.trailersSection.visibility)
        // Row 1 is the second episode, 4002. Its URL uses the series path with the episode's
        // extension, and the series id is passed along.
        rowAt(d.episodesRecyclerView, 1).performClick()
        val play = shadowOf(d).nextStartedActivity
        assertEquals("$base/series/${StandIn.USER}/${StandIn.PASS}/4002.mp4", play.getStringExtra("stream_url"))
        assertEquals(3001, play.getIntExtra("series_id", 0))
    }
}

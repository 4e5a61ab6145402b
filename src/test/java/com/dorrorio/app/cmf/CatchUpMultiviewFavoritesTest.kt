/*
 * Drives CatchUpActivity, MultiviewActivity and FavoritesActivity under Robolectric against the
 * StandIn Xtream server. loginAndGrant writes the login to DorroRioPrefs and a one-feature licence
 * to dorrorio_license before any screen is built, so each screen finds them when it is created.
 * The licence singleton is dropped around every test, so a feature granted in one test never
 * reaches the next. Tests use settle to wait until an adapter holds the three channels the server
 * lists, click rows through rowAt, and inspect each player's media item, volume, playWhenReady and
 * state.
 */
package com.dorrorio.app.cmf

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.dorrorio.app.CatchUpActivity
import com.dorrorio.app.DorroRioLicenseManager
import com.dorrorio.app.FavoriteItem
import com.dorrorio.app.FavoriteType
import com.dorrorio.app.FavoritesActivity
import com.dorrorio.app.FavoritesManager
import com.dorrorio.app.LiveTvActivity
import com.dorrorio.app.MultiviewActivity
import com.dorrorio.app.R
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.dropSingletons
import com.dorrorio.app.testutil.settle
import com.dorrorio.app.testutil.rowAt
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast

/** Catch-up and multiview (licensed features) and favourites, against the stand-in Xtream server. */
@RunWith(RobolectricTestRunner::class)
class CatchUpMultiviewFavoritesTest {
    private val context = RuntimeEnvironment.getApplication()

    // The licence manager is a process singleton; each test starts from a free licence.
    @Before @After
    fun dropLicenceSingleton() {
        dropSingletons(DorroRioLicenseManager::class.java)
    }

    /**
     * Returns the StandIn base URL. commit writes synchronously, so both preference files are
     * complete before the caller builds a screen.
     */
    private fun loginAndGrant(feature: String): String {
        val base = StandIn.start()
        context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit()
            .putString("server_url", base).putString("username", StandIn.USER).putString("password", StandIn.PASS).commit()
        // Granted here by the test itself: one feature in the licence's feature set.
        context.getSharedPreferences("dorrorio_license", Context.MODE_PRIVATE).edit()
            .putString("features_json", "{\"$feature\":true}").commit()
        return base
    }

    /**
     * Returns the URI of the player's current item. The !! chain fails if the view has no player
     * or no item.
     */
    private fun uri(view: PlayerView) = view.player!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    /** Picks two screens and plays the first channel on screen 1 and the third on screen 2. */
    private fun playTwoTiles(a: MultiviewActivity): Pair<PlayerView, PlayerView> {
        // btnPick2 picks the two-screen layout. The channel rows load asynchronously, so the wait
        // is for all three rows.
        a.findViewById<View>(R.id.btnPick2).performClick()
        val channels = a.findViewById<RecyclerView>(R.id.channelsRecyclerView)
        settle(step = Duration.ofMillis(50)) { (channels.adapter?.itemCount ?: 0) == 3 }
        // Pressing a placeholder selects the tile that the next row press fills. Rows 0 and 2 are
        // streams 1001 and 1003.
        a.findViewById<View>(R.id.screen1Placeholder).performClick()
        rowAt(channels, 0).performClick()
        a.findViewById<View>(R.id.screen2Placeholder).performClick()
        rowAt(channels, 2).performClick()
        return a.findViewById<PlayerView>(R.id.screen1Player) to a.findViewById<PlayerView>(R.id.screen2Player)
    }

    @Test
    fun freeUserIsStoppedAtCatchUpAndMultiview() {
        StandIn.start()
        // No licence is written here, so both gated screens see a free licence and finish.
        val catchUp = Robolectric.buildActivity(CatchUpActivity::class.java).setup().get()
        assertTrue(catchUp.isFinishing)
        // The finished screen has no channelGrid view, so none of its layout was put in place.
        assertNull(catchUp.findViewById(R.id.channelGrid))
        val multiview = Robolectric.buildActivity(MultiviewActivity::class.java).setup().get()
        assertTrue(multiview.isFinishing)
        assertNull(multiview.findViewById(R.id.multiviewGrid))
    }

    @Test
    fun catchUpListsTheArchiveDaysAndPlaysYesterdaysTimeshift() {
        val base = loginAndGrant("catchup")
        val a = Robolectric.buildActivity(CatchUpActivity::class.java).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.channelGrid)
        // Waits in 50 ms steps until the grid holds the three channels the server lists.
        settle(step = Duration.ofMillis(50)) { (grid.adapter?.itemCount ?: 0) == 3 }

        // Today and the six days before it; yesterday is picked.
        val days = a.findViewById<LinearLayout>(R.id.dateSelectorContainer)
        assertEquals(7, days.childCount)
        assertEquals("Today", days.getChildAt(0).findViewById<TextView>(R.id.txtDay).text)
        // Yesterday by the local calendar. The second day button must show its day-of-month
        // number.
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.time
        assertEquals(SimpleDateFormat("d", Locale.getDefault()).format(yesterday), days.getChildAt(1).findViewById<TextView>(R.id.txtNum).text)
        days.getChildAt(1).performClick()

        // A past day plays its 20:00 slot from the archive of the channel pressed.
        rowAt(grid, 0).performClick()
        // Locale.US keeps the digits ASCII in the URL. The expected path is
        // server/timeshift/user/pass/30/<day>:20-00/<stream id>.ts, and 1001 is the first
        // channel's stream id.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday)
        assertEquals("$base/timeshift/${StandIn.USER}/${StandIn.PASS}/30/$day:20-00/1001.ts", uri(a.findViewById(R.id.playerView)))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.playerOverlay).visibility)
        // The overlay must be shown, and the program line must begin with the picked 20:00 slot.
        assertTrue(a.findViewById<TextView>(R.id.playerProgramName).text.startsWith("Catch-Up: 20:00"))
    }

    @Test
    fun multiviewPlaysTwoChannelsAtOnce() {
        val base = loginAndGrant("multiview")
        val a = Robolectric.buildActivity(MultiviewActivity::class.java).setup().get()
        val (one, two) = playTwoTiles(a)

        // The base path of the live streams; the tiles' URIs must start with it plus the stream
        // id, .m3u8 and the cache-busting query.
        val live = "$base/live/${StandIn.USER}/${StandIn.PASS}"
        // Live playlists are fetched fresh: the player adds a cache-busting query.
        assertTrue(uri(one).startsWith("$live/1001.m3u8?f25_live_nocache="))
        assertTrue(uri(two).startsWith("$live/1003.m3u8?f25_live_nocache="))
        // Both players must be set to play, not just prepared.
        assertTrue(one.player!!.playWhenReady && two.player!!.playWhenReady)
        // The first screen keeps the sound; the second plays muted.
        assertEquals(1f, one.player!!.volume)
        assertEquals(0f, two.player!!.volume)
    }

    /** A catch-up stream that failed and was closed is not started again by its pending retry. */
    @Test
    fun closedCatchUpIsNotRestartedByItsRetry() {
        loginAndGrant("catchup")
        val a = Robolectric.buildActivity(CatchUpActivity::class.java).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.channelGrid)
        settle(step = Duration.ofMillis(50)) { (grid.adapter?.itemCount ?: 0) == 3 }
        // The archive answers every stream with 404.
        val archive = MockWebServer().apply { repeat(4) { enqueue(MockResponse().setResponseCode(404)) }; start() }
        context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit()
            .putString("server_url", archive.url("/").toString().trimEnd('/')).commit()

        rowAt(grid, 0).performClick()
        val view = a.findViewById<PlayerView>(R.id.playerView)
        // Waits until the player reports the error caused by the 404.
        settle(step = Duration.ofMillis(50)) { view.player!!.playerError != null }
        val closed = uri(view)
        a.findViewById<View>(R.id.btnClosePlayer).performClick()
        // Six seconds of looper time let any retry posted in that span run. The player must still
        // hold the closed URI and stay idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(closed, uri(view))
        assertEquals(Player.STATE_IDLE, view.player!!.playbackState)
        archive.shutdown()
    }

    /** Leaving multiview for the home screen pauses its tiles and lets go of the wake lock; coming back resumes them. */
    @Test
    fun multiviewPausesWhileLeftAndResumesOnReturn() {
        loginAndGrant("multiview")
        val controller = Robolectric.buildActivity(MultiviewActivity::class.java).setup()
        val (one, two) = playTwoTiles(controller.get())
        assertTrue(one.player!!.playWhenReady && two.player!!.playWhenReady)

        // Runs pause and then stop, as leaving for the home screen does.
        controller.pause().stop()
        assertFalse("tiles still playing", one.player!!.playWhenReady || two.player!!.playWhenReady)
        // The most recently created wake lock must be released while the screen is away and held
        // again after resume.
        assertFalse("wake lock still held", ShadowPowerManager.getLatestWakeLock().isHeld)
        controller.start().resume()
        assertTrue(one.player!!.playWhenReady && two.player!!.playWhenReady)
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    /** After the tile with the sound is cleared, the next channel picked on another tile plays with sound. */
    @Test
    fun clearingTheSoundTileHandsTheSoundToTheNextChannelPicked() {
        loginAndGrant("multiview")
        val a = Robolectric.buildActivity(MultiviewActivity::class.java).setup().get()
        val (one, two) = playTwoTiles(a)
        // Clicking a tile opens its options, and clearing the channel removes that tile's player.
        one.performClick()
        a.findViewById<View>(R.id.btnOptionClearChannel).performClick()
        assertNull(one.player)

        two.performClick()
        a.findViewById<View>(R.id.btnOptionChangeChannel).performClick()
        // Row 1 is stream 1002.
        rowAt(a.findViewById(R.id.channelsRecyclerView), 1).performClick()
        assertTrue(uri(two).contains("/1002.m3u8"))
        // The second tile now has the sound, because the first tile, which held it, was cleared.
        assertEquals(1f, two.player!!.volume)
    }

    @Test
    fun favouritesListWhatIsStoredAndRemoveOne() {
        // addedTimestamp values 1 and 2 set the order, so the movie, added later, is listed first.
        FavoritesManager.addFavorite(context, FavoriteItem("1001", "Harbor News 24", FavoriteType.LIVE_CHANNEL, addedTimestamp = 1))
        FavoritesManager.addFavorite(context, FavoriteItem("7", "Night Train", FavoriteType.MOVIE, addedTimestamp = 2))
        val a = Robolectric.buildActivity(FavoritesActivity::class.java).setup().get()
        val grid = a.findViewById<RecyclerView>(R.id.favoritesRecyclerView)
        settle(step = Duration.ofMillis(50)) { grid.adapter!!.itemCount == 2 }
        // Newest first.
        assertEquals("Night Train", rowAt(grid, 0).findViewById<TextView>(R.id.favoriteTitle).text)
        // Row 1 is the live channel, labelled LIVE TV.
        assertEquals("LIVE TV", rowAt(grid, 1).findViewById<TextView>(R.id.favoriteType).text)

        // Deleting the first row removes the movie from storage and shows a toast. The list then
        // shrinks to one row.
        rowAt(grid, 0).findViewById<View>(R.id.btnDeleteFavorite).performClick()
        assertEquals(listOf("1001"), FavoritesManager.getFavorites(context).map { it.id })
        assertEquals("Removed Night Train from favorites", ShadowToast.getTextOfLatestToast())
        settle(step = Duration.ofMillis(50)) { grid.adapter!!.itemCount == 1 }

        // A channel opens on the Live TV page.
        rowAt(grid, 0).performClick()
        // A live channel favourite opens LiveTvActivity with the channel id in play_channel_id.
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(LiveTvActivity::class.java.name, opened.component!!.className)
        assertEquals("1001", opened.getStringExtra("play_channel_id"))
    }
}

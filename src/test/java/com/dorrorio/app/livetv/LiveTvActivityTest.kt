/*
 * Drives LiveTvActivity against the StandIn server, whose channels the class comment lists.
 * openLiveTv saves the login unless asked not to, then builds the activity through a kept
 * ActivityController. It waits until the channels load or the activity finishes. closeScreen uses
 * the same controller to tear the screen down after each test. press clicks a row and idles the
 * main looper so click handlers run before the assertions. The playing URL is read from the
 * ExoPlayerManager player registered under PLAYER_ID, and recording is followed through
 * recordingManager's state.
 */
package com.dorrorio.app.livetv

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dorrorio.app.FavoriteType
import com.dorrorio.app.FavoritesManager
import com.dorrorio.app.LiveTvActivity
import com.dorrorio.app.R
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.recording.RecordingState
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.settle
import com.dorrorio.app.testutil.rowAt
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** Live TV with a saved Xtream login and the stand-in server (News: 1001, 1002; Sports: 1003). */
@RunWith(RobolectricTestRunner::class)
class LiveTvActivityTest {
    private val base = StandIn.start()
    private val context: Context = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<LiveTvActivity>? = null

    /** Closing the screen releases its player while its playback thread still runs. */
    @After
    fun closeScreen() {
        // The ?. chain does nothing when no screen was opened.
        controller?.pause()?.stop()?.destroy()
    }

    private fun openLiveTv(login: Boolean = true): LiveTvActivity {
        if (login) context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit()
            .putString("server_url", base).putString("username", StandIn.USER).putString("password", StandIn.PASS).commit()
        controller = Robolectric.buildActivity(LiveTvActivity::class.java).setup()
        // Waits for either outcome, loaded channels or finishing, so the test without a login
        // returns too.
        return controller!!.get().also { a -> settle(step = Duration.ofMillis(50)) { a.allChannels.isNotEmpty() || a.isFinishing } }
    }

    private fun press(rv: RecyclerView, position: Int) {
        rowAt(rv, position).performClick()
        // The click's posted work runs on the main looper; idling it settles the lists and player
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun names(a: LiveTvActivity) = a.filteredChannels.map { it.name }
    /**
     * The URI of the media item the shared player holds; a !! throws if nothing is loaded.
     */
    private fun playingUrl() = ExoPlayerManager.getPlayer(LiveTvActivity.PLAYER_ID)!!.currentMediaItem!!.localConfiguration!!.uri.toString()

    @Test
    fun categoryChannelPlaysItsLiveUrlWithItsGuide() {
        val a = openLiveTv()
        val categories = a.categoriesRecyclerView.adapter as LiveTvActivity.CategoryAdapter
        // "All Channels" comes first, followed by the server's categories in order.
        assertEquals(listOf("All Channels", "News", "Sports"), categories.items.map { it.categoryName })
        assertEquals(listOf("Harbor News 24", "Valley Weather", "Stadium One"), names(a))

        // Position 2 is Sports, which leaves only Stadium One.
        press(a.categoriesRecyclerView, 2)
        assertEquals(listOf("Stadium One"), names(a))

        press(a.channelColumn, 0)
        // The check is startsWith, so text after the .m3u8 path is allowed; the message argument
        // shows the actual URL on failure.
        assertTrue(playingUrl(), playingUrl().startsWith("$base/live/${StandIn.USER}/${StandIn.PASS}/1003.m3u8"))
        settle(step = Duration.ofMillis(50)) { a.bannerProgram.text.isNotEmpty() }
        // Which programme is current depends on the clock, so either of the Sports guide entries
        // is accepted.
        assertTrue(a.bannerProgram.text.toString(), a.bannerProgram.text.toString() in listOf("Match Day Live", "Goals Round-up"))
        assertEquals(a.bannerProgram.text, a.playerProgramName.text)

        // The playing channel pressed again goes full screen.
        press(a.channelColumn, 0)
        assertTrue(a.isFullscreen)
        assertEquals(View.VISIBLE, a.playerContainer.visibility)
    }

    @Test
    fun nextAndPreviousZapThroughTheChannels() {
        val a = openLiveTv()
        press(a.channelColumn, 0)
        // Starting on 1001, two presses of next reach 1003, and previous returns to 1002.
        a.findViewById<View>(R.id.btnNextChannel).performClick()
        a.findViewById<View>(R.id.btnNextChannel).performClick()
        settle(step = Duration.ofMillis(50)) { a.currentChannel?.streamId == 1003 }
        assertTrue(playingUrl().contains("/1003.m3u8"))

        a.findViewById<View>(R.id.btnPreviousChannel).performClick()
        settle(step = Duration.ofMillis(50)) { a.currentChannel?.streamId == 1002 }
        // Past the last channel it wraps to the first.
        a.findViewById<View>(R.id.btnNextChannel).performClick()
        a.findViewById<View>(R.id.btnNextChannel).performClick()
        settle(step = Duration.ofMillis(50)) { a.currentChannel?.streamId == 1001 }
    }

    @Test
    fun withoutCredentialsTheScreenSaysSoAndCloses() {
        val a = openLiveTv(login = false)
        // Without a saved login, the screen finishes during setup and shows a toast.
        assertTrue(a.isFinishing)
        assertEquals("No server credentials found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recordingLeavesAFileAndTheStateShows() {
        val a = openLiveTv()
        // Row 1 is Valley Weather, stream 1002, whose name gives the recording file's prefix.
        press(a.channelColumn, 1)
        a.findViewById<View>(R.id.recButtonContainer).performClick()
        settle(step = Duration.ofMillis(50)) { a.recProgressText.text.startsWith("Recording saved") }
        val done = a.recordingManager.state.value as RecordingState.Completed
        // The space in "Valley Weather" becomes an underscore in the file name, which ends in .ts.
        assertTrue(done.file.name, done.file.name.startsWith("Valley_Weather_") && done.file.name.endsWith(".ts"))
        assertEquals(0x47, done.file.readBytes()[0].toInt()) // MPEG-TS sync byte, not the HLS playlist text
        // The completion message is shown both in the progress text and as a toast.
        assertEquals(done.message, a.recProgressText.text.toString())
        assertEquals(done.message, ShadowToast.getTextOfLatestToast())
    }

    /** A recorded stream whose server redirects to a path on the same host is saved from there. */
    @Test
    fun recordingFollowsARelativeRedirect() {
        // Eight 188-byte MPEG-TS packets, each beginning with the 0x47 sync byte.
        val ts = ByteArray(188 * 8).also { for (i in it.indices step 188) it[i] = 0x47 }
        val relay = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                // Only /relay/7.ts redirects, with a relative Location; any other path, the target
                // included, returns the TS bytes.
                override fun dispatch(request: RecordedRequest) = if (request.path == "/relay/7.ts")
                    MockResponse().setResponseCode(302).setHeader("Location", "/live/u/p/7.ts")
                else MockResponse().setHeader("Content-Type", "video/mp2t").setBody(Buffer().write(ts))
            }
            start()
        }
        val a = openLiveTv()
        // The open screen gets a direct stream URL through newIntent, so recording uses the relay
        // URL instead of a server channel.
        controller!!.newIntent(Intent(context, LiveTvActivity::class.java)
            .putExtra("M3U_STREAM_URL", relay.url("/relay/7.ts").toString()).putExtra("CHANNEL_NAME", "Relay"))
        a.findViewById<View>(R.id.recButtonContainer).performClick()
        // Either end state stops the wait, so an Error shows up in the assertion message instead
        // of a timeout.
        settle(step = Duration.ofMillis(50)) { a.recordingManager.state.value.let { it is RecordingState.Completed || it is RecordingState.Error } }
        val done = a.recordingManager.state.value
        assertTrue(done.toString(), done is RecordingState.Completed)
        // The saved file must hold exactly the bytes served after the redirect.
        assertArrayEquals(ts, (done as RecordingState.Completed).file.readBytes())
        relay.shutdown()
    }

    @Test
    fun favouriteAndSearch() {
        val a = openLiveTv()
        press(a.channelColumn, 0)
        // The button toggles: the first press stores channel 1001 by its stream id, and the second
        // removes it.
        a.findViewById<View>(R.id.btnAddToFavorites).performClick()
        assertEquals(listOf("1001"), FavoritesManager.getFavoritesByType(context, FavoriteType.LIVE_CHANNEL).map { it.id })
        a.findViewById<View>(R.id.btnAddToFavorites).performClick()
        assertTrue(FavoritesManager.getFavoritesByType(context, FavoriteType.LIVE_CHANNEL).isEmpty())

        a.findViewById<View>(R.id.navSearch).performClick()
        assertEquals(View.VISIBLE, a.searchModal.visibility)
        // Typing alone filters the results, with no submit step.
        a.searchInput.setText("stadium")
        val results = a.searchResultsRecyclerView.adapter as LiveTvActivity.SearchResultAdapter
        assertEquals(listOf("Stadium One"), results.items.map { it.name })
        // Picking a result closes the modal, tunes to Stadium One (1003) and goes full screen.
        press(a.searchResultsRecyclerView, 0)
        assertEquals(View.GONE, a.searchModal.visibility)
        assertEquals(1003, a.currentChannel?.streamId)
        assertTrue(a.isFullscreen)
    }
}

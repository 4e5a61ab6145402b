/*
 * Opens PlayerActivity with the extras Home's playVod passes and checks the ExoPlayer path. open
 * stores the controller, so tearDown can pause, stop and destroy the activity, which releases the
 * player ExoPlayerManager keeps. The first test plays a movie URL on the StandIn address and
 * checks what the screen shows once the player is ready; the second points at a MockWebServer that
 * answers 404 to every request and checks the error panel and retry. runUntil moves the main
 * looper clock in 50 ms steps while the player loads.
 */
package com.dorrorio.app.playeract

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.dorrorio.app.PlayerActivity
import com.dorrorio.app.R
import com.dorrorio.app.testutil.StandIn
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A movie opened the way Home's playVod opens it. libVLC's native libraries cannot load here, so
 * these run the ExoPlayer path that the "Use ExoPlayer" setting (on by default) selects.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    /**
     * Stays null if open was never reached, so the safe calls in tearDown skip the lifecycle
     * steps.
     */
    private var controller: ActivityController<PlayerActivity>? = null
    private val server = MockWebServer()

    /** The player outlives the test in ExoPlayerManager; closing the screen releases it. */
    @After
    fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        server.shutdown()
    }

    private fun open(url: String): PlayerActivity = Robolectric.buildActivity(PlayerActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("stream_url", url).putExtra("title", "Harbor Lights (2021)")
            .putExtra("is_live", false).putExtra("position", 0L)
            .putExtra("content_type", "movie").putExtra("stream_id", 2001)
            .putExtra("release_date", "2021-05-01").putExtra("rating", 7.4)
    ).setup().also { controller = it }.get()

    /** The player loads on its own threads; the main looper and the clock are moved on until [done]. */
    private fun runUntil(done: () -> Boolean) {
        // At most 1000 rounds of 50 ms looper time, that is 50 s of player clock.
        repeat(1000) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(4)
        }
    }

    private fun PlayerActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun movieIsPreparedAndShowsItsTitleAndLength() {
        val url = "${StandIn.start()}/movie/${StandIn.USER}/${StandIn.PASS}/2001.m3u8"
        val activity = open(url)
        val player = activity.findViewById<PlayerView>(R.id.playerView).player!!
        runUntil { player.playbackState == Player.STATE_READY }

        // The media item's URI must be exactly the stream_url extra, unchanged.
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertEquals(Player.STATE_READY, player.playbackState)
        assertEquals("Harbor Lights (2021)", activity.text(R.id.posterTitle))
        // Both the release_date extra and the title carry 2021, and only the year is shown.
        assertEquals("2021", activity.text(R.id.posterYear))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.playerProgress).visibility)
        // The duration label shows the loaded length as mm:ss, so it is checked only after
        // STATE_READY.
        assertEquals("00:03", activity.text(androidx.media3.ui.R.id.exo_duration))
    }

    @Test
    fun failingStreamShowsTheErrorAndRetryLoadsItAgain() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(404)
        }
        val activity = open(server.url("/movie/u/p/2001.mp4").toString())
        val error = activity.findViewById<View>(R.id.errorContainer)
        runUntil { error.visibility == View.VISIBLE }

        // The message text is passed as the assertion message, so a failure shows what was
        // actually displayed.
        assertTrue(activity.text(R.id.errorMessage), activity.text(R.id.errorMessage).startsWith("Playback Error: "))
        // The count before retry is kept, so later requests can only come from the retry.
        val requestsBefore = server.requestCount

        activity.findViewById<View>(R.id.btnRetry).performClick()
        // The retry click hides the error panel at once, before any new load has run.
        assertEquals(View.GONE, error.visibility)
        runUntil { error.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, error.visibility)
        assertTrue(server.requestCount > requestsBefore)
    }
}

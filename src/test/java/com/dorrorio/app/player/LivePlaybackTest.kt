/*
 * Plays a live HLS channel through ExoPlayerManager against a MockWebServer, in the same order the
 * app uses: createLivePlayer, then playWithAutoRetry. setUp starts the server and initializes the
 * manager; every test uses the same ID, so tearDown can release that one player. serve installs a
 * dispatcher that sends the given response for playlist requests and an empty body for anything
 * else. states and errors record the two callbacks, and runUntil moves the main looper clock while
 * the player works on its own threads.
 */
package com.dorrorio.app.player

import android.os.Looper
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A live channel played the way Live TV starts it: createLivePlayer, then playWithAutoRetry. */
@RunWith(RobolectricTestRunner::class)
class LivePlaybackTest {
    private val server = MockWebServer()
    /**
     * Every PlaybackState passed to the first callback, in order; errors counts calls to the
     * second.
     */
    private val states = mutableListOf<PlaybackState>()
    private var errors = 0

    @Before
    fun setUp() {
        server.start()
        ExoPlayerManager.initialize(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        ExoPlayerManager.releasePlayer(ID)
        server.shutdown()
    }

    private fun serve(playlist: MockResponse) {
        server.dispatcher = object : Dispatcher() {
            // request.path includes the query string, so a playlist request is still matched when
            // a cache-busting query follows ".m3u8".
            override fun dispatch(request: RecordedRequest) =
                if (request.path!!.contains(".m3u8")) playlist else MockResponse().setBody("")
        }
    }

    private fun play() = ExoPlayerManager.playWithAutoRetry(
        ID, server.url("/live/user/pass/101.m3u8").toString(), "News", 0L, true, { states += it }, { errors++ }
    )

    /** The player loads on its own threads; the main looper and the clock are moved on until [done]. */
    private fun runUntil(done: () -> Boolean) {
        // At most 1500 rounds of 100 ms looper time, that is 150 s of player clock, with a short
        // real sleep each round so background threads can run.
        repeat(1500) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(4)
        }
    }

    @Test
    fun liveChannelFetchesAFreshPlaylistAndPlaysAsLive() {
        serve(MockResponse().setBody(LIVE_PLAYLIST))
        val player = ExoPlayerManager.createLivePlayer(ID, RuntimeEnvironment.getApplication(), true, null)
        play()
        runUntil { player.isCurrentMediaItemLive }

        assertTrue(player.isCurrentMediaItemLive)
        assertTrue(PlaybackState.BUFFERING in states)
        // takeRequest returns the first recorded request, which is the playlist fetch, with its
        // query and headers.
        val request = server.takeRequest()
        assertTrue(request.path, request.path!!.startsWith("/live/user/pass/101.m3u8?f25_live_nocache="))
        assertEquals("no-cache", request.getHeader("Cache-Control"))
    }

    @Test
    fun deadLiveChannelIsRetriedTwiceThenReported() {
        serve(MockResponse().setResponseCode(404))
        ExoPlayerManager.createLivePlayer(ID, RuntimeEnvironment.getApplication(), true, null)
        play()
        // The request count is taken when the error is first reported, then runUntil { false }
        // runs all 1500 rounds; an unchanged count afterwards shows no request followed the
        // report.
        runUntil { errors > 0 }
        val requests = server.requestCount
        runUntil { false }

        // Two RETRYING states and exactly one error: two retries after the first failure, then a
        // single report.
        assertEquals(2, states.count { it == PlaybackState.RETRYING })
        assertEquals(1, errors)
        assertEquals(requests, server.requestCount)
    }

    /** After a shutdown and a fresh initialize, a dead live channel is still retried before it is reported. */
    @Test
    fun reinitializedManagerStillRetriesADeadChannel() {
        // The manager is shut down and initialized again inside the test, so the retry count is
        // checked on a freshly initialized manager.
        ExoPlayerManager.shutdown()
        ExoPlayerManager.initialize(RuntimeEnvironment.getApplication())
        serve(MockResponse().setResponseCode(404))
        ExoPlayerManager.createLivePlayer(ID, RuntimeEnvironment.getApplication(), true, null)
        play()
        runUntil { errors > 0 }

        assertEquals(1, errors)
        assertEquals(2, states.count { it == PlaybackState.RETRYING })
    }

    private companion object {
        const val ID = "live_tv_test"
        val LIVE_PLAYLIST = """
            #EXTM3U
            #EXT-X-VERSION:3
            #EXT-X-TARGETDURATION:4
            #EXT-X-MEDIA-SEQUENCE:7
            #EXTINF:4.0,
            seg7.ts
            #EXTINF:4.0,
            seg8.ts
        """.trimIndent()
    }
}

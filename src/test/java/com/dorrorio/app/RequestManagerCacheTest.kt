/*
 * Runs XtreamApiClient against a MockWebServer that serves fixed JSON and counts requests by their
 * action query parameter. It checks that repeated fetches come from RequestManager's cache, and
 * that a forced refresh that fails still returns the cached list. Setting serverDown switches
 * every later answer to HTTP 500. The calls map is read only after the requests have finished, so
 * its counts show exactly how many requests reached the server.
 */
package com.dorrorio.app

import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Live categories, then a category's channels, as the live screens fetch them through RequestManager. */
@RunWith(RobolectricTestRunner::class)
class RequestManagerCacheTest {
    /**
     * Counts requests by action. The dispatcher runs on MockWebServer's own threads, so updates
     * are synchronized on the map.
     */
    private val calls = mutableMapOf<String, Int>()
    private var serverDown = false
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Every request must carry an action parameter. One without it makes the !! throw
                // inside the dispatcher.
                val action = request.requestUrl!!.queryParameter("action")!!
                synchronized(calls) { calls[action] = (calls[action] ?: 0) + 1 }
                if (serverDown) return MockResponse().setResponseCode(500)
                return MockResponse().setBody(
                    when (action) {
                        "get_live_categories" -> """[{"category_id":"1","category_name":"News","parent_id":0},
                            {"category_id":"2","category_name":"Sports","parent_id":0}]"""
                        else -> """[{"stream_id":7,"name":"One","category_id":"1"},{"stream_id":8,"name":"Two","category_id":"2"},
                            {"stream_id":9,"name":"Three","category_id":"2"}]"""
                    }
                )
            }
        }
        // The server has to be running before the url property below calls server.url, which works
        // only because property initializers run in declaration order.
        start()
    }
    private val url = server.url("/").toString()
    private val client = XtreamApiClient()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun categoryThenItsChannelsAreFetchedOnceAndServedFromCache() = runBlocking {
        val sports = client.getLiveCategories(url, "u", "p").data!!.single { it.categoryName == "Sports" }
        // get_live_streams returns every stream, and filtering on the Sports id "2" keeps Two and
        // Three.
        val channels = client.getLiveChannels(url, "u", "p").data!!.filter { it.categoryId == sports.categoryId }
        assertEquals(listOf("Two", "Three"), channels.map { it.name })
        assertEquals("", channels[0].assignmentServerUrl) // the EPG load falls back to the login's server on ""

        // A second visit is served from the cache without a request.
        assertEquals(3, client.getLiveChannels(url, "u", "p").data!!.size)
        assertEquals(2, client.getLiveCategories(url, "u", "p").data!!.size)
        // Each action reached the server once, even though both lists were fetched twice.
        assertEquals(mapOf("get_live_categories" to 1, "get_live_streams" to 1), calls)

        // A forced refresh that fails keeps the last good list.
        serverDown = true
        // forceRefresh skips the cache and sends a request, which the server now answers with 500.
        // The result still reports success and carries the two cached categories.
        val refreshed = RequestManager.getLiveCategories(client, url, "u", "p", forceRefresh = true)
        assertTrue(refreshed.success)
        assertEquals(2, refreshed.data!!.size)
        // The count rising to 2 shows that the forced refresh really did reach the server.
        assertEquals(2, calls["get_live_categories"])
    }
}

package com.dorrorio.app

import com.dorrorio.app.network.NetworkErrorHandler
import com.dorrorio.app.testutil.StandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Xtream login as LoginActivity runs it, and the short EPG, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class XtreamLoginTest {
    /**
     * The base URL returned here is the address every test below sends its requests to.
     */
    private val base = StandIn.start()
    private val client = XtreamApiClient()

    /**
     * Wraps the suspending authenticate in runBlocking so each test can assert on its result
     * directly.
     */
    private fun login(server: String, user: String, pass: String) = runBlocking { client.authenticate(server, user, pass) }

    @Test
    fun activeAccountLogsInWithTheAddressAsTyped() {
        // No scheme and a trailing slash, as a user types it.
        val result = login(base.removePrefix("http://") + "/", StandIn.USER, StandIn.PASS)
        // Passing result.error as the message shows the client's own reason if the login fails.
        assertTrue(result.error, result.success)
        assertEquals(StandIn.USER, result.data?.userInfo?.username)
    }

    @Test
    fun wrongPasswordExpiredAndBannedAccountsAndWrongAddressAreRefused() {
        // The wrong password and the expired and banned accounts must all give this same text, so
        // the test does not tell the three apart.
        val refused = "Login failed. Check your username and password."
        assertEquals(refused, login(base, StandIn.USER, "wrong").error)
        assertEquals(refused, login(base, StandIn.EXPIRED_USER, StandIn.EXPIRED_PASS).error)
        assertEquals(refused, login(base, StandIn.BANNED_USER, StandIn.BANNED_PASS).error)
        // A valid account at a path with no panel must fail with the address message, not the
        // credentials one.
        val notFound = login("$base/no-panel", StandIn.USER, StandIn.PASS)
        assertFalse(notFound.success)
        assertEquals("Invalid server URL. Check the address and try again.", notFound.error)
    }

    @Test
    fun shortEpgTitlesAndDescriptionsArriveDecoded() {
        // The final argument 2 is what the size assertion below expects back.
        val result = runBlocking { client.getEpgData(base, StandIn.USER, StandIn.PASS, 1001, 2) }
        val listings = result.data?.epgListings.orEmpty()
        assertEquals(2, listings.size)
        val titles = setOf("Morning Headlines", "Harbor Report", "World Desk")
        // Each title must arrive decoded as one of the known names, and each description must end
        // in a period. Joining the titles into the message shows what actually came back.
        assertTrue(listings.joinToString { it.title.toString() }, listings.all { it.title in titles && it.description!!.endsWith(".") })
    }

    /** The retrying call sends no request again after an answer that another try cannot mend. */
    @Test
    fun unreadableAnswerIsNotRequestedAgain() {
        // Counts how often the block runs. error() throws at once, and with maxRetries 3 the test
        // still expects a single run, so this failure is not retried.
        var attempts = 0
        val result = runBlocking {
            NetworkErrorHandler.safeApiCallWithRetry<String>("login", maxRetries = 3) { attempts++; error("unreadable answer") }
        }
        assertTrue(result is NetworkErrorHandler.ApiResult.Error)
        assertEquals(1, attempts)
    }
}

/*
 * Drives block enforcement and feature gating through real screens under Robolectric. A
 * MockWebServer plays the backend for block status and signed stream URLs, while StandIn serves
 * everything else. Tests that need the backend redirect the WP_BASE system property to the mock,
 * and restoreBackend points it back after each test. The texts and find helpers walk view trees
 * depth first to read and locate on-screen text, including button labels, because Button extends
 * TextView.
 */
package com.dorrorio.app.block

import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorrorio.app.BlockScreenRunnable
import com.dorrorio.app.BlockedScreenActivity
import com.dorrorio.app.CatchUpActivity
import com.dorrorio.app.DorroRioHeartbeat
import com.dorrorio.app.DorroRioLicenseManager
import com.dorrorio.app.HomeActivity
import com.dorrorio.app.UpgradePromptDialog
import com.dorrorio.app.network.WordPressBackendApiClient
import com.dorrorio.app.security.BlockEnforcementEngine
import com.dorrorio.app.security.RuntimeConstants
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.dropSingletons
import java.time.Duration
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Block status and signed stream URLs from the backend, the blocked screen, and the upgrade prompt of the gated screens. */
@RunWith(RobolectricTestRunner::class)
class BlockTest {
    /**
     * The Robolectric application whose started intents and system services the tests inspect.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val base = StandIn.start()
    /**
     * Only started inside backendAnswers, so tests that never queue replies leave it idle.
     */
    private val backend = MockWebServer()

    // The heartbeat and licence are process singletons; each test starts from its own application.
    @Before @After
    fun dropSingletons() = dropSingletons(DorroRioHeartbeat::class.java, DorroRioLicenseManager::class.java)

    @After
    fun restoreBackend() {
        // Puts the property back on StandIn's WP path so later tests do not aim at the stopped
        // mock server.
        System.setProperty("dorrorio.WP_BASE", "$base/wp")
        backend.shutdown()
    }

    /** Points the block-status check at [backend], which answers [answers] in turn. */
    private fun backendAnswers(vararg answers: String) {
        // Replies are queued before start, so the very first request already finds one waiting.
        answers.forEach { backend.enqueue(MockResponse().setBody(it)) }
        backend.start()
        System.setProperty("dorrorio.WP_BASE", backend.url("/wp").toString())
    }

    /**
     * Gathers the text of every TextView under v, depth first.
     */
    private fun texts(v: View): List<String> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        is TextView -> listOf(v.text.toString())
        else -> emptyList()
    }

    /**
     * Returns the first TextView, depth first, whose text equals the given text exactly, or null.
     */
    private fun find(v: View, text: String): TextView? = when (v) {
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), text) }
        is TextView -> v.takeIf { it.text.toString() == text }
        else -> null
    }

    @Test
    fun homeSendsABlockedDeviceToTheBlockedScreenAndKeepsAnUnblockedOne() {
        // The first reply blocks the device for the first HomeActivity, and the second clears it
        // for the next one.
        backendAnswers("""{"blocked":true,"reason":"abuse","message":"Blocked by the admin.","admin_contact":"$base/contact"}""",
            """{"blocked":false}""")
        val blocked = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Waits up to 10 s for Home's check to reach the backend, and !! fails the test if none
        // arrives.
        val request = backend.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/wp/block-status", request.path)
        val deviceId = DorroRioHeartbeat.getInstance(app).deviceId
        // The request body must carry the same device ID that the heartbeat singleton holds.
        assertEquals(deviceId, JSONObject(request.body.readUtf8()).getString("device_id"))
        // Home reacts asynchronously, so this loop idles the main looper and sleeps in turn until
        // Home finishes or 10 s pass.
        val end = System.currentTimeMillis() + 10_000
        while (!blocked.isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val screen = shadowOf(blocked).nextStartedActivity
        assertEquals(BlockedScreenActivity::class.java.name, screen.component?.className)
        assertEquals("Blocked by the admin.", screen.getStringExtra("extra_message"))
        assertEquals("$base/contact", screen.getStringExtra("extra_admin_contact"))
        // CLEAR_TASK is required so the back stack cannot lead back to Home.
        assertTrue(screen.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)

        val clear = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        backend.takeRequest(10, TimeUnit.SECONDS)!!
        // About half a second of idling gives any block reaction time to land before the test
        // checks that none did.
        repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        assertFalse(clear.isFinishing)
        // Drains every started intent and fails if any of them targets the blocked screen.
        assertFalse(generateSequence { shadowOf(clear).nextStartedActivity }
            .any { it.component?.className == BlockedScreenActivity::class.java.name })
    }

    @Test
    fun engineLaunchesTheBlockedScreenWhenBlockedAndForgetsTheBlockWhenLifted() = runBlocking {
        backendAnswers("""{"blocked":true,"message":"Blocked by the admin."}""", """{"blocked":false}""")
        // Reset first, because this flag is static state that outlives each test.
        BlockEnforcementEngine.blockScreenLaunched.set(false)
        BlockEnforcementEngine.performCheck(app, "test")
        val screen = shadowOf(app).nextStartedActivity
        assertEquals(BlockedScreenActivity::class.java.name, screen.component?.className)
        assertEquals("Blocked by the admin.", screen.getStringExtra("extra_message"))
        // Besides launching the screen, the block is recorded locally and read back here.
        assertTrue(BlockEnforcementEngine.isLocallyMarkedBlocked(app))

        // This check gets blocked:false, which must clear the local mark and start no screen.
        BlockEnforcementEngine.performCheck(app, "test")
        assertFalse(BlockEnforcementEngine.isLocallyMarkedBlocked(app))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun blockedScreenShowsTheHeartbeatsMessageAndItsButtonsContactAndExit() {
        val heartbeat = DorroRioHeartbeat.getInstance(app)
        // Runs the heartbeat's block path directly with a message and type 1. The blocked-screen
        // intent it starts is captured below.
        BlockScreenRunnable(heartbeat, "Device banned.", 1).run()
        val intent = shadowOf(app).nextStartedActivity
        // Builds the screen from that intent so its extras drive the text that is shown.
        val screen = Robolectric.buildActivity(BlockedScreenActivity::class.java, intent).setup().get()
        val root = screen.findViewById<View>(android.R.id.content)
        // The runnable passes no contact, and the screen must show
        // RuntimeConstants.WP_BASE_CONTACT.
        assertTrue(texts(root).containsAll(listOf("Device banned.", RuntimeConstants.WP_BASE_CONTACT)))

        val contact = find(root, "Contact Admin") as Button
        // Contact Admin must hold focus when the screen opens, so a D-pad select acts on it first.
        assertTrue(contact.isFocused)
        contact.performClick()
        val view = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The button opens the contact through ACTION_VIEW with that same address as the data.
        assertEquals(RuntimeConstants.WP_BASE_CONTACT, view.dataString)

        (find(root, "Exit") as Button).performClick()
        // Exit must finish the screen, and no further activity is checked.
        assertTrue(screen.isFinishing)
    }

    @Test
    fun gatedScreenShowsTheUpgradePromptWithTheDeviceIdAndStaysLocked() {
        // With no catchup licence, the gated screen finishes during create and starts the prompt
        // screen.
        val catchUp = Robolectric.buildActivity(CatchUpActivity::class.java).create().get()
        assertTrue(catchUp.isFinishing)
        // The prompt has a screen of its own, so it stays when the gated screen closes.
        val prompt = Robolectric.buildActivity(UpgradePromptDialog.Screen::class.java, shadowOf(catchUp).nextStartedActivity).setup().get()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        val deviceId = DorroRioHeartbeat.getInstance(app).deviceId
        val root = dialog.window!!.decorView
        // Only the Catch-Up TV prefix of the prompt text is checked.
        assertTrue(texts(root).any { it.startsWith("Catch-Up TV ") })

        (find(root, deviceId)!!.parent as View).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(deviceId, clipboard.primaryClip!!.getItemAt(0).text.toString())

        // The dialog hands the press to its listener through the main looper.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs up to 50 main-looper tasks, one at a time, until the prompt starts an activity.
        // firstNotNullOf throws if none appears.
        val chat = (1..50).firstNotNullOf { shadowOf(Looper.getMainLooper()).runOneTask(); shadowOf(prompt).nextStartedActivity }
        // The chat link is the prefix followed directly by the device ID.
        assertEquals(RuntimeConstants.WHATSAPP_LIFETIME_PREFIX + deviceId, chat.dataString)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prompt.isFinishing)
        // Opening the chat does not unlock anything, so catchup stays unlicensed.
        assertFalse(DorroRioLicenseManager.getInstance(app).hasFeature("catchup"))
    }

    @Test
    fun signedStreamUrlIsAskedForWithAFreshToken() = runBlocking {
        // The token reply answers secure-request and the URL reply answers get-stream, in the
        // request order checked below.
        backendAnswers("""{"success":true,"token":"t1","expires_in":300}""",
            """{"success":true,"xtream_signed_url":"http://iptv.local/live/signed.ts"}""")
        assertEquals("http://iptv.local/live/signed.ts", WordPressBackendApiClient(app).requestStreamUrl())
        assertEquals("/wp/secure-request", backend.takeRequest().path)
        val getStream = backend.takeRequest()
        assertEquals("/wp/get-stream", getStream.path)
        // The token from the first reply must be forwarded in the body of the second request.
        assertEquals("t1", JSONObject(getStream.body.readUtf8()).getString("token"))
    }
}

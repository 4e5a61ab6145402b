/*
 * Runs the real DorroRioApplication against one MockWebServer shared by the whole class, whose
 * dispatcher answers every request with the current value of answer. Each test sets answer, fires
 * one beat through runHeartbeatIfRunning, then polls with settle until the work done on other
 * threads shows up in preferences or in started activities. Frames are paused so that idling the
 * looper can end. After each test the heartbeat is stopped and its singletons are dropped, so the
 * next test's application builds its own.
 */
package com.dorrorio.app.start

import android.content.Context
import android.content.Intent
import com.dorrorio.app.DorroRioApplication
import com.dorrorio.app.DorroRioHeartbeat
import com.dorrorio.app.PlaylistDownloadActivity
import com.dorrorio.app.PlaylistManager
import com.dorrorio.app.notification.PushNotificationManager
import com.dorrorio.app.testutil.dropSingletons
import com.dorrorio.app.testutil.settle
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** The heartbeat the app starts: its server's answer reaches the push store and the saved login, or disconnects. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DorroRioApplication::class)
class HeartbeatTest {

    /** FPSMonitor's frame callback re-posts itself each frame: frames wait for the clock, or idle() never ends. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    companion object {
        // Held in the companion, so one server serves every test in the class.
        private val server = MockWebServer()

        /** What the heartbeat server answers; each test sets its own. */
        @Volatile
        private var answer = "{}"

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server.dispatcher = object : Dispatcher() {
                // The same body goes to every path and method, so the number and order of requests
                // do not matter.
                override fun dispatch(request: RecordedRequest) = MockResponse().setBody(answer)
            }
            server.start()
            // Set once for the class, before any test's application exists.
            System.setProperty("dorrorio.HEARTBEAT_URL", server.url("/heartbeat").toString())
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            System.clearProperty("dorrorio.HEARTBEAT_URL")
            server.shutdown()
        }
    }

    /** The heartbeat, playlist and push managers are process singletons: the next test's app makes its own. */
    @After
    fun dropSingletons() {
        // Stopped before its reference is dropped, so the old instance beats no more once it is
        // unreachable.
        DorroRioHeartbeat.getInstance(RuntimeEnvironment.getApplication()).stop()
        dropSingletons(DorroRioHeartbeat::class.java, PlaylistManager::class.java, PushNotificationManager::class.java)
    }

    @Test
    fun heartbeatAnswerDeliversPushAndPlaylistAssignment() {
        // One push plus one playlist assignment; the assignment's host, user and source type
        // should become the saved login.
        answer = """{"push":{"title":"Maintenance tonight","message":"22:00-23:00","action":"warning"},
            "playlist_assignments":[{"assignment_id":7,"playlist_id":3,"source_type":"xtream","status":"completed",
            "playlist_name":"Admin list","total_live":5,"xtream_host":"http://localhost:1",
            "xtream_username":"admin-user","xtream_password":"pw"}]}"""
        val context = RuntimeEnvironment.getApplication()
        // The app has started the heartbeat (here or in an earlier test): run one beat now rather than wait its period.
        DorroRioHeartbeat.runHeartbeatIfRunning(DorroRioHeartbeat.getInstance(context))
        // Read through the managers' own objects, so the test sees the same files they write.
        val push = PushNotificationManager.getInstance(context).prefs
        val login = PlaylistManager.getInstance(context).appContext.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        // Both results arrive from other threads; the test waits until both exist before asserting
        // anything.
        settle(10_000) { push.getString("pending_notification", null) != null && login.getString("username", null) != null }

        // takeRequest returns the first recorded request, and its JSON body must carry a non-empty
        // device_id.
        assertTrue(JSONObject(server.takeRequest().body.readUtf8()).getString("device_id").isNotEmpty())
        val pending = JSONObject(push.getString("pending_notification", null)!!)
        assertEquals("Maintenance tonight", pending.getString("title"))
        assertEquals("warning", pending.getString("action"))
        assertEquals("http://localhost:1", login.getString("server_url", null))
        assertEquals("admin-user", login.getString("username", null))
        assertEquals("xtream", login.getString("login_type", null))
    }

    @Test
    fun disconnectFromTheServerClearsTheLoginAndSaysWhy() {
        answer = """{"disconnect":{"reason":"Contract ended"}}"""
        val context = RuntimeEnvironment.getApplication()
        val login = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        // A login is saved first, so its removal can be seen.
        login.edit().putString("server_url", "http://localhost:1").putString("username", "u").commit()
        DorroRioHeartbeat.runHeartbeatIfRunning(DorroRioHeartbeat.getInstance(context))
        var screen: Intent? = null
        // nextStartedActivity removes what it returns, so the first intent seen is kept while the
        // loop waits for the username to vanish.
        settle(10_000) { screen = screen ?: shadowOf(context).nextStartedActivity; screen != null && login.getString("username", null) == null }

        assertEquals(PlaylistDownloadActivity::class.java.name, screen!!.component?.className)
        assertTrue(screen!!.getBooleanExtra("show_disconnect", false))
        // The server URL is cleared too, not only the username.
        assertNull(login.getString("server_url", null))
    }
}

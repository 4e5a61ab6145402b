/*
 * Runs PlaylistDownloadRunnable2 on its own thread against a MockWebServer whose URL is set as the
 * dorrorio.HEARTBEAT_URL system property. The dispatcher answers each request with JSON whose
 * content is a one-entry M3U named after the section in the request body. The activity is built
 * first, then the download thread starts and is joined, the main looper is idled to apply the
 * posted UI updates, and the clock is moved on until Home opens. The DorroRioHeartbeat and
 * PlaylistManager singletons are dropped before and after, and the property is cleared after, so
 * no other test reads this server's URL.
 */
package com.dorrorio.app.settings

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import com.dorrorio.app.DorroRioHeartbeat
import com.dorrorio.app.HomeActivity
import com.dorrorio.app.PlaylistDownloadActivity
import com.dorrorio.app.PlaylistDownloadRunnable2
import com.dorrorio.app.PlaylistManager
import com.dorrorio.app.R
import com.dorrorio.app.testutil.dropSingletons
import java.time.Duration
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An uploaded playlist's download, as the app starts it, runs the screen through four stages to Home. */
@RunWith(RobolectricTestRunner::class)
class PlaylistDownloadTest {
    private val server = MockWebServer()

    @Before @After
    fun dropSingletons() = dropSingletons(DorroRioHeartbeat::class.java, PlaylistManager::class.java)

    @After
    fun stopServer() {
        // Clearing the property keeps later tests from sending to a server that has been shut
        // down.
        System.clearProperty("dorrorio.HEARTBEAT_URL")
        server.shutdown()
    }

    @Test
    fun uploadDownloadRunsEveryStageThenOpensHome() {
        // The heartbeat server hands out each section's M3U text and takes the progress reports.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val body = JSONObject(request.body.readUtf8())
                val section = body.optString("section")
                return MockResponse().setBody(JSONObject().put("content", "#EXTM3U\n#EXTINF:-1,$section\nhttp://x/$section.ts\n").toString())
            }
        }
        server.start()
        System.setProperty("dorrorio.HEARTBEAT_URL", server.url("/heartbeat").toString())
        val app = RuntimeEnvironment.getApplication()
        val mgr = PlaylistManager.getInstance(app)
        mgr.syncing.set(true)

        // As DorroRioApplication does for an m3u_upload assignment: the screen, then the download thread.
        val activity = Robolectric.buildActivity(PlaylistDownloadActivity::class.java,
            Intent(app, PlaylistDownloadActivity::class.java)).setup().get()
        // join waits at most 15 s, then idle runs the UI updates the thread posted to the main
        // looper.
        val download = Thread(PlaylistDownloadRunnable2(11, 4, 1, mgr)).apply { start() }
        download.join(15_000)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Ready", activity.findViewById<TextView>(R.id.downloadTitle).text.toString())
        // All four stage bars must end at 100.
        for (bar in listOf(R.id.progressLiveTv, R.id.progressVod, R.id.progressEpg, R.id.progressSeries)) {
            assertEquals(100, activity.findViewById<ProgressBar>(bar).progress)
        }
        assertEquals("completed", mgr.playlistPrefs.getString("download_status", null))
        val login = app.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        // The series section's entry reaching the login prefs shows the sections were joined and
        // stored as the M3U file content.
        assertTrue(login.getString("m3u_file_content", "")!!.contains("series.ts"))

        // Home is opened after a delay, so the clock is moved 1.5 s before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}

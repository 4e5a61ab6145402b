/*
 * Tests UpdateActivity against a MockWebServer that plays both the heartbeat endpoint and the APK
 * host. heartbeatOffersUpdate must run before the activity is built: it points
 * dorrorio.HEARTBEAT_URL at the server, runs one registration and idles the main looper, so the
 * offered version is there when the screen reads it. Downloads go through Robolectric's
 * DownloadManager shadow. The test writes a file at the request's destination itself and sends the
 * completion broadcast, then checks what the screen does with that file. After each test the
 * singletons are dropped and the property is cleared.
 */
package com.dorrorio.app.settings

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.dorrorio.app.DorroRioHeartbeat
import com.dorrorio.app.R
import com.dorrorio.app.UpdateActivity
import com.dorrorio.app.UpdateCheckManager
import com.dorrorio.app.testutil.dropSingletons
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The update screen offers what the heartbeat reported and installs only an APK signed like this app. */
@RunWith(RobolectricTestRunner::class)
class UpdateActivityTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * JUnit builds a new instance for every test, so each test gets its own server and response
     * queue.
     */
    private val server = MockWebServer()

    @Before @After
    fun dropSingletons() = dropSingletons(DorroRioHeartbeat::class.java, UpdateCheckManager::class.java)

    @After
    fun stopServer() {
        // Cleared before shutdown, so nothing later in the process is still pointed at this
        // server's URL.
        System.clearProperty("dorrorio.HEARTBEAT_URL")
        server.shutdown()
    }

    /** The heartbeat reports version 1.2, its APK on the test server; returns the APK's URL. */
    private fun heartbeatOffersUpdate(): String {
        // The APK path is on the same server, so the download request's URI can be compared with
        // it.
        val apkUrl = server.url("/download/DorroRio-Update.apk").toString()
        // A single response is queued, and the registration below takes it.
        server.enqueue(MockResponse().setBody("""{"app_version":{"latest_version":"1.2","download_url":"$apkUrl"}}"""))
        System.setProperty("dorrorio.HEARTBEAT_URL", server.url("/heartbeat").toString())
        DorroRioHeartbeat.getInstance(context).registerDevice()
        // Idling lets the heartbeat's result post back to the main thread before the activity
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()
        return apkUrl
    }

    @Test
    fun newerVersionFromHeartbeatIsDownloadedAndForeignApkRefused() {
        val apkUrl = heartbeatOffersUpdate()

        val activity = Robolectric.buildActivity(UpdateActivity::class.java).setup().get()
        val status = activity.findViewById<TextView>(R.id.updateStatus)
        val action = activity.findViewById<Button>(R.id.updateActionButton)
        assertEquals("Update available!", status.text.toString())
        // The build under test reports 1.0 as its version; 1.2 comes from the heartbeat body
        // above.
        assertEquals("Current: 1.0\nLatest: 1.2", activity.findViewById<TextView>(R.id.updateVersionDetail).text.toString())

        action.performClick()
        assertEquals("Downloading update...", status.text.toString())
        val dm = context.getSystemService(DownloadManager::class.java)
        // Only one download was enqueued, so the first row of the unfiltered query is that
        // download.
        val id = dm.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        // The inner shadowOf finds the request by id, and the outer one exposes its uri and
        // destination.
        val request = shadowOf(shadowOf(dm).getRequest(id))
        assertEquals(apkUrl, request.uri.toString())

        // The file that arrives is not signed like the installed app: it is deleted, not installed.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        // Plain text cannot carry a signature that matches the app.
        val apk = File(request.destination.path!!).apply { parentFile!!.mkdirs(); writeText("not an apk") }
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Update rejected: signature mismatch", status.text.toString())
        assertFalse(apk.exists())
        // Null means no install screen was started.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    /** Back from the install-permission screen with the permission still refused, it offers a retry instead of reopening Settings. */
    @Test
    fun refusedInstallPermissionIsNotReopenedOnReturn() {
        heartbeatOffersUpdate()
        val controller = Robolectric.buildActivity(UpdateActivity::class.java).setup()
        val action = controller.get().findViewById<Button>(R.id.updateActionButton)
        action.performClick()
        val dm = context.getSystemService(DownloadManager::class.java)
        val id = dm.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        File(shadowOf(shadowOf(dm).getRequest(id)).destination.path!!).apply { parentFile!!.mkdirs(); writeText("apk") }

        // With the permission refused, the screen sends the user to the system's install settings.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Opening Install Settings...", controller.get().findViewById<TextView>(R.id.updateStatus).text.toString())
        // The settings intent is taken off the queue here, so the check after resuming sees only
        // new starts.
        assertNotNull(shadowOf(controller.get()).nextStartedActivity)

        // Pause and resume play the user's return from the settings screen.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
        assertTrue(action.isEnabled)
        // The button is left enabled as a retry, so the user chooses when to try again.
        assertEquals("Retry", action.text.toString())
    }
}

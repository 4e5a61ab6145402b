/*
 * Opens HomeActivity with a saved Xtream login and an update push already pending, then drives the
 * push dialog Home shows. The dialog's download goes to Robolectric's DownloadManager shadow: the
 * test marks the request successful, writes the expected file where needed and sends the
 * completion broadcast itself. It then checks the install step, both when the install permission
 * is granted and when it is refused and the user comes back. Frames are paused so idle() can end,
 * and the push manager is dropped around each test so it binds to that test's application.
 */
package com.dorrorio.app.start

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.widget.TextView
import com.dorrorio.app.DorroRioApplication
import com.dorrorio.app.HomeActivity
import com.dorrorio.app.R
import com.dorrorio.app.notification.PushNotificationDialogFragment
import com.dorrorio.app.notification.PushNotificationManager
import com.dorrorio.app.testutil.StandIn
import com.dorrorio.app.testutil.dropSingletons
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** A pending update push: Home shows its dialog, which downloads the APK and installs it through the FileProvider. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DorroRioApplication::class)
class PushDialogTest {

    /** FPSMonitor's frame callback re-posts itself each frame: frames wait for the clock, or idle() never ends. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** The push manager is a process singleton bound to the first test's application. */
    @Before @After
    fun dropSingletons() = dropSingletons(PushNotificationManager::class.java)

    /** Opens Home with a saved login and an update push waiting. */
    private fun homeWithUpdatePush(): ActivityController<HomeActivity> {
        // The login points at the StandIn server, so Home has a real server behind its saved
        // account.
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit()
            .putString("server_url", StandIn.start()).putString("username", StandIn.USER)
            .putString("password", StandIn.PASS).putString("login_type", "xtream").commit()
        // The action "update", together with a URL and a version, makes this an update push; the
        // shadow only records the URL and never fetches it.
        val push = JSONObject().put("title", "DorroRio 2.1").put("message", "Faster guide").put("action", "update")
            .put("download_url", "https://localhost/DorroRio.apk").put("version", "2.1")
        // Written straight into the push manager's preferences as the pending notification Home
        // looks for.
        PushNotificationManager.getInstance(app).prefs.edit().putString("pending_notification", push.toString()).commit()
        // Idling runs Home's posted work, which includes showing the dialog, before the controller
        // is returned.
        return Robolectric.buildActivity(HomeActivity::class.java).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    @Test
    fun updatePushDownloadsThenInstalls() {
        val app = RuntimeEnvironment.getApplication()
        val home = homeWithUpdatePush().get()
        // The dialog is found by the tag Home shows it under.
        val dialog = home.supportFragmentManager.findFragmentByTag("push_notification_dialog") as PushNotificationDialogFragment
        fun text(id: Int) = dialog.requireView().findViewById<TextView>(id).text.toString()
        // The title differs from the push's own title: an update push gets a title of the dialog's
        // choosing.
        assertEquals("🔄 Update Available", text(R.id.push_title))
        // Built from the push's "version" field.
        assertEquals("Version 2.1", text(R.id.push_version))
        assertEquals("Download Update", text(R.id.btn_action))
        assertEquals("Later", text(R.id.btn_dismiss))
        // Shown once: it now counts as shown, so neither the next heartbeat nor Home brings it back.
        assertEquals(null, PushNotificationManager.loadPendingNotification())

        dialog.actionButton.performClick()
        val downloads = app.getSystemService(DownloadManager::class.java)
        // The only download was enqueued by the click above, so the first row is its id.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(downloads).getRequest(id)
        assertEquals("https://localhost/DorroRio.apk", shadowOf(request).uri.toString())
        // Marked successful on the shadow, so the dialog's status query finds the download done.
        shadowOf(request).status = DownloadManager.STATUS_SUCCESSFUL
        // The dialog reads its file at this fixed name in the app's downloads directory.
        File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DorroRio-Update.apk").writeText("apk")
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        // The completion broadcast, with the id above, moves the dialog into its install stage.
        assertEquals("Download complete! Tap Install Update to proceed.", text(R.id.download_status))

        // The permission is granted, so the second click installs instead of asking for it.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        dialog.actionButton.performClick()
        val install = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The data is a content URI under the app's FileProvider authority.
        assertEquals("com.dorrorio.app.fileprovider", install.data?.authority)
    }

    /** Back from the install-permission screen with the permission still refused, the dialog waits instead of reopening it. */
    @Test
    fun refusedInstallPermissionIsNotReopenedOnReturn() {
        val app = RuntimeEnvironment.getApplication()
        val controller = homeWithUpdatePush()
        val dialog = controller.get().supportFragmentManager.findFragmentByTag("push_notification_dialog") as PushNotificationDialogFragment
        dialog.actionButton.performClick()
        val downloads = app.getSystemService(DownloadManager::class.java)
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        // Only the status is set; no file is written, because this test follows the permission
        // flow alone.
        shadowOf(shadowOf(downloads).getRequest(id)).status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()

        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        // With the permission refused, this click opens the permission screen.
        dialog.actionButton.performClick()
        // That start is taken off the queue here, so the check after resuming sees only new ones.
        assertNotNull(shadowOf(controller.get()).nextStartedActivity)
        controller.pause().resume()
        // Pause and resume play the return; 500 ms lets any delayed work on the main thread run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(null, shadowOf(controller.get()).nextStartedActivity)
        // The button stays enabled, leaving the next try to the user.
        assertTrue(dialog.actionButton.isEnabled)
    }
}

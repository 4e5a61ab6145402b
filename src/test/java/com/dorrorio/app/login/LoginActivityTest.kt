/*
 * Drives LoginActivity through its Xtream, VOD API, M3U URL and M3U file logins and its disclaimer
 * dialog, by typing into the real views and clicking the real buttons. Each test gets a fresh
 * activity from setUp and an address from StandIn.start(), and the prefs getter reads the same
 * "DorroRioPrefs" file the activity writes. Any click that starts network or file work is followed
 * by settle, which pumps the main looper until the matching loading flag clears and then moves the
 * clock past the redirect delay. Each test then checks the stored keys, the message text and the
 * Home intent with its flags.
 */
package com.dorrorio.app.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorrorio.app.DisclaimerDialogFragment
import com.dorrorio.app.HomeActivity
import com.dorrorio.app.LoginActivity
import com.dorrorio.app.R
import com.dorrorio.app.testutil.StandIn
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The four logins as a user runs them: fields, the stand-in server or a file, stored prefs, Home. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val base = StandIn.start()
    private lateinit var activity: LoginActivity
    /**
     * A getter rather than a stored value, so it always goes through the current activity and can
     * only be used after setUp has assigned it.
     */
    private val prefs get() = activity.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    /**
     * The !! makes a missing view id fail at once with a null pointer error instead of letting the
     * test run on to a misleading assertion.
     */
    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id)!!.setText(text)
    private fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()
    private fun message() = activity.findViewById<TextView>(R.id.tvMessage)!!.text.toString()

    /** The login's IO runs on a real thread: run the main looper until [busy] clears, then past the 1 s redirect. */
    private fun settle(busy: () -> Boolean) {
        // A 10 s wall-clock cap, so a loading flag that never clears ends the loop and the test
        // fails on its assertions instead of hanging.
        val end = System.currentTimeMillis() + 10_000
        while (busy() && System.currentTimeMillis() < end) {
            // idle runs whatever the IO thread has posted to the paused main looper so far, such
            // as the callback that clears the flag; the sleep then gives that thread time to post
            // more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The looper clock only moves when the test moves it, so without this 1 s step a delayed
        // redirect would never run and nextStartedActivity would be null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun assertOpenedHome() {
        // nextStartedActivity removes the intent it returns, so it can be read only once per
        // started activity.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component?.className)
        // An exact comparison, so any extra or missing flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    private fun xtreamLogin(user: String, pass: String) {
        type(R.id.etServerUrl, base.removePrefix("http://")) // stored with the scheme the readers use
        type(R.id.etUsername, user)
        type(R.id.etPassword, pass)
        click(R.id.btnLoginXtream)
        settle { activity.loading }
    }

    @Test
    fun xtreamLoginStoresCredentialsAndOpensHome() {
        xtreamLogin(StandIn.USER, StandIn.PASS)
        assertEquals(base, prefs.getString("server_url", null))
        assertEquals(StandIn.USER, prefs.getString("username", null))
        assertEquals(StandIn.PASS, prefs.getString("password", null))
        assertEquals("xtream", prefs.getString("login_type", null))
        assertOpenedHome()
    }

    @Test
    fun xtreamLoginEmptyOrRefusedStaysOnLogin() {
        // With every field empty the check fails at once, on the main thread, so no settle is
        // needed and the loading flag is never raised.
        click(R.id.btnLoginXtream)
        assertEquals("Please fill in all fields", message())
        assertFalse(activity.loading)

        // The same activity then runs a real refused login; after it the button must be enabled
        // again and nothing may have been stored or started.
        xtreamLogin(StandIn.USER, "wrong")
        assertEquals("Login failed. Check your username and password.", message())
        assertTrue(activity.btnLoginXtream.isEnabled)
        assertNull(prefs.getString("login_type", null))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun vodApiLoginStoresVodKeysAndOpensHome() {
        // This button switches to the VOD API form before its fields are typed; here the URL goes
        // in with its scheme and is stored exactly as typed.
        click(R.id.btnVodApi)
        type(R.id.etVodServerUrl, base)
        type(R.id.etVodUsername, StandIn.USER)
        type(R.id.etVodPassword, StandIn.PASS)
        click(R.id.btnLoginVodApi)
        settle { activity.loadingVodApi }
        assertEquals(base, prefs.getString("vod_api_url", null))
        assertEquals(StandIn.USER, prefs.getString("vod_api_username", null))
        assertEquals(StandIn.PASS, prefs.getString("vod_api_password", null))
        assertEquals("vod_api", prefs.getString("login_type", null))
        assertOpenedHome()
    }

    @Test
    fun m3uUrlLoginChecksThePlaylistThenStoresItsUrl() {
        click(R.id.btnM3uUrl)
        // The save box is checked first, and the same activity tries two URLs: a path that does
        // not return a playlist is refused with a message, then the playlist path is accepted and
        // stored.
        activity.btnSaveCredentialsM3uUrl.isChecked = true
        type(R.id.etM3uUrl, "$base/player_api.php")
        click(R.id.btnLoginM3uUrl)
        settle { activity.loadingM3uUrl }
        assertEquals("Invalid M3U playlist", message())
        assertNull(shadowOf(activity).nextStartedActivity)

        type(R.id.etM3uUrl, "$base/playlist.m3u")
        click(R.id.btnLoginM3uUrl)
        settle { activity.loadingM3uUrl }
        assertEquals("$base/playlist.m3u", prefs.getString("m3u_url", null))
        assertEquals("m3u_url", prefs.getString("login_type", null))
        assertOpenedHome()
    }

    /** Select file → fallback list → "Enter file path manually" → typed path → Load. */
    private fun loadTypedPath(path: String) {
        // The fallback list is expected to end with the manual entry, so clicking index size - 1
        // picks it; a change in item order would break this helper.
        click(R.id.btnSelectFile)
        val list = ShadowAlertDialog.getLatestAlertDialog()
        shadowOf(list).clickOnItem(shadowOf(list).items.size - 1)
        val manual = ShadowAlertDialog.getLatestAlertDialog()
        (shadowOf(manual).view as EditText).setText(path)
        manual.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // settle runs twice, so anything posted after the flag first clears gets a second round of
        // looper idling and a further 1 s of clock.
        settle { activity.loadingM3uFile }
        settle { activity.loadingM3uFile }
    }

    @Test
    fun m3uFileLoginReadsTheTypedPathAndStoresIt() {
        // Files go under the activity's cache directory, which the test can write to; mkdirs makes
        // the playlists folder before any file is created there.
        val dir = File(activity.cacheDir, "playlists").apply { mkdirs() }
        click(R.id.btnM3uFile)
        activity.btnSaveCredentialsM3uFile.isChecked = true

        loadTypedPath(File(dir, "missing.m3u").path)
        // A path that does not exist is reported with the path itself in the message.
        assertEquals("File not found: ${File(dir, "missing.m3u").path}", message())
        // "just text" lacks the #EXTM3U first line that good.m3u carries, and it is refused.
        loadTypedPath(File(dir, "bad.m3u").apply { writeText("just text") }.path)
        assertEquals("Invalid M3U file format", message())
        assertNull(shadowOf(activity).nextStartedActivity)

        val good = File(dir, "good.m3u").apply { writeText("#EXTM3U\n#EXTINF:-1,One\nhttp://localhost/1.ts\n") }
        loadTypedPath(good.path)
        assertEquals("good.m3u", activity.findViewById<TextView>(R.id.tvFileName)!!.text.toString())
        assertEquals("file://${good.path}", prefs.getString("m3u_url", null))
        assertEquals(good.readText(), prefs.getString("m3u_file_content", null))
        assertEquals("m3u_file", prefs.getString("login_type", null))
        assertOpenedHome()
    }

    @Test
    fun disclaimerDontShowAgainIsRemembered() {
        // After setup the disclaimer is showing as a fragment tagged "disclaimer".
        val dialog = activity.supportFragmentManager.findFragmentByTag("disclaimer") as DisclaimerDialogFragment
        dialog.requireView().findViewById<View>(R.id.checkBoxDontShow)!!.performClick()
        dialog.requireView().findViewById<View>(R.id.btnAgree)!!.performClick()
        // idle lets the dismiss transaction run before the fragment is looked up again.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("disclaimer"))

        // A second activity in the same test reads the same prefs, so a missing dialog there shows
        // the choice was stored.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(again.supportFragmentManager.findFragmentByTag("disclaimer"))
    }
}

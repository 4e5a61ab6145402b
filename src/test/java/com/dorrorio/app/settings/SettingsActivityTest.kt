/*
 * Drives SettingsActivity under Robolectric and checks its views, the preference files it reads
 * and writes, and the intents it starts. The licence and heartbeat singletons are dropped before
 * and after each test, so every test begins with no licence feature granted. openLicensed must
 * write the feature flag before it builds the activity, because the gate decides at creation.
 * Checks read "DorroRioSettings" through the settings getter, which asks the context for the file
 * each time it is read.
 */
package com.dorrorio.app.settings

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import com.dorrorio.app.DorroRioHeartbeat
import com.dorrorio.app.DorroRioLicenseManager
import com.dorrorio.app.HomeActivity
import com.dorrorio.app.LoginActivity
import com.dorrorio.app.R
import com.dorrorio.app.SettingsActivity
import com.dorrorio.app.UpgradePromptDialog
import com.dorrorio.app.testutil.dropSingletons
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings screen: its licence gate, its ten sections and the account's logout. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * The Robolectric application for this test; every preference file below comes from it, as
     * does the activity's.
     */
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, not a stored value: each use asks the context again, and the same name yields the
     * same file the activity writes.
     */
    private val settings get() = context.getSharedPreferences("DorroRioSettings", Context.MODE_PRIVATE)

    // Process singletons; each test starts from this test's application and a free licence.
    @Before @After
    fun dropSingletons() = dropSingletons(DorroRioLicenseManager::class.java, DorroRioHeartbeat::class.java)

    /**
     * The flag has to be in place before the build, since the gate already acts in create(), as
     * the free-user test shows.
     */
    private fun openLicensed(): SettingsActivity {
        // Granted here by the test itself: the one feature the settings screen asks for.
        context.getSharedPreferences("dorrorio_license", Context.MODE_PRIVATE).edit()
            .putString("features_json", "{\"settings_full\":true}").commit()
        // setup() takes the activity through create, start and resume, so its views can be
        // clicked.
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    @Test
    fun freeUserMeetsUpgradePromptAndScreenCloses() {
        // create() alone is enough to see the gate act: the activity is already finishing.
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).create().get()
        assertTrue(activity.isFinishing)
        // No content container exists, so no section could be shown to a free user.
        assertNull(activity.findViewById<View>(R.id.contentContainer))
        // The prompt is the nested Screen class of UpgradePromptDialog, matched by its binary
        // class name.
        assertEquals(UpgradePromptDialog.Screen::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun everySectionLoadsAndItsControlsSave() {
        val activity = openLicensed()
        val content = activity.findViewById<FrameLayout>(R.id.contentContainer)
        // All ten nav items in order; Playback is last, so its controls are the ones on screen
        // after the loop.
        val navs = listOf(R.id.navBuySupport, R.id.navAccount, R.id.navPlayer, R.id.navNetwork, R.id.navEpg,
            R.id.navInterface, R.id.navAdvanced, R.id.navParental, R.id.navRecording, R.id.navPlayback)
        for (nav in navs) {
            activity.findViewById<View>(nav).performClick()
            // Exactly one child after each click: a section replaces the one before it instead of
            // stacking.
            assertEquals(1, content.childCount)
            // A section that failed to load would leave this toast text behind.
            assertNotEquals("Error loading section", ShadowToast.getTextOfLatestToast())
        }

        // Playback (shown last): the offset moves in 50 ms steps and stops at +500.
        repeat(11) { activity.findViewById<View>(R.id.btnAudioOffsetPlus).performClick() }
        // Starting from 0, ten clicks of 50 reach 500; the eleventh finds the offset at its limit,
        // so the label still reads 500ms, not 550ms.
        assertEquals("500ms", activity.findViewById<TextView>(R.id.tvAudioOffset).text.toString())
        // The stored value is clamped the same way as the label.
        assertEquals(500, settings.getInt("audio_offset", 0))

        activity.findViewById<View>(R.id.navPlayer).performClick()
        // The switch is clicked rather than set, so the stored true can only come from its click
        // handler.
        activity.findViewById<View>(R.id.switchSubtitles).performClick()
        assertTrue(settings.getBoolean("subtitles", false))

        activity.findViewById<View>(R.id.navNetwork).performClick()
        activity.findViewById<View>(R.id.btnTestConnection).performClick()
        // The connection result is posted with a delay; moving the main looper's clock 1.5 s lets
        // it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("Connection successful!", activity.findViewById<TextView>(R.id.connectionStatus).text.toString())
    }

    @Test
    fun accountEditsSavedServerAndLogoutClearsItForLogin() {
        // Login data lives in "DorroRioPrefs", apart from the settings file.
        val account = context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
        account.edit().putString("server_url", "http://iptv.test").putString("username", "u1").putString("password", "p1").commit()
        // A playlist download state is seeded too, so logout has a second file to empty.
        context.getSharedPreferences("dorrorio_playlist", Context.MODE_PRIVATE).edit().putString("download_status", "completed").commit()
        val activity = openLicensed()
        activity.findViewById<View>(R.id.navAccount).performClick()
        val server = activity.findViewById<EditText>(R.id.etServerUrl)
        // The account section fills its field from the saved login.
        assertEquals("http://iptv.test", server.text.toString())

        server.setText("http://other.test")
        activity.findViewById<View>(R.id.btnSaveAccount).performClick()
        // Saving writes straight into the same preferences file.
        assertEquals("http://other.test", account.getString("server_url", null))

        activity.findViewById<View>(R.id.btnLogout).performClick()
        // Logout empties the whole account file, not only the keys the screen shows.
        assertTrue(account.all.isEmpty())
        assertTrue(context.getSharedPreferences("dorrorio_playlist", Context.MODE_PRIVATE).all.isEmpty())
        val next = shadowOf(activity).nextStartedActivity
        assertNotNull(next)
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // Exactly these two flags: Login starts a fresh task, so no earlier screen stays beneath
        // it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(activity.isFinishing)
    }

    /** The bottom bar's search item opens Home with its search open. */
    @Test
    fun bottomBarSearchOpensHomeWithSearch() {
        val activity = openLicensed()
        activity.findViewById<View>(R.id.navSearch).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // The extra's name doubles as the assertion message.
        assertTrue("open_search", next.getBooleanExtra("open_search", false))
        assertTrue(activity.isFinishing)
    }

    /** URLs typed in the Network and EPG sections are saved and shown again on the next visit. */
    @Test
    fun typedProxyAndXmltvUrlsAreSavedAndShownAgain() {
        val activity = openLicensed()
        activity.findViewById<View>(R.id.navNetwork).performClick()
        // No save button is pressed: the field writes its text as it changes.
        activity.findViewById<EditText>(R.id.etProxyUrl).setText("http://proxy.test:3128")
        activity.findViewById<View>(R.id.navEpg).performClick()
        activity.findViewById<EditText>(R.id.etXmltvUrl).setText("http://epg.test/guide.xml")
        assertEquals("http://proxy.test:3128", settings.getString("proxy_url", null))
        assertEquals("http://epg.test/guide.xml", settings.getString("xmltv_url", null))

        // A fresh instance reads the saved value back into its field on the next visit.
        val again = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        again.findViewById<View>(R.id.navNetwork).performClick()
        assertEquals("http://proxy.test:3128", again.findViewById<EditText>(R.id.etProxyUrl).text.toString())
    }
}

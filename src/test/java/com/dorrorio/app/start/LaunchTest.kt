/*
 * Walks the launcher path screen by screen. The test builds LogoActivity from a launcher intent
 * and waits for the intent it starts, then builds SplashActivity from that same intent and waits
 * again. launch returns where Splash goes, which depends on what was saved in "DorroRioPrefs"
 * beforehand.
 */
package com.dorrorio.app.start

import android.content.Context
import android.content.Intent
import com.dorrorio.app.DorroRioApplication
import com.dorrorio.app.LogoActivity
import com.dorrorio.app.SplashActivity
import com.dorrorio.app.testutil.settle
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** The launcher path: Logo → Splash → Login without a saved login, Home with one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DorroRioApplication::class)
class LaunchTest {

    /** FPSMonitor's frame callback re-posts itself each frame: frames wait for the clock, or idle() never ends. */
    @Before
    fun pauseFrames() = ShadowChoreographer.setPaused(true)

    /** Launches the app's launcher screen and returns the screen Splash opens at its end. */
    private fun launch(vararg saved: Pair<String, String>): String? {
        val context = RuntimeEnvironment.getApplication()
        // Each pair is written as a string; with no pairs the commit writes nothing, and earlier
        // keys in the file stay.
        context.getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE).edit()
            .apply { saved.forEach { (k, v) -> putString(k, v) } }.commit()
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(context, LogoActivity::class.java)
        val logo = Robolectric.buildActivity(LogoActivity::class.java, launcher).setup().get()
        // The clock moves 100 ms per turn so Logo's timed delay elapses; peek leaves the intent in
        // place for the next line to take.
        settle(step = Duration.ofMillis(100)) { shadowOf(logo).peekNextStartedActivity() != null }
        val toSplash = shadowOf(logo).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, toSplash.component?.className)
        // Built from the intent Logo started, so Splash receives whatever Logo put into it.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, toSplash).setup().get()
        settle(step = Duration.ofMillis(100)) { shadowOf(splash).peekNextStartedActivity() != null }
        // Null when Splash starts nothing.
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun withoutSavedLoginSplashOpensLogin() {
        assertEquals("com.dorrorio.app.LoginActivity", launch())
        // A server without a user is no Xtream login.
        assertEquals("com.dorrorio.app.LoginActivity", launch("server_url" to "http://localhost:1"))
    }

    @Test
    fun withSavedLoginSplashOpensHome() {
        // A server and a username together count as a saved Xtream login.
        assertEquals("com.dorrorio.app.HomeActivity", launch("server_url" to "http://localhost:1", "username" to "u"))
    }

    @Test
    fun withSavedPlaylistSplashOpensHome() {
        // A playlist URL alone, with no server or user, is enough for Home.
        assertEquals("com.dorrorio.app.HomeActivity", launch("m3u_url" to "http://localhost:1/list.m3u"))
    }
}

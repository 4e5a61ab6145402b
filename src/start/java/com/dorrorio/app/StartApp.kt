/*
 * Launches two Python scripts before any test runs and points the app's dorrorio.* system
 * properties at their ports, then walks the app from its launcher activity through every activity
 * it starts. startServers must finish before start runs, because the app reads the rewritten
 * properties. Every spawned process is kept in servers, and stopServers destroys them after the
 * class. Inside start, settle drives the main looper after each launch, and printTexts plus a
 * bitmap drawn from the decor view report the final screen.
 */
package com.dorrorio.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import java.io.File
import java.time.Duration
import java.util.Properties
import kotlin.concurrent.thread

/**
 * The README's start (`mvn -q -B -Pstart test`), host part only: starts the stand-in servers
 * stubs/server.py and stubs/heartbeat.py on free ports, points every `dorrorio.*` setting that
 * names their default ports at them, launches the app's launcher activity under Robolectric, lets
 * the main looper run and follows each activity the app starts, then prints the texts the last
 * screen shows and writes a PNG of it to start-screen.png in the build directory (target/).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = DorroRioApplication::class, qualifiers = "w960dp-h540dp-land-xhdpi")
class StartApp {

    companion object {
        /**
         * Holds every process standIn launched, so stopServers can destroy them even when a later
         * script fails to start.
         */
        private val servers = mutableListOf<Process>()

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Each call blocks until its script prints its first line, so the main script is
            // listening before the heartbeat script starts.
            val mainPort = standIn("stubs/server.py")
            val heartbeatPort = standIn("stubs/heartbeat.py")
            val settings = Properties()
            // The !! fails the setup at once if the properties resource is missing from the test
            // classpath.
            StartApp::class.java.getResourceAsStream("/com/dorrorio/app/security/runtime.properties")!!
                .use { settings.load(it) }
            for (name in settings.stringPropertyNames()) {
                val value = settings.getProperty(name)
                // For example, with mainPort 51234 a value ending in localhost:8089/api becomes
                // localhost:51234/api. A value naming both default ports has both rewritten.
                val local = value.replace("localhost:8089", "localhost:$mainPort")
                    .replace("localhost:8090", "localhost:$heartbeatPort")
                // Only values that changed are set, each under the name with a dorrorio. prefix.
                // Settings that name neither port get no system property.
                if (local != value) System.setProperty("dorrorio.$name", local)
            }
        }

        /** Starts one stand-in with `--port 0`; its first output line ends with the port. */
        private fun standIn(script: String): Int {
            // Port 0 lets the script pick a free port. Its stderr goes straight to the console,
            // while its stdout is read below.
            val process = ProcessBuilder("python3", script, "--port", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            // The process is recorded before its port is read, so a script that never reports a
            // port is still destroyed by stopServers.
            servers += process
            val out = process.inputStream.bufferedReader()
            // The regex takes the trailing digits and allows an optional slash and trailing
            // spaces, so a line ending in ":51234/" yields 51234. A closed stream (a null line) or
            // a line with no trailing number fails the setup.
            val port = Regex("(\\d+)/?\\s*$").find(out.readLine() ?: "")?.groupValues?.get(1)?.toInt()
                ?: error("$script did not start")
            // Drains the rest of the script's stdout in the background so a full pipe cannot stall
            // the script. The thread is a daemon, so it never keeps the JVM alive.
            thread(isDaemon = true) { out.forEachLine { } }
            println("$script listening on port $port")
            return port
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            // destroy asks each process to end and does not wait for it to exit.
            servers.forEach { it.destroy() }
        }
    }

    @Test
    fun start() {
        // FPSMonitor's frame callback re-posts itself each frame: frames wait for the clock, or idle() never ends.
        ShadowChoreographer.setPaused(true)
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity is the first MAIN/LAUNCHER match that the package manager finds
        // within the app's own package.
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // Copies the launcher intent and gives it an explicit component, so the first screen
        // receives the same action and category the system would send.
        var intent = Intent(launcher).setClassName(
            app, app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name
        )
        var activity: Activity
        // Each pass builds a screen and settles it, then takes the next started activity from that
        // screen or from the application. The loop stops when neither has one pending.
        while (true) {
            println("Screen: ${intent.component!!.shortClassName}")
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            // setup runs the activity through create, start, postCreate, resume and visible, so
            // the views are laid out before settle runs.
            activity = Robolectric.buildActivity(type, intent).setup().get()
            settle()
            // Screens started from the activity are checked before those started from the
            // application context. Only the first pending intent is taken, so a screen that starts
            // two activities is followed into the first one only.
            intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: break
        }

        println("Texts on ${activity.javaClass.simpleName}:")
        val root = activity.window.decorView
        printTexts(root)

        // The size comes from the decor view laid out by visible(). createBitmap throws if either
        // side is zero.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Robolectric's settings file lies in <build dir>/test-classes/com/android/tools/.
        val settingsFile = File(StartApp::class.java.getResource("/com/android/tools/test_config.properties")!!.toURI())
        // Five parentFile steps climb from test_config.properties past tools, android, com and
        // test-classes to the build directory.
        val png = File(settingsFile.parentFile.parentFile.parentFile.parentFile.parentFile, "start-screen.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen image: ${png.absolutePath}")
    }

    /** Runs the main looper through the screen's animations and delays, letting network threads answer. */
    private fun settle() {
        // 24 rounds of 250 ms advance the looper clock by six seconds in all. The 50 ms real
        // sleeps, 1.2 s in total, give background threads wall time to post their results.
        repeat(24) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            Thread.sleep(50)
        }
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any of its ancestors is not visible, so a hidden
        // branch is skipped whole.
        if (!view.isShown) return
        if (view is TextView) {
            // An EditText with blank text reports its hint instead. Any other TextView with blank
            // text prints nothing.
            val text = view.text?.toString().orEmpty().ifBlank {
                if (view is EditText) view.hint?.toString().orEmpty() else ""
            }
            if (text.isNotBlank()) println("  $text")
        }
        if (view is ViewGroup) {
            // Children are visited depth-first in child order, so the printed texts follow the
            // layout tree.
            for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
        }
    }
}

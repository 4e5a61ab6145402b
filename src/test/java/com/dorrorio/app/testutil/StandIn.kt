/*
 * start is synchronized and caches its URL, so repeated or concurrent callers share one server
 * process, and a shutdown hook destroys that process when the JVM exits. The account constants are
 * used as the login the tests save.
 */
package com.dorrorio.app.testutil

import java.io.File
import java.util.Properties

/**
 * The stand-in server of stubs/ (stubs/server.py) for tests: [start] runs it once per JVM on a free
 * port, points every `dorrorio.<NAME>` setting of runtime.properties at it and returns its base URL.
 * It serves the Xtream users below, the channels/movies/series of stubs/data/xtream.json, TMDB data,
 * KinoCheck, the backend POSTs, media and images (see README "Stand-in server").
 */
object StandIn {
    /** Active Xtream account. */
    const val USER = "tester"
    /**
     * The password paired with USER.
     */
    const val PASS = "secret1"
    /** Accounts the server answers with status Expired and Banned. */
    const val EXPIRED_USER = "lapsed"
    const val EXPIRED_PASS = "secret2"
    const val BANNED_USER = "banned"
    const val BANNED_PASS = "secret3"

    /**
     * Null until the first start; after that, start returns it without launching anything.
     */
    private var baseUrl: String? = null

    @Synchronized
    fun start(): String {
        baseUrl?.let { return it }
        // Walks up from the working directory until a folder holds stubs/server.py; first throws
        // if none does.
        val script = generateSequence(File("").absoluteFile) { it.parentFile }
            .map { File(it, "stubs/server.py") }.first { it.isFile }
        // Port 0 lets the server choose a free port; its stderr goes to the test's own stderr.
        val process = ProcessBuilder("python3", script.path, "--port", "0").redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // The first stdout line must name the port; if the process ends first, readLine returns
        // null and start fails.
        val firstLine = process.inputStream.bufferedReader().readLine()
            ?: error("stand-in server did not start")
        // For example, a line holding "localhost:54321" yields 54321; with no match, start fails
        // with the line itself as its message.
        val port = Regex("localhost:(\\d+)").find(firstLine)?.groupValues?.get(1) ?: error(firstLine)
        val settings = Properties().apply {
            StandIn::class.java.getResourceAsStream("/com/dorrorio/app/security/runtime.properties")!!.use { load(it) }
        }
        for (name in settings.stringPropertyNames()) {
            System.setProperty("dorrorio.$name", settings.getProperty(name).replace("localhost:8089", "localhost:$port"))
        }
        return "http://localhost:$port".also { baseUrl = it }
    }
}

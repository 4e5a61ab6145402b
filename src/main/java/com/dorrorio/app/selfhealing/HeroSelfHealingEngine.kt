/*
 * A main-thread watchdog for HeroSlideTrailerEngine: once a context is installed and start() runs,
 * two self-rescheduling runnables loop until stop(). Every 2 s the heartbeat reads the engine
 * state and, if the same state has lasted past that state's limit, forces it onward through host
 * callbacks or direct engine calls; on ticks with no state change it then checks free memory to
 * toggle lite mode. Every 8 s, while the WebView is visible and the engine is PLAYING, a
 * JavaScript probe asks for a reload if the WebView gives no reply within 3.5 s. noteStall() and
 * the counters feed a stall-flood reset and the health reports.
 */
package com.dorrorio.app.selfhealing

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.webkit.WebView
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.collections.ArrayDeque

/**
 * HeroSelfHealingEngine — Master self-healing coordinator
 */
object HeroSelfHealingEngine {

    private const val TAG = "HeroSelfHealingEngine"
    /**
     * Limits are only checked on heartbeat ticks, so an ADVANCING state seen at t=0 is acted on at
     * the first tick where the elapsed time exceeds 8000 ms, roughly 8 to 10 s later.
     */
    private const val HEARTBEAT_INTERVAL_MS        = 2_000L
    private const val HEARTBEAT_STALL_THRESHOLD_MS = 20_000L
    private const val MAX_ADVANCING_MS     = 8_000L
    private const val MAX_CROSSFADE_OUT_MS = 4_000L
    private const val MAX_CROSSFADE_IN_MS  = 5_000L
    private const val MAX_RECOVERING_MS    = 15_000L
    private const val MAX_BACKDROP_MS      = 30_000L
    private const val STATE_TIMEOUT_SAFETY_MS = 30_000L
    private const val MAX_STALLS_PER_WINDOW = 4
    private const val STALL_WINDOW_MS      = 60_000L
    private const val WEBVIEW_PROBE_INTERVAL_MS = 8_000L
    private const val WEBVIEW_PROBE_TIMEOUT_MS  = 3_500L
    /**
     * Both thresholds switch lite mode on in the same way; it switches off only above 60 MB (40 ×
     * 1.5), so readings between 40 and 60 MB leave it as it is.
     */
    private const val LOW_MEM_MB           = 40L
    private const val EMERGENCY_MEM_MB     = 20L

    /**
     * The host assigns these; a null callback is skipped, and any exception it throws is logged by
     * safely().
     */
    var heroRecoveryCallback:   (() -> Unit)? = null
    var fullResetCallback:     (() -> Unit)? = null
    var forceAdvanceCallback:  (() -> Unit)? = null
    var reloadWebViewCallback: (() -> Unit)? = null
    var liteModeCallback:      ((Boolean) -> Unit)? = null

    /**
     * Checked on entry to each tick and before reposting, so clearing it ends both loops even if a
     * tick is already queued.
     */
    @Volatile private var running   = false
    @Volatile private var startTimestamp = 0L
    @Volatile var liteMode: Boolean = false
        private set
    @Volatile private var installed = false
    /**
     * Weak references keep the engine from holding the WebView or context alive; once cleared, the
     * probe and the memory check quietly do nothing.
     */
    internal var trailerWebViewRef: WeakReference<WebView>? = null
    private var ctxRef: WeakReference<Context>? = null
    /**
     * Every tick and the stall-flood reset run on the main thread, which WebView calls such as
     * evaluateJavascript need.
     */
    internal val handler = Handler(Looper.getMainLooper())

    /**
     * Reset after every forced action, so the same action fires again only after another full
     * limit and not on the very next tick.
     */
    private val lastStateChangeMs = AtomicLong(0)
    private var lastSeenState     = ""
    /**
     * Times of recent noteStall() calls, oldest first, forming a 60-second sliding window.
     */
    private val stallTimestamps   = ArrayDeque<Long>()

    // Health report counters
    val totalStalls     = AtomicInteger(0)
    val totalErrors     = AtomicInteger(0)
    val totalRecoveries = AtomicInteger(0)
    val longestPlayMs   = AtomicLong(0L)

    private val heartbeatTick = object : Runnable {
        override fun run() {
            if (!running) return
            try {
                val now        = System.currentTimeMillis()
                val stateDelta = now - lastStateChangeMs.get()
                val currentState = HeroSlideTrailerEngine.getEngineState().name

                // A changed state only restarts the timer; no limit or memory check runs on that
                // tick.
                if (currentState != lastSeenState) {
                    lastSeenState = currentState
                    lastStateChangeMs.set(now)
                } else {
                    when (currentState) {
                        "ADVANCING" -> {
                            if (stateDelta > MAX_ADVANCING_MS) {
                                Log.w(TAG, "ADVANCING stuck ${stateDelta}ms → force advance")
                                lastStateChangeMs.set(now)
                                safely { forceAdvanceCallback?.invoke() }
                            }
                        }
                        "CROSSFADE_OUT", "COLLAPSING" -> {
                            if (stateDelta > MAX_CROSSFADE_OUT_MS) {
                                Log.w(TAG, "CROSSFADE_OUT stuck ${stateDelta}ms → force complete")
                                lastStateChangeMs.set(now)
                                safely { HeroSlideTrailerEngine.onCrossFadeOutComplete() }
                            }
                        }
                        "CROSSFADE_IN" -> {
                            if (stateDelta > MAX_CROSSFADE_IN_MS) {
                                Log.w(TAG, "CROSSFADE_IN stuck ${stateDelta}ms → force onCrossFadeInComplete")
                                lastStateChangeMs.set(now)
                                safely {
                                    // Feeds the engine a player-state event to move it out of a
                                    // stuck CROSSFADE_IN.
                                    HeroSlideTrailerEngine.onYouTubeStateChange(1)
                                }
                            }
                        }
                        "PLAYING", "EXPANDING" -> {
                            // Trailer is playing — only last-resort safety (5 min)
                            if (stateDelta > 300_000L) {
                                Log.w(TAG, "PLAYING state stuck ${stateDelta}ms → force advance (5min safety)")
                                lastStateChangeMs.set(now)
                                safely { forceAdvanceCallback?.invoke() }
                            }
                        }
                        "BACKDROP" -> {
                            // Prefer the hero recovery, fall back to a full reset
                            if (stateDelta > MAX_BACKDROP_MS) {
                                Log.w(TAG, "BACKDROP stuck ${stateDelta}ms → restart cycle")
                                lastStateChangeMs.set(now)
                                totalRecoveries.incrementAndGet()
                                // invoke() returns Unit, which is never null, so the full reset
                                // runs only when heroRecoveryCallback itself is null.
                                safely { heroRecoveryCallback?.invoke() ?: fullResetCallback?.invoke() }
                            }
                        }
                        "RECOVERING" -> {
                            if (stateDelta > MAX_RECOVERING_MS) {
                                Log.w(TAG, "RECOVERING stuck ${stateDelta}ms → force skip")
                                lastStateChangeMs.set(now)
                                safely { HeroSlideTrailerEngine.externalForceAdvance() }
                            }
                        }
                        // Legitimately idle states — no action needed
                        "IDLE", "MINI_PAUSED" -> { /* no-op */ }
                        else -> {
                            // Generic timeout safety for all other states
                            if (stateDelta > HEARTBEAT_STALL_THRESHOLD_MS) {
                                Log.w(TAG, "Heartbeat stall ${stateDelta}ms in $currentState → force advance")
                                lastStateChangeMs.set(now)
                                safely { forceAdvanceCallback?.invoke() }
                            }
                            // stateDelta keeps its value after the reset above, so one tick that
                            // sees more than 30 s (for example 32000 ms) runs both the force
                            // advance and the full reset; otherwise the 20 s advance restarts the
                            // timer first.
                            if (stateDelta > STATE_TIMEOUT_SAFETY_MS) {
                                Log.w(TAG, "State timeout safety ${stateDelta}ms in $currentState → full reset")
                                lastStateChangeMs.set(now)
                                totalRecoveries.incrementAndGet()
                                safely { fullResetCallback?.invoke() }
                            }
                        }
                    }
                    checkMemoryPressure()
                }
            } catch (e: Throwable) {
                Log.w(TAG, "heartbeat error: ${e.message}")
            } finally {
                // Reposting in finally keeps the loop alive after an exception in the checks.
                if (running) handler.postDelayed(this, HEARTBEAT_INTERVAL_MS)
            }
        }
    }

    private val webViewProbeTick = object : Runnable {
        override fun run() {
            if (!running) return
            try {
                val wv = trailerWebViewRef?.get()
                if (wv != null && wv.visibility == View.VISIBLE) {
                    val state = HeroSlideTrailerEngine.getEngineState()
                    if (state == HeroSlideTrailerEngine.EngineState.PLAYING) {
                        // A new flag for each probe; the callback sets it on any result, and a
                        // throwing evaluateJavascript also counts as a reply, so that failure
                        // never triggers a reload.
                        val responded = AtomicBoolean(false)
                        try {
                            wv.evaluateJavascript("(function(){return 1;})();") { responded.set(true) }
                        } catch (_: Throwable) { responded.set(true) }
                        // The timeout is not removed by stop(), so it rechecks running before
                        // reloading.
                        handler.postDelayed({
                            if (!responded.get() && running) {
                                Log.w(TAG, "WebView JS probe unresponsive → reloading")
                                totalRecoveries.incrementAndGet()
                                safely { reloadWebViewCallback?.invoke() }
                            }
                        }, WEBVIEW_PROBE_TIMEOUT_MS)
                    }
                }
            } catch (e: Throwable) {
                Log.w(TAG, "webViewProbe error: ${e.message}")
            } finally {
                if (running) handler.postDelayed(this, WEBVIEW_PROBE_INTERVAL_MS)
            }
        }
    }

    private fun checkMemoryPressure() {
        val ctx = ctxRef?.get() ?: return
        val am  = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return
        val mi  = ActivityManager.MemoryInfo()
        try { am.getMemoryInfo(mi) } catch (_: Throwable) { return }
        // Integer division by 1 MiB; for example, 30 MB turns lite mode on, 50 MB changes nothing
        // and 61 MB turns it off.
        val freeMb = mi.availMem / (1024 * 1024)
        when {
            freeMb < EMERGENCY_MEM_MB -> {
                if (!liteMode) {
                    liteMode = true
                    Log.w(TAG, "Low memory ($freeMb MB) → lite-mode ON")
                    safely { liteModeCallback?.invoke(true) }
                }
            }
            freeMb < LOW_MEM_MB -> {
                if (!liteMode) {
                    liteMode = true
                    Log.w(TAG, "Low memory ($freeMb MB) → lite-mode ON")
                    safely { liteModeCallback?.invoke(true) }
                }
            }
            freeMb > LOW_MEM_MB * 1.5 -> {
                if (liteMode) {
                    liteMode = false
                    Log.d(TAG, "Memory recovered ($freeMb MB) → lite-mode OFF")
                    safely { liteModeCallback?.invoke(false) }
                }
            }
        }
    }

    /**
     * Swallowing every Throwable keeps one failing callback from skipping the rest of a tick.
     */
    private inline fun safely(block: () -> Unit) {
        try { block() } catch (e: Throwable) { Log.w(TAG, "callback error: ${e.message}") }
    }

    /** Builds a health report string. */
    fun dumpHealthReport(): String {
        val sb = StringBuilder()
        val uptimeMs = System.currentTimeMillis() - startTimestamp
        sb.appendLine("HeroSelfHealingEngine Health Report:")
        sb.appendLine("  running        = $running")
        sb.appendLine("  liteMode       = $liteMode")
        sb.appendLine("  totalStalls    = ${totalStalls.get()}")
        sb.appendLine("  totalErrors    = ${totalErrors.get()}")
        sb.appendLine("  totalRecoveries= ${totalRecoveries.get()}")
        sb.appendLine("  uptimeMs       = $uptimeMs")
        sb.appendLine("  currentState   = $lastSeenState")
        sb.appendLine("  timeSinceStateMs = ${System.currentTimeMillis() - lastStateChangeMs.get()}")
        return sb.toString()
    }

    fun start() {
        // Does nothing before install() or start(context), or while already running.
        if (!installed || running) return
        running = true
        startTimestamp = System.currentTimeMillis()
        lastStateChangeMs.set(startTimestamp)
        // Seeding the current state stops the first tick from counting it as a change.
        lastSeenState = HeroSlideTrailerEngine.getEngineState().name
        // The first heartbeat comes after 2 s and the first probe after 8 s.
        handler.postDelayed(heartbeatTick, HEARTBEAT_INTERVAL_MS)
        handler.postDelayed(webViewProbeTick, WEBVIEW_PROBE_INTERVAL_MS)
        Log.d(TAG, "Started.")
    }
    /**
     * Stores only the application context when nothing is installed yet; with no WebView reference
     * the probe skips every round.
     */
    fun start(context: Context)   { if (!installed && ctxRef == null) { ctxRef = WeakReference(context.applicationContext); installed = true }; start() }
    /**
     * Replaces any earlier context and WebView and does not start the loops.
     */
    fun install(context: Context, trailerWebView: WebView) { ctxRef = WeakReference(context.applicationContext); trailerWebViewRef = WeakReference(trailerWebView); installed = true; Log.d(TAG, "Installed.") }

    /**
     * Queued ticks are removed, but the counters, stall window and lite mode are kept.
     */
    fun stop() {
        running = false
        handler.removeCallbacks(heartbeatTick)
        handler.removeCallbacks(webViewProbeTick)
        Log.d(TAG, "Stopped.")
    }

    /**
     * More than four stalls within 60 s trigger a full reset; with stalls at 0, 10, 20, 30 and 40
     * s, the fifth leaves five entries, so the window is cleared and the reset is posted to the
     * main thread.
     */
    fun noteStall() {
        totalStalls.incrementAndGet()
        val now = System.currentTimeMillis()
        stallTimestamps.addLast(now)
        while (stallTimestamps.isNotEmpty() && (now - stallTimestamps.first()) > STALL_WINDOW_MS) stallTimestamps.removeFirst()
        if (stallTimestamps.size > MAX_STALLS_PER_WINDOW) {
            Log.w(TAG, "Stall flood (${stallTimestamps.size} in 60s) → full reset")
            stallTimestamps.clear()
            totalRecoveries.incrementAndGet()
            handler.post { safely { fullResetCallback?.invoke() } }
        }
    }

    /**
     * Restarts the state timer straight away; the heartbeat compares this string with engine state
     * names, so any other value reads as a change on the next tick.
     */
    fun noteStateChange(newState: String) { lastStateChangeMs.set(System.currentTimeMillis()); lastSeenState = newState }
    fun recordError()  { totalErrors.incrementAndGet() }
    fun recordStall()  { noteStall() }
    /**
     * stalls is the number of stalls still inside the 60 s window, not totalStalls.
     */
    fun stats(): String = "running=$running liteMode=$liteMode stalls=${stallTimestamps.size} state=$lastSeenState sinceStateMs=${System.currentTimeMillis() - lastStateChangeMs.get()}"
}

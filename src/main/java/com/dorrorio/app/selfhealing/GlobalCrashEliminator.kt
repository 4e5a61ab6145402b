package com.dorrorio.app.selfhealing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * GlobalCrashEliminator — proactive crash-prevention layer.
 *
 * Targets four categories:
 *
 * 1. OOM Prevention  — monitors heap headroom via Runtime and triggers
 *                      GC hints and Glide memory-cache cleanup.
 * 2. ANR Detection   — watchdog thread measures main-thread lag by posting
 *                      pings to the main thread and logs warnings.
 * 3. Re-entrancy Guard — debounces rapid navigation requests.
 * 4. Lifecycle Monitor — tracks created / resumed Activities.
 *
 * Call GlobalCrashEliminator.install(application) once in Application.onCreate().
 */
object GlobalCrashEliminator {

    private const val TAG = "GlobalCrashEliminator"

    // ── Thresholds ────────────────────────────────────────────────────────────
    /** Free heap below which a GC hint is given. */
    private const val OOM_WARNING_THRESHOLD_MB  = 30L    // 30 MB
    /** Free heap below which we free resources aggressively. */
    private const val OOM_CRITICAL_THRESHOLD_MB = 10L    // 10 MB
    /** How often the ANR watchdog pings the main thread. */
    private const val MAIN_THREAD_PING_INTERVAL_MS = 3_000L
    /** If main thread hasn't responded within this window, log a warning. */
    private const val ANR_WARNING_THRESHOLD_MS  = 2_500L
    /** Minimum gap between two consecutive navigation calls (re-entrancy guard). */
    private const val MIN_NAVIGATE_GAP_MS       = 500L   // 500 ms

    // ── State ─────────────────────────────────────────────────────────────────
    private val isInstalled = AtomicBoolean(false)
    /**
     * Bound to the main looper, so everything posted through it runs on the main thread.
     */
    private val handler     = Handler(Looper.getMainLooper())

    private val crashesIntercepted  = AtomicInteger(0)
    private val oomWarnings         = AtomicInteger(0)
    private val anrWarnings         = AtomicInteger(0)
    private val reEntrancyBlocks    = AtomicInteger(0)
    private val activeNavigations   = AtomicInteger(0)
    private val lastNavigationTs    = AtomicLong(0L)

    /**
     * Written on the main thread by the ping and read on the detector thread, so it is volatile to
     * make the latest value visible across threads.
     */
    @Volatile
    private var lastMainThreadResponseMs = System.currentTimeMillis()
    @Volatile
    private var memoryMonitorRunnable: Runnable? = null
    private var mainThreadPingRunnable: Runnable? = null

    // ── Callbacks ─────────────────────────────────────────────────────────────
    var onCrashIntercepted: ((Throwable, Thread) -> Unit)? = null
    var onMemoryWarning: ((freeMb: Long) -> Unit)?          = null
    var onAnrWarning: ((lagMs: Long) -> Unit)?              = null

    // ── Activity stack (manual lifecycle watcher) ─────────────────────────────
    private val resumedActivities = mutableSetOf<String>()
    private val activityCreateTimes = HashMap<String, Long>()

    // ── Bootstrap ────────────────────────────────────────────────────────────

    /**
     * Install all protections.  Call once from Application.onCreate().
     */
    fun install(application: Application) {
        // getAndSet makes a repeat call a no-op. After shutdown the flag is false again, so a
        // later install runs every step again, including wrapping the current default handler and
        // registering another lifecycle callback.
        if (isInstalled.getAndSet(true)) {
            Log.d(TAG, "Already installed — skipping")
            return
        }

        appContext = application.applicationContext

        Log.i(TAG, "Installing GlobalCrashEliminator…")

        installUncaughtExceptionHandler()
        installActivityLifecycleMonitor(application)
        startMemoryMonitor(application)
        startAnrDetector()

        Log.i(TAG, "GlobalCrashEliminator ACTIVE — proactive crash prevention enabled")
    }

    // ── Global UncaughtExceptionHandler ──────────────────────────────────────

    private fun installUncaughtExceptionHandler() {
        // Captured before replacing it so that unrecognized throwables can still be passed down
        // the existing handler chain.
        val previous = Thread.getDefaultUncaughtExceptionHandler()

        // When attemptRecovery returns true on a thread other than the main thread, the previous
        // handler is never called, so default handling for that throwable is skipped. A throwable
        // on the main thread is always handed over, because its looper has already stopped. The
        // throwing thread has already unwound either way; this only decides whether the hand-off
        // happens.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            crashesIntercepted.incrementAndGet()
            Log.e(TAG, "CRASH INTERCEPTED on thread '${thread.name}': " +
                    "${throwable.javaClass.simpleName}: ${throwable.message}", throwable)

            // Notify listener
            try {
                // A failing listener is caught here so it cannot stop the recovery check or the
                // hand-off to the previous handler.
                onCrashIntercepted?.invoke(throwable, thread)
            } catch (e: Exception) {
                Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e)
            }

            // Attempt recovery for known non-fatal exceptions
            val recovered = attemptRecovery(throwable, thread)
            if (!recovered || thread === Looper.getMainLooper().thread) {
                // Hand over to the previous default handler
                previous?.uncaughtException(thread, throwable)
            }
        }
        Log.d(TAG, "UncaughtExceptionHandler installed")
    }

    private fun attemptRecovery(t: Throwable, thread: Thread): Boolean {
        return when {
            // Window token of a dead Activity
            t is WindowManager.BadTokenException -> {
                Log.w(TAG, "BadTokenException intercepted (Activity dead) — swallowed")
                true
            }
            // Matching is a case-sensitive substring test on the message, and a null message never
            // matches.
            t is IllegalArgumentException && (t.message?.contains("Fragment") == true ||
                    t.message?.contains("Can not perform this action") == true) -> {
                Log.w(TAG, "Fragment IllegalArgumentException intercepted — swallowed")
                true
            }
            // ConcurrentModificationException — log and swallow
            t is ConcurrentModificationException -> {
                Log.w(TAG, "ConcurrentModificationException intercepted — swallowed")
                true
            }
            // DeadObjectException
            t is DeadObjectException -> {
                Log.w(TAG, "DeadObjectException intercepted — swallowed")
                true
            }
            // CoroutineCancellationException — normal lifecycle cancellation, never crash
            t is CancellationException -> {
                Log.d(TAG, "CoroutineCancellationException intercepted — normal")
                true
            }
            // NullPointerException on background threads is swallowed;
            // on main thread it propagates normally
            t is NullPointerException && thread.name != "main" -> {
                Log.e(TAG, "Background NPE intercepted — swallowed (${t.message})")
                true
            }
            // IndexOutOfBoundsException on background threads is swallowed
            t is IndexOutOfBoundsException && thread.name != "main" -> {
                Log.e(TAG, "Background IndexOutOfBounds intercepted — swallowed")
                true
            }
            // Player / media related IllegalStateException — log and continue
            t is IllegalStateException && (
                t.message?.contains("released") == true ||
                t.message?.contains("SimpleExoPlayer") == true ||
                t.message?.contains("ExoPlayer") == true ||
                t.message?.contains("player") == true ||
                t.message?.contains("media") == true ||
                t.message?.contains("codec") == true ||
                t.message?.contains("surface") == true ||
                t.message?.contains("PlaybackException") == true
            ) -> {
                Log.e(TAG, "ExoPlayer IllegalStateException intercepted — swallowed: ${t.message}")
                true
            }
            else -> {
                // Unrecognized IllegalStateExceptions are only logged here; returning false passes
                // them to the previous handler.
                if (t is IllegalStateException) {
                    Log.e(TAG, "IllegalStateException NOT recovered (unrecognized): ${t.message ?: ""}")
                }
                false
            }
        }
    }

    // ── Memory Monitor ───────────────────────────────────────────────────────

    @Volatile
    private var appContext: Context? = null

    private fun startMemoryMonitor(application: Application) {
        // Removes any runnable that is still pending so that a second start never leaves two
        // monitor loops rescheduling themselves.
        memoryMonitorRunnable?.let { handler.removeCallbacks(it) }
        val runnable = object : Runnable {
            override fun run() {
                // The flag is checked both before and after the check so that a shutdown during
                // checkMemoryPressure stops the loop from rescheduling.
                if (!isInstalled.get()) return
                checkMemoryPressure(application)
                if (isInstalled.get()) {
                    handler.postDelayed(this, 8_000L)   // check every 8 seconds
                }
            }
        }
        memoryMonitorRunnable = runnable
        // The first check runs 10 s after install, and each later check runs 8 s after the
        // previous one finishes.
        handler.postDelayed(runnable, 10_000L)  // first check after 10 seconds
        Log.d(TAG, "Memory monitor started")
    }

    private fun checkMemoryPressure(context: Context) {
        val runtime  = Runtime.getRuntime()
        // Free heap is maxMemory minus the heap in use (totalMemory - freeMemory). For example,
        // with a 256 MB max, 200 MB total and 20 MB free, that gives 256 - 180 = 76 MB. Integer
        // division rounds down to whole MB.
        val freeMb   = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1_048_576L

        when {
            // The critical branch must come before the warning branch, because every value under
            // 10 MB is also under 30 MB. If they were swapped, cache eviction would never run.
            freeMb < OOM_CRITICAL_THRESHOLD_MB -> {
                oomWarnings.incrementAndGet()
                Log.e(TAG, "CRITICAL MEMORY: ${freeMb}MB free — emergency GC + cache eviction")
                Runtime.getRuntime().gc()
                // Glide memory cache clear
                try {
                    // This always runs on the main thread because it is reached only from a
                    // runnable posted to the main-looper handler, and Glide requires clearMemory
                    // on the main thread.
                    Glide.get(context).clearMemory()
                } catch (e: Exception) { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e) }
                onMemoryWarning?.invoke(freeMb)
            }
            freeMb < OOM_WARNING_THRESHOLD_MB -> {
                oomWarnings.incrementAndGet()
                Log.w(TAG, "LOW MEMORY WARNING: ${freeMb}MB free — suggesting GC")
                Runtime.getRuntime().gc()
                onMemoryWarning?.invoke(freeMb)
            }
        }
    }

    // ── ANR Detector ────────────────────────────────────────────────────────

    private fun startAnrDetector() {
        // The thread is a daemon so it never keeps the process alive. It runs at minimum priority
        // so that it competes little with UI work.
        val thread = Thread { runAnrLoop() }
        thread.name     = "GlobalCrashEliminator-ANR-Detector"
        thread.isDaemon = true
        thread.priority = Thread.MIN_PRIORITY
        thread.start()
        Log.d(TAG, "ANR detector started")
    }

    private fun runAnrLoop() {
        // The loop exits only on its next iteration after shutdown, so it can run up to one more
        // sleep interval.
        while (isInstalled.get()) {
            // Post a lightweight ping to the main thread; the check after the sleep measures how
            // long it took to run
            val pingPostedMs = System.currentTimeMillis()
            handler.post { lastMainThreadResponseMs = System.currentTimeMillis() }

            try {
                SystemClock.sleep(MAIN_THREAD_PING_INTERVAL_MS)
            } catch (e: Throwable) { Log.w("GlobalCrashEliminator", "ANR detector sleep failed", e) }

            val now = System.currentTimeMillis()
            val responseMs = lastMainThreadResponseMs
            val lagMs = if (responseMs >= pingPostedMs) responseMs - pingPostedMs else now - pingPostedMs
            if (lagMs > ANR_WARNING_THRESHOLD_MS) {
                anrWarnings.incrementAndGet()
                Log.w(TAG, "ANR WARNING: Main thread unresponsive for ${lagMs}ms")
                onAnrWarning?.invoke(lagMs)
            }
        }
    }

    // ── Lifecycle Monitor ────────────────────────────────────────────────────

    private fun installActivityLifecycleMonitor(application: Application) {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                // Entries are keyed by simple class name, so two live instances of the same
                // Activity class share one entry, and pausing either one removes it.
                resumedActivities.add(activity.javaClass.simpleName)
                activeNavigations.set(0)   // reset navigation guard on resume
                Log.d(TAG, "Activity resumed: ${activity.javaClass.simpleName} (resumed=${resumedActivities.size})")
            }

            override fun onActivityPaused(activity: Activity) {
                resumedActivities.remove(activity.javaClass.simpleName)
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityCreateTimes[activity.javaClass.simpleName] = System.currentTimeMillis()
                Log.d(TAG, "Activity created: ${activity.javaClass.simpleName}")
            }

            override fun onActivityDestroyed(activity: Activity) {
                resumedActivities.remove(activity.javaClass.simpleName)
                activityCreateTimes.remove(activity.javaClass.simpleName)
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        Log.d(TAG, "Activity lifecycle monitor installed")
    }

    // ── Re-entrancy Guards ───────────────────────────────────────────────────

    /**
     * Call before any Activity navigation.
     * Returns false (and logs) if navigation was requested too soon after
     * the previous one.
     */
    fun guardNavigation(): Boolean {
        val now     = System.currentTimeMillis()
        // Until the first allowed call, lastNavigationTs is 0, so the first call always passes.
        val sinceLast = now - lastNavigationTs.get()
        // A blocked call does not update the timestamp, so repeated taps do not extend the window.
        // For example, with the last navigation at t=1000, calls at 1300 and 1400 are blocked and
        // a call at 1500 passes.
        if (sinceLast < MIN_NAVIGATE_GAP_MS) {
            reEntrancyBlocks.incrementAndGet()
            Log.w(TAG, "Navigation blocked — too soon after last navigate (${sinceLast}ms < ${MIN_NAVIGATE_GAP_MS}ms)")
            return false
        }
        lastNavigationTs.set(now)
        return true
    }

    /**
     * Wrap any Activity-level operation that must not run on a destroyed Activity.
     * Returns false (and logs) if the Activity is null, finishing or destroyed.
     */
    fun guardActivity(activity: Activity?): Boolean {
        // The checks run in order null, finishing, destroyed, and the first failure returns false.
        if (activity == null) {
            Log.w(TAG, "guardActivity: null Activity — blocked")
            return false
        }
        if (activity.isFinishing) {
            Log.w(TAG, "guardActivity: Activity is finishing — blocked (${activity.javaClass.simpleName})")
            return false
        }
        if (activity.isDestroyed) {
            Log.w(TAG, "guardActivity: Activity is destroyed — blocked (${activity.javaClass.simpleName})")
            return false
        }
        return true
    }

    /**
     * Safely post an operation to the main thread, auto-catching exceptions.
     */
    fun safePost(delayMs: Long = 0L, block: () -> Unit) {
        try {
            // A delay of 0 or less posts immediately. Only Exception is caught, so an Error thrown
            // by block still propagates on the main thread.
            if (delayMs > 0) handler.postDelayed({
                try {
                    block()
                } catch (e: Exception) {
                    Log.w(TAG, "safePost delayed: ${e.message}")
                }
            }, delayMs)
            else             handler.post {
                try {
                    block()
                } catch (e: Exception) {
                    Log.w(TAG, "safePost: ${e.message}")
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "safePost outer: ${e.message}")
        }
    }

    /**
     * Safely run on the UI thread.
     * If already on main thread, runs immediately. Otherwise posts and
     * re-checks the Activity before running.
     * Catches all exceptions.
     */
    fun safeRunOnUiThread(activity: Activity?, block: () -> Unit) {
        if (!guardActivity(activity)) return
        // On the main thread the block runs inline, so there is no queue delay and no second
        // Activity check.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            try {
                block()
            } catch (e: Exception) {
                Log.w(TAG, "safeRunOnUiThread: exception swallowed: ${e.message}", e)
            }
        } else {
            handler.post {
                // The Activity may have finished between posting and running, so it is checked
                // again before block runs.
                if (!guardActivity(activity)) return@post
                try {
                    block()
                } catch (e: Exception) {
                    Log.w(TAG, "safeRunOnUiThread (posted): exception swallowed: ${e.message}", e)
                }
            }
        }
    }

    /**
     * Sets the visibility only if it differs, catching any exception.
     */
    fun safeSetVisibility(view: android.view.View?, visibility: Int) {
        if (view == null) return
        try {
            if (view.visibility != visibility) view.visibility = visibility
        } catch (e: Exception) {
            Log.w(TAG, "safeSetVisibility: ${e.message}")
        }
    }

    // ── Statistics & Diagnostics ──────────────────────────────────────────────

    /**
     * Returns a snapshot string of all tracked metrics.
     */
    fun dumpStats(): String = buildString {
        appendLine("GlobalCrashEliminator Stats:")
        appendLine("  installed          = ${isInstalled.get()}")
        appendLine("  crashesIntercepted = ${crashesIntercepted.get()}")
        appendLine("  oomWarnings        = ${oomWarnings.get()}")
        appendLine("  anrWarnings        = ${anrWarnings.get()}")
        appendLine("  reEntrancyBlocks   = ${reEntrancyBlocks.get()}")
        appendLine("  resumedActivities  = ${resumedActivities.joinToString()}")
        val runtime  = Runtime.getRuntime()
        // Same free-heap formula as checkMemoryPressure: maxMemory minus the heap in use, rounded
        // down to MB.
        val freeMb   = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1_048_576
        appendLine("  freeMemoryMb       = $freeMb")
        appendLine("  mainThreadLagMs    = ${System.currentTimeMillis() - lastMainThreadResponseMs}")
    }

    /**
     * Safely notify an adapter's data set change.
     *
     * If the RecyclerView is currently computing a layout we defer with post{}.
     * Each call is wrapped in try/catch so a single bad adapter never propagates.
     *
     * @param recyclerView The RecyclerView owning the adapter.
     * @param adapter      The adapter to notify.
     */
    fun safeNotifyAdapter(recyclerView: RecyclerView?, adapter: RecyclerView.Adapter<*>?) {
        if (recyclerView == null || adapter == null) return
        // RecyclerView throws IllegalStateException if notified while it is computing a layout.
        // Posting defers the call until the current layout pass has finished.
        if (recyclerView.isComputingLayout) {
            recyclerView.post {
                try {
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    Log.w(TAG, "safeNotifyAdapter (deferred): ${e.message}")
                }
            }
        } else {
            try {
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                Log.w(TAG, "safeNotifyAdapter: ${e.message}")
            }
        }
    }

    // ── Additional Protection Methods ─────────────────────────────────────────

    /**
     * Shut down GlobalCrashEliminator.
     * Cancels the memory monitor and clears [appContext], preventing any further
     * periodic work from firing.
     */
    fun shutdown() {
        // The flag is cleared first so that a monitor run already in progress will not re-post
        // itself, and the ANR loop ends after its current sleep. The uncaught-exception handler
        // and the lifecycle callbacks stay registered.
        isInstalled.set(false)
        memoryMonitorRunnable?.let { handler.removeCallbacks(it) }
        memoryMonitorRunnable = null
        appContext = null
        Log.d(TAG, "GlobalCrashEliminator shutdown — monitor callbacks cleared")
    }

    /**
     * Central safety gate — call before any non-trivial operation on a given
     * [activity] context to verify the system is in a good state.
     *
     * Checks performed in order:
     * 1. Critical memory (OOM risk)
     * 2. Main-thread lag (potential ANR)
     * 3. Activity lifecycle state (finishing / destroyed)
     *
     * @param activity The Activity to validate, or null to skip that check.
     * @return false if any check signals the operation is unsafe; true otherwise.
     */
    fun isSafeToProceed(activity: Activity? = null): Boolean {
        // Memory check
        val runtime = Runtime.getRuntime()
        val freeMb  = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1_048_576L
        // Critical memory returns false and also hints a GC. Main-thread lag further down only
        // logs and never blocks.
        if (freeMb < OOM_CRITICAL_THRESHOLD_MB) {
            Log.e(TAG, "isSafeToProceed=FALSE: critical memory ${freeMb}MB")
            Runtime.getRuntime().gc()
            return false
        }

        // Main-thread lag check
        val now   = System.currentTimeMillis()
        val lagMs = now - lastMainThreadResponseMs
        if (lagMs > ANR_WARNING_THRESHOLD_MS) {
            // Warn but don't block
            Log.w(TAG, "isSafeToProceed=WARNING: main thread lag ${lagMs}ms")
        }

        // Activity guard
        if (activity != null && !guardActivity(activity)) {
            Log.w(TAG, "isSafeToProceed=FALSE: Activity not safe")
            return false
        }

        return true
    }

    /**
     * Safe [LayoutInflater.inflate] replacement that catches any
     * [Exception] rather than crashing.
     * Returns null if inflation fails.
     */
    fun safeInflate(
        inflater: LayoutInflater,
        layoutId: Int,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): android.view.View? {
        // Returns null instead of throwing for any Exception. Errors such as OutOfMemoryError are
        // not caught.
        return try {
            inflater.inflate(layoutId, parent, attachToParent)
        } catch (e: Exception) {
            Log.e(TAG, "safeInflate: failed to inflate $layoutId — ${e.message}")
            null
        }
    }

}

/*
 * Decides whether the app should be locked by comparing a fresh status from BlockStatusChecker
 * with the last state stored in private preferences, then launches the block screen or queues a
 * one-time "access restored" dialog. Every trigger funnels into performCheck: a check at start, a
 * 3-second coroutine loop, each activity resume, and a periodic WorkManager job. The triggers
 * share the stored flags, a counter of started activities that drives isForeground, and a
 * reference to the last resumed activity that decides where UI may appear. start must be called
 * once with the Application. It sets the context the loop needs and registers the lifecycle
 * callbacks that feed the counter and the activity reference.
 */
package com.dorrorio.app.security

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters

import com.dorrorio.app.BlockedScreenActivity
import com.dorrorio.app.network.BlockStatusChecker
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerManager

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * BlockEnforcementEngine — real-time device blocking.
 *
 * DETECTION STRATEGY (3 layers):
 *
 * Layer 1 — Foreground Poll (3s, only when app is visible)
 *   - Uses isForeground flag so nothing is polled in background
 *   - Detects: newly blocked AND newly unblocked
 *
 * Layer 2 — Activity Resume Check (immediate)
 *   - Every time an activity resumes, a single immediate backend check runs
 *   - This catches blocks that happened while the app was in background
 *
 * Layer 3 — WorkManager Periodic (15 min, network required)
 *
 * UNBLOCK FLOW:
 *   1. Detection fires (any layer) → was_blocked flips true→false in prefs
 *   2. One-time flag `unblock_message_pending = true` is stored in prefs
 *   3. The message is shown right away if an activity is in the foreground,
 *      otherwise on the next resume
 *   4. The flag is cleared before showing, so the message appears once
 *
 * BLOCK FLOW:
 *   1. Detection fires → blocked newly detected
 *   2. `was_blocked = true` stored in prefs
 *   3. BlockedScreenActivity launched (guarded by blockScreenLaunched)
 *
 * If the backend is unreachable → fail-open, no state change.
 */
object BlockEnforcementEngine {

    private const val TAG               = "BlockEnforcement"
    /**
     * Stored values persist across process restarts, so a block detected earlier is still known
     * after the app is killed.
     */
    private const val PREFS_NAME        = "BlockEnforcementPrefs"
    private const val KEY_WAS_BLOCKED   = "was_blocked"
    private const val KEY_UNBLOCK_MESSAGE_PENDING = "unblock_message_pending"  // true = show once

    /**
     * The loop sleeps this long after every pass, checked or not, so calls come no faster than one
     * per 3 s plus the time of the call itself.
     */
    private const val FOREGROUND_POLL_INTERVAL_MS = 3_000L
    private const val WORKER_INTERVAL_MINUTES     = 15L
    /**
     * The unique name lets repeated calls to start update the one job instead of adding copies.
     */
    private const val WORKER_UNIQUE_NAME          = "dorrorio_block_enforcement_worker"

    /**
     * Set to true by the first launchBlockedScreen call, after which every later launch is skipped
     * while it stays true. It is public, so it is visible outside the engine.
     */
    val blockScreenLaunched = AtomicBoolean(false)  // One-time block screen guard

    private val started      = AtomicBoolean(false)
    /**
     * Null until start runs; the foreground loop skips its check while this is null.
     */
    private val appContextRef = AtomicReference<Context?>(null)
    /**
     * Holds the last resumed activity. It is cleared on destroy only when that same instance is
     * destroyed.
     */
    private val currentActivityRef = AtomicReference<Activity?>(null)
    private var foregroundJob: Job? = null
    /**
     * Counts started-but-not-stopped activities and is changed only from the lifecycle callbacks.
     */
    private var startedActivityCount = 0
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the scope, which would also
     * end the foreground loop.
     */
    private val scope    = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * performCheck runs on an IO thread, so dialogs are posted through this handler to the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private val isForeground = AtomicBoolean(false)

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Reads only the stored flag, with no network call, so it reflects the last check that got a
     * status.
     */
    fun isLocallyMarkedBlocked(context: Context): Boolean =
        prefs(context).getBoolean(KEY_WAS_BLOCKED, false)

    /**
     * The activity is recorded before the check is launched so a block found by that check can see
     * the current screen when it decides whether to relaunch.
     */
    fun onActivityResumed(activity: Activity) {
        currentActivityRef.set(activity)
        showPendingUnblockMessageIfAny(activity)
        // Immediate check so we catch blocks that happened while backgrounded
        scope.launch { performCheck(activity.applicationContext, "activity_resumed") }
    }

    fun start(application: Application) {
        // compareAndSet makes a second call return before it registers callbacks or starts a
        // second loop.
        if (!started.compareAndSet(false, true)) {
            Log.d(TAG, "Engine already started")
            return
        }
        appContextRef.set(application.applicationContext)
        Log.i(TAG, "═══════════════════════════════════════════════════")
        Log.i(TAG, "Starting BlockEnforcementEngine")
        Log.i(TAG, "  foreground poll: 3s")
        Log.i(TAG, "  worker interval: ${WORKER_INTERVAL_MINUTES}min")
        Log.i(TAG, "═══════════════════════════════════════════════════")

        // Track foreground/background and activity resumes
        application.registerActivityLifecycleCallbacks(LifecycleTracker())

        // Layer 1 + Layer 3 kick off
        scope.launch {
            // Failures are only logged here; a failed startup check changes no stored state.
            try { performCheck(application.applicationContext, "startup_immediate") }
            catch (e: Throwable) { Log.w(TAG, "Startup immediate check failed: ${e.message}") }
        }
        // The loop starts even when no activity is visible yet and idles until isForeground turns
        // true.
        startForegroundLoop()
        schedulePeriodicWorker(application)
    }

    private fun startForegroundLoop() {
        // Cancel any previous loop before starting a new one
        foregroundJob?.cancel()
        foregroundJob = scope.launch {
            var firstPollDone = false
            while (isActive) {
                try {
                    val context = appContextRef.get()
                    if (context != null && isForeground.get()) {
                        // The label changes only after performCheck returns, so a pass that throws
                        // is still reported as foreground_first on the next try.
                        val trigger = if (!firstPollDone) "foreground_first" else "foreground_loop"
                        performCheck(context, trigger)
                        firstPollDone = true
                    }
                } catch (e: Throwable) {
                    Log.w(TAG, "foreground loop error: ${e.message}")
                }
                // The delay is outside the try, so cancelling the job during the sleep ends the
                // loop. Errors inside the try are logged, and polling continues.
                delay(FOREGROUND_POLL_INTERVAL_MS)
            }
        }
    }

    private fun schedulePeriodicWorker(context: Context) {
        try {
            // With this constraint WorkManager holds the job until a network connection exists, so
            // the job does not run while offline.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            // 15 minutes is the shortest interval WorkManager accepts for periodic work.
            val request = PeriodicWorkRequest.Builder(
                BlockEnforcementWorker::class.java, WORKER_INTERVAL_MINUTES, TimeUnit.MINUTES
            ).setConstraints(constraints).build()

            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                WORKER_UNIQUE_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request
            )
            Log.i(TAG, "Periodic worker scheduled (every ${WORKER_INTERVAL_MINUTES}min)")
        } catch (e: Throwable) {
            // A scheduling failure only loses the periodic layer; the loop and resume checks still
            // run.
            Log.w(TAG, "Failed to schedule periodic worker: ${e.message}")
        }
    }

    // ── Core check ─────────────────────────────────────────────────────────
    // Called from all 3 layers.

    internal suspend fun performCheck(context: Context, trigger: String) {
        // Outcome by stored flag and backend answer: false and blocked stores true and launches
        // the block screen; true and blocked may relaunch it; true and not blocked stores false
        // and queues the message; false and not blocked does nothing.
        val prefs = prefs(context)
        // The default is false, so a device with no stored state is treated as not blocked.
        val wasBlocked = prefs.getBoolean(KEY_WAS_BLOCKED, false)

        Log.d(TAG, "CHECK[$trigger] wasBlocked=$wasBlocked — calling backend…")

        // An exception is mapped to null so it takes the same no-change path as an unreachable
        // backend.
        val status = try {
            BlockStatusChecker.check(context)
        } catch (e: Throwable) {
            Log.w(TAG, "CHECK[$trigger] exception: ${e.message}")
            null
        }

        // Always update last-check timestamp
        prefs.edit().putLong("last_check_time", System.currentTimeMillis()).apply()

        when {
            // ── Backend unreachable → fail-open, no state change ──────────
            status == null -> {
                Log.d(TAG, "CHECK[$trigger] backend unreachable — fail-open, no state change")
            }

            // ── Currently blocked ─────────────────────────────────────────
            status.blocked && !wasBlocked -> {
                Log.w(TAG, "CHECK[$trigger] 🚫 DEVICE NEWLY BLOCKED — launching BlockedScreenActivity")
                // The pending message is cleared here so an unblock notice left from an earlier
                // cycle is not shown after a new block.
                prefs.edit()
                    .putBoolean(KEY_WAS_BLOCKED, true)
                    .putBoolean(KEY_UNBLOCK_MESSAGE_PENDING, false)
                    .apply()
                // This runs on an IO thread with the application context, which is why the launch
                // relies on FLAG_ACTIVITY_NEW_TASK.
                launchBlockedScreen(context, status.message, status.adminContact)
            }
            status.blocked && wasBlocked -> {
                // Already blocked — only re-launch if BlockedScreenActivity is NOT currently visible
                val currentUiFix2 = currentActivityRef.get()
                // This is an exact class match, so a subclass of BlockedScreenActivity would not
                // count as the block screen.
                val blockedScreenVisible = currentUiFix2?.javaClass == BlockedScreenActivity::class.java
                // A relaunch needs a recorded activity that is still alive and is not the block
                // screen. Even then launchBlockedScreen does nothing while blockScreenLaunched is
                // true.
                if (currentUiFix2 != null && !blockedScreenVisible && !currentUiFix2.isFinishing && !currentUiFix2.isDestroyed) {
                    Log.d(TAG, "CHECK[$trigger] still blocked — re-enforcing")
                    launchBlockedScreen(context, status.message, status.adminContact)
                } else {
                    Log.d(TAG, "CHECK[$trigger] still blocked — screen showing or transition in progress, skipping")
                }
            }

            // ── Newly unblocked ───────────────────────────────────────────
            !status.blocked && wasBlocked -> {
                Log.i(TAG, "CHECK[$trigger] ✅ DEVICE JUST UNBLOCKED — marking for one-time message")
                // Both flags are written in one apply, so anyone reading the preferences sees them
                // change together.
                prefs.edit()
                    .putBoolean(KEY_WAS_BLOCKED, false)
                    .putBoolean(KEY_UNBLOCK_MESSAGE_PENDING, true)
                    .apply()
                // Show message right now if we have an active foreground activity
                val activity = currentActivityRef.get()
                // The dialog is posted only while the app is in the foreground. Otherwise the
                // pending flag waits for the next resume.
                if (activity != null && isForeground.get()) {
                    mainHandler.post { showPendingUnblockMessageIfAny(activity) }
                }
                // Otherwise it will be shown on next onResume
            }

            // ── Still clear → nothing to do ───────────────────────────────
            else -> {
                Log.d(TAG, "CHECK[$trigger] not blocked — OK")
            }
        }
    }

    // ── Unblock message ────────────────────────────────────────────────────

    private fun showPendingUnblockMessageIfAny(activity: Activity) {
        // This is called on the main thread: directly from a resume, or through the handler post
        // in performCheck.
        val prefs = prefs(activity)
        if (!prefs.getBoolean(KEY_UNBLOCK_MESSAGE_PENDING, false)) return

        // The flag is cleared before the block-screen check, so a pending message that meets
        // BlockedScreenActivity is used up without being shown.
        Log.i(TAG, "Showing one-time UNBLOCK message")
        // Clear the flag before showing so the message appears only once
        prefs.edit().putBoolean(KEY_UNBLOCK_MESSAGE_PENDING, false).apply()

        // Don't show the unblock message on BlockedScreenActivity
        if (activity::class.java == BlockedScreenActivity::class.java) return

        try {
            // The dialog is deferred to a later main-loop pass, and the activity may finish in
            // between, which is why showUnblockDialog checks its state again.
            mainHandler.post { showUnblockDialog(activity) }
        } catch (e: Throwable) {
            Log.w(TAG, "Failed to show unblock message: ${e.message}")
        }
    }

    private fun showUnblockDialog(activity: Activity) {
        // Building a dialog on a finishing or destroyed activity would fail, so the message is
        // dropped in that case.
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            AlertDialog.Builder(activity)
                .setTitle("Access Restored")
                .setMessage("Your device has been unblocked. You now have full access to DorroRio.")
                .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .setCancelable(true)
                .create()
                .show()
        } catch (_: Throwable) {
            // If building or showing the dialog throws, a long Toast is shown in its place.
            Toast.makeText(
                activity,
                "Your device has been unblocked. Access restored.",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // ── Block screen ───────────────────────────────────────────────────────

    private fun launchBlockedScreen(context: Context, message: String?, adminContact: String?) {
        // One-time guard — prevents BlockedScreenActivity being launched twice
        if (!blockScreenLaunched.compareAndSet(false, true)) {
            Log.d(TAG, "BLOCK-FIX #2: Block screen already launched — skipping")
            return
        }
        try {
            // Kill player immediately — user cannot hear/see content while blocked
            try {
                // Each player is stopped in its own try, so one failure does not block the others
                // or the launch.
                ExoPlayerManager.shutdown()
                Log.d(TAG, "BLOCK: ExoPlayerManager shutdown")
            } catch (e: Throwable) {
                Log.w("Security", "Security check failed: non-critical", e)
            }
            try {
                MiniPlayerManager.dismiss()
                Log.d(TAG, "BLOCK: MiniPlayerManager dismissed")
            } catch (e: Throwable) {
                Log.w("Security", "Security check failed: non-critical", e)
            }
            try {
                LiveMiniPlayerManager.dismiss()
                Log.d(TAG, "BLOCK: LiveMiniPlayerManager dismissed")
            } catch (e: Throwable) {
                Log.w("Security", "Security check failed: non-critical", e)
            }

            // Message and admin contact can be null; they are passed unchanged as extras.
            val intent = Intent(context, BlockedScreenActivity::class.java).apply {
                putExtra("extra_message", message)
                putExtra("extra_admin_contact", adminContact)
                // NEW_TASK with CLEAR_TASK removes the app's existing task, so Back does not
                // return to earlier screens behind the block screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.w(TAG, "Failed to launch BlockedScreenActivity: ${e.message}")
        }
    }

    // ── WorkManager worker (Layer 3) ───────────────────────────────────────

    class BlockEnforcementWorker(
        appContext: Context,
        params: WorkerParameters
    ) : CoroutineWorker(appContext, params) {

        override suspend fun doWork(): Result {
            // performCheck already catches backend errors, so an unreachable backend still ends in
            // success. Only other exceptions lead to a retry.
            return try {
                Log.i(TAG, "📡 WORKER: periodic block check starting")
                BlockEnforcementEngine.performCheck(applicationContext, "worker")
                Log.i(TAG, "📡 WORKER: periodic block check done")
                Result.success()
            } catch (e: Throwable) {
                Log.w(TAG, "📡 WORKER: failed: ${e.message}")
                Result.retry()
            }
        }
    }

    // ── Lifecycle tracker ──────────────────────────────────────────────────

    class LifecycleTracker : Application.ActivityLifecycleCallbacks {
        /**
         * Only the started, resumed, stopped and destroyed events are used; the rest are empty.
         */
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) = handleActivityStarted()
        override fun onActivityResumed(activity: Activity) = BlockEnforcementEngine.onActivityResumed(activity)
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) = handleActivityStopped()
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) = BlockEnforcementEngine.handleActivityDestroyed(activity)
    }

    private fun handleActivityStarted() {
        startedActivityCount += 1
        // When A opens B, B starts (count 2) before A stops (count 1), so the count never reaches
        // 0 and foreground state does not flicker.
        if (startedActivityCount == 1) {
            isForeground.set(true)
            Log.d(TAG, "App → FOREGROUND")
        }
    }

    private fun handleActivityStopped() {
        // An unmatched stop leaves the count at 0 instead of -1, so the next start still flips the
        // app to foreground.
        startedActivityCount = (startedActivityCount - 1).coerceAtLeast(0)
        if (startedActivityCount == 0) {
            isForeground.set(false)
            Log.d(TAG, "App → BACKGROUND")
        }
    }

    private fun handleActivityDestroyed(activity: Activity) {
        // The identity check keeps a newer activity's reference when an older activity is
        // destroyed after the newer one resumed.
        if (currentActivityRef.get() === activity) {
            currentActivityRef.set(null)
        }
    }
}

package com.dorrorio.app.selfhealing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * FirestickExitGuard — Detects unexpected background transitions and tries to
 * bring the app back to the foreground.
 *
 * SOLUTION:
 *   Uses ActivityLifecycleCallbacks to track whether the app is truly in a
 *   "foreground" state (at least one activity is RESUMED).
 *
 *   If all activities are paused without a recent notifyUserLeavingIntentionally()
 *   call, it logs the event and attempts to restore the activity that was last resumed.
 *
 * IMPORTANT DISTINCTION:
 *   - A background transition within INTENTIONAL_LEAVE_WINDOW_MS of
 *     notifyUserLeavingIntentionally() is treated as intentional and not restored.
 *   - Any other background transition is treated as unexpected.
 *
 * Threading: Called on main thread from Activity lifecycle callbacks.
 *
 * Usage:
 *   FirestickExitGuard.install(application)
 */
object FirestickExitGuard {

    private const val TAG = "FirestickExitGuard"

    // Delay before checking if background transition was intentional
    private const val BACKGROUND_CHECK_DELAY_MS = 500L

    // Minimum interval between foreground restore attempts
    private const val RESTORE_COOLDOWN_MS = 5_000L

    // Maximum time since onUserLeaveHint to consider a background transition intentional
    private const val INTENTIONAL_LEAVE_WINDOW_MS = 3_000L

    private val isInstalled = AtomicBoolean(false)
    private val handler = Handler(Looper.getMainLooper())

    // Track user-intentional leaves via onUserLeaveHint
    private val userLeftIntentionally = AtomicBoolean(false)
    private val lastIntentionalLeaveTime = AtomicLong(0L)

    // Track activity lifecycle state
    private val isForeground = AtomicBoolean(true) // Assume foreground at start
    private val resumedActivityCount = AtomicInteger(0)
    @Volatile
    private var lastResumedActivityName = "Unknown"

    // Rate limiting for foreground restore
    private val lastRestoreTime = AtomicLong(0L)

    // Application context used to launch the restore intent
    @Volatile
    private var appContext: Context? = null

    // Activity that was most recently in RESUMED state — used for restore
    @Volatile
    private var lastResumedActivity: WeakReference<Activity>? = null

    // Activity class used for a new-task relaunch when the last activity is gone
    @Volatile
    private var lastResumedActivityClass: Class<out Activity>? = null

    // Diagnostic counters
    private val totalUnexpectedExits = AtomicInteger(0)
    private val totalRestoresAttempted = AtomicInteger(0)
    private val totalRestoresBlocked = AtomicInteger(0)
    private val totalIntentionalExits = AtomicInteger(0)

    /**
     * Install the exit guard into the application lifecycle.
     * Call this from Application.onCreate().
     */
    fun install(application: Application) {
        // getAndSet makes install idempotent: a second call returns before registering another set
        // of callbacks, which would double every count change.
        if (isInstalled.getAndSet(true)) {
            Log.d(TAG, "Already installed — skipping")
            return
        }

        appContext = application.applicationContext

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // No-op
            }

            override fun onActivityStarted(activity: Activity) {
                // No-op: resumed state is more relevant
            }

            override fun onActivityResumed(activity: Activity) {
                // Counts resumed activities across the app; only the drop to zero is treated as
                // leaving the foreground.
                val count = resumedActivityCount.incrementAndGet()
                // Setting this true is what makes a pending delayed check skip the restore, so an
                // activity switch that resumes another activity within BACKGROUND_CHECK_DELAY_MS
                // restores nothing.
                isForeground.set(true)
                // Held weakly so this object never keeps a finished activity from being garbage
                // collected.
                lastResumedActivity = WeakReference(activity)
                // The class is kept so a restore can relaunch it after the activity is destroyed.
                lastResumedActivityClass = activity.javaClass
                // The name is kept separately so logs and stats still show it after the weak
                // reference is cleared.
                lastResumedActivityName = activity.javaClass.simpleName
                Log.d(TAG, "Activity resumed: ${activity.javaClass.simpleName} (count=$count, foreground=true)")
            }

            override fun onActivityPaused(activity: Activity) {
                val count = resumedActivityCount.decrementAndGet()
                Log.d(TAG, "Activity paused: ${activity.javaClass.simpleName} (count=$count)")

                // Reset to zero so an unmatched pause cannot leave the count negative and skew
                // every later resume and pause.
                if (count <= 0) {
                    // All activities are paused — app may be going to background unexpectedly
                    resumedActivityCount.set(0)
                    onAppWentBackground(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                // No-op
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                // No-op
            }

            override fun onActivityDestroyed(activity: Activity) {
                // The identity check leaves the reference alone when some other activity is
                // destroyed; clearing it sends a later restore to the class-based relaunch branch.
                if (activity === lastResumedActivity?.get()) {
                    lastResumedActivity = null
                }
            }
        })

        Log.i(TAG, "FirestickExitGuard INSTALLED — unexpected background exit prevention enabled")
    }

    /**
     * Called from an activity's onUserLeaveHint().
     * This marks the next background transition as intentional.
     */
    fun notifyUserLeavingIntentionally() {
        // onAppWentBackground honours this hint only within INTENTIONAL_LEAVE_WINDOW_MS of this
        // timestamp.
        userLeftIntentionally.set(true)
        lastIntentionalLeaveTime.set(System.currentTimeMillis())
        Log.d(TAG, "User leaving intentionally — onUserLeaveHint called")
    }

    /**
     * Called when the app appears to have gone to background.
     * Decides if this is intentional or unexpected and responds accordingly.
     */
    private fun onAppWentBackground(fromActivity: Activity) {
        isForeground.set(false)

        // Check if this was an intentional exit (recent onUserLeaveHint call)
        val timeSinceLeave = System.currentTimeMillis() - lastIntentionalLeaveTime.get()
        // Example: a hint at t=0 followed by the last pause at t=2500 ms is intentional, while a
        // pause at t=3200 ms is treated as unexpected. Before any hint the flag is false, so the
        // initial 0 timestamp is never used.
        if (userLeftIntentionally.get() && timeSinceLeave < INTENTIONAL_LEAVE_WINDOW_MS) {
            Log.i(TAG, "App went background — USER INTENTIONAL (onUserLeaveHint was called ${timeSinceLeave}ms ago)")
            totalIntentionalExits.incrementAndGet()
            // Consumed here so one hint excuses only one background transition.
            userLeftIntentionally.set(false)
            return
        }
        // A stale leave hint no longer counts
        userLeftIntentionally.set(false)

        // Otherwise, check after a short delay to confirm the app didn't immediately return
        Log.w(TAG, "App went background from $lastResumedActivityName — possibly UNEXPECTED")

        // Runs on the main looper like the lifecycle callbacks, so isForeground already reflects
        // any resume that happened during the delay.
        handler.postDelayed({
            if (!isForeground.get()) {
                // Still not in foreground — try to restore
                onUnexpectedBackgroundTransition()
            }
        }, BACKGROUND_CHECK_DELAY_MS)
    }

    private fun onUnexpectedBackgroundTransition() {
        totalUnexpectedExits.incrementAndGet()

        // Check recovery loop guard
        val allowed = RecoveryLoopGuard.allowRecovery(
            RecoveryLoopGuard.FailureType.BACKGROUND_EXIT
        )
        // The loop guard is checked before the cooldown, so an attempt that both would block is
        // counted once, here.
        if (!allowed) {
            Log.w(TAG, "UNEXPECTED background exit — RecoveryLoopGuard BLOCKED restore")
            totalRestoresBlocked.incrementAndGet()
            return
        }

        // Check cooldown
        val timeSinceLastRestore = System.currentTimeMillis() - lastRestoreTime.get()
        // Example: a restore at t=10 s and another unexpected exit at t=13 s give (5000-3000)/1000
        // = 2 s remaining; integer division shows 0 s during the last second. lastRestoreTime
        // starts at 0, so the first restore is never held back.
        if (timeSinceLastRestore < RESTORE_COOLDOWN_MS) {
            Log.w(TAG, "UNEXPECTED background exit — cooldown active (${(RESTORE_COOLDOWN_MS - timeSinceLastRestore)/1000}s remaining)")
            totalRestoresBlocked.incrementAndGet()
            return
        }

        attemptForegroundRestore()
    }

    private fun attemptForegroundRestore() {
        val context = appContext ?: return
        val activity = lastResumedActivity?.get()

        // Stamped before launching, so a launch that throws still starts the cooldown.
        lastRestoreTime.set(System.currentTimeMillis())
        totalRestoresAttempted.incrementAndGet()

        try {
            // A finishing or destroyed activity is not brought back; the else branch relaunches by
            // class instead.
            if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                // Activity is still alive — bring it back to front
                Log.i(TAG, "Attempting foreground restore via Activity.startActivity")

                // NEW_TASK is required when starting an activity from an application context;
                // REORDER_TO_FRONT moves an existing instance forward instead of creating another.
                val intent = Intent(context, activity.javaClass).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
                    )
                    // isExitRecovery reads this extra so the started activity can tell a recovery
                    // launch from a normal one.
                    putExtra("FIRESTICK_EXIT_RECOVERY", true)
                    putExtra("RECOVERY_TIMESTAMP", System.currentTimeMillis())
                }
                context.startActivity(intent)

            } else {
                // Activity is gone — relaunch via the stored activity class
                Log.i(TAG, "Attempting foreground restore via new task launch")
                val activityClass = lastResumedActivityClass
                if (activityClass != null) {
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the class,
                    // finishing the activities above it and delivering the intent through
                    // onNewIntent.
                    val launchIntent = Intent(context, activityClass).apply {
                        addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                        )
                        putExtra("FIRESTICK_EXIT_RECOVERY", true)
                    }
                    context.startActivity(launchIntent)
                }
            }

            Log.i(TAG, "✓ Foreground restore attempted for $lastResumedActivityName")

            // Kept in its own try so a logging failure is not reported as a failed restore.
            try {
                DiagnosticsLogger.log(
                    LogCategory.LIFECYCLE,
                    LogSeverity.WARNING,
                    "FirestickExitGuard: restored app to foreground ($lastResumedActivityName)"
                )
            } catch (e: Exception) {
                Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e)
            }

        } catch (e: Exception) {
            Log.e(TAG, "Failed to restore foreground: ${e.message}")
        }
    }

    /**
     * Returns true if the app is currently in the foreground (at least one Activity is RESUMED).
     */
    fun isAppForeground(): Boolean = isForeground.get()

    /**
     * Returns true if the Intent has the recovery extra set.
     */
    fun isExitRecovery(intent: Intent?): Boolean {
        // A null intent and a missing extra both yield false.
        return intent?.getBooleanExtra("FIRESTICK_EXIT_RECOVERY", false) ?: false
    }

    /**
     * Human-readable stats string for diagnostics panel.
     */
    fun stats(): String = buildString {
        appendLine("FirestickExitGuard Stats:")
        appendLine("  isForeground         = ${isForeground.get()}")
        appendLine("  resumedActivityCount = ${resumedActivityCount.get()}")
        appendLine("  lastActivity         = $lastResumedActivityName")
        appendLine("  unexpectedExits      = ${totalUnexpectedExits.get()}")
        appendLine("  intentionalExits     = ${totalIntentionalExits.get()}")
        appendLine("  restoresAttempted    = ${totalRestoresAttempted.get()}")
        appendLine("  restoresBlocked      = ${totalRestoresBlocked.get()}")
    }
}

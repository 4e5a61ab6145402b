package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Recovery loop prevention: rate-limits recovery attempts per failure type.
 *
 * RECOVERY GUARD RULES:
 * 1. Cooldown window between attempts of the same failure type (15 seconds)
 * 2. After 3 attempts within a 5 minute window, an extended 5 minute cooldown applies
 * 3. Failure type classification
 * 4. reportRecoverySuccess clears the failure history for a type
 */
object RecoveryLoopGuard {

    private const val TAG = "RecoveryLoopGuard"

    // Cooldown windows (milliseconds)
    private const val COOLDOWN_MS = 15_000L          // 15 seconds default
    /**
     * Only allowed attempts are stored as timestamps, so this counts allowed recoveries in the
     * last 5 minutes, not every reported failure.
     */
    private const val FAILURE_WINDOW_MS = 300_000L  // 5 minutes - failure count window
    private const val MAX_FAILURES_BEFORE_EXTENDED = 3 // After 3 failures in 5 min, extend cooldown
    private const val EXTENDED_COOLDOWN_MS = 300_000L // 5 minutes extended cooldown

    // Track failure types
    enum class FailureType(val displayName: String) {
        CRASH("Crash"),
        PLAYER_STALL("PlayerStall"),
        PLAYER_ERROR("PlayerError"),
        BACKGROUND_EXIT("BackgroundExit"),
        MEMORY_PRESSURE("MemoryPressure")
    }

    // Failure tracking data
    data class FailureTracker(
        val attemptCount: AtomicInteger = AtomicInteger(0),
        val lastAttemptTime: AtomicLong = AtomicLong(0),
        val failureTimestamps: MutableList<Long> = mutableListOf(),
        val totalAllowed: AtomicInteger = AtomicInteger(0),
        val totalBlocked: AtomicInteger = AtomicInteger(0)
    )

    // Per-failure-type trackers
    private val trackers: ConcurrentHashMap<FailureType, FailureTracker> = ConcurrentHashMap()

    // Global statistics
    private val totalRecoveriesAllowed = AtomicInteger(0)
    private val totalRecoveriesBlocked = AtomicInteger(0)

    /**
     * Check if a recovery attempt should be allowed
     * Returns true if recovery is allowed, false if blocked
     */
    fun allowRecovery(failureType: FailureType): Boolean {
        /**
         * The first call for a type creates its tracker with lastAttemptTime 0, so that call is
         * always allowed.
         */
        val tracker = trackers.getOrPut(failureType) { FailureTracker() }
        val currentTime = System.currentTimeMillis()

        // Check failure window
        synchronized(tracker.failureTimestamps) {
            // Clean old timestamps outside window
            tracker.failureTimestamps.removeAll {
                it < currentTime - FAILURE_WINDOW_MS
            }

            // Check if we have too many recent failures
            val recentFailures = tracker.failureTimestamps.size
            // Example: with the 15 s cooldown, attempts allowed at 0 s, 15 s and 30 s fill the
            // window. A call at 45 s is blocked until 330 s, which is 300 s after the last
            // attempt.
            if (recentFailures >= MAX_FAILURES_BEFORE_EXTENDED) {
                val timeSinceLastAttempt = currentTime - tracker.lastAttemptTime.get()
                // The extended cooldown is measured from the last allowed attempt, not from the
                // first failure in the window.
                if (timeSinceLastAttempt < EXTENDED_COOLDOWN_MS) {
                    Log.w(TAG, "RECOVERY BLOCKED: ${failureType.displayName} — extended cooldown ($recentFailures failures in window, ${(EXTENDED_COOLDOWN_MS - timeSinceLastAttempt) / 1000}s remaining)")
                    tracker.totalBlocked.incrementAndGet()
                    totalRecoveriesBlocked.incrementAndGet()
                    return false
                } else {
                    Log.i(TAG, "Extended cooldown expired for ${failureType.displayName} — resetting")
                    // Clearing restarts the count, so a further 3 allowed attempts are needed
                    // before the extended cooldown applies again.
                    tracker.failureTimestamps.clear()
                }
            }
        }

        // Normal cooldown check
        val lastAttempt = tracker.lastAttemptTime.get()
        /**
         * A lastAttemptTime of 0 means no attempt has been allowed yet, so no cooldown applies.
         */
        if (lastAttempt > 0) {
            val timeSinceLastAttempt = currentTime - lastAttempt
            if (timeSinceLastAttempt < COOLDOWN_MS) {
                Log.w(TAG, "RECOVERY BLOCKED: ${failureType.displayName} — cooldown active (${(COOLDOWN_MS - timeSinceLastAttempt) / 1000}s remaining)")
                tracker.totalBlocked.incrementAndGet()
                totalRecoveriesBlocked.incrementAndGet()
                return false
            }
        }

        // Allow recovery
        tracker.attemptCount.incrementAndGet()
        /**
         * Blocked calls never reach here, so they neither restart the cooldown nor add to the
         * window count.
         */
        tracker.lastAttemptTime.set(currentTime)
        synchronized(tracker.failureTimestamps) {
            tracker.failureTimestamps.add(currentTime)
        }
        tracker.totalAllowed.incrementAndGet()
        totalRecoveriesAllowed.incrementAndGet()

        Log.i(TAG, "RECOVERY ALLOWED: ${failureType.displayName} — attempt #${tracker.attemptCount.get()}, window failures: ${tracker.failureTimestamps.size}")
        return true
    }

    /**
     * Check if recovery would be allowed without actually triggering it
     */
    fun wouldAllowRecovery(failureType: FailureType): Boolean {
        // Uses a plain lookup rather than getOrPut, so a query never creates a tracker.
        val tracker = trackers[failureType] ?: return true
        val currentTime = System.currentTimeMillis()

        synchronized(tracker.failureTimestamps) {
            // Filters a copy and leaves the stored list unchanged. Unlike allowRecovery, this
            // query never prunes or clears timestamps.
            val recentFailures = tracker.failureTimestamps.filter {
                it >= currentTime - FAILURE_WINDOW_MS
            }

            if (recentFailures.size >= MAX_FAILURES_BEFORE_EXTENDED) {
                val timeSinceLastAttempt = currentTime - tracker.lastAttemptTime.get()
                return timeSinceLastAttempt >= EXTENDED_COOLDOWN_MS
            }
        }

        val lastAttempt = tracker.lastAttemptTime.get()
        return if (lastAttempt > 0) {
            (currentTime - lastAttempt) >= COOLDOWN_MS
        } else {
            true
        }
    }

    /**
     * Get remaining cooldown time for a failure type (in milliseconds)
     */
    fun getCooldownRemaining(failureType: FailureType): Long {
        val tracker = trackers[failureType] ?: return 0
        val currentTime = System.currentTimeMillis()
        val lastAttempt = tracker.lastAttemptTime.get()

        // A type that has never been allowed an attempt has no cooldown.
        if (lastAttempt == 0L) return 0

        synchronized(tracker.failureTimestamps) {
            val recentFailures = tracker.failureTimestamps.filter {
                it >= currentTime - FAILURE_WINDOW_MS
            }
            if (recentFailures.size >= MAX_FAILURES_BEFORE_EXTENDED) {
                // Example: 3 attempts in the window and the last one 100 s ago gives 300000 -
                // 100000 = 200000 ms remaining.
                val remaining = EXTENDED_COOLDOWN_MS - (currentTime - lastAttempt)
                return if (remaining > 0) remaining else 0
            }
        }

        val remaining = COOLDOWN_MS - (currentTime - lastAttempt)
        return if (remaining > 0) remaining else 0
    }

    /**
     * Reset the tracker for a failure type
     */
    fun reset(failureType: FailureType) {
        // Also drops this type's allowed and blocked counts. The global totals in stats are kept.
        trackers.remove(failureType)
        Log.d(TAG, "Reset tracker for ${failureType.displayName}")
    }

    /**
     * Report successful recovery - clears failure history for that type
     */
    fun reportRecoverySuccess(failureType: FailureType) {
        val tracker = trackers[failureType] ?: return
        synchronized(tracker.failureTimestamps) {
            // lastAttemptTime is kept, so the 15 s cooldown still applies after a success. Only
            // the extended-cooldown count is cleared.
            tracker.failureTimestamps.clear()
        }
        Log.i(TAG, "Recovery SUCCESS for ${failureType.displayName} — failure history cleared")
    }

    /**
     * Reset all trackers
     */
    fun resetAll() {
        trackers.clear()
        Log.d(TAG, "All trackers reset")
    }

    /**
     * Get recovery statistics
     */
    fun stats(): String {
        val sb = StringBuilder()
        sb.appendLine("RecoveryLoopGuard Stats:")
        sb.appendLine("  totalAllowed = ${totalRecoveriesAllowed.get()}")
        sb.appendLine("  totalBlocked = ${totalRecoveriesBlocked.get()}")

        for (type in FailureType.entries) {
            val tracker = trackers[type] ?: continue
            // Not pruned here, so this can include timestamps older than the 5 minute window.
            val windowFailures = synchronized(tracker.failureTimestamps) { tracker.failureTimestamps.size }
            sb.appendLine("  ${type.displayName}: attempts=${tracker.attemptCount.get()}, windowFailures=$windowFailures, allowed=${tracker.totalAllowed.get()}, blocked=${tracker.totalBlocked.get()}")
        }

        return sb.toString()
    }
}

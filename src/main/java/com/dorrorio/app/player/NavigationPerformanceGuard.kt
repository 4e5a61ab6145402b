/*
 * Process-wide atomic flags, timestamps and counters for player attach, recovery and navigation
 * timing, readable across threads without locks. Within this object only attaching, recovering and
 * navigationStartMs are written: finishAttach and finishRecovery clear their flags,
 * startNavigation stamps a start time and logNavigationEnd measures from it. The internal fields
 * can be set by other code in the module.
 */
package com.dorrorio.app.player

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Tracks attach/recovery flags and navigation timing.
 */
object NavigationPerformanceGuard {

    private const val TAG = "NavPerfGuard"

    internal val attaching = AtomicBoolean(false)
    internal val attachStartMs = AtomicLong(0)
    internal val recovering = AtomicBoolean(false)
    internal val recoveryStartMs = AtomicLong(0)
    internal val recoveryPending = AtomicBoolean(false)
    internal val navigationPending = AtomicBoolean(false)
    internal val lastAttachMs = AtomicLong(0)
    internal val lastRecoveryMs = AtomicLong(0)
    private val navigationStartMs = AtomicLong(0)

    // Metrics counters
    internal val attachCount = AtomicInteger(0)
    internal val recoveryCount = AtomicInteger(0)
    internal val totalAllowedRecoveries = AtomicInteger(0)
    internal val totalBlockedRecoveries = AtomicInteger(0)
    private val slowNavigationCount = AtomicInteger(0)
    private val navigationErrorCount = AtomicInteger(0)
    internal val frameDropCount = AtomicInteger(0)
    private val authTokenCallCount = AtomicInteger(0)
    private val authTokenCacheHitCount = AtomicInteger(0)

    fun finishAttach(tag: String) {
        // Only the flag is cleared; attachStartMs and the counters are left unchanged.
        attaching.set(false)
        Log.d(TAG, "finishAttach[$tag]")
    }

    fun finishRecovery(tag: String) {
        recovering.set(false)
        Log.d(TAG, "finishRecovery[$tag]")
    }

    /** Marks the start of a navigation. */
    fun startNavigation(tag: String) {
        navigationStartMs.set(System.currentTimeMillis())
        Log.d(TAG, "Navigation started [$tag]")
    }

    /** Logs the time elapsed since the navigation started. */
    fun logNavigationEnd(tag: String) {
        // Without a prior startNavigation the start is 0, so elapsed equals the wall-clock time
        // and is logged as slow.
        val elapsed = System.currentTimeMillis() - navigationStartMs.get()
        // Example: start at 1000 ms and end at 1100 ms gives 100, above 64, so a warning is
        // logged; exactly 64 counts as complete.
        if (elapsed > 64) {
            Log.w(TAG, "Navigation [$tag] took ${elapsed}ms (slow)")
        } else {
            Log.i(TAG, "Navigation [$tag] complete in ${elapsed}ms")
        }
    }
}

package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.atomic.AtomicLong

/**
 * SessionAutoRenewal
 *
 * Session renewal through a registered callback, counting
 * successful renewals.
 */
object SessionAutoRenewal {

    private const val TAG = "SessionAutoRenewal"

    private val totalRenewals = AtomicLong(0)

    /** Callback that performs the actual session renewal. */
    @Volatile
    var onRenewSession: (suspend () -> Boolean)? = null

    /** Total sessions successfully renewed. */
    fun stats(): String = "renewals=${totalRenewals.get()}"

    /**
     * Attempt to renew the session. Delegates to [onRenewSession].
     * Returns true if renewal succeeded.
     */
    suspend fun renew(): Boolean {
        // The callback is read once, so a reassignment during renewal does not affect this call.
        // With no callback registered, the result is false and nothing is counted.
        val callback = onRenewSession ?: return false
        // Any Throwable from the callback, including coroutine cancellation, is logged and
        // returned as false instead of rethrown.
        return try {
            val success = callback()
            if (success) {
                // Only a true result is counted.
                totalRenewals.incrementAndGet()
                android.util.Log.i(TAG, "Session renewed (total=${totalRenewals.get()})")
                // A logging failure is contained here, so it cannot turn a successful renewal into
                // false.
                try {
                    DiagnosticsLogger.log(
                        LogCategory.NETWORK,
                        LogSeverity.INFO,
                        "Session renewed"
                    )
                } catch (e: Throwable) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
                }
            }
            success
        } catch (e: Throwable) {
            android.util.Log.e(TAG, "Session renewal failed", e)
            false
        }
    }
}

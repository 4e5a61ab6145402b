/*
 * Slows callers by the risk level SecurityState reports: CRITICAL sleeps 600 ms, rising to 800 ms
 * after five calls for one feature inside a 60-second window, HIGH sleeps a flat 300 ms, and any
 * other level returns at once. Each delay taken is then recorded with SecurityTelemetry. Two maps
 * keyed by feature hold the window start and the attempt count.
 */
package com.dorrorio.app.security

import android.os.SystemClock
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

object SecurityRateLimiter {

    private val attemptCounts = ConcurrentHashMap<String, AtomicLong>()
    private val windowStarts = ConcurrentHashMap<String, AtomicLong>()

    private const val WINDOW_MS = 60_000L
    private const val CRITICAL_ATTEMPT_THRESHOLD = 5L
    private const val CRITICAL_EXTRA_DELAY_MS = 200L
    private const val CRITICAL_RISK_DELAY_MS = 600L
    private const val HIGH_RISK_DELAY_MS = 300L

    // Counts attempts per feature; the count restarts once the window has elapsed.
    private fun incrementAttempt(feature: String): Long {
        val now = SystemClock.elapsedRealtime()
        val windowStart = windowStarts.getOrPut(feature) { AtomicLong(now) }
        val attemptCount = attemptCounts.getOrPut(feature) { AtomicLong(0) }

        // A window expires only when strictly more than WINDOW_MS has passed, so a call exactly 60
        // 000 ms after the start still counts in the old window.
        if (now - windowStart.get() > WINDOW_MS) {
            windowStart.set(now)
            attemptCount.set(0)
        }

        return attemptCount.incrementAndGet()
    }

    fun maybeDelay(feature: String = "default") {
        try {
            val riskLevel = SecurityState.riskLevel
            val delay = when (riskLevel) {
                SecurityState.RiskLevel.CRITICAL -> {
                    val attempts = incrementAttempt(feature)
                    // Example: the sixth call in one window returns 6, which exceeds 5, so the
                    // delay is 600 + 200 = 800 ms.
                    CRITICAL_RISK_DELAY_MS + if (attempts > CRITICAL_ATTEMPT_THRESHOLD) CRITICAL_EXTRA_DELAY_MS else 0L
                }
                SecurityState.RiskLevel.HIGH -> HIGH_RISK_DELAY_MS
                else -> return
            }

            try {
                SystemClock.sleep(delay)
            } catch (e: Throwable) {
                Log.w("Security", "Rate limiter sleep failed: non-critical", e)
            }

            try {
                SecurityTelemetry.record(
                    SecurityTelemetry.Event.RATE_LIMIT_HIT,
                    "feature=$feature risk=${riskLevel.name} delay=${delay}ms",
                )
            } catch (e: Throwable) {
                Log.w("Security", "Security check failed: non-critical", e)
            }
        } catch (_: Throwable) {
        }
    }

    fun getAttemptCount(feature: String): Long {
        return try {
            val now = SystemClock.elapsedRealtime()
            val windowStart = windowStarts[feature]
            // An expired window reads as 0 here, though the stored count keeps its old value until
            // the next increment resets it.
            if (windowStart == null || now - windowStart.get() > WINDOW_MS) {
                return 0L
            }
            attemptCounts[feature]?.get() ?: 0L
        } catch (_: Throwable) {
            0L
        }
    }

    fun resetWindow(feature: String) {
        try {
            // Features never counted have no entries, so this creates nothing for them.
            attemptCounts[feature]?.set(0L)
            windowStarts[feature]?.set(SystemClock.elapsedRealtime())
        } catch (e: Throwable) {
            Log.w("Security", "Security check failed: non-critical", e)
        }
    }

    private const val TAG = "SecurityRateLimiter"
}

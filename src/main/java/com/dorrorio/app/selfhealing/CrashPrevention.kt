/*
 * Wraps caller blocks so that exceptions are logged and turned into null or a fallback value
 * instead of propagating. Variants cover retry with growing sleeps, a failure-counting circuit
 * breaker, main or background thread dispatch, precondition checks and closing a resource. Only
 * Exception is caught, so Errors such as OutOfMemoryError still propagate. Every helper except the
 * two thread helpers runs the block on the calling thread. Where null means failure, it cannot be
 * told apart from a block that itself returned null.
 */
package com.dorrorio.app.selfhealing

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Crash Prevention Utilities.
 *
 * Provides safe execution wrappers, retry mechanisms, circuit breakers,
 * and state validation to prevent crashes.
 */
@Keep
object CrashPrevention {

    private const val TAG = "CrashPrevention"

    /**
     * Safe execution wrapper that catches all exceptions and returns null.
     */
    fun <T> safeExecute(operation: String, block: () -> T): T? {
        // Unlike safeExecuteWithDefault and safeRun, this also reports the exception to
        // DiagnosticsLogger.
        return try {
            block()
        } catch (e: Exception) {
            Log.w(TAG, "[$operation] Safe execute failed: ${e.message}")
            DiagnosticsLogger.log(LogCategory.GENERAL, LogSeverity.WARNING,
                "Safe execute failed for $operation: ${e.message}", e)
            null
        }
    }

    /**
     * Safe execution with default value fallback.
     */
    fun <T> safeExecuteWithDefault(defaultValue: T, operation: String, block: () -> T): T {
        return try {
            block()
        } catch (e: Exception) {
            Log.w(TAG, "[$operation] Safe execute failed, returning default: ${e.message}")
            defaultValue
        }
    }

    /**
     * Safe execution that ignores exceptions (fire-and-forget).
     */
    fun safeRun(operation: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Log.w(TAG, "[$operation] Safe run failed: ${e.message}")
        }
    }

    /**
     * Retry with exponential backoff for transient failures.
     */
    fun <T> retryWithBackoff(
        maxAttempts: Int = 3,
        initialDelayMs: Long = 100,
        maxDelayMs: Long = 5000,
        operation: String,
        block: (attempt: Int) -> T
    ): T? {
        var currentDelay = initialDelayMs
        // Attempts are numbered from 1 and passed to the block. With the defaults, the three
        // attempts are separated by sleeps of 100 and 200 ms, with no sleep after the last one.
        // Larger counts double the delay up to the cap: 100, 200, 400, 800, 1600, 3200, then 5000.
        // A maxAttempts of zero or less runs nothing and returns null.
        for (attempt in 1..maxAttempts) {
            try {
                return block(attempt)
            } catch (e: Exception) {
                Log.w(TAG, "[$operation] Attempt $attempt failed: ${e.message}")
                if (attempt < maxAttempts) {
                    try {
                        // Sleeping blocks the calling thread for the whole backoff.
                        Thread.sleep(currentDelay)
                    } catch (ie: InterruptedException) {
                        // Restoring the interrupt flag makes each later Thread.sleep throw at
                        // once, so the remaining attempts run with no delay.
                        Thread.currentThread().interrupt()
                        Log.w(TAG, "[$operation] Retry sleep interrupted")
                    }
                    currentDelay = (currentDelay * 2).coerceAtMost(maxDelayMs)
                }
            }
        }
        Log.e(TAG, "[$operation] All $maxAttempts attempts failed")
        return null
    }

    /**
     * Circuit breaker that stops executing after too many failures.
     */
    class CircuitBreaker(
        private val failureThreshold: Int = 5,
        private val resetTimeoutMs: Long = 30000
    ) {
        private val failureCount = AtomicInteger(0)
        private var lastFailureTime = 0L
        private val isTripped = AtomicBoolean(false)

        fun <T> execute(block: () -> T): T? {
            // While tripped, calls return null until more than resetTimeoutMs has passed since the
            // last failure. With the defaults, the fifth failure at time t trips the breaker, and
            // calls before t+30000 are rejected. The first call after that clears the count and
            // runs the block.
            if (isTripped.get()) {
                if (System.currentTimeMillis() - lastFailureTime > resetTimeoutMs) {
                    isTripped.set(false)
                    failureCount.set(0)
                } else {
                    Log.w(TAG, "Circuit breaker is OPEN, rejecting call")
                    return null
                }
            }
            return try {
                val result = block()
                // Any success clears the count, so the threshold counts consecutive failures only.
                onFailureResolved()
                result
            } catch (e: Exception) {
                onFailure()
                Log.w(TAG, "Circuit breaker caught exception: ${e.message}")
                null
            }
        }

        private fun onFailure() {
            val count = failureCount.incrementAndGet()
            lastFailureTime = System.currentTimeMillis()
            if (count >= failureThreshold) {
                isTripped.set(true)
                Log.w(TAG, "Circuit breaker TRIPPED after $count failures")
            }
        }

        private fun onFailureResolved() {
            failureCount.set(0)
            isTripped.set(false)
        }

        fun reset() {
            failureCount.set(0)
            isTripped.set(false)
            Log.i(TAG, "Circuit breaker RESET")
        }
    }

    /**
     * ifNotNull runs the block only for a non-null receiver, while ifNull and orDefault supply a
     * value in place of null.
     */
    fun <T, R> T?.ifNotNull(block: (T) -> R): R? {
        return if (this != null) block(this) else null
    }

    fun <T> T?.ifNull(block: () -> T): T {
        return this ?: block()
    }

    fun <T> T?.orDefault(default: T): T = this ?: default

    /**
     * Safe main thread execution.
     */
    fun runOnMainThread(block: () -> Unit) {
        // On the main thread the block runs synchronously before this returns; from any other
        // thread it runs later, whenever the main looper handles the post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            Handler(Looper.getMainLooper()).post(block)
        }
    }

    /**
     * Safe background thread execution.
     */
    fun runOnBackgroundThread(block: () -> Unit) {
        // From the main thread the block starts on a new thread; from any other thread it runs
        // inline. Exceptions from the block are not caught in either case.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Thread { block() }.start()
        } else {
            block()
        }
    }

    /**
     * Validates a state transition before executing.
     */
    fun <T> validateState(
        condition: Boolean,
        errorMessage: String,
        block: () -> T
    ): T? {
        // The condition is evaluated by the caller before this call, so it cannot read state
        // changed inside the block.
        return if (condition) {
            block()
        } else {
            Log.w(TAG, "State validation failed: $errorMessage")
            null
        }
    }

    /**
     * Resource management - use with auto-close pattern.
     */
    fun <T : AutoCloseable, R> withResource(
        resource: T?,
        block: (T?) -> R?
    ): R? {
        // The resource is closed in finally whether the block succeeds or throws. A null resource
        // is still passed to the block and nothing is closed. A failure to close is only logged
        // and does not replace the result.
        return try {
            block(resource)
        } catch (e: Exception) {
            Log.e(TAG, "Resource operation failed: ${e.message}")
            null
        } finally {
            try {
                resource?.close()
            } catch (e: Exception) {
                Log.w(TAG, "Failed to close resource: ${e.message}")
            }
        }
    }

    /**
     * Defensive parameter validation.
     */
    fun <T> validateArgs(vararg args: Any?, block: () -> T): T? {
        // A single null among the arguments returns null without running the block, and with no
        // arguments the block always runs.
        for (arg in args) {
            if (arg == null) {
                Log.w(TAG, "Argument validation failed: null argument detected")
                return null
            }
        }
        return block()
    }
}

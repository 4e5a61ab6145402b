/*
 * Retry settings: attempts, starting and capped delays, backoff multiplier, jitter and a
 * network-aware flag.
 */
package com.dorrorio.app.player

data class RetryPolicy(
    val maxAttempts: Int = 3,
    val initialDelayMs: Long = 1000,
    val maxDelayMs: Long = 8000,
    val backoffMultiplier: Double = 2.0,
    val jitterFactor: Double = 0.1,
    val networkAwareBackoff: Boolean = true
)

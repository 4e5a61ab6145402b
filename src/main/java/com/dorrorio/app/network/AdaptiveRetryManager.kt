/*
 * Tracks failures and successes per endpoint string, with one circuit breaker per endpoint. Both
 * are kept in concurrent maps and created on first use. recordFailure lengthens the endpoint's
 * failure streak and opens the breaker once the streak reaches the threshold. While the breaker is
 * open, further failures restart its open period. recordSuccess clears the streak and, after
 * enough successes while open, closes the breaker.
 */
package com.dorrorio.app.network

import android.util.Log

import java.util.concurrent.ConcurrentHashMap

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * ⚡ ADVANCED RETRY MANAGER ⚡
 * - Per-category retry configurations
 * - Circuit breaker pattern
 * - Endpoint health tracking
 */
object AdaptiveRetryManager {
    
    enum class ErrorCategory {
        TRANSIENT,
        SERVER,
        CLIENT,
        FATAL,
        RATE_LIMITED,
        UNKNOWN
    }
    
    data class RetryConfig(
        val maxRetries: Int,
        val initialDelayMs: Long,
        val maxDelayMs: Long,
        val backoffMultiplier: Double,
        val useJitter: Boolean = true
    )
    
    /**
     * Retry limits and backoff settings for each error category; CLIENT and FATAL get zero retries
     * and zero delays.
     */
    private val retryConfigs = mapOf(
        ErrorCategory.TRANSIENT to RetryConfig(3, 400L, 8000L, 1.4, true), // 400ms initial delay
        ErrorCategory.SERVER to RetryConfig(2, 1000L, 15000L, 1.8, true),
        ErrorCategory.CLIENT to RetryConfig(0, 0L, 0L, 1.0, false), // Don't retry
        ErrorCategory.FATAL to RetryConfig(0, 0L, 0L, 1.0, false), // Don't retry
        ErrorCategory.RATE_LIMITED to RetryConfig(2, 4000L, 45000L, 2.5, true), // 4-second start, up to 45s
        ErrorCategory.UNKNOWN to RetryConfig(2, 800L, 8000L, 1.8, true)
    )
    
    /**
     * Counters are atomics so concurrent callers can update them without locking. Because
     * AtomicInteger does not override equals, two states compare equal only when they share the
     * same counter objects.
     */
    data class EndpointState(
        val attemptCount: AtomicInteger = AtomicInteger(0),
        val lastFailureTime: AtomicLong = AtomicLong(0L),
        val consecutiveFailures: AtomicInteger = AtomicInteger(0),
        val totalRequests: AtomicInteger = AtomicInteger(0),
        val totalRetries: AtomicInteger = AtomicInteger(0),
        val successfulRetries: AtomicInteger = AtomicInteger(0)
    )
    
    /**
     * Neither record method checks the open time, so while isOpen is true every outcome counts
     * toward closing the breaker or restarting its open period.
     */
    data class CircuitBreakerState(
        var isOpen: Boolean = false,
        var openTime: Long = 0L,
        val halfOpenSuccesses: AtomicInteger = AtomicInteger(0),
        val halfOpenFailures: AtomicInteger = AtomicInteger(0)
    )
    
    private val endpointStates = ConcurrentHashMap<String, EndpointState>()
    private val circuitBreakers = ConcurrentHashMap<String, CircuitBreakerState>()
    
    private const val HALF_OPEN_SUCCESS_THRESHOLD = 2
    private const val CIRCUIT_FAILURE_THRESHOLD = 4 // Open circuit after 4 consecutive failures
    
    /**
     * Network type the retry logic assumes.
     */
    private val currentNetworkType: NetworkMonitor.NetworkType = 
        NetworkMonitor.NetworkType.WIFI
    
    /**
     * Get or create circuit breaker for endpoint
     */
    private fun getCircuitBreaker(endpoint: String): CircuitBreakerState {
        // Kotlin's getOrPut on a ConcurrentMap inserts with putIfAbsent, so racing first calls end
        // up sharing one stored breaker.
        return circuitBreakers.getOrPut(endpoint) { CircuitBreakerState() }
    }
    
    /**
     * Get or create endpoint state
     */
    private fun getEndpointState(endpoint: String): EndpointState {
        return endpointStates.getOrPut(endpoint) { EndpointState() }
    }
    
    /**
     * Outcome of a retry evaluation
     */
    data class RetryDecision(
        val shouldRetry: Boolean,
        val delayMs: Long,
        val reason: String,
        val attemptNumber: Int = 0,
        val maxAttempts: Int = 0
    )
    
    /**
     * Record failure and evaluate circuit breaker
     */
    fun recordFailure(endpoint: String, errorCategory: ErrorCategory) {
        val state = getEndpointState(endpoint)
        state.consecutiveFailures.incrementAndGet()
        state.lastFailureTime.set(System.currentTimeMillis())
        /**
         * totalRequests is bumped by both record methods, so it counts every recorded outcome.
         */
        state.totalRequests.incrementAndGet()
        
        val breaker = getCircuitBreaker(endpoint)
        
        // If we're in half-open state, count failures differently
        if (breaker.isOpen) {
            breaker.halfOpenFailures.incrementAndGet()
            // For example, the first failure while open makes the count 1 and changes nothing. The
            // second makes it 2, restarts openTime and zeroes both counters, so two more failures
            // are needed to restart it again.
            if (breaker.halfOpenFailures.get() >= 2) {
                // Keep circuit open and restart the open period
                Log.w("AdaptiveRetryManager", "[CIRCUIT_BREAKER] Endpoint $endpoint re-OPENED after half-open failures")
                breaker.openTime = System.currentTimeMillis()
                breaker.halfOpenSuccesses.set(0)
                breaker.halfOpenFailures.set(0)
            }
        } else {
            // Normal state - open circuit if threshold is reached
            val newFailures = state.consecutiveFailures.get()
            // The streak counts failures of every category, but only a non-CLIENT, non-FATAL
            // failure can open the breaker. Example: three SERVER failures and then a CLIENT
            // failure leave the streak at 4 with the breaker closed. A following TRANSIENT failure
            // at 5 opens it.
            if (newFailures >= CIRCUIT_FAILURE_THRESHOLD && 
                errorCategory != ErrorCategory.CLIENT && 
                errorCategory != ErrorCategory.FATAL) {
                breaker.isOpen = true
                breaker.openTime = System.currentTimeMillis()
                Log.w("AdaptiveRetryManager", "[CIRCUIT_BREAKER] Endpoint $endpoint OPENED after $newFailures failures")
            }
        }
        
        Log.w("AdaptiveRetryManager", "[FAILURE] Endpoint: $endpoint, Category: $errorCategory, Consecutive: ${state.consecutiveFailures.get()}")
    }
    
    /**
     * Record success and close circuit if in half-open state
     */
    fun recordSuccess(endpoint: String) {
        val state = getEndpointState(endpoint)
        state.consecutiveFailures.set(0)
        // hadRetries is read before attemptCount is reset, or it would always be false.
        val hadRetries = state.attemptCount.get() > 0
        state.attemptCount.set(0)
        state.totalRequests.incrementAndGet()
        
        if (hadRetries) {
            state.successfulRetries.incrementAndGet()
        }
        
        // Handle half-open state
        val breaker = getCircuitBreaker(endpoint)
        if (breaker.isOpen) {
            breaker.halfOpenSuccesses.incrementAndGet()
            // Successes and failures while open are counted separately. For example, success,
            // failure, success gives successes 2 and closes the breaker despite the failure in
            // between. Closing zeroes both counters so the next open period starts fresh.
            if (breaker.halfOpenSuccesses.get() >= HALF_OPEN_SUCCESS_THRESHOLD) {
                Log.i("AdaptiveRetryManager", "[CIRCUIT_BREAKER] Endpoint $endpoint CLOSED (recovered)")
                breaker.isOpen = false
                breaker.halfOpenSuccesses.set(0)
                breaker.halfOpenFailures.set(0)
            }
        }
        
        Log.i("AdaptiveRetryManager", "[SUCCESS] Endpoint: $endpoint")
    }
    
    /**
     * Plain-value counterpart of EndpointState plus the breaker flag, suited to passing around
     * without sharing the atomics.
     */
    data class EndpointStats(
        val totalRequests: Int = 0,
        val totalRetries: Int = 0,
        val successfulRetries: Int = 0,
        val consecutiveFailures: Int = 0,
        val circuitBreakerOpen: Boolean = false
    )
    
}

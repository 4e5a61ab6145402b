/*
 * Keeps process-wide, in-memory network fallback state: health counters per endpoint string,
 * chains of fallback endpoints per primary key, a TTL cache of the last non-null result per key,
 * and a map of queued requests. executeWithFallback drives the flow. It tries the primary
 * operation, then up to three fallbacks that are not DOWN, then a fresh cache entry, then a stale
 * one if the caller allows it, and otherwise returns an Error whose suggestion depends on the
 * primary's health. Every non-null result records a success and is cached under the primary key,
 * and every thrown exception records a failure. Recording a success or failure also refreshes the
 * matching entries in the fallback chains. Cache and queue changes are serialized by their own
 * mutexes.
 */
package com.dorrorio.app.network

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Manages fallback mechanisms for network failures:
 * - Fallback endpoints
 * - Cached data serving (including stale cache)
 * - Request queuing
 * - Partial data flag on cached entries
 * - Endpoint health tracking
 * - Automatic failover
 */
object FallbackStrategyManager {
    
    // ========================================================================
    // State
    // ========================================================================
    
    enum class EndpointHealth {
        HEALTHY,      // 80%+ success rate
        DEGRADED,     // 50-80% success rate
        UNHEALTHY,    // 20-50% success rate
        DOWN          // <20% success rate or 5+ consecutive failures
    }
    
    /**
     * Immutable snapshot of one fallback. updateFallbackEndpoints swaps in a copy after each
     * recorded call. Its own success and failure counts drive the ranking in executeWithFallback,
     * while the DOWN filter reads endpointStats. Lower priority values sort first in a chain.
     */
    data class FallbackEndpoint(
        val url: String,
        val priority: Int = 0,
        val isHealthy: Boolean = true,
        val lastSuccessTime: Long = 0L,
        val lastFailureTime: Long = 0L,
        val successCount: Long = 0L,
        val failureCount: Long = 0L
    )
    
    /**
     * Live counters for one endpoint string, created lazily on the first recorded call. The fields
     * are atomics, so instances are shared and mutated in place rather than copied.
     */
    data class EndpointHealthStats(
        val successCount: AtomicInteger = AtomicInteger(0),
        val failureCount: AtomicInteger = AtomicInteger(0),
        val lastSuccessTime: AtomicLong = AtomicLong(0L),
        val lastFailureTime: AtomicLong = AtomicLong(0L),
        val consecutiveFailures: AtomicInteger = AtomicInteger(0)
    )
    
    /**
     * cacheData sets source to the cache key. The default TTL of 5 * 60_000 ms is 300,000 ms.
     */
    data class CachedData<T>(
        val data: T,
        val timestamp: Long,
        val ttlMs: Long = 5 * 60_000L,  // 5 minutes default TTL
        val source: String,
        val isPartial: Boolean = false
    ) {
        /**
         * Integer division truncates the age, so 179,999 ms reports as 2 minutes.
         */
        fun getAgeMinutes(): Long = (System.currentTimeMillis() - timestamp) / 60_000
    }
    
    /**
     * queuePendingRequest always creates it with retryCount 0, stamped with the time it was
     * queued.
     */
    data class PendingRequest(
        val endpoint: String,
        val timestamp: Long,
        val retryCount: Int = 0
    )
    
    /**
     * Keyed by the primary endpoint key. Each list is kept sorted by ascending priority.
     */
    private val fallbackEndpoints = ConcurrentHashMap<String, MutableList<FallbackEndpoint>>()
    /**
     * Star-projected values, so reads must cast back to the caller's T.
     */
    private val cachedDataMap = ConcurrentHashMap<String, CachedData<*>>()
    /**
     * Mutex is not reentrant, so no cache method may be called while this lock is held.
     * executeWithFallback calls cacheData and getCachedData outside any lock.
     */
    private val cacheMutex = Mutex()
    /**
     * Keyed by whatever string is passed to recordSuccess or recordFailure, so primary keys and
     * fallback URLs share this map.
     */
    private val endpointStats = ConcurrentHashMap<String, EndpointHealthStats>()
    private val pendingRequests = ConcurrentHashMap<String, PendingRequest>()
    private val pendingMutex = Mutex()
    
    // ========================================================================
    // Endpoint Health Management
    // ========================================================================
    
    /**
     * Calculate endpoint health based on success/failure ratio
     */
    fun getEndpointHealth(endpoint: String): EndpointHealth {
        /**
         * An endpoint with no recorded calls counts as healthy.
         */
        val stats = endpointStats[endpoint] ?: return EndpointHealth.HEALTHY
        /**
         * This check runs before the ratio, so 100 successes followed by 5 failures still yields
         * DOWN.
         */
        val consecutiveFailures = stats.consecutiveFailures.get()
        
        // 5+ consecutive failures = DOWN
        if (consecutiveFailures >= 5) return EndpointHealth.DOWN
        
        val successes = stats.successCount.get()
        val totalAttempts = successes + stats.failureCount.get()
        /**
         * With fewer than 5 attempts the result is HEALTHY regardless of ratio, for example 1
         * success and 3 failures.
         */
        if (totalAttempts < 5) return EndpointHealth.HEALTHY  // Not enough data yet
        
        /**
         * For example, 7 successes out of 10 gives 0.70, which is DEGRADED, and 1 out of 10 gives
         * 0.10, which is DOWN.
         */
        val successRate = successes.toDouble() / totalAttempts
        return when {
            successRate >= 0.80 -> EndpointHealth.HEALTHY
            successRate >= 0.50 -> EndpointHealth.DEGRADED
            successRate >= 0.20 -> EndpointHealth.UNHEALTHY
            else -> EndpointHealth.DOWN
        }
    }
    
    /**
     * Record failure for endpoint
     */
    fun recordFailure(endpoint: String) {
        val stats = endpointStats.getOrPut(endpoint) { EndpointHealthStats() }
        stats.failureCount.incrementAndGet()
        stats.lastFailureTime.set(System.currentTimeMillis())
        // Only recordSuccess resets this counter.
        stats.consecutiveFailures.incrementAndGet()
        
        // Runs after the counters change, so the isHealthy value computed there already reflects
        // this failure.
        updateFallbackEndpoints(endpoint, success = false)
    }
    
    /**
     * Record success for endpoint
     */
    fun recordSuccess(endpoint: String) {
        val stats = endpointStats.getOrPut(endpoint) { EndpointHealthStats() }
        stats.successCount.incrementAndGet()
        stats.lastSuccessTime.set(System.currentTimeMillis())
        // A single success clears the consecutive-failure DOWN. Health then falls back to the
        // overall ratio.
        stats.consecutiveFailures.set(0)  // Reset counter
        
        updateFallbackEndpoints(endpoint, success = true)
    }
    
    /**
     * Update fallback endpoints list based on health
     */
    private fun updateFallbackEndpoints(endpoint: String, success: Boolean) {
        // Scans every chain, so a URL registered under several primary keys is updated in each
        // one. Only the first entry with a matching URL in a chain is touched.
        fallbackEndpoints.forEach { (_, endpoints) ->
            val index = endpoints.indexOfFirst { it.url == endpoint }
            if (index >= 0) {
                val old = endpoints[index]
                // FallbackEndpoint is immutable, so the entry is replaced by a copy. isHealthy
                // becomes false only when health is DOWN.
                endpoints[index] = old.copy(
                    lastSuccessTime = if (success) System.currentTimeMillis() else old.lastSuccessTime,
                    lastFailureTime = if (!success) System.currentTimeMillis() else old.lastFailureTime,
                    successCount = if (success) old.successCount + 1 else old.successCount,
                    failureCount = if (!success) old.failureCount + 1 else old.failureCount,
                    isHealthy = getEndpointHealth(endpoint) != EndpointHealth.DOWN
                )
            }
        }
    }
    
    // ========================================================================
    // Cached Data Management
    // ========================================================================
    
    /**
     * Store cached data with TTL
     */
    suspend fun <T> cacheData(
        cacheKey: String,
        data: T,
        ttlMs: Long = 5 * 60_000L,
        isPartial: Boolean = false
    ) {
        cacheMutex.withLock {
            // Overwrites any earlier entry for the key and restarts its age from now.
            cachedDataMap[cacheKey] = CachedData(
                data = data,
                timestamp = System.currentTimeMillis(),
                ttlMs = ttlMs,
                source = cacheKey,
                isPartial = isPartial
            )
            
            Log.d("FallbackManager", "[CACHE] Cached data for $cacheKey (ttl=${ttlMs}ms, partial=$isPartial)")
        }
    }
    
    /**
     * Retrieve cached data if still valid
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> getCachedData(cacheKey: String, allowStale: Boolean = false): CachedData<T>? {
        cacheMutex.withLock {
            // The cast checks only for CachedData, not T. A mismatched element type surfaces as a
            // ClassCastException where the caller uses data.
            val cached = cachedDataMap[cacheKey] as? CachedData<T>
            if (cached == null) {
                Log.d("FallbackManager", "[CACHE] No cache for $cacheKey")
                // Returning from inside withLock still releases the mutex, because withLock
                // unlocks in a finally block.
                return null
            }
            
            val now = System.currentTimeMillis()
            // Strictly greater, so an entry exactly ttlMs old is still valid.
            val isExpired = now - cached.timestamp > cached.ttlMs
            
            // With allowStale the entry is returned at any age.
            if (!isExpired || allowStale) {
                val age = System.currentTimeMillis() - cached.timestamp
                // The 24-hour bound only chooses the log message. An allowed stale entry older
                // than a day is still returned and is logged as a cache hit.
                val message = if (age > cached.ttlMs && age < 24 * 60 * 60_000L && allowStale) {
                    "[CACHE] Using stale cache for $cacheKey (age=${cached.getAgeMinutes()}min)"
                } else {
                    "[CACHE] Cache hit for $cacheKey (age=${cached.getAgeMinutes()}min)"
                }
                Log.d("FallbackManager", message)
                return cached
            }
            
            Log.d("FallbackManager", "[CACHE] Cache expired for $cacheKey (age=${cached.getAgeMinutes()}min)")
            return null
        }
    }
    
    /**
     * Clear cache entry
     */
    suspend fun clearCache(cacheKey: String) {
        cacheMutex.withLock {
            cachedDataMap.remove(cacheKey)
            Log.d("FallbackManager", "[CACHE] Cleared cache for $cacheKey")
        }
    }
    
    /**
     * Clear all cached data
     */
    suspend fun clearAllCache() {
        cacheMutex.withLock {
            cachedDataMap.clear()
            Log.d("FallbackManager", "[CACHE] Cleared all cache")
        }
    }
    
    // ========================================================================
    // Request Queuing
    // ========================================================================
    
    /**
     * Queue request for later retry when endpoint available
     */
    suspend fun queuePendingRequest(requestKey: String, endpoint: String) {
        pendingMutex.withLock {
            // Re-queuing an existing key replaces its entry and resets retryCount to 0.
            pendingRequests[requestKey] = PendingRequest(
                endpoint = endpoint,
                timestamp = System.currentTimeMillis(),
                retryCount = 0
            )
            
            Log.d("FallbackManager", "[QUEUE] Queued pending request: $requestKey")
        }
    }
    
    /**
     * Clear pending requests
     */
    suspend fun clearPendingRequests() {
        pendingMutex.withLock {
            pendingRequests.clear()
            Log.d("FallbackManager", "[QUEUE] Cleared all pending requests")
        }
    }
    
    // ========================================================================
    // Main Fallback Execution
    // ========================================================================
    
    /**
     * Result type for fallback operations
     */
    sealed class FallbackResult<out T> {
        /**
         * source holds the primary key, the fallback URL that answered, or "cache" when fromCache
         * is true.
         */
        data class Success<T>(val data: T, val source: String, val fromCache: Boolean = false) : FallbackResult<T>()
        data class StaleCache<T>(val data: T, val ageMinutes: Long, val source: String) : FallbackResult<T>()
        /**
         * Typed as FallbackResult<Nothing>, which the out variance lets stand for any
         * FallbackResult<T>.
         */
        data class Error(val message: String, val recoverable: Boolean, val suggestion: String?) : FallbackResult<Nothing>()
    }
    
    /**
     * Execute with comprehensive fallback strategy
     * 
     * Flow:
     * 1. Try primary endpoint
     * 2. On failure, try fallback endpoints (not down, sorted by success rate)
     * 3. If all fail, return cached data (if available)
     * 4. If cache fails, return stale cache (if allowed)
     * 5. If nothing works, return error
     */
    suspend fun <T> executeWithFallback(
        endpointKey: String,
        primaryOperation: suspend () -> T?,
        fallbackOperation: (suspend (String) -> T?)? = null,
        allowStaleCache: Boolean = false
    ): FallbackResult<T> {
        Log.d("FallbackManager", "[FALLBACK] Executing for endpoint: $endpointKey")
        
        // Try primary endpoint
        try {
            // A null result is recorded as neither success nor failure, and the flow moves on to
            // the fallbacks.
            val result = primaryOperation()
            if (result != null) {
                recordSuccess(endpointKey)
                // Cached with the default 5-minute TTL, so later failures within that window can
                // be answered from the cache.
                cacheData(endpointKey, result)
                return FallbackResult.Success(result, endpointKey)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("FallbackManager", "[FALLBACK] Primary call failed for $endpointKey: ${e.message}")
            recordFailure(endpointKey)
        }
        
        // Try fallback endpoints (skipping ones that are down, sorted by success rate)
        val fallbacks = fallbackEndpoints[endpointKey]
        // Fallbacks run only when a chain is registered for this key and a fallbackOperation is
        // supplied.
        if (!fallbacks.isNullOrEmpty() && fallbackOperation != null) {
            val sortedFallbacks = fallbacks
                .filter { getEndpointHealth(it.url) != EndpointHealth.DOWN }
                .sortedByDescending {
                    // An endpoint with no attempts scores 1.0, so an untried fallback outranks one
                    // at 8 of 10 (0.8). The sort is stable, so ties keep priority order.
                    val total = it.failureCount + it.successCount
                    if (total > 0L) it.successCount.toDouble() / total else 1.0
                }
                .take(3)  // Try up to 3 fallbacks
            
            for (fallback in sortedFallbacks) {
                try {
                    Log.d("FallbackManager", "[FALLBACK] Trying fallback for $endpointKey: ${fallback.url}")
                    // The operation receives the fallback's URL and is expected to perform the
                    // request against it.
                    val result = fallbackOperation(fallback.url)
                    if (result != null) {
                        recordSuccess(fallback.url)
                        // Cached under the primary key, not the URL, so cache lookups for this key
                        // find it. The returned source is still the fallback URL.
                        cacheData(endpointKey, result)
                        return FallbackResult.Success(result, fallback.url)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("FallbackManager", "[FALLBACK] Fallback failed for ${fallback.url}: ${e.message}")
                    recordFailure(fallback.url)
                }
            }
        }
        
        // Try cached data
        val cached = getCachedData<T>(endpointKey)
        // getCachedData without allowStale already returns null for expired entries. This repeats
        // the freshness test against a new clock reading.
        if (cached != null && System.currentTimeMillis() - cached.timestamp <= cached.ttlMs) {
            Log.d("FallbackManager", "[FALLBACK] Using cached data for $endpointKey")
            return FallbackResult.Success(cached.data, "cache", fromCache = true)
        }
        
        // Try stale cache (if allowed)
        if (allowStaleCache) {
            // The second lookup returns the entry whatever its age. ageMinutes is truncated to
            // whole minutes.
            val staleCache = getCachedData<T>(endpointKey, allowStale = true)
            if (staleCache != null) {
                Log.d("FallbackManager", "[FALLBACK] Using stale cache for $endpointKey (age=${staleCache.getAgeMinutes()}min)")
                return FallbackResult.StaleCache(staleCache.data, staleCache.getAgeMinutes(), "stale_cache")
            }
        }
        
        // Everything failed
        val health = getEndpointHealth(endpointKey)
        val suggestion = when (health) {
            EndpointHealth.HEALTHY -> "Temporary issue. Please try again."
            EndpointHealth.DEGRADED -> "Server is experiencing issues. Retrying may help."
            EndpointHealth.UNHEALTHY -> "Server is unstable. Try again later or use a different server."
            EndpointHealth.DOWN -> "Server is currently unavailable. Please contact support or try a different server."
        }
        
        // recoverable is true for every health state.
        return FallbackResult.Error(
            message = "All fallback strategies exhausted for $endpointKey",
            recoverable = true,
            suggestion = suggestion
        )
    }
    
    // ========================================================================
    // Configuration
    // ========================================================================
    
    /**
     * Register fallback endpoints for an endpoint
     */
    fun registerFallbackEndpoints(endpoint: String, fallbacks: List<FallbackEndpoint>) {
        // Replaces any existing chain for this key. The stable sort keeps input order among equal
        // priorities, and toMutableList builds a new list, so the caller's list is not modified.
        fallbackEndpoints[endpoint] = fallbacks
            .sortedBy { it.priority }
            .toMutableList()
        
        Log.d("FallbackManager", "[CONFIG] Registered ${fallbacks.size} fallback endpoints for $endpoint")
    }
    
    /**
     * Add fallback endpoint to existing chain
     */
    fun addFallbackEndpoint(originalEndpoint: String, fallbackEndpoint: FallbackEndpoint) {
        // Creates an empty chain when none exists. URLs are not checked for duplicates, and the
        // chain is re-sorted by priority after each addition.
        val fallbacks = fallbackEndpoints.getOrPut(originalEndpoint) { mutableListOf() }
        fallbacks.add(fallbackEndpoint)
        fallbacks.sortBy { it.priority }
        
        Log.d("FallbackManager", "[CONFIG] Added fallback endpoint for $originalEndpoint: ${fallbackEndpoint.url}")
    }
    
    data class FallbackStats(
        val totalCachedEndpoints: Int,
        val healthyEndpoints: Int,
        val degradedEndpoints: Int,
        val unhealthyEndpoints: Int,
        val pendingRequests: Int,
        val fallbackEndpointsConfigured: Int
    )
}

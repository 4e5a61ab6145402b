/*
 * Fetches live channels under the caller's mutex along the same cache-first, global lock, throttle
 * and three-attempt retry path, with the client call moved to the IO dispatcher. A failed
 * validation is handled in three tiers: first a validated cache entry, then any non-empty raw
 * result, then a recorded failure. Only results that pass validation are written to the cache and
 * itemCounts. A raw list accepted as a last resort is returned as success, but it is not cached
 * and does not reset the failure count.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.RequestManager.CacheEntry
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Gets live channels under [mutex], serving cached data unless [forceRefresh] is set.
 */
internal suspend fun RequestManager.getLiveChannelsLocked(
    mutex: Mutex,
    forceRefresh: Boolean,
    cacheKey: String,
    endpoint: String,
    apiClient: XtreamApiClient,
    serverUrl: String,
    username: String,
    password: String
): ApiResult<List<LiveChannel>> {
    return mutex.withLock {
        // Check cache first (unless force refresh)
        if (!forceRefresh) {
            val cached = liveCategoriesCache[cacheKey]
            if (isCacheValid(cached)) {
                // The explicit null check gives the compiler a non-null entry for the timestamp
                // and data reads below, and turns an unexpected null into an error result.
                if (cached == null) {
                    return@withLock ApiResult(false, null, "Cache entry unexpectedly null")
                }
                val age = System.currentTimeMillis() - cached.timestamp
                Log.d("RequestManager", "[CACHE HIT] Key: $cacheKey, Age: ${age}ms")
                @Suppress("UNCHECKED_CAST")
                return@withLock ApiResult(true, cached.data as List<LiveChannel>)
            }
        }

        // Acquire global lock
        acquireGlobalLock()

        // Throttle requests
        throttle(endpoint)
        recordRequest(endpoint)

        // Execute with retry
        val result = executeWithRetry("getLiveChannels", 3) {
            loadLiveChannelsOnIo(apiClient, serverUrl, username, password)
        }

        // Validate the response
        if (!validateLiveChannels(result)) {
            // Check for sudden drop
            if (result != null && detectSuddenDrop(endpoint, result.size)) {
                // This branch only adds a log line. It does not change which fallback runs next,
                // and it runs only when detectSuddenDrop reports a drop for the new size.
                Log.w("RequestManager", "[SUDDEN DROP] Rejecting potentially corrupted data")
            }

            // Validation failed - try cache fallback
            val cached = liveCategoriesCache[cacheKey]
            if (cached != null && cached.isValidated) {
                Log.w("RequestManager", "[CACHE FALLBACK] Using validated cached data for $endpoint")
                @Suppress("UNCHECKED_CAST")
                return@withLock ApiResult(true, cached.data as List<LiveChannel>)
            }

            // Last resort: return non-empty raw data even though validation failed
            if (result != null && result.isNotEmpty()) {
                // Reaching this point means no validated cache entry existed. For example, a
                // 500-item list that failed validation is still returned as success, but nothing
                // is cached for it.
                Log.w("RequestManager", "[LAST RESORT] Live channels validation failed but raw data has " +
                        "${result.size} items — accepting anyway")
                return@withLock ApiResult(true, result)
            }

            recordFailure(endpoint)
            return@withLock ApiResult(false, null, "Failed to get valid live channels")
        }

        // Update failure tracking
        resetFailures(endpoint)

        // Cache validated result
        val safeResult = result ?: return@withLock ApiResult(false, null, "Validated result unexpectedly null")
        itemCounts[endpoint] = safeResult.size
        liveCategoriesCache[cacheKey] = CacheEntry(
            data = safeResult,
            timestamp = System.currentTimeMillis(),
            isValidated = true,
            itemCount = safeResult.size
        )

        Log.d("RequestManager", "[CACHE UPDATE] Live channels cached: ${safeResult.size} items")
        ApiResult(true, safeResult)
    }
}

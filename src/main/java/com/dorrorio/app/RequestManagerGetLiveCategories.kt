/*
 * Fetches live categories under a mutex the caller supplies, so callers sharing that mutex take
 * turns through the cache check, the fetch and the cache write. A cache hit returns early without
 * using the network. Otherwise the request passes through the global lock, throttling and request
 * recording before up to three attempts are made. A response that fails validation falls back to a
 * validated cache entry or records a failure. A response that passes resets the failures, stores
 * the item count and replaces the cache entry.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.RequestManager.CacheEntry
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Gets live categories under [mutex], serving cached data unless [forceRefresh] is set.
 */
internal suspend fun RequestManager.getLiveCategoriesLocked(
    mutex: Mutex,
    forceRefresh: Boolean,
    cacheKey: String,
    endpoint: String,
    apiClient: XtreamApiClient,
    serverUrl: String,
    username: String,
    password: String
): ApiResult<List<LiveCategory>> {
    return mutex.withLock {
        // Check cache first (unless force refresh)
        if (!forceRefresh) {
            val cached = liveStreamsCache[cacheKey]
            if (isCacheValid(cached)) {
                Log.d("RequestManager", "[CACHE HIT] Key: $cacheKey")
                // A valid entry whose data is null does not return here; it falls through to a
                // fresh fetch.
                val cachedData = cached?.data
                if (cachedData != null) {
                    @Suppress("UNCHECKED_CAST")
                    return@withLock ApiResult(true, cachedData as List<LiveCategory>)
                }
            }
        }

        // Acquire global lock
        acquireGlobalLock()

        // Throttle requests
        throttle(endpoint)
        recordRequest(endpoint)

        // Execute with retry
        val result = executeWithRetry("getLiveCategories", 3) {
            apiClient.getLiveCategoriesInternal(serverUrl, username, password)
        }

        // Validate the response
        if (!validateCategories(result, endpoint)) {
            // Validation failed - try cache fallback
            val cached = liveStreamsCache[cacheKey]
            // Only entries marked validated qualify, so a rejected response is answered with the
            // last accepted list instead.
            if (cached != null && cached.isValidated) {
                Log.w("RequestManager", "[CACHE FALLBACK] Using validated cached data for $endpoint")
                @Suppress("UNCHECKED_CAST")
                return@withLock ApiResult(true, cached.data as List<LiveCategory>)
            }

            recordFailure(endpoint)
            return@withLock ApiResult(false, null, "Failed to get valid live categories")
        }

        // Update failure tracking
        resetFailures(endpoint)

        // A null result that passed validation becomes an empty list, so both the cache and
        // itemCounts record 0 items.
        val data = result ?: emptyList()
        itemCounts[endpoint] = data.size

        // Cache validated result
        liveStreamsCache[cacheKey] = CacheEntry(
            data = data,
            timestamp = System.currentTimeMillis(),
            isValidated = true,
            itemCount = data.size
        )

        ApiResult(true, data)
    }
}

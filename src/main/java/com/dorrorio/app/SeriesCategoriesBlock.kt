/*
 * Runs the series-category lookup inside the caller's mutex, so callers sharing that mutex read
 * and write seriesCategoriesCache one at a time. Before a fresh fetch it calls acquireGlobalLock,
 * throttle and recordRequest for sourceKey. validateCategories then decides whether the new list
 * is stored, a validated cached list is returned instead, or recordFailure is called.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Serves series categories from the cache when possible, otherwise fetches them with retries
// and falls back to the last valid cached list when the fresh one is rejected.
internal suspend fun RequestManager.seriesCategoriesBlock(
    mutex: Mutex,
    forceRefresh: Boolean,
    cacheKey: String,
    sourceKey: String,
    client: XtreamApiClient,
    baseUrl: String,
    username: String,
    password: String
): ApiResult<List<SeriesCategory>> {
    // Each early return inside withLock leaves the whole function, and the mutex is released as it
    // exits.
    return mutex.withLock {
        if (!forceRefresh) {
            val entry = seriesCategoriesCache[cacheKey]
            // The cache is used only when isCacheValid accepts the entry and its data is non-null;
            // otherwise the code falls through to the network path.
            if (isCacheValid(entry)) {
                Log.d("RequestManager", "[CACHE HIT] Key: $cacheKey")
                val cached = entry?.data
                if (cached != null) {
                    @Suppress("UNCHECKED_CAST")
                    return ApiResult(true, cached as List<SeriesCategory>)
                }
            }
        }

        // These calls run only on a miss or a forced refresh, so a cache hit is never counted for
        // sourceKey.
        acquireGlobalLock()
        throttle(sourceKey)
        recordRequest(sourceKey)

        val list = executeWithRetry("getSeriesCategories", 3) {
            client.getSeriesCategoriesInternal(baseUrl, username, password)
        }

        if (!validateCategories(list, sourceKey)) {
            val entry = seriesCategoriesCache[cacheKey]
            // Only an entry marked validated can be the fallback, so a rejected list never
            // replaces a good one, and recordFailure runs only when no such entry exists.
            if (entry != null && entry.isValidated) {
                @Suppress("UNCHECKED_CAST")
                return ApiResult(true, entry.data as List<SeriesCategory>)
            }
            recordFailure(sourceKey)
            return ApiResult(false, null, "Failed to get valid series categories")
        }

        resetFailures(sourceKey)
        // A null list that still passed validation is stored as an empty list, giving an
        // itemCounts value of 0.
        val categories = list ?: emptyList()
        itemCounts[sourceKey] = categories.size
        // The entry is stored with the validated flag set to true and its size; that flag is what
        // the fallback above checks.
        seriesCategoriesCache[cacheKey] =
            RequestManager.CacheEntry(categories, System.currentTimeMillis(), true, categories.size)
        ApiResult(true, categories)
    }
}

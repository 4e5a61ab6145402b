/*
 * Runs the series-info lookup for one seriesId under the caller's mutex, sharing seriesInfoCache
 * with every caller that uses the same cacheKey. Unlike the categories path, it has no validation
 * step and no failure or reset bookkeeping, and a null fetch result is its only failure case.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

// Serves series info from the cache when possible, otherwise fetches it with retries
// and falls back to any cached entry when the fetch yields nothing.
internal suspend fun RequestManager.seriesInfoBlock(
    mutex: Mutex,
    forceRefresh: Boolean,
    cacheKey: String,
    sourceKey: String,
    client: XtreamApiClient,
    baseUrl: String,
    username: String,
    password: String,
    seriesId: Int
): ApiResult<SeriesInfo> {
    return mutex.withLock {
        if (!forceRefresh) {
            val entry = seriesInfoCache[cacheKey]
            if (isCacheValid(entry)) {
                Log.d("RequestManager", "[CACHE HIT] Key: $cacheKey")
                val cached = entry?.data
                if (cached != null) {
                    return ApiResult(true, cached)
                }
            }
        }

        acquireGlobalLock()
        throttle(sourceKey)
        recordRequest(sourceKey)

        // Each attempt calls seriesInfoResult, which just forwards to getSeriesInfoInternal.
        val info = executeWithRetry("getSeriesInfo", 3) {
            client.seriesInfoResult(baseUrl, username, password, seriesId)
        }

        if (info == null) {
            val entry = seriesInfoCache[cacheKey]
            // This fallback skips isCacheValid, so an entry too old for a cache hit can still be
            // returned here.
            if (entry != null) {
                return ApiResult(true, entry.data)
            }
            return ApiResult(false, null, "Failed to get series info")
        }

        // The entry is stored with only data and a timestamp, with no validated flag or count.
        seriesInfoCache[cacheKey] = RequestManager.CacheEntry(info, System.currentTimeMillis())
        ApiResult(true, info)
    }
}

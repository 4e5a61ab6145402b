/*
 * Fetches a category's series streams under a caller-supplied mutex. When refresh isn't forced and
 * RequestManager.isCacheValid accepts the cached entry, it returns the cached list. Otherwise it
 * goes through RequestManager's global lock, throttle and request recording, then calls the client
 * via executeWithRetry with 3 as its count. A result failing validateSeriesStreams falls back
 * first to a validated cache entry, then to any non-empty raw list, and fails only when neither
 * exists. A valid result resets failures, records the item count and is stored as a validated
 * entry.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SeriesStreamsRequest(
    private val mutexArg: Mutex,
    private val forceRefresh: Boolean,
    private val cacheKeyArg: String,
    private val categoryIdArg: String,
    private val clientArg: XtreamApiClient,
    private val extraArgOne: String,
    private val extraArgTwo: String,
    private val extraArgThree: String
) {
    suspend fun run(): ApiResult<List<*>> {
        // The whole check-fetch-store sequence runs while holding the mutex, so a second caller
        // sharing it reaches the cache check only after the first has finished.
        mutexArg.withLock {
            val cacheKey = cacheKeyArg
            val categoryId = categoryIdArg

            if (!forceRefresh) {
                val cached = RequestManager.seriesCategoriesCache[cacheKey]
                if (RequestManager.isCacheValid(cached)) {
                    Log.d("RequestManager", "[CACHE HIT] Key: ${cacheKey}")
                    val cachedData = cached?.data
                    // A valid entry whose data is null falls through to a fresh fetch instead of
                    // returning.
                    if (cachedData != null) return ApiResult(true, cachedData as List<*>)
                }
            }

            RequestManager.acquireGlobalLock()
            RequestManager.throttle(categoryId)
            RequestManager.recordRequest(categoryId)

            val rawData = RequestManager.executeWithRetry("getSeriesStreams", 3) {
                clientArg.getSeriesStreamsInternal(extraArgOne, extraArgTwo, extraArgThree)
            }

            val dataList = rawData as List<*>?

            if (!RequestManager.validateSeriesStreams(dataList as List<SeriesStream>?)) {
                // The drop check only logs; the fallback steps below run whether or not it fires.
                if (dataList != null && RequestManager.detectSuddenDrop(categoryId, dataList.size)) {
                    Log.w("RequestManager", "[SUDDEN DROP] Rejecting potentially corrupted series data")
                }
                // Prefer previously validated data over a failed fetch
                val fallback = RequestManager.seriesCategoriesCache[cacheKey]
                if (fallback != null && fallback.isValidated) {
                    Log.w("RequestManager", "[CACHE FALLBACK] Using validated cached data for $categoryId")
                    return ApiResult(true, fallback.data as List<*>)
                }
                if (dataList != null && dataList.isNotEmpty()) {
                    Log.w("RequestManager", "[LAST RESORT] Series validation failed but raw data has ${dataList.size} items — accepting anyway")
                    return ApiResult(true, dataList)
                }
                RequestManager.recordFailure(categoryId)
                return ApiResult(false, error = "Failed to get valid series streams")
            }

            RequestManager.resetFailures(categoryId)
            // A null list that still passed validation is stored and returned as empty, with count
            // 0.
            val items = dataList ?: emptyList<Any?>()
            RequestManager.itemCounts[categoryId] = items.size
            RequestManager.seriesCategoriesCache[cacheKey] = RequestManager.CacheEntry(items, System.currentTimeMillis(), true, items.size)
            Log.d("RequestManager", "[CACHE UPDATE] Series streams cached: ${items.size} items")
            return ApiResult(true, items)
        }
    }
}

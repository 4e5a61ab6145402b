/*
 * Fetches VOD categories with the same mutex-guarded flow as the series request, using
 * RequestManager.vodStreamsCache as its cache. A list failing validateCategories, which also
 * receives the category id, has only one fallback: a validated cache entry. Unlike the series
 * path, raw data is never accepted, so the failure is recorded and an error result returned. Valid
 * results reset failures, update itemCounts and replace the cache entry with a validated one
 * stamped with the current time.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class VodCategoriesRequest(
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
        mutexArg.withLock {
            val cacheKey = cacheKeyArg
            val categoryId = categoryIdArg

            if (!forceRefresh) {
                val cached = RequestManager.vodStreamsCache[cacheKey]
                if (RequestManager.isCacheValid(cached)) {
                    Log.d("RequestManager", "[CACHE HIT] Key: ${cacheKey}")
                    val cachedData = cached?.data
                    if (cachedData != null) return ApiResult(true, cachedData as List<*>)
                }
            }

            // Global lock, throttle and request recording run in this order, and only on a cache
            // miss or a forced refresh.
            RequestManager.acquireGlobalLock()
            RequestManager.throttle(categoryId)
            RequestManager.recordRequest(categoryId)

            val rawData = RequestManager.executeWithRetry("getVodCategories", 3) {
                clientArg.getVodCategoriesInternal(
                    extraArgOne,
                    extraArgTwo,
                    extraArgThree
                )
            }

            val dataList = rawData as List<*>?

            if (!RequestManager.validateCategories(dataList as List<Any>?, categoryId)) {
                // Prefer previously validated data over a failed fetch
                val fallback = RequestManager.vodStreamsCache[cacheKey]
                if (fallback != null && fallback.isValidated) {
                    return ApiResult(true, fallback.data as List<*>)
                }
                RequestManager.recordFailure(categoryId)
                return ApiResult(false, error = "Failed to get valid VOD categories")
            }

            RequestManager.resetFailures(categoryId)
            // Null data that passed validation becomes an empty list, so the cache holds a
            // non-null list with count 0.
            val items = dataList ?: emptyList<Any?>()
            RequestManager.itemCounts[categoryId] = items.size
            RequestManager.vodStreamsCache[cacheKey] = RequestManager.CacheEntry(
                items,
                System.currentTimeMillis(),
                true,
                items.size
            )
            return ApiResult(true, items)
        }
    }
}

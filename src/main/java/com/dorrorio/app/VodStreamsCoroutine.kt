/*
 * Loads the VOD stream list cache-first under the shared mutex, then judges a fresh fetch with
 * RequestManager.validateVodStreams. A passing list resets the category's failure count, records
 * its size and is cached as validated. A failing one is replaced by a validated cached entry if
 * present, else accepted raw when non-empty, else reported as a failure. Throttling, counts and
 * failures are keyed by categoryId, while the cache uses cacheKey.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class VodStreamsCoroutine(

    private val mutex: Mutex,
    private val forceRefresh: Boolean,
    private val cacheKey: String,
    private val categoryId: String,
    private val client: XtreamApiClient,
    private val serverUrl: String,
    private val username: String,
    private val password: String
) {

    suspend operator fun invoke(): ApiResult<List<Any>> {
        return mutex.withLock {
            if (!forceRefresh) {
                val cached = RequestManager.vodCategoriesCache[cacheKey] as RequestManager.CacheEntry<List<Any>>?
                if (RequestManager.isCacheValid(cached)) {
                    Log.d("RequestManager", "[CACHE HIT] Key: $cacheKey")
                    val cachedList = cached?.data
                    // A valid entry without data falls through to a fresh request
                    if (cachedList != null) {
                        return@withLock ApiResult(
                            success = true,
                            data = cachedList,
                            error = null
                        )
                    }
                }
            }

            RequestManager.acquireGlobalLock()
            RequestManager.throttle(categoryId)
            RequestManager.recordRequest(categoryId)

            // No IO dispatcher switch happens here, unlike getVodInfo, so the client call runs in
            // the caller's coroutine context.
            val list = RequestManager.executeWithRetry("getVodStreams", 3) {
                VodStreamsResult(client, serverUrl, username, password).invoke()
            } as List<Any>?

            if (!RequestManager.validateVodStreams(list as List<VodStream>?)) {
                // This only logs a warning; the fallback choice below is the same whether or not a
                // drop is detected.
                if (list != null && RequestManager.detectSuddenDrop(categoryId, list.size)) {
                    Log.w("RequestManager", "[SUDDEN DROP] Rejecting potentially corrupted VOD data")
                }
                // Only entries flagged isValidated are reused, with no age check, so an expired
                // but validated list still wins over raw data.
                val cached = RequestManager.vodCategoriesCache[cacheKey] as RequestManager.CacheEntry<List<Any>>?
                if (cached != null && cached.isValidated) {
                    Log.w("RequestManager", "[CACHE FALLBACK] Using validated cached data for $categoryId")
                    ApiResult(success = true, data = cached.data, error = null)
                } else if (list != null && list.isNotEmpty()) {
                    // Raw data accepted here is neither cached nor counted, and failures are not
                    // reset.
                    Log.w("RequestManager", "[LAST RESORT] VOD validation failed but raw data has ${list.size} items — accepting anyway")
                    ApiResult(success = true, data = list, error = null)
                } else {
                    RequestManager.recordFailure(categoryId)
                    ApiResult(success = false, data = null, error = "Failed to get valid VOD streams")
                }
            } else {
                RequestManager.resetFailures(categoryId)
                // Covers a null list that still passed validation; for example, a valid 120-item
                // list sets itemCounts[categoryId] to 120 and caches an entry with itemCount 120.
                val safeList = list ?: emptyList()
                RequestManager.itemCounts[categoryId] = safeList.size
                RequestManager.vodCategoriesCache[cacheKey] = RequestManager.CacheEntry(safeList, System.currentTimeMillis(), isValidated = true, itemCount = safeList.size)
                Log.d("RequestManager", "[CACHE UPDATE] VOD streams cached: ${safeList.size} items")
                ApiResult(success = true, data = safeList, error = null)
            }
        }
    }
}

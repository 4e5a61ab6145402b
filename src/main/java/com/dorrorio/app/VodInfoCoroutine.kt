/*
 * Fetches VOD details for one vodId cache-first, entirely under the given mutex so calls sharing
 * it run one at a time. A valid cached entry returns at once; otherwise the request passes
 * RequestManager's lock, throttle and record steps, runs with retries on the IO dispatcher, and a
 * non-null result is cached.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class VodInfoCoroutine(

    private val mutex: Mutex,
    private val forceRefresh: Boolean,
    private val cacheKey: String,
    private val endpoint: String,
    private val client: XtreamApiClient,
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    private val vodId: Int
) {

    suspend operator fun invoke(): ApiResult<VodInfo> {
        return mutex.withLock {
            if (!forceRefresh) {
                val cached = RequestManager.shortEpgCache[cacheKey] as RequestManager.CacheEntry<VodInfo>?
                if (RequestManager.isCacheValid(cached)) {
                    Log.d("RequestManager", "[CACHE HIT] Key: $cacheKey")
                    val cachedInfo = cached?.data
                    // A valid entry without data falls through to a fresh request
                    if (cachedInfo != null) {
                        return@withLock ApiResult(
                            success = true,
                            data = cachedInfo,
                            error = null
                        )
                    }
                }
            }

            // Reached only on a cache miss or forced refresh; throttle and recordRequest are keyed
            // by endpoint, not by cacheKey.
            RequestManager.acquireGlobalLock()
            RequestManager.throttle(endpoint)
            RequestManager.recordRequest(endpoint)

            // The label and 3 go to executeWithRetry; a null result, however it arises, is treated
            // as failure below.
            val info = RequestManager.executeWithRetry("getVodInfo", 3) {
                withContext(Dispatchers.IO) {
                    VodInfoRequest(client, serverUrl, username, password, vodId).run()
                }
            }

            if (info != null) {
                RequestManager.shortEpgCache[cacheKey] = RequestManager.CacheEntry(info, System.currentTimeMillis())
                ApiResult(success = true, data = info, error = null)
            } else {
                // On failure any entry stored under the key is reused regardless of age, since
                // isCacheValid is not consulted here.
                val stale = RequestManager.shortEpgCache[cacheKey] as RequestManager.CacheEntry<VodInfo>?
                if (stale != null) {
                    ApiResult(success = true, data = stale.data, error = null)
                } else {
                    ApiResult(success = false, data = null, error = "Failed to get VOD info")
                }
            }
        }
    }
}

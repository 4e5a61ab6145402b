package com.dorrorio.app

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Centralized Request Manager for Xtream API
 * Manages request throttling, endpoint coordination, and caching
 *
 * Key principles:
 * - Cache validated data, not raw responses
 * - Cache expires after 1 hour
 * - Empty list = valid (server returned no items)
 * - Null = invalid (fetch failed)
 * - If validation fails → keep the previous validated cache
 * - One mutex per endpoint
 *
 * Cache structure per endpoint:
 * - validatedData
 * - timestamp
 * - itemCount
 * - isValidated
 */
object RequestManager {
    private const val TAG = "RequestManager"
    
    // Last Known Good Cache configuration
    private const val CACHE_EXPIRY_MS = 3600000L // 1 hour
    /**
     * With a delay of 0, the wait branches in throttle and acquireGlobalLock do not run while the
     * clock moves forward, so requests go out back to back.
     */
    private const val MIN_REQUEST_DELAY_MS = 0L // 0 disables the request delay
    
    // Last request time per endpoint
    private val lastRequestTimes = ConcurrentHashMap<String, Long>()
    
    // One mutex per endpoint name
    private val endpointMutexes = ConcurrentHashMap<String, Mutex>()
    
    private var requestCount: Int = 0

    private val globalMutex = Mutex()
    
    // Last Known Good Cache per endpoint
    data class CacheEntry<T>(
        val data: T,
        val timestamp: Long,
        val isValidated: Boolean = false,
        val itemCount: Int = 0
    )
    
    internal val liveCategoriesCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    internal val vodCategoriesCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    internal val seriesCategoriesCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    internal val liveStreamsCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    internal val vodStreamsCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    private val seriesStreamsCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    private val epgCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    internal val shortEpgCache = ConcurrentHashMap<String, CacheEntry<Any>>()
    internal val seriesInfoCache = ConcurrentHashMap<String, CacheEntry<SeriesInfo>>()
    
    // Failure tracking for stability
    private val failureCounts = ConcurrentHashMap<String, AtomicInteger>()
    internal val itemCounts = ConcurrentHashMap<String, Int>()
    private var lastGlobalLockTime: Long = 0
    
    // Endpoint names
    object Endpoints {
        const val LIVE_CATEGORIES = "live_categories"
        const val SERIES_CATEGORIES = "series_categories"
        const val VOD_CATEGORIES = "vod_categories"
        const val LIVE_STREAMS = "live_streams"
        const val VOD_STREAMS = "vod_streams"
        const val SERIES_STREAMS = "series_streams"
        const val XMLTV_EPG = "xmltv_epg"
        const val SHORT_EPG = "short_epg"
    }
    
    /**
     * Get/create mutex for specific endpoint
     */
    private fun getEndpointMutex(endpoint: String): Mutex {
        // ConcurrentMap.getOrPut never replaces an existing value, so every caller for one
        // endpoint gets the same Mutex even under a race.
        return endpointMutexes.getOrPut(endpoint) { Mutex() }
    }
    
    /**
     * Check if cache is still valid (not expired)
     */
    internal fun isCacheValid(entry: CacheEntry<*>?): Boolean {
        if (entry == null) return false
        // An entry stamped at T is served until T + 3,600,000 ms, and that bound is exclusive.
        return System.currentTimeMillis() - entry.timestamp < CACHE_EXPIRY_MS
    }
    
    /**
     * Record failure for tracking stability
     */
    internal fun recordFailure(endpoint: String) {
        // The counter is created once per endpoint and then only incremented atomically, so
        // concurrent failures are not lost.
        val counter = failureCounts.getOrPut(endpoint) { AtomicInteger(0) }
        val count = counter.incrementAndGet()
        android.util.Log.w(TAG, "[FAILURE] $endpoint failure count: $count")
    }

    /**
     * Record item count for tracking
     */
    private fun recordItemCount(endpoint: String, count: Int) {
        itemCounts[endpoint] = count
    }

    /**
     * Detect sudden drops in item counts (e.g., 30k -> 3k)
     */
    internal fun detectSuddenDrop(endpoint: String, currentCount: Int): Boolean {
        // Counts are keyed by endpoint name, not cache key, so the comparison spans every server
        // and user. A previous count of 0 means no prior fetch or an empty list, and it skips the
        // check.
        val lastCount = itemCounts[endpoint] ?: 0
        if (lastCount > 0 && currentCount > 0) {
            // Example: 30,000 before and 3,000 now gives 1 - 0.1 = 0.9, which is at least 0.5 and
            // is flagged. 30,000 to 20,000 gives about 0.33, which is not flagged.
            val dropRate = 1.0 - (currentCount.toDouble() / lastCount)
            if (dropRate >= 0.5) { // 50% drop threshold
                android.util.Log.e(TAG, "[SUDDEN DROP DETECTED] $endpoint dropped from $lastCount to $currentCount (${dropRate * 100}%)")
                return true
            }
        }
        return false
    }

    /**
     * Reset failure count on success
     */
    internal fun resetFailures(endpoint: String) {
        // This only resets a counter that already exists and never creates one.
        failureCounts[endpoint]?.set(0)
    }
    
    /**
     * Validate categories - handles empty list as valid
     * Returns false if categories is null (fetch failed)
     * Returns true if categories is empty list (server returned empty) OR has valid items
     */
    internal fun validateCategories(categories: List<Any>?, endpointType: String): Boolean {
        if (categories == null) {
            android.util.Log.w(TAG, "[VALIDATION FAILED] $endpointType categories is null (fetch failed)")
            return false
        }
        
        // Empty list is VALID - server may return no categories
        if (categories.isEmpty()) {
            android.util.Log.i(TAG, "[VALIDATION PASSED] $endpointType categories: 0 items (server returned empty list — valid)")
            return true
        }
        
        // Non-empty list is VALID
        android.util.Log.d(TAG, "[VALIDATION PASSED] $endpointType categories: ${categories.size} items")
        // For a non-null list this method always returns true, so categories fail only when the
        // fetch returns null.
        return true
    }
    
    // ============== STREAM VALIDATION METHODS ==============

    /**
     * Validate valid live channels exist
     */
    internal fun validateLiveChannels(channels: List<LiveChannel>?): Boolean {
        if (channels == null) {
            android.util.Log.w(TAG, "[VALIDATION FAILED] Live channels is null (fetch failed)")
            return false
        }
        
        // Empty list is VALID
        if (channels.isEmpty()) {
             android.util.Log.i(TAG, "[VALIDATION PASSED] Live channels: 0 items (server returned empty list — valid)")
            return true
        }
        
        // Count valid channels
        val validCount = channels.count { it.streamId > 0 && !it.name.isNullOrBlank() }
        
        // One valid item is enough. Example: 1 valid out of 1,000 still passes, and the log shows
        // 0%.
        if (validCount > 0) {
            val percent = validCount.toDouble() / channels.size
            android.util.Log.d(TAG, "[VALIDATION PASSED] Live channels: ${channels.size} items ($validCount valid, ${(percent * 100).toInt()}%)")
            return true
        }
        
        android.util.Log.w(TAG, "[VALIDATION FAILED] No live channels have valid streamId + name")
        return false
    }

    /**
     * Validate valid series streams exist
     */
    internal fun validateSeriesStreams(series: List<SeriesStream>?): Boolean {
        if (series == null) {
            android.util.Log.w(TAG, "[VALIDATION FAILED] Series streams is null (fetch failed)")
            return false
        }
        
        // Empty list is VALID
        if (series.isEmpty()) {
             android.util.Log.i(TAG, "[VALIDATION PASSED] Series streams: 0 items (server returned empty list — valid)")
            return true
        }
        
        // Count valid series
        val validCount = series.count { it.seriesId > 0 && !it.name.isNullOrBlank() }
        
        if (validCount > 0) {
            android.util.Log.d(TAG, "[VALIDATION PASSED] Series streams: ${series.size} items ($validCount valid)")
            return true
        }
        
        android.util.Log.w(TAG, "[VALIDATION FAILED] No series have valid seriesId + name")
        return false
    }

    /**
     * Validate valid VOD streams exist
     */
    internal fun validateVodStreams(vodStreams: List<VodStream>?): Boolean {
        if (vodStreams == null) {
            android.util.Log.w(TAG, "[VALIDATION FAILED] VOD streams is null (fetch failed)")
            return false
        }
        
        // Empty list is VALID
        if (vodStreams.isEmpty()) {
             android.util.Log.i(TAG, "[VALIDATION PASSED] VOD streams: 0 items (server returned empty list — valid)")
            return true
        }
        
        // Count valid streams
        val validCount = vodStreams.count { it.streamId > 0 && !it.name.isNullOrBlank() }
        
        if (validCount > 0) {
            android.util.Log.d(TAG, "[VALIDATION PASSED] VOD streams: ${vodStreams.size} items ($validCount valid)")
            return true
        }
        
        android.util.Log.w(TAG, "[VALIDATION FAILED] No VOD streams have valid streamId + name")
        return false
    }

    
    /**
     * Throttle requests - PER ENDPOINT, not global
     */
    internal suspend fun throttle(endpoint: String) {
        // With no earlier request the last time is 0, so the gap is the full epoch time and no
        // wait happens.
        val lastTime = lastRequestTimes[endpoint] ?: 0
        val now = System.currentTimeMillis()
        val timeSinceLast = now - lastTime
        
        if (timeSinceLast < MIN_REQUEST_DELAY_MS) {
            // The gap is measured again from the current time, so time spent before this line is
            // not waited twice.
            val waitTime = MIN_REQUEST_DELAY_MS - (System.currentTimeMillis() - (lastRequestTimes[endpoint] ?: 0))
            if (waitTime > 0) {
                android.util.Log.d(TAG, "[THROTTLE] Waiting ${waitTime}ms for endpoint: $endpoint")
                kotlinx.coroutines.delay(waitTime)
            }
        }
    }
    
    /**
     * Acquire global lock - waits until the minimum delay since the last lock has passed
     */
    internal suspend fun acquireGlobalLock() {
        val now = System.currentTimeMillis()
        val timeSinceLock = now - lastGlobalLockTime
        if (timeSinceLock < MIN_REQUEST_DELAY_MS) {
            val waitTime = MIN_REQUEST_DELAY_MS - timeSinceLock
            android.util.Log.d(TAG, "[GLOBAL LOCK] Waiting ${waitTime}ms for global lock")
            kotlinx.coroutines.delay(waitTime)
        }
        // The stamp is taken after any wait, so the next caller measures from when this one
        // actually proceeded.
        lastGlobalLockTime = System.currentTimeMillis()
    }

    /**
     * Record start of request (per-endpoint)
     */
    internal fun recordRequest(endpoint: String) {
        lastRequestTimes[endpoint] = System.currentTimeMillis()
        requestCount++
        android.util.Log.d(TAG, "[REQUEST] Endpoint: $endpoint, Total: $requestCount")
    }

    
    /**
     * Execute with retry and exponential backoff
     * NEVER returns empty list on failure — returns null instead
     */
    internal suspend fun <T> executeWithRetry(
        endpoint: String,
        maxRetries: Int = 1,
        block: suspend () -> T?
    ): T? {
        // Delays between attempts run 1s, 2s, 4s, 8s, 8s and so on. With the default maxRetries of
        // 1 no delay ever happens, and with 0 the block never runs and null is returned.
        var delay = 1000L
        
        repeat(maxRetries) { attempt ->
            try {
                val result = block()
                // Only null triggers another attempt. An empty list returns at once as a real
                // result.
                if (result != null) {
                    // NO retry needed, result is valid (even if empty list)
                    return result
                }
                android.util.Log.w(TAG, "[RETRY] Empty result for $endpoint, attempt ${attempt + 1}/$maxRetries")
                // No sleep after the last attempt, so a failure returns without extra delay.
                if (attempt < maxRetries - 1) {
                    kotlinx.coroutines.delay(delay)
                    delay = minOf(delay * 2, 8000L) // Max 8 seconds
                }
            } catch (e: Exception) {
                android.util.Log.e(TAG, "[RETRY] Exception for $endpoint, attempt ${attempt + 1}/$maxRetries: ${e.message}")
                if (attempt < maxRetries - 1) {
                    kotlinx.coroutines.delay(delay)
                    delay = minOf(delay * 2, 8000L) // Max 8 seconds
                }
            }
        }
        
        android.util.Log.e(TAG, "[RETRY] All retries exhausted for $endpoint")
        // null signals failure; an empty list would be a valid result
        return null
    }
    
    /**
     * Build cache key from the server URL (without trailing slash), username, type and suffix
     */
    private fun buildCacheKey(serverUrl: String, username: String, type: String, suffix: String): String {
        val cleanUrl = serverUrl.trimEnd('/')
        return "$cleanUrl|$username|$type$suffix"
    }

    /**
     * Get live categories, falling back to the last validated cache when the fetch fails
     */
    suspend fun getLiveCategories(
        apiClient: XtreamApiClient,
        serverUrl: String,
        username: String,
        password: String,
        forceRefresh: Boolean = false
    ): ApiResult<List<LiveCategory>> {
        val endpoint = Endpoints.LIVE_CATEGORIES
        val cacheKey = buildCacheKey(serverUrl, username, endpoint, "")
        val mutex = getEndpointMutex(endpoint)
        // The mutex is held across the cache check and the fetch. Concurrent callers for the same
        // endpoint wait, then find the fresh entry instead of fetching again.
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                // This is read before the fetch and reused as the fallback. The fallback does not
                // check expiry, so an expired entry can still be returned on failure.
                val cached = liveCategoriesCache[cacheKey]
                // forceRefresh skips only the cache read. A failed forced fetch still falls back
                // to the old entry.
                if (!forceRefresh && isCacheValid(cached)) {
                    @Suppress("UNCHECKED_CAST")
                    return@withContext ApiResult(true, cached!!.data as List<LiveCategory>)
                }
                // The order is global lock, then per-endpoint throttle, then recordRequest. The
                // request time is stamped before the fetch, so spacing is measured from start to
                // start.
                acquireGlobalLock()
                throttle(endpoint)
                recordRequest(endpoint)
                val result = executeWithRetry(endpoint) {
                    apiClient.getLiveCategoriesInternal(serverUrl, username, password)
                }
                // The null check lets result be used as a non-null list. Validation cannot fail
                // for a non-null category list.
                if (result != null && validateCategories(result, "Live")) {
                    recordItemCount(endpoint, result.size)
                    resetFailures(endpoint)
                    // Each success replaces the entry and restarts its one-hour lifetime.
                    liveCategoriesCache[cacheKey] = CacheEntry<Any>(result, System.currentTimeMillis(), true, result.size)
                    ApiResult(true, result)
                } else {
                    // Nothing is written on failure. Without an earlier entry the caller gets a
                    // failed result, never an empty list.
                    recordFailure(endpoint)
                    // Keep the previous validated cache
                    @Suppress("UNCHECKED_CAST")
                    (cached?.data as? List<LiveCategory>)?.let { ApiResult(true, it) }
                        ?: ApiResult(false, error = "No valid data from the server")
                }
            }
        }
    }

    /**
     * Get series streams, falling back to the last validated cache when the fetch fails
     */
    suspend fun getSeriesStreams(
        apiClient: XtreamApiClient,
        serverUrl: String,
        username: String,
        password: String,
        forceRefresh: Boolean = false
    ): ApiResult<List<SeriesStream>> {
        val endpoint = Endpoints.SERIES_STREAMS
        val cacheKey = buildCacheKey(serverUrl, username, endpoint, "")
        val mutex = getEndpointMutex(endpoint)
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                val cached = seriesStreamsCache[cacheKey]
                if (!forceRefresh && isCacheValid(cached)) {
                    @Suppress("UNCHECKED_CAST")
                    return@withContext ApiResult(true, cached!!.data as List<SeriesStream>)
                }
                acquireGlobalLock()
                throttle(endpoint)
                recordRequest(endpoint)
                val result = executeWithRetry(endpoint) {
                    apiClient.getSeriesStreamsInternal(serverUrl, username, password)
                }
                if (result != null && validateSeriesStreams(result)) {
                    // detectSuddenDrop must run before recordItemCount because it compares against
                    // the previous count. Its result is only logged, and the list is still cached.
                    detectSuddenDrop(endpoint, result.size)
                    recordItemCount(endpoint, result.size)
                    resetFailures(endpoint)
                    // The entry is stored as Any. The cast on a cache hit holds because only this
                    // method writes under this key.
                    seriesStreamsCache[cacheKey] = CacheEntry<Any>(result, System.currentTimeMillis(), true, result.size)
                    ApiResult(true, result)
                } else {
                    recordFailure(endpoint)
                    // Keep the previous validated cache
                    @Suppress("UNCHECKED_CAST")
                    (cached?.data as? List<SeriesStream>)?.let { ApiResult(true, it) }
                        ?: ApiResult(false, error = "No valid data from the server")
                }
            }
        }
    }

    /**
     * Get VOD streams, falling back to the last validated cache when the fetch fails
     */
    suspend fun getVodStreams(
        apiClient: XtreamApiClient,
        serverUrl: String,
        username: String,
        password: String,
        forceRefresh: Boolean = false
    ): ApiResult<List<VodStream>> {
        val endpoint = Endpoints.VOD_STREAMS
        val cacheKey = buildCacheKey(serverUrl, username, endpoint, "")
        val mutex = getEndpointMutex(endpoint)
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                val cached = vodStreamsCache[cacheKey]
                if (!forceRefresh && isCacheValid(cached)) {
                    @Suppress("UNCHECKED_CAST")
                    return@withContext ApiResult(true, cached!!.data as List<VodStream>)
                }
                acquireGlobalLock()
                throttle(endpoint)
                recordRequest(endpoint)
                val result = executeWithRetry(endpoint) {
                    apiClient.getVodStreamsInternal(serverUrl, username, password)
                }
                // A list with entries but no item having a positive streamId and a non-blank name
                // fails here and falls back to the cached list.
                if (result != null && validateVodStreams(result)) {
                    detectSuddenDrop(endpoint, result.size)
                    recordItemCount(endpoint, result.size)
                    resetFailures(endpoint)
                    vodStreamsCache[cacheKey] = CacheEntry<Any>(result, System.currentTimeMillis(), true, result.size)
                    ApiResult(true, result)
                } else {
                    recordFailure(endpoint)
                    // Keep the previous validated cache
                    @Suppress("UNCHECKED_CAST")
                    (cached?.data as? List<VodStream>)?.let { ApiResult(true, it) }
                        ?: ApiResult(false, error = "No valid data from the server")
                }
            }
        }
    }

    /**
     * Get live channels; the cache, fetch and fallback run in getLiveChannelsLocked
     */
    suspend fun getLiveChannels(
        apiClient: XtreamApiClient,
        serverUrl: String,
        username: String,
        password: String,
        forceRefresh: Boolean = false
    ): ApiResult<List<LiveChannel>> {
        val endpoint = Endpoints.LIVE_STREAMS
        val cacheKey = buildCacheKey(serverUrl, username, endpoint, "")
        return withContext(Dispatchers.IO) {
            getLiveChannelsLocked(getEndpointMutex(endpoint), forceRefresh, cacheKey, endpoint, apiClient, serverUrl, username, password)
        }
    }

    /**
     * Get one series' seasons and episodes; the cache and fetch run in seriesInfoBlock
     */
    suspend fun getSeriesInfo(
        apiClient: XtreamApiClient,
        serverUrl: String,
        username: String,
        password: String,
        seriesId: Int,
        forceRefresh: Boolean = false
    ): ApiResult<SeriesInfo> {
        val cacheKey = buildCacheKey(serverUrl, username, "series_info", "_$seriesId")
        return withContext(Dispatchers.IO) {
            seriesInfoBlock(getEndpointMutex("series_info"), forceRefresh, cacheKey, "series_info", apiClient, serverUrl, username, password, seriesId)
        }
    }

    /**
     * Get one movie's details; the cache and fetch run in VodInfoCoroutine
     */
    suspend fun getVodInfo(
        apiClient: XtreamApiClient,
        serverUrl: String,
        username: String,
        password: String,
        vodId: Int,
        forceRefresh: Boolean = false
    ): ApiResult<VodInfo> {
        val cacheKey = buildCacheKey(serverUrl, username, "vod_info", "_$vodId")
        return withContext(Dispatchers.IO) {
            VodInfoCoroutine(getEndpointMutex("vod_info"), forceRefresh, cacheKey, "vod_info", apiClient, serverUrl, username, password, vodId)()
        }
    }
}
data class LiveCategoriesResult(
    val categories: List<LiveCategory>,
    val isValidated: Boolean,
    val itemCount: Int
)

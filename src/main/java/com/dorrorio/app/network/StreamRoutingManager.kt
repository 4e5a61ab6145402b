package com.dorrorio.app.network

import android.content.Context
import android.util.Log
import com.dorrorio.app.XtreamApiClient
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * StreamRoutingManager — direct IPTV routing.
 *
 * Strategy:
 *   ▶ Stream URLs from getStreamUrl() and getStreamUrlsWithFallback() → direct IPTV Xtream Codes API
 *
 * The WordPress backend client is kept here and is only queried by attemptPrimaryPath().
 */
object StreamRoutingManager {

    private const val TAG = "StreamRouting"

    // ─────────────────────────────────────────────────────────────────────────
    // Backend client — used only by the primary path
    // ─────────────────────────────────────────────────────────────────────────

    @Volatile
    private var backendClient: WordPressBackendApiClient? = null

    fun initialize(context: Context) {
        // Only the first call creates the client. Later calls keep it even when given another
        // Context.
        if (backendClient != null) {
            Log.w(TAG, "StreamRoutingManager already initialized")
            return
        }
        // The application context is kept so this singleton does not hold on to a shorter-lived
        // Context.
        val appContext = context.applicationContext
        backendClient = WordPressBackendApiClient(appContext)
        Log.d(TAG, "StreamRoutingManager initialized")
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Statistics
    // ─────────────────────────────────────────────────────────────────────────

    private val primaryAttempts = AtomicInteger(0)
    val lastBackendSuccessTime   = AtomicLong(0)
    val backendInCooldown        = AtomicBoolean(false)
    val lastBackendFailureTime   = AtomicLong(0)
    val consecutiveBackendFailures = AtomicInteger(0)
    private val fallbackUsed     = AtomicInteger(0)
    val directRouteCount         = AtomicInteger(0)

    // ─────────────────────────────────────────────────────────────────────────
    // PRIMARY ROUTE
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Asks the backend for a stream URL. Returns null when the client is not initialized,
     * the backend has no URL, or the request fails.
     */
    suspend fun attemptPrimaryPath(): String? {
        // Read the volatile field once so the null check and the request use the same instance.
        val client = backendClient
        if (client == null) {
            Log.w(TAG, "[PRIMARY] Backend client not initialized — skipping primary path")
            return null
        }

        // Every Exception becomes null, so callers handle failure and "no URL" the same way.
        return try {
            val streamUrl = client.requestStreamUrl()
            // An empty string is treated like null, so only a non-empty URL is returned.
            if (!streamUrl.isNullOrEmpty()) {
                // Only the first 80 characters go to the log.
                Log.d(TAG, "[PRIMARY] ✅ Got stream URL from backend: ${streamUrl.take(80)}...")
                streamUrl
            } else {
                Log.d(TAG, "[PRIMARY] Backend returned no stream URL")
                null
            }
        } catch (e: Exception) {
            Log.d(TAG, "[PRIMARY] Backend request failed: ${e.javaClass.simpleName}: ${e.message}")
            null
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // DIRECT IPTV ROUTE
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns the direct IPTV Xtream Codes stream URL.
     */
    suspend fun getStreamUrl(
        username: String,
        password: String,
        host: String,
        streamId: Int,
        streamType: String,
        extension: String
    ): String = withContext(Dispatchers.IO) {
        // The log below reports at most 120, since take(120) runs before length: a 150-char URL
        // logs as 120 chars.
        val streamUrl = XtreamApiClient().buildStreamUrl(username, password, host, streamId, streamType, extension)
        // The counter rises only after the URL is built, so a throwing build is not counted.
        directRouteCount.incrementAndGet()
        // The URL carries the account credentials, so only its length is logged
        Log.d(TAG, "[ROUTE] ▶ Direct IPTV stream URL for $streamType/$streamId: ${streamUrl.take(120).length} chars")
        streamUrl
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Fallback URL List
    // Returns a list of candidate URLs in order of priority.
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Returns ordered list of direct IPTV candidate URLs for this stream.
     */
    suspend fun getStreamUrlsWithFallback(
        streamType: String,
        username: String,
        password: String,
        host: String,
        streamId: Int,
        extension: String
    ): List<String> = withContext(Dispatchers.IO) {
        // This counts calls, not candidate URLs. It rises before any URL is built, so a call that
        // throws is still counted.
        directRouteCount.incrementAndGet()

        // Matching is exact and case-sensitive. "vod" and "movie" share the VOD list, and any
        // other type yields a one-element list. buildVodFallbackUrls takes streamId first, unlike
        // the other builders.
        val urls = when (streamType) {
            "vod", "movie" -> XtreamApiClient().buildVodFallbackUrls(streamId, username, password, host, extension)
            "live" -> XtreamApiClient().buildLiveUrls(username, password, host, streamId)
            else -> listOf(XtreamApiClient().buildStreamUrl(username, password, host, streamId, streamType, extension))
        }

        Log.d(TAG, "[ROUTE_LIST] ▶ Direct IPTV URLs ($streamType/$streamId): ${urls.size} candidates")
        urls
    }

    // ─────────────────────────────────────────────────────────────────────────
    // STATISTICS
    // ─────────────────────────────────────────────────────────────────────────

    data class RoutingStats(
        val primaryAttempts: Int,
        val primarySuccesses: Int,
        val fallbackUsed: Int,
        val consecutiveBackendFailures: Int,
        val isBackendInCooldown: Boolean,
        val lastBackendSuccessTime: Long,
        val lastBackendFailureTime: Long
    ) {
        /**
         * Written out by hand, so a new constructor field must also be appended here.
         */
        override fun toString(): String = buildString {
            append("RoutingStats(")
            append("primaryAttempts=$primaryAttempts, ")
            append("primarySuccesses=$primarySuccesses, ")
            append("fallbackUsed=$fallbackUsed, ")
            append("consecutiveBackendFailures=$consecutiveBackendFailures, ")
            append("isBackendInCooldown=$isBackendInCooldown, ")
            append("lastBackendSuccessTime=$lastBackendSuccessTime, ")
            append("lastBackendFailureTime=$lastBackendFailureTime")
            append(")")
        }
    }
}

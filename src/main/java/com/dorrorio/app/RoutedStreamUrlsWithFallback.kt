package com.dorrorio.app

import android.util.Log

/**
 * Returns the routed live stream URLs, or null when routing yielded none so the direct IPTV URLs are used.
 */
internal fun routedStreamUrlsWithFallback(result: List<String>?): List<String>? {
    return try {
        // Null is thrown so it shares the catch fallback; an empty list still counts as the
        // primary path.
        val routed = result ?: throw NullPointerException()
        Log.d("XtreamApiClient", "[ROUTED_LIVE] ✅ PRIMARY path: ${routed.size} URLs (signed + fallbacks)")
        routed
    } catch (e: Exception) {
        Log.w("XtreamApiClient", "[ROUTED_LIVE] Routing failed, using direct IPTV URLs: ${e.message}")
        null
    }
}

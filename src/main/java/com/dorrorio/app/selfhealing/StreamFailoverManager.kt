/*
 * Keeps an ordered list of fallback URLs for each stream key and moves to the next URL after
 * repeated failures on the current one. registerStream creates an Entry holding the list, a
 * failure counter per URL and the active index. reportFailure counts failures and advances the
 * index. reportSuccess and reset clear counters. A key must be registered first; every other call
 * returns null or does nothing for an unknown key.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object StreamFailoverManager {
    private const val TAG = "StreamFailoverManager"
    private const val MAX_FAILURES = 3
    private val streams = ConcurrentHashMap<String, Entry>()
    data class Entry(val urls: List<String>, val failureCount: IntArray, val index: AtomicInteger = AtomicInteger(0))
    fun registerStream(streamKey: String, urls: List<String>) {
        if (urls.isEmpty()) return
        // Re-registering a key replaces its entry, restarting at index 0 with zero counts; empty
        // lists are never stored.
        streams[streamKey] = Entry(urls.toList(), IntArray(urls.size))
        Log.d(TAG, "Registered: $streamKey with ${urls.size} URLs")
    }
    fun reportFailure(streamKey: String, failedUrl: String?, force: Boolean = false): String? {
        val entry = streams[streamKey] ?: return null
        val current = entry.index.get()
        if (current < 0 || current >= entry.urls.size) return null
        val currentUrl = entry.urls[current]
        // A report naming a URL that is no longer active is ignored and the active URL is
        // returned, so a late report from an earlier attempt cannot advance twice.
        if (failedUrl != null && failedUrl != currentUrl) return currentUrl
        entry.failureCount[current]++
        Log.w(TAG, "Failure on $streamKey[$current] ($currentUrl): count=${entry.failureCount[current]}")
        // With MAX_FAILURES at 3, the first two failures return the same URL and the third
        // advances; force advances on any failure.
        if (!force && entry.failureCount[current] < MAX_FAILURES) return currentUrl
        val next = current + 1
        // When the last URL fails, the index stays on it, so later reports keep returning null.
        if (next >= entry.urls.size) {
            Log.e(TAG, "All fallbacks exhausted for $streamKey")
            try { DiagnosticsLogger.log(LogCategory.NETWORK, LogSeverity.ERROR, "Stream failover exhausted: $streamKey") } catch (t: Throwable) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", t) }
            return null
        }
        entry.index.set(next)
        try { DiagnosticsLogger.log(LogCategory.NETWORK, LogSeverity.WARNING, "Stream failover: $streamKey → URL[$next]") } catch (t: Throwable) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", t) }
        Log.w(TAG, "Failover $streamKey → URL[$next]: ${entry.urls[next]}")
        return entry.urls[next]
    }
    fun stats(): String = "streams=${streams.size}"
    fun clear(streamKey: String) { streams.remove(streamKey) }
    fun clearAll() { streams.clear() }

    /**
     * Returns the currently active URL without reporting any failure.
     */
    fun currentUrl(streamKey: String): String? {
        val entry = streams[streamKey] ?: return null
        val idx = entry.index.get().coerceIn(0, entry.urls.size - 1)
        return entry.urls.getOrNull(idx)
    }

    /**
     * Alias for currentUrl() — returns the current fallback URL for a stream.
     */
    fun nextUrl(streamKey: String): String? = currentUrl(streamKey)

    /**
     * Reports a successful playback for a stream.
     * Resets the failure count at the current index so it gets a fresh chance.
     */
    fun reportSuccess(streamKey: String) {
        val entry = streams[streamKey] ?: return
        val idx = entry.index.get()
        // Only the active URL's counter is cleared; the index is not moved back.
        if (idx >= 0 && idx < entry.failureCount.size) {
            entry.failureCount[idx] = 0
        }
    }

    /**
     * Resets the failover state for a stream back to index 0 with zero failures.
     */
    fun reset(streamKey: String) {
        val entry = streams[streamKey] ?: return
        entry.index.set(0)
        for (i in entry.failureCount.indices) entry.failureCount[i] = 0
    }
}

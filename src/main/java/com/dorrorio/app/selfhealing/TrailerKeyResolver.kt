package com.dorrorio.app.selfhealing

import android.util.Log
import com.dorrorio.app.security.RuntimeConstants
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONObject

/**
 * TrailerKeyResolver
 *
 * Resolves YouTube trailer keys.
 *
 * Resolution chain (first non-null wins):
 *  1. Cache hit — instant, no network
 *  2. TMDB API          — requires TMDB_API_KEY
 *  3. KinoCheck API     — movies only
 *  4. YouTube Data API  — requires YOUTUBE_API_KEY
 *
 * All network calls run on Dispatchers.IO with a per-source timeout.
 */
object TrailerKeyResolver {

    private const val TAG = "TrailerKeyResolver"

    // ── API keys (empty build-time TMDB key falls back to the runtime default) ─
    private val TMDB_API_KEY: String = try {
        "".takeIf { it.isNotBlank() }
            ?: RuntimeConstants.TMDB_API_KEY_DEFAULT
    } catch (_: Throwable) {
        RuntimeConstants.TMDB_API_KEY_DEFAULT
    }
    private const val YOUTUBE_API_KEY = ""

    // ── In-memory title→key cache (thread-safe) ───────────────────────────────
    private val cache = ConcurrentHashMap<String, String>()

    // ── KinoCheck base (movies-only, no key required) ────────────────────────
    private val KINOCHECK_BASE get() = RuntimeConstants.KINOCHECK_BASE

    // ── TMDB base ────────────────────────────────────────────────────────────
    private val TMDB_BASE get() = RuntimeConstants.TMDB_API_BASE

    // ── Timeout per source in ms ──────────────────────────────────────────────
    private const val PER_SOURCE_TIMEOUT = 8_000L

    // ─────────────────────────────────────────────────────────────────────────
    // PUBLIC API
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * Resolves a YouTube trailer key. Returns null only if all sources fail.
     *
     * @param tmdbId    TMDB integer ID (0 = unknown — TMDB and KinoCheck skipped)
     * @param title     Movie/show title for YouTube search fallback
     * @param mediaType "movie" or "tv"
     */
    suspend fun resolve(tmdbId: Int, title: String, mediaType: String): String? {
        // Positive IDs key by media type and ID, e.g. "movie:550"; otherwise by lowercased,
        // trimmed title, e.g. "  Dune " → "title:dune". preCache writes "movie:" and "tv:"
        // literally, so its entries match only when mediaType arrives in lowercase.
        val cacheKey = makeCacheKey(tmdbId, title, mediaType)

        // 1 — Cache hit
        cache[cacheKey]?.let { cached ->
            return cached.takeIf { it.isNotBlank() }
        }

        // 2 — TMDB
        if (tmdbId > 0) {
            // Each source gets its own 8 s limit, so one resolve() can take about 24 s when all
            // three sources run and fail.
            val key = withSourceTimeout("TMDB") { fetchTmdb(tmdbId, mediaType) }
            if (!key.isNullOrBlank()) {
                Log.d(TAG, "✓ TMDB [$cacheKey] → $key")
                cache[cacheKey] = key
                return key
            }
        }

        // 3 — KinoCheck (movies only)
        if (tmdbId > 0 && mediaType.equals("movie", ignoreCase = true)) {
            // This is reached only when TMDB gave no key.
            val key = withSourceTimeout("KinoCheck") { fetchKinoCheck(tmdbId) }
            if (!key.isNullOrBlank()) {
                Log.d(TAG, "✓ KinoCheck [$cacheKey] → $key")
                cache[cacheKey] = key
                return key
            }
        }

        // 4 — YouTube search
        if (YOUTUBE_API_KEY.isNotBlank() && title.isNotBlank()) {
            val key = withSourceTimeout("YouTube") { fetchYouTube(title, mediaType) }
            if (!key.isNullOrBlank()) {
                Log.d(TAG, "✓ YouTube [$cacheKey] → $key")
                cache[cacheKey] = key
                return key
            }
        }

        Log.w(TAG, "✗ No trailer found for [$cacheKey] title='$title'")
        // Blank entries are read back by the cache branch as null, so repeated calls for this key
        // skip all sources until clearCache() runs. seed() and a later preCache() can overwrite
        // it.
        cache[cacheKey] = ""   // negative cache to avoid hammering failed lookups
        return null
    }

    /**
     * Seeds the cache from an already-known good trailer key.
     */
    fun seed(tmdbId: Int, title: String, mediaType: String, key: String) {
        if (key.isBlank()) return
        cache[makeCacheKey(tmdbId, title, mediaType)] = key
    }

    /**
     * Clears the in-memory cache.
     */
    fun clearCache() {
        cache.clear()
    }

    /**
     * Returns key if cached, null otherwise (never triggers network).
     */
    fun peek(tmdbId: Int, title: String, mediaType: String): String? {
        return cache[makeCacheKey(tmdbId, title, mediaType)]?.takeIf { it.isNotBlank() }
    }

    /**
     * Stores an already-known key for the TMDB ID under both the movie and the tv cache key.
     */
    fun preCache(tmdbId: Int, existingKey: String) {
        if (existingKey.isBlank()) return
        cache["movie:$tmdbId"] = existingKey
        cache["tv:$tmdbId"] = existingKey
    }

    // ─────────────────────────────────────────────────────────────────────────
    // SOURCE FETCHERS
    // ─────────────────────────────────────────────────────────────────────────

    /**
     * TMDB videos endpoint — collects official Trailers, other Trailers and Teasers
     * (in that order) and picks the one with the largest size; falls back to the
     * first YouTube video found.
     */
    private fun fetchTmdb(tmdbId: Int, mediaType: String): String? {
        data class Candidate(val key: String, val official: Boolean, val size: Int)

        // Any mediaType other than "tv", ignoring case, queries the movie endpoint.
        val endpoint = if (mediaType.equals("tv", ignoreCase = true)) "tv" else "movie"
        val json = httpGet("$TMDB_BASE/$endpoint/$tmdbId/videos?api_key=$TMDB_API_KEY&language=en-US") ?: return null

        return try {
            val results = JSONObject(json).optJSONArray("results") ?: return null

            // maxByOrNull picks the largest size across all three lists and keeps the first of
            // equal maxima. Because official trailers come first, they win ties only; e.g. a 1080
            // teaser beats a 720 official trailer.
            val officialTrailers = ArrayList<Candidate>()
            val trailers         = ArrayList<Candidate>()
            val teasers          = ArrayList<Candidate>()
            var firstYouTube: String? = null

            for (i in 0 until results.length()) {
                val item = results.optJSONObject(i) ?: continue
                if (!item.optString("site").equals("YouTube", ignoreCase = true)) continue
                val videoKey = item.optString("key").takeIf { it.isNotBlank() } ?: continue
                val type     = item.optString("type")
                val official = item.optBoolean("official", false)
                val size     = item.optInt("size", 0)

                // This is the fallback when no YouTube item is typed Trailer or Teaser.
                if (firstYouTube == null) firstYouTube = videoKey

                when {
                    type.equals("Trailer", ignoreCase = true) && official -> {
                        officialTrailers.add(Candidate(videoKey, true, size))
                    }
                    // Official trailers were taken by the branch above. Teasers keep their own
                    // official flag.
                    type.equals("Trailer", ignoreCase = true) -> {
                        trailers.add(Candidate(videoKey, false, size))
                    }
                    type.equals("Teaser", ignoreCase = true) -> {
                        teasers.add(Candidate(videoKey, official, size))
                    }
                }
            }

            (officialTrailers + trailers + teasers).maxByOrNull { it.size }?.key ?: firstYouTube
        } catch (t: Throwable) {
            Log.w(TAG, "TMDB parse error: ${t.message}")
            null
        }
    }

    /**
     * KinoCheck API — trailers for movies.
     * Endpoint: /movies?tmdb_id=<id>&language=<lang>
     */
    private fun fetchKinoCheck(tmdbId: Int): String? {
        // Try English first, then German
        for (lang in listOf("en", "de")) {
            // A failed request moves on to the next language. "de" is queried only when "en"
            // yields no ID.
            val json = httpGet("$KINOCHECK_BASE/movies?tmdb_id=$tmdbId&language=$lang") ?: continue

            try {
                val obj = JSONObject(json)

                // KinoCheck returns { "trailer": { "youtube_video_id": "...", ... } }
                val trailer = obj.optJSONObject("trailer")
                // The nested trailer.youtube_video_id is preferred, and the top-level field is the
                // fallback.
                val videoId = trailer?.optString("youtube_video_id")?.takeIf { it.isNotBlank() }
                    ?: obj.optString("youtube_video_id").takeIf { it.isNotBlank() }

                if (!videoId.isNullOrBlank()) return videoId
            } catch (t: Throwable) {
                Log.w(TAG, "KinoCheck parse error lang=$lang: ${t.message}")
            }
        }
        return null
    }

    /**
     * YouTube Data API search fallback.
     * Searches for "<title> official trailer" and returns the first result from a
     * preferred channel, else the first result.
     */
    private fun fetchYouTube(title: String, mediaType: String): String? {
        // Direct callers also get null without a request when no key is set.
        if (YOUTUBE_API_KEY.isBlank()) return null

        // For example, "Dune" encodes to "Dune+official+trailer".
        val query = URLEncoder.encode("$title official trailer", "UTF-8")

        val url = "${RuntimeConstants.YOUTUBE_SEARCH}?part=snippet&type=video&maxResults=5&videoEmbeddable=true&videoCategoryId=1&q=$query&key=$YOUTUBE_API_KEY"
        val json = httpGet(url) ?: return null

        return try {
            val items = JSONObject(json).optJSONArray("items") ?: return null

            // Prefer channels whose name contains one of these words or the title
            val preferredChannels = listOf("Trailer", "Official", "Movies", "Movieclips", title)
            val titleLower = title.lowercase()

            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                val videoId = item.optJSONObject("id")?.optString("videoId")?.takeIf { it.isNotBlank() } ?: continue
                val channelTitle = item.optJSONObject("snippet")?.optString("channelTitle") ?: ""

                // Items are checked in API order, and the first whose channel name contains a
                // preferred word, ignoring case, wins.
                if (preferredChannels.any { pref -> channelTitle.contains(pref, ignoreCase = true) }) return videoId
                if (channelTitle.lowercase().contains(titleLower)) return videoId
            }

            // With no channel match, this falls back to the first item only. It gives null if that
            // item lacks an ID, even when later items have one.
            items.optJSONObject(0)?.optJSONObject("id")?.optString("videoId")?.takeIf { it.isNotBlank() }
        } catch (t: Throwable) {
            Log.w(TAG, "YouTube parse error: ${t.message}")
            null
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // HELPERS
    // ─────────────────────────────────────────────────────────────────────────

    private fun makeCacheKey(tmdbId: Int, title: String, mediaType: String): String {
        // mediaType is used as given, so "Movie" and "movie" produce separate entries.
        return if (tmdbId > 0) "$mediaType:$tmdbId"
        else "title:${title.lowercase().trim()}"
    }

    /**
     * Runs a suspend block on Dispatchers.IO with a timeout, returns null on timeout/error.
     */
    private suspend fun withSourceTimeout(name: String, block: suspend () -> String?): String? {
        // httpGet blocks a thread, so every source runs on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            try {
                // Timeouts and other failures both become null, so resolve() moves on to the next
                // source.
                withTimeout(PER_SOURCE_TIMEOUT) { block() }
            } catch (_: TimeoutCancellationException) {
                Log.w(TAG, "$name timed out")
                null
            } catch (t: Throwable) {
                Log.w(TAG, "$name error: ${t.message}")
                null
            }
        }
    }

    /**
     * This returns the body for 2xx responses. Every other status or exception is logged and
     * becomes null.
     */
    private fun httpGet(urlStr: String): String? {
        var conn: HttpURLConnection? = null
        return try {
            val connection = URL(urlStr).openConnection() as HttpURLConnection
            conn = connection
            connection.apply {
                requestMethod = "GET"
                connectTimeout = 6_000
                readTimeout    = 6_000
                setRequestProperty("Accept", "application/json")
                setRequestProperty("User-Agent", "DorroRio/F9")
                instanceFollowRedirects = true
            }
            // Reading responseCode is what sends the request.
            val code = connection.responseCode
            if (code !in 200..299) {
                // Query is left out of the log as it may carry an API key
                Log.w(TAG, "HTTP $code for ${urlStr.substringBefore('?')}")
                null
            } else {
                connection.inputStream.bufferedReader().use { it.readText() }
            }
        } catch (t: Throwable) {
            Log.w(TAG, "httpGet failed for ${urlStr.substringBefore('?')}: ${t.message}")
            null
        } finally {
            // conn is set only after openConnection succeeds, so nothing is disconnected when URL
            // parsing fails.
            try { conn?.disconnect() }
            catch (t: Throwable) { Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t) }
        }
    }
}

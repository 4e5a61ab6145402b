package com.dorrorio.app.selfhealing

import android.content.Context
import android.content.Intent
import android.util.Log
import com.dorrorio.app.RequestManager
import com.dorrorio.app.XtreamApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 🔗 CarouselDetailHealingEngine
 *
 * Patches carousel intents for DetailActivity with the correct IDs.
 * Carousel items carry TMDB IDs, while the Xtream API needs its own
 * server-side stream / series IDs. This engine resolves those IDs by
 * title, caches them and writes them into the Intent extras.
 */
object CarouselDetailHealingEngine {

    private const val TAG = "CarouselDetailHealingEngine"

    // ✅ Scope for async ID resolution
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    // ✅ Cache: mediaType+tmdbId → resolved series/stream ID
    private val resolvedIdCache = HashMap<String, Int>()

    // ─────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────

    /**
     * Call this BEFORE context.startActivity(intent).
     * Patches the intent with correct serverId and title so DetailActivity
     * always receives usable values.
     */
    fun healIntent(
        intent: Intent,
        mediaType: String,
        tmdbId: Int,
        title: String
    ): Intent {
        // Copies the intent, so the caller's intent is never modified; only the returned one
        // carries the patched extras.
        val healed = Intent(intent)

        // Attach content ID and title so DetailActivity can do its own
        // title-based re-fetch if the ID is stale
        if (tmdbId > 0) healed.putExtra("content_id", tmdbId)
        if (title.isNotBlank()) healed.putExtra("title", title)

        when (mediaType) {
            "tv" -> {
                // The key format must match the one built in cacheResolvedId
                // ("$mediaType:$tmdbId"). A tmdbId of 0 or less is never cached, so it always
                // misses.
                val cacheKey = "tv:$tmdbId"
                val resolved = resolvedIdCache[cacheKey]
                if (resolved != null && resolved > 0) {
                    healed.putExtra("series_id", resolved)
                    Log.d(TAG, "healIntent: TV tmdbId=$tmdbId → cached seriesId=$resolved")
                } else {
                    // Pass 0 so DetailActivity takes its title-based recovery path
                    // instead of receiving an unverified TMDB ID
                    Log.d(TAG, "healIntent: TV tmdbId=$tmdbId — seriesId unknown, DetailActivity will use title recovery")
                    // Writing 0 explicitly overrides any series_id already in the copied intent,
                    // so an unresolved TMDB ID cannot pass through as a series ID.
                    healed.putExtra("series_id", 0)
                }
            }
            "movie" -> {
                val cacheKey = "movie:$tmdbId"
                val resolved = resolvedIdCache[cacheKey]
                if (resolved != null && resolved > 0) {
                    // Unlike the TV branch, a cache miss leaves any existing stream_id in the
                    // intent untouched.
                    healed.putExtra("stream_id", resolved)
                    Log.d(TAG, "healIntent: MOVIE tmdbId=$tmdbId → cached streamId=$resolved")
                }
            }
        }

        return healed
    }

    /**
     * Validate that intent has minimum required extras.
     * Returns a description of the extras and what looks wrong.
     */
    fun validateIntent(intent: Intent, mediaType: String): String {
        // Missing extras read as 0 or empty. This method only reports on the intent and never
        // changes it.
        val contentId = intent.getIntExtra("content_id", 0)
        val seriesId  = intent.getIntExtra("series_id",  0)
        val streamId  = intent.getIntExtra("stream_id", 0)
        val title = intent.getStringExtra("title") ?: ""
        val backdrop = intent.getStringExtra("backdrop_path") ?: ""

        return buildString {
            appendLine("CarouselDetailHealingEngine.validateIntent:")
            appendLine("  mediaType  = $mediaType")
            appendLine("  contentId  = $contentId  ${if (contentId > 0) "✓" else "⚠ MISSING"}")
            appendLine("  title      = '$title'  ${if (title.isNotBlank()) "✓" else "⚠ MISSING"}")
            appendLine("  backdrop   = ${if (backdrop.isNotBlank()) "✓" else "⚠ MISSING"}")
            when (mediaType) {
                "tv" -> {
                    appendLine("  seriesId   = $seriesId  ${if (seriesId > 0) "✓" else "⚠ will use title fallback"}")
                }
                else -> {
                    // Every mediaType other than "tv" is reported as a stream, including unknown
                    // types.
                    appendLine("  streamId   = $streamId  ${if (streamId > 0) "✓" else "ℹ will use VOD title lookup"}")
                }
            }
        }
    }

    // ─────────────────────────────────────────────
    // Internal resolution helpers
    // ─────────────────────────────────────────────

    /**
     * ✅ Title fuzzy match — more tolerant than exact match.
     * Expects lowercase input. Handles provider naming differences like:
     *   "Player Characters" vs "Player's Characters"
     *   "A Player Season 1" vs "A Player S1"
     *   "Movie 2024" vs "Movie (2024)"
     */
    private fun titleSimilarity(a: String, b: String): Double {
        // Exact match — highest confidence
        if (a == b) return 1.0

        // Strip everything except lowercase letters, digits and spaces
        val normalizedA = a.replace(Regex("[^a-z0-9 ]"), "").trim()
        // Only lowercase letters, digits and spaces survive, e.g. "movie (2024)" becomes "movie
        // 2024" and "player's" becomes "players". Uppercase input would lose its capitals, so
        // callers lowercase first.
        val normalizedB = b.replace(Regex("[^a-z0-9 ]"), "").trim()

        if (normalizedA.isEmpty() || normalizedB.isEmpty()) return 0.0

        // Normalized exact match
        if (normalizedA == normalizedB) return 1.0

        // One contains the other
        if (normalizedA.contains(normalizedB) || normalizedB.contains(normalizedA)) {
            // Containment scores by length ratio. "movie" inside "movie 2024" gives 5 / 10 = 0.5.
            // An empty string is contained in every string and scores 0.0.
            return minOf(normalizedA.length, normalizedB.length).toDouble() / maxOf(normalizedA.length, normalizedB.length)
        }

        // Bigram similarity as last resort
        val bigramsA = normalizedA.bigrams()
        val bigramsB = normalizedB.bigrams()
        if (bigramsA.isEmpty() || bigramsB.isEmpty()) return 0.0
        val intersection = bigramsA.intersect(bigramsB).size.toDouble()
        // Dice coefficient over distinct bigrams. "night" vs "nacht" shares only "ht", giving 2 *
        // 1 / (4 + 4) = 0.25.
        return (2.0 * intersection) / (bigramsA.size + bigramsB.size)
    }

    private fun String.bigrams(): Set<String> {
        // A string shorter than two characters becomes a single one-element set, so it only
        // matches an identical string.
        if (length < 2) return setOf(this)
        return (0 until length - 1).map { substring(it, it + 2) }.toSet()
    }

    /**
     * Resolve the correct stream_id for a movie by searching the VOD list by title.
     * Result cached in resolvedIdCache.
     */
    fun resolveMovieStreamIdByTitle(
        serverUrl: String,
        username: String,
        password: String,
        title: String,
        tmdbId: Int,
        onResult: (Int?) -> Unit
    ) {
        val cacheKey = "movie:$tmdbId"
        // On a cache hit, onResult runs synchronously on the caller's thread. Otherwise it runs
        // later on the main thread.
        resolvedIdCache[cacheKey]?.takeIf { it > 0 }?.let {
            onResult(it); return
        }

        scope.launch {
            try {
                val api = XtreamApiClient()
                // Null data is treated as an empty list, so maxByOrNull yields null, the score is
                // 0.0 and onResult receives null.
                val allStreams = RequestManager.getVodStreams(api, serverUrl, username, password, false).data ?: emptyList()

                // ✅ Fuzzy title match with similarity scoring
                val normalize = { s: String -> s.lowercase().trim() }
                val target = normalize(title)
                val match = allStreams.maxByOrNull { stream ->
                    titleSimilarity(target, normalize(stream.name))
                }
                // The best match's score is computed again, because maxByOrNull returns only the
                // element.
                val bestScore = match?.let { titleSimilarity(target, normalize(it.name)) } ?: 0.0
                // Under the containment rule, the shorter normalized title must be at least 75% as
                // long as the longer one to pass.
                val found = if (bestScore >= 0.75) match else null // minimum 75% similarity

                // The cache write and the callback both happen on the main thread.
                withContext(Dispatchers.Main) {
                    val resolvedId = found?.streamId
                    if (resolvedId != null 
                            && bestScore >= 0.75) { // additional safety check require high similarity
                        Log.d(TAG, "resolveMovieStreamIdByTitle: '$title' → streamId=$resolvedId (score=$bestScore)")
                        cacheResolvedId("movie", tmdbId, resolvedId)
                        onResult(resolvedId)
                    } else {
                        Log.w(TAG, "resolveMovieStreamIdByTitle: no match for '$title' (best=$bestScore)")
                        onResult(null)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "resolveMovieStreamIdByTitle error: ${e.message}", e)
                withContext(Dispatchers.Main) { onResult(null) }
            }
        }
    }

    /**
     * Resolve series_id by searching allSeriesStreams by title.
     * Ignores new requests while a resolution is already running.
     */
    fun resolveSeriesIdByTitle(
        @Suppress("UNUSED_PARAMETER") context: Context,
        serverUrl: String,
        username: String,
        password: String,
        title: String,
        tmdbId: Int,
        onResult: (Int?) -> Unit
    ) {
        val cacheKey = "tv:$tmdbId"
        // A cache hit skips the re-entrancy guard and answers even while another lookup is
        // running.
        resolvedIdCache[cacheKey]?.takeIf { it > 0 }?.let {
            Log.d(TAG, "resolveSeriesIdByTitle: cache hit tmdbId=$tmdbId → $it")
            onResult(it)
            return
        }

        // ✅ Re-entrancy guard
        if (isResolving) {
            Log.d(TAG, "resolveSeriesIdByTitle: already resolving, ignoring duplicate request")
            return
        }
        isResolving = true

        scope.launch {
            try {
                Log.d(TAG, "resolveSeriesIdByTitle: searching for '$title'")
                val api = XtreamApiClient()
                val allSeries = RequestManager.getSeriesStreams(api, serverUrl, username, password, false).data ?: emptyList()
                val normalize = { s: String -> s.lowercase().trim() }
                val target = normalize(title)
                val match = allSeries.maxByOrNull { titleSimilarity(target, normalize(it.name)) }
                val bestScore = match?.let { titleSimilarity(target, normalize(it.name)) } ?: 0.0
                val found = if (bestScore >= 0.75) match else null

                withContext(Dispatchers.Main) {
                    // Cleared before the callback runs, so onResult can start a new resolution.
                    isResolving = false
                    if (found != null) {
                        val resolvedId = found.seriesId
                        if (resolvedId > 0) {
                            Log.d(TAG, "resolveSeriesIdByTitle: found '$title' → seriesId=$resolvedId (score=$bestScore)")
                            cacheResolvedId("tv", tmdbId, resolvedId)
                            onResult(resolvedId)
                        } else {
                            Log.w(TAG, "resolveSeriesIdByTitle: match found but seriesId invalid for '$title'")
                            onResult(null)
                        }
                    } else {
                        Log.w(TAG, "resolveSeriesIdByTitle: no match for '$title' (best=$bestScore)")
                        onResult(null)
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "resolveSeriesIdByTitle error: ${e.message}", e)
                withContext(Dispatchers.Main) { 
                    // Also cleared on failure; otherwise every later series lookup would be
                    // ignored.
                    isResolving = false
                    onResult(null) 
                }
            }
        }
    }

    /**
     * Cache a resolved server ID for later use.
     */
    fun cacheResolvedId(mediaType: String, tmdbId: Int, resolvedId: Int) {
        // Non-positive IDs are never stored, so every cached value is greater than 0.
        if (tmdbId <= 0 || resolvedId <= 0) return
        val key = "$mediaType:$tmdbId"
        resolvedIdCache[key] = resolvedId
        Log.d(TAG, "Cached: $key → $resolvedId (cache size=${resolvedIdCache.size})")
    }

    /**
     * Clear resolution cache.
     */
    fun clearCache() {
        resolvedIdCache.clear()
        Log.d(TAG, "ID resolution cache cleared")
    }

    // 🔧 Internal re-entrancy lock
    @Volatile
    internal var isResolving = false
}

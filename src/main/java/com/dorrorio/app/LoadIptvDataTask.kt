/*
 * Loads detail-screen data for a DetailActivity from an IPTV provider, branching on the activity's
 * content type: series info with retries for "tv", or a stream lookup and VOD info for "movie".
 * The task reads and writes shared state on the activity (seriesId, streamId, containerExtension,
 * seriesInfo) and uses its apiClient and resolved server credentials. Network work runs in the
 * suspend calls, and results reach the UI on the main dispatcher through
 * showSeasonsAndEpisodesAfterLoad, showLoadEpisodesError or showVodInfoDetails. load must be
 * called from a coroutine.
 */
package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.text.Regex

// IPTV Data Loading Task
class LoadIptvDataTask(
    private val activity: DetailActivity,
    private val baseUrl: String,
    private val username: String,
    private val password: String
) {
    /**
     * Any content type other than "tv" or "movie" does nothing. An Exception thrown by either
     * loader is logged here and not rethrown, so the caller never sees the failure.
     */
    suspend fun load() {
        try {
            when (activity.contentType) {
                "tv" -> loadSeries()
                "movie" -> loadMovie()
            }
        } catch (e: Exception) {
            android.util.Log.e("DetailActivity", "Error loading IPTV data", e)
        }
    }
    
    /**
     * Tries up to five times and accepts a result only if at least one of seasons, episodes or
     * episodesData.episodesBySeason is non-empty. Attempt 0 goes through getSeriesInfo, and later
     * attempts call getSeriesInfoInternal on the IO dispatcher.
     */
    private suspend fun loadSeries() {
        android.util.Log.d("DetailActivity", "[DD89] Starting ROBUST series info load for seriesId=${activity.seriesId}")
        val maxAttempts = 5
        var lastError: String? = null
        var lastResult: ApiResult<SeriesInfo>? = null
        var attempt = 0
        
        while (attempt < maxAttempts) {
            val forceRefresh = attempt > 0  // Only force on retry, not first call
            android.util.Log.d("DetailActivity", "[DD89] Attempt ${attempt + 1}/$maxAttempts (forceRefresh=$forceRefresh)")
            
            val result: ApiResult<SeriesInfo> = try {
                // Credentials are resolved again on every attempt, so each retry uses whatever the
                // activity resolves at that moment.
                val (effectiveBaseUrl, effectiveUsername, effectivePassword) = activity.resolveServerCredentials()
                val apiClient = activity.apiClient
                val seriesId = activity.seriesId
                
                // Use forceRefresh only on retry attempts, not first attempt
                if (forceRefresh) {
                    // On retry: Direct API call without cache
                    android.util.Log.d("DetailActivity", "[DD89] Bypassing cache - direct API call")
                    val directData = withContext(Dispatchers.IO) {
                        apiClient.getSeriesInfoInternal(effectiveBaseUrl, effectiveUsername, effectivePassword, seriesId)
                    }
                    if (directData != null) {
                        // Validate API returned actual data (not empty)
                        val hasSeasons = !directData.seasons.isNullOrEmpty()
                        val hasEpisodes = !directData.episodes.isNullOrEmpty()
                        // If episodesData is null the whole chain is null, and isNullOrEmpty
                        // treats that as empty.
                        val hasEpisodesData = !directData.episodesData?.episodesBySeason.isNullOrEmpty()
                        
                        if (!hasSeasons && !hasEpisodes && !hasEpisodesData) {
                            android.util.Log.w("DetailActivity", "[DD89] Direct call returned EMPTY data - no seasons/episodes")
                            lastError = "Provider returned empty series data"
                            ApiResult(false, error = "Provider returned empty series data")
                        } else {
                            android.util.Log.d("DetailActivity", "[DD89] Direct call SUCCESS: seasons=${directData.seasons?.size}, episodes=${directData.episodes?.size}, episodesData=${directData.episodesData?.episodesBySeason?.size}")
                            ApiResult(true, directData)
                        }
                    } else {
                        lastError = "Provider returned null data"
                        ApiResult(false, error = "Provider returned null data")
                    }
                } else {
                    // First attempt: Use cached request
                    android.util.Log.d("DetailActivity", "[DD89] First attempt - using cached request")
                    apiClient.getSeriesInfo(effectiveBaseUrl, effectiveUsername, effectivePassword, seriesId)
                }
            } catch (e: Exception) {
                // The exception message is kept as lastError so the final error shown can still
                // report it when no later attempt succeeds.
                lastError = e.message ?: "Exception during API call"
                android.util.Log.e("DetailActivity", "[DD89] Exception on attempt ${attempt + 1}: ${e.message}")
                ApiResult(false, error = lastError)
            }
            // This records every attempt, failed or not, so after the loop lastResult describes
            // the last attempt run.
            lastResult = result
            
            if (result.success && result.data != null) {
                val data = result.data
                if (data == null) {
                    android.util.Log.e("DetailActivity", "[DD89] seriesResult.data null after validation check — skipping")
                } else {
                    // Validate data has content
                    val hasSeasons = !data.seasons.isNullOrEmpty()
                    val hasEpisodes = !data.episodes.isNullOrEmpty()
                    val hasEpisodesData = !data.episodesData?.episodesBySeason.isNullOrEmpty()
                    
                    if (hasSeasons || hasEpisodes || hasEpisodesData) {
                        android.util.Log.d("DetailActivity", "[DD89] SUCCESS on attempt ${attempt + 1}: seasons=${data.seasons?.size}, episodeKeys=${data.episodes?.keys}, episodesDataKeys=${data.episodesData?.episodesBySeason?.keys}")
                        break  // Success with real data!
                    } else {
                        android.util.Log.w("DetailActivity", "[DD89] Attempt ${attempt + 1} returned empty data - treating as failure")
                        // A successful but empty response is downgraded to a failure, so the final
                        // check rejects it unless a later attempt returns content.
                        lastResult = ApiResult(false, error = "Empty series data received")
                    }
                }
            }
            
            // Wait before retry with exponential backoff
            if (attempt < maxAttempts - 1) {
                // The shift doubles the wait each time, and no wait follows the fifth attempt
                // (index 4), so five failures spend 15 seconds in delay in total.
                val backoffMs = 1000L * (1 shl attempt)  // 1s, 2s, 4s, 8s
                android.util.Log.w("DetailActivity", "[DD89] Retrying in ${backoffMs}ms... (attempt ${attempt + 1} failed: ${lastResult?.error ?: lastError})")
                delay(backoffMs)
            }
            attempt++
        }
        
        // Final check on last result
        android.util.Log.d("DetailActivity", "[DD89] Final result after ${attempt + 1} attempts: success=${lastResult?.success}, data=${lastResult?.data != null}")
        
        // Must have non-null data
        if (lastResult?.success == true && lastResult?.data != null) {
            // Both non-null assertions are covered by the check on the line above.
            val finalData = lastResult!!.data!!
            // seriesInfo is set before switching to Main, so showSeasonsAndEpisodesAfterLoad can read it.
            activity.seriesInfo = finalData
            android.util.Log.d("DetailActivity", "[DD89] Series info READY: seasons=${finalData.seasons?.size}, episodes keys=${finalData.episodes?.keys}, episodesData keys=${finalData.episodesData?.episodesBySeason?.keys}")
            
            withContext(Dispatchers.Main) {
                showSeasonsAndEpisodesAfterLoad(activity)
            }
        } else {
            // Log final failure with detailed error info
            val errorMsg = lastResult?.error ?: lastError ?: "Unknown error"
            // Prefers the error stored in the last result and falls back to the last exception or
            // null-data message.
            android.util.Log.e("DetailActivity", "[DD89] FAILED after $maxAttempts attempts: $errorMsg")
            
            withContext(Dispatchers.Main) {
                showLoadEpisodesError(activity, errorMsg)
            }
        }
    }
    
    /**
     * If streamId is not positive, a title search may set it on the activity, and the second check
     * then sees the new value.
     */
    private suspend fun loadMovie() {
        if (activity.streamId <= 0) {
            // Fallback: search VOD streams by title when streamId wasn't passed
            val movieTitle = activity.intent.getStringExtra("title") ?: ""
            val movieReleaseDate = activity.intent.getStringExtra("release_date") ?: ""
            if (movieTitle.isNotBlank()) {
                searchVod(movieTitle, movieReleaseDate)
            }
        }
        
        // Fetch VOD info for streaming URL
        if (activity.streamId > 0) {
            fetchVodInfo()
        }
    }

    /**
     * Tries four matching stages in order, and the first stage that finds a stream wins. Stage one
     * is a case-insensitive substring check: the title "Dune" already matches "Dune: Part Two
     * (2024)" there.
     */
    private suspend fun searchVod(movieTitle: String, movieReleaseDate: String) {
        // This search uses the activity's resolved credentials, while fetchVodInfo uses the
        // baseUrl, username and password passed to this task.
        val (effectiveBaseUrl, effectiveUsername, effectivePassword) = activity.resolveServerCredentials()
        android.util.Log.d("DetailActivity", "[VOD_LOOKUP] streamId is 0 — searching IPTV VOD streams by title: '$movieTitle'")
        val vodStreamsResult = activity.apiClient.getVodStreams(effectiveBaseUrl, effectiveUsername, effectivePassword)
        if (vodStreamsResult.success && vodStreamsResult.data != null) {
            val movieNameBase = normalizeTitle(movieTitle)
            var matchedVod: VodStream? = null
            var matchType = ""

            matchedVod = vodStreamsResult.data.find { vod ->
                vod.name.contains(movieTitle, ignoreCase = true)
            }
            // matchType only labels the log line and has no effect on the match.
            matchType = if (matchedVod != null) "exact_full" else ""

            if (matchedVod == null) {
                // Stage two requires equal normalized names. Among ties, "Heat (1995)" and "Heat
                // (2023)" both normalize to "heat", and sorting by extractYear picks the 2023
                // entry. Names without a year sort last because they score 0.
                val baseNameMatches = vodStreamsResult.data.filter { vod: VodStream ->
                    normalizeTitle(vod.name) == movieNameBase
                }
                if (baseNameMatches.isNotEmpty()) {
                    // Prefer the most recent release year
                    matchedVod = baseNameMatches.sortedByDescending { vod: VodStream -> extractYear(vod.name) }.first()
                    matchType = "base_name_recent"
                }
            }

            if (matchedVod == null && movieReleaseDate.isNotBlank()) {
                // A date such as "2021-10-22" yields "2021". Anything that is not four digits
                // skips this stage.
                val yearStr = movieReleaseDate.take(4)
                if (yearStr.matches(Regex("\\d{4}"))) {
                    // Stage three needs the normalized stream name to start with the normalized
                    // title and the raw name to contain "(2021" for that year.
                    matchedVod = vodStreamsResult.data.find { vod: VodStream ->
                        normalizeTitle(vod.name).startsWith(movieNameBase) && vod.name.contains("(${yearStr}")
                    }
                    if (matchedVod != null) matchType = "base_name_year"
                }
            }

            // Stage four matches prefixes in either direction for titles of at least four
            // characters. "alien" matches the stream "Aliens (1986)" because "aliens" starts with
            // "alien", and a stream normalized to "star" matches the title "star wars".
            if (matchedVod == null && movieNameBase.length >= 4) {
                matchedVod = vodStreamsResult.data.find { vod: VodStream ->
                    val streamBase = normalizeTitle(vod.name)
                    (streamBase.startsWith(movieNameBase) && streamBase.length >= movieNameBase.length) ||
                    (movieNameBase.startsWith(streamBase) && streamBase.length >= 4)
                }
                if (matchedVod != null) matchType = "partial"
            }

            if (matchedVod != null) {
                activity.streamId = matchedVod.streamId
                // An extension already set on the activity is kept, and the matched stream's
                // extension fills it only when blank.
                if (activity.containerExtension.isNullOrBlank()) {
                    activity.containerExtension = matchedVod.containerExtension
                }
                android.util.Log.d("DetailActivity", "[VOD_LOOKUP] ✅ Matched VOD [$matchType]: '${matchedVod.name}' → streamId=${activity.streamId}, ext=${activity.containerExtension}")
            } else {
                android.util.Log.w("DetailActivity", "[VOD_LOOKUP] ⚠ No matching VOD found for title: '$movieTitle'")
            }
        }
    }
    
    /**
     * An unsuccessful result or null data leaves the screen unchanged, and this path logs nothing.
     */
    private suspend fun fetchVodInfo() {
        val result = activity.apiClient.getVodInfo(baseUrl, username, password, activity.streamId)
        if (result.success && result.data != null) {
            withContext(Dispatchers.Main) {
                showVodInfoDetails(result.data, activity)
            }
        }
    }

    companion object {
        /**
         * The pattern also removes year groups with trailing text, so "Blade Runner (1982 Final
         * Cut)" becomes "blade runner".
         */
        private fun normalizeTitle(name: String): String {
            // Strips a parenthesized group starting with a year, e.g. "(2024)", then trims and lowercases.
            return name
                .replace(Regex("\\s*\\(\\d{4}[^)]*\\)"), "")
                .trim()
                .lowercase()
        }

        // Year following an opening parenthesis, or 0 when absent
        private fun extractYear(name: String): Int {
            // Only the first match counts: "Heat (1995)" gives 1995, and "Heat" gives 0.
            return Regex("\\((\\d{4})").find(name)?.groupValues?.get(1)?.toIntOrNull() ?: 0
        }
    }
}

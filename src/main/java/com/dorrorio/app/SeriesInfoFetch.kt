/*
 * Fetches the full detail of one series by its id and returns a SeriesInfo only when it carries
 * some episode data, otherwise null. The work runs on the IO dispatcher. The body passes empty,
 * placeholder and error-marker checks before seriesInfoAdapter parses it. Each rejection, HTTP
 * failure or exception is logged and returned as null. Unlike the category and stream lists, [] or
 * {} here counts as a failure rather than a valid empty result.
 */
package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun XtreamApiClient.getSeriesInfoInternal(
    baseUrl: String, username: String, password: String, seriesId: Int
): SeriesInfo? {
    return withContext(Dispatchers.IO) {
        try {
            val url = "${XtreamApiClient.normalizeServerUrl(baseUrl)}/player_api.php?" +
                "username=${java.net.URLEncoder.encode(username, "UTF-8")}&password=${java.net.URLEncoder.encode(password, "UTF-8")}&action=get_series_info&series_id=$seriesId"
            // The password is masked before the URL is logged
            android.util.Log.d("XtreamApiClient", "[DD89][SERIES_INFO] Fetching URL: ${url.replace(Regex("password=[^&]*"), "password=***")}")
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()
            val response = httpClient.newCall(request).execute()
            android.util.Log.d("XtreamApiClient", "[DD89][SERIES_INFO] Response code: ${response.code}")
            if (response.isSuccessful) {
                val body = response.body?.string()
                android.util.Log.d("XtreamApiClient", "[DD89][SERIES_INFO] Response body length: ${body?.length ?: 0}")
                // An empty or missing body returns before trimming, so the checks below only see
                // non-empty text.
                if (body == null || body.isEmpty()) {
                    android.util.Log.w("XtreamApiClient", "[DD89][SERIES_INFO] Empty response body")
                    return@withContext null
                }
                // Check for explicit error indicators
                val trimmed = body.trim()
                // The placeholder test uses the trimmed text, while hasExplicitError and the
                // adapter get the raw body.
                if (trimmed == "[]" || trimmed == "{}" || hasExplicitError(body)) {
                    android.util.Log.w("XtreamApiClient", "[DD89][SAFE PARSING] Series info returned empty/error response: ${body.take(100)}")
                    return@withContext null
                }
                try {
                    // Parsing goes through seriesInfoAdapter rather than the gson instance used by
                    // the list fetches. A parse exception falls to the catch below.
                    val info = seriesInfoAdapter.fromJson(body)
                    // Each flag treats a missing collection like an empty one: the null-safe chain
                    // yields null, and null == true is false.
                    val hasSeasons = info?.seasons?.isNotEmpty() == true
                    val hasEpisodes = info?.episodes?.isNotEmpty() == true
                    val hasEpisodesData = info?.episodesData?.episodesBySeason?.isNotEmpty() == true
                    android.util.Log.d("XtreamApiClient", "[DD89][SERIES_INFO] Parsed: hasSeasons=$hasSeasons (${info?.seasons?.size}), hasEpisodes=$hasEpisodes (${info?.episodes?.keys}), hasEpisodesData=$hasEpisodesData (${info?.episodesData?.episodesBySeason?.keys})")
                    // Accept if ANY of the episode data sources exist — seasons array may be absent
                    if (info != null && (hasSeasons || hasEpisodes || hasEpisodesData)) {
                        android.util.Log.d("XtreamApiClient", "[DD89][SERIES_INFO] SUCCESS: seasons=${info.seasons?.size}, episodeSeasons=${info.episodes?.keys}")
                        info
                    } else {
                        // Reached when info is null or all three flags are false. For example,
                        // seasons is empty, episodes is absent and episodesData has no entries.
                        android.util.Log.w("XtreamApiClient", "[DD89][SAFE PARSING] Parsed series info is invalid - no seasons or episodes found. Body preview: ${body.take(200)}")
                        null
                    }
                } catch (e: Exception) {
                    // The body preview is capped at 200 characters so a large response does not
                    // flood the log.
                    android.util.Log.e("XtreamApiClient", "[DD89][SAFE PARSING] Failed to parse series info: ${e.message}. Body preview: ${body.take(200)}")
                    null
                }
            } else {
                android.util.Log.w("XtreamApiClient", "[DD89][SERIES_INFO] Unsuccessful response: ${response.code}")
                response.close()
                null
            }
        } catch (e: Exception) {
            android.util.Log.e("XtreamApiClient", "[DD89][SERIES_INFO] Fetch error: ${e.message}", e)
            null
        }
    }
}

/*
 * Downloads the complete series list from player_api.php on the IO dispatcher. It returns the
 * parsed streams, an empty list for a valid empty answer, or null for any failure. The response is
 * handled inside use, so it is closed on every path, including the early returns out of
 * withContext. Error markers are checked before the empty test, and only a body that passes both
 * is handed to Gson.
 */
package com.dorrorio.app

import kotlin.text.Regex
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import com.google.gson.reflect.TypeToken

internal suspend fun XtreamApiClient.getSeriesStreamsInternal(baseUrl: String, username: String, password: String): List<SeriesStream>? {
    return withContext(Dispatchers.IO) {
        try {
            val url = XtreamApiClient.normalizeServerUrl(baseUrl) + "/player_api.php?" +
                    "username=${java.net.URLEncoder.encode(username, "UTF-8")}&password=${java.net.URLEncoder.encode(password, "UTF-8")}&action=get_series"
            val request = Request.Builder().url(url)
                .header("User-Agent", "DorroRio/1.0")
                .header("Cache-Control", "no-cache")
                .get().build()
            httpClient.newCall(request).execute().use { response ->
            if (response.isSuccessful) {
                val body = response.body?.string()
                if (body != null && body.isNotEmpty()) {
                    val trimmed = body.trim()
                    // Check for explicit error indicators — return null for retry
                    if (hasExplicitError(body)) {
                        android.util.Log.w("XtreamApiClient", "[SAFE PARSING] API error response — returning null for retry")
                        return@withContext null
                    }
                    // Empty array means valid response (0 results)
                    if (Regex("\\[\\s*]").matches(trimmed) || trimmed == "{}") {
                        android.util.Log.i("XtreamApiClient", "[SAFE PARSING] Server returned empty array/object — 0 series streams (valid response)")
                        return@withContext emptyList()
                    }
                    try {
                        // Explicit Type object carries the generic list type to Gson.
                        val listType = object : TypeToken<List<SeriesStream>>() {}.type
                        // If Gson throws on malformed or non-array JSON, the catch returns null,
                        // so the caller sees a failure rather than an empty list.
                        val data: List<SeriesStream>? = gson.fromJson(body, listType)
                        android.util.Log.d("XtreamApiClient", "[GOD-FIX] Series parse result: ${data?.size ?: "null"} items")
                        data
                    } catch (e: Exception) {
                        android.util.Log.e("XtreamApiClient", "[SAFE PARSING] Failed to parse series streams: ${e.message}")
                        null
                    }
                } else null
            } else null
            }
        } catch (e: Exception) {
            // Network errors from execute and exceptions while reading the body end up here as
            // null.
            android.util.Log.e("XtreamApiClient", "Series streams fetch error", e)
            null
        }
    }
}

/*
 * Loads the list of series categories from player_api.php on the IO dispatcher, returning null
 * whenever the call should count as failed. Null covers a non-2xx status, an empty body, an error
 * marker found by hasExplicitError, a parse exception and a network exception. A genuinely empty
 * answer instead returns an empty list, so callers can tell a retryable failure apart from a
 * server with no categories.
 */
package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun XtreamApiClient.getSeriesCategoriesInternal(baseUrl: String, username: String, password: String): List<SeriesCategory>? {
    return withContext(Dispatchers.IO) {
        try {
            val url = "${XtreamApiClient.normalizeServerUrl(baseUrl)}/player_api.php?" +
                    "username=${java.net.URLEncoder.encode(username, "UTF-8")}&password=${java.net.URLEncoder.encode(password, "UTF-8")}&action=get_series_categories"
            // no-cache asks any cache on the way to revalidate with the server instead of handing
            // back a stored category list.
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0")
                .header("Cache-Control", "no-cache")
                .get().build()
            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                if (body != null && body.isNotEmpty()) {
                    // Check for explicit error indicators — return null for retry
                    if (hasExplicitError(body)) {
                        android.util.Log.w("XtreamApiClient", "[SAFE PARSING] Series categories API error — returning null for retry")
                        return@withContext null
                    }
                    // Empty array means valid response (0 results)
                    val trimmed = body.trim()
                    // The error check runs first, so a body with an error marker is never taken as
                    // an empty result. Only the exact trimmed texts [] and {} match here. A {}
                    // body would otherwise reach Gson as an object where a list is expected, and
                    // throw.
                    if (trimmed == "[]" || trimmed == "{}") {
                        android.util.Log.i("XtreamApiClient", "[SAFE PARSING] Server returned empty array/object — 0 series categories (valid response)")
                        return@withContext emptyList()
                    }
                    try {
                        // Explicit Type object carries the generic list type to Gson.
                        val listType = object : com.google.gson.reflect.TypeToken<List<SeriesCategory>>() {}.type
                        // Any other body reaches Gson, including [ ] with inner whitespace.
                        // Malformed JSON throws and is caught below as null.
                        val data: List<SeriesCategory>? = gson.fromJson(body, listType)
                        android.util.Log.d("XtreamApiClient", "[GOD-FIX] Series categories: ${data?.size ?: "null"} items")
                        data
                    } catch (e: Exception) {
                        android.util.Log.e("XtreamApiClient", "[SAFE PARSING] Failed to parse series categories: ${e.message}")
                        null
                    }
                } else null
            } else { response.close(); null }
        } catch (e: Exception) {
            android.util.Log.e("XtreamApiClient", "Series categories fetch error", e)
            null
        }
    }
}

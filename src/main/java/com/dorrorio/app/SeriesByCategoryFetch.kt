/*
 * Fetches the series of one category from player_api.php and wraps the outcome in an ApiResult
 * rather than returning null. The blocking call runs on the IO dispatcher. A successful body is
 * parsed by Gson into a list of SeriesStream. A non-2xx status, a parse exception or a network
 * exception each become a failed ApiResult carrying a message.
 */
package com.dorrorio.app

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

internal suspend fun XtreamApiClient.getSeriesByCategory(
    baseUrl: String, username: String, password: String, categoryId: String
): ApiResult<List<SeriesStream>?> {
    return withContext(Dispatchers.IO) {
        try {
            // Username and password are URL-encoded so characters such as & or = cannot split the
            // query string; categoryId is inserted as given.
            val url = "${XtreamApiClient.normalizeServerUrl(baseUrl)}/player_api.php?" +
                    "username=${java.net.URLEncoder.encode(username, "UTF-8")}&password=${java.net.URLEncoder.encode(password, "UTF-8")}&action=get_series&category_id=$categoryId"
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()
            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val body = response.body?.string()
                // There is no empty or error-marker check here. Gson yields null for an empty
                // body, and that becomes a success with null data.
                if (body != null) {
                    try {
                        // Explicit Type object carries the generic list type to Gson.
                        val listType = object : TypeToken<List<SeriesStream>>() {}.type
                        val data: List<SeriesStream>? = gson.fromJson(body, listType)
                        android.util.Log.d("XtreamApiClient", "[GOD-FIX] Series by category: ${data?.size ?: "null"} items")
                        ApiResult(true, data)
                    } catch (e: Exception) {
                        android.util.Log.e("XtreamApiClient", "[GOD-FIX] Failed to parse series by category: ${e.message}")
                        ApiResult(false, error = e.message ?: "Parse error")
                    }
                } else ApiResult(false, error = "Empty response")
            } else { response.close(); ApiResult(false, error = "HTTP ${response.code}") }
        } catch (e: Exception) { android.util.Log.e("XtreamApiClient", "Series by category fetch error", e); ApiResult(false, error = e.message ?: "Network error") }
    }
}

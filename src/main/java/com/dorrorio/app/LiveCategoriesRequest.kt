/*
 * Loads the live category list from player_api.php and parses it with Gson through
 * LiveCategoriesTypeToken. There are three outcomes: a parsed list, an empty list when the trimmed
 * body is exactly "[]" or "{}", and null for anything meant to be retried. Retries cover a non-2xx
 * code, an empty body, an error payload flagged by hasExplicitError, and parse or network
 * exceptions.
 */
package com.dorrorio.app

import android.util.Log
import java.net.URLEncoder
import okhttp3.Request

internal class LiveCategoriesRequest(private val client: XtreamApiClient, private val serverUrl: String, private val username: String, private val password: String) {
    suspend fun execute(): List<LiveCategory>? {
        try {
            val base = XtreamApiClient.normalizeServerUrl(serverUrl)
            val url = "$base/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}&action=get_live_categories"
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").header("Cache-Control", "no-cache").get().build()
            // The use block closes the response on every path, including the early returns inside
            // the lambda, which leave execute itself. The error check runs before the empty check.
            client.httpClientLazy.value.newCall(request).execute().use { response ->
            if (response.isSuccessful) { val body = response.body?.string(); if (body != null && body.isNotEmpty()) { if (client.hasExplicitError(body)) { Log.w("XtreamApiClient", "[SAFE PARSING] Live categories API error — returning null for retry"); return null }; val trimmed = body.trim(); if (trimmed == "[]" || trimmed == "{}") { Log.i("XtreamApiClient", "[SAFE PARSING] Server returned empty array/object — 0 live categories (valid response)"); return emptyList() }; try { val listType = LiveCategoriesTypeToken().type; val list = client.gson.fromJson<List<LiveCategory>>(body, listType); Log.d("XtreamApiClient", "[GOD-FIX] Live categories: ${list?.size ?: "null"} items"); return list } catch (e: Exception) { Log.e("XtreamApiClient", "[SAFE PARSING] Failed to parse live categories: ${e.message}") } } }
            }
        } catch (e: Exception) { Log.e("XtreamApiClient", "Live categories fetch error", e) }
        return null
    }
}

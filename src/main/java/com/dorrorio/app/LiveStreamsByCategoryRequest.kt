/*
 * Fetches the live channels of one category and reports the outcome as an ApiResult rather than
 * null. Parsing uses Gson with LiveStreamsByCategoryTypeToken. A failure carries the HTTP code,
 * "Empty response", or the exception message, with "Parse error" or "Network error" when that
 * message is null.
 */
package com.dorrorio.app

import android.util.Log
import java.net.URLEncoder
import okhttp3.Request

internal class LiveStreamsByCategoryRequest(private val client: XtreamApiClient, private val serverUrl: String, private val username: String, private val password: String, private val categoryId: String) {
    suspend fun execute(): ApiResult<List<LiveChannel?>> {
        return try {
            val base = XtreamApiClient.normalizeServerUrl(serverUrl)
            // categoryId goes into the query without URL-encoding, unlike the username and
            // password.
            val url = "$base/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}&action=get_live_streams&category_id=$categoryId"
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()
            val response = client.httpClientLazy.value.newCall(request).execute()
            // No error-payload or empty-body check runs here: "[]" parses to an empty list with
            // success, and a body that Gson can't map to a list becomes a failed ApiResult.
            if (response.isSuccessful) { val body = response.body?.string(); if (body != null) { try { val listType = LiveStreamsByCategoryTypeToken().type; val channels = client.gson.fromJson<List<LiveChannel>>(body, listType); Log.d("XtreamApiClient", "[GOD-FIX] Live streams by category: ${channels?.size ?: "null"} items"); ApiResult(success = true, data = channels) } catch (e: Exception) { Log.e("XtreamApiClient", "[GOD-FIX] Failed to parse live streams by category: ${e.message}"); ApiResult(success = false, error = e.message ?: "Parse error") } } else ApiResult(success = false, error = "Empty response") }
            else { response.close(); ApiResult(success = false, error = "HTTP ${response.code}") }
        } catch (e: Exception) { Log.e("XtreamApiClient", "Live streams by category fetch error", e); ApiResult(success = false, error = e.message ?: "Network error") }
    }
}

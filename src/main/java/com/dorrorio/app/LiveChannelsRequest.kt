/*
 * Downloads every live channel with action=get_live_streams and parses the body with the client's
 * liveChannelsAdapter. The checks run in a fixed order: a body flagged by hasExplicitError returns
 * null before the empty test, so it is never reported as zero channels. A non-2xx answer and any
 * exception both end in null.
 */
package com.dorrorio.app

import android.util.Log
import java.net.URLEncoder
import okhttp3.Request

internal class LiveChannelsRequest(private val client: XtreamApiClient, private val serverUrl: String, private val username: String, private val password: String) {
    /**
     * Null signals a failure to retry; an empty list is a real zero-channel answer from the
     * server. Parsed with Moshi's LiveChannel adapter, which gives the assignment fields their ""
     * defaults (Gson would leave them null).
     */
    suspend fun execute(): List<LiveChannel>? {
        try {
            val base = XtreamApiClient.normalizeServerUrl(serverUrl)
            val url = "$base/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}&action=get_live_streams"
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").header("Cache-Control", "no-cache").get().build()
            val response = client.httpClientLazy.value.newCall(request).execute()
            // The empty test uses a regex, so whitespace inside brackets still counts as zero
            // channels: "[ \n ]" trims to itself and matches \[\s*]. A null result from the
            // adapter is passed through as null, which marks a retry.
            if (response.isSuccessful) { val body = response.body?.string(); if (body != null && body.isNotEmpty()) { val trimmed = body.trim(); val hasError = client.hasExplicitError(body); val isEmpty = trimmed.matches(Regex("\\[\\s*]")) || trimmed == "{}"; if (hasError) { Log.w("XtreamApiClient", "[SAFE PARSING] API error response — returning null for retry"); return null }; if (isEmpty) { Log.i("XtreamApiClient", "[SAFE PARSING] Server returned empty array/object — 0 live channels (valid response)"); return emptyList() }; try { val list = client.liveChannelsAdapter.fromJson(body); Log.d("XtreamApiClient", "[GOD-FIX] Live channels parse result: ${list?.size ?: "null"} items"); return list } catch (e: Exception) { Log.e("XtreamApiClient", "[SAFE PARSING] Failed to parse live channels: ${e.message}") } } } else response.close()
        } catch (e: Exception) { Log.e("XtreamApiClient", "Live channels fetch error", e) }
        return null
    }
}

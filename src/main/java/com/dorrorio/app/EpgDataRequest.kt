/*
 * Fetches a short EPG listing for one stream from the player_api.php endpoint and wraps the
 * outcome in an ApiResult. The caller gives credentials, stream id and limit, then calls execute;
 * the HTTP client and the EPG adapter both come from the XtreamApiClient passed in.
 */
package com.dorrorio.app

import android.util.Log
import java.net.URLEncoder
import okhttp3.Request

internal class EpgDataRequest(private val client: XtreamApiClient, private val serverUrl: String, private val username: String, private val password: String, private val streamId: Int, private val limit: Int) {
    suspend fun execute(): ApiResult<EpgData?> {
        return try {
            val base = XtreamApiClient.normalizeServerUrl(serverUrl)
            // Only the credentials are URL-encoded as UTF-8; streamId and limit are Ints, so they
            // go into the query as they are.
            val url = "$base/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}&action=get_short_epg&stream_id=$streamId&limit=$limit"
            val request = Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()
            // OkHttp's execute blocks the calling thread even inside this suspend function, and
            // any exception thrown here becomes a failed ApiResult whose message falls back to
            // "Network error".
            val response = client.httpClientLazy.value.newCall(request).execute()
            // A null result from the adapter still counts as success, with null data; only a null
            // body or a non-2xx code gives a failure.
            response.use { if (response.isSuccessful) { val body = response.body?.string(); if (body != null) { val listing = client.epgDataAdapter.fromJson(body)?.decoded(); ApiResult(success = true, data = listing) } else ApiResult(success = false, error = "Empty response") }
            else ApiResult(success = false, error = "HTTP ${response.code}") }
        } catch (e: Exception) { Log.e("XtreamApiClient", "EPG data fetch error", e); ApiResult(success = false, error = e.message ?: "Network error") }
    }
}

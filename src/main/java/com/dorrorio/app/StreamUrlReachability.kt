/*
 * Probes a stream URL with a HEAD request through the client's OkHttp instance, returning false
 * rather than throwing on any failure.
 */
package com.dorrorio.app

import okhttp3.Request

/**
 * Whether [url] answers a HEAD request with a successful or 206 status.
 */
internal fun isStreamUrlReachable(url: String, client: XtreamApiClient): Boolean {
    return try {
        val request = Request.Builder()
            .url(url)
            .method("HEAD", null)
            .header("User-Agent", "DorroRio/1.0")
            .build()
        // use closes the response, so no connection is left open after the status check.
        client.httpClient.newCall(request).execute().use { it.isSuccessful || it.code == 206 }
    } catch (e: Exception) {
        // A malformed URL or a network error ends here and is reported as unreachable.
        android.util.Log.e("XtreamApiClient", "URL validation failed: ${e.message}")
        false
    }
}

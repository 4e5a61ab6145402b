/*
 * Downloads an M3U playlist over HTTP and hands non-blank text to loadM3UContent on the main
 * thread; an empty body or any failure shows a retryable error on both rows instead.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The blocking execute() runs on the caller's dispatcher, so call this off the main thread; only
 * UI work is switched to Main.
 */
suspend fun HomeActivity.loadM3UContentFromUrl(url: String) {
    try {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        // A non-2xx reply becomes an IOException, so a 404 shows as "Failed to load M3U: HTTP
        // 404".
        if (!response.isSuccessful) { response.close(); throw java.io.IOException("HTTP ${response.code}") }
        // A missing body becomes an empty string and takes the blank-content branch below.
        val m3uContent = response.body?.string() ?: ""

        Log.d("HomeActivity", "[M3U] Downloaded M3U content: ${m3uContent.length} chars")

        withContext(Dispatchers.Main) {
            if (m3uContent.isNotBlank()) {
                loadM3UContent(m3uContent)
            } else {
                // Each retry calls loadIptvContent().
                showErrorState(moviesRowContainer, moviesRecyclerView, "Empty M3U content") { loadIptvContent() }
                showErrorState(tvShowsRowContainer, tvShowsRecyclerView, "Empty M3U content") { loadIptvContent() }
                liveTvProgress.visibility = View.GONE
                moviesProgress.visibility = View.GONE
                tvShowsProgress.visibility = View.GONE
            }
        }
    } catch (e: Exception) {
        Log.e("HomeActivity", "[M3U] Error loading M3U URL: ${e.message}")
        withContext(Dispatchers.Main) {
            showErrorState(moviesRowContainer, moviesRecyclerView, "Failed to load M3U: ${e.message}") { loadIptvContent() }
            showErrorState(tvShowsRowContainer, tvShowsRecyclerView, "Failed to load M3U: ${e.message}") { loadIptvContent() }
            // Clearing every spinner here stops the screen from staying in a loading state after
            // the error.
            liveTvProgress.visibility = View.GONE
            moviesProgress.visibility = View.GONE
            tvShowsProgress.visibility = View.GONE
        }
    }
}

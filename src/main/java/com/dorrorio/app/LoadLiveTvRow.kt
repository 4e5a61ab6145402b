/*
 * Fetches live channels, turning any exception into a failed ApiResult, then on the main
 * dispatcher hides the spinner. It either fills the row with the first 30 channels and stores the
 * full list on the activity, or shows an empty-state message. The result is returned to the caller
 * either way.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.loadLiveTvRow(
    serverUrl: String,
    username: String,
    password: String,
): ApiResult<List<LiveChannel>> {
    val result: ApiResult<List<LiveChannel>> = try {
        apiClient.getLiveChannels(serverUrl, username, password)
    } catch (e: Exception) {
        // The failure carries only the exception message, which may be null.
        ApiResult(false, error = e.message)
    }

    withContext(Dispatchers.Main) {
        liveTvProgress.visibility = View.GONE
        val channels = result.data
        if (result.success && channels != null && channels.isNotEmpty()) {
            liveChannels = channels
            liveTvRecyclerView.adapter = LiveTvAdapter(liveChannels.take(30)) { channel ->
                playLiveChannel(channel)
            }
            Log.d("HomeActivity", "[LOAD] ★ Live TV row populated with ${liveChannels.size} channels")
            // Leaving here skips the empty-state message below.
            return@withContext
        }
        val msg = when {
            // A successful but empty list gets its own message. Null data or a failure falls
            // through to the retry text.
            result.success && channels != null && channels.isEmpty() -> {
                Log.w("HomeActivity", "[LOAD] Live TV: server returned 0 channels (empty playlist)")
                "No channels available from your provider"
            }
            else -> {
                Log.w("HomeActivity", "[LOAD] Live TV failed: ${result.error}")
                "Failed to load channels — tap to retry"
            }
        }
        showEmptyState(liveTvRecyclerView, msg)
    }
    return result
}

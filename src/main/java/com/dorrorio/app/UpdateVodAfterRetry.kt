/*
 * Applies a VOD retry result on the main thread. A non-empty success stores the full list in
 * vodStreams and shows up to 50 items that pass the adult filter. A failure shows an error row
 * only once vodRetryCount has reached MAX_RETRIES, and that row's action calls retryVodLoad with
 * the same fallbacks.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View

/**
 * Apply a successful or failed VOD retry result on the main thread.
 */
internal fun updateVodAfterRetry(
    activity: HomeActivity,
    apiResult: ApiResult<List<VodStream>>,
    fallbackServerUrl: String,
    fallbackUsername: String,
    fallbackPassword: String
) {
    activity.moviesProgress.visibility = View.GONE

    // A successful call with an empty list still takes the failure branch.
    if (apiResult.success && apiResult.data != null && apiResult.data.isNotEmpty()) {
        activity.vodStreams = apiResult.data
        Log.d("HomeActivity", "[RETRY] ★ VOD retry SUCCESS: ${activity.vodStreams.size} items")

        activity.clearErrorState(activity.moviesRowContainer, activity.moviesRecyclerView)

        // The filter runs before take(50), so up to 50 filtered movies are shown, while vodStreams
        // keeps the unfiltered list.
        val displayMovies = activity.filterAdultContent(activity.vodStreams).take(50)
        activity.moviesRecyclerView.adapter = activity.VodAdapter(displayMovies) { movie ->
            activity.showVodDetails(movie)
        }
    } else {
        Log.e("HomeActivity", "[RETRY] VOD retry failed: ${apiResult.error}")

        // vodRetryCount is only read here. Below MAX_RETRIES, a failure just logs and hides the
        // progress bar.
        if (activity.vodRetryCount >= activity.MAX_RETRIES) {
            activity.showErrorState(
                activity.moviesRowContainer,
                activity.moviesRecyclerView,
                "Failed after ${activity.MAX_RETRIES} attempts: ${apiResult.error}"
            ) {
                activity.retryVodLoad(fallbackServerUrl, fallbackUsername, fallbackPassword)
            }
        }
    }
}

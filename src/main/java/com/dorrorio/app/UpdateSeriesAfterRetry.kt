/*
 * Applies a series retry result on the main thread. A non-empty success replaces seriesStreams and
 * shows at most 50 of them. A failure shows an error row only once seriesRetryCount has reached
 * MAX_RETRIES. That row's action starts retrySeriesLoad again with the same fallbacks.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View

/**
 * Apply a successful or failed series retry result on the main thread.
 */
internal fun updateSeriesAfterRetry(
    activity: HomeActivity,
    apiResult: ApiResult<List<SeriesStream>>,
    fallbackServerUrl: String,
    fallbackUsername: String,
    fallbackPassword: String
) {
    activity.tvShowsProgress.visibility = View.GONE

    // A successful call that returns an empty list is handled as a failure.
    if (apiResult.success && apiResult.data != null && apiResult.data.isNotEmpty()) {
        activity.seriesStreams = apiResult.data
        Log.d("HomeActivity", "[RETRY] ★ Series retry SUCCESS: ${activity.seriesStreams.size} items")

        activity.clearErrorState(activity.tvShowsRowContainer, activity.tvShowsRecyclerView)

        // Only the adapter gets 50 items; seriesStreams keeps the full list, which
        // playTmdbTvShowCoroutine searches.
        val displaySeries = activity.seriesStreams.take(50)
        activity.tvShowsRecyclerView.adapter = activity.SeriesAdapter(displaySeries) { series ->
            activity.showSeriesDetails(series)
        }
    } else {
        Log.e("HomeActivity", "[RETRY] Series retry failed: ${apiResult.error}")

        // This function only reads seriesRetryCount. Below the limit, the hidden progress bar is
        // the only visible change.
        if (activity.seriesRetryCount >= activity.MAX_RETRIES) {
            activity.showErrorState(
                activity.tvShowsRowContainer,
                activity.tvShowsRecyclerView,
                "Failed after ${activity.MAX_RETRIES} attempts: ${apiResult.error}"
            ) {
                activity.retrySeriesLoad(fallbackServerUrl, fallbackUsername, fallbackPassword)
            }
        }
    }
}

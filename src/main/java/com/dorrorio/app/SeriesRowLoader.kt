/*
 * Fills the TV shows row of the home screen. The series request runs in the caller's coroutine
 * context, then the main thread hides the spinner and shows the row as a list, an empty-catalog
 * message or an error with a retry action. The result is returned unchanged so the caller can act
 * on it too.
 */
package com.dorrorio.app

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.loadSeriesRow(username: String, password: String, action: String, retryUsername: String, retryPassword: String, retryAction: String): ApiResult<List<SeriesStream>> {
        // Any exception becomes a failed result holding the exception's message, so the
        // main-thread branch below still updates the row.
        val result = try { RequestManager.getSeriesStreams(apiClient, username, password, action, false); } catch (e: Exception) { ApiResult<List<SeriesStream>>(false, error = e.message) }
        withContext(Dispatchers.Main) {
            tvShowsProgress.visibility = View.GONE; tvShowsRowContainer.visibility = View.VISIBLE
            if (result.success && result.data != null) {
                if (result.data.isNotEmpty()) {
                    seriesStreams = result.data
                    android.util.Log.d("HomeActivity", "[LOAD] ★ TV Shows row: Setting VISIBLE with ${seriesStreams.size} items")
                    // seriesStreams keeps every show, but only the first 50 reach the adapter;
                    // tapping one opens its details.
                    tvShowsRecyclerView.adapter = SeriesAdapter(seriesStreams.take(50), { showSeriesDetails(it) })
                    clearErrorState(tvShowsRowContainer, tvShowsRecyclerView)
                } 
                else {
                    android.util.Log.w("HomeActivity", "[LOAD] Series: server returned 0 items (empty catalog)")
                    showEmptyState(tvShowsRecyclerView, "No TV shows available from your provider")
                    tvShowsRowContainer.visibility = View.VISIBLE
                }
            } 
            else {
                android.util.Log.e("HomeActivity", "[LOAD] ★ TV Shows row: FAILED - ${result.error}")
                // Retry uses the separate retry credentials and action, not the ones passed for
                // this request.
                showErrorState(tvShowsRowContainer, tvShowsRecyclerView, "Failed to load TV shows: ${result.error}", { retrySeriesLoad(retryUsername, retryPassword, retryAction) })
            }
        }
        return result
    }

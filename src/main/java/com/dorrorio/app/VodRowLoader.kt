/*
 * Fills the movies row of the home screen in the same way. The VOD request runs in the caller's
 * context, then the main thread hides the spinner and shows a list, an empty message or an error
 * with retry, and the result is returned unchanged.
 */
package com.dorrorio.app

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.loadVodRow(username: String, password: String, action: String, retryUsername: String, retryPassword: String, retryAction: String): ApiResult<List<VodStream>> {
        // A thrown exception becomes a failed result carrying its message, so the row is still
        // updated below instead of staying on the spinner.
        val result = try { apiClient.getVodStreams(username, password, action); } catch (e: Exception) { ApiResult<List<VodStream>>(false, error = e.message) }
        withContext(Dispatchers.Main) {
            moviesProgress.visibility = View.GONE; moviesRowContainer.visibility = View.VISIBLE
            if (result.success && result.data != null) {
                if (result.data.isNotEmpty()) {
                    vodStreams = result.data
                    android.util.Log.d("HomeActivity", "[LOAD] ★ Movies row: Setting VISIBLE with ${vodStreams.size} items")
                    // vodStreams keeps the unfiltered list, but the adapter gets the
                    // adult-filtered list cut to 50. With 60 movies of which 20 are filtered out,
                    // 40 are shown.
                    moviesRecyclerView.adapter = VodAdapter(filterAdultContent(vodStreams).take(50), { showVodDetails(it) })
                    clearErrorState(moviesRowContainer, moviesRecyclerView)
                } 
                else {
                    android.util.Log.w("HomeActivity", "[LOAD] Movies: server returned 0 items (empty catalog)")
                    showEmptyState(moviesRecyclerView, "No movies available from your provider")
                    moviesRowContainer.visibility = View.VISIBLE
                }
            } 
            else {
                android.util.Log.e("HomeActivity", "[LOAD] ★ Movies row: FAILED - ${result.error}")
                showErrorState(moviesRowContainer, moviesRecyclerView, "Failed to load movies: ${result.error}", { retryVodLoad(retryUsername, retryPassword, retryAction) })
            }
        }
        return result
    }

/*
 * Loads IPTV home content by fetching live, VOD and series results together and logging each
 * outcome. It then fills the latest and trending rows from the VOD list and passes that list on to
 * build the other movie rows. Sorting runs on the caller's dispatcher, while each UI step switches
 * to Main. Any exception is logged and the load error view is shown instead.
 */
package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun HomeActivity.loadIptvContent(username: String, baseUrl: String, password: String, categoryId: String, query: String, sortOrder: String) {
    try {
        android.util.Log.d("HomeActivity", "[LOAD] Starting API calls in PARALLEL for faster loading...")
        
        // Fetch all 3 categories in parallel
        val (liveResult, vodResult, seriesResult) = coroutineScope {
            // coroutineScope returns only once every coroutine started inside it finishes, and a
            // failure there is rethrown into the catch below.
            fetchIptvResults(username, baseUrl, password, categoryId, query, sortOrder)
        }

        android.util.Log.d("HomeActivity", "[LOAD] API Results:")
        android.util.Log.d("HomeActivity", "[LOAD]   Live: success=${liveResult.success}, count=${liveResult.data?.size ?: 0}, error=${liveResult.error}")
        android.util.Log.d("HomeActivity", "[LOAD]   VOD:  success=${vodResult.success}, count=${vodResult.data?.size ?: 0}, error=${vodResult.error}")
        android.util.Log.d("HomeActivity", "[LOAD]   Series: success=${seriesResult.success}, count=${seriesResult.data?.size ?: 0}, error=${seriesResult.error}")

        // Movies come from the VOD result
        val allMovies = vodResult.data?.ifEmpty { null } ?: emptyList()
        
        // A null or empty VOD list leaves every movie row untouched.
        if (allMovies.isNotEmpty()) {
            // 1. LATEST MOVIES - Sort by 'added' timestamp to get 30 most recently added
            val latestMovies = allMovies
                .sortedByDescending { it.added?.toLongOrNull() ?: 0L }
                .take(30)
            
            // The latest row is shown before the trending sort runs. sortedByDescending returns a
            // new list, so the trending sort still sees every movie. Trending prefers
            // rating5based, then the parsed rating, else 0.0; for example, null and "7.5" ranks as
            // 7.5.
            withContext(Dispatchers.Main) {
                showLatestIptvMovies(latestMovies)
            }
            
            // 2. TRENDING MOVIES - Sort by rating to get 30 highest rated
            val trendingMovies = allMovies
                .sortedByDescending { it.rating5based ?: it.rating?.toDoubleOrNull() ?: 0.0 }
                .take(30)
            
            withContext(Dispatchers.Main) {
                showTrendingIptvMovies(trendingMovies)
            }
            
            // 3. Build the movie rows
            loadIptvMovieRows(allMovies)
        }

    } catch (e: Exception) {
        android.util.Log.e("HomeActivity", "Error loading IPTV content", e)
        withContext(Dispatchers.Main) {
            showIptvLoadError()
        }
    }
}

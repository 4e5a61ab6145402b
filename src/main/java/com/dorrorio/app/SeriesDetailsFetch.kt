/*
 * Loads series info for one stream from the API and sends the outcome to HomeActivity's UI on the
 * main thread. A successful result with data is stored in currentSeriesInfo before the seasons are
 * shown. A failed result shows the series error, and any thrown exception shows a generic load
 * error.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun fetchSeriesDetails(activity: HomeActivity, stream: SeriesStream) {
    try {
        val baseUrl = activity.prefs.getString("server_url", "") ?: ""
        val username = VodConfig.getUsername(activity)
        val password = VodConfig.getPassword(activity)
        
        Log.d("HomeActivity", "Fetching series info for: ${stream.name}, seriesId: ${stream.seriesId}")
        
        // If the stored server URL or either credential is empty, the function returns without any
        // UI callback, so the screen gets neither seasons nor an error.
        if (baseUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            return
        }
        
        val result = activity.apiClient.getSeriesInfo(VodConfig.getServerUrl(activity), VodConfig.getUsername(activity), VodConfig.getPassword(activity), stream.seriesId)
        
        Log.d("HomeActivity", "Series info result: success=${result.success}, error=${result.error}")
        
        if (result.success && result.data != null) {
            activity.currentSeriesInfo = result.data
            Log.d("HomeActivity", "Seasons count: ${result.data.seasons?.size}")
            Log.d("HomeActivity", "Episodes keys: ${result.data.episodes?.keys}")
            
            withContext(Dispatchers.Main) {
                activity.showSeriesSeasons(result)
            }
        } else {
            withContext(Dispatchers.Main) {
                activity.showSeriesError(result)
            }
        }
    } catch (e: Exception) {
        // Exceptions from the request or the logging are caught here, so the caller never sees
        // them.
        Log.e("HomeActivity", "Error fetching series info: ${e.message}", e)
        withContext(Dispatchers.Main) {
            activity.showSeriesLoadError()
        }
    }
}

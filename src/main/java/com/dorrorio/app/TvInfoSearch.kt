/*
 * Looks for a loaded series stream that matches a TMDB query and opens its details on the main
 * thread. It falls back to basic TV info when nothing matches or the search throws.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showTvInfo(activity: HomeActivity, query: String, movie: TmdbMovie) {
    try {
        val matchingSeries = activity.seriesStreams.find { 
            // The first match wins, and the contains checks are case-sensitive: the query "Dark"
            // matches "Dark Matter", but "dark" matches it only by exact equality.
            it.name.equals(query, ignoreCase = true) || it.name.contains(query) || query.contains(it.name)
        }
        
        withContext(Dispatchers.Main) {
            if (matchingSeries != null) {
                activity.selectedSeriesStream = matchingSeries
                activity.showSeriesDetails(matchingSeries)
            } else {
                activity.showBasicTvInfo(movie)
            }
        }
    } catch (e: Exception) {
        Log.d("HomeActivity", "Error finding series: ${e.message}")
        withContext(Dispatchers.Main) {
            activity.showBasicTvInfo(movie)
        }
    }
}

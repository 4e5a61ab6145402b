package com.dorrorio.app

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Handles TMDB lookup and DetailActivity launching for Series.
 *
 * The series is looked up on TMDB by its title; on any error DetailActivity
 * is launched with the Xtream data only.
 */
suspend fun TvShowsActivity.showSeriesDetailFlow(stream: SeriesStream, seriesId: Int) {
    // Any failure in the search or the TMDB launch falls back to the Xtream-only launch.
    try {
        // Search TMDB by title
        val result = tmdbApiClient.searchTvShowSingle(stream.name)

        // Switch to Main before hiding heroProgress and starting the activity; the TMDB search
        // before it may have run off the main thread.
        withContext(Dispatchers.Main) {
            launchSeriesDetailWithTmdb(seriesId, stream, result)
        }
    } catch (e: Exception) {
        android.util.Log.e("TvShowsActivity", "Error searching TMDB for series: ${stream.name}", e)
        withContext(Dispatchers.Main) {
            launchSeriesDetailFallback(seriesId, stream)
        }
    }
}

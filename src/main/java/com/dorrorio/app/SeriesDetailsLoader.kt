/*
 * Searches TMDB for TV shows by the stream's name, keeps the first result whose name matches it
 * ignoring case, then switches to the main dispatcher to fill the series detail views and
 * backdrop. Any exception during search or update is only logged.
 */
package com.dorrorio.app

import android.util.Log
import com.bumptech.glide.Glide
import com.dorrorio.app.security.RuntimeConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.loadSeriesDetails(stream: SeriesStream) {
    try {
        val tvShows = tmdbApiClient.searchTvShow(stream.name)
        // With no case-insensitive match this is null, and applySeriesDetails then leaves every
        // view unchanged.
        val tmdbTitle = tvShows.firstOrNull { tv ->
            tv.name?.equals(stream.name, ignoreCase = true) == true
        }
        withContext(Dispatchers.Main) {
            applySeriesDetails(tmdbTitle)
        }
    } catch (e: Exception) {
        Log.e("HomeActivity", "Error fetching TV show details: ${e.message}")
    }
}

private fun HomeActivity.applySeriesDetails(tv: TmdbMovie?) {
    tv?.let {
        selectedTmdbShow = it
        detailSeriesTitle?.text = it.name
        // Keeps the year prefix, e.g. "2019-05-01" becomes "2019".
        detailSeriesYear?.text = it.firstAirDate?.take(4) ?: ""
        // Converts the 0–10 average to a percentage, e.g. 7.3 gives "73% Match"; zero or negative
        // gives an empty string.
        detailSeriesRating?.text = it.voteAverage?.let { rating ->
            if (rating > 0) "${(rating * 10).toInt()}% Match" else ""
        } ?: ""
        detailSeriesDescription?.text = it.overview ?: "No description available"
        it.backdropPath?.let { path ->
            val request = Glide.with(this)
                .load("${RuntimeConstants.TMDB_IMAGE_ORIGINAL}$path")
                .dontAnimate()
            seriesBackdrop?.let { view -> request.into(view) }
        }
    }
}

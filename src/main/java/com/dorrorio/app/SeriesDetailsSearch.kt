/*
 * Opens the TV detail screen for a series stream, enriching it with a TMDB search by the series
 * name. The search runs in the caller's coroutine context, and only building the intent and
 * launching it switch to the main dispatcher. If the search or the launch throws, the same screen
 * opens again with fields taken only from the stream.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Looks the series up on TMDB and opens DetailActivity; falls back to the stream's own data on failure
internal suspend fun searchSeriesDetails(activity: HomeActivity, series: SeriesStream, seriesId: Int) {
    try {
        // A null result is allowed: every TMDB field below is read with ?. and falls back to the
        // stream's data.
        val tmdbMovie = activity.tmdbApiClient.searchTvShowSingle(series.name)
        withContext(Dispatchers.Main) {
            val intent = Intent(activity, DetailActivity::class.java)
            intent.putExtra("content_type", "tv")
            intent.putExtra("series_id", seriesId)
            intent.putExtra("title", series.name)
            // The stream's own plot wins over TMDB's overview; an empty string is passed when both
            // are null.
            intent.putExtra("overview", series.plot ?: tmdbMovie?.overview ?: "")
            // Here TMDB takes priority: its vote average, else the stream's 5-based rating, else
            // 0.0.
            intent.putExtra("rating", tmdbMovie?.voteAverage ?: series.rating5based ?: 0.0)
            intent.putExtra("release_date", tmdbMovie?.firstAirDate ?: series.releaseDate ?: series.releaseDateAlt ?: null)
            // A non-blank TMDB backdrop path is preferred, else the stream cover; with neither, no
            // backdrop extra is set at all.
            if (!tmdbMovie?.backdropPath.isNullOrBlank()) {
                intent.putExtra("backdrop_path", tmdbMovie?.backdropPath)
            } else if (!series.cover.isNullOrBlank()) {
                intent.putExtra("backdrop_path", series.cover)
            }
            if (!tmdbMovie?.posterPath.isNullOrBlank()) {
                intent.putExtra("poster_path", tmdbMovie?.posterPath)
            }
            // content_id is set only when TMDB returned a match with an id.
            tmdbMovie?.id?.let { intent.putExtra("content_id", it) }
            Log.d("SERIES_FLOW", "Launching DetailActivity with seriesId=$seriesId")
            activity.startActivity(intent)
        }
    } catch (e: Exception) {
        // This branch is also reached if startActivity above throws, since that call sits inside
        // the same try.
        Log.e("HomeActivity", "Error searching TMDB for series: ${series.name}", e)
        withContext(Dispatchers.Main) {
            val intent = Intent(activity, DetailActivity::class.java)
            intent.putExtra("content_type", "tv")
            intent.putExtra("series_id", seriesId)
            intent.putExtra("title", series.name)
            // Unlike the main path, overview may be null here because no empty-string default is
            // applied.
            intent.putExtra("overview", series.plot)
            intent.putExtra("rating", series.rating5based ?: 0.0)
            intent.putExtra("release_date", series.releaseDate ?: series.releaseDateAlt ?: null)
            if (!series.cover.isNullOrBlank()) {
                intent.putExtra("backdrop_path", series.cover)
            }
            Log.d("SERIES_FLOW", "Launching DetailActivity (fallback) with seriesId=$seriesId")
            activity.startActivity(intent)
        }
    }
}

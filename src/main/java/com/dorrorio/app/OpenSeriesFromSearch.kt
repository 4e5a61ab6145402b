/*
 * Opens the series detail screen for a search result, filled in with the single TMDB TV match when
 * one exists, with the provider's cover and plot filling any gaps.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.openSeriesFromSearch(stream: SeriesStream) {
        var tmdbId = 0
        // It stays nullable so the plot fallback below applies only when TMDB sent no overview at
        // all; an empty TMDB overview is passed on as is.
        var overview: String? = null
        var voteAverage = 0.0
        var releaseDate = ""
        var backdropPath = ""
        var posterPath = ""

        try {
            val searchResult = tmdbApiClient.searchTvShowSingle(stream.name)
            if (searchResult != null) {
                backdropPath = searchResult.backdropPath ?: ""
                posterPath = searchResult.posterPath ?: ""
                overview = searchResult.overview
                voteAverage = searchResult.voteAverage ?: 0.0
                releaseDate = searchResult.firstAirDate ?: ""
                tmdbId = searchResult.id
            }
        } catch (e: Exception) {
            Log.w("HomeActivity", "TMDB lookup for search result failed: ${e.message}")
        }

        withContext(Dispatchers.Main) {
            startActivity(Intent(this@openSeriesFromSearch, DetailActivity::class.java).apply {
                putExtra("content_type", "tv")
                putExtra("series_id", stream.seriesId)
                putExtra("title", stream.name)
                putExtra("content_id", tmdbId)
                // Falls back to the provider's plot only when TMDB gave no overview
                putExtra("overview", overview ?: stream.plot ?: "")
                putExtra("rating", voteAverage)
                putExtra("release_date", releaseDate)
                // Blank TMDB paths fall back to the series cover, then to an empty string.
                putExtra("backdrop_path", backdropPath.ifBlank { stream.cover ?: "" })
                putExtra("poster_path", posterPath.ifBlank { stream.cover ?: "" })
            })
        }
    }

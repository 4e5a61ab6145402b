package com.dorrorio.app

import android.content.Intent
import android.util.Log
import android.view.View

/**
 * Launches DetailActivity with TMDB data (preferred path).
 */
internal suspend fun TvShowsActivity.launchSeriesDetailWithTmdb(
    seriesId: Int,
    stream: SeriesStream,
    tmdbTvShow: TmdbMovie?
) {
    heroProgress.visibility = View.GONE

    val intent = Intent(this@launchSeriesDetailWithTmdb, DetailActivity::class.java).apply {
        putExtra("content_type", "tv")
        putExtra("series_id", seriesId)
        putExtra("title", stream.name)
        // Overview prefers the Xtream plot over TMDB, unlike rating and date, and is never null
        // here.
        putExtra("overview", stream.plot ?: tmdbTvShow?.overview ?: "")
        // Rating order is TMDB voteAverage, then Xtream rating5based, then 0.0.
        putExtra("rating", tmdbTvShow?.voteAverage ?: stream.rating5based ?: 0.0)

        // TMDB tv uses first_air_date; fall back to Xtream releaseDate
        val tmdbDate = tmdbTvShow?.firstAirDate
        val xtreamDate = stream.releaseDate ?: stream.releaseDateAlt
        putExtra("release_date", tmdbDate ?: xtreamDate)

        // Backdrop prefers TMDB and falls back to the Xtream cover.
        // The poster is only passed when TMDB provides one.
        if (!tmdbTvShow?.backdropPath.isNullOrBlank()) {
            // The !! holds because isNullOrBlank returned false, so tmdbTvShow is non-null.
            putExtra("backdrop_path", tmdbTvShow!!.backdropPath)
        } else if (!stream.cover.isNullOrBlank()) {
            putExtra("backdrop_path", stream.cover)
        }

        if (!tmdbTvShow?.posterPath.isNullOrBlank()) {
            putExtra("poster_path", tmdbTvShow!!.posterPath)
        }
        // content_id is set only when TMDB returned a match with an id.
        tmdbTvShow?.id?.let { putExtra("content_id", it) }
    }

    Log.d("SERIES_FLOW", "Launching DetailActivity with seriesId=$seriesId")
    startActivity(intent)
}

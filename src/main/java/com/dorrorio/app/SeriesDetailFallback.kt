/*
 * Hides the hero progress indicator, then packs the series' Xtream fields into intent extras under
 * fixed keys and starts DetailActivity.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log
import android.view.View

/**
 * Launches DetailActivity with Xtream data only (fallback path).
 * The Xtream cover, if present, is passed as backdrop_path.
 */
internal suspend fun TvShowsActivity.launchSeriesDetailFallback(
    seriesId: Int,
    stream: SeriesStream
) {
    heroProgress.visibility = View.GONE

    val intent = Intent(this@launchSeriesDetailFallback, DetailActivity::class.java).apply {
        putExtra("content_type", "tv")
        putExtra("series_id", seriesId)
        putExtra("title", stream.name)
        putExtra("overview", stream.plot)
        putExtra("rating", stream.rating5based ?: 0.0)
        // Uses releaseDateAlt only when releaseDate is null; if both are null, the extra is stored
        // as null.
        putExtra("release_date", stream.releaseDate ?: stream.releaseDateAlt)

        // A null or blank cover leaves backdrop_path absent rather than empty.
        if (!stream.cover.isNullOrBlank()) {
            putExtra("backdrop_path", stream.cover)
        }
    }

    Log.d("SERIES_FLOW", "Launching DetailActivity (fallback) with seriesId=$seriesId")
    startActivity(intent)
}

/*
 * Copies TMDB details into the detail screen, keeping the existing title and description when TMDB
 * gives none, then binds only YouTube trailers to a list whose clicks open each video.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View

/**
 * Applies the TMDB details (title, description, year, backdrop) and shows the YouTube trailers
 * among the given videos.
 */
suspend fun populateTmdbDetails(details: TmdbMovieDetails?, trailers: List<TmdbVideo>, activity: DetailActivity) {
    if (details != null) {
        activity.detailTitle.text = details.title ?: details.name ?: activity.detailTitle.text
        activity.detailDescription.text = details.overview ?: activity.detailDescription.text
        // Takes the year prefix of the date, so "2019-05-03" becomes "2019"; with neither date the
        // year text is empty.
        activity.detailYear.text = (details.releaseDate ?: details.firstAirDate ?: "").take(4)
        if (!details.backdropPath.isNullOrBlank()) {
            activity.loadBackdropImage(details.backdropPath)
        }
    }

    // Display trailers (YouTube videos only)
    if (trailers.isNotEmpty()) {
        // Replaced only when videos were passed; an empty list leaves the previous
        // activity.trailers untouched.
        activity.trailers = trailers.filter { it.site == "YouTube" && it.type == "Trailer" }
        if (activity.trailers.isNotEmpty()) {
            activity.trailersSection.visibility = View.VISIBLE
            val trailerItems = activity.trailers.map { video ->
                TrailerItem(video.id, video.key, video.name ?: "Trailer", video.site)
            }
            // Each click passes the item's youtubeKey to activity.openYouTubeVideo.
            val adapter = TrailerAdapter(TrailerClickHandler(activity))
            adapter.submitList(trailerItems)
            activity.trailersRecyclerView.adapter = adapter
            Log.d("DetailActivity", "Movie: Showing ${activity.trailers.size} trailers")
        }
    }
}

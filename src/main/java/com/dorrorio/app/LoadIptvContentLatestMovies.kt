package com.dorrorio.app

import android.view.View

internal fun loadIptvContentLatestMovies(activity: HomeActivity, vodStreams: List<VodStream>) {
    // The row is shown even when vodStreams is empty.
    activity.latestMoviesRowContainer.visibility = View.VISIBLE
    activity.latestMoviesProgress.visibility = View.GONE
    // Only the name, icon, extension and ratings come from the stream; the other fields stay null.
    // voteAverage is null when rating is not numeric, for example "N/A".
    activity.latestMoviesRecyclerView.adapter = activity.IptvMovieAdapter(vodStreams.map { vod ->
        IptvMovieWithTmdb(
            streamId = vod.streamId,
            streamName = vod.name,
            streamIcon = vod.streamIcon,
            containerExtension = vod.containerExtension,
            tmdbId = null,
            posterPath = null,
            title = vod.name,
            overview = null,
            genreIds = null,
            voteAverage = vod.rating?.toDoubleOrNull(),
            releaseDate = null,
            backdropPath = null,
            iptvRating = vod.rating,
            iptvRating5based = vod.rating5based
        )
    }) { movie -> activity.showIptvMovieDetails(movie) }
}

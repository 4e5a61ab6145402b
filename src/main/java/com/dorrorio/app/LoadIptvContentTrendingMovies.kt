package com.dorrorio.app

import android.view.View

internal fun loadIptvContentTrendingMovies(activity: HomeActivity, vodStreams: List<VodStream>) {
    // The row is shown even when vodStreams is empty.
    activity.trendingMoviesRowContainer.visibility = View.VISIBLE
    activity.trendingMoviesProgress.visibility = View.GONE
    // Only the name, icon, extension and ratings come from the stream; the other fields stay null.
    // rating_imdb is null when rating is not numeric.
    activity.trendingMoviesRecyclerView.adapter = activity.IptvMovieAdapter(vodStreams.map { vod ->
        IptvMovieWithTmdb(
            streamId = vod.streamId,
            name = vod.name,
            streamIcon = vod.streamIcon,
            containerExtension = vod.containerExtension,
            poster_url = null,
            title = vod.name,
            year = null,
            plot = null,
            genre = null,
            rating_imdb = vod.rating?.toDoubleOrNull(),
            release_date = null,
            backdrop_url = null,
            rating = vod.rating,
            rating5based = vod.rating5based
        )
    }) { movie -> activity.showIptvMovieDetails(movie) }
}

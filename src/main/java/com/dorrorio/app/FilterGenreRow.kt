/*
 * Pairs one genre's filtered series with that genre's row views, so filtering can run off the main
 * thread and rendering can happen later.
 */
package com.dorrorio.app

import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

internal fun filterGenreRow(
    activity:     TvShowsActivity,
    genre:        String,
    recyclerView: RecyclerView,
    progressBar:  ProgressBar
): TvShowsActivity.GenreRowResult {
    // The result holds only data and view references; nothing here touches the views.
    val series = activity.filterSeriesByGenre(activity.seriesStreams, genre)
    return TvShowsActivity.GenreRowResult(recyclerView, progressBar, series)
}

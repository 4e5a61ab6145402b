/*
 * Hides a row's loading spinner and fills its RecyclerView with a new adapter whose clicks open
 * the selected series' detail.
 */
package com.dorrorio.app

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

internal fun showGenreRow(
    progressBar:  ProgressBar,
    series:       List<SeriesStream>,
    recyclerView: RecyclerView,
    activity:     TvShowsActivity
) {
    progressBar.visibility = View.GONE
    // The list is submitted before the adapter is attached to the RecyclerView.
    SeriesAdapter { selected -> activity.showSeriesDetail(selected) }
        .also { it.submitList(series) }
        .also { recyclerView.adapter = it }
}

/*
 * Renders each filtered genre row through the activity, in list order, on the caller's thread.
 */
package com.dorrorio.app

internal fun renderGenreRows(
    rows:     List<TvShowsActivity.GenreRowResult>,
    activity: TvShowsActivity
) {
    rows.forEach { row ->
        activity.renderGenreRow(row.recyclerView, row.progressBar, row.seriesList)
    }
}

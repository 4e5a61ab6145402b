/*
 * A Runnable for a matched series: it logs the name and seriesId, then opens the series through
 * showSeriesDetails rather than playing it.
 */
package com.dorrorio.app

import android.util.Log

internal class PlayTmdbTvSeriesFound(
    private val title: String,
    private val series: SeriesStream,
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        Log.d("HomeActivity", "Found matching series for '$title': ${series.name}, seriesId: ${series.seriesId}")
        activity.showSeriesDetails(series)
    }
}

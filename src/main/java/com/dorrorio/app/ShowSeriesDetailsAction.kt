/*
 * Adapts the activity's showSeriesDetails into a function value that takes the chosen series.
 */
package com.dorrorio.app

internal class ShowSeriesDetailsAction(
    private val activity: HomeActivity,
) : (SeriesStream) -> Unit {

    override fun invoke(series: SeriesStream) {
        activity.showSeriesDetails(series)
    }
}

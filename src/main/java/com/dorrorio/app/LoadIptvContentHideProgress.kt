/*
 * Hides the progress indicators of all five home screen content rows in one call.
 */
package com.dorrorio.app

import android.view.View

internal fun loadIptvContentHideProgress(activity: HomeActivity) {
    // GONE, unlike INVISIBLE, also frees the layout space the indicator took.
    activity.liveTvProgress.visibility = View.GONE
    activity.moviesProgress.visibility = View.GONE
    activity.tvShowsProgress.visibility = View.GONE
    activity.latestMoviesProgress.visibility = View.GONE
    activity.trendingMoviesProgress.visibility = View.GONE
}

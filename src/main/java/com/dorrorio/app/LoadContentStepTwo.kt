/*
 * Sets up the hero banner, then loads every genre row.
 */
package com.dorrorio.app

internal fun loadContentStepTwo(activity: TvShowsActivity) {
    activity.setupHeroBanner()
    activity.loadAllGenreRows()
}

/*
 * Sets up the hero banner, then loads every genre row.
 */
package com.dorrorio.app

internal fun loadContentStepOne(activity: TvShowsActivity) {
    activity.setupHeroBanner()
    activity.loadAllGenreRows()
}

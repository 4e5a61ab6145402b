package com.dorrorio.app

import android.view.View
import android.widget.Toast

/** Reports a failure to load the episodes. */
suspend fun showLoadEpisodesError(activity: DetailActivity, errorMessage: String) {
    // Show both sections so the seasons/episodes headers still appear, and explain the failure in a Toast.
    activity.seasonsSection.visibility = View.VISIBLE
    activity.episodesSection.visibility = View.VISIBLE
    // LENGTH_LONG leaves time to read the added error text.
    Toast.makeText(
        activity,
        "Unable to load episodes ($errorMessage). Tap back and try again.",
        Toast.LENGTH_LONG,
    ).show()
}

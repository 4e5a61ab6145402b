package com.dorrorio.app

import android.util.Log
import android.view.View

/** Hides the trailers section and clears its list; seasons and episodes are shown instead. */
suspend fun hideTrailersSection(activity: DetailActivity) {
    activity.trailersSection.visibility = View.GONE
    // Clearing the adapter drops the earlier trailer list as well as hiding it.
    activity.trailersRecyclerView.adapter = null
    Log.d("DetailActivity", "[TV_SHOW] TRAILERS BLOCKED: contentType=${activity.contentType} - showing seasons/episodes instead")
}

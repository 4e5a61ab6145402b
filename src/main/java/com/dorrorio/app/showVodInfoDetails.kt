package com.dorrorio.app

import android.view.View

/** Fills in duration, director and cast from the loaded VOD info. */
suspend fun showVodInfoDetails(info: VodInfo, activity: DetailActivity) {
    // Duration
    info.info?.duration?.let { duration ->
        activity.detailDuration.text = activity.formatDuration(duration)
    }

    // Director (if available)
    info.info?.director?.let { director ->
        if (director.isNotBlank()) {
            // The section is made visible only for a non-blank director; otherwise its visibility
            // is left as it was.
            activity.directorSection.visibility = View.VISIBLE
            activity.detailDirector.text = director
        }
    }

    // Cast (if available)
    info.info?.cast?.let { cast ->
        if (cast.isNotBlank()) {
            // Same rule as for the director: a null or blank cast leaves the section as it is.
            activity.castSection.visibility = View.VISIBLE
            activity.detailCast.text = cast
        }
    }
}

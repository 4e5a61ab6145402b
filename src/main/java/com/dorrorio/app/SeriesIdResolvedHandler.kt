package com.dorrorio.app

import android.util.Log
import android.widget.Toast

/**
 * Receives the series id resolved for a title: reloads the IPTV data when a valid id was found,
 * otherwise shows a toast that episodes are unavailable.
 *
 * @param title the title the series id was resolved for.
 */
class SeriesIdResolvedHandler(
    private val title: String,
    private val activity: DetailActivity,
) : Function1<Int?, Unit> {
    override fun invoke(resolved: Int?) {
        // Null, zero and negative ids all count as unresolved and take the toast path.
        if (resolved != null && resolved > 0) {
            Log.d(
                "DetailActivity",
                "[F2_HEAL] Resolved seriesId=$resolved for '$title' — reloading IPTV data",
            )
            // The id is stored before the reload starts, so the reload runs with the resolved id.
            activity.seriesId = resolved
            activity.loadIptvData()
        } else {
            Log.w(
                "DetailActivity",
                "[F2_HEAL] Could not resolve seriesId for '$title' — showing metadata-only view",
            )
            Toast.makeText(
                activity,
                "Episodes unavailable for this title on your provider",
                Toast.LENGTH_LONG,
            ).show()
        }
    }
}

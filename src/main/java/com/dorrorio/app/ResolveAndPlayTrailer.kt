/*
 * Looks up a trailer key from the id, title and year. If the key is not blank, it is passed with
 * the banner item and slide position to a runnable on the UI thread.
 */
package com.dorrorio.app

import android.util.Log

internal suspend fun resolveAndPlayTrailer(activity: HomeActivity, id: Int, title: String, year: String, item: HeroBannerItem, position: Int) {
    try {
        val resolvedKey = com.dorrorio.app.selfhealing.TrailerKeyResolver.resolve(id, title, year)
        if (!resolvedKey.isNullOrBlank()) {
            activity.runOnUiThread(HeroTrailerResolveRunnable(activity, resolvedKey, item, position))
        }
    } catch (e: Throwable) {
        // Any Throwable from the lookup is logged at debug level and dropped, so a failed lookup
        // simply plays nothing.
        Log.d("HomeActivity", "TrailerKeyResolver failed: ${e.message}")
    }
}

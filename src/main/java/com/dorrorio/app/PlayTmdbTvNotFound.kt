/*
 * A Runnable that shows a toast naming the TV show title that matched no series.
 */
package com.dorrorio.app

internal class PlayTmdbTvNotFound(
    private val activity: HomeActivity,
    private val title: String
) : Runnable {
    override fun run() {
        activity.showToast("TV show '$title' not found in your playlist")
    }
}

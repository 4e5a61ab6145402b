/*
 * A Runnable that shows a fixed toast saying a login is required for TV shows.
 */
package com.dorrorio.app

internal class PlayTmdbTvLoginRequired(
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        activity.showToast("Please login to play TV shows")
    }
}

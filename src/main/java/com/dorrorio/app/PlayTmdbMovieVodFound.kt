/*
 * A Runnable for a direct title match: it logs the stream's name and id, then passes the stream to
 * playVod.
 */
package com.dorrorio.app

import android.util.Log

internal class PlayTmdbMovieVodFound(
    private val title: String,
    private val stream: VodStream,
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        Log.d("HomeActivity", "Found matching VOD for '$title': ${stream.name}, streamId: ${stream.streamId}")
        activity.playVod(stream)
    }
}

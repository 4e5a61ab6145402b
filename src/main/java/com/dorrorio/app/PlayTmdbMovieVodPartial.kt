/*
 * A Runnable for the word-based fallback match: it logs the matched name, then passes the stream
 * to the activity's playVod.
 */
package com.dorrorio.app

import android.util.Log

internal class PlayTmdbMovieVodPartial(
    private val title: String,
    private val partialMatchStream: VodStream,
    private val activity: HomeActivity
) : Runnable {
    override fun run() {
        Log.d("HomeActivity", "Found partial match for '$title': ${partialMatchStream.name}")
        activity.playVod(partialMatchStream)
    }
}

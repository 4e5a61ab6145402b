/*
 * Finds a loaded series stream whose name matches a TMDB show title and runs one of four
 * main-thread handlers: login required, series found, not found, or error. Matching uses only
 * activity.seriesStreams as already loaded; it makes no network request. Any exception in the
 * credential check or the search goes to the error handler.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Coroutine body for [playTmdbTvShow].
 */
internal suspend fun playTmdbTvShowCoroutine(activity: HomeActivity, title: String) {
    try {
        // The server URL is read straight from prefs under "server_url", while the username and
        // password come from VodConfig.
        val serverUrl = activity.prefs.getString("server_url", "") ?: ""
        val username = VodConfig.getUsername(activity)
        val password = VodConfig.getPassword(activity)

        // If any of the three values is empty, the search is skipped and only the login-required
        // handler runs.
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            withContext(Dispatchers.Main) {
                PlayTmdbTvLoginRequired(activity).run()
            }
            return
        }

        // Try to find matching TV series by name
        val matchingSeries = activity.seriesStreams.find {
            // find returns the first stream in list order that meets any rule. For example, the
            // title "Lost Girl" matches a stream named "Lost" through the third rule. The
            // isNotEmpty check stops an empty name from matching every title, since contains("")
            // is always true.
            it.name.equals(title, ignoreCase = true) ||
            it.name.contains(title, ignoreCase = true) ||
            (it.name.isNotEmpty() && title.contains(it.name, ignoreCase = true))
        }

        if (matchingSeries != null) {
            withContext(Dispatchers.Main) {
                PlayTmdbTvSeriesFound(title, matchingSeries, activity).run()
            }
        } else {
            // TV show not found
            withContext(Dispatchers.Main) {
                PlayTmdbTvNotFound(activity, title).run()
            }
        }
    } catch (e: Exception) {
        Log.e("HomeActivity", "Error finding series for TMDB show", e)
        withContext(Dispatchers.Main) {
            PlayTmdbTvError(activity).run()
        }
    }
}

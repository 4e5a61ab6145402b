/*
 * Hides both movie row spinners from any coroutine by switching to the Main dispatcher first.
 */
package com.dorrorio.app

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Helper to hide both progress bars
 */
suspend fun HomeActivity.hideMovieRowProgressOnMain() {
    withContext(Dispatchers.Main) {
        latestMoviesProgress.visibility = View.GONE
        trendingMoviesProgress.visibility = View.GONE
    }
}

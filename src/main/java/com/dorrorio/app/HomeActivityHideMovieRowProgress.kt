/*
 * Hides both movie row spinners; call only on the main thread.
 */
package com.dorrorio.app

import android.view.View

private fun HomeActivity.hideMovieRowProgress() {
    latestMoviesProgress.visibility = View.GONE
    trendingMoviesProgress.visibility = View.GONE
}

/*
 * Hides the latest and trending movie row progress indicators.
 */
package com.dorrorio.app

import android.view.View

private fun HomeActivity.hideMovieRowProgress() {
        latestMoviesProgress.visibility = View.GONE
        trendingMoviesProgress.visibility = View.GONE
    }

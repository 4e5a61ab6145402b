/*
 * Publishes the trending movies row on the Main thread. It stores the list on the activity, hides
 * its spinner, and reveals the row only when movies exist.
 */
package com.dorrorio.app

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.showTrendingMoviesRow(movies: List<IptvMovieWithTmdb>) {
    withContext(Dispatchers.Main) {
        trendingMoviesWithTmdb = movies
        trendingMoviesProgress.visibility = View.GONE
        if (trendingMoviesWithTmdb.isNotEmpty()) {
            android.util.Log.d("HomeActivity", "loadIptvMovieRows: Setting Trending Movies row VISIBLE")
            trendingMoviesRowContainer.visibility = View.VISIBLE
            // Tapping an item opens that movie's details.
            trendingMoviesRecyclerView.adapter = IptvMovieAdapter(trendingMoviesWithTmdb) { movie ->
                showIptvMovieDetails(movie)
            }
        }
    }
}

/*
 * Publishes the latest movies row on the Main thread. It stores the list on the activity, hides
 * its spinner, and reveals the row only when movies exist.
 */
package com.dorrorio.app

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.showLatestMoviesRow(movies: List<IptvMovieWithTmdb>) {
    withContext(Dispatchers.Main) {
        latestMoviesWithTmdb = movies
        latestMoviesProgress.visibility = View.GONE
        if (latestMoviesWithTmdb.isNotEmpty()) {
            android.util.Log.d("HomeActivity", "loadIptvMovieRows: Setting Latest Movies row VISIBLE")
            latestMoviesRowContainer.visibility = View.VISIBLE
            // Tapping an item opens that movie's details.
            latestMoviesRecyclerView.adapter = IptvMovieAdapter(latestMoviesWithTmdb) { movie ->
                showIptvMovieDetails(movie)
            }
        }
    }
}

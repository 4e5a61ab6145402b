/*
 * Fetches the 4K movie list, treating any exception as an empty list, then hides the spinner on
 * the main dispatcher.
 */
package com.dorrorio.app

import android.util.Log
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.load4KMoviesRow() {
    val movies = try {
        tmdbApiClient.fetchTmdbList("discover/4k", TmdbGet4KMoviesRequest(tmdbApiClient))
    } catch (e: Exception) {
        Log.e("HomeActivity", "Error loading 4K movies", e)
        emptyList()
    }

    withContext(Dispatchers.Main) {
        fourKMoviesProgress.visibility = View.GONE
        // The row is made visible and given an adapter only when movies came back, with at most 30
        // of them.
        if (movies.isNotEmpty()) {
            fourKMoviesRowContainer.visibility = View.VISIBLE
            fourKMoviesRecyclerView.adapter = TmdbMovieAdapter(movies.take(30)) { movie ->
                showMovieInfo(movie)
            }
        }
    }
}

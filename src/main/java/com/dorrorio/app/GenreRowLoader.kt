/*
 * Fetches one genre row's movies, then passes them to loadGenreRowBlock on the main thread.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend inline fun MoviesActivity.loadGenreRowData(
    genreName: String,
    fetchMovies: suspend () -> List<TmdbMovie>
) {
    try {
        val movies = fetchMovies()
        withContext(Dispatchers.Main) {
            loadGenreRowBlock(genreName, movies)
        }
    } catch (e: Exception) {
        // Failures from the fetch or the row block are logged with the genre name and not
        // rethrown.
        Log.e("MoviesActivity", "Error loading $genreName row", e)
    }
}

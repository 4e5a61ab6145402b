/*
 * Filters every genre row concurrently in the caller's coroutine scope, then renders all rows
 * together on the main thread once every filter has finished.
 */
package com.dorrorio.app

import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadAllGenreRowsInside(
    rows:     List<Triple<RecyclerView, ProgressBar, String>>,
    activity: TvShowsActivity
) {
    // ✅ all genres filter simultaneously, then render on the main thread
    val results = rows.map { (recyclerView, progressBar, genre) ->
        async { filterGenreRow(activity, genre, recyclerView, progressBar) }
    }.awaitAll()

    // Rendering waits for every row and switches to Main because it changes views.
    withContext(Dispatchers.Main) {
        renderGenreRows(results, activity)
    }
}

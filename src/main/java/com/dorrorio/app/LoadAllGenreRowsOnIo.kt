/*
 * Moves genre-row loading onto the IO dispatcher and suspends the caller until every row is
 * filtered and rendered.
 */
package com.dorrorio.app

import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAllGenreRowsOnIo(
    genreRows: List<Triple<RecyclerView, ProgressBar, String>>,
    activity: TvShowsActivity
) {
    // withContext provides the CoroutineScope receiver that loadAllGenreRowsInside needs.
    withContext(Dispatchers.IO) {
        loadAllGenreRowsInside(genreRows, activity)
    }
}

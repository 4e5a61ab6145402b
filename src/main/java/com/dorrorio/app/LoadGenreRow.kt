/*
 * Filters series for one genre row, or falls back to a rotated slice of all series, then shows at
 * most 30 of them in the row's RecyclerView on the main thread.
 */
package com.dorrorio.app

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ✅ List + recyclerView + ProgressBar pass kiya — UI update karega
//
// Comma-separated keywords are matched against genre, categoryId and name.
internal suspend fun loadGenreRow(
    genreName: String,
    series: List<SeriesStream>,
    progressBar: ProgressBar,
    recyclerView: RecyclerView,
    activity: TvShowsActivity
) {
    // An empty genre name skips filtering and keeps every series.
    val filtered = if (genreName.isEmpty()) {
        series
    } else {
        // "Drama, Crime" becomes ["drama", "crime"]; a trailing comma yields an empty keyword, and
        // contains with an empty keyword is true for any text.
        val keywords = genreName.split(",").map { it.trim().lowercase() }
        series.filter { s ->
            val matchesKeyword = { text: String -> keywords.any { kw -> text.contains(kw) } }
            // A null genre or categoryId is skipped, so only the name can match.
            val genreField = s.genre?.lowercase()
            val categoryId = s.categoryId?.lowercase()
            val seriesName = s.name.lowercase()
            (genreField != null && matchesKeyword(genreField)) ||
                    (categoryId != null && matchesKeyword(categoryId)) ||
                    matchesKeyword(seriesName)
        }
    }

    // Matches are capped at the first 30.
    val result = if (filtered.isNotEmpty()) {
        filtered.take(30)
    } else {
        // Fallback: 30 from all, rotated by the genre name's hash
        val start = if (series.isEmpty()) 0 else genreName.hashCode().mod(series.size).coerceAtLeast(0)
        (series.drop(start) + series.take(start)).take(30)
    }

    // Views are changed only on Main.
    withContext(Dispatchers.Main) {
        progressBar.visibility = View.GONE             // ✅ loading hides
        // Each call installs a new adapter whose clicks open the series detail.
        recyclerView.adapter = SeriesAdapter { s -> // ✅ series shows
            activity.showSeriesDetail(s)
        }.also { adapter ->
            adapter.submitList(result)
        }
    }
}

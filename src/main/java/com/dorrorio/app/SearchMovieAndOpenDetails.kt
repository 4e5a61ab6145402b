/*
 * Builds and starts a DetailActivity intent for a VOD stream. TMDB fields overwrite local defaults
 * when a match exists, and the stream icon fills any missing artwork.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the movie on TMDB so DetailActivity shows its metadata (overview,
 * rating, backdrop), then opens the details screen.
 * If the lookup fails or finds no match, the details screen is still opened
 * with whatever the stream itself provides.
 */
suspend fun MoviesActivity.searchMovieAndOpenDetails(stream: VodStream) {
    // These defaults remain when the lookup throws or finds nothing, so the metadata extras below
    // always get a value.
    var backdropPath = ""
    var posterPath = ""
    var overview = ""
    var rating = 0.0
    var releaseDate = ""
    var tmdbId = 0
    try {
        val searchResults = tmdbApiClient.searchMovie(stream.name)
        // Only the first search result is used, with no further matching by year or title.
        val best = searchResults.firstOrNull()
        if (best != null) {
            backdropPath = best.backdropPath ?: ""
            posterPath = best.posterPath ?: ""
            overview = best.overview ?: ""
            rating = best.voteAverage ?: 0.0
            // Falls back to firstAirDate when releaseDate is null, then to an empty string.
            releaseDate = best.releaseDate ?: best.firstAirDate ?: ""
            // tmdbId stays 0 when there is no match.
            tmdbId = best.id
        }
    } catch (e: Exception) {
        // Any exception is logged and swallowed, so the details screen still opens.
        Log.e("MoviesActivity", "TMDB lookup for search result failed: ${e.message}")
    }
    // Blank TMDB paths fall back to the stream icon, or "" if it is null; for example, posterPath
    // "" with streamIcon set sends the icon.
    val finalBackdrop = if (backdropPath.isNullOrBlank()) (stream.streamIcon ?: "") else backdropPath
    val finalPoster = if (posterPath.isNullOrBlank()) (stream.streamIcon ?: "") else posterPath
    // Intent creation and startActivity run on the main dispatcher, whatever dispatcher the caller
    // is on.
    withContext(Dispatchers.Main) {
        val intent = Intent(this@searchMovieAndOpenDetails, DetailActivity::class.java).apply {
            putExtra("content_type", "movie")
            putExtra("stream_id", stream.streamId)
            // Uses "mp4" when the stream reports no container extension.
            putExtra("container_extension", stream.containerExtension ?: "mp4")
            putExtra("title", stream.name)
            putExtra("content_id", tmdbId)
            putExtra("overview", overview)
            putExtra("rating", rating)
            putExtra("release_date", releaseDate)
            putExtra("backdrop_path", finalBackdrop)
            putExtra("poster_path", finalPoster)
            // The assignment extras are sent only when a server URL is present; otherwise
            // DetailActivity receives none of the three.
            if (stream.assignmentServerUrl.isNotEmpty()) {
                putExtra("assignment_server_url", stream.assignmentServerUrl)
                putExtra("assignment_username", stream.assignmentUsername)
                putExtra("assignment_password", stream.assignmentPassword)
            }
        }
        startActivity(intent)
    }
}

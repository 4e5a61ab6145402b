/*
 * Opens the movie detail screen for a search result, filled in with the first TMDB movie match and
 * falling back to provider data where TMDB gives nothing. The lookup runs on the caller's context,
 * and only the activity launch moves to the main dispatcher.
 */
package com.dorrorio.app

import android.content.Intent
import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeActivity.openMovieFromSearch(stream: VodStream) {
        // These defaults go out unchanged when the search finds nothing or throws, so a content_id
        // of 0 means there was no TMDB match.
        var tmdbId = 0
        var overview = ""
        var voteAverage = 0.0
        var releaseDate = ""
        var backdropPath = ""
        var posterPath = ""

        try {
            val searchResults = tmdbApiClient.searchMovie(stream.name)
            val tmdbMovie = searchResults.firstOrNull()
            if (tmdbMovie != null) {
                backdropPath = tmdbMovie.backdropPath ?: ""
                posterPath = tmdbMovie.posterPath ?: ""
                overview = tmdbMovie.overview ?: ""
                voteAverage = tmdbMovie.voteAverage ?: 0.0
                // firstAirDate is used only when releaseDate is null.
                releaseDate = tmdbMovie.releaseDate ?: tmdbMovie.firstAirDate ?: ""
                tmdbId = tmdbMovie.id
            }
        } catch (e: Exception) {
            Log.w("HomeActivity", "TMDB lookup for search result failed: ${e.message}")
        }

        withContext(Dispatchers.Main) {
            startActivity(Intent(this@openMovieFromSearch, DetailActivity::class.java).apply {
                putExtra("content_type", "movie")
                putExtra("stream_id", stream.streamId)
                // With no container extension from the provider, playback assumes mp4.
                putExtra("container_extension", stream.containerExtension ?: "mp4")
                putExtra("title", stream.name)
                putExtra("content_id", tmdbId)
                putExtra("overview", overview)
                putExtra("rating", voteAverage)
                putExtra("release_date", releaseDate)
                // A blank TMDB path, including the empty default, is replaced by the stream icon.
                putExtra("backdrop_path", backdropPath.ifBlank { stream.streamIcon ?: "" })
                putExtra("poster_path", posterPath.ifBlank { stream.streamIcon ?: "" })
            })
        }
    }

/*
 * Enriches IPTV VOD streams with TMDB movie data. Every stream gets its own async task, and the
 * tasks wait on the shared semaphore. Each task cleans the stream name, looks it up through
 * searchMovieWithCache (so repeated titles cost one request) and builds an IptvMovieWithTmdb from
 * the first matching result. awaitAll returns one record per stream in the order of iptvMovies,
 * and a stream whose lookup throws still yields a record with only its IPTV fields.
 */
package com.dorrorio.app

import android.util.Log
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Matches IPTV VOD streams with TMDB search results; [semaphore] limits concurrent lookups.
 */
suspend fun TmdbApiClient.mergeIptvWithTmdb(
   iptvMovies: List<VodStream>,
   semaphore: Semaphore,
): List<IptvMovieWithTmdb> = coroutineScope {
   // All tasks are created at once; the semaphore, not the map, limits how many run their lookup,
   // and an empty input gives an empty list.
   iptvMovies
      .map { vod ->
         async {
            semaphore.withPermit {
               try {
                  // Parenthesised years and bracketed tags become a space, then the ends are
                  // trimmed: "Heat (1995) [HD]" gives "Heat [HD]" here and "Heat" after the next
                  // step.
                  val cleanName =
                     vod.name.replace(Regex("\\s*\\(\\d{4}\\)\\s*"), " ")

                  val movieTitle =
                     cleanName.replace(Regex("\\s*\\[.*?\\]\\s*"), " ").trim()

                  val tmdbResults = searchMovieWithCache(movieTitle)
                  // Matching is case-sensitive and takes the first TMDB result, in the order
                  // returned, whose title contains the cleaned title or is contained in it; with
                  // no match the record keeps vod.name as its title and leaves the TMDB fields
                  // null.
                  val bestMatch = tmdbResults.firstOrNull { tmdb ->
                     tmdb.title?.startsWith(movieTitle) == true ||
                        tmdb.title?.contains(movieTitle) == true ||
                        (!tmdb.title.isNullOrEmpty() && movieTitle.contains(tmdb.title))
                  }

                  return@withPermit IptvMovieWithTmdb(
                     streamId = vod.streamId,
                     streamName = vod.name,
                     streamIcon = vod.streamIcon,
                     containerExtension = vod.containerExtension,
                     tmdbId = bestMatch?.id,
                     title = bestMatch?.title ?: vod.name,
                     posterPath = bestMatch?.posterPath,
                     backdropPath = bestMatch?.backdropPath,
                     overview = bestMatch?.overview,
                     voteAverage = bestMatch?.voteAverage,
                     releaseDate = bestMatch?.releaseDate,
                     genreIds = bestMatch?.genreIds,
                     iptvRating = vod.rating,
                     iptvRating5based = vod.rating5based,
                  )
               } catch (e: Exception) {
                  Log.e(
                     "TmdbApiClient",
                     "[MERGE_ERROR] Failed to merge IPTV with TMDB for: ${vod.name}",
                     e,
                  )

                  return@withPermit IptvMovieWithTmdb(
                     streamId = vod.streamId,
                     streamName = vod.name,
                     streamIcon = vod.streamIcon,
                     containerExtension = vod.containerExtension,
                     tmdbId = null,
                     title = vod.name,
                     posterPath = null,
                     backdropPath = null,
                     overview = null,
                     voteAverage = null,
                     releaseDate = null,
                     genreIds = null,
                     iptvRating = vod.rating,
                     iptvRating5based = vod.rating5based,
                  )
               }
            }
         }
      }
      .awaitAll()
}

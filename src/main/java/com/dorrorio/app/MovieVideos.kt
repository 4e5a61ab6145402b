/*
 * Fetches the list of videos TMDB holds for one movie id, blocking on the IO dispatcher, and turns
 * an HTTP error, a blank body, a JSON parse failure or a thrown exception into an empty list.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.security.RuntimeConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun TmdbApiClient.getMovieVideos(movieId: Int): List<TmdbVideo> {
   return withContext(Dispatchers.IO) {
      try {
         val url = "${RuntimeConstants.TMDB_API_BASE}/movie/$movieId/videos?api_key=${apiKey}"

         val request =
            Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()

         val response = httpClient.newCall(request).execute()
         if (response.isSuccessful) {
            val body = response.body?.string()
            if (!body.isNullOrBlank()) {
               try {
                  val videos = gson.fromJson(body, TmdbVideosResponse::class.java)
                  // A body whose results field is missing or null gives an empty list; a parse
                  // failure falls through to the close below.
                  return@withContext videos.results ?: emptyList()
               } catch (e: Exception) {
                  Log.e("TmdbApiClient", "[MOVIE_VIDEOS] JSON parse error: ${e.message}")
               }
            }
         } else {
            // Non-2xx answers are only logged, not reported to NetworkErrorHandler.
            Log.w(
               "TmdbApiClient",
               "[MOVIE_VIDEOS] HTTP ${response.code} for movieId: $movieId"
            )
         }
         response.close()
         emptyList()
      } catch (e: Exception) {
         Log.e(
            "TmdbApiClient",
            "[MOVIE_VIDEOS] Network error for movieId: $movieId: ${e.message}",
            e
         )
         emptyList()
      }
   }
}

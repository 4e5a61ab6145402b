/*
 * Fetches the videos TMDB lists for one TV id on the IO dispatcher, mirroring getMovieVideos, and
 * returns an empty list for an HTTP error, a blank body, a parse failure or a thrown exception.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.security.RuntimeConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun TmdbApiClient.getTvVideos(tvId: Int): List<TmdbVideo> {
   return withContext(Dispatchers.IO) {
      try {
         val url = "${RuntimeConstants.TMDB_API_BASE}/tv/$tvId/videos?api_key=${apiKey}"

         val request =
            Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()

         val response = httpClient.newCall(request).execute()
         if (response.isSuccessful) {
            val body = response.body?.string()
            if (!body.isNullOrBlank()) {
               try {
                  val videos = gson.fromJson(body, TmdbVideosResponse::class.java)
                  // Missing results give an empty list; a parse failure falls through to the close
                  // and empty list below.
                  return@withContext videos.results ?: emptyList()
               } catch (e: Exception) {
                  Log.e("TmdbApiClient", "[TV_VIDEOS] JSON parse error: ${e.message}")
               }
            }
         } else {
            // Errors are only logged here; nothing is recorded with NetworkErrorHandler.
            Log.w("TmdbApiClient", "[TV_VIDEOS] HTTP ${response.code} for tvId: $tvId")
         }
         response.close()
         emptyList()
      } catch (e: Exception) {
         Log.e(
            "TmdbApiClient",
            "[TV_VIDEOS] Network error for tvId: $tvId: ${e.message}",
            e
         )
         emptyList()
      }
   }
}

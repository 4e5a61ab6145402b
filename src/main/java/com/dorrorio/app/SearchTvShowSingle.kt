/*
 * Runs the same TV search as searchTvShow but keeps only the first result, returning null when
 * there is none or when the request or parse fails.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.security.RuntimeConstants
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Searches TV shows and returns the first result only.
 */
suspend fun TmdbApiClient.searchTvShowSingle(title: String): TmdbMovie? {
   return withContext(Dispatchers.IO) {
      try {
         val encodedTitle = URLEncoder.encode(title, "UTF-8")
         val url =
            "${RuntimeConstants.TMDB_API_BASE}/search/tv?api_key=${apiKey}&query=$encodedTitle"

         val request =
            Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()

         val response = httpClient.newCall(request).execute()
         if (response.isSuccessful) {
            val body = response.body?.string()
            if (!body.isNullOrBlank()) {
               return@withContext try {
                  // Null results and an empty results list both give null.
                  gson.fromJson(body, TmdbSearchResponse::class.java).results?.firstOrNull()
               } catch (e: Exception) {
                  Log.e(
                     "TmdbApiClient",
                     "[SEARCH_TV_SINGLE] JSON parse error: ${e.message}"
                  )
                  null
               }
            }
         }
         // A non-success status and a blank body reach here without any log entry, and this
         // function neither checks for the error payload nor reports 429 as searchTvShow does.
         response.close()
         null
      } catch (e: Exception) {
         Log.e(
            "TmdbApiClient",
            "[SEARCH_TV_SINGLE] Network error: ${e.message}",
            e
         )
         null
      }
   }
}

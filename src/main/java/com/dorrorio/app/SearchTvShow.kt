/*
 * Searches TMDB TV shows by title on the IO dispatcher and returns the parsed results, with an
 * empty list for every failure. A rate-limit answer is also reported to NetworkErrorHandler; other
 * HTTP errors, blank bodies, parse failures and thrown exceptions are only logged.
 */
package com.dorrorio.app

import android.util.Log
import com.dorrorio.app.network.NetworkErrorHandler
import com.dorrorio.app.security.RuntimeConstants
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

suspend fun TmdbApiClient.searchTvShow(title: String): List<TmdbMovie> {
   return withContext(Dispatchers.IO) {
      try {
         Log.d("TmdbApiClient", "[SEARCH_TV] Query: $title")
         // Form encoding turns spaces into '+', so "Breaking Bad" is sent as query=Breaking+Bad.
         val encodedTitle = URLEncoder.encode(title, "UTF-8")
         val url =
            "${RuntimeConstants.TMDB_API_BASE}/search/tv?api_key=${apiKey}&query=$encodedTitle"

         val request =
            Request.Builder().url(url).header("User-Agent", "DorroRio/1.0").get().build()

         val response = httpClient.newCall(request).execute()
         if (response.isSuccessful) {
            val body = response.body?.string()
            if (!body.isNullOrBlank()) {
               // A substring test on the raw body catches TMDB's error payload before Gson sees
               // it, so an error object is not parsed as a search response.
               if (body.contains("\"success\":false")) {
                  Log.w("TmdbApiClient", "[SEARCH_TV] API error for query: $title")
                  return@withContext emptyList()
               }
               return@withContext try {
                  val items =
                     gson.fromJson(body, TmdbSearchResponse::class.java).results
                        ?: emptyList()
                  Log.d(
                     "TmdbApiClient",
                     "[SEARCH_TV] Found ${items.size} results for: $title"
                  )
                  items
               } catch (e: Exception) {
                  Log.e("TmdbApiClient", "[SEARCH_TV] JSON parse error: ${e.message}")
                  emptyList()
               }
            } else {
               Log.w("TmdbApiClient", "[SEARCH_TV] Empty response for query: $title")
            }
         } else if (response.code == 429) {
            Log.w("TmdbApiClient", "[SEARCH_TV] Rate limited (429)")
            NetworkErrorHandler.recordError(NetworkErrorHandler.NetworkError.RateLimited("TMDB rate limit"))
         } else {
            Log.w("TmdbApiClient", "[SEARCH_TV] HTTP ${response.code} for query: $title")
         }
         // Reached after a blank body or a non-success status; the successful parse paths returned
         // above.
         response.close()
         emptyList()
      } catch (e: Exception) {
         // Exceptions here, unlike the 429 case, are not passed to NetworkErrorHandler.
         Log.e("TmdbApiClient", "[SEARCH_TV] Network error: ${e.message}", e)
         emptyList()
      }
   }
}

/*
 * Wraps the TMDB REST API for lists, details and search. Every call builds a URL from
 * RuntimeConstants.TMDB_API_BASE with apiKey as a query parameter, runs a blocking GET through the
 * shared pinned OkHttp client on the IO dispatcher and parses the body with one Gson instance; the
 * extension functions in the other files reuse these internal members. List endpoints go through
 * fetchTmdbList, getHeroBannerItems calls the detail methods once per chosen title, and movie
 * search goes through searchMovieWithCache, whose map is the only state that grows. Errors are
 * logged, some are reported to NetworkErrorHandler, and they come back as an empty list or null
 * rather than as exceptions.
 */
package com.dorrorio.app

import android.util.Log
import com.google.gson.Gson
import com.dorrorio.app.network.NetworkCore
import com.dorrorio.app.network.NetworkErrorHandler
import com.dorrorio.app.security.RuntimeConstants
import java.net.URLEncoder
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request

/**
 * Each instance has its own search cache, so callers that want to share cached results have to
 * share the instance.
 */
class TmdbApiClient {

    /**
     * Internal so the extension functions can put it into their URLs; a Throwable during
     * evaluation falls back to the same bundled default.
     */
    internal val apiKey: String = try {
        // Falls back to the bundled default key when no key is configured
        ""?.takeIf { it.isNotBlank() }
            ?: RuntimeConstants.TMDB_API_KEY_DEFAULT
    } catch (e: Throwable) {
        RuntimeConstants.TMDB_API_KEY_DEFAULT
    }

    /**
     * One Gson instance is used for all parsing here and in the extension functions.
     */
    internal val gson = Gson()

    /** Certificate-pinned client from NetworkCore */
    internal val httpClient by lazy { NetworkCore.pinnedClient }

    // Caches movie search results to avoid duplicate network calls
    private val searchCache = ConcurrentHashMap<String, List<TmdbMovie>>()
    /**
     * Checked before each insert in searchMovieWithCache; one entry is removed once the size has
     * reached it.
     */
    private val maxCacheSize = 500

    companion object {
        /**
         * The path is appended unchanged after the w500 size segment: "/abc.jpg" becomes
         * TMDB_IMAGE_BASE + "/w500/abc.jpg"; a null path gives null.
         */
        fun getPosterUrl(path: String?): String? {
            if (path == null) return null
            return "${RuntimeConstants.TMDB_IMAGE_BASE}/w500$path"
        }

        /**
         * Same rule with a fixed 1920 by 1080 backdrop size segment.
         */
        fun getBackdropUrl(path: String?): String? {
            if (path == null) return null
            return "${RuntimeConstants.TMDB_IMAGE_BASE}/w1920_and_h1080_bestv2$path"
        }
    }

    // ==================== Movies ====================

    suspend fun getTrendingMovies(): List<TmdbMovie> {
        // The logTag only prefixes log lines; the URL lambda runs inside fetchTmdbList's try, so
        // an exception while building the URL becomes an empty list.
        return fetchTmdbList("trending/movie/week") {
            "${RuntimeConstants.TMDB_API_BASE}/trending/movie/week?api_key=$apiKey"
        }
    }

    suspend fun getTrendingTvShows(): List<TmdbMovie> {
        return fetchTmdbList("trending/tv/week") {
            "${RuntimeConstants.TMDB_API_BASE}/trending/tv/week?api_key=$apiKey"
        }
    }

    suspend fun getTrendingAll(): List<TmdbMovie> {
        return fetchTmdbList("trending/all/week") {
            "${RuntimeConstants.TMDB_API_BASE}/trending/all/week?api_key=$apiKey"
        }
    }

    /**
     * The popular, now-playing and top-rated lists share fetchTmdbList and differ only in path and
     * log tag.
     */
    suspend fun getPopularMovies(): List<TmdbMovie> {
        return fetchTmdbList("movie/popular") {
            "${RuntimeConstants.TMDB_API_BASE}/movie/popular?api_key=$apiKey"
        }
    }

    suspend fun getNowPlayingMovies(): List<TmdbMovie> {
        return fetchTmdbList("movie/now_playing") {
            "${RuntimeConstants.TMDB_API_BASE}/movie/now_playing?api_key=$apiKey"
        }
    }

    suspend fun getTopRatedMovies(): List<TmdbMovie> {
        return fetchTmdbList("movie/top_rated") {
            "${RuntimeConstants.TMDB_API_BASE}/movie/top_rated?api_key=$apiKey"
        }
    }

    suspend fun getDisneyMovies(): List<TmdbMovie> {
        return fetchTmdbList("discover/movie/disney") {
            "${RuntimeConstants.TMDB_API_BASE}/discover/movie?api_key=$apiKey&with_companies=2&sort_by=popularity.desc"
        }
    }

    /**
     * The query does not filter on resolution: it sorts by vote average among titles with at least
     * 100 votes released from a fixed date onward.
     */
    suspend fun get4KMovies(): List<TmdbMovie> {
        return fetchTmdbList("discover/movie/4k") {
            "${RuntimeConstants.TMDB_API_BASE}/discover/movie?api_key=$apiKey&sort_by=vote_average.desc&vote_count.gte=100&primary_release_date.gte=2020-01-01"
        }
    }

    /**
     * The genre id is part of the log tag, so each genre's fetch is logged separately; results are
     * not cached.
     */
    suspend fun getMoviesByGenre(genreId: Int): List<TmdbMovie> {
        return fetchTmdbList("discover/movie/genre/$genreId") {
            "${RuntimeConstants.TMDB_API_BASE}/discover/movie?api_key=$apiKey&with_genres=$genreId&sort_by=popularity.desc"
        }
    }

    // ==================== TV Shows ====================

    suspend fun getPopularTvShows(): List<TmdbMovie> {
        return fetchTmdbList("tv/popular") {
            "${RuntimeConstants.TMDB_API_BASE}/tv/popular?api_key=$apiKey"
        }
    }

    suspend fun getTopRatedTvShows(): List<TmdbMovie> {
        return fetchTmdbList("tv/top_rated") {
            "${RuntimeConstants.TMDB_API_BASE}/tv/top_rated?api_key=$apiKey"
        }
    }

    suspend fun getOnTheAirTvShows(): List<TmdbMovie> {
        return fetchTmdbList("tv/on_the_air") {
            "${RuntimeConstants.TMDB_API_BASE}/tv/on_the_air?api_key=$apiKey"
        }
    }

    suspend fun getTvShowsByGenre(genreId: Int): List<TmdbMovie> {
        return fetchTmdbList("discover/tv/genre/$genreId") {
            "${RuntimeConstants.TMDB_API_BASE}/discover/tv?api_key=$apiKey&with_genres=$genreId&sort_by=popularity.desc"
        }
    }

    /**
     * A fixed encoded search phrase, so the results are whatever TMDB's text search matches for
     * it.
     */
    suspend fun searchAsianDramas(): List<TmdbMovie> {
        return fetchTmdbList("search/tv/asian") {
            "${RuntimeConstants.TMDB_API_BASE}/search/tv?api_key=$apiKey&query=" +
                URLEncoder.encode("korean drama", "UTF-8")
        }
    }

    // ==================== Details ====================

    suspend fun getMovieDetailsWithVideos(movieId: Int): TmdbMovieDetails? = withContext(Dispatchers.IO) {
        // The request, the status handling and the parse all sit inside this try, so the caller
        // gets null rather than an exception.
        try {
            Log.d("TmdbApiClient", "[MOVIE_DETAILS] Fetching details for movieId: $movieId")
            val url = "${RuntimeConstants.TMDB_API_BASE}/movie/$movieId?api_key=$apiKey&append_to_response=videos"

            // The details request appends videos, so the trailer data comes back in the same
            // answer as the details.
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "DorroRio/1.0")
                .get()
                .build()

            val response = httpClient.newCall(request).execute()
            // 401, 429 and 5xx answers are reported to NetworkErrorHandler, 404 and other codes
            // are only logged, and every non-success returns null.
            if (!response.isSuccessful) {
                if (response.code == 401) {
                    Log.e("TmdbApiClient", "[MOVIE_DETAILS] Unauthorized (401) - check API key")
                    NetworkErrorHandler.recordError(NetworkErrorHandler.NetworkError.Unauthorized("TMDB API key invalid"))
                } else if (response.code == 404) {
                    Log.w("TmdbApiClient", "[MOVIE_DETAILS] Movie not found (404): $movieId")
                } else if (response.code == 429) {
                    Log.w("TmdbApiClient", "[MOVIE_DETAILS] Rate limited (429) - slowing down")
                    NetworkErrorHandler.recordError(NetworkErrorHandler.NetworkError.RateLimited("TMDB rate limit exceeded"))
                } else if (response.code in 500..599) {
                    Log.e("TmdbApiClient", "[MOVIE_DETAILS] Server error (${response.code}) for movieId: $movieId")
                    NetworkErrorHandler.recordError(NetworkErrorHandler.classifyHttpStatus(response.code))
                } else {
                    Log.e("TmdbApiClient", "[MOVIE_DETAILS] HTTP error ${response.code} for movieId: $movieId")
                }
                response.close()
                return@withContext null
            }

            val body = response.body?.string()
            // A blank body returns null without anything being reported to NetworkErrorHandler.
            if (body.isNullOrBlank()) {
                Log.w("TmdbApiClient", "[MOVIE_DETAILS] Empty response body for movieId: $movieId")
                return@withContext null
            }
            // TMDB's error payload is caught by a substring test before parsing, so it is not
            // parsed into a details object.
            if (body.contains("\"success\":false")) {
                Log.w("TmdbApiClient", "[MOVIE_DETAILS] API returned error for movieId: $movieId")
                return@withContext null
            }
            try {
                // Gson yields null for a body that is the JSON literal null, so the result is
                // declared nullable and passed through as it is.
                val details: TmdbMovieDetails? = gson.fromJson(body, TmdbMovieDetails::class.java)
                Log.d("TmdbApiClient", "[MOVIE_DETAILS] Success for movieId: $movieId")
                details
            } catch (e: Exception) {
                Log.e("TmdbApiClient", "[MOVIE_DETAILS] JSON parse error for movieId: $movieId: ${e.message}")
                null
            }
        } catch (e: Exception) {
            Log.e("TmdbApiClient", "[MOVIE_DETAILS] Network error for movieId: $movieId: ${e.message}", e)
            NetworkErrorHandler.recordError(NetworkErrorHandler.classify(e))
            null
        }
    }

    /**
     * Same flow and status handling as getMovieDetailsWithVideos against the tv endpoint, parsed
     * into the same TmdbMovieDetails type.
     */
    suspend fun getTvDetailsWithVideos(tvId: Int): TmdbMovieDetails? = withContext(Dispatchers.IO) {
        try {
            Log.d("TmdbApiClient", "[TV_DETAILS] Fetching details for tvId: $tvId")
            val url = "${RuntimeConstants.TMDB_API_BASE}/tv/$tvId?api_key=$apiKey&append_to_response=videos"

            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "DorroRio/1.0")
                .get()
                .build()

            val response = httpClient.newCall(request).execute()
            if (!response.isSuccessful) {
                if (response.code == 401) {
                    Log.e("TmdbApiClient", "[TV_DETAILS] Unauthorized (401) - check API key")
                    NetworkErrorHandler.recordError(NetworkErrorHandler.NetworkError.Unauthorized("TMDB API key invalid"))
                } else if (response.code == 404) {
                    Log.w("TmdbApiClient", "[TV_DETAILS] TV show not found (404): $tvId")
                } else if (response.code == 429) {
                    Log.w("TmdbApiClient", "[TV_DETAILS] Rate limited (429) - slowing down")
                    NetworkErrorHandler.recordError(NetworkErrorHandler.NetworkError.RateLimited("TMDB rate limit exceeded"))
                } else if (response.code in 500..599) {
                    Log.e("TmdbApiClient", "[TV_DETAILS] Server error (${response.code}) for tvId: $tvId")
                    NetworkErrorHandler.recordError(NetworkErrorHandler.classifyHttpStatus(response.code))
                } else {
                    Log.e("TmdbApiClient", "[TV_DETAILS] HTTP error ${response.code} for tvId: $tvId")
                }
                response.close()
                return@withContext null
            }

            val body = response.body?.string()
            if (body.isNullOrBlank()) {
                Log.w("TmdbApiClient", "[TV_DETAILS] Empty response body for tvId: $tvId")
                return@withContext null
            }
            if (body.contains("\"success\":false")) {
                Log.w("TmdbApiClient", "[TV_DETAILS] API returned error for tvId: $tvId")
                return@withContext null
            }
            try {
                val details: TmdbMovieDetails? = gson.fromJson(body, TmdbMovieDetails::class.java)
                Log.d("TmdbApiClient", "[TV_DETAILS] Success for tvId: $tvId")
                details
            } catch (e: Exception) {
                Log.e("TmdbApiClient", "[TV_DETAILS] JSON parse error for tvId: $tvId: ${e.message}")
                null
            }
        } catch (e: Exception) {
            Log.e("TmdbApiClient", "[TV_DETAILS] Network error for tvId: $tvId: ${e.message}", e)
            NetworkErrorHandler.recordError(NetworkErrorHandler.classify(e))
            null
        }
    }

    // ==================== HTTP Helper ====================
    // Sends a User-Agent header with every request
    internal suspend fun fetchTmdbList(
        logTag: String,
        urlProvider: () -> String
    ): List<TmdbMovie> = withContext(Dispatchers.IO) {
        try {
            Log.d("TmdbApiClient", "[$logTag] Starting fetch")
            // Calling urlProvider inside the try means an exception while building the URL is
            // caught and gives an empty list.
            val safeUrl = urlProvider()

            val request = Request.Builder()
                .url(safeUrl)
                .header("User-Agent", "DorroRio/1.0")
                .get()
                .build()

            // execute blocks the calling thread, which is why the whole body runs on
            // Dispatchers.IO.
            val response = httpClient.newCall(request).execute()

            if (response.isSuccessful) {
                val body = response.body?.string()
                if (!body.isNullOrBlank()) {
                    // The error payload is detected by a substring test on the raw body and
                    // answered with an empty list without parsing.
                    if (body.contains("\"success\":false")) {
                        Log.w("TmdbApiClient", "[$logTag] API returned error")
                        return@withContext emptyList()
                    }
                    return@withContext try {
                        // A missing or null results field gives an empty list, as does a parse
                        // failure below.
                        val items = gson.fromJson(body, TmdbSearchResponse::class.java).results ?: emptyList()
                        Log.d("TmdbApiClient", "[$logTag] Success: ${items.size} items")
                        items
                    } catch (e: Exception) {
                        Log.e("TmdbApiClient", "[$logTag] JSON parse error: ${e.message}")
                        emptyList()
                    }
                } else {
                    Log.w("TmdbApiClient", "[$logTag] Empty response body")
                }
            } else if (response.code == 401) {
                Log.e("TmdbApiClient", "[$logTag] Unauthorized (401) - check API key")
            } else if (response.code == 429) {
                Log.w("TmdbApiClient", "[$logTag] Rate limited (429)")
                NetworkErrorHandler.recordError(NetworkErrorHandler.NetworkError.RateLimited("TMDB rate limit"))
            } else if (response.code in 500..599) {
                Log.e("TmdbApiClient", "[$logTag] Server error (${response.code})")
                NetworkErrorHandler.recordError(NetworkErrorHandler.classifyHttpStatus(response.code))
            } else {
                Log.w("TmdbApiClient", "[$logTag] HTTP error ${response.code}")
            }

            // Reached after a blank body or any non-success status, so every path of this function
            // ends in a list and the caller cannot tell a failure from no results.
            response.close()
            emptyList()
        } catch (e: Exception) {
            Log.e("TmdbApiClient", "[$logTag] Network error: ${e.message}", e)
            // Exceptions from the call or the body read are classified and recorded before the
            // empty list is returned.
            NetworkErrorHandler.recordError(NetworkErrorHandler.classify(e))
            emptyList()
        }
    }

    /**
     * Keeps titles with a backdrop, takes the first ten in input order, and fetches details for
     * each one after another, since map runs its suspend calls in sequence; ten titles mean up to
     * ten detail requests.
     */
    suspend fun getHeroBannerItems(movies: List<TmdbMovie>): List<HeroBannerItem> {
        return movies
            .filter { it.backdropPath != null }
            .take(10)
            .map { movie ->
                val mediaType = movie.mediaType ?: if (movie.title != null) "movie" else "tv"
                
                // Fetch trailer details
                val trailerKey = try {
                    // The details endpoint is chosen from mediaType and name, while the label
                    // above is chosen from mediaType and title: an item with a null mediaType, a
                    // title and a name is labelled "movie" but looked up as a TV show.
                    val details = when {
                        movie.mediaType == "tv" || movie.name != null ->
                            getTvDetailsWithVideos(movie.id)
                        else -> 
                            getMovieDetailsWithVideos(movie.id)
                    }
                    // No details or no trailer gives a null trailerKey, and the banner item is
                    // still built.
                    val key = details?.getTrailerKey()
                    Log.d("TmdbApiClient", "[HERO_BANNER] Fetched trailer for ${movie.displayName}: $key")
                    key
                } catch (e: Exception) {
                    Log.e("TmdbApiClient", "[HERO_BANNER] Error fetching trailer for ${movie.displayName}", e)
                    null
                }
                
                // A missing overview becomes "" and a missing vote average becomes 0.0. movie.id
                // fills both id and tmdbId.
                HeroBannerItem(
                    id = movie.id,
                    title = movie.displayName,
                    description = movie.overview.orEmpty(),
                    backdropPath = movie.backdropPath,
                    posterPath = movie.posterPath,
                    voteAverage = movie.voteAverage ?: 0.0,
                    mediaType = mediaType,
                    releaseDate = movie.displayDate,
                    trailerKey = trailerKey,
                    tmdbId = movie.id,
                    ctaLabel = "Watch Now"
                )
            }
    }

    // ==================== Cached Search for Deduplication ====================

    /**
     * Movie search cached by normalized title; holds up to [maxCacheSize] entries,
     * dropping one entry when full.
     */
    suspend fun searchMovieWithCache(title: String): List<TmdbMovie> {
        // Trimmed and lowercased for the cache key only; the request still sends the title as
        // given, so " Heat" and "heat" share the entry stored by whichever came first.
        val normalizedTitle = title.trim().lowercase()

        // Check cache first
        searchCache[normalizedTitle]?.let { cached ->
            Log.d("TmdbApiClient", "[CACHE_HIT] Movie search: $title")
            // This return leaves searchMovieWithCache itself, not just the let block.
            return cached
        }

        // Fetch from TMDB if not cached
        val results = withContext(Dispatchers.IO) {
            try {
                Log.d("TmdbApiClient", "[SEARCH_MOVIE] Query: $title")
                val encodedTitle = URLEncoder.encode(title, "UTF-8")
                val url = "${RuntimeConstants.TMDB_API_BASE}/search/movie?api_key=$apiKey&query=$encodedTitle"

                val request = Request.Builder()
                    .url(url)
                    .header("User-Agent", "DorroRio/1.0")
                    .get()
                    .build()

                val response = httpClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val body = response.body?.string()
                    if (!body.isNullOrBlank()) {
                        // An API error payload and a parse failure both produce an empty list
                        // rather than null, so they are cached like a real empty answer.
                        if (body.contains("\"success\":false")) {
                            Log.w("TmdbApiClient", "[SEARCH_MOVIE] API error for query: $title")
                            return@withContext emptyList()
                        }
                        return@withContext try {
                            val items = gson.fromJson(body, TmdbSearchResponse::class.java).results ?: emptyList()
                            Log.d("TmdbApiClient", "[SEARCH_MOVIE] Found ${items.size} results for: $title")
                            items
                        } catch (e: Exception) {
                            Log.e("TmdbApiClient", "[SEARCH_MOVIE] JSON parse error: ${e.message}")
                            emptyList()
                        }
                    } else {
                        Log.w("TmdbApiClient", "[SEARCH_MOVIE] Empty response for query: $title")
                    }
                } else if (response.code == 429) {
                    Log.w("TmdbApiClient", "[SEARCH_MOVIE] Rate limited (429)")
                    NetworkErrorHandler.recordError(NetworkErrorHandler.NetworkError.RateLimited("TMDB rate limit"))
                } else {
                    Log.w("TmdbApiClient", "[SEARCH_MOVIE] HTTP ${response.code} for query: $title")
                }
                response.close()
                // Null marks an answer that is not cached; the elvis below turns it into an empty
                // list and skips the cache.
                null
            } catch (e: Exception) {
                Log.e("TmdbApiClient", "[SEARCH_MOVIE] Network error: ${e.message}", e)
                null
            }
        } ?: return emptyList()

        // Cache results (prevent unbounded growth)
        if (searchCache.size >= maxCacheSize) {
            // ConcurrentHashMap keys have no insertion order, so the removed entry is whichever
            // the iterator yields first, not necessarily the oldest.
            val firstKey = searchCache.keys.first()
            searchCache.remove(firstKey)
        }
        // Empty lists TMDB answered are stored too, so later calls for the same normalized title
        // return them without another request. A failed request (no answer, an HTTP error or an
        // empty body) returned above and is asked again next time.
        searchCache[normalizedTitle] = results
        return results
    }

    /** Movie search as the screens call it, through the same cache. */
    suspend fun searchMovie(title: String): List<TmdbMovie> = searchMovieWithCache(title)

    /**
     * Another name for the same cached search; all three search names share one cache and one
     * normalization.
     */
    suspend fun searchMovies(title: String): List<TmdbMovie> = searchMovieWithCache(title)

    /**
     * Instance forms of the companion helpers, with the same null handling.
     */
    fun getPosterUrl(path: String?): String? = Companion.getPosterUrl(path)

    fun getBackdropUrl(path: String?): String? = Companion.getBackdropUrl(path)
}

package com.dorrorio.app

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesActivity : AppCompatActivity() {
    private lateinit var apiClient: XtreamApiClient
    internal lateinit var tmdbApiClient: TmdbApiClient
    private var vodStreams: List<VodStream> = emptyList()
    private var heroBannerItems: List<HeroBannerItem> = emptyList()
    /** Maps M3U stream index → stream URL for playback */
    private lateinit var m3uStreamUrls: Map<Int, String>

    private fun loadGenreRow(title: String, fetcher: suspend () -> List<TmdbMovie>) {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val movies = fetcher()
                Log.d("MoviesActivity", "$title: ${movies.size} movies")
            } catch (e: Exception) {
                Log.e("MoviesActivity", "Error loading genre row $title", e)
            }
        }
    }

    private fun loadGenreRows() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
            // An empty list means no Room assignment exists yet, which selects the SharedPrefs
            // fallback below.
            val credentials = com.dorrorio.app.data.AssignmentRegistry.getVodCredentials(this@MoviesActivity)

            if (credentials.isEmpty()) {
                val serverUrl = VodConfig.getServerUrl(this@MoviesActivity)
                val username  = VodConfig.getUsername(this@MoviesActivity)
                val password  = VodConfig.getPassword(this@MoviesActivity)

                // If any one of the three values is blank, VOD loading is skipped and only the
                // TMDB rows load.
                if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
                    android.util.Log.e("MoviesActivity",
                        "[MULTI-PLAYLIST] No VOD credentials available — skipping VOD load")
                    // TMDB genre rows are still loaded without VOD streams
                    loadTmdbGenreRows()
                    return@launch
                }

                // ── LEGACY FALLBACK: no Room assignment yet ───────────────────────
                android.util.Log.i("MoviesActivity",
                    "[MULTI-PLAYLIST] No Room VOD assignments — using SharedPrefs fallback")

                val result = apiClient.requestWithClient(serverUrl, username, password)
                // On an unsuccessful or null result, vodStreams keeps its previous value.
                if (result.success) {
                    result.data?.let { vodStreams = it }
                }
                loadTmdbGenreRows()
                return@launch
            }

            // ── NORMAL PATH: credentials from Room ────────────────────────────
            android.util.Log.i("MoviesActivity",
                "[MULTI-PLAYLIST] ${credentials.size} VOD assignment(s) found in Room")

            val allMovies = mutableListOf<VodStream>()
            val seenMovieKeys = mutableSetOf<String>()

            for (cred in credentials) {
                android.util.Log.i("MoviesActivity",
                    "[MULTI-PLAYLIST] Fetching VOD from assignment ${cred.assignmentId} (${cred.playlistName}) @ ${cred.serverUrl}")
                // A failure here is logged and skipped, so one unreachable server does not stop
                // the other assignments from loading.
                try {
                    val result = apiClient.requestWithClient(
                        cred.serverUrl, cred.username, cred.password)
                    if (result.success) {
                        result.data?.let { movies ->
                            movies.forEach { movie ->
                                if (seenMovieKeys.add("${cred.assignmentId}|${movie.streamId}")) {
                                    // Each movie carries the server and login of the assignment it
                                    // came from, so entries merged from different servers keep
                                    // their own source.
                                    allMovies.add(movie.copy(
                                        serverUrl      = cred.serverUrl,
                                        username       = cred.username,
                                        password       = cred.password))
                                }
                            }
                            android.util.Log.i("MoviesActivity",
                                "[MULTI-PLAYLIST] Assignment ${cred.assignmentId}: ${movies.size} VOD streams")
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("MoviesActivity",
                        "[MULTI-PLAYLIST] Failed VOD load from assignment ${cred.assignmentId}: ${e.message}")
                }
            }

            android.util.Log.i("MoviesActivity",
                "[MULTI-PLAYLIST] MERGED VOD TOTAL: ${allMovies.size} streams")

            // This replaces any earlier list with the merged one, which is empty if every
            // assignment failed or returned nothing.
            vodStreams = allMovies
            loadTmdbGenreRows()

            } catch (e: Exception) {
                Log.e("MoviesActivity", "Error loading content", e)
            }
        }
    }
    
    private fun loadHeroBanner() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Fetch trending movies for hero banner
                val movies = tmdbApiClient.getTrendingMovies()
                // Only movies with a backdrop image are used, at most five; if none qualify, the
                // banner is not shown.
                val topMovies = movies.filter { it.backdropPath != null }.take(5)
                
                if (topMovies.isEmpty()) return@launch
                
                heroBannerItems = tmdbApiClient.getHeroBannerItems(topMovies)
                // The banner is shown on the main thread because this coroutine runs on IO.
                withContext(Dispatchers.Main) {
                    showHeroBanner()
                }
            } catch (e: Exception) {
                Log.e("MoviesActivity", "Error loading hero banner", e)
            }
        }
    }

    private fun loadM3UContent() {
        Log.d("MoviesActivity", "[M3U] Loading M3U movies content")
        
        val manager = M3UDataManager
        // M3U data must already be loaded before this runs; nothing here triggers a load.
        if (!manager.isLoaded) {
            Log.e("MoviesActivity", "[M3U] M3U data not loaded")
            return
        }
        
        val allMovies = manager.getVodChannels()
        Log.d("MoviesActivity", "[M3U] Got ${allMovies.size} VOD channels from M3UDataManager")
        
        // Returning here leaves vodStreams as it was.
        if (allMovies.isEmpty()) {
            Log.d("MoviesActivity", "[M3U] No movies in M3U playlist")
            return
        }
        
        // Convert M3U channels to VodStream structure
        vodStreams = allMovies.mapIndexed { index, channel ->
            VodStream(
                streamId = index,
                name = channel.name,
                streamIcon = channel.logo,
                categoryName = channel.category
            )
        }

        // Store M3U stream URLs for playback
        m3uStreamUrls = allMovies.associate { channel ->
            allMovies.indexOf(channel) to channel.streamUrl
        }
        
        // Show UI immediately — no TMDB needed
        loadM3UMoviesUI(allMovies)

        Log.d("MoviesActivity", "[M3U] ★ Movies page populated with ${vodStreams.size} movies")
    }
}

/*
 * Loads the movie catalogue for the movies screen and lets the user search it or open a title's
 * detail page. loadContent runs one coroutine on the main thread: it checks the assignment state,
 * fetches all VOD streams, looks up up to five titles on TMDB off the main thread, and then fills
 * the hero banner and the carousel. performMovieSearch filters the vodStreams list that
 * loadContent stores, so a search before a load finishes sees whatever list was there before. Both
 * click paths start DetailActivity with the stream's own server credentials, or the saved ones
 * when those are empty.
 */
package com.dorrorio.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorrorio.app.adapter.CarouselItemAdapter
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesActivity : AppCompatActivity() {
    /**
     * Matches case-insensitively on the stream name and shows at most the first 20 matches, in
     * list order; for example, "star" matches "Star Wars" and "Lone Star". An empty query matches
     * every stream.
     */
    private fun performMovieSearch(query: String) {
        val lowerQuery = query.lowercase()
        val results = vodStreams.filter { it.name.lowercase().contains(lowerQuery) }
        // The same vodBadgeCache instance is emptied and then passed to the new adapter as its
        // prebuiltBadgeCache.
        vodBadgeCache.clear()
        
        searchResultsRecyclerView?.adapter = VodAdapter(results.take(20), useSmallCards = true,
            prebuiltBadgeCache = vodBadgeCache
        ) { selectedVod ->
            searchModal?.visibility = View.GONE
            
            val intent = Intent(this, DetailActivity::class.java)
            
            // Each credential falls back to the saved value on its own, so a stream with its own
            // server URL but an empty username sends that URL with the saved username.
            val selSrvUrl = selectedVod.assignmentServerUrl.ifEmpty { VodConfig.getServerUrl(this) }
            val selUser = selectedVod.assignmentUsername.ifEmpty { VodConfig.getUsername(this) }
            val selPass = selectedVod.assignmentPassword.ifEmpty { VodConfig.getPassword(this) }
            
            intent.putExtra("stream_id", selectedVod.streamId)
            intent.putExtra("content_type", "movie")
            intent.putExtra("title", selectedVod.name)
            intent.putExtra("cover", selectedVod.streamIcon)
            intent.putExtra("assignment_server_url", selSrvUrl)
            intent.putExtra("assignment_username", selUser)
            intent.putExtra("assignment_password", selPass)
            startActivity(intent)
        }
    }
    
    /**
     * The coroutine is launched on Dispatchers.Main, and only the TMDB lookups and the carousel
     * building switch to IO.
     */
    private fun loadContent() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val serverUrl = VodConfig.getServerUrl(this@MoviesActivity)
                val username = VodConfig.getUsername(this@MoviesActivity)
                val password = VodConfig.getPassword(this@MoviesActivity)
                
                // Check assignment approval status
                if (com.dorrorio.app.repository.AssignmentRepository.isPendingApproval()) {
                    // The pending check runs before resolveAssignment, so nothing is fetched and
                    // vodStreams and the views keep their previous contents.
                    android.util.Log.w("MoviesActivity", "[ASSIGNMENT] Pending approval — hiding all content")
                    showPendingApprovalMessage()
                    return@launch
                }
                
                // Check if assignment has been revoked
                val assignmentResult = com.dorrorio.app.repository.AssignmentRepository.resolveAssignment(
                    licenseName = DorroRioLicenseManager.getInstance(this@MoviesActivity).getLicenseName(),
                    localServerUrl = serverUrl, localUsername = username,
                    localPassword = password,
                    serialNumber = DorroRioLicenseManager.getInstance(this@MoviesActivity).getDeviceSerial()
                )
                // Loading stops only when the result is a Success whose data is non-null and has
                // revoked set to true; a failed resolve does not stop it.
                if (assignmentResult is Result.Success && assignmentResult.data?.getBoolean("revoked") == true) {
                    AssignmentRevokedBroadcast.broadcast(this@MoviesActivity)
                    return@launch
                }
                
                // Single bulk fetch of all VOD streams
                android.util.Log.d("MoviesActivity", "[ASSIGNMENT] Loading VOD from server: $serverUrl")
                // A failed bulk fetch is caught here rather than by the outer catch, and the
                // movies saved in VodConfig are used instead, so the screen can still fill without
                // the server.
                val selectedStreams = try {
                    val fetchedStreams = apiClient.getAllVodStreams(serverUrl, username, password)
                    android.util.Log.d("MoviesActivity", "[ASSIGNMENT] Total movies from server: ${fetchedStreams.size}")
                    fetchedStreams
                } catch (e: Exception) {
                    android.util.Log.e("MoviesActivity", "[ASSIGNMENT] Failed to load movies: ${e.message}", e)
                    VodConfig.getAllMovies(this@MoviesActivity)
                }
                
                // Assigned before the empty check, so a later search also sees an empty list.
                vodStreams = selectedStreams
                
                if (vodStreams.isEmpty()) {
                    return@launch
                }
                
                // Select hero banner movies (first 5)
                val heroStreams = vodStreams.take(5)
                heroBannerItems = withContext(Dispatchers.IO) {
                    // Streams with no TMDB match, or whose lookup throws, are dropped, so there
                    // can be fewer than five hero items or none.
                    heroStreams.mapNotNull { stream ->
                        try {
                            // The lookup uses stream.title, and only the first TMDB result is
                            // used.
                            val searchResults = tmdbApiClient.searchMovies(stream.title)
                            searchResults.firstOrNull()?.let { tmdbMovie ->
                                HeroBannerItem(
                                    title = stream.title,
                                    description = tmdbMovie.overview,
                                    posterUrl = tmdbApiClient.getPosterUrl(tmdbMovie.posterPath),
                                    backdropUrl = tmdbApiClient.getBackdropUrl(tmdbMovie.backdropPath),
                                    voteAverage = tmdbMovie.voteAverage ?: 0.0,
                                    releaseDate = tmdbMovie.releaseDate,
                                    streamId = stream.streamId,
                                    containerExtension = stream.containerExtension
                                )
                            }
                        } catch (e: Exception) {
                            null
                        }
                    }
                }
                
                // Videos will be loaded when user expands the banner (runs regardless of hero items)
                val initialVideoId: String? = null
                
                // Update UI on main thread
                withContext(Dispatchers.Main) {
                    // Clear video container first so no stale YouTube thumbnails remain
                    clearVideoContainerImmediate()
                    
                    // With no hero items, the hero views keep whatever text they already showed.
                    if (heroBannerItems.isNotEmpty()) {
                        val firstItem = heroBannerItems[0]
                        
                        // Update hero banner data
                        heroTitle.text = firstItem.title
                        heroDescription.text = firstItem.description
                        heroCollapsedTitle.text = firstItem.title
                        // The rating is formatted to one decimal, so 7.84 shows as "★ 7.8".
                        // take(4) keeps the first four characters of releaseDate, or the whole
                        // string if it is shorter.
                        heroCollapsedMeta.text = "★ ${String.format("%.1f", firstItem.voteAverage)} • ${firstItem.releaseDate.take(4)}"
                        heroYear.text = firstItem.releaseDate.take(4)
                        heroRating.text = "★ ${String.format("%.1f", firstItem.voteAverage)}"
                        heroDuration.text = "Movie"
                        heroContentType.text = "MOVIE"
                        
                    }
                    
                    // Update carousel with mixed Continue Watched and category sections
                    val carouselItems = withContext(Dispatchers.IO) {
                        // Find Continue Watched position from rotation order
                        val order = VodConfig.getCarouselRotationOrder(this@MoviesActivity)
                        // indexOf returns -1 when the rotation order has no Continue Watched
                        // entry; the split further down coerces that to 0.
                        val cwIndex = order.indexOf(VodConfig.CAROUSEL_CONTINUE_WATCHED)
                        val allCategories = VodConfig.getAllMovies(this@MoviesActivity).isNotEmpty()
                        
                        android.util.Log.d("MoviesActivity", "Carousel rotation order: $order, CW index: $cwIndex")
                        
                        // Use selected categories if available, otherwise show all movies
                        if (selectedStreams.isEmpty() && allCategories) {
                            // No assigned categories but has VOD — show all movies
                            listOf(
                                CarouselItemAdapter.CarouselItem.ContinueWatched(cwIndex),
                                CarouselItemAdapter.CarouselItem.MovieSection("All Movies", selectedStreams.take(100))
                            )
                        } else if (selectedStreams.isEmpty()) {
                            listOf(CarouselItemAdapter.CarouselItem.ContinueWatched(cwIndex))
                        } else {
                            // Group movies by genre
                            val genreGroups = selectedStreams.groupBy { 
                                // Extract genre from category or use generic grouping
                                if (it.title.contains("Action", true)) "Action Movies"
                                else if (it.title.contains("Drama", true)) "Drama Movies"
                                else if (it.title.contains("Comedy", true)) "Comedy Movies"
                                else if (it.title.contains("Horror", true)) "Horror Movies"
                                else if (it.title.contains("Sci-Fi", true) || it.title.contains("Science", true)) "Sci-Fi Movies"
                                else if (it.title.contains("Romance", true)) "Romance Movies"
                                else if (it.title.contains("Thriller", true)) "Thriller Movies"
                                else "All Movies"
                            }
                            
                            // Build items list with Continue Watched inserted at calculated position
                            val items = mutableListOf<CarouselItemAdapter.CarouselItem>()
                            // Groups with fewer than 3 movies produce no section, so their movies
                            // appear in no section. Each section is capped at 100 movies, and
                            // sections keep the order in which groupBy first met each genre.
                            val allGenreItems = genreGroups.mapNotNull { (genreName, movies) ->
                                if (movies.size >= 3) CarouselItemAdapter.CarouselItem.MovieSection(genreName, movies.take(100)) else null
                            }
                            
                            // Split genre items: insert CW at the rotation-determined index
                            val beforeGenres = allGenreItems.take(cwIndex.coerceIn(0, allGenreItems.size))
                            val afterGenres = allGenreItems.drop(cwIndex.coerceIn(0, allGenreItems.size))
                            items.addAll(beforeGenres)
                            items.add(CarouselItemAdapter.CarouselItem.ContinueWatched(cwIndex))
                            items.addAll(afterGenres)
                            
                            items
                        }
                    }

                    val carouselRecyclerView: RecyclerView = findViewById(R.id.carouselRecyclerView)
                    
                    // If scrolled down in carousel, scroll back to top first
                    if (carouselRecyclerView.computeVerticalScrollOffset() > 0) {
                        carouselRecyclerView.smoothScrollToPosition(0)
                    }
                    
                    // A new layout manager and a new adapter are set on every load, replacing the
                    // previous ones.
                    carouselRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@MoviesActivity)
                    carouselRecyclerView.setHasFixedSize(false)
                    
                    carouselRecyclerView.adapter = com.dorrorio.app.adapter.CarouselItemAdapter(
                        items = carouselItems,
                        onMovieClick = { movie ->
                            // Open DetailActivity for movie
                            val detailIntent = Intent(this@MoviesActivity, DetailActivity::class.java).apply {
                                // This path also sends poster_path and search_query, while the
                                // search path sends cover.
                                putExtra("content_type", "movie")
                                putExtra("title", movie.name)
                                putExtra("poster_path", movie.streamIcon)
                                putExtra("stream_id", movie.streamId)
                                putExtra("search_query", movie.name)
                                // Same per-field fallback as in the search path: an empty value on
                                // the movie is replaced by the saved setting.
                                val dtlSrvUrl = movie.assignmentServerUrl.takeIf { it.isNotEmpty() } ?: VodConfig.getServerUrl(this@MoviesActivity)
                                val dtlUser = movie.assignmentUsername.takeIf { it.isNotEmpty() } ?: VodConfig.getUsername(this@MoviesActivity)
                                val dtlPass = movie.assignmentPassword.takeIf { it.isNotEmpty() } ?: VodConfig.getPassword(this@MoviesActivity)
                                putExtra("assignment_server_url", dtlSrvUrl)
                                putExtra("assignment_username", dtlUser)
                                putExtra("assignment_password", dtlPass)
                            }
                            startActivity(detailIntent)
                        },
                        onSeriesClick = { _ ->
                            // Series clicks should not happen in Movies page, but handle gracefully
                        }
                    )
                    
                    // If zoomed in, zoom out the carousel after data loads
                    val scrollContainer: android.widget.ScrollView = findViewById(R.id.scrollContainer)
                    // The reset only happens when the container is scaled below 1. All three 250
                    // ms animations start together and return the views to full scale.
                    if (scrollContainer.scaleX < 1.0f) {
                        animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start()
                        scrollContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start()
                        reservePlayer()?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(250)?.start()
                    }
                }
            } catch (e: Exception) {
                // This catch covers everything in the coroutine except the fetch failure handled
                // above. It shows a short toast and leaves the views as they were when the error
                // happened.
                android.util.Log.e("MoviesActivity", "CRITICAL: Failed to load movies: ${e.message}", e)
                android.widget.Toast.makeText(this@MoviesActivity, "Error loading movies. Please try again.", android.widget.Toast.LENGTH_SHORT).show()
                // Movies page remains visible with basic UI
                // Bottom nav is still functional for navigation to other pages
            }
        }
    }
}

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
    private lateinit var apiClient: XtreamApiClient
    private lateinit var tmdbApiClient: TmdbApiClient
    private lateinit var prefs: SharedPreferences
    
    private lateinit var heroTitle: TextView
    private lateinit var heroDescription: TextView
    private lateinit var heroYear: TextView
    private lateinit var heroRating: TextView
    private lateinit var heroDuration: TextView
    private lateinit var heroContentType: TextView
    private lateinit var heroCollapsedTitle: TextView
    private lateinit var heroCollapsedMeta: TextView
    
    private var heroBannerItems: List<HeroBannerItem> = emptyList()
    private var vodStreams: List<VodStream> = emptyList()
    
    private var miniPlayerController: MiniPlayerOverlayController? = null

    private var liveMiniPlayerController: com.dorrorio.app.player.LiveMiniPlayerOverlayController? = null

    private var exitConfirmHelper: ExitConfirmHelper? = null
    private var searchModal: FrameLayout? = null
    private var searchInput: EditText? = null
    private var searchResultsRecyclerView: RecyclerView? = null

    companion object
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Check VOD Movies feature — redirect to upgrade if not licensed
        val licenseManager = DorroRioLicenseManager.getInstance(this)
        // The license check comes before setContentView; without the feature the activity finishes
        // and returns with nothing set up.
        if (!licenseManager.hasFeature("vod_movies")) {
            UpgradePromptDialog.showUpgradeDialog(this, "VOD Movies")
            finish()
            return
        }
        
        // Any failure during setup shows a toast and finishes the activity rather than leaving a
        // half-built screen.
        try {
            // Set fullscreen mode
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            
            setContentView(R.layout.activity_movies)
            
            prefs = getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
            apiClient = XtreamApiClient()
            tmdbApiClient = TmdbApiClient()
            
            initViews()
            setupBottomNavigation()
            applyNavFocusSelectors()

            setupHeroBannerExpansion()
            loadContent()
            
            // Attach the mini player overlays to the root layout
            val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            miniPlayerController = MiniPlayerOverlayController(this, root)

            liveMiniPlayerController = com.dorrorio.app.player.LiveMiniPlayerOverlayController(this, root)
            
            // Initialize Exit Confirm Helper
            exitConfirmHelper = ExitConfirmHelper(this, root, isTvMode = false)
            
            // Initialize search modal
            searchModal = findViewById(R.id.searchModal)
            searchInput = findViewById(R.id.searchInput)
            searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)
            searchResultsRecyclerView?.layoutManager = LinearLayoutManager(this)
            searchResultsRecyclerView?.setHasFixedSize(true)
            
            // Search input key listener
            searchInput?.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)) {
                    true
                } else false
            }
            
            searchInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val query = s?.toString()?.trim() ?: ""
                    // Any non-blank query runs a search on each change; blank or whitespace-only
                    // text removes the results adapter.
                    if (query.length >= 1) {
                        performMovieSearch(query)
                    } else {
                        searchResultsRecyclerView?.adapter = null
                    }
                }
            })
            
            // Close search button
            val closeSearchButton = findViewById<ImageButton>(R.id.btnCloseSearch)
            closeSearchButton?.setOnClickListener {
                searchModal?.visibility = View.GONE
            }
        } catch (e: Exception) {
            android.util.Log.e("MoviesActivity", "CRITICAL: MoviesActivity onCreate failed: ${e.message}", e)
            android.widget.Toast.makeText(this, "Error loading Movies. Please try again.", android.widget.Toast.LENGTH_SHORT).show()
            finish()
        }
    }
    
    private fun setupHeroBannerExpansion() {
    }
    
    private fun showSearchModal() {
        searchModal?.visibility = View.VISIBLE
        // Clearing the text fires afterTextChanged with an empty query, which drops the previous
        // results.
        searchInput?.text?.clear()
        searchInput?.requestFocus()
    }

    private fun performMovieSearch(query: String) {
        // Matching is a case-insensitive substring test on the stream name; only the first 20 hits
        // are shown.
        val lowerQuery = query.lowercase()
        val results = vodStreams.filter { it.name.lowercase().contains(lowerQuery) }
        // The badge cache is emptied on every search so the new adapter builds badges only for the
        // current results.
        vodBadgeCache.clear()
        
        searchResultsRecyclerView?.adapter = VodAdapter(results.take(20), useSmallCards = true,
            prebuiltBadgeCache = vodBadgeCache
        ) { selectedVod ->
            searchModal?.visibility = View.GONE
            
            val intent = Intent(this, DetailActivity::class.java)
            
            // An empty assignment value falls back to the matching VodConfig setting, one field at
            // a time.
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
    
    private fun setupBottomNavigation() {
        val purpleColor = ContextCompat.getColor(this, R.color.nav_selected_tint)
        
        // Movies is selected - set icon and text to dark purple
        findViewById<android.widget.TextView>(R.id.moviesIcon)?.setTextColor(purpleColor)
        findViewById<android.widget.TextView>(R.id.moviesText)?.setTextColor(purpleColor)

        // A null target means the item opens no activity: Movies is this page and Search opens the
        // in-page modal.
        val navItems = listOf(
            Triple(R.id.navHome, R.id.homeIcon, R.id.homeText) to MainActivity::class.java,
            Triple(R.id.navSeries, R.id.seriesIcon, R.id.seriesText) to SeriesActivity::class.java,
            Triple(R.id.navMovies, R.id.moviesIcon, R.id.moviesText) to null,
            Triple(R.id.navLive, R.id.liveIcon, R.id.liveText) to LiveTVActivity::class.java,
            Triple(R.id.navSearch, R.id.searchIcon, R.id.searchText) to null,
            Triple(R.id.navSettings, R.id.settingsIcon, R.id.settingsText) to SettingsActivity::class.java
        )
        
        navItems.forEach { (ids, targetActivity) ->
            val (navId, iconId, textId) = ids
            val nav = findViewById<LinearLayout>(navId) ?: return@forEach
            val icon = findViewById<android.widget.TextView>(iconId)
            val text = findViewById<android.widget.TextView>(textId)
            val isSelected = (navId == R.id.navMovies)
            nav.isFocusable = true
            nav.isFocusableInTouchMode = true
            // Blocking descendants makes each nav item take focus as a single unit for D-pad
            // movement.
            nav.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            
            if (isSelected) {
                icon?.setTextColor(purpleColor)
                text?.setTextColor(purpleColor)
            }
            
            // The load shedder may apply the focus effect itself; otherwise animate the scale
            nav.setOnFocusChangeListener { view, hasFocus ->
                val scale: Float
                if (hasFocus) {
                    // When the load shedder reports it applied the effect, the scale animation is
                    // skipped.
                    if (MiniPlayerNavigationLoadShedder.applyFocusEffect(view, true, 1.1f, 8.0f, 8.0f, 4.0f, null, null)) {
                        return@setOnFocusChangeListener
                    }
                    // Focused items grow to 110% over 120 ms and return to 100% when focus leaves.
                    scale = 1.1f
                } else {
                    if (MiniPlayerNavigationLoadShedder.applyFocusEffect(view, false, 1.1f, 8.0f, 8.0f, 4.0f, null, null)) {
                        return@setOnFocusChangeListener
                    }
                    scale = 1.0f
                }
                view.animate().scaleX(scale).scaleY(scale).setDuration(120L).start()
            }
            
            nav.setOnClickListener { view ->
                MiniPlayerNavigationLoadShedder.beginNavigation()
                when (navId) {
                    R.id.navSearch -> showSearchModal()
                    R.id.navLive -> {
                        // With the live mini player active and a channel loaded, it is expanded in
                        // place instead of opening LiveTVActivity.
                        if (LiveMiniPlayerManager.isActive()) {
                            val ch = LiveMiniPlayerManager.getChannel()
                            if (ch != null) {
                                liveMiniPlayerController?.expandFromCollapsed()
                            } else {
                                val intent = Intent(this, LiveTVActivity::class.java)
                                // CLEAR_TOP with NEW_TASK brings back an existing instance of the
                                // target and clears activities above it rather than stacking a new
                                // copy.
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                                AnimationHelper.applyActivityTransition(this)
                            }
                        } else if (targetActivity != null) {
                            val intent = Intent(this, targetActivity)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            AnimationHelper.applyActivityTransition(this)
                        }
                    }
                    else -> {
                        if (targetActivity != null && navId != R.id.navMovies) {
                            val intent = Intent(this, targetActivity)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                            AnimationHelper.applyActivityTransition(this)
                        }
                    }
                }
            }
        }
    }

    private fun updateHeroContent(position: Int) {
        // Positions at or past the end of the list are ignored.
        if (heroBannerItems.isNotEmpty() && position < heroBannerItems.size) {
            val item = heroBannerItems[position]
            heroTitle.text = item.title
            heroDescription.text = item.description
            heroCollapsedTitle.text = item.title
            // "%.1f" rounds to one decimal using the default locale, e.g. 7.46 shows as "7.5"; the
            // year is the first four characters of the release date.
            heroCollapsedMeta.text = "★ ${String.format("%.1f", item.voteAverage)} • ${item.releaseDate.take(4)}"
            heroYear.text = item.releaseDate.take(4)
            heroRating.text = "★ ${String.format("%.1f", item.voteAverage)}"
            heroDuration.text = "Movie"
            heroContentType.text = "MOVIE"
        }
    }

    private fun showMovieDetails(movie: TmdbMovie) {
        try {
            // The Live TV mini player is hidden before DetailActivity opens; failures here are
            // only logged so opening details still goes ahead.
            if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
                android.util.Log.d("MoviesActivity", "[CRASH_FIX] Detaching Live TV mini player before opening movie details")
                liveMiniPlayerController?.hideImmediate()
            }
        } catch (e: Exception) {
            android.util.Log.w("MoviesActivity", "[CRASH_FIX] Error detaching Live TV mini player: ${e.message}")
        }

        val movieTitle = movie.title ?: ""
        val movieReleaseDate = movie.releaseDate ?: ""
        
        // Drops a parenthesised group that starts with four digits, so "Dune (2021)" and "Dune
        // (2021 4K)" both become "dune"; the same regex is applied to stream names below so both
        // sides compare alike.
        val strippedTitle = movieTitle.replace(Regex("""\s*\(\d{4}[^)]*\)"""), "").trim().lowercase()

        var bestMatch: VodStream? = null
        var matchType = ""

        // Match tiers run from strictest to loosest and stop at the first hit: exact full name,
        // stripped base name, base name plus release year, then partial containment.
        if (movieTitle.isNotBlank() && vodStreams.isNotEmpty()) {
            bestMatch = vodStreams.firstOrNull { it.name.equals(movieTitle, ignoreCase = true) }
            if (bestMatch != null) {
                matchType = "exact_full"
            }

            if (bestMatch == null) {
                val baseNameMatches = vodStreams.filter {
                    val streamStripped = it.name.replace(Regex("""\s*\(\d{4}[^)]*\)"""), "").trim().lowercase()
                    streamStripped == strippedTitle
                }
                if (baseNameMatches.isNotEmpty()) {
                    // Several streams can share a base name (for example one per year or quality);
                    // the highest streamId is taken.
                    bestMatch = baseNameMatches.sortedByDescending { it.streamId }.first()
                    matchType = "base_name_recent"
                }
            }

            if (bestMatch == null && movieReleaseDate.isNotBlank()) {
                // The year comes from the first four characters of the release date, e.g.
                // "2021-10-22" gives "2021", and must appear right after an opening parenthesis in
                // the stream name.
                val yearStr = movieReleaseDate.take(4)
                val yearMatch = vodStreams.firstOrNull {
                    it.name.contains(strippedTitle, ignoreCase = true) && it.name.contains("($yearStr")
                }
                if (yearMatch != null) {
                    bestMatch = yearMatch
                    matchType = "base_name_year"
                }
            }

            // Partial matching needs at least 4 characters on the title side, and on the stream
            // side when the stream name is the shorter one, so very short names don't match almost
            // everything.
            if (bestMatch == null && strippedTitle.length >= 4) {
                val fuzzyMatch = vodStreams.firstOrNull {
                    val streamStripped = it.name.replace(Regex("""\s*\(\d{4}[^)]*\)"""), "").trim().lowercase()
                    (streamStripped.contains(strippedTitle) && streamStripped.length >= strippedTitle.length) ||
                    (strippedTitle.contains(streamStripped) && streamStripped.length >= 4)
                }
                if (fuzzyMatch != null) {
                    bestMatch = fuzzyMatch
                    matchType = "partial"
                }
            }
        }

        // 0 is sent when no tier matched.
        val streamId = bestMatch?.streamId ?: 0
        val containerExtension = bestMatch?.containerExtension

        if (bestMatch != null) {
            android.util.Log.d("MoviesActivity", "[VOD_PLAYBACK] Matched VOD [$matchType]: streamId=${bestMatch.streamId}, name='${bestMatch.name}', ext=${bestMatch.containerExtension}")
        } else {
            android.util.Log.d("MoviesActivity", "[VOD_PLAYBACK] No VOD match for '$movieTitle' — launching DetailActivity with streamId=0 for server-side lookup")
        }
        
        // Server credentials from the matched stream's assignment, falling back to VodConfig
        val dtlSrvUrl = bestMatch?.assignmentServerUrl?.takeIf { it.isNotEmpty() } ?: VodConfig.getServerUrl(this)
        val dtlUser = bestMatch?.assignmentUsername?.takeIf { it.isNotEmpty() } ?: VodConfig.getUsername(this)
        val dtlPass = bestMatch?.assignmentPassword?.takeIf { it.isNotEmpty() } ?: VodConfig.getPassword(this)
        
        // Open DetailActivity
        val intent = Intent(this, DetailActivity::class.java).apply {
            putExtra("content_id", movie.id)
            putExtra("content_type", "movie")
            putExtra("stream_id", streamId)  // Pass the matched stream_id
            containerExtension?.let { putExtra("container_extension", it) }
            putExtra("title", movieTitle)
            putExtra("backdrop_path", movie.backdropPath)
            putExtra("poster_path", movie.posterPath)
            putExtra("overview", movie.overview)
            putExtra("rating", movie.voteAverage ?: 0.0)
            putExtra("release_date", movieReleaseDate)
            // Pass server credentials from the assignment
            putExtra("assignment_server_url", dtlSrvUrl)
            putExtra("assignment_username", dtlUser)
            putExtra("assignment_password", dtlPass)
        }
        startActivity(intent)
    }
    
    private fun loadContent() {
        // Dispatchers.Main queues this block instead of running it inline, so it starts after
        // onCreate returns and the views set up there are already bound.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val serverUrl = VodConfig.getServerUrl(this@MoviesActivity)
                val username = VodConfig.getUsername(this@MoviesActivity)
                val password = VodConfig.getPassword(this@MoviesActivity)
                
                // Check assignment approval status
                if (com.dorrorio.app.repository.AssignmentRepository.isPendingApproval()) {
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
                // Only a successful lookup with revoked set to true stops the page; a failed
                // lookup carries on with loading.
                if (assignmentResult is Result.Success && assignmentResult.data?.getBoolean("revoked") == true) {
                    AssignmentRevokedBroadcast.broadcast(this@MoviesActivity)
                    return@launch
                }
                
                // Single bulk fetch of all VOD streams
                android.util.Log.d("MoviesActivity", "[ASSIGNMENT] Loading VOD from server: $serverUrl")
                // If the bulk fetch throws, movies stored in VodConfig are shown instead.
                val selectedStreams = try {
                    val fetchedStreams = apiClient.getAllVodStreams(serverUrl, username, password)
                    android.util.Log.d("MoviesActivity", "[ASSIGNMENT] Total movies from server: ${fetchedStreams.size}")
                    fetchedStreams
                } catch (e: Exception) {
                    android.util.Log.e("MoviesActivity", "[ASSIGNMENT] Failed to load movies: ${e.message}", e)
                    VodConfig.getAllMovies(this@MoviesActivity)
                }
                
                vodStreams = selectedStreams
                
                // With no streams the hero and carousel are left untouched.
                if (vodStreams.isEmpty()) {
                    return@launch
                }
                
                // Select hero banner movies (first 5)
                val heroStreams = vodStreams.take(5)
                // Only the first 5 streams are looked up; a stream whose search throws or returns
                // nothing is dropped, so this holds 0 to 5 items in stream order.
                heroBannerItems = withContext(Dispatchers.IO) {
                    heroStreams.mapNotNull { stream ->
                        try {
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
                    
                    if (heroBannerItems.isNotEmpty()) {
                        val firstItem = heroBannerItems[0]
                        
                        // Update hero banner data
                        heroTitle.text = firstItem.title
                        heroDescription.text = firstItem.description
                        heroCollapsedTitle.text = firstItem.title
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
                        // indexOf gives -1 when Continue Watched is not in the rotation order.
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
                            // Groups with fewer than 3 movies are dropped and each section holds
                            // at most 100; sections keep the order in which their first movie
                            // appeared.
                            val allGenreItems = genreGroups.mapNotNull { (genreName, movies) ->
                                if (movies.size >= 3) CarouselItemAdapter.CarouselItem.MovieSection(genreName, movies.take(100)) else null
                            }
                            
                            // Split genre items: insert CW at the rotation-determined index
                            val beforeGenres = allGenreItems.take(cwIndex.coerceAtMost(allGenreItems.size))
                            val afterGenres = allGenreItems.drop(cwIndex.coerceAtMost(allGenreItems.size))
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
                    
                    carouselRecyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this@MoviesActivity)
                    carouselRecyclerView.setHasFixedSize(false)
                    
                    carouselRecyclerView.adapter = com.dorrorio.app.adapter.CarouselItemAdapter(
                        items = carouselItems,
                        onMovieClick = { movie ->
                            // Open DetailActivity for movie
                            val detailIntent = Intent(this@MoviesActivity, DetailActivity::class.java).apply {
                                putExtra("content_type", "movie")
                                putExtra("title", movie.name)
                                putExtra("poster_path", movie.streamIcon)
                                putExtra("stream_id", movie.streamId)
                                putExtra("search_query", movie.name)
                                // Credentials fall back to VodConfig per field, as on the search
                                // and TMDB paths.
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
                    // A scale below 1 means the page is zoomed out; it and the container are
                    // restored to full size over 250 ms.
                    if (scrollContainer.scaleX < 1.0f) {
                        animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start()
                        scrollContainer.animate().scaleX(1.0f).scaleY(1.0f).setDuration(250).start()
                        reservePlayer()?.animate()?.scaleX(1.0f)?.scaleY(1.0f)?.setDuration(250)?.start()
                    }
                }
            } catch (e: Exception) {
                // The page stays open on failure, so the bottom navigation can still be used.
                android.util.Log.e("MoviesActivity", "CRITICAL: Failed to load movies: ${e.message}", e)
                android.widget.Toast.makeText(this@MoviesActivity, "Error loading movies. Please try again.", android.widget.Toast.LENGTH_SHORT).show()
                // Movies page remains visible with basic UI
                // Bottom nav is still functional for navigation to other pages
            }
        }
    }
}

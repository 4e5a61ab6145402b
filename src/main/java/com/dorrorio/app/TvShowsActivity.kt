/*
 * onCreate inflates the layout, binds the views and bottom bar, attaches the mini-player overlays
 * and exit helper, then calls loadContent. Series are fetched on the IO dispatcher into
 * seriesStreams, and the work goes on on the main thread through loadContentStepOne or
 * loadContentStepTwo; setupHeroBanner, loadAllGenreRows, search and the hero buttons all read that
 * same list. Many handlers are companion statics that listener classes reach with a type number,
 * so the numbers passed in setupBottomNavigation must match the bracketed types on those handlers.
 * The hero banner keeps its own state: the current slide, whether it is expanded, and an
 * auto-scroll runnable that only runs while it is collapsed.
 */
package com.dorrorio.app

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.dorrorio.app.data.AssignmentRegistry
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.util.LifecycleAwareHandler
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * TV shows screen: a hero banner of series with TMDB art, a 3D carousel of new releases and one
 * row per genre, all built from the Xtream series of every assignment (or of the saved login).
 * Search filters the same series by name, and a series opens DetailActivity.
 */
class TvShowsActivity : AppCompatActivity() {

    /** A genre row's views with the series filtered for it, carried from the filter to the main thread. */
    data class GenreRowResult(
        val recyclerView: RecyclerView,
        val progressBar: ProgressBar,
        val seriesList: List<SeriesStream>
    )

    /**
     * Client for the Xtream series lists; created in onCreate before any loading starts.
     */
    private lateinit var apiClient: XtreamApiClient
    internal lateinit var tmdbApiClient: TmdbApiClient
    /**
     * Made in onCreate on the content root and released in onDestroy; nullable, so the lifecycle
     * calls are no-ops until then.
     */
    private var miniPlayerController: MiniPlayerOverlayController? = null
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null
    private var exitConfirmHelper: ExitConfirmHelper? = null

    /**
     * Every series loaded for this screen. It is empty until loadContent finishes, so search and
     * hero clicks find nothing before then, and it is always replaced as a whole.
     */
    internal var seriesStreams: List<SeriesStream> = emptyList()
    /**
     * Slides in ViewPager order; currentHeroIndex points into this list, which is why lookups use
     * getOrNull.
     */
    internal var heroBannerItems: List<HeroBannerItem> = emptyList()

    // Hero banner
    private lateinit var heroBannerContainer: FrameLayout
    private lateinit var heroViewPager: ViewPager2
    private lateinit var heroDotsContainer: LinearLayout
    internal lateinit var heroProgress: ProgressBar
    private lateinit var heroTitle: TextView
    private lateinit var heroDescription: TextView
    private lateinit var heroYear: TextView
    private lateinit var heroRating: TextView
    private lateinit var heroContentType: TextView
    private lateinit var heroCollapsedTitle: TextView
    private lateinit var heroCollapsedMeta: TextView
    private lateinit var heroGradientOverlay: View
    private lateinit var heroContentOverlay: LinearLayout
    private lateinit var heroCollapsedContent: LinearLayout
    private lateinit var btnPlay: Button
    private lateinit var btnMoreInfo: Button
    /**
     * True while a hero button holds focus; it stops auto-scroll and lets setHeroExpanded skip a
     * state it is already in.
     */
    private var isHeroExpanded = false
    /**
     * Slide on screen, kept in step by onPageSelected and moved on by heroRunnable.
     */
    private var currentHeroIndex = 0
    /**
     * Kept so a new expansion can cancel a running height animation instead of two animations
     * fighting over the height.
     */
    private var heroHeightAnimator: ValueAnimator? = null
    /**
     * All banner timers go through this handler, so onDestroy can drop them with one call.
     */
    private val heroHandler = LifecycleAwareHandler(this)

    /** Advances the banner one slide, wrapping after the last, while it is collapsed. */
    private val heroRunnable = object : Runnable {
        override fun run() {
            // Stops scheduling itself when expanded or with one slide, and startHeroAutoScroll
            // starts it again. With 5 slides at index 4, the next index is (4 + 1) % 5 = 0.
            if (heroBannerItems.size > 1 && !isHeroExpanded) {
                currentHeroIndex = (currentHeroIndex + 1) % heroBannerItems.size
                heroViewPager.setCurrentItem(currentHeroIndex, true)
                heroHandler.postDelayed(this, HERO_AUTO_SCROLL_MS)
            }
        }
    }

    // New releases: the 3D carousel, or the row when the carousel can't be built
    internal var carousel3DView: Carousel3DView? = null
    internal var carouselSection: View? = null
    internal lateinit var newReleaseContainer: LinearLayout
    internal lateinit var newReleaseProgress: ProgressBar
    internal lateinit var newReleaseRecyclerView: RecyclerView

    // Search
    private var searchModal: FrameLayout? = null
    /**
     * Search views are nullable and every use goes through ?., so if one is absent search just
     * does nothing.
     */
    private var searchInput: EditText? = null
    private var searchResultsRecyclerView: RecyclerView? = null

    /** Each genre row's list and progress ids and the comma-separated genre names its series carry. */
    private val genreRows = listOf(
        Triple(R.id.actionRecyclerView, R.id.actionProgress, "Action"),
        Triple(R.id.actionAdventureRecyclerView, R.id.actionAdventureProgress, "Action & Adventure"),
        Triple(R.id.adventureRecyclerView, R.id.adventureProgress, "Adventure"),
        Triple(R.id.animationRecyclerView, R.id.animationProgress, "Animation, Anime"),
        Triple(R.id.asianDramaRecyclerView, R.id.asianDramaProgress, "Asian, Korean, K-Drama"),
        Triple(R.id.betPlusRecyclerView, R.id.betPlusProgress, "BET+"),
        Triple(R.id.classicsRecyclerView, R.id.classicsProgress, "Classic"),
        Triple(R.id.comedyRecyclerView, R.id.comedyProgress, "Comedy"),
        Triple(R.id.crimeRecyclerView, R.id.crimeProgress, "Crime"),
        Triple(R.id.disneyPlusRecyclerView, R.id.disneyPlusProgress, "Disney"),
        Triple(R.id.documentaryRecyclerView, R.id.documentaryProgress, "Documentary"),
        Triple(R.id.dramaRecyclerView, R.id.dramaProgress, "Drama"),
        Triple(R.id.familyRecyclerView, R.id.familyProgress, "Family"),
        Triple(R.id.fantasyRecyclerView, R.id.fantasyProgress, "Fantasy"),
        Triple(R.id.horrorRecyclerView, R.id.horrorProgress, "Horror"),
        Triple(R.id.kidsRecyclerView, R.id.kidsProgress, "Kids, Children"),
        Triple(R.id.latinSeriesRecyclerView, R.id.latinSeriesProgress, "Latin, Telenovela"),
        Triple(R.id.mysteriesRecyclerView, R.id.mysteriesProgress, "Mystery"),
        Triple(R.id.realityRecyclerView, R.id.realityProgress, "Reality"),
        Triple(R.id.romanceRecyclerView, R.id.romanceProgress, "Romance"),
        Triple(R.id.scifiRecyclerView, R.id.scifiProgress, "Sci-Fi, Science Fiction"),
        Triple(R.id.thrillerRecyclerView, R.id.thrillerProgress, "Thriller")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tvshows)
        // Both clients exist before initViews and loadContent run, so no callback sees them
        // uninitialized.
        apiClient = XtreamApiClient()
        tmdbApiClient = TmdbApiClient()

        initViews()
        setupBottomNavigation()

        // The first child of the content frame is the inflated activity_tvshows root; the overlays
        // and the exit modal attach to it.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        miniPlayerController = MiniPlayerOverlayController(this, root)
        liveMiniPlayerController = LiveMiniPlayerOverlayController(this, root)
        exitConfirmHelper = ExitConfirmHelper(this, root, isHomeActivity = false)

        loadContent()
    }

    private fun initViews() {
        heroBannerContainer = findViewById(R.id.heroBannerContainer)
        heroViewPager = findViewById(R.id.heroViewPager)
        heroDotsContainer = findViewById(R.id.heroDotsContainer)
        heroProgress = findViewById(R.id.heroProgress)
        heroTitle = findViewById(R.id.heroTitle)
        heroDescription = findViewById(R.id.heroDescription)
        heroYear = findViewById(R.id.heroYear)
        heroRating = findViewById(R.id.heroRating)
        heroContentType = findViewById(R.id.heroContentType)
        heroCollapsedTitle = findViewById(R.id.heroCollapsedTitle)
        heroCollapsedMeta = findViewById(R.id.heroCollapsedMeta)
        heroGradientOverlay = findViewById(R.id.heroGradientOverlay)
        heroContentOverlay = findViewById(R.id.heroContentOverlay)
        heroCollapsedContent = findViewById(R.id.heroCollapsedContent)
        btnPlay = findViewById(R.id.btnPlay)
        btnMoreInfo = findViewById(R.id.btnMoreInfo)
        // Focus on either hero button expands the banner; both open the series on screen.
        listOf(btnPlay, btnMoreInfo).forEach { button ->
            button.onFocusChangeListener = FocusBackgroundListener(this, 2)
            // Reads currentHeroIndex at press time, so the button opens the slide now showing;
            // with no slides it does nothing.
            button.setOnClickListener { heroBannerItems.getOrNull(currentHeroIndex)?.let { openHeroSeries(it) } }
        }
        findViewById<View>(R.id.headerLogo).setOnClickListener(NavigationClickListener(3))

        carouselSection = findViewById(R.id.carouselSection)
        carousel3DView = findViewById(R.id.carousel3DView)
        findViewById<TextView?>(R.id.carouselSectionTitle)?.text = "New Releases"
        newReleaseContainer = findViewById(R.id.newReleaseContainer)
        newReleaseProgress = findViewById(R.id.newReleaseProgress)
        newReleaseRecyclerView = findViewById(R.id.newReleaseRecyclerView)
        setLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false, newReleaseRecyclerView)
        // Every genre row scrolls sideways; renderGenreRow later makes a row's parent visible.
        genreRows.forEach { (list, _, _) ->
            setLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false, findViewById(list))
        }

        searchModal = findViewById(R.id.searchModal)
        searchInput = findViewById(R.id.searchInput)
        searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)
        // Results are a vertical list, unlike the rows.
        searchResultsRecyclerView?.layoutManager = LinearLayoutManager(this)
        searchInput?.setOnKeyListener(ActivityKeyListener(this, 2))
        searchInput?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Each edit builds a new adapter over all of seriesStreams with a case-insensitive
                // substring match: "wire" matches "The Wire". Because the text is trimmed, spaces
                // alone count as blank.
                val query = s?.toString()?.trim() ?: ""
                // Blank text clears the results.
                searchResultsRecyclerView?.adapter = if (query.isEmpty()) null else TvShowSearchAdapter(
                    seriesStreams.filter { it.name.contains(query, ignoreCase = true) }
                ) { series ->
                    closeSearch()
                    // The modal closes before the detail flow starts.
                    showSeriesDetail(series)
                }
            }
        })
    }

    /** Types of TvShowsClickListener: each bottom-bar entry has its own handler below. */
    private fun setupBottomNavigation() {
        // Each pair maps a bottom-bar view to a TvShowsClickListener type; the numbers are the
        // ones bracketed on the companion handlers, e.g. navMovies with 4 and onNavMoviesClick.
        listOf(
            R.id.navHome to 3, R.id.navMovies to 4, R.id.navFavorites to 2, R.id.navLiveTv to 0,
            R.id.navCatchup to 1, R.id.navUpdate to 5, R.id.navSettings to 6, R.id.navSearch to 7,
            R.id.navMultiview to 8, R.id.navExit to 10
        ).forEach { (id, type) -> findViewById<View>(id).setOnClickListener(TvShowsClickListener(this, type)) }
        // Type 9 belongs to the search modal's close button, which sits outside the bar.
        findViewById<View>(R.id.btnCloseSearch).setOnClickListener(TvShowsClickListener(this, 9))
        // Marks this screen's entry as the current one.
        findViewById<View>(R.id.navTvShows).isActivated = true
    }

    /**
     * Series of every Room assignment that holds them; without one, of the saved login. M3U
     * logins show the playlist's series instead.
     */
    private fun loadContent() {
        // M3U logins skip the network path and read their series from M3UDataManager.
        if (M3UDataManager.isM3uLoginType(this)) {
            loadM3UContent()
            return
        }
        // lifecycleScope cancels this load if the activity is destroyed first.
        lifecycleScope.launch(Dispatchers.IO) {
            // Runs on IO, since the credentials are read and then one network request is made per
            // credential, one after another.
            val credentials = AssignmentRegistry.getSeriesCredentials(this@TvShowsActivity)
            // With no assignment holding series, it falls back to the login saved in VodConfig,
            // which needs all three values non-empty.
            if (credentials.isEmpty()) {
                val serverUrl = VodConfig.getServerUrl(this@TvShowsActivity)
                val username = VodConfig.getUsername(this@TvShowsActivity)
                val password = VodConfig.getPassword(this@TvShowsActivity)
                if (serverUrl.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
                    // A failed request leaves seriesStreams unchanged, which is empty on a first
                    // load.
                    RequestManager.getSeriesStreams(apiClient, serverUrl, username, password).data?.let { seriesStreams = it }
                } else {
                    Log.e(TAG, "No series credentials available")
                }
                // Both outcomes go on to the main-thread step, even when there are no series to
                // show.
                withContext(Dispatchers.Main) { loadContentStepTwo(this@TvShowsActivity) }
                return@launch
            }
            // Series from all servers go into one list; the same series from two servers stays as
            // two entries.
            val all = mutableListOf<SeriesStream>()
            for (cred in credentials) {
                // One unreachable server leaves out only its own series.
                val result = RequestManager.getSeriesStreams(apiClient, cred.serverUrl, cred.username, cred.password)
                result.data?.let { list ->
                    all += list.map {
                        // Stamps each series with the credentials of the server it came from,
                        // since the merged list mixes servers.
                        it.copy(assignmentServerUrl = cred.serverUrl, assignmentUsername = cred.username, assignmentPassword = cred.password)
                    }
                } ?: Log.e(TAG, "Series load from assignment ${cred.assignmentId} failed: ${result.error}")
            }
            // Assigned once, after every credential has been tried, so readers never see a
            // half-merged list.
            seriesStreams = all
            withContext(Dispatchers.Main) { loadContentStepOne(this@TvShowsActivity) }
        }
    }

    /**
     * Runs on the main thread and hides every spinner first, because only the new-release row is
     * filled for M3U logins.
     */
    private fun loadM3UContent() {
        val channels = M3UDataManager.getSeriesChannels()
        heroProgress.visibility = View.GONE
        newReleaseProgress.visibility = View.GONE
        genreRows.forEach { (_, progress, _) -> findViewById<View>(progress).visibility = View.GONE }
        // With no series, the new-release container is never made visible.
        if (channels.isEmpty()) return
        // Shows at most 50 channels; a card plays its stream straight away in PlayerActivity
        // rather than opening a detail screen.
        newReleaseRecyclerView.adapter = M3USeriesAdapter(channels.take(50)) { channel ->
            startActivity(Intent(this, PlayerActivity::class.java).apply {
                putExtra("stream_url", channel.streamUrl)
                putExtra("channel_name", channel.name)
                putExtra("channel_logo", channel.logo)
                putExtra("is_m3u", true)
            })
        }
        // The row becomes visible only once it has an adapter.
        newReleaseContainer.visibility = View.VISIBLE
    }

    /** Looks the first series up on TMDB for the hero banner, then fills the new-release carousel. */
    internal fun setupHeroBanner() {
        // Takes a copy of the list reference before leaving the main thread, so both loaders work
        // on the same series even if seriesStreams is replaced meanwhile.
        val series = seriesStreams
        lifecycleScope.launch(Dispatchers.IO) {
            // The banner takes the first HERO_SERIES_COUNT (5) series.
            loadHeroBannerItems(series.take(HERO_SERIES_COUNT))
            // Runs after the banner work in the same coroutine, so the carousel waits for the
            // banner lookups.
            loadNewReleaseCarouselItems(series)
            // The carousel stands in for the new-release row, whose spinner would otherwise stay.
            withContext(Dispatchers.Main) { newReleaseProgress.visibility = View.GONE }
        }
    }

    internal fun loadAllGenreRows() {
        // Views are looked up here on the main thread and handed over already found, since views
        // shouldn't be touched off it.
        val rows = genreRows.map { (list, progress, genre) ->
            Triple(findViewById<RecyclerView>(list), findViewById<ProgressBar>(progress), genre)
        }
        // Launched on lifecycleScope's main dispatcher; loadAllGenreRowsOnIo decides where the
        // filtering runs.
        lifecycleScope.launch { loadAllGenreRowsOnIo(rows, this@TvShowsActivity) }
    }

    /** Series whose Xtream genre names one of [genre]'s comma-separated genres, case ignored. */
    internal fun filterSeriesByGenre(series: List<SeriesStream>, genre: String): List<SeriesStream> {
        // "Sci-Fi, Science Fiction" gives ["Sci-Fi", "Science Fiction"], so a series with genre
        // "Drama, Science Fiction" matches.
        val genres = genre.split(",").map { it.trim() }
        // Matching is by substring, so "Action" also matches "Action & Adventure" and a series can
        // show up in several rows; a null genre never matches.
        return series.filter { s -> genres.any { s.genre?.contains(it, ignoreCase = true) == true } }
    }

    /** Shows a row with up to 30 series; a genre no series carries keeps its row hidden. */
    internal fun renderGenreRow(recyclerView: RecyclerView, progressBar: ProgressBar, seriesList: List<SeriesStream>) {
        // The spinner goes away whether or not the row is shown.
        progressBar.visibility = View.GONE
        if (seriesList.isEmpty()) return
        (recyclerView.parent as View).visibility = View.VISIBLE
        // Shows the list's parent view, not just the list, and caps the row at 30 series even when
        // more match.
        showGenreRow(progressBar, seriesList.take(30), recyclerView, this)
    }

    /** The keyword row used when the new-release carousel can't be built. */
    internal suspend fun loadGenreRow(series: List<SeriesStream>, recyclerView: RecyclerView, progressBar: ProgressBar, genre: String) =
        com.dorrorio.app.loadGenreRow(genre, series, progressBar, recyclerView, this)

    /** Opens DetailActivity for [series] once TMDB has been asked for its art; the hero spinner shows meanwhile. */
    internal fun showSeriesDetail(series: SeriesStream) {
        // The spinner is shown on the main thread before the lookup moves to IO.
        heroProgress.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) { showSeriesDetailFlow(series, series.seriesId) }
    }

    private fun openHeroSeries(item: HeroBannerItem) {
        // Banner items are matched back to series by id; an item whose series is no longer in
        // seriesStreams opens nothing.
        seriesStreams.find { it.seriesId == item.id }?.let { showSeriesDetail(it) }
    }

    internal fun setupHeroViewPager() {
        // Clicking a slide opens its series, the same as the hero buttons do.
        val adapter = HeroBannerAdapter { item -> openHeroSeries(item) }
        adapter.submitList(heroBannerItems)
        heroViewPager.adapter = adapter
        heroViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Keeps currentHeroIndex in step with swipes too, so auto-scroll carries on from
                // the page the user picked.
                currentHeroIndex = position
                updateHeroContent(position)
                // Dots are matched to pages by child index, so setupHeroDots must have made
                // exactly one dot per item.
                for (i in 0 until heroDotsContainer.childCount) {
                    heroDotsContainer.getChildAt(i).setBackgroundResource(if (i == position) R.drawable.dot_active else R.drawable.dot_inactive)
                }
            }
        })
        // Fills in the first slide's text directly instead of waiting for a page change.
        updateHeroContent(0)
    }

    internal fun setupHeroDots() {
        // Clears the old dots so a reload doesn't add a second set.
        heroDotsContainer.removeAllViews()
        heroBannerItems.indices.forEach { index ->
            heroDotsContainer.addView(View(this).apply {
                // Sizes are raw pixels, not dp: 16 px dots with 6 px on each side.
                layoutParams = LinearLayout.LayoutParams(16, 16).apply { marginStart = 6; marginEnd = 6 }
                setBackgroundResource(if (index == 0) R.drawable.dot_active else R.drawable.dot_inactive)
            })
        }
    }

    /** Restarts the countdown, so repeated calls never stack runs. */
    internal fun startHeroAutoScroll() {
        // Removing first means a second call 3 s into the wait pushes the next slide back to a
        // full 5000 ms from that call.
        heroHandler.removeCallbacks(heroRunnable)
        heroHandler.postDelayed(heroRunnable, HERO_AUTO_SCROLL_MS)
    }

    private fun updateHeroContent(position: Int) {
        // Out-of-range positions, such as before items load, leave the old text in place.
        val item = heroBannerItems.getOrNull(position) ?: return
        // A voteAverage of 8.26 gives "★ 8.3", written in the default locale's decimal style.
        val rating = "★ ${String.format("%.1f", item.voteAverage)}"
        heroTitle.text = item.title
        heroDescription.text = item.description
        // take(4) keeps the year of "YYYY-MM-DD"; an empty date gives an empty year.
        heroYear.text = item.releaseDate.take(4)
        heroRating.text = rating
        heroContentType.text = "SERIES"
        heroCollapsedTitle.text = item.title
        // The collapsed line reads, e.g., "★ 8.3 • 2019".
        heroCollapsedMeta.text = "$rating • ${item.releaseDate.take(4)}"
    }

    /** Grows or shrinks the banner; auto-scroll pauses while it is expanded. */
    private fun setHeroExpanded(expanded: Boolean) {
        // Repeated calls with the same state are ignored, so focus moving from Play to More Info
        // doesn't restart the animation.
        if (expanded == isHeroExpanded) return
        isHeroExpanded = expanded
        val density = resources.displayMetrics.density
        // Converts the dp heights to pixels: at density 2.0, collapsed is 760 px and expanded is
        // 960 px.
        val target = ((if (expanded) HERO_EXPANDED_DP else HERO_COLLAPSED_DP) * density).toInt()
        // The overlay drawable and the adapter's slide style switch together with the height.
        heroGradientOverlay.setBackgroundResource(if (expanded) R.drawable.hero_overlay_expanded else R.drawable.hero_overlay_collapsed)
        (heroViewPager.adapter as? HeroBannerAdapter)?.setExpanded(expanded)
        // The full overlay and the one-line collapsed summary are never both shown.
        heroContentOverlay.visibility = if (expanded) View.VISIBLE else View.GONE
        heroCollapsedContent.visibility = if (expanded) View.GONE else View.VISIBLE
        // Cancels a running animation so the new one starts from the height reached so far.
        heroHeightAnimator?.cancel()
        // Starts from whatever height the layout params hold now, even partway through an earlier
        // animation.
        heroHeightAnimator = ValueAnimator.ofInt(heroBannerContainer.layoutParams.height, target).apply {
            duration = 300L
            addUpdateListener(TvShowsAnimatorListener(this@TvShowsActivity, if (expanded) 1 else 0))
            start()
        }
        // Collapsing starts a fresh 5 s countdown rather than resuming the old one.
        if (expanded) heroHandler.removeCallbacks(heroRunnable) else startHeroAutoScroll()
    }

    private fun showSearch() {
        searchModal?.visibility = View.VISIBLE
        // Clearing the text also empties the results through the text watcher.
        searchInput?.text?.clear()
        searchInput?.hint = "Search TV Shows..."
        searchInput?.requestFocus()
        // The keyboard comes up once the modal is showing.
        searchInput?.postDelayed(TvShowsRunnable(this, 1), 200)
    }

    private fun closeSearch() {
        searchModal?.visibility = View.GONE
        // Leaves the field empty, and so the results, for the next opening.
        searchInput?.text?.clear()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(searchInput?.windowToken, 0)
    }

    private fun navigateToActivity(activityClass: Class<*>) {
        // Mini players are hidden before leaving, since this activity finishes right after.
        miniPlayerController?.hide()
        liveMiniPlayerController?.hide()
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target already on the stack instead
        // of adding a new one.
        startActivity(Intent(this, activityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        // Fades between screens instead of using the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Finishing keeps screens from piling up as the user moves around the bar.
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back closes the search modal first; otherwise ExitConfirmHelper handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && searchModal?.visibility == View.VISIBLE) {
            closeSearch()
            return true
        }
        // Other keys, and Back with the modal closed, take the default path.
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        miniPlayerController?.onHostResume()
        liveMiniPlayerController?.onHostResume()
    }

    override fun onPause() {
        super.onPause()
        miniPlayerController?.onHostPause()
        liveMiniPlayerController?.onHostPause()
        // An open exit prompt is dismissed when the screen leaves the foreground.
        exitConfirmHelper?.hideExitModal()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending auto-scroll run.
        heroHandler.removeCallbacksAndMessages(null)
        // Stops a running height animation so it no longer writes to the views of a destroyed
        // activity.
        heroHeightAnimator?.cancel()
        miniPlayerController?.cleanup()
        liveMiniPlayerController?.cleanup()
        exitConfirmHelper?.release()
    }

    companion object {
        private const val TAG = "TvShowsActivity"
        /**
         * Upper bound on banner slides.
         */
        private const val HERO_SERIES_COUNT = 5
        /**
         * Time between slides in milliseconds.
         */
        private const val HERO_AUTO_SCROLL_MS = 5000L
        /**
         * Banner heights in dp, scaled by display density in setHeroExpanded.
         */
        private const val HERO_COLLAPSED_DP = 380
        private const val HERO_EXPANDED_DP = 480

        // ---- Bottom bar (TvShowsClickListener types in brackets) ----

        /** Live TV [0]. */
        @JvmStatic fun onNavLiveTvClick(activity: TvShowsActivity, v: View) = activity.navigateToActivity(LiveTvActivity::class.java)
        /** Catch-up [1]. */
        @JvmStatic fun onNavCatchUpClick(activity: TvShowsActivity, v: View) = activity.navigateToActivity(CatchUpActivity::class.java)
        /** Favorites [2]. */
        @JvmStatic fun onNavFavoritesClick(activity: TvShowsActivity, v: View) = activity.navigateToActivity(FavoritesActivity::class.java)
        /** Home [3]. */
        @JvmStatic fun onNavHomeClick(activity: TvShowsActivity, v: View) = activity.navigateToActivity(HomeActivity::class.java)
        /** Movies [4]. */
        @JvmStatic fun onNavMoviesClick(activity: TvShowsActivity, v: View) = activity.navigateToActivity(MoviesActivity::class.java)
        /** Update [5]. */
        @JvmStatic fun onNavUpdateClick(activity: TvShowsActivity, v: View) = activity.navigateToActivity(UpdateActivity::class.java)
        /** Settings [6]. */
        @JvmStatic fun onBottomNavSettingsClicked(activity: TvShowsActivity, v: View) = activity.navigateToActivity(SettingsActivity::class.java)
        /** Search [7]: the in-page search modal. */
        @JvmStatic fun onNavSearchClick(activity: TvShowsActivity, v: View) = activity.showSearch()
        /** Multiview [8]. */
        @JvmStatic fun onNavMultiviewClick(activity: TvShowsActivity, v: View) = activity.navigateToActivity(MultiviewActivity::class.java)
        /** The search modal's close button [9]. */
        @JvmStatic fun onCloseSearchClick(activity: TvShowsActivity, v: View) = activity.closeSearch()
        /** Exit [10]. */
        @JvmStatic fun onNavExitClick(activity: TvShowsActivity, v: View) = AppExitManager.exitApp(activity)

        /** The header logo returns to Home. */
        @JvmStatic
        fun onBottomNavLogoClicked(v: View) {
            (v.context as? TvShowsActivity)?.navigateToActivity(HomeActivity::class.java)
        }

        /** Enter in the search field moves focus to the results. */
        @JvmStatic
        fun onSearchInputKey(activity: TvShowsActivity, view: View, keyCode: Int, event: KeyEvent): Boolean {
            // Only the key-down of Enter or D-pad center is consumed; every other key, key-ups
            // included, returns false so the field handles it.
            if (event.action != KeyEvent.ACTION_DOWN || (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != KeyEvent.KEYCODE_DPAD_CENTER)) return false
            activity.searchResultsRecyclerView?.requestFocus()
            return true
        }

        /**
         * SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may still leave it
         * hidden.
         */
        @JvmStatic
        fun onSearchRequested(activity: TvShowsActivity) {
            (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT)
        }

        // ---- Hero banner ----

        /**
         * Focus moving between Play and More Info briefly leaves both unfocused, so the banner
         * follows the buttons' focus after a short delay.
         */
        @JvmStatic
        fun heroExpansionFocusChange(activity: TvShowsActivity, v: View, hasFocus: Boolean) {
            // hasFocus is not used here; the delayed run reads both buttons' focus afterwards, so
            // moving from Play to More Info keeps the banner expanded.
            activity.heroBannerContainer.postDelayed(TvShowsRunnable(activity, 0), 100)
        }

        /** Expanded while a hero button has focus, collapsed otherwise. */
        @JvmStatic
        fun runHeroBannerExpansion(activity: TvShowsActivity) {
            // Focus leaving both buttons, for example for a genre row, collapses the banner and
            // restarts auto-scroll.
            activity.setHeroExpanded(activity.btnPlay.hasFocus() || activity.btnMoreInfo.hasFocus())
        }

        @JvmStatic
        fun onHeroAnimatorUpdate(activity: TvShowsActivity, animation: ValueAnimator) {
            // Writes each animated height into the live layout params; requestLayout is needed
            // before the new height shows.
            activity.heroBannerContainer.layoutParams.height = animation.animatedValue as Int
            activity.heroBannerContainer.requestLayout()
        }

        /**
         * Same height update, used for collapsing.
         */
        @JvmStatic
        fun heroCollapseUpdate(activity: TvShowsActivity, animation: ValueAnimator) = onHeroAnimatorUpdate(activity, animation)
    }

    /** Series of an M3U playlist; a card plays its stream. */
    class M3USeriesAdapter(
        private val channels: List<M3UChannel>,
        private val onClick: (M3UChannel) -> Unit
    ) : RecyclerView.Adapter<M3USeriesAdapter.ViewHolder>() {

        /**
         * Uses the same card layout and ids as the TMDB cards.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val poster: ImageView = view.findViewById(R.id.ivPoster)
            val title: TextView = view.findViewById(R.id.tvTitle)
            val rating: TextView = view.findViewById(R.id.tvRating)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_content_card, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The list is fixed when the adapter is made and never changes afterwards.
            val channel = channels[position]
            holder.title.text = channel.name
            // Playlist entries have no rating, so the rating view is hidden.
            holder.rating.visibility = View.GONE
            Glide.with(holder.itemView.context).load(channel.logo)
                .placeholder(R.drawable.placeholder_backdrop).error(R.drawable.placeholder_backdrop).into(holder.poster)
            // Set on every bind, so a recycled card's listener holds the channel it now shows.
            holder.itemView.setOnClickListener(ViewClickListener(27, this, channel))
            holder.itemView.onFocusChangeListener = FocusDispatchListener(2)
        }

        override fun getItemCount(): Int = channels.size

        companion object {
            @JvmStatic
            fun onItemClick(adapter: M3USeriesAdapter, channel: M3UChannel, v: View) = adapter.onClick(channel)

            @JvmStatic
            fun onCardFocusChange(v: View, hasFocus: Boolean) {
                val scale = if (hasFocus) 1.08f else 1.0f
                // The load shedder may apply the focus style itself; the scale animation runs only
                // when it returns false.
                if (!MiniPlayerNavigationLoadShedder.applyStyle(v, hasFocus, 1.08f, 8f, 8f, 4f, null, null)) {
                    v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
                }
                // The background is swapped in both cases.
                v.setBackgroundResource(if (hasFocus) R.drawable.card_3d_effect_focused else R.drawable.card_3d_effect)
            }
        }
    }

    /** Search results: series whose name holds the query. */
    class TvShowSearchAdapter(
        private val series: List<SeriesStream>,
        private val onClick: (SeriesStream) -> Unit
    ) : RecyclerView.Adapter<TvShowSearchAdapter.ViewHolder>() {

        /**
         * Uses the search-result row layout; the badge always reads SERIES.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.ivChannelIcon)
            val name: TextView = view.findViewById(R.id.tvChannelName)
            val badge: TextView = view.findViewById(R.id.tvLiveBadge)
            val arrow: ImageView? = view.findViewById(R.id.ivFocusArrow)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val show = series[position]
            holder.name.text = show.name
            holder.badge.text = "SERIES"
            holder.badge.setBackgroundColor(Color.parseColor("#8E24AA"))
            Glide.with(holder.itemView.context).load(show.cover).placeholder(R.drawable.logo).error(R.drawable.logo).into(holder.icon)
            // Set on every bind, so a recycled row reports the series it now shows.
            holder.itemView.setOnClickListener(ViewClickListener(28, this, show))
            holder.itemView.onFocusChangeListener = SearchAdapterFocusListener(holder.arrow, 3)
        }

        override fun getItemCount(): Int = series.size

        companion object {
            @JvmStatic
            fun onItemClick(adapter: TvShowSearchAdapter, series: SeriesStream, v: View) = adapter.onClick(series)

            @JvmStatic
            fun onFocusChange(arrow: ImageView?, view: View, hasFocus: Boolean) {
                val scale = if (hasFocus) 1.05f else 1.0f
                // Focused rows grow 5% at full alpha and unfocused rows dim to 70%, over 150 ms.
                view.animate().scaleX(scale).scaleY(scale).alpha(if (hasFocus) 1.0f else 0.7f).setDuration(150).start()
                // The arrow shows only on the focused row, and rows without one skip it.
                arrow?.animate()?.alpha(if (hasFocus) 1f else 0f)?.setDuration(150)?.start()
            }
        }
    }
}

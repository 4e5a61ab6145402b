package com.dorrorio.app

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MoviesActivity : AppCompatActivity() {

    private val heroCollapsedHeightDp: Int
    private val heroExpandedHeightDp: Int
    private var vodStreams: List<VodStream> = emptyList()
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null
    private lateinit var navHome: LinearLayout
    private lateinit var navMovies: LinearLayout
    private lateinit var navTvShows: LinearLayout
    private lateinit var navLiveTv: LinearLayout
    private lateinit var navCatchup: LinearLayout
    private lateinit var navFavorites: LinearLayout
    private lateinit var navMultiview: LinearLayout
    private lateinit var navSettings: LinearLayout
    private lateinit var navUpdate: LinearLayout
    
    private lateinit var heroViewPager: ViewPager2
    private lateinit var heroDotsContainer: LinearLayout
    private var heroBannerItems: List<HeroBannerItem> = emptyList()
    private var currentHeroIndex = 0
    private lateinit var heroBannerContainer: FrameLayout
    private lateinit var heroCollapsedContent: LinearLayout
    private lateinit var heroContentOverlay: LinearLayout
    private var isHeroExpanded = false
    private var searchResultsRecyclerView: RecyclerView? = null
    private lateinit var btnPlay: Button
    private lateinit var btnMoreInfo: Button

    private fun optimizeRecyclerView(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)
        recyclerView.setItemViewCacheSize(4)
        recyclerView.itemAnimator = null
        recyclerView.isNestedScrollingEnabled = false
        (recyclerView.layoutManager as? LinearLayoutManager)?.initialPrefetchItemCount = 6
    }

    private fun performMovieSearch(query: String, showToasts: Boolean = false) {
        // Queries shorter than 2 characters return without replacing the adapter, so earlier
        // results stay on screen.
        if (query.length < 2) {
            if (showToasts) {
                showToast("Type at least 2 characters")
            }
            return
        }
        // Case-insensitive substring match on the name, so "bat" matches "Batman Begins".
        val results = vodStreams.filter { it.name.contains(query, ignoreCase = true) }
        if (results.isEmpty()) {
            showToast("No movies found")
        }
        // The click handler closes search and detaches any active mini player first; a failed
        // detach is only logged, and the result still opens, off the main thread.
        searchResultsRecyclerView?.adapter = MovieSearchAdapter(results) { vod ->
            closeSearch()
            try {
                if (LiveMiniPlayerManager.isActive()) {
                    Log.d("MoviesActivity", "[CRASH_FIX] Detaching Live TV mini player before opening search result")
                    liveMiniPlayerController?.detach()
                }
            } catch (e: Exception) {
                Log.e("MoviesActivity", "[CRASH_FIX] Error detaching Live TV mini player: " + e.message)
            }
            lifecycleScope.launch(Dispatchers.IO) {
                openSearchResult(vod)
            }
        }
    }

    private fun playM3UMovie(movie: M3UChannel) {
        // Only the first 50 characters of the URL go to the log.
        Log.d("MoviesActivity", "[M3U] Playing movie: " + movie.name + ", URL: " + movie.streamUrl.take(50) + "...")
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("stream_url", movie.streamUrl)
        intent.putExtra("channel_name", movie.name)
        intent.putExtra("channel_logo", movie.logo)
        intent.putExtra("is_m3u", true)
        startActivity(intent)
    }

    private fun setupBottomNavigation() {
        val navItems = listOf(navHome, navMovies, navTvShows, navLiveTv, navCatchup, navFavorites, navMultiview, navSettings, navUpdate)
        navItems.forEach { nav ->
            // Enlarge the focused item slightly for D-pad navigation
            nav.setOnFocusChangeListener { view, hasFocus ->
                val scale = if (hasFocus) 1.1f else 1.0f
                view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
            }
            nav.setOnClickListener { view -> onBottomNavClick(navItems, nav, this, view) }
        }
        // Marks Movies as the current tab when the screen opens.
        navMovies.isActivated = true
    }

    private fun setupHeroBanner() {
        // With no items, nothing is built and auto-scroll never starts.
        if (heroBannerItems.isEmpty()) return
        heroDotsContainer.removeAllViews()
        // Sizes and margins are in pixels, and every dot shares this one params object.
        val dotParams = LinearLayout.LayoutParams(16, 16)
        dotParams.marginStart = 6
        dotParams.marginEnd = 6
        heroBannerItems.forEachIndexed { index, _ ->
            val dot = View(this)
            dot.layoutParams = dotParams
            dot.setBackgroundResource(if (index == 0) R.drawable.dot_active else R.drawable.dot_inactive)
            heroDotsContainer.addView(dot)
        }
        // Fields the banner item doesn't carry are passed as null or an empty list.
        val heroAdapter = HeroBannerAdapter { item ->
            val movie = TmdbMovie(
                item.id, item.title, null, item.description, item.posterPath, item.backdropPath,
                item.releaseDate, null, item.voteAverage, emptyList(), item.mediaType
            )
            showMovieDetails(movie)
        }
        heroAdapter.submitList(heroBannerItems)
        heroViewPager.adapter = heroAdapter
        // Keeps two pages on each side laid out, so auto-scroll doesn't show blank pages.
        heroViewPager.offscreenPageLimit = 2
        heroViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                currentHeroIndex = position
                updateHeroContent(position)
                updateDots(position)
            }
        })
        // The first page's content is filled directly; the dots were already built with index 0
        // active.
        updateHeroContent(0)
        startHeroAutoScroll()
    }

    private fun setupHeroBannerExpansion() {
        val density = resources.displayMetrics.density
        // Dp to pixels, truncated: 180 dp at density 2.0 gives 360 px, and at density 1.5 gives
        // 270 px.
        val collapsedHeight = (heroCollapsedHeightDp * density).toInt()
        val expandedHeight = (heroExpandedHeightDp * density).toInt()
        heroBannerContainer.layoutParams.height = collapsedHeight
        heroContentOverlay.visibility = View.GONE
        heroCollapsedContent.visibility = View.VISIBLE
        // ViewPager2's first child is its internal RecyclerView; making it and the pager
        // unfocusable keeps D-pad focus on the hero buttons instead of the pages.
        heroViewPager.getChildAt(0)?.let { child ->
            child.isFocusable = false
            child.isFocusableInTouchMode = false
            child.isNestedScrollingEnabled = false
        }
        heroViewPager.isFocusable = false
        heroViewPager.isFocusableInTouchMode = false
        // A failure while wiring the exit button is logged and does not stop the rest of the
        // setup.
        try {
            findViewById<View>(R.id.navExit)?.setOnClickListener { view -> onExitButtonClick(this, view) }
        } catch (e: Throwable) {
            Log.e("App", "Operation failed", e)
        }
        listOf(btnPlay, btnMoreInfo).forEach { button ->
            button.setOnFocusChangeListener { view, hasFocus ->
                onHeroFocusChanged(this, collapsedHeight, expandedHeight, view, hasFocus)
            }
        }
    }

    private fun setupRowPerformance(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    companion object {
        private fun onBottomNavClick(navItems: List<LinearLayout>, nav: LinearLayout, activity: MoviesActivity, view: View) {
            // All items are cleared first, so exactly one is activated after a click.
            navItems.forEach { it.isActivated = false }
            nav.isActivated = true
            when (nav.id) {
                R.id.navHome -> activity.navigateToActivity(HomeActivity::class.java)
                // This screen is already Movies, so there is nowhere to go.
                R.id.navMovies -> {}
                R.id.navTvShows -> activity.navigateToActivity(TvShowsActivity::class.java)
                R.id.navLiveTv -> activity.navigateToActivity(LiveTvActivity::class.java)
                R.id.navCatchup -> activity.navigateToActivity(CatchUpActivity::class.java)
                R.id.navFavorites -> activity.navigateToActivity(FavoritesActivity::class.java)
                R.id.navMultiview -> activity.navigateToActivity(MultiviewActivity::class.java)
                R.id.navSettings -> activity.navigateToActivity(SettingsActivity::class.java)
                R.id.navUpdate -> activity.navigateToActivity(UpdateActivity::class.java)
            }
        }
        private fun onExitButtonClick(activity: MoviesActivity, view: View) {
            Log.d("NavExit", "Exit button pressed — IMMEDIATE kill")
            AppExitManager.exitApp(activity)
        }
        private fun onHeroFocusChanged(activity: MoviesActivity, collapsedDp: Int, expandedDp: Int, view: View, hasFocus: Boolean) {
            // Moving focus between Play and More Info briefly leaves both unfocused, so the
            // collapse waits 100 ms and rechecks before shrinking the banner.
            if (hasFocus && !activity.isHeroExpanded) activity.expandHeroBanner(collapsedDp, expandedDp)
            else if (!hasFocus && activity.isHeroExpanded) activity.heroBannerContainer.postDelayed({ collapseIfNotFocused(activity, expandedDp, collapsedDp) }, 100)
        }
        private fun closeSearchOnClick(activity: MoviesActivity, view: View) {
            activity.closeSearch()
        }
        private fun collapseIfNotFocused(activity: MoviesActivity, expandedHeightDp: Int, collapsedHeightDp: Int) {
            if (!isHeroAreaFocused(activity)) {
                activity.collapseHeroBanner(expandedHeightDp, collapsedHeightDp)
            }
        }
        /**
         * Only the Play and More Info buttons count as the hero area; focus anywhere else lets the
         * banner collapse.
         */
        private fun isHeroAreaFocused(activity: MoviesActivity): Boolean = activity.btnPlay.hasFocus() || activity.btnMoreInfo.hasFocus()
        
        // Reads a four-digit year that follows an opening parenthesis, or 0 if none is found
        internal fun extractYear(releaseDate: String): Int {
            // "Heat (1995)" gives 1995, and "Heat 1995" gives 0 because there is no parenthesis.
            val regex = "\\((\\d{4})".toRegex()
            return regex.find(releaseDate)?.groupValues?.get(1)?.toIntOrNull() ?: 0
        }
    }

}

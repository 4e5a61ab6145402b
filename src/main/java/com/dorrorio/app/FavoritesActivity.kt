/*
 * Shows the user's saved favorites in a five-column grid that a filter row can narrow to Live TV,
 * movies or TV shows, with a side navigation bar that opens the app's other screens. onCreate
 * looks up the views, wires the navigation and filter listeners, fills the grid, and then attaches
 * the mini-player overlays and the exit prompt to the layout root. The companion functions change
 * currentFilter, restyle the chips with updateFilterUI and reload through loadFavorites, which
 * reads FavoritesManager each time. onResume reloads the list and the lifecycle callbacks pass
 * pause, resume and cleanup on to the overlay controllers.
 */
package com.dorrorio.app

import android.content.ComponentCallbacks2
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.util.GlideConfig

class FavoritesActivity : AppCompatActivity() {
    
    private lateinit var favoritesRecyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyState: LinearLayout
    private lateinit var emptyStateText: TextView
    private lateinit var btnFilterAll: Button
    private lateinit var btnFilterLiveTv: Button
    private lateinit var btnFilterMovies: Button
    private lateinit var btnFilterTvShows: Button
    
    private lateinit var adapter: FavoritesAdapter
    /**
     * Read by loadFavorites to choose the query and by updateFilterUI to choose the highlighted
     * chip; the companion filter handlers are the only code that changes it.
     */
    private var currentFilter: FavoriteType? = null // null = show all
    
    // Navigation views
    private lateinit var navHome: LinearLayout
    private lateinit var navMovies: LinearLayout
    private lateinit var navTvShows: LinearLayout
    private lateinit var navLiveTv: LinearLayout
    private lateinit var navFavorites: LinearLayout
    private lateinit var navMultiview: LinearLayout
    private lateinit var navCatchup: LinearLayout
    private lateinit var navSettings: LinearLayout
    private lateinit var navUpdate: LinearLayout
    
    /**
     * The three helpers below stay null until the end of onCreate, so every use goes through a
     * safe call.
     */
    private var miniPlayerController: MiniPlayerOverlayController? = null
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null
    private var exitConfirmHelper: ExitConfirmHelper? = null
    
    companion object {
        private const val TAG = "FavoritesActivity"

        /**
         * Called for nav items that gain or lose focus: the load shedder gets the first chance to
         * style the view, and the local scale animation runs only when applyStyle returns false.
         */
        @JvmStatic
        fun onNavFocusChange(view: View, hasFocus: Boolean) {
            // Skip the default scale animation when the load shedder handles the focus change
            if (!MiniPlayerNavigationLoadShedder.applyStyle(view, hasFocus, 1.1f, 8.0f, 8.0f, 4.0f, null, null)) {
                // Cancelling first stops an unfinished grow or shrink from fighting the new one
                // when focus moves quickly.
                view.animate().cancel()
                view.animate()
                    .scaleX(if (hasFocus) 1.1f else 1.0f)
                    .scaleY(if (hasFocus) 1.1f else 1.0f)
                    .setDuration(if (hasFocus) 200L else 150L)
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .start()
            }
        }

        /**
         * Marks only the clicked item as activated, then maps its id to a screen; Favorites and
         * any unknown id return before navigating, so the highlight still moves but no new screen
         * opens.
         */
        fun onNavItemClick(navItems: List<LinearLayout>, nav: LinearLayout, activity: FavoritesActivity, v: View) {
            navItems.forEach { it.isActivated = false }
            nav.isActivated = true
            val target: Class<*> = when (nav.id) {
                R.id.navHome -> HomeActivity::class.java
                R.id.navMovies -> MoviesActivity::class.java
                R.id.navTvShows -> TvShowsActivity::class.java
                R.id.navLiveTv -> LiveTvActivity::class.java
                R.id.navFavorites -> return // Already here
                R.id.navMultiview -> MultiviewActivity::class.java
                R.id.navCatchup -> CatchUpActivity::class.java
                R.id.navSettings -> SettingsActivity::class.java
                R.id.navUpdate -> UpdateActivity::class.java
                else -> return
            }
            activity.navigateToActivity(target)
        }

        /**
         * A lighter 1.05 scale for the filter chips, with no cancel before starting, so a newer
         * animation on the same view takes over the older one.
         */
        @JvmStatic
        fun onFilterFocusChange(view: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.05f else 1.0f
            view.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
        }

        /** The nav bar's Exit entry: exits the app immediately. */
        @JvmStatic
        fun onNavExitClick(activity: FavoritesActivity, v: View) {
            android.util.Log.d("NavExit", "Exit button pressed \u2014 IMMEDIATE kill")
            AppExitManager.exitApp(activity)
        }

        @JvmStatic
        fun onFilterAllClick(activity: FavoritesActivity, v: View) {
            // Each filter handler keeps this order: set the filter, restyle the chips, then
            // reload, because both later calls read currentFilter.
            activity.currentFilter = null
            activity.updateFilterUI()
            activity.loadFavorites()
        }

        @JvmStatic
        fun onFilterLiveTvClick(activity: FavoritesActivity, v: View) {
            activity.currentFilter = FavoriteType.LIVE_CHANNEL
            activity.updateFilterUI()
            activity.loadFavorites()
        }

        @JvmStatic
        fun onFilterMoviesClick(activity: FavoritesActivity, v: View) {
            activity.currentFilter = FavoriteType.MOVIE
            activity.updateFilterUI()
            activity.loadFavorites()
        }

        @JvmStatic
        fun onFilterTvShowsClick(activity: FavoritesActivity, v: View) {
            activity.currentFilter = FavoriteType.TV_SHOW
            activity.updateFilterUI()
            activity.loadFavorites()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Enable edge-to-edge display
        WindowCompat.setDecorFitsSystemWindows(window, false)
        
        // Hide system bars for immersive mode
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // Swipe-to-show makes hidden bars come back only briefly when the user swipes from an
        // edge.
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        
        setContentView(R.layout.activity_favorites)
        
        // initViews has to run first because the setup calls after it read the lateinit view
        // fields; loadFavorites runs again in onResume, so on first start the list loads twice.
        initViews()
        setupBottomNavigation()
        applyNavFocusSelectors()
        setupFilters()
        loadFavorites()
        
        // The overlays and exit prompt attach to the first child of the content frame, which
        // exists only after setContentView.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        miniPlayerController = MiniPlayerOverlayController(this, root)
        liveMiniPlayerController = LiveMiniPlayerOverlayController(this, root)
        exitConfirmHelper = ExitConfirmHelper(this, root, false)
    }
    
    private fun initViews() {
        favoritesRecyclerView = findViewById(R.id.favoritesRecyclerView)
        progressBar = findViewById(R.id.progressBar)
        emptyState = findViewById(R.id.emptyState)
        emptyStateText = findViewById(R.id.emptyStateText)
        btnFilterAll = findViewById(R.id.btnFilterAll)
        btnFilterLiveTv = findViewById(R.id.btnFilterLiveTv)
        btnFilterMovies = findViewById(R.id.btnFilterMovies)
        btnFilterTvShows = findViewById(R.id.btnFilterTvShows)
        
        // Navigation
        navHome = findViewById(R.id.navHome)
        navMovies = findViewById(R.id.navMovies)
        navTvShows = findViewById(R.id.navTvShows)
        navLiveTv = findViewById(R.id.navLiveTv)
        navFavorites = findViewById(R.id.navFavorites)
        navMultiview = findViewById(R.id.navMultiview)
        navCatchup = findViewById(R.id.navCatchup)
        navSettings = findViewById(R.id.navSettings)
        navUpdate = findViewById(R.id.navUpdate)
        
        // Setup RecyclerView as a 5-column grid
        favoritesRecyclerView.layoutManager = GridLayoutManager(this, 5)
        // Fixed size tells the RecyclerView that adapter changes do not resize the grid, so it
        // skips a full relayout on each update.
        favoritesRecyclerView.setHasFixedSize(true)
        favoritesRecyclerView.setItemViewCacheSize(20)
        
        // ⚡ PERFORMANCE: Increase RecycledViewPool to reduce view inflation
        val viewPool = androidx.recyclerview.widget.RecyclerView.RecycledViewPool()
        // Only view type 0 gets a pool of 20 here; any other view type keeps the pool's default
        // limit.
        viewPool.setMaxRecycledViews(0, 20)
        favoritesRecyclerView.setRecycledViewPool(viewPool)
        
        // ⚡ PERFORMANCE: Disable item animations
        favoritesRecyclerView.itemAnimator = null
        
        // ⚡ PERFORMANCE: Disable nested scrolling
        favoritesRecyclerView.isNestedScrollingEnabled = false
        
        // ⚡ PERFORMANCE: Increase prefetch count on GridLayoutManager for smoother scroll
        (favoritesRecyclerView.layoutManager as? GridLayoutManager)?.setInitialPrefetchItemCount(10)
        
        // ⚡ PERFORMANCE: Use a hardware layer while scrolling, none when idle
        favoritesRecyclerView.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            // The hardware layer is used only while dragging or settling and dropped on idle, so
            // the extra layer memory is not held while the grid is still.
            override fun onScrollStateChanged(recyclerView: androidx.recyclerview.widget.RecyclerView, newState: Int) {
                if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.setLayerType(android.view.View.LAYER_TYPE_NONE, null)
                } else if (newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_DRAGGING ||
                           newState == androidx.recyclerview.widget.RecyclerView.SCROLL_STATE_SETTLING) {
                    recyclerView.setLayerType(android.view.View.LAYER_TYPE_HARDWARE, null)
                }
            }
        })
        
        adapter = FavoritesAdapter(
            onItemClick = { item -> onFavoriteItemClick(item) },
            onDeleteClick = { item, position -> onDeleteFavorite(item, position) }
        )
        // Start with empty list to avoid showing old data
        adapter.submitList(emptyList())
        favoritesRecyclerView.adapter = adapter
    }
    
    /**
     * Queries by type when a filter is set and otherwise reads all favorites, then sorts newest
     * first: timestamps 100, 300 and 200 are shown as 300, 200, 100.
     */
    private fun loadFavorites() {
        val favorites = if (currentFilter != null) {
            FavoritesManager.getFavoritesByType(this, currentFilter!!)
        } else {
            FavoritesManager.getFavorites(this)
        }.sortedByDescending { it.addedTimestamp }
        
        // An empty result only changes visibility and does not submit the list, so the adapter
        // keeps what it held before, hidden behind the empty state.
        if (favorites.isEmpty()) {
            favoritesRecyclerView.visibility = View.GONE
            emptyState.visibility = View.VISIBLE
        } else {
            favoritesRecyclerView.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
            adapter.submitList(favorites)
        }
    }
    
    /**
     * Opens the saved item on the screen for its type; the Live TV mini player is hidden first,
     * and any error doing so is logged so the item still opens.
     */
    private fun onFavoriteItemClick(item: FavoriteItem) {
        // Detach the Live TV mini player before starting a new Activity
        try {
            if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
                android.util.Log.d(TAG, "[CRASH_FIX] Detaching Live TV mini player before opening favorite item")
                liveMiniPlayerController?.hideImmediate()
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "[CRASH_FIX] Error detaching Live TV mini player: ${e.message}")
        }
        
        val intent = when (item.type) {
            FavoriteType.LIVE_CHANNEL -> {
                // TV channels open on the Live TV page
                Intent(this, LiveTvActivity::class.java).apply {
                    // Live channels pass their id as the original string, while movies and shows
                    // below pass it as an Int.
                    putExtra("play_channel_id", item.id)
                    putExtra("play_channel_name", item.name)
                    putExtra("play_channel_logo", item.imageUrl)
                }
            }
            FavoriteType.MOVIE -> {
                Intent(this, DetailActivity::class.java).apply {
                    putExtra("content_type", "movie")
                    // An id that is not a whole number becomes 0: "123" is sent as 123 and "abc"
                    // as 0.
                    putExtra("stream_id", item.id.toIntOrNull() ?: 0)
                    putExtra("title", item.name)
                }
            }
            FavoriteType.TV_SHOW -> {
                Intent(this, DetailActivity::class.java).apply {
                    putExtra("content_type", "tv")
                    putExtra("series_id", item.id.toIntOrNull() ?: 0)
                    putExtra("title", item.name)
                }
            }
            else -> return
        }
        startActivity(intent)
    }
    
    /**
     * Deletes from storage first, then from the adapter at the given position, so the list and
     * storage both lose the item.
     */
    private fun onDeleteFavorite(item: FavoriteItem, position: Int) {
        // Remove from favorites
        FavoritesManager.removeFavorite(this, item.id, item.type)
        
        // Remove from the list
        adapter.removeItem(position)
        
        // Check if empty
        if (adapter.itemCount == 0) {
            favoritesRecyclerView.visibility = View.GONE
            emptyState.visibility = View.VISIBLE
        }
        
        Toast.makeText(this, getString(R.string.removed_from_favorites, item.name), Toast.LENGTH_SHORT).show()
    }
    
    private fun setupBottomNavigation() {
        // All nine nav items get the same focus and click listener classes; each click listener
        // receives the full list so one click can clear the activated flag on the others.
        val navItems = arrayOf(navHome, navMovies, navTvShows, navLiveTv, navFavorites, navMultiview, navCatchup, navSettings, navUpdate)
        
        navItems.toList().forEach { navItem ->
            navItem.onFocusChangeListener = FocusRouterListener(6)
            navItem.setOnClickListener(CatchUpClickListener(navItems.toList(), navItem, this, 2))
        }
        // Set Exit button click — exits the app immediately
        try {
            // The safe call leaves the exit button without a listener when the layout has no
            // navExit view, and any other error is logged instead of stopping setup.
            val exitBtn = findViewById<android.view.View>(R.id.navExit)
            exitBtn?.setOnClickListener(FavoritesClickListener(this, 0))
        } catch (t: Throwable) { android.util.Log.e("App", "Operation failed", t) }

        
        // Set Favorites as active
        navFavorites.isActivated = true
    }
    
    /**
     * Pauses both mini-player overlays before leaving; the flags reuse an existing instance of the
     * target screen and clear what sits above it, and finish removes this screen. An exception is
     * logged and the user stays here.
     */
    private fun navigateToActivity(activityClass: Class<*>) {
        try {
            miniPlayerController?.onHostPause()
            liveMiniPlayerController?.onHostPause()
            val intent = Intent(this, activityClass)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Navigation error: ${e.message}", e)
        }
    }
    
    private fun setupFilters() {
        // Focus listeners for filter buttons
        val filterButtons = arrayOf(btnFilterAll, btnFilterLiveTv, btnFilterMovies, btnFilterTvShows)
        // The four chips share one focus listener class and each gets its own click listener.
        filterButtons.forEach { button ->
            button.onFocusChangeListener = FocusRouterListener(7)
        }
        
        btnFilterAll.setOnClickListener(FavoritesClickListener(this, 1))
        btnFilterLiveTv.setOnClickListener(FavoritesClickListener(this, 2))
        btnFilterMovies.setOnClickListener(FavoritesClickListener(this, 3))
        btnFilterTvShows.setOnClickListener(FavoritesClickListener(this, 4))
    }
    
    /**
     * Resets all four chips to the normal look and then marks only the one matching currentFilter;
     * if no branch matches, the function returns and every chip stays normal.
     */
    private fun updateFilterUI() {
        // Reset all
        btnFilterAll.setBackgroundResource(R.drawable.category_chip_normal)
        btnFilterAll.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        btnFilterLiveTv.setBackgroundResource(R.drawable.category_chip_normal)
        btnFilterLiveTv.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        btnFilterMovies.setBackgroundResource(R.drawable.category_chip_normal)
        btnFilterMovies.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        btnFilterTvShows.setBackgroundResource(R.drawable.category_chip_normal)
        btnFilterTvShows.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        
        // Set active
        val activeButton = when (currentFilter) {
            null -> btnFilterAll
            FavoriteType.LIVE_CHANNEL -> btnFilterLiveTv
            FavoriteType.MOVIE -> btnFilterMovies
            FavoriteType.TV_SHOW -> btnFilterTvShows
            else -> return
        }
        activeButton.setBackgroundResource(R.drawable.category_chip_active)
        activeButton.setTextColor(ContextCompat.getColor(this, R.color.text_primary))
    }
    
    private fun applyNavFocusSelectors() {
        val navIds = listOf(
            R.id.navHome, R.id.navMovies, R.id.navTvShows, R.id.navLiveTv,
            R.id.navCatchup, R.id.navFavorites, R.id.navSettings, R.id.navUpdate
        )
        // mapNotNull skips any id missing from the layout, and turning off focus in touch mode
        // means a tap does not also leave the item focused.
        navIds.mapNotNull { findViewById<android.view.View>(it) }.forEach { view ->
            view.setBackgroundResource(R.drawable.nav_button_focus_selector)
            view.isFocusable = true
            view.isFocusableInTouchMode = false
        }
    }
    
    override fun onResume() {
        super.onResume()
        // Reloading here picks up favorites added or removed on other screens while this one was
        // in the background.
        loadFavorites()
        miniPlayerController?.onHostResume()
        liveMiniPlayerController?.onHostResume()
    }

    override fun onPause() {
        super.onPause()
        miniPlayerController?.onHostPause()
        liveMiniPlayerController?.onHostPause()
        // Hiding the exit prompt on pause means it is not still open when the user comes back.
        exitConfirmHelper?.hideExitModal()
    }
    
    override fun onDestroy() {
        super.onDestroy()
        miniPlayerController?.cleanup()
        liveMiniPlayerController?.cleanup()
        // Releases the overlays and exit helper that onCreate created.
        exitConfirmHelper?.release()
    }
    
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Passes every key straight to the default handling.
        return super.onKeyDown(keyCode, event)
    }
    
    
    
    /**
     * Releases image memory according to the trim level.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        
        // The two most severe levels clear Glide's memory cache and the app's own cache; the four
        // moderate levels let Glide trim by level; any other level, such as
        // TRIM_MEMORY_BACKGROUND, does nothing here.
        when (level) {
            // ✅ CRITICAL / COMPLETE: clear image caches
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL,
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {
                Glide.get(this).clearMemory()
                GlideConfig.clearMemoryCache(this, severe = true)
            }
            
            // ✅ Other handled levels: trim Glide memory
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,
            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {
                Glide.get(this).trimMemory(level)
            }
        }
    }

    
    // ========== FIRESTICK EXIT GUARD ==========
    override fun onUserLeaveHint() {
        // Called when the user leaves through something like the Home key; a failure in the guard
        // is logged so it cannot stop the activity from leaving.
        super.onUserLeaveHint()
        try {
            com.dorrorio.app.selfhealing.FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) { android.util.Log.e("App", "Operation failed", e) }
    }
}

/*
 * Runs the movies screen, driven by D-pad keys as well as touch. It shows a hero carousel that
 * collapses, expands and advances on its own, a 3D trending carousel, twenty horizontal genre
 * rows, a search overlay and two navigation bars. A chosen movie goes to DetailActivity or
 * PlayerActivity. onCreate checks the license, inflates the layout, binds views and wires
 * navigation and hero focus, then loads content by one of two paths: M3U logins fill the trending
 * row straight from M3UDataManager, and other logins fetch VOD stream lists per assignment on an
 * IO coroutine, then request every TMDB row in parallel and render the rows on the main thread.
 * The merged list in vodStreams is shared state: search filters it, and showMovieDetails matches a
 * TMDB title against it to pick a stream id and the credentials of the assignment that supplied
 * it. isHeroExpanded and currentHeroIndex are shared by the focus listeners, key handling, the
 * page callback and the auto-scroll runnable.
 */
package com.dorrorio.app

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.player.NavigationPerformanceGuard
import com.dorrorio.app.player.VlcPlayerManager
import com.dorrorio.app.selfhealing.CardRowTransitionEngine
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.util.GlideConfig
import com.dorrorio.app.util.LifecycleAwareHandler
import com.dorrorio.app.util.VodConfig
import com.dorrorio.app.util.createMainThreadHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MoviesActivity : AppCompatActivity() {
    
    /**
     * Both API clients are created in onCreate only after the license check passes and before any
     * loading starts, so every loader can assume they are set.
     */
    private lateinit var apiClient: XtreamApiClient
    private lateinit var prefs: SharedPreferences
    /**
     * The overlay controllers and the exit helper are created late inside onCreate's try block. A
     * license redirect or an earlier failure leaves them null, and every lifecycle callback
     * reaches them through ?. so the callbacks then do nothing.
     */
    private var miniPlayerController: MiniPlayerOverlayController? = null
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null
    private var exitConfirmHelper: ExitConfirmHelper? = null
    /**
     * Internal rather than private, so code outside this class that is handed the activity can
     * reach the TMDB client.
     */
    internal lateinit var tmdbApiClient: TmdbApiClient

    private lateinit var headerLogo: ImageView

    // Navigation
    private lateinit var navHome: LinearLayout
    /**
     * Bound in initViews. Their click and focus listeners come from setupBottomNavigation, which
     * runs after setupNavTargets and so replaces that method's listeners on any view both of them
     * touch.
     */
    private lateinit var navLiveTv: LinearLayout
    private lateinit var navMovies: LinearLayout
    private lateinit var navTvShows: LinearLayout
    private lateinit var navCatchup: LinearLayout
    private lateinit var navFavorites: LinearLayout
    private lateinit var navMultiview: LinearLayout
    private lateinit var navSearch: LinearLayout
    private lateinit var navSettings: LinearLayout
    private lateinit var navUpdate: LinearLayout

    // Search
    private var searchModal: FrameLayout? = null
    /**
     * Nullable and looked up in onCreate after initViews, so every use goes through ?. and a
     * layout without the search modal just turns search off.
     */
    private var searchInput: EditText? = null
    private var searchResultsRecyclerView: RecyclerView? = null
    
    // Hero Banner
    private lateinit var heroBannerContainer: FrameLayout
    private lateinit var heroViewPager: ViewPager2
    private lateinit var heroDotsContainer: LinearLayout
    private lateinit var heroProgress: ProgressBar
    private lateinit var heroTitle: TextView
    private lateinit var heroYear: TextView
    private lateinit var heroRating: TextView
    private lateinit var heroContentType: TextView
    private lateinit var heroDuration: TextView
    private lateinit var heroDescription: TextView
    private lateinit var heroGradientOverlay: View
    private lateinit var heroContentOverlay: LinearLayout
    private lateinit var heroMetaContainer: LinearLayout
    private lateinit var heroCollapsedContent: LinearLayout
    private lateinit var heroCollapsedTitle: TextView
    private lateinit var heroCollapsedMeta: TextView
    private lateinit var btnPlay: Button
    private lateinit var btnMoreInfo: Button
    
    // Hero Banner Animation - Shrink/Expand on Scroll
    private lateinit var mainScrollView: ScrollView
    /**
     * Starts false to match the collapsed height that setupHeroBannerExpansion sets.
     * collapseHeroBanner and expandHeroBanner check it first, so a repeated focus event cannot
     * start a second height animation in the same direction.
     */
    private var isHeroExpanded: Boolean = false
    /**
     * Written by the page callback, the D-pad handler and the auto-scroll runnable. Each of them
     * moves the pager from this value, so all three have to keep it equal to the page actually
     * shown.
     */
    private var currentHeroIndex: Int = 0

    // Optional in the layout, so these may stay null
    internal var carousel3DView: Carousel3DView? = null
    internal var carouselSection: View? = null

    /**
     * The static helpers take the activity as an argument. Because they are declared inside the
     * class, they can still read and call its private members.
     */
    companion object {
        private const val TAG = "MoviesActivity"

        /**
         * Clearing isActivated on every item before setting the clicked one leaves exactly one
         * item activated. The Movies branch does nothing because this screen is already showing.
         * Every other branch goes through navigateToActivity, which finishes this activity.
         */
        fun onBottomNavItemClicked(navItems: List<LinearLayout>, nav: LinearLayout, activity: MoviesActivity, view: View) {
            navItems.forEach { it.isActivated = false }
            nav.isActivated = true
            when (nav.id) {
                R.id.navHome -> activity.navigateToActivity(HomeActivity::class.java)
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
        /**
         * Wired to the navExit view in setupHeroBannerExpansion. It hands the exit straight to
         * AppExitManager with no confirmation step.
         */
        private fun onExitButtonClick(activity: MoviesActivity, view: View) {
            Log.d("NavExit", "Exit button pressed — IMMEDIATE kill")
            AppExitManager.exitApp(activity)
        }
        /**
         * The collapsedDp and expandedDp values passed in are already pixel heights. Collapsing
         * waits 100 ms so focus can settle. When focus moves from Play to More Info, Play's loss
         * posts the delayed check and More Info's gain changes nothing, because the banner is
         * already expanded. 100 ms later More Info has focus, so the banner stays expanded instead
         * of flickering through a collapse and an expand.
         */
        @JvmStatic
        fun onHeroBannerFocusChanged(activity: MoviesActivity, collapsedDp: Int, expandedDp: Int, view: View, hasFocus: Boolean) {
            if (hasFocus && !activity.isHeroExpanded) activity.expandHeroBanner(collapsedDp, expandedDp)
            else if (!hasFocus && activity.isHeroExpanded) activity.heroBannerContainer.postDelayed({ collapseIfNotFocused(activity, expandedDp, collapsedDp) }, 100)
        }
        @JvmStatic
        fun onCloseSearchClick(activity: MoviesActivity, view: View) {
            activity.closeSearch()
        }
        /**
         * Arguments go to collapseHeroBanner as the from-height and then the to-height, so
         * expanded comes first here.
         */
        private fun collapseIfNotFocused(activity: MoviesActivity, expandedHeightDp: Int, collapsedHeightDp: Int) {
            if (!isHeroAreaFocused(activity)) {
                activity.collapseHeroBanner(expandedHeightDp, collapsedHeightDp)
            }
        }
        /**
         * Only the two buttons count as the hero area. Focus anywhere else, including other views
         * inside the banner, lets the banner collapse.
         */
        private fun isHeroAreaFocused(activity: MoviesActivity): Boolean = activity.btnPlay.hasFocus() || activity.btnMoreInfo.hasFocus()
        
        // Reads a four-digit year that follows an opening parenthesis, or 0 if none is found
        internal fun extractYear(releaseDate: String): Int {
            // "Heat (1995)" gives 1995 and "Heat 1995" gives 0, because the year must directly
            // follow "(". Only the first match is read.
            val regex = "\\((\\d{4})".toRegex()
            return regex.find(releaseDate)?.groupValues?.get(1)?.toIntOrNull() ?: 0
        }

        /**
         * Scales to 1.1 over 150 ms on focus and back to 1.0 on loss. Unlike the listener
         * installed in setupNavTargets, it never consults MiniPlayerNavigationLoadShedder.
         */
        @JvmStatic
        fun onBottomNavFocusChanged(view: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.1f else 1.0f
            view.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }

        /**
         * Consumes only key-down of Enter or Select, so the EditText does not act on those keys
         * itself. Searching already happens in the text watcher. Key-up events and all other keys
         * return false and reach the default handling.
         */
        @JvmStatic
        fun onSearchInputKey(activity: MoviesActivity, view: View, keyCode: Int, event: KeyEvent): Boolean =
            if (event.action == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BUTTON_SELECT)) {
                true
            } else false

        /** The header's search entry: Home's search screen opens on top of this one. */
        @JvmStatic
        fun onSearchNavClick(activity: MoviesActivity, view: View) {
            activity.startActivity(Intent(activity, HomeActivity::class.java).putExtra("open_search", true))
        }

        /**
         * Changing layoutParams.height does not trigger a layout pass by itself, so requestLayout
         * is needed on every frame for the banner to actually resize.
         */
        @JvmStatic
        fun onHeroBannerAnimated(activity: MoviesActivity, animator: ValueAnimator) {
            val params = activity.heroBannerContainer.layoutParams
            params.height = animator.animatedValue as Int
            activity.heroBannerContainer.requestLayout()
        }

        /**
         * expandHeroBanner registers this alias and collapseHeroBanner registers
         * onHeroBannerAnimated. Both resize the banner in the same way.
         */
        @JvmStatic
        fun onHeroBannerAnimationUpdate(activity: MoviesActivity, animator: ValueAnimator) = onHeroBannerAnimated(activity, animator)

        /** Expands a collapsed hero banner, or collapses an expanded one. */
        @JvmStatic
        fun onHeroBannerToggleClick(activity: MoviesActivity, view: View) {
            // At density 2.0 the 126 dp and 400 dp constants become 252 px and 800 px, the same
            // pixel values setupHeroBannerExpansion computes for the focus listeners.
            val density = activity.resources.displayMetrics.density
            val collapsedHeight = (activity.heroCollapsedHeightDp * density).toInt()
            val expandedHeight = (activity.heroExpandedHeightDp * density).toInt()
            if (activity.isHeroExpanded) activity.collapseHeroBanner(expandedHeight, collapsedHeight)
            else activity.expandHeroBanner(collapsedHeight, expandedHeight)
        }

        /** Shows the hero slide at [position]; [previousPosition] is the slide it replaces. */
        @JvmStatic
        fun onHeroBannerPageSelected(activity: MoviesActivity, position: Int, previousPosition: Int) {
            // The index is stored before the views are refreshed, so the auto-scroll runnable and
            // the D-pad handler continue from the page now showing, whether a swipe, a key or the
            // runnable changed it.
            activity.currentHeroIndex = position
            activity.updateHeroContent(position)
            activity.updateDots(position)
        }

        /** Brings up the keyboard for the search field once the search modal is showing. */
        @JvmStatic
        fun openSearch(activity: MoviesActivity) = activity.showSearchKeyboard(activity)
    }

    // The hero banner collapses to this height in dp while scrolling.
    private val heroCollapsedHeightDp = 126
    
    // Fully expanded hero banner height in dp.
    private val heroExpandedHeightDp = 400
    
    // Animator for smooth hero height transitions
    private var heroHeightAnimator: ValueAnimator? = null
    
    // Handler/runnable/delay for hero auto-scroll
    private val heroHandler = LifecycleAwareHandler(this)
    /**
     * Both the first post from startHeroAutoScroll and each repost from the runnable wait this
     * long, so slides change every 5 s while the banner is collapsed.
     */
    private val heroAutoScrollDelay = 5000L
    /**
     * Advances one slide and wraps around: with 5 items, index 4 becomes (4 + 1) % 5 = 0, so the
     * pager animates back to the first slide.
     */
    private val heroRunnable = object : Runnable {
        override fun run() {
            // While the banner is expanded, or before any items arrive, the runnable exits without
            // reposting, which stops the cycle. collapseHeroBanner and setupHeroBanner restart it
            // through startHeroAutoScroll.
            if (heroBannerItems.isNotEmpty() && !isHeroExpanded) {
                currentHeroIndex = (currentHeroIndex + 1) % heroBannerItems.size
                heroViewPager.setCurrentItem(currentHeroIndex, true)
                heroHandler.postDelayed(this, heroAutoScrollDelay)
            }
        }
    }

    /**
     * Each row has three views: a container, shown only once the row has movies; a progress bar,
     * hidden as soon as the row's result arrives even if it is empty; and a RecyclerView that
     * receives the adapter. They are internal so code handed the activity can reach them.
     */
    internal lateinit var trendingMoviesContainer: LinearLayout
    internal lateinit var trendingMoviesProgress: ProgressBar
    private lateinit var trendingMoviesRecyclerView: RecyclerView

    internal lateinit var newReleaseRecyclerView: RecyclerView
    internal lateinit var newReleaseProgress: ProgressBar
    internal lateinit var newReleaseContainer: LinearLayout

    internal lateinit var fourKMoviesRecyclerView: RecyclerView
    internal lateinit var fourKMoviesProgress: ProgressBar
    internal lateinit var fourKMoviesContainer: LinearLayout

    internal lateinit var actionMoviesRecyclerView: RecyclerView
    internal lateinit var actionMoviesProgress: ProgressBar
    internal lateinit var actionMoviesContainer: LinearLayout

    internal lateinit var adventureMoviesRecyclerView: RecyclerView
    internal lateinit var adventureMoviesProgress: ProgressBar
    internal lateinit var adventureMoviesContainer: LinearLayout

    internal lateinit var romanceMoviesRecyclerView: RecyclerView
    internal lateinit var romanceMoviesProgress: ProgressBar
    internal lateinit var romanceMoviesContainer: LinearLayout

    internal lateinit var comedyMoviesRecyclerView: RecyclerView
    internal lateinit var comedyMoviesProgress: ProgressBar
    internal lateinit var comedyMoviesContainer: LinearLayout

    internal lateinit var crimeMoviesRecyclerView: RecyclerView
    internal lateinit var crimeMoviesProgress: ProgressBar
    internal lateinit var crimeMoviesContainer: LinearLayout

    internal lateinit var dramaMoviesRecyclerView: RecyclerView
    internal lateinit var dramaMoviesProgress: ProgressBar
    internal lateinit var dramaMoviesContainer: LinearLayout

    internal lateinit var historyMoviesRecyclerView: RecyclerView
    internal lateinit var historyMoviesProgress: ProgressBar
    internal lateinit var historyMoviesContainer: LinearLayout

    internal lateinit var fantasyMoviesRecyclerView: RecyclerView
    internal lateinit var fantasyMoviesProgress: ProgressBar
    internal lateinit var fantasyMoviesContainer: LinearLayout

    internal lateinit var animationMoviesRecyclerView: RecyclerView
    internal lateinit var animationMoviesProgress: ProgressBar
    internal lateinit var animationMoviesContainer: LinearLayout

    internal lateinit var disneyMoviesRecyclerView: RecyclerView
    internal lateinit var disneyMoviesProgress: ProgressBar
    internal lateinit var disneyMoviesContainer: LinearLayout

    internal lateinit var documentaryMoviesRecyclerView: RecyclerView
    internal lateinit var documentaryMoviesProgress: ProgressBar
    internal lateinit var documentaryMoviesContainer: LinearLayout

    internal lateinit var familyMoviesRecyclerView: RecyclerView
    internal lateinit var familyMoviesProgress: ProgressBar
    internal lateinit var familyMoviesContainer: LinearLayout

    internal lateinit var horrorMoviesRecyclerView: RecyclerView
    internal lateinit var horrorMoviesProgress: ProgressBar
    internal lateinit var horrorMoviesContainer: LinearLayout

    internal lateinit var mysteryMoviesRecyclerView: RecyclerView
    internal lateinit var mysteryMoviesProgress: ProgressBar
    internal lateinit var mysteryMoviesContainer: LinearLayout

    internal lateinit var scifiMoviesRecyclerView: RecyclerView
    internal lateinit var scifiMoviesProgress: ProgressBar
    internal lateinit var scifiMoviesContainer: LinearLayout

    internal lateinit var thrillerMoviesRecyclerView: RecyclerView
    internal lateinit var thrillerMoviesProgress: ProgressBar
    internal lateinit var thrillerMoviesContainer: LinearLayout

    internal lateinit var warMoviesRecyclerView: RecyclerView
    internal lateinit var warMoviesProgress: ProgressBar
    internal lateinit var warMoviesContainer: LinearLayout

    internal lateinit var westernMoviesRecyclerView: RecyclerView
    internal lateinit var westernMoviesProgress: ProgressBar
    internal lateinit var westernMoviesContainer: LinearLayout

    /**
     * Always replaced as a whole list, never changed in place. loadGenreRows writes it from an IO
     * coroutine and loadM3UContent from the main thread. Search and title matching read it on the
     * main thread. Until loading ends it is empty, so search finds nothing and showMovieDetails
     * opens details with stream id 0.
     */
    private var vodStreams: List<VodStream> = emptyList()
    /**
     * Set on an IO thread in loadHeroBanner before showHeroBanner runs on the main thread. The
     * runnable and the D-pad handler read its size as their index bound.
     */
    private var heroBannerItems: List<HeroBannerItem> = emptyList()
    /**
     * Filled only on the M3U path, keyed by the index that indexOf finds for each channel.
     */
    private var m3uStreamUrls = emptyMap<Int, String>()

    /**
     * findViewById results are assigned to non-null lateinit fields, so a missing id throws at
     * that assignment and onCreate's catch closes the screen. The layoutManager must be set on
     * each row before optimizeRecyclerView, because that method reaches the LinearLayoutManager
     * through a safe cast and would otherwise skip setting the prefetch count.
     */
    private fun initViews() {
        // Header
        headerLogo = findViewById(R.id.headerLogo)
        navSearch = findViewById(R.id.navSearch)

        // Hero Banner
        heroBannerContainer = findViewById(R.id.heroBannerContainer)
        heroViewPager = findViewById(R.id.heroViewPager)
        heroDotsContainer = findViewById(R.id.heroDotsContainer)
        heroTitle = findViewById(R.id.heroTitle)
        heroDescription = findViewById(R.id.heroDescription)
        btnPlay = findViewById(R.id.btnPlay)
        btnMoreInfo = findViewById(R.id.btnMoreInfo)
        heroProgress = findViewById(R.id.heroProgress)
        heroContentOverlay = findViewById(R.id.heroContentOverlay)
        heroCollapsedContent = findViewById(R.id.heroCollapsedContent)
        heroCollapsedTitle = findViewById(R.id.heroCollapsedTitle)
        heroCollapsedMeta = findViewById(R.id.heroCollapsedMeta)
        heroContentType = findViewById(R.id.heroContentType)
        heroMetaContainer = findViewById(R.id.heroMetaContainer)
        heroYear = findViewById(R.id.heroYear)
        heroRating = findViewById(R.id.heroRating)
        heroDuration = findViewById(R.id.heroDuration)
        heroGradientOverlay = findViewById(R.id.heroGradientOverlay)

        // Main Scroll View
        mainScrollView = findViewById(R.id.mainScrollView)

        // ===== Trending Movies Section =====
        trendingMoviesContainer = findViewById(R.id.trendingMoviesContainer)
        trendingMoviesRecyclerView = findViewById(R.id.trendingMoviesRecyclerView)
        trendingMoviesProgress = findViewById(R.id.trendingMoviesProgress)
        trendingMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Own view pool, caching up to 30 views of type 0
        trendingMoviesRecyclerView.setRecycledViewPool(RecyclerView.RecycledViewPool().apply { setMaxRecycledViews(0, 30) })
        optimizeRecyclerView(trendingMoviesRecyclerView)
        setupRowPerformance(trendingMoviesRecyclerView)
        // The "movies_trending" key is the same one onResume passes to onActivityResumed.
        // onDestroy's unregisterAll removes the registration.
        CardRowTransitionEngine.registerRow("movies_trending", trendingMoviesRecyclerView)

        // 3D Carousel View
        carouselSection = findViewById(R.id.carouselSection)
        // Both stay null when the layout lacks them; the Trending branch of renderGenreRow then
        // shows nothing.
        carousel3DView = findViewById(R.id.carousel3DView)

        // Set section title for Movies carousel
        val carouselTitle = findViewById<TextView?>(R.id.carouselSectionTitle)
        // The title view is looked up as nullable, so a layout without it skips the title.
        carouselTitle?.text = "\ud83c\udfac Trending Movies"

        // ===== NEW RELEASE Section =====
        newReleaseContainer = findViewById(R.id.newReleaseContainer)
        newReleaseRecyclerView = findViewById(R.id.newReleaseRecyclerView)
        newReleaseProgress = findViewById(R.id.newReleaseProgress)
        newReleaseRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Every genre row from here on gets the same DorroRioApplication.sharedViewPool object, so
        // a card scrolled out of one row can be reused by another. RecyclerView matches pooled
        // views only by view type. Adapters on rows that share this pool must therefore give the
        // same view type only to views of the same kind, or a reused view will not fit the row
        // that takes it.
        newReleaseRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(newReleaseRecyclerView)
        setupRowPerformance(newReleaseRecyclerView)

        // ===== ACTION Movies Section =====
        actionMoviesContainer = findViewById(R.id.actionMoviesContainer)
        actionMoviesRecyclerView = findViewById(R.id.actionMoviesRecyclerView)
        actionMoviesProgress = findViewById(R.id.actionMoviesProgress)
        actionMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        actionMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(actionMoviesRecyclerView)
        setupRowPerformance(actionMoviesRecyclerView)

        // ===== ADVENTURE Movies Section =====
        adventureMoviesContainer = findViewById(R.id.adventureMoviesContainer)
        adventureMoviesRecyclerView = findViewById(R.id.adventureMoviesRecyclerView)
        adventureMoviesProgress = findViewById(R.id.adventureMoviesProgress)
        adventureMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        adventureMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(adventureMoviesRecyclerView)
        setupRowPerformance(adventureMoviesRecyclerView)

        // ===== ANIMATION Movies Section =====
        animationMoviesContainer = findViewById(R.id.animationMoviesContainer)
        animationMoviesRecyclerView = findViewById(R.id.animationMoviesRecyclerView)
        animationMoviesProgress = findViewById(R.id.animationMoviesProgress)
        animationMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        animationMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(animationMoviesRecyclerView)
        setupRowPerformance(animationMoviesRecyclerView)

        // ===== COMEDY Movies Section =====
        comedyMoviesContainer = findViewById(R.id.comedyMoviesContainer)
        comedyMoviesRecyclerView = findViewById(R.id.comedyMoviesRecyclerView)
        comedyMoviesProgress = findViewById(R.id.comedyMoviesProgress)
        comedyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        comedyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(comedyMoviesRecyclerView)
        setupRowPerformance(comedyMoviesRecyclerView)

        // ===== CRIME Movies Section =====
        crimeMoviesContainer = findViewById(R.id.crimeMoviesContainer)
        crimeMoviesRecyclerView = findViewById(R.id.crimeMoviesRecyclerView)
        crimeMoviesProgress = findViewById(R.id.crimeMoviesProgress)
        crimeMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        crimeMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(crimeMoviesRecyclerView)
        setupRowPerformance(crimeMoviesRecyclerView)

        // ===== DISNEY Movies Section =====
        disneyMoviesContainer = findViewById(R.id.disneyMoviesContainer)
        disneyMoviesRecyclerView = findViewById(R.id.disneyMoviesRecyclerView)
        disneyMoviesProgress = findViewById(R.id.disneyMoviesProgress)
        disneyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        disneyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(disneyMoviesRecyclerView)
        setupRowPerformance(disneyMoviesRecyclerView)

        // ===== DOCUMENTARY Movies Section =====
        documentaryMoviesContainer = findViewById(R.id.documentaryMoviesContainer)
        documentaryMoviesRecyclerView = findViewById(R.id.documentaryMoviesRecyclerView)
        documentaryMoviesProgress = findViewById(R.id.documentaryMoviesProgress)
        documentaryMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        documentaryMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(documentaryMoviesRecyclerView)
        setupRowPerformance(documentaryMoviesRecyclerView)

        // ===== DRAMA Movies Section =====
        dramaMoviesContainer = findViewById(R.id.dramaMoviesContainer)
        dramaMoviesRecyclerView = findViewById(R.id.dramaMoviesRecyclerView)
        dramaMoviesProgress = findViewById(R.id.dramaMoviesProgress)
        dramaMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        dramaMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(dramaMoviesRecyclerView)
        setupRowPerformance(dramaMoviesRecyclerView)

        // ===== FAMILY Movies Section =====
        familyMoviesContainer = findViewById(R.id.familyMoviesContainer)
        familyMoviesRecyclerView = findViewById(R.id.familyMoviesRecyclerView)
        familyMoviesProgress = findViewById(R.id.familyMoviesProgress)
        familyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        familyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(familyMoviesRecyclerView)
        setupRowPerformance(familyMoviesRecyclerView)

        // ===== FANTASY Movies Section =====
        fantasyMoviesContainer = findViewById(R.id.fantasyMoviesContainer)
        fantasyMoviesRecyclerView = findViewById(R.id.fantasyMoviesRecyclerView)
        fantasyMoviesProgress = findViewById(R.id.fantasyMoviesProgress)
        fantasyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        fantasyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(fantasyMoviesRecyclerView)
        setupRowPerformance(fantasyMoviesRecyclerView)

        // ===== HISTORY Movies Section =====
        historyMoviesContainer = findViewById(R.id.historyMoviesContainer)
        historyMoviesRecyclerView = findViewById(R.id.historyMoviesRecyclerView)
        historyMoviesProgress = findViewById(R.id.historyMoviesProgress)
        historyMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        historyMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(historyMoviesRecyclerView)
        setupRowPerformance(historyMoviesRecyclerView)

        // ===== HORROR Movies Section =====
        horrorMoviesContainer = findViewById(R.id.horrorMoviesContainer)
        horrorMoviesRecyclerView = findViewById(R.id.horrorMoviesRecyclerView)
        horrorMoviesProgress = findViewById(R.id.horrorMoviesProgress)
        horrorMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        horrorMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(horrorMoviesRecyclerView)
        setupRowPerformance(horrorMoviesRecyclerView)

        // ===== MYSTERY Movies Section =====
        mysteryMoviesContainer = findViewById(R.id.mysteryMoviesContainer)
        mysteryMoviesRecyclerView = findViewById(R.id.mysteryMoviesRecyclerView)
        mysteryMoviesProgress = findViewById(R.id.mysteryMoviesProgress)
        mysteryMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        mysteryMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(mysteryMoviesRecyclerView)
        setupRowPerformance(mysteryMoviesRecyclerView)

        // ===== ROMANCE Movies Section =====
        romanceMoviesContainer = findViewById(R.id.romanceMoviesContainer)
        romanceMoviesRecyclerView = findViewById(R.id.romanceMoviesRecyclerView)
        romanceMoviesProgress = findViewById(R.id.romanceMoviesProgress)
        romanceMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        romanceMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(romanceMoviesRecyclerView)
        setupRowPerformance(romanceMoviesRecyclerView)

        // ===== SCIFI Movies Section =====
        scifiMoviesContainer = findViewById(R.id.scifiMoviesContainer)
        scifiMoviesRecyclerView = findViewById(R.id.scifiMoviesRecyclerView)
        scifiMoviesProgress = findViewById(R.id.scifiMoviesProgress)
        scifiMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        scifiMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(scifiMoviesRecyclerView)
        setupRowPerformance(scifiMoviesRecyclerView)

        // ===== THRILLER Movies Section =====
        thrillerMoviesContainer = findViewById(R.id.thrillerMoviesContainer)
        thrillerMoviesRecyclerView = findViewById(R.id.thrillerMoviesRecyclerView)
        thrillerMoviesProgress = findViewById(R.id.thrillerMoviesProgress)
        thrillerMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        thrillerMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(thrillerMoviesRecyclerView)
        setupRowPerformance(thrillerMoviesRecyclerView)

        // ===== WAR Movies Section =====
        warMoviesContainer = findViewById(R.id.warMoviesContainer)
        warMoviesRecyclerView = findViewById(R.id.warMoviesRecyclerView)
        warMoviesProgress = findViewById(R.id.warMoviesProgress)
        warMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        warMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(warMoviesRecyclerView)
        setupRowPerformance(warMoviesRecyclerView)

        // ===== WESTERN Movies Section =====
        westernMoviesContainer = findViewById(R.id.westernMoviesContainer)
        westernMoviesRecyclerView = findViewById(R.id.westernMoviesRecyclerView)
        westernMoviesProgress = findViewById(R.id.westernMoviesProgress)
        westernMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        westernMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(westernMoviesRecyclerView)
        setupRowPerformance(westernMoviesRecyclerView)

        // ===== 4K Movies Section =====
        fourKMoviesContainer = findViewById(R.id.fourKMoviesContainer)
        fourKMoviesRecyclerView = findViewById(R.id.fourKMoviesRecyclerView)
        fourKMoviesProgress = findViewById(R.id.fourKMoviesProgress)
        fourKMoviesRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        fourKMoviesRecyclerView.setRecycledViewPool(DorroRioApplication.sharedViewPool)
        optimizeRecyclerView(fourKMoviesRecyclerView)
        setupRowPerformance(fourKMoviesRecyclerView)

        // ===== Bottom Navigation =====
        navHome = findViewById(R.id.navHome)
        navMovies = findViewById(R.id.navMovies)
        navTvShows = findViewById(R.id.navTvShows)
        navLiveTv = findViewById(R.id.navLiveTv)
        navCatchup = findViewById(R.id.navCatchup)
        navFavorites = findViewById(R.id.navFavorites)
        navMultiview = findViewById(R.id.navMultiview)
        navSettings = findViewById(R.id.navSettings)
        navUpdate = findViewById(R.id.navUpdate)

        // Search opens Home's search on top of this one. Nothing here finishes MoviesActivity,
        // so Back returns to it.
        navSearch.setOnClickListener { view -> onSearchNavClick(this, view) }
    }

    /**
     * Runs fetcher on an IO coroutine and logs how many movies it returned, or the exception. The
     * list is not handed to any view. It is a different overload from the suspend
     * loadGenreRow(Int, String) that loadTmdbGenreRows uses.
     */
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

    /**
     * Builds vodStreams and then loads the TMDB rows, all on one IO coroutine tied to the activity
     * lifecycle. Credentials come from AssignmentRegistry first. With none there, it falls back to
     * VodConfig. With neither, it still loads the TMDB rows, so the screen fills in but no movie
     * can be matched to a stream.
     */
    private fun loadGenreRows() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
            // This try covers loadTmdbGenreRows too. An exception from any TMDB row ends up in the
            // catch at the bottom, which only logs it.
            val credentials = com.dorrorio.app.data.AssignmentRegistry.getVodCredentials(this@MoviesActivity)

            // An empty assignment list sends the load down the VodConfig path. That path always
            // ends by loading the TMDB rows and returning, so the multi-assignment loop below
            // never runs for it.
            if (credentials.isEmpty()) {
                val serverUrl = VodConfig.getServerUrl(this@MoviesActivity)
                val username  = VodConfig.getUsername(this@MoviesActivity)
                val password  = VodConfig.getPassword(this@MoviesActivity)

                // All three values must be non-empty. Any empty one skips the VOD request
                // entirely.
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

                // One request with the VodConfig credentials. If it fails or returns no data,
                // vodStreams keeps its earlier value, which is empty on a first load. Streams from
                // this path carry no assignment credentials, so showMovieDetails falls back to
                // VodConfig for them.
                val result = apiClient.requestWithClient(serverUrl, username, password)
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
            // The key joins the assignment id and the stream id, so the same id from two
            // assignments is kept twice while a repeat within one assignment is dropped. "3|101"
            // and "5|101" are both added, but a second "3|101" is not.
            val seenMovieKeys = mutableSetOf<String>()

            for (cred in credentials) {
                android.util.Log.i("MoviesActivity",
                    "[MULTI-PLAYLIST] Fetching VOD from assignment ${cred.assignmentId} (${cred.playlistName}) @ ${cred.serverUrl}")
                // Each assignment has its own try, so one server failing is logged and the loop
                // moves on to the next assignment with what it has gathered so far.
                try {
                    val result = apiClient.requestWithClient(
                        cred.serverUrl, cred.username, cred.password)
                    if (result.success) {
                        result.data?.let { movies ->
                            movies.forEach { movie ->
                                if (seenMovieKeys.add("${cred.assignmentId}|${movie.streamId}")) {
                                    // Each kept stream is copied with the credentials of the
                                    // assignment it came from. showMovieDetails later passes those
                                    // credentials to DetailActivity, so playback goes to the right
                                    // server.
                                    allMovies.add(movie.copy(
                                        assignmentServerUrl = cred.serverUrl,
                                        assignmentUsername  = cred.username,
                                        assignmentPassword  = cred.password))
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

            // Set before the TMDB rows load, so by the time a row renders and can be tapped, title
            // matching already sees the merged list.
            vodStreams = allMovies
            loadTmdbGenreRows()

            } catch (e: Exception) {
                Log.e("MoviesActivity", "Error loading content", e)
            }
        }
    }
    
    /**
     * Fills the hero banner from TMDB trending movies on an IO coroutine. Any exception is logged,
     * and the hero progress bar then stays visible.
     */
    private fun loadHeroBanner() {
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Fetch trending movies for hero banner
                val movies = tmdbApiClient.getTrendingMovies()
                // Only movies with a backdrop can fill the banner. Out of 20 trending movies with
                // 3 lacking backdrops, the first 5 of the remaining 17 are used, in trending
                // order.
                val topMovies = movies.filter { it.backdropPath != null }.take(5)
                
                // With no usable movie the method returns without touching views, so heroProgress
                // keeps spinning and heroBannerItems stays empty.
                if (topMovies.isEmpty()) return@launch
                
                heroBannerItems = tmdbApiClient.getHeroBannerItems(topMovies)
                // showHeroBanner changes views, so it must run on the main thread.
                withContext(Dispatchers.Main) {
                    showHeroBanner()
                }
            } catch (e: Exception) {
                Log.e("MoviesActivity", "Error loading hero banner", e)
            }
        }
    }

    /**
     * Called from onCreate, so it runs on the main thread. It reads whatever M3UDataManager
     * already holds and does no network work. If the data isn't loaded or has no VOD channels, it
     * returns and the row progress bars stay visible.
     */
    private fun loadM3UContent() {
        Log.d("MoviesActivity", "[M3U] Loading M3U movies content")
        
        if (!M3UDataManager.isLoaded) {
            Log.e("MoviesActivity", "[M3U] M3U data not loaded")
            return
        }
        
        val allMovies = M3UDataManager.getVodChannels()
        Log.d("MoviesActivity", "[M3U] Got ${allMovies.size} VOD channels from M3UDataManager")
        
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
                categoryId = channel.category,
                rating = null, rating5based = null, added = null,
                containerExtension = null, customSid = null, directSource = null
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

    // Starts the TMDB row requests in batches of five, 150 ms apart, then hands all rows to the UI.
    private suspend fun loadTmdbGenreRows() {
        // Every async below is a child of this withContext. If one throws, its siblings are
        // cancelled and withContext rethrows, so applyGenreRows never runs and the caller's catch
        // logs the error.
        withContext(Dispatchers.IO) {
            val trending   = async { loadTrendingRow() }
            val newRelease = async { loadNewReleaseRow() }
            val action     = async { loadGenreRow(28,    "Action")      }
            val adventure  = async { loadGenreRow(12,    "Adventure")   }
            val animation  = async { loadGenreRow(16,    "Animation")   }
            // Each delay suspends only this parent coroutine. Requests already started keep
            // running, so later batches overlap earlier ones instead of waiting for them.
            kotlinx.coroutines.delay(150)
            val comedy     = async { loadGenreRow(35,    "Comedy")      }
            val crime      = async { loadGenreRow(80,    "Crime")       }
            val disney     = async { loadDisneyRow()                    }
            val documentary = async { loadGenreRow(99,    "Documentary") }
            val drama      = async { loadGenreRow(18,    "Drama")       }
            kotlinx.coroutines.delay(150)
            val family     = async { loadGenreRow(10751, "Family")      }
            val fantasy    = async { loadGenreRow(14,    "Fantasy")     }
            val history    = async { loadGenreRow(36,    "History")     }
            val horror     = async { loadGenreRow(27,    "Horror")      }
            val mystery    = async { loadGenreRow(9648,  "Mystery")     }
            kotlinx.coroutines.delay(150)
            val romance    = async { loadGenreRow(10749, "Romance")     }
            val sciFi      = async { loadGenreRow(878,   "Sci-Fi")      }
            val thriller   = async { loadGenreRow(53,    "Thriller")    }
            val war        = async { loadGenreRow(10752, "War")         }
            val western    = async { loadGenreRow(37,    "Western")     }
            kotlinx.coroutines.delay(150)

            // awaitAll returns results in list order, and renderGenreRows receives them in that
            // order. The 4K request starts last, after four 150 ms pauses, so at least 600 ms pass
            // before waiting begins.
            val rows = listOf(
                trending, newRelease, action, adventure, animation,
                comedy, crime, disney, documentary, drama,
                family, fantasy, history, horror, mystery,
                romance, sciFi, thriller, war, western,
                async { load4KRow() }
            ).awaitAll()

            // Rendering changes views, so it switches back to the main thread. The rows are handed
            // over together only after every request has finished.
            withContext(Dispatchers.Main) { applyGenreRows(rows) }
        }
    }

    /**
     * Pauses both mini player overlays before leaving. CLEAR_TOP brings an existing instance of
     * the target forward and finishes the activities above it, and SINGLE_TOP reuses that instance
     * instead of creating a new one. finish removes this screen, so Back will not return to it.
     * Exceptions are logged and this screen stays open.
     */
    private fun navigateToActivity(activityClass: Class<*>) {
        try {
            miniPlayerController?.onHostPause()
            liveMiniPlayerController?.onHostPause()
            val intent = Intent(this, activityClass).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        } catch (e: Exception) {
            Log.e("MoviesActivity", "Navigation error: ${e.message}", e)
        }
    }

    /**
     * fetchTrendingMoviesRow returns an untyped pair, so rowOf casts it to a movie list.
     */
    private suspend fun loadTrendingRow() = rowOf(fetchTrendingMoviesRow())

    private suspend fun loadNewReleaseRow() = NewReleaseGenreRow(this).newReleaseGenreRow()

    private suspend fun loadDisneyRow() = disneyGenreRow(this)

    private suspend fun load4KRow() = FourKGenreRow(this).fourKGenreRow()

    /** One TMDB genre row, fetched by the row function that carries [genreName]'s label. */
    private suspend fun loadGenreRow(genreId: Int, genreName: String): Pair<String, List<TmdbMovie>> = when (genreName) {
        "Action" -> actionGenreRow(this, genreId)
        "Adventure" -> adventureGenreRow(this, genreId)
        "Animation" -> animationGenreRow(this, genreId)
        "Comedy" -> comedyGenreRow(this, genreId)
        "Crime" -> crimeGenreRow(this, genreId)
        "Documentary" -> documentaryGenreRow(this, genreId)
        "Drama" -> dramaGenreRow(this, genreId)
        "Family" -> familyGenreRow(this, genreId)
        "Fantasy" -> FantasyGenreRow(this).fantasyGenreRow(genreId)
        "History" -> HistoryGenreRow(this).historyGenreRow(genreId)
        "Horror" -> HorrorGenreRow(this).horrorGenreRow(genreId)
        "Mystery" -> MysteryGenreRow(this).mysteryGenreRow(genreId)
        "Romance" -> RomanceGenreRow(this).romanceGenreRow(genreId)
        "Sci-Fi" -> SciFiGenreRow(this).sciFiGenreRow(genreId)
        "Thriller" -> ThrillerGenreRow(this).thrillerGenreRow(genreId)
        "War" -> rowOf(fetchWarMoviesRow(genreId))
        "Western" -> rowOf(fetchWesternMoviesRow(genreId))
        else -> genreName to tmdbApiClient.getMoviesByGenre(genreId)
    }

    /** The fetch*Row functions hand their TMDB list back untyped. */
    @Suppress("UNCHECKED_CAST")
    private fun rowOf(row: Pair<String, Any?>) = row as Pair<String, List<TmdbMovie>>

    private fun applyGenreRows(rows: List<Pair<String, List<TmdbMovie>>>) = renderGenreRows(this, rows)

    internal fun loadGenreRowBlock(genreName: String, movies: List<TmdbMovie>) =
        LoadGenreRowContinuation(genreName, this, movies).invokeSuspend()

    /**
     * Main thread only. It hides the spinner and builds the pager from heroBannerItems, which must
     * already be set.
     */
    private fun showHeroBanner() {
        heroProgress.visibility = View.GONE
        setupHeroBanner()
    }

    // Hides the row's progress bar and, when there are movies, shows the row with up to 30 of them
    fun renderGenreRow(title: String, movies: List<TmdbMovie>) {
        // Exceptions are caught and only their message is logged, so one bad row does not stop the
        // rows rendered after it.
        try {
            // Each branch hides its progress bar first. An empty list returns with the container
            // left as the layout had it. A title with no branch gives a null recycler, so nothing
            // is shown and no progress bar is hidden. The title must match a label exactly:
            // "Sci-Fi", not "SciFi".
            val recycler: RecyclerView? = when (title) {
                "New Release" -> { newReleaseProgress.visibility = View.GONE; if (movies.isEmpty()) return; newReleaseContainer.visibility = View.VISIBLE; newReleaseRecyclerView }
                "Action" -> { actionMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; actionMoviesContainer.visibility = View.VISIBLE; actionMoviesRecyclerView }
                "Adventure" -> { adventureMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; adventureMoviesContainer.visibility = View.VISIBLE; adventureMoviesRecyclerView }
                "Drama" -> { dramaMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; dramaMoviesContainer.visibility = View.VISIBLE; dramaMoviesRecyclerView }
                "Comedy" -> { comedyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; comedyMoviesContainer.visibility = View.VISIBLE; comedyMoviesRecyclerView }
                "Thriller" -> { thrillerMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; thrillerMoviesContainer.visibility = View.VISIBLE; thrillerMoviesRecyclerView }
                "Romance" -> { romanceMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; romanceMoviesContainer.visibility = View.VISIBLE; romanceMoviesRecyclerView }
                "Horror" -> { horrorMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; horrorMoviesContainer.visibility = View.VISIBLE; horrorMoviesRecyclerView }
                "Documentary" -> { documentaryMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; documentaryMoviesContainer.visibility = View.VISIBLE; documentaryMoviesRecyclerView }
                "Sci-Fi" -> { scifiMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; scifiMoviesContainer.visibility = View.VISIBLE; scifiMoviesRecyclerView }
                "History" -> { historyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; historyMoviesContainer.visibility = View.VISIBLE; historyMoviesRecyclerView }
                "War" -> { warMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; warMoviesContainer.visibility = View.VISIBLE; warMoviesRecyclerView }
                "Crime" -> { crimeMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; crimeMoviesContainer.visibility = View.VISIBLE; crimeMoviesRecyclerView }
                "Western" -> { westernMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; westernMoviesContainer.visibility = View.VISIBLE; westernMoviesRecyclerView }
                "Animation" -> { animationMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; animationMoviesContainer.visibility = View.VISIBLE; animationMoviesRecyclerView }
                "Mystery" -> { mysteryMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; mysteryMoviesContainer.visibility = View.VISIBLE; mysteryMoviesRecyclerView }
                "Fantasy" -> { fantasyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; fantasyMoviesContainer.visibility = View.VISIBLE; fantasyMoviesRecyclerView }
                "Family" -> { familyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; familyMoviesContainer.visibility = View.VISIBLE; familyMoviesRecyclerView }
                "Disney" -> { disneyMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; disneyMoviesContainer.visibility = View.VISIBLE; disneyMoviesRecyclerView }
                "4K Ultra HD" -> { fourKMoviesProgress.visibility = View.GONE; if (movies.isEmpty()) return; fourKMoviesContainer.visibility = View.VISIBLE; fourKMoviesRecyclerView }
                "Trending Movies" -> {
                     // Handle Trending specially
                     trendingMoviesProgress.visibility = View.GONE
                     if (movies.isEmpty()) return
                     // The trending movies go to the 3D carousel instead, so the plain trending
                     // row is hidden.
                     trendingMoviesContainer.visibility = View.GONE
                     
                     // Convert to 3D carousel items
                     val carouselItems = movies.take(15).map { movie ->
                         Carousel3DView.CarouselItem(
                             id = movie.id,
                             title = movie.displayName,
                             posterPath = movie.posterPath,
                             backdropPath = movie.backdropPath,
                             rating = movie.voteAverage ?: 0.0,
                             year = movie.displayDate.take(4),
                             mediaType = "movie"
                         )
                     }
                     
                     // With no carousel view in the layout, trending movies are not shown
                     // anywhere.
                     carousel3DView?.apply {
                         setItems(carouselItems)
                         // A click or play opens the movie whose id the card carries.
                         setOnItemClickListener(GenreRowClickListener(movies, this@MoviesActivity))
                         visibility = View.VISIBLE
                     }
                     return
                }
                else -> null
            }
            
            if (recycler != null) {
                // Each call creates a new adapter, so rendering a row again replaces its items
                // instead of appending to them. A tap goes to showMovieDetails for title matching.
                val adapter = TmdbMovieAdapter { movie ->
                    showMovieDetails(movie)
                }
                // At most 30 cards per row. A list of 45 shows its first 30.
                adapter.submitList(movies.take(30))
                recycler.adapter = adapter
            }
        } catch (e: Exception) {
            Log.e("MoviesActivity", "Error rendering genre row $title: ${e.message}")
        }
    }

    /**
     * The order matters: license check, then window setup and setContentView, then initViews
     * (which needs the inflated views), then listener setup, then loading. The overlay controllers
     * and search wiring come after loadContent starts. That is safe because loadContent's results
     * reach views only through later coroutine steps on the main thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Check VOD Movies feature — redirect to upgrade if not licensed
        val licenseManager = DorroRioLicenseManager.getInstance(this)
        // Without the feature, the upgrade dialog is shown and the activity finishes. The return
        // stops anything else from running, so no lateinit field is set and no loading starts.
        if (!licenseManager.hasFeature("vod_movies")) {
            UpgradePromptDialog.showUpgradeDialog(this, "VOD Movies")
            finish()
            return
        }
        
        try {
            // Set fullscreen mode
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
            windowInsetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            
            // Must come before initViews, whose findViewById calls would otherwise find nothing.
            setContentView(R.layout.activity_movies)
            
            prefs = getSharedPreferences("DorroRioPrefs", Context.MODE_PRIVATE)
            apiClient = XtreamApiClient()
            tmdbApiClient = TmdbApiClient()
            
            // Call order decides which listener a shared view keeps. initViews gives navSearch a
            // click listener that opens HomeActivity's search, but setupNavTargets replaces it
            // with showSearchModal. setupBottomNavigation then replaces setupNavTargets' listeners
            // on navHome, navMovies and navSettings.
            initViews()
            setupNavTargets()
            setupBottomNavigation()
            applyNavFocusSelectors()

            setupHeroBannerExpansion()
            loadContent()
            
            // Attach the mini player overlays to the root layout
            val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            // The video mini player and the live mini player overlays share the same root.
            miniPlayerController = MiniPlayerOverlayController(this, root)

            liveMiniPlayerController = com.dorrorio.app.player.LiveMiniPlayerOverlayController(this, root)
            
            // Initialize Exit Confirm Helper
            exitConfirmHelper = ExitConfirmHelper(this, root, isHomeActivity = false)
            
            // Initialize search modal
            searchModal = findViewById(R.id.searchModal)
            searchInput = findViewById(R.id.searchInput)
            searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)
            searchResultsRecyclerView?.layoutManager = LinearLayoutManager(this)
            searchResultsRecyclerView?.setHasFixedSize(true)
            
            // Search input key listener
            searchInput?.setOnKeyListener { view, keyCode, event -> onSearchInputKey(this, view, keyCode, event) }
            
            searchInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val query = s?.toString()?.trim() ?: ""
                    // Any non-blank query reaches performMovieSearch, which itself returns early
                    // for one character. Clearing the field drops the results adapter.
                    if (query.length >= 1) {
                        performMovieSearch(query)
                    } else {
                        searchResultsRecyclerView?.adapter = null
                    }
                }
            })
            
            // Close search button
            val closeSearchButton = findViewById<ImageButton>(R.id.btnCloseSearch)
            // Only hides the modal. Unlike closeSearch, it leaves the typed text and does not hide
            // the keyboard.
            closeSearchButton?.setOnClickListener {
                searchModal?.visibility = View.GONE
            }
        } catch (e: Exception) {
            android.util.Log.e("MoviesActivity", "CRITICAL: MoviesActivity onCreate failed: ${e.message}", e)
            android.widget.Toast.makeText(this, "Error loading Movies. Please try again.", android.widget.Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Clears old text and then focuses the field. Unlike showSearch, it sets no hint and does not
     * open the keyboard.
     */
    private fun showSearchModal() {
        searchModal?.visibility = View.VISIBLE
        searchInput?.text?.clear()
        searchInput?.requestFocus()
    }

    /**
     * Sets the selected tint on the Movies entry and gives each top-bar entry focus, focus-scale
     * and click handling. An id not in the layout is skipped through the ?: return@forEach. A null
     * target means the entry opens no activity: Movies is this screen, and Search opens the modal.
     */
    private fun setupNavTargets() {
        val purpleColor = ContextCompat.getColor(this, R.color.nav_selected_tint)
        
        // Movies is selected - set icon and text to dark purple
        findViewById<android.widget.TextView>(R.id.moviesIcon)?.setTextColor(purpleColor)
        findViewById<android.widget.TextView>(R.id.moviesText)?.setTextColor(purpleColor)

        val navItems = listOf(
            Triple(R.id.navHome, R.id.homeIcon, R.id.homeText) to HomeActivity::class.java,
            Triple(R.id.navSeries, R.id.seriesIcon, R.id.seriesText) to TvShowsActivity::class.java,
            Triple(R.id.navMovies, R.id.moviesIcon, R.id.moviesText) to null,
            Triple(R.id.navLive, R.id.liveIcon, R.id.liveText) to LiveTvActivity::class.java,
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
            // Blocking descendants keeps D-pad focus on the entry itself, so the icon and label
            // never take focus and the scale applies to the whole entry.
            nav.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            
            if (isSelected) {
                icon?.setTextColor(purpleColor)
                text?.setTextColor(purpleColor)
            }
            
            // The load shedder may apply the focus effect itself; otherwise animate the scale
            nav.setOnFocusChangeListener { view, hasFocus ->
                val scale: Float
                if (hasFocus) {
                    // When applyStyle returns true, the load shedder has handled the entry's look,
                    // and the default scale animation is skipped for both focus gain and focus
                    // loss.
                    if (MiniPlayerNavigationLoadShedder.applyStyle(view, true, 1.1f, 8.0f, 8.0f, 4.0f, null, null)) {
                        return@setOnFocusChangeListener
                    }
                    scale = 1.1f
                } else {
                    if (MiniPlayerNavigationLoadShedder.applyStyle(view, false, 1.1f, 8.0f, 8.0f, 4.0f, null, null)) {
                        return@setOnFocusChangeListener
                    }
                    scale = 1.0f
                }
                view.animate().scaleX(scale).scaleY(scale).setDuration(120L).start()
            }
            
            // Each click starts a navigation timing under TAG, even for entries that end up
            // opening nothing.
            nav.setOnClickListener { view ->
                NavigationPerformanceGuard.startNavigation(TAG)
                when (navId) {
                    R.id.navSearch -> showSearchModal()
                    R.id.navLive -> {
                        // With the live mini player active and a channel loaded, it is expanded in
                        // place instead of opening LiveTvActivity.
                        if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
                            if (LiveMiniPlayerManager.state != null) {
                                liveMiniPlayerController?.show()
                            } else {
                                val intent = Intent(this, LiveTvActivity::class.java)
                                // These launches use NEW_TASK with CLEAR_TOP and do not finish
                                // this activity, unlike navigateToActivity.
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

    /**
     * Positions outside the list are ignored. voteAverage 7.456 with releaseDate "2021-10-22"
     * gives "★ 7.5 • 2021". String.format uses the default locale, so some locales show a decimal
     * comma.
     */
    private fun updateHeroContent(position: Int) {
        if (heroBannerItems.isNotEmpty() && position < heroBannerItems.size) {
            val item = heroBannerItems[position]
            heroTitle.text = item.title
            heroDescription.text = item.description
            heroCollapsedTitle.text = item.title
            heroCollapsedMeta.text = "★ ${String.format("%.1f", item.voteAverage)} • ${item.releaseDate.take(4)}"
            heroYear.text = item.releaseDate.take(4)
            heroRating.text = "★ ${String.format("%.1f", item.voteAverage)}"
            heroDuration.text = "Movie"
            heroContentType.text = "MOVIE"
        }
    }

    /**
     * Finds the VOD stream that matches a TMDB movie and opens DetailActivity with its stream id,
     * file extension and server credentials. Matching tries four steps in order and keeps the
     * first hit: exact title, same title once a "(year…)" part is removed, title plus "(year" in
     * the stream name, then a partial match. Without a hit it sends stream id 0.
     */
    internal fun showMovieDetails(movie: TmdbMovie) {
        try {
            // The live mini player is hidden before the new activity starts. An exception there is
            // logged, and opening details continues anyway.
            if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
                android.util.Log.d("MoviesActivity", "[CRASH_FIX] Detaching Live TV mini player before opening movie details")
                liveMiniPlayerController?.hideImmediate()
            }
        } catch (e: Exception) {
            android.util.Log.w("MoviesActivity", "[CRASH_FIX] Error detaching Live TV mini player: ${e.message}")
        }

        val movieTitle = movie.title ?: ""
        val movieReleaseDate = movie.releaseDate ?: ""
        
        // Removes a parenthesised year and anything after it inside the parentheses, then
        // lowercases. "Heat (1995 Remastered)" becomes "heat" and "Dune (2021)" becomes "dune".
        val strippedTitle = movieTitle.replace(Regex("""\s*\(\d{4}[^)]*\)"""), "").trim().lowercase()

        var bestMatch: VodStream? = null
        var matchType = ""

        if (movieTitle.isNotBlank() && vodStreams.isNotEmpty()) {
            // Step 1: the whole stream name equals the TMDB title, ignoring case.
            bestMatch = vodStreams.firstOrNull { it.name.equals(movieTitle, ignoreCase = true) }
            if (bestMatch != null) {
                matchType = "exact_full"
            }

            if (bestMatch == null) {
                // Step 2: names equal once stripped. Among several matches the one with the
                // highest streamId wins, so with "Dune (1984)" as 40 and "Dune (2021)" as 900, a
                // title of "Dune" picks 900.
                val baseNameMatches = vodStreams.filter {
                    val streamStripped = it.name.replace(Regex("""\s*\(\d{4}[^)]*\)"""), "").trim().lowercase()
                    streamStripped == strippedTitle
                }
                if (baseNameMatches.isNotEmpty()) {
                    bestMatch = baseNameMatches.sortedByDescending { it.streamId }.first()
                    matchType = "base_name_recent"
                }
            }

            // Step 3: the name contains the stripped title and "(" followed by the release year.
            // Release date "2021-10-22" looks for "(2021".
            if (bestMatch == null && movieReleaseDate.isNotBlank()) {
                val yearStr = movieReleaseDate.take(4)
                val yearMatch = vodStreams.firstOrNull {
                    it.name.contains(strippedTitle, ignoreCase = true) && it.name.contains("($yearStr")
                }
                if (yearMatch != null) {
                    bestMatch = yearMatch
                    matchType = "base_name_year"
                }
            }

            // Step 4 requires a stripped title of at least 4 characters. It accepts a stream whose
            // stripped name contains the title, or one whose stripped name of 4 or more characters
            // is inside the title. "alien" matches "Aliens (1986)", because "aliens" contains
            // "alien".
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

        // With no match the stream id is 0 and no extension is sent, so the container_extension
        // extra is left out.
        val streamId = bestMatch?.streamId ?: 0
        val containerExtension = bestMatch?.containerExtension

        if (bestMatch != null) {
            android.util.Log.d("MoviesActivity", "[VOD_PLAYBACK] Matched VOD [$matchType]: streamId=${bestMatch.streamId}, name='${bestMatch.name}', ext=${bestMatch.containerExtension}")
        } else {
            android.util.Log.d("MoviesActivity", "[VOD_PLAYBACK] No VOD match for '$movieTitle' — launching DetailActivity with streamId=0 for server-side lookup")
        }
        
        // Server credentials from the matched stream's assignment, falling back to VodConfig
        val serverUrl = bestMatch?.assignmentServerUrl?.takeIf { it.isNotEmpty() } ?: VodConfig.getServerUrl(this)
        val username = bestMatch?.assignmentUsername?.takeIf { it.isNotEmpty() } ?: VodConfig.getUsername(this)
        val password = bestMatch?.assignmentPassword?.takeIf { it.isNotEmpty() } ?: VodConfig.getPassword(this)
        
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
            putExtra("assignment_server_url", serverUrl)
            putExtra("assignment_username", username)
            putExtra("assignment_password", password)
        }
        startActivity(intent)
    }

    /**
     * Left and Right change hero slides only while focus is inside the banner and another slide
     * exists that way; otherwise they fall through to default handling. Center and Enter always
     * click the focused view. Back closes search, then restores a playing mini player to full
     * screen, before falling back to the default.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            android.view.KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Try hero navigation first
                if (currentFocus?.let { isViewInsideHeroBanner(it) } == true && currentHeroIndex > 0) {
                    currentHeroIndex--
                    heroViewPager.setCurrentItem(currentHeroIndex, true)
                    return true
                }
            }

            android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Try hero navigation
                if (currentFocus?.let { isViewInsideHeroBanner(it) } == true &&
                    currentHeroIndex < heroBannerItems.size - 1) {
                    currentHeroIndex++
                    heroViewPager.setCurrentItem(currentHeroIndex, true)
                    return true
                }
            }
            // The key is consumed even when nothing has focus, so Enter and Center never reach
            // default handling on this screen.
            android.view.KeyEvent.KEYCODE_DPAD_CENTER,
            android.view.KeyEvent.KEYCODE_ENTER -> {
                val focused = currentFocus
                if (focused != null) {
                    focused.performClick()
                }
                return true
            }

            android.view.KeyEvent.KEYCODE_BACK -> {
                // Close search modal first
                if (searchModal?.visibility == View.VISIBLE) {
                    closeSearch()
                    return true
                }
                // Check if mini player is active - if so, return to full screen player
                if (MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive()) {
                    val miniState = MiniPlayerManager.getState()
                    // A positive player time is saved as the resume point and used. Zero, a
                    // negative value or an exception falls back to the position already stored in
                    // the mini player state.
                    val currentPos = try {
                        val playerPos = VlcPlayerManager.getCurrentTime()
                        if (playerPos > 0) {
                            MiniPlayerManager.updateResumePosition(playerPos)
                            playerPos
                        } else {
                            miniState.resumePositionMs
                        }
                    } catch (_: Exception) {
                        miniState.resumePositionMs
                    }
                    // Hide overlay immediately, then expand
                    miniPlayerController?.hideImmediate()
                    MiniPlayerManager.expand()
                    // Launch PlayerActivity
                    startActivity(Intent(this, PlayerActivity::class.java).apply {
                        putExtra("stream_url", miniState.streamUrl)
                        putExtra("title", miniState.title)
                        putExtra("position", currentPos)
                        putExtra("is_live", miniState.isLive)
                        putExtra("content_type", miniState.contentType)
                        putExtra("content_id", miniState.contentId)
                        putExtra("stream_id", miniState.streamId)
                        putExtra("series_id", miniState.seriesId)
                        putExtra("container_extension", miniState.containerExtension)
                        putExtra("backdrop_path", miniState.backdropPath)
                        putExtra("poster_path", miniState.posterPath)
                        putExtra("overview", miniState.overview)
                        putExtra("rating", miniState.rating)
                        putExtra("release_date", miniState.releaseDate)
                    })
                    return true
                }
            }
        }
        // This is reached for every key not consumed above, including Back when search is closed
        // and no mini player is active.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Runs after setupNavTargets, so for ids both methods handle, isFocusableInTouchMode ends up
     * false. Ids missing from the layout are skipped.
     */
    private fun applyNavFocusSelectors() {
        val navIds = listOf(
            R.id.navHome, R.id.navMovies, R.id.navTvShows,
            R.id.navLiveTv, R.id.navCatchup, R.id.navFavorites,
            R.id.navSettings, R.id.navUpdate
        )
        for (id in navIds) {
            findViewById<View>(id)?.apply {
                setBackgroundResource(R.drawable.nav_button_focus_selector)
                isFocusable = true
                isFocusableInTouchMode = false
            }
        }
    }

    /**
     * Unlike the close button's listener in onCreate, this also clears the text and hides the
     * keyboard. A null searchInput passes a null token, which hides nothing.
     */
    private fun closeSearch() {
        searchModal?.visibility = View.GONE
        searchInput?.text?.clear()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(searchInput?.windowToken, 0)
    }


    // Hero banner expand/collapse helpers
    private fun collapseHeroBanner(fromHeight: Int, toHeight: Int) {
        // Returns at once when already collapsed. It cancels any running height animator so two
        // animators never set the height together, then animates over 300 ms, swaps the full
        // overlay for the compact one, fades that in over 250 ms, and restarts auto-scroll, which
        // stops while the banner is expanded.
        if (!isHeroExpanded) return
        isHeroExpanded = false
        heroGradientOverlay.setBackgroundResource(R.drawable.hero_overlay_collapsed)
        (heroViewPager.adapter as? HeroBannerAdapter)?.setExpanded(false)
        heroHeightAnimator?.cancel()
        heroHeightAnimator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
            duration = 300L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator -> onHeroBannerAnimated(this@MoviesActivity, animator) }
        }
        heroHeightAnimator?.start()
        heroContentOverlay.visibility = View.GONE
        heroCollapsedContent.visibility = View.VISIBLE
        heroCollapsedContent.alpha = 0f
        heroCollapsedContent.animate().alpha(1f).setDuration(250).start()
        startHeroAutoScroll()
    }

    private fun expandHeroBanner(fromHeight: Int, toHeight: Int) {
        // Mirrors collapseHeroBanner, with the flag set first. It does not stop auto-scroll
        // directly: the runnable sees the flag on its next run and stops reposting.
        if (isHeroExpanded) return
        isHeroExpanded = true
        heroGradientOverlay.setBackgroundResource(R.drawable.hero_overlay_expanded)
        (heroViewPager.adapter as? HeroBannerAdapter)?.setExpanded(true)
        heroHeightAnimator?.cancel()
        heroHeightAnimator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
            duration = 300L
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { animator -> onHeroBannerAnimationUpdate(this@MoviesActivity, animator) }
        }
        heroHeightAnimator?.start()
        heroCollapsedContent.visibility = View.GONE
        heroContentOverlay.visibility = View.VISIBLE
        heroContentOverlay.alpha = 0f
        heroContentOverlay.animate().alpha(1f).setDuration(250).start()
    }

    /**
     * Walks up the parent chain until it runs out. The top of the chain can be a parent that is
     * not a View, which is why `is View` is checked before the id. The last line also counts the
     * container itself.
     */
    private fun isViewInsideHeroBanner(view: View): Boolean {
        var parent = view.parent
        while (parent != null) {
            if (parent is View && parent.id == R.id.heroBannerContainer) return true
            parent = parent.parent
        }
        return view.id == R.id.heroBannerContainer
    }

    /**
     * M3U logins use only local playlist data. Every other login loads the TMDB hero and rows
     * together with the VOD stream lists.
     */
    private fun loadContent() {
        if (!M3UDataManager.isM3uLoginType(this)) {
            loadHeroBanner()
            loadGenreRows()
            return
        }
        loadM3UContent()
    }

    /**
     * Shows up to 50 channels in the trending row. A tap plays the stream directly instead of
     * opening details.
     */
    private fun loadM3UMoviesUI(movies: List<M3UChannel>) {
        trendingMoviesProgress.visibility = View.GONE
        if (movies.isNotEmpty()) {
            trendingMoviesRecyclerView.adapter = M3UMoviesAdapter(movies.take(50)) { movie ->
                playM3UMovie(movie)
            }
            trendingMoviesRecyclerView.visibility = View.VISIBLE
            trendingMoviesContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Call only after the layoutManager is set, or the prefetch count is skipped. It keeps 4
     * off-screen cards ready, turns off item animations, and turns off nested scrolling so the
     * outer ScrollView handles vertical scrolling. The prefetch count of 6 applies when the row
     * scrolls into view inside the outer scroller.
     */
    private fun optimizeRecyclerView(recyclerView: RecyclerView) {
        recyclerView.setHasFixedSize(true)
        recyclerView.setItemViewCacheSize(4)
        recyclerView.itemAnimator = null
        recyclerView.isNestedScrollingEnabled = false
        (recyclerView.layoutManager as? LinearLayoutManager)?.initialPrefetchItemCount = 6
    }

    /**
     * Filters vodStreams on the main thread. Queries shorter than 2 characters return before
     * filtering, and the hint toast appears only when showToasts is true, which the text watcher
     * never passes. A query with no results shows a toast on every keystroke and sets an empty
     * adapter.
     */
    private fun performMovieSearch(query: String, showToasts: Boolean = false) {
        if (query.length < 2) {
            if (showToasts) {
                showToast("Type at least 2 characters")
            }
            return
        }
        // A case-insensitive substring match anywhere in the name, so "ark" matches "The Dark
        // Knight".
        val results = vodStreams.filter { it.name.contains(query, ignoreCase = true) }
        if (results.isEmpty()) {
            showToast("No movies found")
        }
        // Choosing a result closes search and detaches the live mini player before
        // searchMovieAndOpenDetails runs on an IO coroutine.
        searchResultsRecyclerView?.adapter = MovieSearchAdapter(results) { vod ->
            closeSearch()
            try {
                if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
                    Log.d("MoviesActivity", "[CRASH_FIX] Detaching Live TV mini player before opening search result")
                    liveMiniPlayerController?.detachPlayer()
                }
            } catch (e: Exception) {
                Log.e("MoviesActivity", "[CRASH_FIX] Error detaching Live TV mini player: " + e.message)
            }
            lifecycleScope.launch(Dispatchers.IO) {
                searchMovieAndOpenDetails(vod)
            }
        }
    }

    /**
     * The log keeps only the first 50 characters of the URL. PlayerActivity is told with is_m3u
     * that this is a direct M3U stream.
     */
    private fun playM3UMovie(movie: M3UChannel) {
        Log.d("MoviesActivity", "[M3U] Playing movie: " + movie.name + ", URL: " + movie.streamUrl.take(50) + "...")
        val intent = Intent(this, PlayerActivity::class.java)
        intent.putExtra("stream_url", movie.streamUrl)
        intent.putExtra("channel_name", movie.name)
        intent.putExtra("channel_logo", movie.logo)
        intent.putExtra("is_m3u", true)
        startActivity(intent)
    }

    /**
     * The focus listener here scales over 150 ms without the load shedder, and it replaces the one
     * setupNavTargets set on navHome, navMovies and navSettings.
     */
    private fun setupBottomNavigation() {
        val navItems = listOf(navHome, navMovies, navTvShows, navLiveTv, navCatchup, navFavorites, navMultiview, navSettings, navUpdate)
        navItems.forEach { nav ->
            // Enlarge the focused item slightly for D-pad navigation
            nav.setOnFocusChangeListener { view, hasFocus -> onBottomNavFocusChanged(view, hasFocus) }
            nav.setOnClickListener { view -> onBottomNavItemClicked(navItems, nav, this, view) }
        }
        // Marks Movies as the current entry when the screen opens, before any click has happened.
        navMovies.isActivated = true
    }

    /**
     * Does nothing without items. It rebuilds the dots, one per item with the first active, then
     * installs a new adapter, registers the page callback and shows slide 0. Dot sizes and margins
     * are raw pixels, not dp.
     */
    internal fun setupHeroBanner() {
        if (heroBannerItems.isEmpty()) return
        heroDotsContainer.removeAllViews()
        val dotParams = LinearLayout.LayoutParams(16, 16)
        dotParams.marginStart = 6
        dotParams.marginEnd = 6
        heroBannerItems.forEachIndexed { index, _ ->
            val dot = View(this)
            dot.layoutParams = dotParams
            dot.setBackgroundResource(if (index == 0) R.drawable.dot_active else R.drawable.dot_inactive)
            heroDotsContainer.addView(dot)
        }
        // A tap on a slide is converted into a TmdbMovie, so it goes through the same title
        // matching and detail launch as a card in a row.
        val heroAdapter = HeroBannerAdapter { item ->
            val movie = TmdbMovie(
                item.id, item.title, null, item.description, item.posterPath, item.backdropPath,
                item.releaseDate, null, item.voteAverage, emptyList(), item.mediaType
            )
            showMovieDetails(movie)
        }
        heroAdapter.submitList(heroBannerItems)
        heroViewPager.adapter = heroAdapter
        // Keeps two pages on each side of the current one, so the next slide is usually ready when
        // auto-scroll moves to it.
        heroViewPager.offscreenPageLimit = 2
        heroViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // The third argument is read before the callback body updates currentHeroIndex.
                onHeroBannerPageSelected(this@MoviesActivity, position, currentHeroIndex)
            }
        })
        updateHeroContent(0)
        startHeroAutoScroll()
    }

    /**
     * Puts the banner in its collapsed state before any content loads, and computes the pixel
     * heights that the focus listeners capture. Focus is taken away from the pager and its first
     * child, which for ViewPager2 is its internal RecyclerView, so D-pad focus inside the banner
     * lands only on Play and More Info.
     */
    private fun setupHeroBannerExpansion() {
        val density = resources.displayMetrics.density
        val collapsedHeight = (heroCollapsedHeightDp * density).toInt()
        val expandedHeight = (heroExpandedHeightDp * density).toInt()
        heroBannerContainer.layoutParams.height = collapsedHeight
        heroContentOverlay.visibility = View.GONE
        heroCollapsedContent.visibility = View.VISIBLE
        heroViewPager.getChildAt(0)?.let { child ->
            child.isFocusable = false
            child.isFocusableInTouchMode = false
            child.isNestedScrollingEnabled = false
        }
        heroViewPager.isFocusable = false
        heroViewPager.isFocusableInTouchMode = false
        // The exit view is optional. A failure while wiring it is logged, and the rest of the
        // setup continues.
        try {
            findViewById<View>(R.id.navExit)?.setOnClickListener { view -> onExitButtonClick(this, view) }
        } catch (e: Throwable) {
            Log.e("App", "Operation failed", e)
        }
        listOf(btnPlay, btnMoreInfo).forEach { button ->
            button.setOnFocusChangeListener { view, hasFocus ->
                onHeroBannerFocusChanged(this, collapsedHeight, expandedHeight, view, hasFocus)
            }
        }
    }

    private fun setupRowPerformance(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {})
    }

    // ── Search ────────────────────────────────────────────────────────────
    private fun showSearch() {
        // Differs from showSearchModal: it focuses before clearing, sets the hint, and opens the
        // keyboard 200 ms later, once the modal is visible and focused.
        searchModal?.visibility = View.VISIBLE
        searchInput?.requestFocus()
        searchInput?.text?.clear()
        searchInput?.hint = "Search Movies..."
        searchInput?.postDelayed({ showSearchKeyboard(this) }, 200)
    }
    /**
     * Uses SHOW_IMPLICIT. With no search field, or no input method service, nothing happens.
     */
    private fun showSearchKeyboard(activity: MoviesActivity) {
        val imm = activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as? android.view.inputmethod.InputMethodManager
        imm?.showSoftInput(activity.searchInput, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
    }

    private fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Removing before posting keeps at most one pending hero run, so repeated calls restart the
     * 5000 ms countdown instead of stacking.
     */
    private fun startHeroAutoScroll() {
        heroHandler.removeCallbacks(heroRunnable)
        heroHandler.postDelayed(heroRunnable, heroAutoScrollDelay)
    }

    /**
     * Gives the dot at position the active drawable and every other dot the inactive one, and sets
     * widths in raw pixels. Positions past the dot count just leave every dot inactive.
     */
    private fun updateDots(position: Int) {
        // heroDotsContainer ki saari children update karo
        val count = heroDotsContainer.childCount
        for (i in 0 until count) {
            val dot = heroDotsContainer.getChildAt(i)
            val dotResId = if (i == position) R.drawable.dot_active else R.drawable.dot_inactive
            dot.setBackgroundResource(dotResId)
            // Active dot bada dikhao, inactive chota
            val lp = dot.layoutParams as android.widget.LinearLayout.LayoutParams
            // Keep square/circle dots, but scale width for active
            val circleSize = when (i == position) {
                true  -> 36  // Active dot — bada (expanded size)
                false -> 16  // Inactive dot — chota
            }
            lp.width  = circleSize
            dot.layoutParams = lp
        }
    }


    /**
     * Removes pending hero runs first, so no slide change fires against views being torn down.
     * Then it releases the overlays and the exit helper, and unregisters every row that initViews
     * registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        heroHandler.removeCallbacks(heroRunnable)
        heroHandler.removeCallbacksAndMessages(null)   // Aggressive cleanup of ALL callbacks
        miniPlayerController?.cleanup()
        liveMiniPlayerController?.cleanup()
        exitConfirmHelper?.release()
        CardRowTransitionEngine.unregisterAll()
    }
    /**
     * Pairs with onResume: both mini player overlays are told the host paused, and any open exit
     * modal is hidden so it does not show again on return.
     */
    override fun onPause() {
        super.onPause()
        miniPlayerController?.onHostPause()
        liveMiniPlayerController?.onHostPause()


        // Hide any visible exit modal on pause
        exitConfirmHelper?.hideExitModal()
        CardRowTransitionEngine.onActivityPaused()
    }
    override fun onResume() {
        super.onResume()
        // Performance guard: start timing this transition
        NavigationPerformanceGuard.startNavigation("MoviesActivity")
        miniPlayerController?.onHostResume()
        liveMiniPlayerController?.onHostResume()

        CardRowTransitionEngine.onActivityResumed("movies_trending")


        // Log navigation timing
        NavigationPerformanceGuard.logNavigationEnd("MoviesActivity")
    }
    /**
     * The critical and complete levels drop Glide's whole memory cache. The moderate, low,
     * UI-hidden and moderate-background levels let Glide trim by level. Any other level changes
     * nothing here.
     */
    @Suppress("DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        when (level) {
            TRIM_MEMORY_RUNNING_CRITICAL, TRIM_MEMORY_COMPLETE -> {
                Glide.get(this).clearMemory()
                GlideConfig.clearMemoryCache(this, true)
            }
            TRIM_MEMORY_RUNNING_MODERATE, TRIM_MEMORY_RUNNING_LOW, TRIM_MEMORY_UI_HIDDEN, TRIM_MEMORY_MODERATE -> {
                Glide.get(this).trimMemory(level)
            }
        }
    }

    /**
     * onUserLeaveHint — called when the user leaves the activity, e.g. via the HOME button.
     * Only notifies FirestickExitGuard; the system handles navigation itself.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) {
            android.util.Log.e("App", "Operation failed", e)
        }
        // NO manual navigation — let system handle HOME naturally
    }

    // ═══════════════════════════════════════════════════════════════════════
    // M3U MOVIES ADAPTER
    // ═══════════════════════════════════════════════════════════════════════
    class M3UMoviesAdapter(
        private val movies: List<M3UChannel>,
        private val onClick: (M3UChannel) -> Unit
    ) : RecyclerView.Adapter<M3UMoviesAdapter.ViewHolder>() {

        /**
         * item_content_card must provide ivPoster, tvTitle and tvRating, or findViewById fails
         * when the holder is created.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val poster: ImageView   = view.findViewById(R.id.ivPoster)
            val title: TextView     = view.findViewById(R.id.tvTitle)
            val rating: TextView    = view.findViewById(R.id.tvRating)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_content_card, parent, false)
            return ViewHolder(v)
        }

        /**
         * The rating view is hidden because M3U channels have no rating. A missing or empty logo
         * shows the placeholder without a Glide request.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = movies[position]
            holder.title.text = item.name
            holder.rating.visibility = View.GONE

            if (!item.logo.isNullOrEmpty()) {
                // Loads the logo at 300×450 and caches it on disk. The placeholder shows while it
                // loads and if it fails.
                Glide.with(holder.itemView.context)
                    .load(item.logo)
                    .override(300, 450)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.placeholder_backdrop)
                    .error(R.drawable.placeholder_backdrop)
                    .into(holder.poster)
            } else {
                holder.poster.setImageResource(R.drawable.placeholder_backdrop)
            }

            // The listener is set again on every bind, so a recycled card always opens the channel
            // it currently shows.
            holder.itemView.setOnClickListener { v -> onCardClicked(this, item, v) }

            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                onCardFocusChanged(v, hasFocus)
            }
        }

        companion object {
            @JvmStatic
            fun onCardClicked(adapter: M3UMoviesAdapter, channel: M3UChannel, v: View) {
                adapter.onClick(channel)
            }

            /**
             * The load shedder may take over the scale. Elevation and background are set either
             * way, unlike the nav entries in setupNavTargets, where a true result skips
             * everything.
             */
            @JvmStatic
            fun onCardFocusChanged(view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    if (!MiniPlayerNavigationLoadShedder.applyStyle(view, true, 1.08f, 8f, 8f, 4f, null, null)) {
                        view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(120).start()
                    }
                    view.elevation = 12f
                    view.setBackgroundResource(R.drawable.card_3d_effect_focused)
                } else {
                    if (!MiniPlayerNavigationLoadShedder.applyStyle(view, false, 1.08f, 8f, 8f, 4f, null, null)) {
                        view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                    }
                    view.elevation = 4f
                    view.setBackgroundResource(R.drawable.card_3d_effect)
                }
            }
        }

        override fun getItemCount(): Int = movies.size

        /**
         * Resets the card to the unfocused look from onCardFocusChanged and clears any pending
         * image load, so a reused card neither appears focused nor receives a late poster meant
         * for another channel.
         */
        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            Glide.with(holder.itemView.context).clear(holder.poster)
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
            holder.itemView.elevation = 4f
            holder.itemView.setBackgroundResource(R.drawable.card_3d_effect)
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // SEARCH ADAPTER
    // ═══════════════════════════════════════════════════════════════════════
    class MovieSearchAdapter(
        private val movies: List<VodStream>,
        private val onClick: (VodStream) -> Unit
    ) : RecyclerView.Adapter<MovieSearchAdapter.ViewHolder>() {

        /**
         * item_search_result must provide ivChannelIcon, tvChannelName and tvLiveBadge.
         * ivFocusArrow is optional and looked up on each bind.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val channelIcon: ImageView = view.findViewById(R.id.ivChannelIcon)
            val channelName: TextView  = view.findViewById(R.id.tvChannelName)
            val liveBadge: TextView    = view.findViewById(R.id.tvLiveBadge)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val movie = movies[position]
            holder.channelName.text = movie.name
            holder.liveBadge.text = "MOVIE"
            // The badge reuses the live-search row layout, relabelled "MOVIE" with a fixed blue
            // background.
            holder.liveBadge.setBackgroundColor(Color.parseColor("#1E88E5"))

            val iconUrl = movie.streamIcon
            if (!iconUrl.isNullOrEmpty()) {
                // While the load shedder is shedding, icon loads get low priority, so other image
                // requests are served first.
                val searchIconPriority = if (MiniPlayerNavigationLoadShedder.shouldShed()) Priority.LOW else Priority.NORMAL
                Glide.with(holder.itemView.context)
                    .load(iconUrl)
                    .override(80, 80)
                    .priority(searchIconPriority)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.channelIcon)
            } else {
                holder.channelIcon.setImageResource(R.drawable.logo)
            }
            holder.itemView.setOnClickListener { v -> onSearchClicked(this, movie, v) }
            // Focus listener fades ivFocusArrow in and out
            val ivFocusArrow: ImageView? = holder.itemView.findViewById(R.id.ivFocusArrow)
            holder.itemView.setOnFocusChangeListener { v, hasFocus ->
                onSearchFocusChanged(ivFocusArrow, v, hasFocus)
            }
        }

        companion object {
            @JvmStatic
            fun onSearchClicked(adapter: MovieSearchAdapter, movie: VodStream, v: View) {
                adapter.onClick(movie)
            }

            /** Animates focus for search result items including ivFocusArrow visibility */
            @JvmStatic
            fun onSearchFocusChanged(ivFocusArrow: ImageView?, view: View, hasFocus: Boolean) {
                if (hasFocus) {
                    view.animate().scaleX(1.05f).scaleY(1.05f).alpha(1.0f).setDuration(150).start()
                    ivFocusArrow?.animate()?.alpha(1f)?.setDuration(150)?.start()
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.7f).setDuration(150).start()
                    ivFocusArrow?.animate()?.alpha(0f)?.setDuration(150)?.start()
                }
            }
        }

        override fun getItemCount(): Int = movies.size

        /**
         * The reset matches the unfocused state set in onSearchFocusChanged, so a reused row starts
         * at 0.7 alpha and normal scale.
         */
        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            // Clearing the request stops a pending icon load from landing in the row after it is
            // reused for another result.
            Glide.with(holder.itemView.context).clear(holder.channelIcon)
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
            holder.itemView.alpha  = 0.7f
        }
    }
}

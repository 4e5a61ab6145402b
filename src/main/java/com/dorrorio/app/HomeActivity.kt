/*
 * Drives the home screen. onCreate binds the views, wires the bottom bar and the hero trailer
 * engine's hooks, then starts the hero, 4K and IPTV loads as coroutines on the lifecycle scope.
 * Loaded lists sit in the public data fields, which search, the series panel and the row helpers
 * read. Hero slides run under HeroSlideTrailerEngine, which calls back into the crossfade,
 * auto-scroll and trailer WebView methods here; the trailer page reports player states back
 * through TrailerBridge. Live channels play in an embedded ExoPlayer on this screen, while movies,
 * episodes and M3U entries go to the player screen by intent.
 */
package com.dorrorio.app

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.doOnLayout
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.dorrorio.app.network.BlockStatusChecker
import com.dorrorio.app.notification.PushNotification
import com.dorrorio.app.notification.PushNotificationManager
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.selfhealing.HeroSlideTrailerEngine
import com.dorrorio.app.util.VodConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * The main screen: TMDB hero banner with trailers, the 3D carousel, the content rows (live TV,
 * latest/trending/4K/all movies, TV shows, or the M3U rows), global search, the series panel and
 * the bottom navigation. Most of the work runs in the `fun HomeActivity.…` files beside this one;
 * the static handlers below are what the app's shared click/focus dispatchers call.
 */
class HomeActivity : AppCompatActivity() {

    /**
     * Main preferences, assigned first in onCreate. loadIptvContent reads login_type, m3u_url,
     * m3u_file_content and the live-TV credentials from it, and logout clears it.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Assigned in onCreate before any load starts. It builds the stream URLs and fetches the live
     * and VOD lists.
     */
    lateinit var apiClient: XtreamApiClient
    /**
     * Created with the activity rather than in onCreate, so it exists before any load.
     * loadIptvMovieRows uses it for TMDB matching.
     */
    val tmdbApiClient = TmdbApiClient()

    // Hero banner
    lateinit var heroViewPager: ViewPager2
    /**
     * Holds one dot view per hero item. setupHeroBanner rebuilds it, updateDots marks the current
     * page, and setupPlaceholderHeroBanner empties it.
     */
    private lateinit var heroDotsContainer: LinearLayout
    private lateinit var heroTitle: TextView
    private lateinit var heroDescription: TextView
    private lateinit var heroYear: TextView
    private lateinit var heroRating: TextView
    private lateinit var heroContentType: TextView
    private lateinit var heroProgress: ProgressBar
    /**
     * The text block over the slides. The slide-up and scale animations move and size it through
     * the companion's update handlers.
     */
    private lateinit var heroContentOverlay: View
    /**
     * Holds the trailer WebView. Its alpha is crossfaded against heroViewPager's, and it is GONE
     * whenever no trailer shows.
     */
    private lateinit var trailerContainer: View
    lateinit var trailerWebView: WebView

    // Rows
    lateinit var liveTvRecyclerView: RecyclerView
    lateinit var liveTvProgress: ProgressBar
    lateinit var moviesRowContainer: LinearLayout
    lateinit var moviesRecyclerView: RecyclerView
    lateinit var moviesProgress: ProgressBar
    lateinit var tvShowsRowContainer: LinearLayout
    lateinit var tvShowsRecyclerView: RecyclerView
    lateinit var tvShowsProgress: ProgressBar
    lateinit var latestMoviesRowContainer: LinearLayout
    lateinit var latestMoviesRecyclerView: RecyclerView
    lateinit var latestMoviesProgress: ProgressBar
    lateinit var trendingMoviesRowContainer: LinearLayout
    lateinit var trendingMoviesRecyclerView: RecyclerView
    lateinit var trendingMoviesProgress: ProgressBar
    lateinit var fourKMoviesRowContainer: LinearLayout
    lateinit var fourKMoviesRecyclerView: RecyclerView
    lateinit var fourKMoviesProgress: ProgressBar
    /**
     * The Home nav entry and scrollToTop scroll it back to the top.
     */
    private lateinit var mainScrollView: ScrollView

    // Series panel, search and the embedded live player (any may be absent from a layout)
    private var seriesDetailContainer: View? = null
    var seriesBackdrop: ImageView? = null
    var detailSeriesTitle: TextView? = null
    var detailSeriesYear: TextView? = null
    var detailSeriesRating: TextView? = null
    var detailSeriesDescription: TextView? = null
    var seasonsRecyclerView: RecyclerView? = null
    /**
     * Private: only selectSeason fills it, and showSeriesDetails clears it for each new series.
     */
    private var episodesRecyclerView: RecyclerView? = null
    var btnCloseSeriesDetail: View? = null
    var episodesArrowIndicator: View? = null
    var trailersArrowIndicator: View? = null
    private var searchModal: View? = null
    private var searchInput: EditText? = null
    var searchResultsRecyclerView: RecyclerView? = null
    /**
     * The embedded live player's container. The back callback checks its visibility before
     * anything else.
     */
    private lateinit var playerContainer: View
    private lateinit var playerView: PlayerView
    /**
     * Created on the first live channel and released in closePlayer. While it is non-null, every
     * new URL reuses it.
     */
    private var livePlayer: ExoPlayer? = null

    // Data
    var vodStreams: List<VodStream> = emptyList()
    var seriesStreams: List<SeriesStream> = emptyList()
    var liveChannels: List<LiveChannel> = emptyList()
    var latestMoviesWithTmdb: List<IptvMovieWithTmdb> = emptyList()
    var trendingMoviesWithTmdb: List<IptvMovieWithTmdb> = emptyList()
    /**
     * Every parsed M3U entry. Global search matches these names and uses each entry's own type as
     * the result badge.
     */
    var m3uAllChannels: List<M3UChannel> = emptyList()
    var m3uLiveChannels: List<M3UChannel> = emptyList()
    var m3uVodChannels: List<M3UChannel> = emptyList()
    var m3uSeriesChannels: List<M3UChannel> = emptyList()
    /**
     * Season-number-to-episodes map of the open series. It is null until the details arrive, so
     * selectSeason finds no episodes before then.
     */
    var currentSeriesInfo: SeriesInfo? = null
    var selectedSeriesStream: SeriesStream? = null
    var selectedTmdbShow: TmdbMovie? = null
    /**
     * Candidate URLs for the live channel being played, in trial order. currentUrlIndex points to
     * the one in use.
     */
    var currentStreamUrls: List<String> = emptyList()
    var currentUrlIndex = 0
    /**
     * retryVodLoad and retrySeriesLoad each add one to their counter.
     */
    var vodRetryCount = 0
    var seriesRetryCount = 0
    val MAX_RETRIES = 3

    // Hero and trailer state
    var heroBannerItems: MutableList<HeroBannerItem> = mutableListOf()
    var currentHeroIndex = 0
    /**
     * Read by scheduleTrailerPlayback: while this is false and the engine is IDLE, only
     * auto-scroll starts.
     */
    var heroFirstImageLoaded = false
    var isTrailerPlaying = false
    /**
     * Trailer errors seen by this activity. handleTrailerError only raises it, so once it reaches
     * MAX_TRAILER_ERRORS, every later error stops the trailer again.
     */
    var trailerErrorCount = 0
    /**
     * Key of the video that preWarmTrailerWebView loaded in a cued state. A play request for the
     * same key on the standard host just starts that page instead of reloading it.
     */
    private var preWarmedTrailerKey: String? = null
    /**
     * The running trailer-key lookup, kept so cancelTrailerPlayback can cancel it. Each keyless
     * scheduleTrailerPlayback stores its new job here.
     */
    private var trailerResolveJob: Job? = null
    /**
     * Keeps setupHeroBanner from registering a second page-change callback when it runs again with
     * new items.
     */
    private var heroCallbackRegistered = false
    /**
     * Main-thread handler for auto-scroll and the deferred Home steps.
     * removeCallbacks(heroRunnable) cancels only the scroll, not posted HomeActionRunnables.
     */
    private val heroHandler = Handler(Looper.getMainLooper())
    /**
     * A single instance, so startHeroAutoScroll can remove the pending post before posting again
     * and never leaves two queued.
     */
    private val heroRunnable = HeroRunnable(this)

    // Episode arrow blink
    var isBlinkRunning = false
    /**
     * In this class only the arrow blink posts here, so stopArrowBlink can drop everything with
     * removeCallbacksAndMessages(null).
     */
    val blinkHandler = Handler(Looper.getMainLooper())

    /**
     * Overlay controllers attached to the root view in onCreate. They are told of each resume, and
     * onDestroy cleans them up and sets them to null.
     */
    var miniPlayerController: MiniPlayerOverlayController? = null
    var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null
    /**
     * Built in onCreate on the root view; onDestroy releases it.
     */
    private var exitConfirmHelper: ExitConfirmHelper? = null
    /**
     * Bottom-bar entries found in the layout. Absent ids are dropped, so the list can be shorter
     * than the eleven ids asked for.
     */
    private lateinit var navItems: List<LinearLayout>

    // ==================== LIFECYCLE ====================

    @OptIn(UnstableApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Must be set before initViews and the loads below, all of which read prefs.
        prefs = getSharedPreferences("DorroRioPrefs", MODE_PRIVATE)
        apiClient = XtreamApiClient()

        // initViews must run first: navigation, the back callback, the trailer engine hooks and
        // every load use the views it binds.
        initViews()
        setupNavigation()
        // Gives the engine this activity's hooks before any slide or trailer can start.
        setupHeroTrailerEngine()

        // The first child of the content frame, which is the root of activity_home. Both
        // mini-player overlays and the exit helper are given it as their host.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        miniPlayerController = MiniPlayerOverlayController(this, root)
        liveMiniPlayerController = LiveMiniPlayerOverlayController(this, root)
        // isHomeActivity is true here. The helper's onExpandMiniPlayer is pointed at
        // expandMiniPlayerAction.
        exitConfirmHelper = ExitConfirmHelper(this, root, isHomeActivity = true).also {
            it.onExpandMiniPlayer = expandMiniPlayerAction
        }
        // Registered after the exit helper, so an open panel closes before the exit modal shows.
        onBackPressedDispatcher.addCallback(this, panelBackCallback)

        // Replaces the manager's callback with one bound to this activity. onDestroy clears it
        // only while it is still a PushNotificationListener, so a callback set later by another
        // screen is kept.
        PushNotificationManager.getInstance(application).callback = PushNotificationListener(this)
        // Playlist notices of type nav_update rebuild the bottom navigation; any other type is
        // ignored here.
        PlaylistManager.getInstance(this).onNotify = { _, type ->
            if (type == "nav_update") BottomNavigationAction(this).invoke()
        }
        // Hides restricted entries before the user can reach them.
        applyNavRestrictions()

        // The hero banner and the 4K row load on IO in parallel. loadIptvContent then picks the
        // login type and launches its own loads.
        lifecycleScope.launch(Dispatchers.IO) { loadTmdbHeroBanner() }
        lifecycleScope.launch(Dispatchers.IO) { load4KMoviesRow() }
        loadIptvContent()
        // Runs on the main dispatcher within the lifecycle scope, so it is cancelled with the
        // activity.
        lifecycleScope.launch { checkBlockGate() }
        // Deferred step 6 is posted rather than run, so it executes only after onCreate has
        // returned.
        heroHandler.post(HomeActionRunnable(this, 6))
        // An open_search extra at creation opens the search through deferred step 2, after
        // onCreate has finished.
        if (intent.getBooleanExtra("open_search", false)) heroHandler.post(HomeActionRunnable(this, 2))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // When an existing instance receives a new intent, the views already exist, so the search
        // opens at once instead of being posted.
        if (intent.getBooleanExtra("open_search", false)) openSearch()
    }

    override fun onResume() {
        super.onResume()
        // Only the overlays resume here; the hero auto-scroll and the trailer are not restarted by
        // onResume.
        miniPlayerController?.onHostResume()
        liveMiniPlayerController?.onHostResume()
    }

    override fun onPause() {
        super.onPause()
        // Both mini players, the hero auto-scroll and the trailer all stop whenever Home leaves
        // the foreground.
        StopMiniPlayersAction(this).invoke()
        stopHeroAutoScroll()
        stopTrailer()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopHeroAutoScroll()
        stopArrowBlink()
        // HeroSlideTrailerEngine is a shared object whose hooks point at this activity. It is
        // stopped before the live player and the overlays are released.
        HeroSlideTrailerEngine.stop()
        // Releases the embedded live player together with its ExoPlayerManager entry.
        closePlayer()
        miniPlayerController?.cleanup()
        miniPlayerController = null
        liveMiniPlayerController?.cleanup()
        liveMiniPlayerController = null
        exitConfirmHelper?.release()
        PushNotificationManager.instance?.let { if (it.callback is PushNotificationListener) it.callback = null }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            // A failure in the guard is only logged, so the hint cannot interrupt leaving the
            // screen.
            FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) {
            Log.w(TAG, "Exit guard notify failed", e)
        }
    }

    /** Back closes the player, the search or the series panel first; otherwise the exit helper decides. */
    private val panelBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Closes one layer per press, in this order: the live player, then the search, then
            // the series panel.
            when {
                playerContainer.visibility == View.VISIBLE -> closePlayer()
                searchModal?.visibility == View.VISIBLE -> closeSearch()
                seriesDetailContainer?.visibility == View.VISIBLE -> closeSeriesDetails()
                else -> {
                    // Disabling itself for one call hands the press to callbacks registered
                    // earlier, the exit helper's included, or to the default behaviour. It is then
                    // re-enabled for the next press.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        }
    }

    private fun initViews() {
        // Ids bound to the non-null lateinit fields must exist in activity_home. The nullable
        // fields below tolerate a missing view.
        heroViewPager = findViewById(R.id.heroViewPager)
        heroDotsContainer = findViewById(R.id.heroDotsContainer)
        heroTitle = findViewById(R.id.heroTitle)
        heroDescription = findViewById(R.id.heroDescription)
        heroYear = findViewById(R.id.heroYear)
        heroRating = findViewById(R.id.heroRating)
        heroContentType = findViewById(R.id.heroContentType)
        heroProgress = findViewById(R.id.heroProgress)
        heroContentOverlay = findViewById(R.id.heroContentOverlay)
        trailerContainer = findViewById(R.id.trailerContainer)
        trailerWebView = findViewById(R.id.trailerWebView)
        liveTvRecyclerView = findViewById(R.id.liveTvRecyclerView)
        liveTvProgress = findViewById(R.id.liveTvProgress)
        moviesRowContainer = findViewById(R.id.moviesRowContainer)
        moviesRecyclerView = findViewById(R.id.moviesRecyclerView)
        moviesProgress = findViewById(R.id.moviesProgress)
        tvShowsRowContainer = findViewById(R.id.tvShowsRowContainer)
        tvShowsRecyclerView = findViewById(R.id.tvShowsRecyclerView)
        tvShowsProgress = findViewById(R.id.tvShowsProgress)
        latestMoviesRowContainer = findViewById(R.id.latestMoviesRowContainer)
        latestMoviesRecyclerView = findViewById(R.id.latestMoviesRecyclerView)
        latestMoviesProgress = findViewById(R.id.latestMoviesProgress)
        trendingMoviesRowContainer = findViewById(R.id.trendingMoviesRowContainer)
        trendingMoviesRecyclerView = findViewById(R.id.trendingMoviesRecyclerView)
        trendingMoviesProgress = findViewById(R.id.trendingMoviesProgress)
        fourKMoviesRowContainer = findViewById(R.id.fourKMoviesRowContainer)
        fourKMoviesRecyclerView = findViewById(R.id.fourKMoviesRecyclerView)
        fourKMoviesProgress = findViewById(R.id.fourKMoviesProgress)
        mainScrollView = findViewById(R.id.mainScrollView)
        seriesDetailContainer = findViewById(R.id.seriesDetailContainer)
        seriesBackdrop = findViewById(R.id.seriesBackdrop)
        detailSeriesTitle = findViewById(R.id.detailSeriesTitle)
        detailSeriesYear = findViewById(R.id.detailSeriesYear)
        detailSeriesRating = findViewById(R.id.detailSeriesRating)
        detailSeriesDescription = findViewById(R.id.detailSeriesDescription)
        seasonsRecyclerView = findViewById(R.id.seasonsRecyclerView)
        episodesRecyclerView = findViewById(R.id.episodesRecyclerView)
        btnCloseSeriesDetail = findViewById(R.id.btnCloseSeriesDetail)
        episodesArrowIndicator = findViewById(R.id.episodesArrowIndicator)
        trailersArrowIndicator = findViewById(R.id.trailersArrowIndicator)
        searchModal = findViewById(R.id.searchModal)
        searchInput = findViewById(R.id.searchInput)
        searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)
        playerContainer = findViewById(R.id.playerContainer)
        playerView = findViewById(R.id.playerView)

        // The six card rows scroll horizontally and share HomeCardRowScrollListener.
        val rows = listOf(liveTvRecyclerView, latestMoviesRecyclerView, trendingMoviesRecyclerView,
            fourKMoviesRecyclerView, moviesRecyclerView, tvShowsRecyclerView)
        rows.forEach { rv ->
            rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rv.addOnScrollListener(HomeCardRowScrollListener(this))
        }
        // Seasons and episodes scroll sideways; search results form a vertical list.
        seasonsRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        episodesRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        searchResultsRecyclerView?.layoutManager = LinearLayoutManager(this)

        // The current slide is read at press time, not at bind time. An index past heroBannerItems
        // makes the press do nothing; otherwise playHeroItem runs on IO.
        findViewById<View>(R.id.btnPlay).apply {
            setOnClickListener(ClickActionListener({ heroBannerItems.getOrNull(currentHeroIndex)?.let { item ->
                lifecycleScope.launch(Dispatchers.IO) { playHeroItem(item) }
            } }, 0))
            setOnFocusChangeListener { v, hasFocus -> onActionFocusChange(v, hasFocus) }
        }
        findViewById<View>(R.id.btnMoreInfo).apply {
            // Like Play, More Info looks up the slide when pressed and opens its TMDB details.
            setOnClickListener(ClickActionListener({ heroBannerItems.getOrNull(currentHeroIndex)?.let { openHeroDetails(it) } }, 0))
            setOnFocusChangeListener { v, hasFocus -> onActionFocusChange(v, hasFocus) }
        }
        findViewById<View>(R.id.btnLogout).setOnClickListener { logout() }
        findViewById<View>(R.id.btnClosePlayer).setOnClickListener { closePlayer() }
        btnCloseSeriesDetail?.setOnClickListener { closeSeriesDetails() }
        // The close button may be missing from the layout, hence the nullable lookup.
        findViewById<View?>(R.id.btnCloseSearch)?.setOnClickListener { closeSearch() }
        searchInput?.addTextChangedListener(searchTextWatcher)
        // Keys in the search field go through the companion's handleKeyEvent: down moves into the
        // results, and Enter or the centre key searches.
        searchInput?.setOnKeyListener { v, keyCode, event -> handleKeyEvent(this, v, keyCode, event) }
        heroViewPager.setPageTransformer(HomePageTransformer())
        // Needs trailerWebView and trailerContainer, which are bound above.
        setupWebView()
    }

    // ==================== NAVIGATION ====================

    private fun setupNavigation() {
        // mapNotNull drops entries missing from the layout, so the click and focus listeners go
        // only to views that exist.
        navItems = listOf(R.id.navHome, R.id.navMovies, R.id.navTvShows, R.id.navLiveTv, R.id.navCatchup,
            R.id.navFavorites, R.id.navMultiview, R.id.navSearch, R.id.navSettings, R.id.navUpdate, R.id.navExit)
            .mapNotNull { findViewById<LinearLayout?>(it) }
        navItems.forEach { nav ->
            nav.setOnClickListener { v -> onNavItemClick(navItems, nav, this, v) }
            nav.setOnFocusChangeListener { v, hasFocus -> onNavItemFocusChange(v, hasFocus) }
        }
        // Home starts as the activated entry; onNavItemClick moves activation to whichever entry
        // is pressed.
        findViewById<View?>(R.id.navHome)?.isActivated = true
    }

    /** Hides each nav entry the admin blocked (prefs "dorrorio_nav_restrictions", key → true). */
    fun applyNavRestrictions() {
        // A missing key reads as false, so an entry is hidden only when its key is stored as true.
        // Every listed entry is set on each call, which makes a later false undo an earlier block.
        val blocked = getSharedPreferences("dorrorio_nav_restrictions", MODE_PRIVATE)
        // Home, Settings and Exit are not in NAV_RESTRICTION_KEYS, so this method never hides
        // them.
        NAV_RESTRICTION_KEYS.forEach { (key, id) ->
            findViewById<View?>(id)?.visibility = if (blocked.getBoolean(key, false)) View.GONE else View.VISIBLE
        }
    }

    /**
     * An intent for another of the app's screens (all declared in the manifest), named by class:
     * the sections Home links to are built beside it, not under it.
     */
    private fun screen(name: String): Intent = Intent().setClassName(this, "com.dorrorio.app.$name")

    /** Opens another section the way every screen's bottom bar does: reuse its task entry, fade, finish Home. */
    private fun navigateTo(name: String) {
        // Both mini-player overlays are hidden before the screen switch.
        miniPlayerController?.hide()
        liveMiniPlayerController?.hide()
        // With CLEAR_TOP and SINGLE_TOP, an existing instance of the target comes back with the
        // activities above it cleared, instead of a second instance being stacked.
        startActivity(screen(name).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        // The fade must follow startActivity directly to replace the default transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Home finishes, so coming back to it starts a new instance, and onCreate runs all the
        // loads again.
        finish()
    }

    /** Forgets the login (and the admin's playlist and nav settings) and returns to the login screen. */
    private fun logout() {
        // Clears the main, playlist and nav-restriction preferences. apply writes to disk in the
        // background, but the in-memory values are empty at once.
        prefs.edit().clear().apply()
        getSharedPreferences("dorrorio_playlist", MODE_PRIVATE).edit().clear().apply()
        getSharedPreferences("dorrorio_nav_restrictions", MODE_PRIVATE).edit().clear().apply()
        // NEW_TASK with CLEAR_TASK empties the task, so Back from the login screen cannot return
        // here.
        startActivity(screen("LoginActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun showConfigMissingToast() {
        showToast("Please configure your server in Settings")
    }

    // ==================== CONTENT ROWS ====================

    /**
     * Loads the rows for the saved login: an M3U playlist (URL or file) fills the three M3U rows;
     * Xtream credentials fill live TV, movies, TV shows and the latest/trending rows; without a
     * login the rows say so and only the TMDB parts of Home remain.
     */
    fun loadIptvContent() {
        // The row spinners show first; the 4K row's spinner is not touched here.
        listOf(liveTvProgress, moviesProgress, tvShowsProgress, latestMoviesProgress, trendingMoviesProgress)
            .forEach { it.visibility = View.VISIBLE }
        // Null or missing values read as empty strings.
        val loginType = prefs.getString("login_type", "") ?: ""
        val m3uUrl = prefs.getString("m3u_url", "") ?: ""
        val m3uFile = prefs.getString("m3u_file_content", "") ?: ""
        // Precedence: a saved M3U file wins when login_type is m3u_file. Next comes an M3U URL,
        // when login_type is m3u_url or when a URL is saved and the type is not xtream. Otherwise
        // Xtream is used. For example, an empty login_type with m3u_url set takes the URL branch.
        if (loginType == "m3u_file" && m3uFile.isNotBlank()) {
            loadM3UContent(m3uFile)
            return
        }
        if (loginType == "m3u_url" || (m3uUrl.isNotBlank() && loginType != "xtream")) {
            // M3UUrlLoadErrorHandler is the coroutine's exception handler for the URL load.
            lifecycleScope.launch(Dispatchers.IO + M3UUrlLoadErrorHandler()) { loadM3UContentFromUrl(m3uUrl) }
            return
        }
        // The VOD credentials come from VodConfig and can differ from the live-TV login kept in
        // prefs.
        val serverUrl = VodConfig.getServerUrl(this)
        val username = VodConfig.getUsername(this)
        val password = VodConfig.getPassword(this)
        // If any VOD field is blank, loading stops here and the login hint shows in the live row.
        if (serverUrl.isBlank() || username.isBlank() || password.isBlank()) {
            loadIptvContentHideProgress(this)
            showEmptyState(liveTvRecyclerView, "Log in to see your channels")
            return
        }
        // Live TV comes from the main Xtream login only; a VOD API login has movies and series.
        val liveUrl = prefs.getString("server_url", "") ?: ""
        val liveUser = prefs.getString("username", "") ?: ""
        val livePass = prefs.getString("password", "") ?: ""
        // Without the main Xtream login only the live row shows its empty message; movies and
        // series still load below.
        if (liveUrl.isBlank() || liveUser.isBlank() || livePass.isBlank()) {
            liveTvProgress.visibility = View.GONE
            showEmptyState(liveTvRecyclerView, "No Live TV channels")
        } else {
            // The live, movie, series and latest/trending loads run as independent coroutines on
            // IO, each finishing in its own time.
            lifecycleScope.launch(Dispatchers.IO) { loadLiveTvRow(liveUrl, liveUser, livePass) }
        }
        lifecycleScope.launch(Dispatchers.IO) { loadVodRow(serverUrl, username, password, serverUrl, username, password) }
        lifecycleScope.launch(Dispatchers.IO) { loadSeriesRow(serverUrl, username, password, serverUrl, username, password) }
        lifecycleScope.launch(Dispatchers.IO) { loadIptvContent(username, serverUrl, password, "", "", "") }
    }

    /** Parses an M3U playlist's text into the live, movie and series rows. */
    fun loadM3UContent(content: String) {
        // Parsing runs on Default because it is CPU work; M3UParseErrorHandler receives anything
        // it throws.
        lifecycleScope.launch(Dispatchers.Default + M3UParseErrorHandler()) { parseM3UContent(content) }
    }

    /** The three fetches of [loadIptvContent]'s latest/trending pass, in parallel. */
    suspend fun fetchIptvResults(username: String, baseUrl: String, password: String, categoryId: String, query: String, sortOrder: String) =
        coroutineScope { loadIptvContentFetch(this, this@HomeActivity, baseUrl, username, password, categoryId, sortOrder, query) }

    /**
     * Goes straight to the API client with no local narrowing.
     */
    suspend fun fetchLiveStreams(baseUrl: String, username: String, password: String): ApiResult<List<LiveChannel>> =
        apiClient.getLiveChannels(baseUrl, username, password)

    /**
     * Fetches the whole VOD list, then narrows it on the device. A result without data passes
     * through unchanged.
     */
    suspend fun fetchVodStreams(categoryId: String, sortOrder: String, searchQuery: String, baseUrl: String, username: String, password: String): ApiResult<List<VodStream>> =
        apiClient.getVodStreams(baseUrl, username, password).narrowed(categoryId, searchQuery, sortOrder, { it.categoryId }, { it.name })

    /**
     * Series come through RequestManager rather than through apiClient directly, and are narrowed
     * the same way as VOD.
     */
    suspend fun fetchSeriesStreams(categoryId: String, sortOrder: String, searchQuery: String, baseUrl: String, username: String, password: String): ApiResult<List<SeriesStream>> =
        RequestManager.getSeriesStreams(apiClient, baseUrl, username, password).narrowed(categoryId, searchQuery, sortOrder, { it.categoryId }, { it.name })

    /** Keeps one category and the names containing [query] (blank = all); sort "name" orders by name. */
    private fun <T> ApiResult<List<T>>.narrowed(categoryId: String, query: String, sortOrder: String,
                                                category: (T) -> String?, name: (T) -> String): ApiResult<List<T>> {
        // A result without data, such as a failure, is returned as it came.
        val list = data ?: return this
        // Matching ignores case. Example: query "star" keeps "Lone Star" and "STARGATE", and an
        // empty categoryId keeps every category.
        val kept = list.filter { (categoryId.isBlank() || category(it) == categoryId) && (query.isBlank() || name(it).contains(query, true)) }
        // Any sortOrder other than "name" keeps the server's order, and copy keeps the result's
        // other fields.
        return copy(data = if (sortOrder == "name") kept.sortedBy(name) else kept)
    }

    fun showLatestIptvMovies(movies: List<VodStream>) = loadIptvContentLatestMovies(this, movies)

    fun showTrendingIptvMovies(movies: List<VodStream>) = loadIptvContentTrendingMovies(this, movies)

    /** Replaces the latest/trending rows with their TMDB-matched versions (posters, overview, rating). */
    suspend fun loadIptvMovieRows(allMovies: List<VodStream>) {
        try {
            // Both merges receive the same four-permit semaphore.
            val semaphore = Semaphore(4)
            // Latest: the "added" value parsed as a number, highest first, top 30. A missing or
            // non-numeric value counts as 0. Example: "200" ranks above "150", and "abc" sinks
            // with the zeros.
            val latest = allMovies.sortedByDescending { it.added?.toLongOrNull() ?: 0L }.take(30)
            // The latest row is shown before trending is matched, so it can appear first.
            showLatestMoviesRow(tmdbApiClient.mergeIptvWithTmdb(latest, semaphore))
            // Trending: rating5based if present, else rating parsed as a double, else 0.0, highest
            // first, top 30. Example: 4.5 from rating5based ranks above "3.9" from rating.
            val trending = allMovies.sortedByDescending { it.rating5based ?: it.rating?.toDoubleOrNull() ?: 0.0 }.take(30)
            showTrendingMoviesRow(tmdbApiClient.mergeIptvWithTmdb(trending, semaphore))
        } catch (e: Exception) {
            // A failure in either merge lands here. Only the spinners are hidden, and a latest row
            // already shown stays.
            Log.e(TAG, "TMDB matching of the movie rows failed", e)
            hideMovieRowProgressOnMain()
        }
    }

    fun showIptvLoadError() {
        // The message goes in the latest row; pressing it clears the message and runs
        // LoadIptvContentAgain.
        loadIptvContentHideProgress(this)
        showErrorState(latestMoviesRowContainer, latestMoviesRecyclerView, "Failed to load content", LoadIptvContentAgain(this))
    }

    fun retryVodLoad(serverUrl: String, username: String, password: String) {
        // The counter rises before the retry starts. The four-argument call inside the coroutine
        // is not this method but a function that takes the activity first.
        vodRetryCount++
        moviesProgress.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) { retryVodLoad(this@HomeActivity, serverUrl, username, password) }
    }

    /**
     * Hands the retried result, and the credentials for any further retry, to updateVodAfterRetry.
     */
    fun applyVodResult(result: ApiResult<List<VodStream>>, serverUrl: String, username: String, password: String) =
        updateVodAfterRetry(this, result, serverUrl, username, password)

    fun retrySeriesLoad(serverUrl: String, username: String, password: String) {
        // Same pattern as retryVodLoad, for the TV shows row and its own counter.
        seriesRetryCount++
        tvShowsProgress.visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) { fetchSeriesForRetry(this@HomeActivity, serverUrl, username, password) }
    }

    /** Drops titles tagged as adult (XXX, 18+, "adult") from a movie row. */
    fun filterAdultContent(streams: List<VodStream>): List<VodStream> =
        streams.filterNot { s -> ADULT_MARKERS.any { s.name.contains(it, ignoreCase = true) } }

    /**
     * True only while MiniPlayerManager has an active player and that player is in mini mode.
     */
    fun isMiniPlayerActive(): Boolean = MiniPlayerManager.isPlayerActive() && MiniPlayerManager.isMini()

    /**
     * Also true while a live mini player exists; focusCard then sets scale directly instead of
     * animating.
     */
    fun isMiniPlayerActiveForRowPerf(): Boolean = isMiniPlayerActive() || LiveMiniPlayerManager.hasLivePlayer()

    /** Shows [message] in place of a row's cards, with a retry on press. */
    fun showErrorState(container: View, recyclerView: RecyclerView, message: String, onRetry: () -> Unit) {
        // The row container is made visible even if it was hidden, so the message can be seen.
        container.visibility = View.VISIBLE
        // stateText hides the cards and reuses or adds the row's single tagged message view.
        stateText(recyclerView).apply {
            text = message
            // Focusable, so a remote can reach and press the message.
            isFocusable = true
            setOnClickListener {
                // The message is removed before onRetry runs, so the retry starts from a plain
                // row.
                clearErrorState(container, recyclerView)
                onRetry()
            }
        }
    }

    /**
     * Removes the tagged message from the row's parent, if there is one, and shows the cards and
     * container. Without a message it only sets visibility.
     */
    fun clearErrorState(container: View, recyclerView: RecyclerView) {
        (recyclerView.parent as? ViewGroup)?.let { parent -> parent.findViewWithTag<View>(STATE_TAG)?.let(parent::removeView) }
        recyclerView.visibility = View.VISIBLE
        container.visibility = View.VISIBLE
    }

    /** Shows [message] in place of a row's cards; pressing it loads the rows again. */
    fun showEmptyState(recyclerView: RecyclerView, message: String) {
        // The empty-state press reloads every row through loadIptvContent, not only this one.
        stateText(recyclerView).apply {
            text = message
            isFocusable = true
            setOnClickListener {
                (recyclerView.parent as ViewGroup).removeView(this)
                recyclerView.visibility = View.VISIBLE
                loadIptvContent()
            }
        }
    }

    private fun stateText(recyclerView: RecyclerView): TextView {
        // The cards are hidden first; clearErrorState or the empty-state press shows them again.
        recyclerView.visibility = View.GONE
        val parent = recyclerView.parent as ViewGroup
        // Each row parent holds at most one message: the view with STATE_TAG is found again, or it
        // is created.
        return parent.findViewWithTag(STATE_TAG) ?: TextView(this).also {
            it.tag = STATE_TAG
            it.setPadding(24, 24, 24, 24)
            // The message goes right after the RecyclerView; example: cards at index 2 put it at
            // index 3. Its padding is in pixels.
            parent.addView(it, parent.indexOfChild(recyclerView) + 1)
        }
    }

    // ==================== DETAILS AND PLAYBACK ====================

    /** A server movie's detail screen, with its TMDB art and text looked up first. */
    fun showVodDetails(stream: VodStream) {
        // The lookup runs on IO through openMovieFromSearch, the same path a movie search hit
        // takes.
        lifecycleScope.launch(Dispatchers.IO) { openMovieFromSearch(stream) }
    }

    fun showIptvMovieDetails(movie: IptvMovieWithTmdb) {
        startActivity(screen("DetailActivity").apply {
            putExtra("content_type", "movie")
            putExtra("stream_id", movie.streamId)
            // Missing fields fall back: container mp4, content_id 0, and empty overview and date.
            putExtra("container_extension", movie.containerExtension ?: "mp4")
            putExtra("title", movie.title)
            putExtra("content_id", movie.tmdbId ?: 0)
            putExtra("overview", movie.overview ?: "")
            // Rating comes from TMDB first, then the server's 5-based rating, then 0.0.
            putExtra("rating", movie.voteAverage ?: movie.iptvRating5based ?: 0.0)
            putExtra("release_date", movie.releaseDate ?: "")
            // Images use the TMDB paths first, then the server icon, then an empty string.
            putExtra("backdrop_path", movie.backdropPath ?: movie.streamIcon ?: "")
            putExtra("poster_path", movie.posterPath ?: movie.streamIcon ?: "")
        })
    }

    /** A TMDB movie card: the detail screen finds the server's stream by title (stream_id 0). */
    fun showMovieInfo(movie: TmdbMovie) = openTmdbDetails(movie.id, "movie", movie.displayName, movie.overview ?: "",
        movie.voteAverage ?: 0.0, movie.displayDate, movie.backdropPath, movie.posterPath)

    /**
     * Same as showMovieInfo, with content type tv.
     */
    fun showBasicTvInfo(movie: TmdbMovie) = openTmdbDetails(movie.id, "tv", movie.displayName, movie.overview ?: "",
        movie.voteAverage ?: 0.0, movie.displayDate, movie.backdropPath, movie.posterPath)

    /**
     * Hero slides carry their own TMDB id, type and texts, so they open details without a lookup.
     */
    private fun openHeroDetails(item: HeroBannerItem) = openTmdbDetails(item.tmdbId, item.mediaType, item.title,
        item.description, item.voteAverage, item.releaseDate, item.backdropPath, item.posterPath)

    /**
     * stream_id is always 0 here. Blank image paths are left out rather than sent as empty extras.
     */
    private fun openTmdbDetails(id: Int, type: String, title: String, overview: String, rating: Double,
                                releaseDate: String, backdropPath: String?, posterPath: String?) {
        startActivity(screen("DetailActivity").apply {
            putExtra("content_type", type)
            putExtra("content_id", id)
            putExtra("stream_id", 0)
            putExtra("title", title)
            putExtra("overview", overview)
            putExtra("rating", rating)
            putExtra("release_date", releaseDate)
            if (!backdropPath.isNullOrBlank()) putExtra("backdrop_path", backdropPath)
            if (!posterPath.isNullOrBlank()) putExtra("poster_path", posterPath)
        })
    }

    /** Finds a TMDB TV title among the server's series and opens its panel. */
    fun playTmdbTvShow(title: String) {
        // The title match runs on IO in playTmdbTvShowCoroutine.
        lifecycleScope.launch(Dispatchers.IO) { playTmdbTvShowCoroutine(this@HomeActivity, title) }
    }

    fun playVod(stream: VodStream) {
        // Built with the VodConfig credentials, not the live login kept in prefs.
        val url = apiClient.buildStreamUrl(VodConfig.getServerUrl(this), VodConfig.getUsername(this),
            VodConfig.getPassword(this), stream.streamId, "movie", stream.containerExtension)
        // startPlayer stops the trailer and writes the common extras; this block adds the movie
        // extras after them.
        startPlayer(url, stream.name) {
            putExtra("content_type", "movie")
            putExtra("stream_id", stream.streamId)
            putExtra("container_extension", stream.containerExtension ?: "mp4")
            putExtra("poster_path", stream.streamIcon ?: "")
        }
    }

    fun playEpisode(episode: Episode) {
        val series = selectedSeriesStream
        // An episode id that getEpisodeIdAsInt cannot supply stops here with a toast; returning
        // showToast's Unit ends the method.
        val id = episode.getEpisodeIdAsInt() ?: return showToast("This episode cannot be played")
        val url = apiClient.buildStreamUrl(VodConfig.getServerUrl(this), VodConfig.getUsername(this),
            VodConfig.getPassword(this), id, "series", episode.containerExtension)
        // The title is "series - episode", or whichever of the two exists. Example: "Show" and
        // "Pilot" give "Show - Pilot".
        startPlayer(url, listOfNotNull(series?.name, episode.title).joinToString(" - ")) {
            putExtra("content_type", "tv")
            // With no selected series, series_id is 0 and the poster is empty.
            putExtra("series_id", series?.seriesId ?: 0)
            putExtra("stream_id", id)
            putExtra("container_extension", episode.containerExtension ?: "mp4")
            putExtra("poster_path", series?.cover ?: "")
            putExtra("overview", episode.info?.plot ?: "")
        }
    }

    fun playM3UChannel(channel: M3UChannel) {
        // M3U entries play their own URL directly, marked is_m3u, with the channel name and logo.
        startActivity(screen("PlayerActivity").apply {
            putExtra("stream_url", channel.streamUrl)
            putExtra("channel_name", channel.name)
            putExtra("channel_logo", channel.logo)
            putExtra("is_m3u", true)
        })
    }

    /**
     * The common extras are written before extras() runs, so the caller's block can add to them or
     * overwrite them. Position 0 starts playback from the beginning.
     */
    private fun startPlayer(url: String, title: String, extras: Intent.() -> Unit) {
        stopTrailer()
        startActivity(screen("PlayerActivity").apply {
            putExtra("stream_url", url)
            putExtra("title", title)
            putExtra("is_live", false)
            putExtra("position", 0L)
            extras()
        })
    }

    /** Plays a live channel full screen on Home, trying its .m3u8, .ts and bare URLs in turn. */
    fun playLiveChannel(channel: LiveChannel) {
        // Uses the live-TV login from prefs, not VodConfig.
        currentStreamUrls = apiClient.buildLiveUrls(prefs.getString("server_url", "") ?: "",
            prefs.getString("username", "") ?: "", prefs.getString("password", "") ?: "", channel.streamId)
        currentUrlIndex = 0
        stopTrailer()
        // buildLiveUrls must return at least one URL, because first() throws on an empty list.
        tryPlayCurrentStream(currentStreamUrls.first())
    }

    @OptIn(UnstableApi::class)
    fun tryPlayCurrentStream(streamUrl: String) {
        // Plays the URL at currentUrlIndex; streamUrl is used only when the index is past the
        // list.
        val url = currentStreamUrls.getOrNull(currentUrlIndex) ?: streamUrl
        // The player and its listener are created once. The listener keeps the streamUrl of that
        // first call, and later calls reuse both.
        val player = livePlayer ?: ExoPlayerManager.createLivePlayer(LIVE_PLAYER_ID, this, true, null).also {
            it.addListener(PlayStreamListener(this, streamUrl))
            livePlayer = it
        }
        playerView.player = player
        playerContainer.visibility = View.VISIBLE
        // Each call replaces the media item and prepares again, so moving to another URL restarts
        // playback.
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        player.playWhenReady = true
    }

    fun closePlayer() {
        livePlayer?.let {
            // Order: stop, detach from the view, drop the manager's entry, then release.
            it.stop()
            playerView.player = null
            ExoPlayerManager.releasePlayer(LIVE_PLAYER_ID)
            it.release()
        }
        livePlayer = null
        // The isInitialized check keeps a call made before initViews from throwing.
        if (::playerContainer.isInitialized) playerContainer.visibility = View.GONE
    }

    // ==================== SERIES PANEL ====================

    /** Opens the series panel: TMDB art and text, then the server's seasons and the first season's episodes. */
    fun showSeriesDetails(series: SeriesStream) {
        selectedSeriesStream = series
        // Clears the previous series' info, so selectSeason cannot show old episodes while the new
        // series loads.
        currentSeriesInfo = null
        detailSeriesTitle?.text = series.name
        // The year is the first four characters of whichever date exists; with neither, it is
        // empty.
        detailSeriesYear?.text = (series.releaseDate ?: series.releaseDateAlt ?: "").take(4)
        detailSeriesRating?.text = ""
        detailSeriesDescription?.text = series.plot ?: ""
        // Both lists are emptied at once, so the old series' seasons and episodes never show under
        // the new title.
        seasonsRecyclerView?.adapter = null
        episodesRecyclerView?.adapter = null
        seriesBackdrop?.let { Glide.with(this).load(series.cover).placeholder(R.drawable.placeholder_backdrop).into(it) }
        seriesDetailContainer?.visibility = View.VISIBLE
        // The trailer and the hero scroll stop while the panel covers Home; closeSeriesDetails
        // hands the slide back to scheduleTrailerPlayback.
        stopTrailer()
        stopHeroAutoScroll()
        startArrowBlink()
        // Both loads start on IO in parallel, and neither waits for the other.
        lifecycleScope.launch(Dispatchers.IO) { loadSeriesDetails(series) }
        lifecycleScope.launch(Dispatchers.IO) { fetchSeriesDetails(this@HomeActivity, series) }
    }

    /** Shows the episodes of one season of [currentSeriesInfo]; an episode plays on press. */
    fun selectSeason(seasonNumber: Int) {
        // Episodes are keyed by the season number as a string; season 2 reads key "2". A missing
        // key, or no info yet, gives an empty list and a toast.
        val episodes = currentSeriesInfo?.episodes?.get(seasonNumber.toString()) ?: emptyList()
        // A new EpisodeAdapter is made on every call; a pressed episode goes to
        // HomeActivitySelectSeasonEpisode.
        episodesRecyclerView?.adapter = EpisodeAdapter(HomeActivitySelectSeasonEpisode(this)).also { it.submitList(episodes) }
        if (episodes.isEmpty()) showToast("No episodes in this season")
    }

    private fun closeSeriesDetails() {
        seriesDetailContainer?.visibility = View.GONE
        stopArrowBlink()
        // Auto-scroll is not restarted directly; scheduleTrailerPlayback chooses between the
        // trailer and the scroll.
        scheduleTrailerPlayback()
    }

    private fun startArrowBlink() {
        // The flag keeps a second blink loop from starting, and each start gives the runnable a
        // fresh BooleanRef.
        if (isBlinkRunning) return
        isBlinkRunning = true
        blinkHandler.post(ArrowBlinkRunnable(this, kotlin.jvm.internal.Ref.BooleanRef()))
    }

    private fun stopArrowBlink() {
        // Clearing the flag and every message on blinkHandler ends the loop.
        isBlinkRunning = false
        blinkHandler.removeCallbacksAndMessages(null)
    }

    /** Season tabs of the series panel, on the shared [com.dorrorio.app.SeasonAdapter]. */
    fun SeasonAdapter(seasons: List<Season>, onClick: (Season) -> Unit) =
        com.dorrorio.app.SeasonAdapter(onClick).also { it.submitList(seasons) }

    /** The TV shows row's cards, on the shared [com.dorrorio.app.SeriesAdapter]. */
    fun SeriesAdapter(series: List<SeriesStream>, onClick: (SeriesStream) -> Unit) =
        com.dorrorio.app.SeriesAdapter(onClick).also { it.submitList(series) }

    /** The 4K row's cards, on the shared [com.dorrorio.app.TmdbMovieAdapter]. */
    fun TmdbMovieAdapter(movies: List<TmdbMovie>, onClick: (TmdbMovie) -> Unit) =
        com.dorrorio.app.TmdbMovieAdapter(onClick).also { it.submitList(movies) }

    /**
     * These member functions share names with the nested adapter classes. Each call with three
     * arguments builds the nested class with this activity as the first argument.
     */
    fun IptvMovieAdapter(movies: List<IptvMovieWithTmdb>, onClick: (IptvMovieWithTmdb) -> Unit) = IptvMovieAdapter(this, movies, onClick)
    fun VodAdapter(streams: List<VodStream>, onClick: (VodStream) -> Unit) = VodAdapter(this, streams, onClick)
    fun LiveTvAdapter(channels: List<LiveChannel>, onClick: (LiveChannel) -> Unit) = LiveTvAdapter(this, channels, onClick)
    fun M3ULiveAdapter(channels: List<M3UChannel>, onClick: (M3UChannel) -> Unit) = M3ULiveAdapter(this, channels, onClick)
    fun M3UVodAdapter(channels: List<M3UChannel>, onClick: (M3UChannel) -> Unit) = M3UVodAdapter(this, channels, onClick)
    fun M3USeriesAdapter(channels: List<M3UChannel>, onClick: (M3UChannel) -> Unit) = M3USeriesAdapter(this, channels, onClick)

    // ==================== SEARCH ====================

    private fun openSearch() {
        searchModal?.visibility = View.VISIBLE
        // Focus goes into the field so a remote can type at once.
        searchInput?.requestFocus()
    }

    private fun closeSearch() {
        searchModal?.visibility = View.GONE
        // Clearing the text resets the field for the next open; the results list is left as it is.
        searchInput?.setText("")
    }

    /** Searches the loaded channels, movies and series (and the M3U rows) by name. */
    fun performGlobalSearch(query: String) {
        // Matching ignores case and runs over live, movies, series, then M3U. Results keep that
        // order and only the first SEARCH_LIMIT are shown, so live channels can fill every slot.
        // An empty query matches every name.
        val results = liveChannels.filter { it.name.contains(query, true) }.map { SearchResult(it.name, it.streamIcon, "live", it) } +
            vodStreams.filter { it.name.contains(query, true) }.map { SearchResult(it.name, it.streamIcon, "movie", it) } +
            seriesStreams.filter { it.name.contains(query, true) }.map { SearchResult(it.name, it.cover, "series", it) } +
            m3uAllChannels.filter { it.name.contains(query, true) }.map { SearchResult(it.name, it.logo, it.type, it) }
        // Each search gets a new adapter holding at most 50 results.
        searchResultsRecyclerView?.adapter = GlobalSearchAdapter(this, results.take(SEARCH_LIMIT))
    }

    /** One search hit; [item] is the LiveChannel, VodStream, SeriesStream or M3UChannel it stands for. */
    data class SearchResult(val title: String, val imageUrl: String?, val type: String, val item: Any)

    // ==================== HERO BANNER ====================

    fun setupHeroBanner() {
        /**
         * With no items, the current banner is left as it is.
         */
        if (heroBannerItems.isEmpty()) return
        heroDotsContainer.removeAllViews()
        heroBannerItems.indices.forEach { i ->
            heroDotsContainer.addView(View(this).apply {
                // Dots are 16 by 16 pixels with 6-pixel side margins, and the first one starts
                // active.
                layoutParams = LinearLayout.LayoutParams(16, 16).apply { marginStart = 6; marginEnd = 6 }
                setBackgroundResource(if (i == 0) R.drawable.dot_active else R.drawable.dot_inactive)
            })
        }
        /**
         * Tapping a slide plays it on IO, like the Play button.
         */
        val adapter = HeroBannerAdapter { item -> lifecycleScope.launch(Dispatchers.IO) { playHeroItem(item) } }
        /**
         * toList() hands the adapter a snapshot, so later changes to heroBannerItems do not alter
         * the submitted list.
         */
        adapter.submitList(heroBannerItems.toList())
        heroViewPager.adapter = adapter
        /**
         * Keeps two pages on each side built, so nearby backdrops are ready during swipes.
         */
        heroViewPager.offscreenPageLimit = 2
        if (!heroCallbackRegistered) {
            heroViewPager.registerOnPageChangeCallback(HeroPageChangeCallback(this))
            heroCallbackRegistered = true
        }
        /**
         * The text always restarts from the first slide.
         */
        currentHeroIndex = 0
        updateHeroContent(0)
    }

    /** Without TMDB data the hero shows the app's backdrop and a line instead of slides. */
    fun setupPlaceholderHeroBanner() {
        // Removes the spinner and the dots and blanks the year, rating and type; heroBannerItems
        // is not touched.
        heroProgress.visibility = View.GONE
        heroDotsContainer.removeAllViews()
        heroTitle.text = "DorroRio"
        heroDescription.text = "Live TV, movies and series"
        heroYear.text = ""
        heroRating.text = ""
        heroContentType.text = ""
    }

    fun preloadHeroImages() {
        // Only the first three slides are preloaded; items without a backdrop URL are skipped by
        // mapNotNull.
        heroBannerItems.take(3).mapNotNull { TmdbApiClient.getBackdropUrl(it.backdropPath) }.forEach { url ->
            Glide.with(this).load(url).preload()
        }
    }

    /** The 3D carousel below the hero: the trending titles as cards that open their details. */
    fun setup3DCarousel(movies: List<TmdbMovie>) {
        // Does nothing when the layout has no carousel.
        val carousel = findViewById<Carousel3DView?>(R.id.carousel3DView) ?: return
        // The media type falls back to movie when a title is set, else tv. The year is the first
        // four characters of displayDate.
        val items = movies.map { m ->
            Carousel3DView.CarouselItem(m.id, m.displayName, m.posterPath, m.backdropPath, m.voteAverage ?: 0.0,
                m.displayDate.take(4), m.mediaType ?: if (m.title != null) "movie" else "tv")
        }
        carousel.setOnItemClickListener(HomeCarouselClickListener(this))
        // The carousel section may be missing; when present, it is shown.
        findViewById<View?>(R.id.carouselSection)?.visibility = View.VISIBLE
        // The cards are placed by the carousel's width, so they go in once it has been laid out.
        carousel.doOnLayout { carousel.setItems(items) }
    }

    fun updateHeroContent(position: Int) {
        // A position outside heroBannerItems is ignored.
        val item = heroBannerItems.getOrNull(position) ?: return
        heroTitle.text = item.title
        heroDescription.text = item.description
        heroYear.text = item.releaseDate.take(4)
        // One decimal, formatted in the default locale; 0 or below shows nothing. Example: 7.456
        // gives 7.5.
        heroRating.text = if (item.voteAverage > 0) String.format("%.1f", item.voteAverage) else ""
        // Any mediaType other than tv shows MOVIE.
        heroContentType.text = if (item.mediaType == "tv") "SERIES" else "MOVIE"
        // Animates from 40 to 0 over 300 ms; each value goes to HomeAnimatorListener with case 0.
        ValueAnimator.ofFloat(40f, 0f).apply {
            duration = 300L
            addUpdateListener(HomeAnimatorListener(this@HomeActivity, 0))
            start()
        }
    }

    fun updateDots(position: Int) {
        for (i in 0 until heroDotsContainer.childCount) {
            // Only the dot at position is active; a position past the last dot leaves them all
            // inactive.
            heroDotsContainer.getChildAt(i).setBackgroundResource(if (i == position) R.drawable.dot_active else R.drawable.dot_inactive)
        }
    }

    /** The first backdrop is on screen: drop the spinner and let the trailer engine run the slides. */
    fun onHeroFirstImageLoaded() {
        heroProgress.visibility = View.GONE
        // The engine starts before scheduleTrailerPlayback, which reads the engine's state.
        HeroSlideTrailerEngine.start()
        scheduleTrailerPlayback()
    }

    fun advanceToNextHeroSlide() {
        if (heroBannerItems.isEmpty()) return
        // Wraps around: with 5 items, page 4 moves to 0. The step counts from the pager's current
        // page, not from currentHeroIndex.
        heroViewPager.setCurrentItem((heroViewPager.currentItem + 1) % heroBannerItems.size, true)
    }

    fun startHeroAutoScroll() {
        // Removing first leaves exactly one pending step; the delay is the engine's
        // MINI_SCROLL_INTERVAL_MS.
        heroHandler.removeCallbacks(heroRunnable)
        heroHandler.postDelayed(heroRunnable, HeroSlideTrailerEngine.MINI_SCROLL_INTERVAL_MS)
    }

    fun stopHeroAutoScroll() {
        heroHandler.removeCallbacks(heroRunnable)
    }

    /** Hands the visible slide to the trailer engine; a slide without a key gets one resolved first. */
    fun scheduleTrailerPlayback() {
        val item = heroBannerItems.getOrNull(currentHeroIndex) ?: return
        // Before the first backdrop has loaded, with the engine still IDLE, only auto-scroll
        // starts and the engine hears nothing.
        if (HeroSlideTrailerEngine.getEngineState() == HeroSlideTrailerEngine.EngineState.IDLE && !heroFirstImageLoaded) {
            startHeroAutoScroll()
            return
        }
        // The engine is told of every visible slide, with or without a key.
        HeroSlideTrailerEngine.onSlideVisible(item.trailerKey, currentHeroIndex)
        if (item.trailerKey.isNullOrBlank()) {
            // The index is captured now, so the lookup gets the slide it started for even if
            // currentHeroIndex moves on.
            val position = currentHeroIndex
            trailerResolveJob = lifecycleScope.launch(Dispatchers.IO) {
                resolveAndPlayTrailer(this@HomeActivity, item.tmdbId, item.title, item.mediaType, item, position)
            }
        }
    }

    fun cancelTrailerPlayback() {
        // Cancels only the key lookup; a trailer already playing is left to stopTrailer.
        trailerResolveJob?.cancel()
        trailerResolveJob = null
    }

    fun performHeroCrossFadeIn() {
        // The trailer becomes visible fully transparent, then fades to 1 over CROSSFADE_IN_MS.
        trailerContainer.alpha = 0f
        trailerContainer.visibility = View.VISIBLE
        crossFade(0f, 1f, HeroSlideTrailerEngine.CROSSFADE_IN_MS)
    }

    fun performHeroCrossFadeOut() {
        // Starts from the trailer's current alpha, so a fade-out during a fade-in does not jump.
        crossFade(trailerContainer.alpha, 0f, HeroSlideTrailerEngine.CROSSFADE_OUT_MS)
    }

    private fun crossFade(from: Float, to: Float, ms: Long) {
        // Each value goes to HomeAnimatorListener with case 1.
        ValueAnimator.ofFloat(from, to).apply {
            duration = ms
            addUpdateListener(HomeAnimatorListener(this@HomeActivity, 1))
            start()
        }
    }

    // ==================== TRAILERS ====================

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        trailerWebView.settings.javaScriptEnabled = true
        // Lets the page start video without a tap, which muted autoplay needs.
        trailerWebView.settings.mediaPlaybackRequiresUserGesture = false
        trailerWebView.webViewClient = TrailerWebViewClient()
        trailerWebView.webChromeClient = TrailerWebChromeClient()
        // Page script sees this object as Android; the trailer page calls Android.onStateChange
        // and Android.onError.
        trailerWebView.addJavascriptInterface(TrailerBridge(), "Android")
        // The trailer starts hidden until a crossfade shows it.
        trailerContainer.visibility = View.GONE
    }

    private fun setupHeroTrailerEngine() {
        // Each engine hook gets an action object bound to this activity. The engine uses them to
        // stop trailers, crossfade, move slides, pre-warm, scroll, check the mini player, ramp
        // volume, play and resume.
        HeroSlideTrailerEngine.stopTrailer = HeroStopTrailerAction(this)
        HeroSlideTrailerEngine.startCrossFadeIn = HeroBannerAction2(this)
        HeroSlideTrailerEngine.startCrossFadeOut = HeroCrossFadeOutAction(this)
        HeroSlideTrailerEngine.advanceSlide = HeroAdvanceAction(this)
        HeroSlideTrailerEngine.preWarmWebView = HeroBannerAction1(this)
        HeroSlideTrailerEngine.startAutoScroll = HeroStartAutoScrollAction(this)
        HeroSlideTrailerEngine.stopAutoScroll = HeroBannerAction10(this)
        HeroSlideTrailerEngine.isMiniPlayerActive = HeroBannerAction11(this)
        HeroSlideTrailerEngine.rampVolume = HeroRampVolumeAction(this)
        HeroSlideTrailerEngine.playTrailer = HeroTrailerCallback(this)
        HeroSlideTrailerEngine.resumeTrailer = HeroPlayVideoAction(this)
    }

    /** Loads the trailer muted and cued, so the cross-fade only has to start it. */
    fun preWarmTrailerWebView(key: String) {
        preWarmedTrailerKey = key
        // Autoplay is off, so the page builds the muted player and waits for playVideo.
        trailerWebView.loadDataWithBaseURL("https://www.youtube.com", trailerHtml(key, false, false), "text/html", "UTF-8", null)
    }

    /** Plays [key]; the no-cookie host is the fallback the engine asks for after player errors. */
    fun playTrailerWithFallback(key: String, useNoCookie: Boolean) {
        isTrailerPlaying = true
        // For the same key on the standard host, the loaded page is started through its playVideo
        // function. Any other case loads a fresh autoplay page, on the no-cookie host when asked.
        if (key == preWarmedTrailerKey && !useNoCookie) {
            trailerWebView.evaluateJavascript("try { if(typeof playVideo === 'function') playVideo(); } catch(e) {}", null)
        } else {
            val host = if (useNoCookie) "https://www.youtube-nocookie.com" else "https://www.youtube.com"
            trailerWebView.loadDataWithBaseURL(host, trailerHtml(key, true, useNoCookie), "text/html", "UTF-8", null)
        }
    }

    fun stopTrailer() {
        // Returns early when nothing is playing or pre-warmed, so the script call and view changes
        // happen once per trailer.
        if (!isTrailerPlaying && preWarmedTrailerKey == null) return
        isTrailerPlaying = false
        preWarmedTrailerKey = null
        // The guard in the script means a page with no player yet raises no error.
        trailerWebView.evaluateJavascript("try { if(player && player.stopVideo) player.stopVideo(); } catch(e) {}", null)
        trailerContainer.visibility = View.GONE
        // Restores full opacity on the slides, which the fade had lowered.
        heroViewPager.alpha = 1f
    }

    /** YouTube error codes 2, 5, 100, 101 and 150: after [MAX_TRAILER_ERRORS] the trailers stop for this visit. */
    fun handleTrailerError(code: Int) {
        trailerErrorCount++
        Log.w(TAG, "Trailer error $code ($trailerErrorCount)")
        // Example with the limit of 3: the first two errors only log, and the third stops the
        // trailer and restarts auto-scroll.
        if (trailerErrorCount >= MAX_TRAILER_ERRORS) {
            stopTrailer()
            startHeroAutoScroll()
        }
    }

    private fun trailerHtml(key: String, autoplay: Boolean, noCookie: Boolean): String {
        val host = if (noCookie) "https://www.youtube-nocookie.com" else "https://www.youtube.com"
        // The page loads the iframe API, makes a muted player without controls that fills the
        // page, and forwards state and error events to the bridge. rampVolume unmutes and raises
        // the volume to t in ten steps over d ms; t=60 and d=1000 give 6, 12 … 60, one every 100
        // ms.
        return """<html><body style="margin:0;background:#000"><div id="p"></div>
<script src="https://www.youtube.com/iframe_api"></script><script>
var player;
function onYouTubeIframeAPIReady(){player=new YT.Player('p',{width:'100%',height:'100%',videoId:'$key',host:'$host',
playerVars:{autoplay:${if (autoplay) 1 else 0},mute:1,controls:0,playsinline:1,rel:0,modestbranding:1},
events:{onStateChange:function(e){Android.onStateChange(e.data);},onError:function(e){Android.onError(e.data);}}});}
function playVideo(){if(player&&player.playVideo)player.playVideo();}
function rampVolume(t,d){if(!player)return;player.unMute();var s=0;var i=setInterval(function(){s++;player.setVolume(t*s/10);if(s>=10)clearInterval(i);},d/10);}
</script></body></html>"""
    }

    /** The trailer page's callbacks (YouTube player states and errors), handed to the main thread. */
    inner class TrailerBridge {
        @JavascriptInterface
        fun onStateChange(state: Int) = runOnUiThread {
            HeroSlideTrailerEngine.onYouTubeStateChange(state)
            // On the playing state, deferred step 0 is posted after the engine has seen the state.
            if (state == HeroSlideTrailerEngine.YT_PLAYING) heroHandler.post(HomeActionRunnable(this@HomeActivity, 0))
        }

        @JavascriptInterface
        fun onError(code: Int) = runOnUiThread {
            // The engine hears of the error before the counter here is raised.
            HeroSlideTrailerEngine.onYouTubeError(code)
            handleTrailerError(code)
        }
    }

    // ==================== BLOCK GATE AND PUSH ====================

    /** A blocked device leaves for the block screen, with nothing to go back to. */
    fun showUserBlockedDialog(status: BlockStatusChecker.BlockStatus) = MultiTaskRunnable(1, this, status).run()

    /**
     * MultiTaskRunnable runs at once on the calling thread, with case 2 and the notice.
     */
    fun handlePushNotification(notification: PushNotification) = MultiTaskRunnable(2, notification, this).run()

    // ==================== ADAPTERS ====================

    /**
     * A row of cards (item_content_card, or item_live_channel for channels): each card shows the
     * item's title, image and rating; a press hands the item to [onClick], focus goes through
     * [HomeAdapterFocusListener] (case [focusCase]) to the adapter's onItemFocusChanged.
     */
    abstract class CardRowAdapter<T : Any>(
        internal val activity: HomeActivity,
        val items: List<T>,
        internal val onClick: (T) -> Unit,
        private val focusCase: Int,
        private val layout: Int = R.layout.item_content_card
    ) : RecyclerView.Adapter<CardRowAdapter.CardHolder>() {

        class CardHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * One holder serves both layouts: each field takes the content-card id, then the
             * live-channel id, else null.
             */
            val image: ImageView? = view.findViewById(R.id.ivPoster) ?: view.findViewById(R.id.ivChannelIcon)
            val title: TextView? = view.findViewById(R.id.tvTitle) ?: view.findViewById(R.id.tvChannelName)
            val rating: TextView? = view.findViewById(R.id.tvRating) ?: view.findViewById(R.id.tvChannelNumber)
        }

        abstract fun titleOf(item: T): String
        abstract fun imageOf(item: T): String?
        open fun ratingOf(item: T, position: Int): String? = null

        // Inflates the layout chosen per subclass: item_content_card by default, item_live_channel
        // for channels.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CardHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: CardHolder, position: Int) {
            val item = items[position]
            holder.title?.text = titleOf(item)
            holder.rating?.let { r ->
                val text = ratingOf(item, position)
                r.text = text ?: ""
                r.visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
            }
            // The logo shows while loading and after a failed load.
            holder.image?.let { Glide.with(it).load(imageOf(item)).placeholder(R.drawable.logo).error(R.drawable.logo).into(it) }
            holder.itemView.isFocusable = true
            // Listeners are set on every bind because holders are recycled between items.
            holder.itemView.setOnClickListener { onClick(item) }
            // A new focus listener per bind carries this adapter's focus case.
            holder.itemView.onFocusChangeListener = HomeAdapterFocusListener(activity, focusCase)
        }
    }

    /**
     * Focus case 0; the rating badge shows displayRating.
     */
    class IptvMovieAdapter(activity: HomeActivity, movies: List<IptvMovieWithTmdb>, onClick: (IptvMovieWithTmdb) -> Unit) :
        CardRowAdapter<IptvMovieWithTmdb>(activity, movies, onClick, 0) {
        override fun titleOf(item: IptvMovieWithTmdb) = item.title
        override fun imageOf(item: IptvMovieWithTmdb) = item.posterUrl
        override fun ratingOf(item: IptvMovieWithTmdb, position: Int) = item.displayRating

        companion object {
            fun onMovieClick(adapter: IptvMovieAdapter, movie: IptvMovieWithTmdb, v: View) = adapter.onClick(movie)
            /**
             * Static entry points for the shared handlers; every adapter's focus ends in
             * activity.focusCard.
             */
            @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
        }
    }

    class VodAdapter(activity: HomeActivity, streams: List<VodStream>, onClick: (VodStream) -> Unit) :
        CardRowAdapter<VodStream>(activity, streams, onClick, 8) {
        override fun titleOf(item: VodStream) = item.name
        override fun imageOf(item: VodStream) = item.streamIcon
        /**
         * A rating of "0" or null hides the badge; any other string shows as sent.
         */
        override fun ratingOf(item: VodStream, position: Int) = item.rating?.takeIf { it != "0" }

        companion object {
            fun onVodClick(adapter: VodAdapter, stream: VodStream, v: View) = adapter.onClick(stream)
            @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
        }
    }

    class LiveTvAdapter(activity: HomeActivity, channels: List<LiveChannel>, onClick: (LiveChannel) -> Unit) :
        CardRowAdapter<LiveChannel>(activity, channels, onClick, 1, R.layout.item_live_channel) {
        override fun titleOf(item: LiveChannel) = item.name
        override fun imageOf(item: LiveChannel) = item.streamIcon
        /**
         * The badge shows the 1-based position, so the first card reads "1".
         */
        override fun ratingOf(item: LiveChannel, position: Int) = (position + 1).toString()

        companion object {
            fun onChannelClick(adapter: LiveTvAdapter, channel: LiveChannel, v: View) = adapter.onClick(channel)
            @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
        }
    }

    class M3ULiveAdapter(activity: HomeActivity, channels: List<M3UChannel>, onClick: (M3UChannel) -> Unit) :
        CardRowAdapter<M3UChannel>(activity, channels, onClick, 2, R.layout.item_live_channel) {
        override fun titleOf(item: M3UChannel) = item.name
        override fun imageOf(item: M3UChannel) = item.logo
        /**
         * Numbered by list position, like the Xtream live row.
         */
        override fun ratingOf(item: M3UChannel, position: Int) = (position + 1).toString()

        companion object {
            fun onChannelClick(adapter: M3ULiveAdapter, channel: M3UChannel, v: View) = adapter.onClick(channel)
            @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
        }
    }

    class M3USeriesAdapter(activity: HomeActivity, channels: List<M3UChannel>, onClick: (M3UChannel) -> Unit) :
        CardRowAdapter<M3UChannel>(activity, channels, onClick, 3) {
        override fun titleOf(item: M3UChannel) = item.name
        override fun imageOf(item: M3UChannel) = item.logo

        companion object {
            fun onSeriesClick(adapter: M3USeriesAdapter, channel: M3UChannel, v: View) = adapter.onClick(channel)
            @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
        }
    }

    class M3UVodAdapter(activity: HomeActivity, channels: List<M3UChannel>, onClick: (M3UChannel) -> Unit) :
        CardRowAdapter<M3UChannel>(activity, channels, onClick, 4) {
        override fun titleOf(item: M3UChannel) = item.name
        override fun imageOf(item: M3UChannel) = item.logo

        companion object {
            fun onVodClick(adapter: M3UVodAdapter, channel: M3UChannel, v: View) = adapter.onClick(channel)
            @JvmStatic fun onItemFocusChanged(activity: HomeActivity, view: View, hasFocus: Boolean) = activity.focusCard(view, hasFocus)
        }
    }

    /** Search hits (item_search_result): the arrow shows on the focused row; a press opens the hit. */
    class GlobalSearchAdapter(private val activity: HomeActivity, private val results: List<SearchResult>) :
        RecyclerView.Adapter<GlobalSearchAdapter.ResultHolder>() {

        class ResultHolder(view: View) : RecyclerView.ViewHolder(view) {
            /**
             * These views are non-null, so item_search_result must contain all four ids.
             */
            val icon: ImageView = view.findViewById(R.id.ivChannelIcon)
            val name: TextView = view.findViewById(R.id.tvChannelName)
            val badge: TextView = view.findViewById(R.id.tvLiveBadge)
            val arrow: ImageView = view.findViewById(R.id.ivFocusArrow)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ResultHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

        override fun getItemCount() = results.size

        override fun onBindViewHolder(holder: ResultHolder, position: Int) {
            val result = results[position]
            holder.name.text = result.title
            // The badge is the result's type in upper case, e.g. "movie" shows MOVIE.
            holder.badge.text = result.type.uppercase()
            // The arrow is hidden on every bind, so a recycled row does not keep it.
            holder.arrow.visibility = View.INVISIBLE
            Glide.with(holder.icon).load(result.imageUrl).placeholder(R.drawable.logo).error(R.drawable.logo).into(holder.icon)
            holder.itemView.isFocusable = true
            holder.itemView.setOnClickListener { v -> onSearchResultClick(activity, result, v) }
            holder.itemView.setOnFocusChangeListener { v, hasFocus -> onItemFocusChanged(holder.arrow, v, hasFocus) }
        }

        companion object {
            fun onSearchResultClick(activity: HomeActivity, result: SearchResult, v: View) {
                // Closes the search before acting; an item of any other type does nothing.
                activity.closeSearch()
                when (val item = result.item) {
                    is LiveChannel -> activity.playLiveChannel(item)
                    is VodStream -> activity.lifecycleScope.launch(Dispatchers.IO) { activity.openMovieFromSearch(item) }
                    is SeriesStream -> activity.lifecycleScope.launch(Dispatchers.IO) { activity.openSeriesFromSearch(item) }
                    is M3UChannel -> activity.playM3UChannel(item)
                }
            }

            @JvmStatic fun onItemFocusChanged(image: ImageView, view: View, hasFocus: Boolean) {
                image.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                // isActivated follows focus, giving the row its activated state.
                view.isActivated = hasFocus
            }
        }
    }

    /** Card focus: grows and lifts the card; with a mini player running the change is instant to spare frames. */
    fun focusCard(view: View, hasFocus: Boolean) {
        // Example: focus gives scale 1.08 and elevation 12; losing it returns to 1 and 4, animated
        // over 120 ms unless a mini player is running.
        val scale = if (hasFocus) CARD_FOCUS_SCALE else 1f
        view.elevation = if (hasFocus) 12f else 4f
        if (isMiniPlayerActiveForRowPerf()) {
            view.scaleX = scale
            view.scaleY = scale
        } else {
            view.animate().scaleX(scale).scaleY(scale).setDuration(120L).start()
        }
    }

    companion object {
        private const val TAG = "HomeActivity"
        /**
         * Marks a row's message view, so stateText and clearErrorState find the one they added.
         */
        private const val STATE_TAG = "home_row_state"
        /**
         * The id under which ExoPlayerManager keeps the embedded live player.
         */
        private const val LIVE_PLAYER_ID = "home_live"
        private const val SEARCH_LIMIT = 50
        private const val MAX_TRAILER_ERRORS = 3
        private const val CARD_FOCUS_SCALE = 1.08f
        /**
         * Matched ignoring case, as substrings anywhere in the name.
         */
        private val ADULT_MARKERS = listOf("xxx", "18+", "adult")

        /** Nav restriction keys the admin sends (true = blocked) and the entries they hide. */
        private val NAV_RESTRICTION_KEYS = listOf(
            "live_tv" to R.id.navLiveTv, "movies" to R.id.navMovies, "tv_shows" to R.id.navTvShows,
            "catchup" to R.id.navCatchup, "favorites" to R.id.navFavorites, "multiview" to R.id.navMultiview,
            "search" to R.id.navSearch, "update" to R.id.navUpdate
        )

        /** The bottom bar: marks the pressed entry and opens its section. */
        fun onNavItemClick(items: List<LinearLayout>, clicked: LinearLayout, activity: HomeActivity, v: View) {
            // Only the pressed entry stays activated.
            items.forEach { it.isActivated = it === clicked }
            when (clicked.id) {
                // Home stays on this screen and scrolls to the top.
                R.id.navHome -> activity.mainScrollView.smoothScrollTo(0, 0)
                R.id.navMovies -> onMoviesClicked(activity, v)
                R.id.navTvShows -> onTvShowsClicked(activity, v)
                R.id.navLiveTv -> onLiveTvClicked(activity, v)
                // Catch-up and Update call navigateTo directly; the other entries go through the
                // @JvmStatic handlers below.
                R.id.navCatchup -> activity.navigateTo("CatchUpActivity")
                R.id.navFavorites -> onFavoritesClicked(activity, v)
                R.id.navMultiview -> onMultiviewClicked(activity, v)
                R.id.navSearch -> onSearchClicked(activity, v)
                R.id.navSettings -> onSettingsClicked(activity, v)
                R.id.navUpdate -> activity.navigateTo("UpdateActivity")
                R.id.navExit -> onExitClicked(activity, v)
            }
        }

        /**
         * Nav entries grow to 1.1 over 120 ms on focus.
         */
        @JvmStatic fun onNavItemFocusChange(v: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.1f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(120L).start()
        }

        /**
         * The hero buttons grow to 1.08 over 150 ms.
         */
        @JvmStatic fun onActionFocusChange(v: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.08f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
        }

        @JvmStatic fun onLiveTvClicked(activity: HomeActivity, v: View) = activity.navigateTo("LiveTvActivity")
        @JvmStatic fun onMoviesClicked(activity: HomeActivity, v: View) = activity.navigateTo("MoviesActivity")
        @JvmStatic fun onTvShowsClicked(activity: HomeActivity, v: View) = activity.navigateTo("TvShowsActivity")
        @JvmStatic fun onFavoritesClicked(activity: HomeActivity, v: View) = activity.navigateTo("FavoritesActivity")
        @JvmStatic fun onSettingsClicked(activity: HomeActivity, v: View) = activity.navigateTo("SettingsActivity")
        @JvmStatic fun onMultiviewClicked(activity: HomeActivity, v: View) = activity.navigateTo("MultiviewActivity")
        @JvmStatic fun onSearchClicked(activity: HomeActivity, v: View) = activity.openSearch()
        /** Recordings are kept with live TV (its record button and list). */
        @JvmStatic fun onRecordingsClicked(activity: HomeActivity, v: View) = activity.navigateTo("LiveTvActivity")
        /**
         * Exit is left to AppExitManager.
         */
        @JvmStatic fun onExitClicked(activity: HomeActivity, v: View) = AppExitManager.exitApp(activity)
        /**
         * Refresh posts deferred step 4 on the hero handler instead of reloading at once.
         */
        @JvmStatic fun onRefreshClicked(activity: HomeActivity, v: View) = activity.heroHandler.post(HomeActionRunnable(activity, 4))
        /** The account entry: settings, where the account section holds the login and logout. */
        @JvmStatic fun onProfileClicked(activity: HomeActivity, v: View) = activity.navigateTo("SettingsActivity")

        /** Hero text slides up into place. */
        @JvmStatic fun onSlideAnimationUpdate(activity: HomeActivity, animator: ValueAnimator) {
            // The animator's value becomes the overlay's vertical offset in pixels.
            activity.heroContentOverlay.translationY = animator.animatedValue as Float
        }

        /** Trailer over backdrop: the trailer fades in as the slide fades out, and back. */
        @JvmStatic fun onFadeAnimationUpdate(activity: HomeActivity, animator: ValueAnimator) {
            val value = animator.animatedValue as Float
            activity.trailerContainer.alpha = value
            activity.heroViewPager.alpha = 1f - value
            // Example: 0.3 gives the trailer 0.3 and the slides 0.7. The fraction check keeps the
            // first frame of a fade-in, which is also 0, from hiding the container.
            if (value == 0f && animator.animatedFraction == 1f) activity.trailerContainer.visibility = View.GONE
        }

        @JvmStatic fun onScaleAnimationUpdate(activity: HomeActivity, animator: ValueAnimator) {
            // The same value scales both axes of the text block.
            val value = animator.animatedValue as Float
            activity.heroContentOverlay.scaleX = value
            activity.heroContentOverlay.scaleY = value
        }

        /** Hero pages: the off-centre ones shrink and fade a little. */
        @JvmStatic fun transformHubPage(position: Float, page: View) {
            // The offset stops at 1: a page one or more away has alpha 0.5 and height 0.9, and
            // half a page away gives 0.75 and 0.95.
            val offset = abs(position).coerceAtMost(1f)
            page.alpha = 1f - offset * 0.5f
            page.scaleY = 1f - offset * 0.1f
        }

        /** Search field keys: down moves into the results, Enter searches now. */
        @JvmStatic fun handleKeyEvent(activity: HomeActivity, view: View, keyCode: Int, event: KeyEvent): Boolean {
            // Only key-down is handled; key-up returns false so other handlers still see it.
            if (event.action != KeyEvent.ACTION_DOWN) return false
            return when (keyCode) {
                // Down focuses the first attached result row; with no rows, false lets the key
                // pass on.
                KeyEvent.KEYCODE_DPAD_DOWN -> activity.searchResultsRecyclerView?.getChildAt(0)?.requestFocus() ?: false
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    // Searches the trimmed text; "  star " searches "star".
                    activity.performGlobalSearch((view as EditText).text.toString().trim())
                    true
                }
                else -> false
            }
        }

        /** A pressed hero button dips briefly, then acts. */
        fun performClickAction(view: View?, callback: () -> Unit) {
            // Without a view, the callback runs at once with no animation.
            if (view == null) return callback()
            // Shrinks to 0.95 over 80 ms, then starts growing back over 80 ms and runs the
            // callback at the same moment.
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80L).withEndAction {
                view.animate().scaleX(1f).scaleY(1f).setDuration(80L).start()
                callback()
            }.start()
        }

        /** Deferred Home steps, posted through [HomeActionRunnable]. */
        fun showSearch(activity: HomeActivity) = activity.openSearch()
        /**
         * Does nothing when the layout has no Play button.
         */
        fun focusPlayButton(activity: HomeActivity) { activity.findViewById<View?>(R.id.btnPlay)?.requestFocus() }
        fun reloadContent(activity: HomeActivity) = activity.loadIptvContent()
        fun resumeHeroAutoScroll(activity: HomeActivity) = activity.startHeroAutoScroll()
        fun showPendingNotification(activity: HomeActivity) {
            // Recorded as shown through the manager, so the next heartbeat does not bring it back.
            PushNotificationManager.loadPendingNotification()?.let {
                // The dedup key is built only from title, action and download URL, so notices
                // differing in nothing else share a key.
                PushNotificationManager.instance?.showNotification(PushNotificationManager.computeDedupKey(it.title, it.action, it.downloadUrl), it)
            }
        }
        fun pauseHeroAutoScroll(activity: HomeActivity) = activity.stopHeroAutoScroll()
        /**
         * Same top scroll as the Home nav entry.
         */
        fun scrollToTop(activity: HomeActivity) = activity.mainScrollView.smoothScrollTo(0, 0)
        fun hideSearch(activity: HomeActivity) = activity.closeSearch()
    }
}

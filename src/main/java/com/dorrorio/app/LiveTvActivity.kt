/*
 * Runs the Live TV screen. It loads categories and channels from every live login and shows them
 * beside a short-EPG grid that scrolls with the channel column. The chosen channel plays on one
 * ExoPlayer, whose view moves between the banner preview and a full-screen container. Playback
 * state is kept in the activity's fields: the current channel, the URL list and index, the
 * reclaimed stream id and the zap offset. Work that must wait or be cancelled goes through one
 * main-thread handler: hiding controls, zapping, loading EPG, resetting scroll flags and sliding
 * the hero banner. A player can be taken over from the mini player on creation, and it is handed
 * back to the mini player when the activity finishes. The companion's functions read and write the
 * activity's private fields directly.
 */
package com.dorrorio.app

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
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.dorrorio.app.data.AssignmentRegistry
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.PlaybackSessionCoordinator
import com.dorrorio.app.player.PlaybackState
import com.dorrorio.app.recording.RecordingManager
import com.dorrorio.app.recording.RecordingState
import com.dorrorio.app.selfhealing.NetworkSelfHealer
import com.dorrorio.app.selfhealing.PlayerTransitionOrchestrator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Live TV: the categories, their channels beside a short-EPG grid, the live player (a preview in
 * the banner, full screen on a second press), zapping, the full-screen overlays (categories and
 * channels, channel guide, channel list), channel search, favourites, recording and the TMDB hero
 * banner. Loading and EPG work runs in the `fun LiveTvActivity.…` files beside this one; the static
 * handlers in the companion are what the shared click/focus/key dispatchers call.
 */
class LiveTvActivity : AppCompatActivity() {

    /** The full-screen overlay currently shown over the player. */
    enum class OverlayType { NONE, CATEGORIES_CHANNELS, CHANNEL_INFO, CHANNEL_LIST }

    /** One programme of a channel's short EPG; times in epoch milliseconds. */
    data class EpgProgram(val title: String, val description: String, val startMs: Long, val endMs: Long)

    /**
     * Opened in onCreate. It holds the saved login that loadData reads and the last watched stream
     * id that playChannel writes under KEY_LAST_CHANNEL.
     */
    lateinit var prefs: SharedPreferences
    /**
     * Builds each channel's list of stream URLs in playChannel. The list is then tried in order by
     * the fallback chain.
     */
    val apiClient = XtreamApiClient()
    lateinit var recordingManager: RecordingManager
    /**
     * Bound to the main looper, so every runnable posted here runs on the UI thread. onDestroy
     * clears all of its callbacks in a single call.
     */
    val handler = Handler(Looper.getMainLooper())

    // Main screen
    lateinit var progressBar: ProgressBar
    /**
     * Shows "No channels in this category" after filtering, and it is also clickable.
     * setupNavigation wires it to reload the data.
     */
    lateinit var emptyStateText: TextView
    lateinit var categoriesRecyclerView: RecyclerView
    lateinit var channelColumn: RecyclerView
    lateinit var epgGridRecyclerView: RecyclerView
    private lateinit var timelineContainer: LinearLayout
    private lateinit var miniVideoContainer: FrameLayout
    private lateinit var miniPlayerPlaceholder: View
    lateinit var bannerChannelName: TextView
    lateinit var bannerProgram: TextView
    private lateinit var bannerChannelLogo: ImageView
    private lateinit var heroViewPager: ViewPager2
    private lateinit var heroProgress: ProgressBar

    // Full-screen player
    lateinit var playerContainer: View
    private lateinit var videoWrapper: FrameLayout
    /**
     * Nullable. movePlayerView, toggleResizeMode, onKeyDown and the click wiring all check it and
     * do nothing without it.
     */
    @JvmField var playerView: PlayerView? = null
    private lateinit var playerBufferingSpinner: ProgressBar
    lateinit var playerControlsOverlay: View
    lateinit var channelInfoOverlay: View
    lateinit var playerChannelName: TextView
    lateinit var playerProgramName: TextView
    private lateinit var playerChannelLogo: ImageView
    private lateinit var btnPlayPause: ImageButton
    private lateinit var btnAddToFavorites: ImageButton
    private lateinit var recButtonContainer: View
    private lateinit var recIndicatorDot: View
    lateinit var recProgressText: TextView

    // Overlays
    private lateinit var categoriesChannelsOverlay: View
    private lateinit var categoriesOverlayRecyclerView: RecyclerView
    var channelsOverlayRecyclerView: RecyclerView? = null
    private lateinit var channelsOverlayHeader: TextView
    private lateinit var channelEpgOverlay: View
    private lateinit var channelListOverlay: View
    private lateinit var channelListRecyclerView: RecyclerView
    private lateinit var channelListHeader: TextView

    // Search
    lateinit var searchModal: View
    lateinit var searchInput: EditText
    lateinit var searchResultsRecyclerView: RecyclerView

    // Data
    var categories: List<LiveCategory> = emptyList()
    var allChannels: List<LiveChannel> = emptyList()
    var categoriesCache: List<LiveCategory>? = null
    var channelsCache: List<LiveChannel>? = null
    var lastCategoriesFetch = 0L
    var lastChannelsFetch = 0L
    /**
     * The channels of the selected category. Numbering, zapping, the channel-list overlay and
     * last-channel restore all index into this list, so positions there refer to it rather than to
     * allChannels. Only filterChannels reassigns it.
     */
    var filteredChannels: List<LiveChannel> = emptyList()
    /**
     * Null means "All". The categories overlay opens on this category, and the channel-list
     * overlay takes its header from it.
     */
    private var selectedCategoryId: String? = null
    /**
     * Keyed by streamId. A present key marks a channel whose EPG is already loaded, and loadEpg
     * skips it. The map is concurrent because the IO-side EPG coroutines run while the grid and
     * banner read it on the main thread.
     */
    val epgDataMap: MutableMap<Int, List<EpgProgram>> = ConcurrentHashMap()
    /** Server and account of the saved login; a channel's own assignment fields override them. */
    private var defaultCredentials = AssignmentRegistry.Credentials(0, "", "", "", "")

    // Playback
    var player: ExoPlayer? = null
    /**
     * Null while only a bare URL plays, such as an M3U stream from an intent or a stream reclaimed
     * from the mini player before any channel is chosen.
     */
    var currentChannel: LiveChannel? = null
    /**
     * The URL currently being tried. It changes on every fallback step, so it is not always the
     * first entry of streamUrls.
     */
    var currentStreamUrl: String? = null
    private var currentChannelName = ""
    /**
     * The fallback chain. bridgePlayerError advances streamUrlIndex through streamUrls, and
     * playUrls resets the index to 0.
     */
    private var streamUrls: List<String> = emptyList()
    private var streamUrlIndex = 0
    /**
     * Non-zero only between reclaimMiniPlayer and the next playUrls. While it matches a channel,
     * playChannel keeps the reclaimed player running instead of restarting the stream.
     */
    private var reclaimedStreamId = 0
    var isFullscreen = false
    /**
     * The net count of zap presses not yet played: up adds 1 and down subtracts 1. playZapTarget
     * sets it back to 0.
     */
    private var zapOffset = 0
    var currentOverlay = OverlayType.NONE

    // EPG grid and channel column move together; each flag marks a scroll the other one caused
    val isChannelScrolling = AtomicBoolean(false)
    val isEpgScrolling = AtomicBoolean(false)
    /**
     * Kept so that a newer scroll can remove the reset that an earlier one posted.
     */
    var pendingChannelColumnResetRunnable: Runnable? = null
    var pendingEpgGridResetRunnable: Runnable? = null
    /**
     * The debounced load of the categories overlay when a category gains focus. A click on a
     * category cancels it and loads at once.
     */
    private var pendingOverlayChannelLoad: Runnable? = null
    /**
     * A single instance, so filterChannels can remove a pending post before posting it again. Only
     * the last category change within EPG_DEBOUNCE_MS takes effect.
     */
    private val epgLoadRunnable = IndexedActivityRunnable(11, this)

    // Hero banner
    var heroBannerItems: List<LiveTvBannerItem> = emptyList()
    var currentHeroIndex = 0

    /**
     * Created in onCreate with the layout root and released in onDestroy.
     */
    private var exitConfirmHelper: ExitConfirmHelper? = null
    /**
     * One instance, so resetControlHideTimer can cancel a pending hide. showOverlay and
     * exitFullscreen also run it directly to hide the controls at once.
     */
    private val hideControls = Runnable {
        playerControlsOverlay.visibility = View.GONE
        channelInfoOverlay.visibility = View.GONE
    }
    private val heroScroll = object : Runnable {
        override fun run() {
            if (heroBannerItems.isEmpty()) return
            // Wraps around. With 10 items and the index at 9, the next page is 0, and it is shown
            // with a smooth scroll.
            currentHeroIndex = (currentHeroIndex + 1) % heroBannerItems.size
            heroViewPager.setCurrentItem(currentHeroIndex, true)
            // Reposts itself. The chain ends when the list is empty or when stopHeroAutoScroll
            // removes it.
            handler.postDelayed(this, HERO_INTERVAL_MS)
        }
    }

    // ==================== LIFECYCLE ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tv)
        // Private preferences file shared with the other screens that read the saved login.
        prefs = getSharedPreferences("DorroRioPrefs", MODE_PRIVATE)
        recordingManager = RecordingManager(this)

        // Binds every lateinit view first, because the setup functions that follow use those
        // fields.
        initViews()
        setupNavigation()
        setupControls()
        setupSearch()

        // The first child of the content frame is the root of activity_live_tv, which the exit
        // helper works on.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        exitConfirmHelper = ExitConfirmHelper(this, root)
        // Registered after the exit helper, so search, overlays and full screen close first.
        onBackPressedDispatcher.addCallback(this, backCallback)
        // The lambda reads `player` when the coordinator invokes it, not when it is registered.
        // onDestroy unregisters it so the coordinator stops calling into a dead activity.
        PlaybackSessionCoordinator.setLivePlayerReleaseCallback { handler.post(LiveTvPlayerRunnable(this, player, 5)) }
        // Collects on lifecycleScope, so the collection ends when the activity is destroyed.
        lifecycleScope.launch { recordingManager.state.collect { onRecordingState(it) } }

        // Runs before loadData so that reclaimedStreamId and the stream fields are set before any
        // channel can be played.
        reclaimMiniPlayer()
        loadData()
        loadHeroBanner()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so code that reads `intent` later, such as loadData's
        // no-login path, sees the newest one.
        setIntent(intent)
        // Before channels are loaded there is nothing to match a stream id against, so the intent
        // is only stored.
        if (allChannels.isNotEmpty()) handleChannelIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        handler.post(IndexedActivityRunnable(1, this))
        handler.post(IndexedActivityRunnable(7, this))
        // Only restarts the slide show when items exist. The first start comes from loadHeroBanner
        // once the titles arrive.
        if (heroBannerItems.isNotEmpty()) startHeroAutoScroll()
    }

    override fun onPause() {
        super.onPause()
        // The banner does not slide while the screen is hidden.
        stopHeroAutoScroll()
        // Leaving the screen hands a playing channel to the mini player of the other screens.
        if (isFinishing) minimizePlayerWith(this, player) else player?.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every pending runnable, including the zap token, the hero scroll, the control hide
        // and the scroll-flag resets, so none of them runs after destruction.
        handler.removeCallbacksAndMessages(null)
        exitConfirmHelper?.release()
        PlaybackSessionCoordinator.setLivePlayerReleaseCallback(null)
        // After a successful hand-off to the mini player, `player` is already null, so the
        // handed-off player is not released here.
        releasePlayer()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val v = playerView
        // Full screen with nothing over the picture, the remote's keys zap and open the overlays.
        if (!isFullscreen || v == null || currentOverlay != OverlayType.NONE || searchModal.visibility == View.VISIBLE ||
            playerControlsOverlay.visibility == View.VISIBLE) return super.onKeyDown(keyCode, event)
        // Channel-up and D-pad up both zap to the next channel; channel-down and D-pad down zap to
        // the previous one.
        when (keyCode) {
            KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_UP -> onNextChannelClick(this, v)
            KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_DOWN -> onPreviousChannelClick(this, v)
            KeyEvent.KEYCODE_DPAD_LEFT -> onViewsButtonClick(this, v)
            KeyEvent.KEYCODE_MENU -> onMenuButtonClick(this, v)
            KeyEvent.KEYCODE_GUIDE, KeyEvent.KEYCODE_INFO -> onGuideButtonClick(this, v)
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> invokeShowControlsOverlay(this)
            else -> return super.onKeyDown(keyCode, event)
        }
        // Consumes the key, so the mapped keys do not also move focus inside the player.
        return true
    }

    /**
     * Enabled from the start. onCreate adds it after the exit helper, so the dispatcher asks it
     * first.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            when {
                // Checks are ordered from the topmost layer down: search modal, then overlays,
                // then full screen, and only then the exit handling.
                searchModal.visibility == View.VISIBLE -> closeSearch()
                currentOverlay != OverlayType.NONE -> hideOverlays()
                isFullscreen -> handler.post(LiveTvPlayerRunnable(this@LiveTvActivity, player, 2))
                else -> {
                    // Hand the press on to the exit helper (Home, or the exit modal on a double press).
                    isEnabled = false
                    // With this callback disabled, the dispatcher passes the same press to the
                    // next enabled callback, the exit helper's.
                    onBackPressedDispatcher.onBackPressed()
                    // Re-enabled right away, so the next press comes here first again.
                    isEnabled = true
                }
            }
        }
    }

    // ==================== VIEWS ====================

    private fun initViews() {
        progressBar = findViewById(R.id.progressBar)
        emptyStateText = findViewById(R.id.emptyStateText)
        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView)
        channelColumn = findViewById(R.id.channelColumn)
        epgGridRecyclerView = findViewById(R.id.epgGridRecyclerView)
        timelineContainer = findViewById(R.id.timelineContainer)
        miniVideoContainer = findViewById(R.id.miniVideoContainer)
        miniPlayerPlaceholder = findViewById(R.id.miniPlayerPlaceholder)
        bannerChannelName = findViewById(R.id.bannerChannelName)
        bannerProgram = findViewById(R.id.bannerProgram)
        bannerChannelLogo = findViewById(R.id.bannerChannelLogo)
        heroViewPager = findViewById(R.id.heroViewPager)
        heroProgress = findViewById(R.id.heroProgress)

        playerContainer = findViewById(R.id.playerContainer)
        videoWrapper = findViewById(R.id.videoWrapper)
        playerView = findViewById(R.id.playerView)
        playerBufferingSpinner = findViewById(R.id.playerBufferingSpinner)
        playerControlsOverlay = findViewById(R.id.playerControlsOverlay)
        channelInfoOverlay = findViewById(R.id.channelInfoOverlay)
        playerChannelName = findViewById(R.id.playerChannelName)
        playerProgramName = findViewById(R.id.playerProgramName)
        playerChannelLogo = findViewById(R.id.playerChannelLogo)
        btnPlayPause = findViewById(R.id.btnPlayPause)
        btnAddToFavorites = findViewById(R.id.btnAddToFavorites)
        recButtonContainer = findViewById(R.id.recButtonContainer)
        recIndicatorDot = findViewById(R.id.recIndicatorDot)
        recProgressText = findViewById(R.id.recProgressText)

        categoriesChannelsOverlay = findViewById(R.id.categoriesChannelsOverlay)
        categoriesOverlayRecyclerView = findViewById(R.id.categoriesOverlayRecyclerView)
        channelsOverlayRecyclerView = findViewById(R.id.channelsOverlayRecyclerView)
        channelsOverlayHeader = findViewById(R.id.channelsOverlayHeader)
        channelEpgOverlay = findViewById(R.id.channelEpgOverlay)
        channelListOverlay = findViewById(R.id.channelListOverlay)
        channelListRecyclerView = findViewById(R.id.channelListRecyclerView)
        channelListHeader = findViewById(R.id.channelListHeader)

        searchModal = findViewById(R.id.searchModal)
        searchInput = findViewById(R.id.searchInput)
        searchResultsRecyclerView = findViewById(R.id.searchResultsRecyclerView)

        // All lists are vertical. scrollToChannel and bridgeSynchronizedScrolling cast the grid's
        // and the column's managers to LinearLayoutManager, so those two must stay that type.
        listOf(categoriesRecyclerView, channelColumn, epgGridRecyclerView, categoriesOverlayRecyclerView,
            channelsOverlayRecyclerView!!, channelListRecyclerView, searchResultsRecyclerView)
            .forEach { it.layoutManager = LinearLayoutManager(this) }
        categoriesRecyclerView.onFocusChangeListener = LiveTvFocusListener(2, this)
    }

    private fun setupNavigation() {
        // mapNotNull drops any nav id that the layout does not contain, so a layout without some
        // entries still works.
        val navItems = listOf(R.id.navHome, R.id.navMovies, R.id.navTvShows, R.id.navLiveTv, R.id.navCatchup,
            R.id.navFavorites, R.id.navMultiview, R.id.navSearch, R.id.navSettings, R.id.navUpdate, R.id.navExit)
            .mapNotNull { findViewById<LinearLayout?>(it) }
        navItems.forEach { nav ->
            nav.setOnClickListener(CatchUpClickListener(navItems, nav, this, 4))
            nav.onFocusChangeListener = FocusRouterListener(18)
        }
        // Marks Live TV as the current section in the bottom bar.
        findViewById<View>(R.id.navLiveTv).isActivated = true
        findViewById<View>(R.id.headerLogo).setOnClickListener(NavigationClickListener(2))
        findViewById<View>(R.id.btnBackToHome).setOnClickListener(LiveTvClickListener(9, this))
        emptyStateText.setOnClickListener(LiveTvClickListener(16, this))
    }

    private fun setupControls() {
        playerView?.setOnClickListener(LiveTvClickListener(0, this))
        findViewById<View>(R.id.miniPlayerContainer).setOnClickListener(LiveTvClickListener(5, this))
        btnAddToFavorites.setOnClickListener(LiveTvClickListener(4, this))
        findViewById<View>(R.id.btnNextChannel).setOnClickListener(LiveTvClickListener(13, this))
        findViewById<View>(R.id.btnPreviousChannel).setOnClickListener(LiveTvClickListener(14, this))
        listOf(R.id.btnRewind, R.id.btnPlayPause, R.id.btnFastForward, R.id.btnRecord, R.id.recButtonContainer,
            R.id.overlayBtnRewind, R.id.overlayBtnPlayPause, R.id.overlayBtnFastForward).forEach {
            findViewById<View>(it).setOnClickListener(LiveTvClickListener(10, this))
        }
        listOf(R.id.btnPreviousChannel, R.id.btnRewind, R.id.btnPlayPause, R.id.btnFastForward, R.id.btnNextChannel,
            R.id.btnAddToFavorites, R.id.btnRecord, R.id.recButtonContainer).forEach {
            findViewById<View>(it).onFocusChangeListener = LiveTvFocusListener(0, this)
        }
        listOf(R.id.overlayBtnRewind, R.id.overlayBtnPlayPause, R.id.overlayBtnFastForward).forEach {
            findViewById<View>(it).onFocusChangeListener = FocusRouterListener(15)
        }
        // A press beside an overlay's panel closes it.
        listOf(R.id.gradientOverlayLeft, R.id.channelInfoGradientOverlayLeft, R.id.channelListGradientOverlayLeft,
            R.id.btnCloseSearch).forEach { findViewById<View>(it).setOnClickListener(LiveTvClickListener(17, this)) }
        findViewById<View>(R.id.favoritesItem).setOnClickListener(LiveTvClickListener(15, this))
    }

    private fun setupSearch() {
        // Reruns the search on every edit. closeSearch clearing the text also passes through here
        // and empties the results.
        searchInput.doAfterTextChanged { searchChannels(it?.toString() ?: "") }
    }

    // ==================== DATA ====================

    /** Categories and channels of every live assignment and of the saved login, then their EPG. */
    private fun loadData() {
        // Shows the spinner and hides any earlier error or empty text, so a retry from the
        // empty-state text starts with a clean screen.
        progressBar.visibility = View.VISIBLE
        emptyStateText.visibility = View.GONE
        // Read again on every load, so a login changed in the settings applies on retry.
        defaultCredentials = AssignmentRegistry.Credentials(0, "",
            prefs.getString("server_url", "") ?: "", prefs.getString("username", "") ?: "", prefs.getString("password", "") ?: "")
        lifecycleScope.launch {
            // The saved login counts only with both a server URL and a user name.
            val saved = listOf(defaultCredentials).filter { it.serverUrl.isNotEmpty() && it.username.isNotEmpty() }
            // The saved login comes first, and distinctBy keeps the first of each server and user
            // pair. A registry entry for the same account is therefore dropped in favour of the
            // saved one.
            val credentials = (saved + withContext(Dispatchers.IO) { AssignmentRegistry.getLiveCredentials(this@LiveTvActivity) })
                .distinctBy { it.serverUrl to it.username }
            // No usable login. A channel intent carrying an M3U URL can still play; otherwise the
            // missing-login message is shown.
            if (credentials.isEmpty()) {
                // An M3U channel from Multiview plays without any Xtream login.
                if (!handleChannelIntent(intent)) showMissingCredentials()
                return@launch
            }
            // Any exception from fetching or applying the data ends the whole load and shows an
            // error, even if some accounts already loaded.
            try {
                val loadedCategories = mutableListOf<LiveCategory>()
                val loadedChannels = mutableListOf<LiveChannel>()
                // Accounts are fetched one after another. Their categories and channels are
                // appended in account order.
                credentials.forEachIndexed { index, c ->
                    withContext(Dispatchers.IO) { fetchLiveCategories(c) }.data?.let { loadedCategories += it }
                    // Each channel is stamped with its own account. playChannel builds URLs from
                    // these fields and falls back to the saved login only where a field is empty.
                    withContext(Dispatchers.IO) { fetchLiveChannels(c) }.data?.let { list ->
                        loadedChannels += list.map { it.copy(assignmentServerUrl = c.serverUrl, assignmentUsername = c.username, assignmentPassword = c.password) }
                    }
                    // Progress after each account. With 3 accounts, (index + 1) * 100 / 3 gives
                    // 33, 66 and then 100. A snapshot copy of the channels is posted so later
                    // additions do not change it.
                    handler.post(PlaylistStageRunnable(loadedChannels.toList(), this@LiveTvActivity, (index + 1) * 100 / credentials.size, 1))
                }
                // Categories are deduplicated by id, and the first account's entry wins. Channels
                // are passed on without deduplication.
                applyLoadedData(loadedCategories.distinctBy { it.categoryId }, System.currentTimeMillis(), loadedChannels)
            } catch (e: Exception) {
                // Logged with its stack trace before showLoadError turns it into a visible
                // message.
                Log.e(TAG, "Error loading live TV: ${e.message}", e)
                showLoadError(e)
            }
        }
    }

    /** The "All" entry first, then the server's categories, in the sidebar and the overlay. */
    fun setupCategoriesAdapter() {
        // "All" sits at position 0, so sidebar positions are one more than indexes into
        // `categories`; showCategoryChannels relies on this.
        categoriesRecyclerView.adapter = CategoryAdapter(this, listOf(allCategory()) + categories)
    }

    private fun allCategory() = LiveCategory(ALL_CATEGORY_ID, "All Channels", null)

    /** Shows the channels of one category (null: all) in the channel column and the EPG grid. */
    fun filterChannels(categoryId: String?) {
        selectedCategoryId = categoryId
        // Null shows every channel. Any other id keeps only the channels whose categoryId equals
        // it exactly.
        filteredChannels = if (categoryId == null) allChannels else allChannels.filter { it.categoryId == categoryId }
        // A new adapter on every filter, so the column starts again from its top.
        channelColumn.adapter = ChannelAdapter(this, filteredChannels)
        setupEpgAdapter()
        emptyStateText.visibility = if (filteredChannels.isEmpty()) View.VISIBLE else View.GONE
        if (filteredChannels.isEmpty()) emptyStateText.text = "No channels in this category"
        // Debounced. Moving through five categories within 300 ms posts the EPG load once, for the
        // last one.
        handler.removeCallbacks(epgLoadRunnable)
        handler.postDelayed(epgLoadRunnable, EPG_DEBOUNCE_MS)
    }

    /** Fetches the short EPG of [channels] not loaded yet, four at a time, then redraws the grid. */
    private fun loadEpg(channels: List<LiveChannel>) {
        // Only channels with no entry in epgDataMap are fetched. If all are present, nothing is
        // launched and the grid is not redrawn.
        val missing = channels.filter { it.streamId !in epgDataMap }
        if (missing.isEmpty()) return
        // Captured on the main thread before the IO coroutine starts, so every request of this
        // batch uses the same login.
        val defaults = defaultCredentials
        lifecycleScope.launch(Dispatchers.IO) {
            // At most four channel requests run at the same time. For 50 channels the rest wait on
            // the semaphore.
            val semaphore = Semaphore(4)
            // joinAll waits for every channel, finished or not, before the single redraw below.
            missing.map { launch { loadEpgForChannel(semaphore, it, defaults.serverUrl, defaults.username, defaults.password) } }.joinAll()
            // The adapter and the banner views are touched only after switching back to the main
            // thread.
            withContext(Dispatchers.Main) {
                onEpgLoadComplete()
                // The banner and overlay texts of the playing channel pick up the programme that
                // has just been loaded.
                currentChannel?.let { showChannelInfo(it) }
            }
        }
    }

    /** One listing as a programme; null when it has no title or no readable times. */
    fun parseEpgListing(listing: EpgListing): EpgProgram? {
        // A listing whose title is null or blank is dropped, since the grid cell and banner show
        // nothing else.
        val title = listing.title?.takeIf { it.isNotBlank() } ?: return null
        // Numeric timestamps are seconds, so 1,800 becomes 1,800,000 ms. Without a usable number,
        // the text time is parsed, and if that fails too the listing is dropped.
        val start = listing.startTimestamp?.toLongOrNull()?.times(1000) ?: parseEpgTime(listing.start) ?: return null
        // The end time follows the same rule. A listing with a start but no end is dropped as
        // well.
        val end = listing.stopTimestamp?.toLongOrNull()?.times(1000) ?: parseEpgTime(listing.end) ?: return null
        // A missing description becomes an empty string, so EpgProgram never holds a null.
        return EpgProgram(title, listing.description ?: "", start, end)
    }

    private fun parseEpgTime(text: String?): Long? = text?.let {
        // Parsed in the device's default time zone, since the format names no zone. A parse error
        // is caught by runCatching and gives null.
        runCatching { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(it)?.time }.getOrNull()
    }

    /** The EPG grid: a time line of half-hour slots and one row of programmes per channel. */
    fun setupEpgAdapter() {
        // Floors the current time to a half-hour boundary, so 20:47 gives a slotStart of 20:30.
        val slotStart = System.currentTimeMillis() / HALF_HOUR_MS * HALF_HOUR_MS
        timelineContainer.removeAllViews()
        // Eight half-hour slots cover four hours; from 20:30 the labels run 20:30, 21:00 and on up
        // to 00:00.
        repeat(TIMELINE_SLOTS) { i ->
            val slot = layoutInflater.inflate(R.layout.item_timeline_slot, timelineContainer, false) as TextView
            slot.text = timeFormat.format(Date(slotStart + i * HALF_HOUR_MS))
            timelineContainer.addView(slot)
        }
        // The rows receive the same slotStart as the labels, so the programme cell widths line up
        // with the timeline.
        epgGridRecyclerView.adapter = EpgRowAdapter(this, filteredChannels, slotStart)
    }

    /** The channel's programme on air now and the one after it. */
    private fun nowAndNext(channel: LiveChannel): Pair<EpgProgram?, EpgProgram?> {
        // A channel without loaded EPG gives null for both, and callers show an empty title.
        val programs = epgDataMap[channel.streamId] ?: return null to null
        val now = System.currentTimeMillis()
        // The programme containing now, with start inclusive and end exclusive. If none does,
        // index 0 is used. With A 20:00–21:00 and B 21:00–22:00, the pair at 20:30 is (A, B).
        val index = programs.indexOfFirst { now >= it.startMs && now < it.endMs }.takeIf { it >= 0 } ?: 0
        // getOrNull keeps the last programme safe: its "next" is null.
        return programs.getOrNull(index) to programs.getOrNull(index + 1)
    }

    /** Opens the channel the intent names: Favorites, Multiview (Xtream id or M3U URL), the live mini player. */
    fun handleChannelIntent(intent: Intent?): Boolean {
        intent ?: return false
        // Full screen when the mini player asked for it, or whenever a play_channel_id is present.
        val fullscreen = intent.getBooleanExtra(EXTRA_START_FROM_MINI, false) || intent.hasExtra("play_channel_id")
        // Looks up the id in order: a numeric string in play_channel_id, then a positive
        // CHANNEL_STREAM_ID, then live_channel_id as a Long. An id of 0 matches no channel.
        val id = intent.getStringExtra("play_channel_id")?.toIntOrNull() ?: intent.getIntExtra("CHANNEL_STREAM_ID", 0)
            .takeIf { it > 0 } ?: intent.getLongExtra(EXTRA_LIVE_CHANNEL_ID, 0L).toInt()
        // Only the loaded list is searched. An id from another account, or before loading, finds
        // nothing.
        val channel = allChannels.firstOrNull { it.streamId == id }
        val url = intent.getStringExtra(EXTRA_STREAM_URL)?.takeIf { it.isNotEmpty() }
        when {
            // A found channel takes precedence over a URL in the same intent and plays in the
            // preview first.
            channel != null -> playChannel(channel, false)
            // The mini player's stream is already playing here; anything else starts.
            url != null -> if (url != currentStreamUrl) playUrls(listOf(url), intent.getStringExtra(EXTRA_CONTENT_TITLE) ?: "")
            else -> return false
        }
        // expandPlayerTo does nothing when no player exists yet.
        if (fullscreen) expandPlayerTo(this, player)
        // True also when the URL was already playing, so loadData does not show the missing-login
        // message for it.
        return true
    }

    /** Plays again the channel the mini player brought back, else the one watched last. */
    fun restoreLastWatchedChannel() {
        // Returns early when a channel is already chosen, or when a stream plays that was not
        // reclaimed, such as an M3U URL. A reclaimed stream with no channel yet goes on to be
        // matched.
        if (currentChannel != null || currentStreamUrl != null && reclaimedStreamId == 0) return
        // The reclaimed stream id wins over the saved last channel. With neither, the id is 0 and
        // matches nothing.
        val id = reclaimedStreamId.takeIf { it > 0 } ?: prefs.getInt(KEY_LAST_CHANNEL, 0)
        // Searched in filteredChannels only, so a saved channel outside the current category is
        // not restored.
        val index = filteredChannels.indexOfFirst { it.streamId == id }
        // Posted, not run directly, so it happens after the adapters set up in this pass are laid
        // out.
        if (index >= 0) handler.post(LiveTvRunnable(this, index, 0))
    }

    // ==================== PLAYBACK ====================

    /** Plays [channel] in the banner preview, or full screen. */
    fun playChannel(channel: LiveChannel, fullscreen: Boolean = isFullscreen) {
        // Snapshot of the saved login, used for any assignment field that is empty.
        val defaults = defaultCredentials
        currentChannel = channel
        // Saved on every play, so restoreLastWatchedChannel reopens the most recent channel after
        // a restart.
        prefs.edit().putInt(KEY_LAST_CHANNEL, channel.streamId).apply()
        // The channel the mini player brought back keeps playing on its own player.
        if (player == null || channel.streamId != reclaimedStreamId) {
            // Each of server, user and password falls back separately, so a channel with only a
            // server override still uses the saved user and password.
            playUrls(apiClient.buildLiveUrls(channel.assignmentServerUrl.ifEmpty { defaults.serverUrl },
                channel.assignmentUsername.ifEmpty { defaults.username }, channel.assignmentPassword.ifEmpty { defaults.password },
                channel.streamId), channel.name)
        }
        // Shows name and logo at once, with whatever EPG is already known. loadEpg refreshes the
        // texts when the guide arrives.
        showChannelInfo(channel)
        loadEpg(listOf(channel))
        // A preview request while already full screen leaves the view in full screen. Only a real
        // preview moves it to the banner.
        if (fullscreen) expandPlayerTo(this, player) else if (!isFullscreen) movePlayerView(miniVideoContainer)
    }

    /** Starts the first of [urls]; a failing URL moves on to the next (.m3u8, .ts, bare id). */
    private fun playUrls(urls: List<String>, name: String) {
        // Replaces the whole chain and starts at index 0. An empty list is not allowed, since
        // first() throws on it.
        streamUrls = urls
        streamUrlIndex = 0
        currentChannelName = name
        // Cleared on every new stream, so later playChannel calls for the reclaimed channel
        // restart it normally.
        reclaimedStreamId = 0
        startStream(urls.first())
    }

    @OptIn(UnstableApi::class)
    private fun startStream(url: String) {
        // A player taken back from the mini player is not ExoPlayerManager's: it gives way to a new one.
        val tracked = ExoPlayerManager.getPlayer(PLAYER_ID)
        // The manager's own player is reused between streams. Anything else, such as a player
        // reclaimed from the mini player, is replaced.
        val current = player?.takeIf { it === tracked } ?: run {
            // The untracked player is released here because releasePlayer would otherwise not see
            // it once `player` points to the new one.
            player?.let { if (it !== tracked) it.release() }
            ExoPlayerManager.createLivePlayer(PLAYER_ID, this, true, null)
        }
        player = current
        // The view is bound to the player before playback starts, so the first frame renders in
        // it.
        playerView?.player = current
        currentStreamUrl = url
        PlaybackSessionCoordinator.enterLiveFullscreen()
        miniPlayerPlaceholder.visibility = View.GONE
        // The spinner shows at once. bridgePlaybackStateChanged hides it when the state leaves
        // buffering or retrying.
        playerBufferingSpinner.visibility = View.VISIBLE
        // Both callbacks only post to the handler, so their work runs on the main thread whatever
        // thread calls them. The state crosses as its ordinal, and bridgePlaybackStateChanged maps
        // it back.
        ExoPlayerManager.playWithAutoRetry(PLAYER_ID, url, currentChannelName, 0L, true,
            { state -> handler.post(LiveTvRunnable(state.ordinal, this)) },
            { handler.post(IndexedActivityRunnable(12, this)) })
    }

    private fun releasePlayer() {
        player?.let {
            // Unbound from the view before release, so the view holds no released player.
            playerView?.player = null
            // The manager's player is released through the manager so its registry entry goes too.
            // Any other player is released directly.
            if (it === ExoPlayerManager.getPlayer(PLAYER_ID)) ExoPlayerManager.releasePlayer(PLAYER_ID) else it.release()
            PlaybackSessionCoordinator.releaseLiveOwnership()
        }
        // Cleared in every case, so the next startStream builds a new player.
        player = null
    }

    /** Takes back the player the mini player kept playing on the other screens. */
    private fun reclaimMiniPlayer() {
        val state = LiveMiniPlayerManager.state
        // Nothing to take back: the method leaves every field as it is and normal loading chooses
        // a channel.
        val reclaimed = PlayerTransitionOrchestrator.safeReclaimFromMini() ?: return
        LiveMiniPlayerManager.clearReference()
        player = reclaimed
        // Remembered so that playChannel, and restoreLastWatchedChannel before it, recognise this
        // stream and keep it playing.
        reclaimedStreamId = state.streamId
        currentStreamUrl = state.streamUrl
        currentChannelName = state.channelName
        // A one-entry chain. If the reclaimed stream fails, bridgePlayerError has no other form to
        // try and reports the error.
        streamUrls = listOf(state.streamUrl)
        miniPlayerPlaceholder.visibility = View.GONE
        // A reclaimed player always starts in the banner preview.
        movePlayerView(miniVideoContainer)
    }

    /** Moves the player view between the banner preview and full screen, re-attaching after layout. */
    fun movePlayerView(target: ViewGroup) {
        val view = playerView ?: return
        // Already in place: the player stays bound, with no flicker from detaching.
        if (view.parent === target) return
        // Unbound before the view leaves its parent. The runnables below bind it again once the
        // new parent has laid it out.
        view.player = null
        (view.parent as? ViewGroup)?.removeView(view)
        // Index 0 puts the video under any sibling views of the target, such as the overlays and
        // controls.
        target.addView(view, 0, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view.post(LiveTvPlayerRunnable(this, player, 0))
        // A second bind REATTACH_DELAY_MS later, for a surface that was not ready when the first
        // posted task ran.
        handler.postDelayed(LiveTvPlayerRunnable(this, player, 1), REATTACH_DELAY_MS)
    }

    /** Channel name, logo and programme now/next in the banner, the player bar and the guide overlay. */
    fun showChannelInfo(channel: LiveChannel) {
        // One lookup feeds the banner, the player bar and the guide overlay, so all three show the
        // same programme.
        val (now, next) = nowAndNext(channel)
        bannerChannelName.text = channel.name
        bannerProgram.text = now?.title ?: ""
        playerChannelName.text = channel.name
        playerProgramName.text = now?.title ?: ""
        findViewById<TextView>(R.id.miniPlayerName).text = channel.name
        findViewById<TextView>(R.id.overlayChannelName).text = channel.name
        // Only the guide overlay shows a placeholder text. The banner and player bar stay empty
        // without EPG.
        findViewById<TextView>(R.id.overlayCurrentProgram).text = now?.title ?: "No programme information"
        findViewById<TextView>(R.id.overlayProgramTime).text = now?.let { timeRange(it) } ?: ""
        findViewById<TextView>(R.id.overlayNextProgram).text = next?.title ?: ""
        findViewById<TextView>(R.id.overlayNextProgramTime).text = next?.let { timeRange(it) } ?: ""
        listOf(bannerChannelLogo, playerChannelLogo, findViewById<ImageView>(R.id.overlayChannelLogo)).forEach {
            // One Glide request per ImageView, each with the same placeholder until the logo loads
            // or when it is missing.
            Glide.with(this).load(channel.streamIcon).placeholder(R.drawable.ic_channel_placeholder).into(it)
        }
    }

    /**
     * Renders as "20:00 - 21:00" in the 24-hour HH:mm pattern.
     */
    private fun timeRange(p: EpgProgram) = "${timeFormat.format(Date(p.startMs))} - ${timeFormat.format(Date(p.endMs))}"

    // ==================== OVERLAYS ====================

    fun showOverlay(type: OverlayType) {
        // Only one overlay is visible at a time; switching type hides the others first.
        hideOverlayViews()
        currentOverlay = type
        // Cancels the pending hide and hides the controls now, so they do not sit under, or
        // reappear over, the overlay.
        handler.removeCallbacks(hideControls)
        hideControls.run()
        val time = timeFormat.format(Date())
        // The date label follows the device language, for example "Mon, 4 Mar".
        val date = SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(Date())
        when (type) {
            OverlayType.CATEGORIES_CHANNELS -> {
                findViewById<TextView>(R.id.overlayTimeText).text = time
                findViewById<TextView>(R.id.overlayDateText).text = date
                categoriesOverlayRecyclerView.adapter = OverlayCategoryAdapter(this, listOf(allCategory()) + categories)
                // Opens on the category the main screen shows, or on "All" when none is selected.
                safeLoadOverlayChannels(selectedCategoryId ?: ALL_CATEGORY_ID)
                categoriesChannelsOverlay.visibility = View.VISIBLE
                handler.post(IndexedActivityRunnable(0, this))
            }
            OverlayType.CHANNEL_INFO -> {
                currentChannel?.let { showChannelInfo(it) }
                channelEpgOverlay.visibility = View.VISIBLE
                // Focus starts on the overlay's play/pause control, so a remote user can act
                // without navigating first.
                findViewById<View>(R.id.overlayBtnPlayPause).requestFocus()
            }
            OverlayType.CHANNEL_LIST -> {
                findViewById<TextView>(R.id.channelListTimeText).text = time
                findViewById<TextView>(R.id.channelListDateText).text = date
                // An id missing from `categories`, or none at all, gives the "All Channels"
                // header.
                channelListHeader.text = categories.firstOrNull { it.categoryId == selectedCategoryId }?.categoryName ?: "All Channels"
                channelListRecyclerView.adapter = OverlayChannelAdapter(this, filteredChannels)
                channelListOverlay.visibility = View.VISIBLE
                // The playing channel's row, or row 0 when it is not in this category.
                val index = filteredChannels.indexOf(currentChannel).coerceAtLeast(0)
                // Scrolls first so the row is laid out; the posted task can then focus it.
                channelListRecyclerView.scrollToPosition(index)
                handler.post(UiTaskRunnable(index, channelListRecyclerView, 1))
            }
            OverlayType.NONE -> Unit
        }
    }

    fun hideOverlays() {
        hideOverlayViews()
        // Set after the views are hidden, so onKeyDown treats full screen as free only once they
        // are gone.
        currentOverlay = OverlayType.NONE
        handler.post(IndexedActivityRunnable(26, this))
    }

    private fun hideOverlayViews() {
        categoriesChannelsOverlay.visibility = View.GONE
        channelEpgOverlay.visibility = View.GONE
        channelListOverlay.visibility = View.GONE
    }

    /** The overlay's channel list for one category ("all", or the favourites entry). */
    fun safeLoadOverlayChannels(categoryId: String) {
        // Builds the list by category id. The favourites entry maps stored ids back to loaded
        // channels in favourites order. Ids no loaded channel has are dropped.
        val channels = when (categoryId) {
            ALL_CATEGORY_ID -> allChannels
            FAVORITES_CATEGORY_ID -> FavoritesManager.getFavoritesByType(this, FavoriteType.LIVE_CHANNEL)
                .mapNotNull { fav -> allChannels.firstOrNull { it.streamId.toString() == fav.id } }
            else -> allChannels.filter { it.categoryId == categoryId }
        }
        // An unknown category id gives an empty header rather than a wrong name.
        channelsOverlayHeader.text = when (categoryId) {
            ALL_CATEGORY_ID -> "All Channels"
            FAVORITES_CATEGORY_ID -> "Favorites"
            else -> categories.firstOrNull { it.categoryId == categoryId }?.categoryName ?: ""
        }
        channelsOverlayRecyclerView?.adapter = OverlayChannelAdapter(this, channels)
    }

    // ==================== SEARCH ====================

    fun searchChannels(query: String) {
        // Whitespace is trimmed, and a blank query shows no results instead of every channel.
        val text = query.trim()
        // A case-insensitive substring match, so "news" finds "World NEWS HD".
        val results = if (text.isEmpty()) emptyList() else allChannels.filter { it.name.contains(text, ignoreCase = true) }
        // At most SEARCH_LIMIT (50) rows, taken in allChannels order.
        searchResultsRecyclerView.adapter = SearchResultAdapter(this, results.take(SEARCH_LIMIT))
    }

    fun closeSearch() {
        searchModal.visibility = View.GONE
        // Clearing the text fires the watcher, which empties the results, so the next open starts
        // blank.
        searchInput.setText("")
        handler.post(IndexedActivityRunnable(13, this))
    }

    // ==================== RECORDING ====================

    /** Starts recording the playing stream, or stops the running recording. */
    private fun toggleRecording() {
        // The same button stops a running recording, whatever channel is playing now.
        if (recordingManager.state.value is RecordingState.Recording) {
            recordingManager.stopRecording()
            return
        }
        // The .ts form carries the video itself; the .m3u8 one only the playlist text.
        val url = streamUrls.firstOrNull { it.endsWith(".ts") } ?: currentStreamUrl ?: return showToast("Select a channel to record")
        // The playing channel's name, or the bare stream's name when only a URL plays.
        recordingManager.startRecording(url, currentChannel?.name ?: currentChannelName)
    }

    /** REC dot and text follow RecordingManager's state; a finished or failed recording is also a toast. */
    fun updateRecordingUI(state: RecordingState) {
        val recording = state is RecordingState.Recording
        // The dot's drawable and the container's activated state are what show a running
        // recording.
        recIndicatorDot.setBackgroundResource(if (recording) R.drawable.dot_active else R.drawable.dot_inactive)
        recButtonContainer.isActivated = recording
        // The when covers all four states, so the text is always set.
        recProgressText.text = when (state) {
            is RecordingState.Idle -> ""
            is RecordingState.Recording -> "Recording ${state.progress}%"
            is RecordingState.Completed -> state.message
            is RecordingState.Error -> state.message
        }
        // Completed and Error also show a toast, with the same message as the text.
        if (state is RecordingState.Completed) showToast(state.message)
        if (state is RecordingState.Error) showToast(state.message)
    }

    // ==================== HERO BANNER ====================

    /** Trending TMDB titles with a backdrop, sliding by every few seconds; a press opens the title. */
    private fun loadHeroBanner() {
        // Each press opens the detail screen with the title's TMDB fields as extras; no lookup is
        // needed there.
        val adapter = LiveTvBannerAdapter { item ->
            startActivity(Intent(this, DetailActivity::class.java).apply {
                putExtra("content_id", item.id)
                putExtra("content_type", item.mediaType)
                putExtra("title", item.title)
                putExtra("overview", item.description)
                putExtra("rating", item.voteAverage)
                putExtra("release_date", item.releaseDate)
                putExtra("backdrop_path", item.backdropPath)
                putExtra("poster_path", item.posterPath)
            })
        }
        heroViewPager.adapter = adapter
        // Keeps currentHeroIndex on the page the user swiped to, so auto-scroll continues from
        // there.
        heroViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) { currentHeroIndex = position }
        })
        lifecycleScope.launch(HeroBannerExceptionHandler(CoroutineExceptionHandler.Key)) {
            // Titles without a backdrop are dropped before taking 10, so every slide has an image
            // and the `!!` below always holds.
            val items = withContext(Dispatchers.IO) { TmdbApiClient().getTrendingAll() }
                .filter { !it.backdropPath.isNullOrEmpty() }
                .take(HERO_ITEMS)
                .map {
                    // A missing media type counts as "movie". Only "tv" gets the "TV SHOW" label.
                    val type = it.mediaType ?: "movie"
                    LiveTvBannerItem(it.id, it.displayName, it.overview ?: "", it.backdropPath!!, it.posterPath,
                        if (type == "tv") "TV SHOW" else "MOVIE", type, it.voteAverage ?: 0.0, it.displayDate)
                }
            // Set before the scroll starts, since heroScroll stops when the list is empty.
            heroBannerItems = items
            adapter.submitList(items)
            // The spinner hides only on success; a failed request leaves it showing.
            heroProgress.visibility = View.GONE
            startHeroAutoScroll()
        }
    }

    fun startHeroAutoScroll() {
        // Removed first, so repeated starts never run two chains at once.
        handler.removeCallbacks(heroScroll)
        handler.postDelayed(heroScroll, HERO_INTERVAL_MS)
    }

    private fun stopHeroAutoScroll() = handler.removeCallbacks(heroScroll)

    // ==================== NAVIGATION ====================

    /** Opens another section the way every screen's bottom bar does: reuse its task entry, fade, finish. */
    fun navigateTo(target: Class<*>) {
        // CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target instead of
        // stacking a new one.
        startActivity(Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Finishing makes onPause see isFinishing, so a playing channel passes to the mini player
        // rather than being paused.
        finish()
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    // ==================== ADAPTERS ====================

    /** The category sidebar. */
    class CategoryAdapter(val activity: LiveTvActivity, val items: List<LiveCategory>) :
        RecyclerView.Adapter<CategoryAdapter.ViewHolder>() {
        /**
         * Position in items, where 0 is "All". onCategoryClick updates it and the key handlers
         * read it.
         */
        var selectedPosition = 0

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.categoryName)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_overlay_category, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val category = items[position]
            holder.name.text = category.categoryName
            // Only the selected row is activated; the highlight follows the chosen category, not
            // focus.
            holder.itemView.isActivated = position == selectedPosition
            holder.itemView.setOnClickListener(CategoryClickListener(activity, category, position, this))
            holder.itemView.setOnKeyListener(LiveTvKeyListener(2, activity))
            holder.itemView.onFocusChangeListener = FocusRouterListener(16)
        }

        override fun getItemCount() = items.size

        companion object {
            @JvmStatic
            fun onCategoryClick(activity: LiveTvActivity, category: LiveCategory, position: Int, adapter: CategoryAdapter, v: View) {
                val previous = adapter.selectedPosition
                adapter.selectedPosition = position
                // Both the old and the new rows are redrawn, so the highlight moves without
                // rebinding the whole list.
                adapter.notifyItemChanged(previous)
                adapter.notifyItemChanged(position)
                // The position maps to a category, with the offset for the "All" row.
                showCategoryChannels(position, activity)
            }

            /** Focus reaching the sidebar goes on to the selected category. */
            @JvmStatic
            fun forwardFocus(activity: LiveTvActivity, v: View, hasFocus: Boolean) {
                val adapter = activity.categoriesRecyclerView.adapter as? CategoryAdapter ?: return
                // Posted so focus moves after the list has handled its own focus change.
                if (hasFocus) activity.handler.post(LiveTvRunnable(activity, adapter.selectedPosition, 2))
            }

            /** Right from a category goes to its channels. */
            @JvmStatic
            fun onCategoryKey(activity: LiveTvActivity, v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only a right-key press is taken. Key-up events and other keys go back to default
                // handling.
                if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false
                // With no channels there is nothing to focus, so the event is not consumed and
                // focus stays.
                if (activity.filteredChannels.isEmpty()) return false
                // Jumps to the playing channel's row, or row 0 when it is not in this category.
                scrollChannelListTo(activity.filteredChannels.indexOf(activity.currentChannel).coerceAtLeast(0), activity)
                return true
            }
        }
    }

    /** The channel column beside the EPG grid. */
    class ChannelAdapter(val activity: LiveTvActivity, val items: List<LiveChannel>) :
        RecyclerView.Adapter<ChannelAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val number: TextView = view.findViewById(R.id.tvChannelNumber)
            val icon: ImageView = view.findViewById(R.id.ivChannelIcon)
            val name: TextView = view.findViewById(R.id.tvChannelName)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_live_channel, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val channel = items[position]
            // Numbers count within the filtered list, so a channel's number changes with the
            // category.
            holder.number.text = (position + 1).toString()
            holder.name.text = channel.name
            Glide.with(holder.itemView).load(channel.streamIcon).placeholder(R.drawable.ic_channel_placeholder).into(holder.icon)
            // Equality with the playing channel. LiveChannel is compared as a data class, so a
            // structurally equal copy highlights too.
            holder.itemView.isActivated = channel == activity.currentChannel
            holder.itemView.setOnClickListener(AdapterClickListener(this, position, channel, 1))
            holder.itemView.onFocusChangeListener = AdapterFocusListener(this, position, holder, activity, 0)
            holder.itemView.setOnKeyListener(LiveTvKeyListener(0, activity))
        }

        override fun getItemCount() = items.size

        companion object {
            /** A channel plays in the preview; pressing the playing one opens it full screen. */
            @JvmStatic
            fun onChannelClick(adapter: ChannelAdapter, channel: LiveChannel, position: Int, v: View) {
                val activity = adapter.activity
                // A second press on the playing channel goes to full screen instead of restarting
                // it.
                if (channel == activity.currentChannel) {
                    activity.handler.post(LiveTvPlayerRunnable(activity, activity.player, 4))
                } else {
                    activity.playChannel(channel, false)
                    // Redraws every row, since both the old and the new playing rows change
                    // highlight.
                    adapter.notifyDataSetChanged()
                }
            }

            /** A focused channel shows its programme in the banner and brings its EPG row level with it. */
            @JvmStatic
            fun onChannelFocusChanged(adapter: ChannelAdapter, position: Int, holder: ViewHolder, activity: LiveTvActivity, v: View, hasFocus: Boolean) {
                onViewFocusChange(v, hasFocus)
                // Losing focus only drops the scale; the banner keeps the last focused channel.
                if (!hasFocus) return
                val channel = adapter.items.getOrNull(position) ?: return
                activity.bannerChannelName.text = channel.name
                // Focus only previews the programme in the banner; playback changes only on click.
                activity.bannerProgram.text = activity.nowAndNext(channel).first?.title ?: ""
                // Skipped while the grid is the one scrolling, so a grid-driven column scroll does
                // not scroll the grid back.
                if (!activity.isEpgScrolling.get()) activity.handler.post(LiveTvRunnable(activity, position, 7))
            }

            /** Lines the EPG row of [position] up with the channel row at the same height. */
            @JvmStatic
            fun scrollToChannel(position: Int, activity: LiveTvActivity) {
                // The channel row's offset in the column, or 0 when it is not laid out.
                val top = activity.channelColumn.findViewHolderForAdapterPosition(position)?.itemView?.top ?: 0
                // Set before scrolling, so the grid focus handler ignores the scroll this causes.
                activity.isChannelScrolling.set(true)
                (activity.epgGridRecyclerView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, top)
                activity.pendingChannelColumnResetRunnable?.let { activity.handler.removeCallbacks(it) }
                activity.pendingChannelColumnResetRunnable = IndexedActivityRunnable(28, activity)
                    .also { activity.handler.postDelayed(it, SCROLL_RESET_MS) }
            }
        }
    }

    /** Categories in the full-screen overlay; focusing one loads its channels beside it. */
    class OverlayCategoryAdapter(val activity: LiveTvActivity, val items: List<LiveCategory>) :
        RecyclerView.Adapter<OverlayCategoryAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.categoryName)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_overlay_category, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val category = items[position]
            holder.name.text = category.categoryName
            holder.itemView.setOnClickListener(AdapterClickListener(this, position, category, 2))
            holder.itemView.onFocusChangeListener = AdapterFocusListener(this, position, holder, category, 1)
            holder.itemView.setOnKeyListener(LiveTvKeyListener(1, activity))
        }

        override fun getItemCount() = items.size

        companion object {
            @JvmStatic
            fun onCategoryClicked(adapter: OverlayCategoryAdapter, category: LiveCategory, position: Int, v: View) {
                val activity = adapter.activity
                // A click loads at once and cancels the pending focus load, so the same list is
                // not loaded twice.
                activity.pendingOverlayChannelLoad?.let { activity.handler.removeCallbacks(it) }
                activity.safeLoadOverlayChannels(category.categoryId)
                activity.handler.post(IndexedActivityRunnable(0, activity))
            }

            /** Loads the focused category's channels once focus rests on it. */
            @JvmStatic
            fun onCategoryFocusChanged(adapter: OverlayCategoryAdapter, position: Int, holder: ViewHolder, category: LiveCategory, v: View, hasFocus: Boolean) {
                onSidebarFocusChange(v, hasFocus)
                if (!hasFocus) return
                val activity = adapter.activity
                activity.pendingOverlayChannelLoad?.let { activity.handler.removeCallbacks(it) }
                // Each focus change replaces the pending load. Scrolling quickly through
                // categories loads only the one where focus rests OVERLAY_LOAD_DELAY_MS later.
                activity.pendingOverlayChannelLoad = MultiTaskRunnable(3, activity, category)
                    .also { activity.handler.postDelayed(it, OVERLAY_LOAD_DELAY_MS) }
            }
        }
    }

    /** Channels in the full-screen overlays (categories and channels; channel list). */
    class OverlayChannelAdapter(val activity: LiveTvActivity, val items: List<LiveChannel>) :
        RecyclerView.Adapter<OverlayChannelAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val number: TextView = view.findViewById(R.id.channelNumber)
            val logo: ImageView = view.findViewById(R.id.channelLogo)
            val name: TextView = view.findViewById(R.id.channelName)
            val program: TextView = view.findViewById(R.id.channelProgram)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_overlay_channel, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val channel = items[position]
            holder.number.text = (position + 1).toString()
            holder.name.text = channel.name
            // Only the programme on air now, or the first known one; empty without EPG.
            holder.program.text = activity.nowAndNext(channel).first?.title ?: ""
            Glide.with(holder.itemView).load(channel.streamIcon).placeholder(R.drawable.ic_channel_placeholder).into(holder.logo)
            holder.itemView.isActivated = channel == activity.currentChannel
            holder.itemView.setOnClickListener(AdapterClickListener(this, position, channel, 3))
            holder.itemView.onFocusChangeListener = FocusRouterListener(17)
        }

        override fun getItemCount() = items.size

        companion object {
            @JvmStatic
            fun onChannelClicked(adapter: OverlayChannelAdapter, channel: LiveChannel, position: Int, v: View) {
                val activity = adapter.activity
                // Overlays close before playing. fullscreen defaults to isFullscreen, so a choice
                // made in full screen stays full screen.
                activity.hideOverlays()
                activity.playChannel(channel)
            }
        }
    }

    /** Channels found by name in the search modal. */
    class SearchResultAdapter(val activity: LiveTvActivity, val items: List<LiveChannel>) :
        RecyclerView.Adapter<SearchResultAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.findViewById(R.id.ivChannelIcon)
            val name: TextView = view.findViewById(R.id.tvChannelName)
            val arrow: ImageView = view.findViewById(R.id.ivFocusArrow)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val channel = items[position]
            holder.name.text = channel.name
            // The arrow starts hidden on every bind; a recycled row may have shown it.
            holder.arrow.visibility = View.INVISIBLE
            Glide.with(holder.itemView).load(channel.streamIcon).placeholder(R.drawable.ic_channel_placeholder).into(holder.icon)
            holder.itemView.setOnClickListener(ViewClickListener(18, this, channel))
            holder.itemView.onFocusChangeListener = SearchAdapterFocusListener(holder.arrow, 1)
        }

        override fun getItemCount() = items.size

        companion object {
            /** A found channel plays full screen. */
            @JvmStatic
            fun dispatchItemClick(adapter: SearchResultAdapter, channel: LiveChannel, v: View) {
                // Search closes first, which clears the query, and the chosen channel then plays
                // full screen.
                adapter.activity.closeSearch()
                adapter.activity.playChannel(channel, true)
            }

            @JvmStatic
            fun animateFocusChange(image: ImageView, view: View, hasFocus: Boolean) {
                // INVISIBLE rather than GONE, so the row's layout does not shift when focus moves.
                image.visibility = if (hasFocus) View.VISIBLE else View.INVISIBLE
                onViewFocusChange(view, hasFocus)
            }
        }
    }

    /** EPG grid rows: one channel's programmes, half an hour per timeline slot. */
    private class EpgRowAdapter(val activity: LiveTvActivity, val items: List<LiveChannel>, val slotStart: Long) :
        RecyclerView.Adapter<EpgRowAdapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val programs: LinearLayout = view.findViewById(R.id.programsContainer)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_epg_row, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val inflater = LayoutInflater.from(holder.itemView.context)
            // SLOT_WIDTH_DP in pixels. At density 2 one half-hour slot is 400 px wide.
            val slotWidth = holder.itemView.resources.displayMetrics.density * SLOT_WIDTH_DP
            // Rows are recycled, so the old row's programme views are removed before adding this
            // channel's.
            holder.programs.removeAllViews()
            // Programmes that ended before slotStart are dropped; one still running at slotStart
            // is kept.
            val programs = activity.epgDataMap[items[position].streamId].orEmpty().filter { it.endMs > slotStart }
            if (programs.isEmpty()) {
                // Without programmes the row gets one placeholder two slots (an hour) wide.
                holder.programs.addView(programView(inflater, holder, "No programme information", "", slotWidth.toInt() * 2))
            }
            programs.forEach {
                // The minutes from the later of start and slotStart to the end. A show from 20:15
                // to 21:00 with a slotStart of 20:30 is 30 minutes, which is 400 px at density 2.
                val minutes = (it.endMs - maxOf(it.startMs, slotStart)) / 60_000f
                holder.programs.addView(programView(inflater, holder, it.title, activity.timeRange(it), (minutes / 30f * slotWidth).toInt()))
            }
        }

        private fun programView(inflater: LayoutInflater, holder: ViewHolder, title: String, time: String, width: Int): View {
            val view = inflater.inflate(R.layout.item_epg_program, holder.programs, false)
            view.findViewById<TextView>(R.id.programTitle).text = title
            view.findViewById<TextView>(R.id.programTime).text = time
            // The inflated params are reused with only the width replaced, so the row's margins
            // stay as laid out.
            view.layoutParams = view.layoutParams.apply { this.width = width }
            view.onFocusChangeListener = LiveTvFocusListener(1, activity)
            return view
        }

        override fun getItemCount() = items.size
    }

    companion object {
        private const val TAG = "LiveTvActivity"
        /**
         * The key under which ExoPlayerManager tracks the live player. startStream and
         * releasePlayer compare against it.
         */
        const val PLAYER_ID = "live_tv_player"

        // Extras of the live mini player's "open full screen" (LiveMiniPlayerOverlayController). The
        // stream, its name and the full-screen flag use the keys handleChannelIntent reads.
        const val EXTRA_STREAM_URL = "M3U_STREAM_URL"
        const val EXTRA_CONTENT_TITLE = "CHANNEL_NAME"
        const val EXTRA_START_FROM_MINI = "AUTO_FULLSCREEN"
        const val EXTRA_CONTENT_ID = "content_id"
        const val EXTRA_CONTENT_POSTER = "content_poster"
        const val EXTRA_LIVE_CHANNEL_ID = "live_channel_id"
        const val EXTRA_USE_MINI_PLAYER = "use_mini_player"
        const val EXTRA_SAVED_POSITION = "saved_position"
        const val EXTRA_LIVE_SERVER_URL = "live_server_url"
        const val EXTRA_LIVE_USERNAME = "live_username"
        const val EXTRA_LIVE_PASSWORD = "live_password"
        const val EXTRA_HAS_PAUSED_CONTENT = "has_paused_content"
        const val EXTRA_NEXT_CHANNEL_ID = "next_channel_id"
        const val EXTRA_NEXT_CHANNEL_NAME = "next_channel_name"
        const val EXTRA_NEXT_CHANNEL_LOGO = "next_channel_logo"
        /**
         * Written by playChannel and read by restoreLastWatchedChannel.
         */
        private const val KEY_LAST_CHANNEL = "last_watched_channel_id"
        /**
         * Stands for "All" in the overlays; the sidebar passes null to filterChannels instead.
         */
        private const val ALL_CATEGORY_ID = "all"
        private const val FAVORITES_CATEGORY_ID = "favorites"
        /**
         * 30 minutes in milliseconds: the EPG slot length and the rounding unit for slotStart.
         */
        private const val HALF_HOUR_MS = 30 * 60_000L
        private const val TIMELINE_SLOTS = 8
        private const val SLOT_WIDTH_DP = 200
        /**
         * Only the first 50 channels shown get their EPG fetched per category change.
         */
        private const val EPG_BATCH = 50
        private const val EPG_DEBOUNCE_MS = 300L
        private const val OVERLAY_LOAD_DELAY_MS = 300L
        /**
         * Long enough for the triggered scroll to settle before the other list may react again.
         */
        private const val SCROLL_RESET_MS = 150L
        private const val REATTACH_DELAY_MS = 300L
        /**
         * Zap presses within 500 ms of each other add up before a channel plays.
         */
        private const val ZAP_DELAY_MS = 500L
        /**
         * The controls hide five seconds after the last action or focus change on them.
         */
        private const val CONTROLS_HIDE_MS = 5_000L
        /**
         * The skip step for rewind and fast-forward, and the live-edge margin in
         * fastForwardOrGoLive.
         */
        private const val SEEK_STEP_MS = 10_000L
        private const val HERO_INTERVAL_MS = 8_000L
        private const val HERO_ITEMS = 10
        private const val SEARCH_LIMIT = 50
        /**
         * A getter, so every read builds a new SimpleDateFormat; that class is not thread-safe, so
         * no instance is shared.
         */
        private val timeFormat get() = SimpleDateFormat("HH:mm", Locale.getDefault())

        private fun scale(v: View, hasFocus: Boolean, factor: Float) {
            // Focus scales up by the factor, and losing it scales back to 1.
            val s = if (hasFocus) factor else 1f
            // A short 120 ms animation that replaces any scale animation already running on the
            // view.
            v.animate().scaleX(s).scaleY(s).setDuration(120L).start()
        }

        // ---- Loading progress, focus and scrolling ----

        @JvmStatic
        fun onChannelListReady(channels: List<LiveChannel>, activity: LiveTvActivity, percent: Int) {
            Log.d(TAG, "Channels loaded: ${channels.size} ($percent%)")
            // The bar shows the share of accounts loaded, from loadData.
            activity.progressBar.progress = percent
        }

        @JvmStatic
        fun restoreLastWatchedChannelAt(position: Int, activity: LiveTvActivity) {
            // Does nothing when the position is beyond the current list, for example after the
            // category changed.
            val channel = activity.filteredChannels.getOrNull(position) ?: return
            // A restored channel plays in the preview, not full screen.
            activity.playChannel(channel, false)
            scrollChannelListTo(position, activity)
        }

        @JvmStatic
        fun focusItemAt(position: Int, recyclerView: RecyclerView) {
            // Focuses only a row that is laid out. An off-screen position finds no holder and
            // nothing happens.
            recyclerView.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }

        @JvmStatic
        fun focusChannelAt(position: Int, activity: LiveTvActivity) = focusItemAt(position, activity.channelColumn)

        @JvmStatic
        fun focusCategoryAt(position: Int, activity: LiveTvActivity) = focusItemAt(position, activity.categoriesRecyclerView)

        @JvmStatic
        fun showCategoryChannels(position: Int, activity: LiveTvActivity) {
            // Position 0 ("All") gives getOrNull(-1), which is null, so every channel is shown.
            // Position 3 gives categories[2].
            activity.filterChannels(activity.categories.getOrNull(position - 1)?.categoryId)
        }

        @JvmStatic
        fun scrollChannelListTo(position: Int, activity: LiveTvActivity) {
            // Scrolls so the row exists; the posted task then acts on it after layout.
            activity.channelColumn.scrollToPosition(position)
            activity.handler.post(LiveTvRunnable(activity, position, 1))
        }

        @JvmStatic
        fun scrollCategoryListTo(position: Int, activity: LiveTvActivity) {
            activity.categoriesRecyclerView.scrollToPosition(position)
            activity.handler.post(LiveTvRunnable(activity, position, 2))
        }

        /** Focus back on the playing channel in the column. */
        @JvmStatic
        fun restoreFocus(activity: LiveTvActivity) {
            // The playing channel's row, when it is in this category.
            val index = activity.filteredChannels.indexOf(activity.currentChannel)
            // Otherwise focus goes to the column itself.
            if (index >= 0) scrollChannelListTo(index, activity) else activity.channelColumn.requestFocus()
        }

        @JvmStatic
        fun bridgeSafeRecoverFocus(activity: LiveTvActivity) {
            // Moves focus only when nothing visible holds it, so a working focus is not taken
            // away.
            if (activity.currentFocus == null || activity.currentFocus?.isShown != true) restoreFocus(activity)
        }

        /** After an overlay closes: the player full screen, else the channel column. */
        @JvmStatic
        fun recoverFocusAfterOverlay(activity: LiveTvActivity) {
            // In full screen the player view takes focus so onKeyDown receives the remote's keys.
            if (activity.isFullscreen) activity.playerView?.requestFocus() else bridgeSafeRecoverFocus(activity)
        }

        /** A focused EPG programme brings its channel row level with it. */
        @JvmStatic
        fun bridgeSynchronizedScrolling(activity: LiveTvActivity, v: View, hasFocus: Boolean) {
            scale(v, hasFocus, 1.03f)
            // Ignored while the column is driving the scroll, which stops the two lists from
            // scrolling each other in a loop.
            if (!hasFocus || activity.isChannelScrolling.get()) return
            // The grid row that holds the focused programme cell.
            val row = activity.epgGridRecyclerView.findContainingViewHolder(v) ?: return
            activity.isEpgScrolling.set(true)
            (activity.channelColumn.layoutManager as LinearLayoutManager)
                .scrollToPositionWithOffset(row.bindingAdapterPosition, row.itemView.top)
            activity.pendingEpgGridResetRunnable?.let { activity.handler.removeCallbacks(it) }
            // The reset is replaced on every new focus, so the flag clears 150 ms after the last
            // one.
            activity.pendingEpgGridResetRunnable = IndexedActivityRunnable(29, activity)
                .also { activity.handler.postDelayed(it, SCROLL_RESET_MS) }
        }

        /** Loads the guide of the channels shown, once category browsing settles. */
        @JvmStatic
        fun loadShownChannelsEpg(activity: LiveTvActivity) = activity.loadEpg(activity.filteredChannels.take(EPG_BATCH))

        /** Loads the categories and channels again (the retry on the empty-state text). */
        @JvmStatic
        fun reloadChannels(activity: LiveTvActivity) = activity.loadData()

        // ---- Player ----

        @JvmStatic
        fun bridgePlaybackStateChanged(state: Int, activity: LiveTvActivity) {
            // The state comes as an ordinal. A number outside PlaybackState's range is ignored.
            val playbackState = PlaybackState.values().getOrNull(state) ?: return
            activity.playerBufferingSpinner.visibility =
                if (playbackState == PlaybackState.BUFFERING || playbackState == PlaybackState.RETRYING) View.VISIBLE else View.GONE
            showPlayPauseIcon(activity)
        }

        /** The stream failed for good: the channel's next URL form, else the error. */
        @JvmStatic
        fun bridgePlayerError(activity: LiveTvActivity) {
            // Another URL form remains. With [m3u8, ts, bare] and index 0, a failure tries the ts
            // form, then the bare one, and after that the error is shown.
            if (activity.streamUrlIndex + 1 < activity.streamUrls.size) {
                activity.streamUrlIndex++
                activity.startStream(activity.streamUrls[activity.streamUrlIndex])
            } else {
                handlePlayerErrorAction(activity)
            }
        }

        @JvmStatic
        fun handlePlayerErrorAction(activity: LiveTvActivity) {
            activity.playerBufferingSpinner.visibility = View.GONE
            // Names the channel, or the bare stream's name when no channel is set.
            activity.showToast("Unable to play ${activity.currentChannel?.name ?: activity.currentChannelName}")
            // Adds a second toast when the device has no connection.
            checkNetwork(activity)
        }

        @JvmStatic
        fun checkNetwork(activity: LiveTvActivity) {
            if (!NetworkSelfHealer.isOnline(activity)) activity.showToast("No internet connection")
        }

        /** Starts the playing channel over from its first URL. */
        @JvmStatic
        fun onPlayerRecovery(activity: LiveTvActivity) {
            // Cleared first, so playChannel does not take the channel for the reclaimed one and
            // actually restarts its stream.
            activity.reclaimedStreamId = 0
            val channel = activity.currentChannel
            // A channel is rebuilt from its account. A bare stream runs its URL list again from
            // the first entry.
            if (channel != null) activity.playChannel(channel) else if (activity.streamUrls.isNotEmpty()) {
                activity.playUrls(activity.streamUrls, activity.currentChannelName)
            }
        }

        /** Back on screen: a stopped or failed stream starts again, a paused one plays on. */
        @JvmStatic
        fun bridgeResume(activity: LiveTvActivity) {
            val player = activity.player ?: return
            // A player left in an error state starts over; otherwise it plays on from where it was
            // paused.
            if (player.playerError != null) onPlayerRecovery(activity) else player.play()
        }

        /** The coordinator asks for the live player: it is released here. */
        @JvmStatic
        fun handlePlayerCallback(activity: LiveTvActivity, player: ExoPlayer?) {
            // Acts only when asked about the activity's own current player; a player since
            // replaced or handed off is left alone.
            if (player != null && player === activity.player) activity.releasePlayer()
        }

        @JvmStatic
        fun expandPlayerTo(activity: LiveTvActivity, player: ExoPlayer?) {
            // Nothing to show without a player, so the screen stays as it is.
            if (player == null) return
            activity.isFullscreen = true
            // The banner is hidden behind full screen, so its slide show stops.
            activity.stopHeroAutoScroll()
            activity.movePlayerView(activity.videoWrapper)
            activity.playerContainer.visibility = View.VISIBLE
            // Entering full screen always shows the controls first, focused on play/pause.
            invokeShowControlsOverlay(activity)
        }

        /** Full screen back to the banner preview. */
        @JvmStatic
        fun exitFullscreen(activity: LiveTvActivity, player: ExoPlayer?) {
            activity.isFullscreen = false
            // Any overlay closes with full screen, so none stays hidden and unreachable.
            activity.hideOverlays()
            activity.hideControls.run()
            activity.playerContainer.visibility = View.GONE
            activity.movePlayerView(activity.miniVideoContainer)
            // Focus goes back to the playing channel's row in the column.
            restoreFocus(activity)
            // Hero auto-scroll resumes now that the banner is visible again.
            activity.startHeroAutoScroll()
        }

        /** Hands the playing channel to the mini player shown on the other screens. */
        @JvmStatic
        fun minimizePlayerWith(activity: LiveTvActivity, player: ExoPlayer?) {
            // Without a current URL there is nothing to hand over, and the player stays where it
            // is.
            val url = activity.currentStreamUrl ?: return
            val channel = activity.currentChannel
            // The view lets go of the player before the hand-off, so it does not render the
            // picture the mini player now shows.
            activity.playerView?.player = null
            val handedOff = PlayerTransitionOrchestrator.orchestrateLiveTvHandoff(player, PLAYER_ID, TAG,
                channel?.name ?: activity.currentChannelName, channel?.streamIcon, url,
                channel?.streamId ?: 0, channel?.categoryId?.toIntOrNull() ?: 0)
            // Cleared only on success, so onDestroy releases the player if the hand-off failed and
            // leaves it alone if it worked.
            if (handedOff) activity.player = null
        }

        @JvmStatic
        fun seekBackward(activity: LiveTvActivity) {
            // Clamped at 0. Ten seconds back from 4 s seeks to 0.
            activity.player?.let { it.seekTo((it.currentPosition - SEEK_STEP_MS).coerceAtLeast(0)) }
            // Any seek restarts the controls' five-second timer.
            resetControlHideTimer(activity)
        }

        @JvmStatic
        fun seekForward(activity: LiveTvActivity) {
            activity.player?.let { it.seekTo(it.currentPosition + SEEK_STEP_MS) }
            resetControlHideTimer(activity)
        }

        /** The guide overlay's fast-forward: past the live edge it goes back to live. */
        @JvmStatic
        fun fastForwardOrGoLive(activity: LiveTvActivity) {
            val player = activity.player ?: return
            // Closer than SEEK_STEP_MS to the live edge of a live stream, a skip jumps back to the
            // default position. Otherwise it seeks 10 s forward.
            if (player.isCurrentMediaItemLive && player.currentLiveOffset < SEEK_STEP_MS) player.seekToDefaultPosition() else seekForward(activity)
        }

        @JvmStatic
        fun showPlayPauseIcon(activity: LiveTvActivity) {
            // Follows playWhenReady rather than the actual playing state, so a buffering stream
            // still shows pause.
            val icon = if (activity.player?.playWhenReady == true) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
            activity.btnPlayPause.setImageResource(icon)
            // Both play/pause buttons, in the controls and in the guide overlay, show the same
            // icon.
            activity.findViewById<ImageButton>(R.id.overlayBtnPlayPause).setImageResource(icon)
        }

        @JvmStatic
        fun resetControlHideTimer(activity: LiveTvActivity) {
            activity.handler.removeCallbacks(activity.hideControls)
            // Removed first, so only the latest hide is pending.
            activity.handler.postDelayed(activity.hideControls, CONTROLS_HIDE_MS)
        }

        @JvmStatic
        fun invokeShowControlsOverlay(activity: LiveTvActivity) {
            activity.playerControlsOverlay.visibility = View.VISIBLE
            activity.channelInfoOverlay.visibility = View.VISIBLE
            // The star and REC chip are refreshed each time the controls appear.
            updateChipButtons(activity)
            showPlayPauseIcon(activity)
            // Focus starts on play/pause, so a single centre press toggles playback.
            activity.btnPlayPause.requestFocus()
            resetControlHideTimer(activity)
        }

        /** Fit, fill, zoom in turn. */
        @OptIn(UnstableApi::class)
        @JvmStatic
        fun toggleResizeMode(activity: LiveTvActivity) {
            val view = activity.playerView ?: return
            // Cycles fit, fill, zoom. Any other mode, such as fixed width, goes back to fit.
            view.resizeMode = when (view.resizeMode) {
                AspectRatioFrameLayout.RESIZE_MODE_FIT -> AspectRatioFrameLayout.RESIZE_MODE_FILL
                AspectRatioFrameLayout.RESIZE_MODE_FILL -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                else -> AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
        }

        // ---- Zapping: presses add up, the channel they reach plays once they stop ----

        @JvmStatic
        fun skipNextPress(activity: LiveTvActivity) = zap(activity, 1, 17)

        @JvmStatic
        fun skipPrevPress(activity: LiveTvActivity) = zap(activity, -1, 10)

        private fun zap(activity: LiveTvActivity, step: Int, code: Int) {
            // The target is found with the offset this press would give. An empty list returns
            // before the offset changes.
            val target = zapTarget(activity, activity.zapOffset + step) ?: return
            // Example: 10 channels, the current at index 8, three up-presses give an offset of 3.
            // floorMod(11, 10) reaches index 1.
            activity.zapOffset += step
            // Only the label changes during zapping; the stream switches after the delay.
            activity.playerChannelName.text = target.name
            activity.playerProgramName.text = activity.nowAndNext(target).first?.title ?: ""
            activity.channelInfoOverlay.visibility = View.VISIBLE
            // Cancels only the pending zap under this token, so each press restarts the 500 ms
            // wait.
            activity.handler.removeCallbacksAndMessages(ZAP_TOKEN)
            activity.handler.postAtTime(IndexedActivityRunnable(code, activity), ZAP_TOKEN, android.os.SystemClock.uptimeMillis() + ZAP_DELAY_MS)
        }

        /**
         * A private token object, so removeCallbacksAndMessages touches only zap runnables.
         */
        private val ZAP_TOKEN = Any()

        private fun zapTarget(activity: LiveTvActivity, offset: Int): LiveChannel? {
            val channels = activity.filteredChannels
            if (channels.isEmpty()) return null
            // A current channel outside this list counts as index 0.
            val index = channels.indexOf(activity.currentChannel).coerceAtLeast(0)
            // floorMod wraps negative offsets too. From index 0, one down-press gives floorMod(-1,
            // 10), which is 9.
            return channels[Math.floorMod(index + offset, channels.size)]
        }

        @JvmStatic
        fun playNextChannelDeferred(activity: LiveTvActivity) = playZapTarget(activity)

        @JvmStatic
        fun playPreviousChannelDeferred(activity: LiveTvActivity) = playZapTarget(activity)

        private fun playZapTarget(activity: LiveTvActivity) {
            val target = zapTarget(activity, activity.zapOffset)
            // Reset before playing, so the new channel becomes the base for the next zap.
            activity.zapOffset = 0
            // Plays in whatever mode is current, since fullscreen defaults to isFullscreen.
            if (target != null) activity.playChannel(target)
            resetControlHideTimer(activity)
        }

        // ---- Overlays and side entries ----

        @JvmStatic
        fun showSettingsOverlay(activity: LiveTvActivity) = activity.navigateTo(SettingsActivity::class.java)

        @JvmStatic
        fun showMoreOverlay(activity: LiveTvActivity) = activity.showOverlay(OverlayType.CATEGORIES_CHANNELS)

        @JvmStatic
        fun updateRecordingUi(activity: LiveTvActivity) = activity.updateRecordingUI(activity.recordingManager.state.value)

        /** The favourite star and REC chip of the playing channel. */
        @JvmStatic
        fun updateChipButtons(activity: LiveTvActivity) {
            val channel = activity.currentChannel
            // Favourites are keyed by the stream id as a string, the same key
            // safeLoadOverlayChannels looks up.
            val favorite = channel != null && FavoritesManager.isFavorite(activity, channel.streamId.toString(), FavoriteType.LIVE_CHANNEL)
            activity.btnAddToFavorites.setImageResource(if (favorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
            // The chip's activated state follows the recorder's state when the controls are shown.
            activity.recButtonContainer.isActivated = activity.recordingManager.state.value is RecordingState.Recording
        }

        @JvmStatic
        fun bridgeOpenSearch(activity: LiveTvActivity) {
            activity.searchModal.visibility = View.VISIBLE
            activity.searchInput.requestFocus()
        }

        // ---- LiveTvClickListener ----

        /** A press on the picture: its controls full screen, else full screen. */
        @JvmStatic
        fun onPlayerClick(activity: LiveTvActivity, v: View) {
            // A first press enlarges the preview; in full screen a press brings the controls back.
            if (activity.isFullscreen) invokeShowControlsOverlay(activity) else expandPlayerTo(activity, activity.player)
        }

        @JvmStatic
        fun onViewsButtonClick(activity: LiveTvActivity, v: View) = activity.showOverlay(OverlayType.CHANNEL_LIST)

        @JvmStatic
        fun onMenuButtonClick(activity: LiveTvActivity, v: View) = showMoreOverlay(activity)

        @JvmStatic
        fun onSearchButtonClick(activity: LiveTvActivity, v: View) = bridgeOpenSearch(activity)

        /** Adds the playing channel to the favourites, or takes it out. */
        @JvmStatic
        fun onFavoriteButtonClick(activity: LiveTvActivity, v: View) {
            // Nothing to add without a playing channel; only a toast is shown.
            val channel = activity.currentChannel ?: return activity.showToast("Select a channel first")
            val id = channel.streamId.toString()
            // Toggles: the same press removes a channel that is already a favourite.
            if (FavoritesManager.isFavorite(activity, id, FavoriteType.LIVE_CHANNEL)) {
                FavoritesManager.removeFavorite(activity, id, FavoriteType.LIVE_CHANNEL)
                activity.showToast("Removed from favorites")
            } else {
                // Stores the name, icon and category with the id, so other screens can list it
                // without loading channels.
                FavoritesManager.addFavorite(activity, FavoriteItem(id, channel.name, FavoriteType.LIVE_CHANNEL, channel.streamIcon, channel.categoryId))
                activity.showToast("Added to favorites")
            }
            // The star updates immediately to the new state.
            updateChipButtons(activity)
        }

        /** The banner preview: full screen. */
        @JvmStatic
        fun onPreviewClick(activity: LiveTvActivity, v: View) = expandPlayerTo(activity, activity.player)

        @JvmStatic
        fun onGuideButtonClick(activity: LiveTvActivity, v: View) = activity.showOverlay(OverlayType.CHANNEL_INFO)

        @JvmStatic
        fun onCatchUpButtonClick(activity: LiveTvActivity, v: View) = activity.navigateTo(CatchUpActivity::class.java)

        @JvmStatic
        fun onMultiviewButtonClick(activity: LiveTvActivity, v: View) = activity.navigateTo(MultiviewActivity::class.java)

        /** The header's Home button. */
        @JvmStatic
        fun onBackToHomeClick(activity: LiveTvActivity, v: View) = activity.navigateTo(HomeActivity::class.java)

        /** Player and guide-overlay controls, and the record button. */
        @JvmStatic
        fun onControlClicked(activity: LiveTvActivity, v: View) {
            // The player bar and the guide overlay share this handler, which tells the controls
            // apart by view id.
            when (v.id) {
                R.id.btnRewind, R.id.overlayBtnRewind -> seekBackward(activity)
                // The bar's fast-forward always seeks; only the overlay's may jump to live.
                R.id.btnFastForward -> seekForward(activity)
                R.id.overlayBtnFastForward -> fastForwardOrGoLive(activity)
                R.id.btnPlayPause, R.id.overlayBtnPlayPause -> {
                    // Flips playWhenReady, which pauses or resumes without releasing the stream.
                    activity.player?.let { it.playWhenReady = !it.playWhenReady }
                    showPlayPauseIcon(activity)
                    resetControlHideTimer(activity)
                }
                // The record button and the REC chip both start or stop a recording.
                R.id.btnRecord, R.id.recButtonContainer -> activity.toggleRecording()
            }
        }

        @JvmStatic
        fun onSettingsButtonClick(activity: LiveTvActivity, v: View) = showSettingsOverlay(activity)

        @JvmStatic
        fun onControlLongClicked(activity: LiveTvActivity, v: View) = toggleResizeMode(activity)

        @JvmStatic
        fun onNextChannelClick(activity: LiveTvActivity, v: View) = skipNextPress(activity)

        @JvmStatic
        fun onPreviousChannelClick(activity: LiveTvActivity, v: View) = skipPrevPress(activity)

        /** The overlay's Favorites entry: the favourite channels beside it. */
        @JvmStatic
        fun onCategoryButtonClick(activity: LiveTvActivity, v: View) {
            // Loads the favourite channels into the overlay list beside the categories.
            activity.safeLoadOverlayChannels(FAVORITES_CATEGORY_ID)
            activity.handler.post(IndexedActivityRunnable(0, activity))
        }

        /** The empty-state text: load again. */
        @JvmStatic
        fun onEmptyStateClick(activity: LiveTvActivity, v: View) = reloadChannels(activity)

        @JvmStatic
        fun onOverlayCloseClick(activity: LiveTvActivity, v: View) {
            // The search modal is closed first if open; otherwise the overlays close.
            if (activity.searchModal.visibility == View.VISIBLE) activity.closeSearch() else activity.hideOverlays()
        }

        /** The header logo: Home. */
        @JvmStatic
        fun onHeaderViewClick(v: View) {
            (v.context as? LiveTvActivity)?.navigateTo(HomeActivity::class.java)
        }

        // ---- Keys ----

        /** Left from a channel goes back to the categories. */
        @JvmStatic
        fun onChannelListKey(activity: LiveTvActivity, v: View, keyCode: Int, event: KeyEvent): Boolean {
            // Only a left-key press is taken; other keys fall through to default handling.
            if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false
            // Without the sidebar's adapter there is nothing to go back to, so the key is not
            // consumed.
            val adapter = activity.categoriesRecyclerView.adapter as? CategoryAdapter ?: return false
            // Returns to the selected category, not to the first one.
            scrollCategoryListTo(adapter.selectedPosition, activity)
            return true
        }

        /** Right from an overlay category goes to its channels. */
        @JvmStatic
        fun onCategoryListKey(activity: LiveTvActivity, v: View, keyCode: Int, event: KeyEvent): Boolean {
            // Right from an overlay category is taken and handled by a posted task, not by default
            // focus search.
            if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false
            activity.handler.post(IndexedActivityRunnable(0, activity))
            return true
        }

        // ---- Focus ----

        /** Player controls: focus keeps them up. */
        @JvmStatic
        fun onViewFocusChanged(activity: LiveTvActivity, v: View, hasFocus: Boolean) {
            // Control buttons grow the most, 15 %, to stand out over video.
            scale(v, hasFocus, 1.15f)
            // Focus moving between controls restarts the hide timer, so they stay up while
            // navigated.
            if (hasFocus) resetControlHideTimer(activity)
        }

        @JvmStatic
        fun onOverlayButtonFocusChange(v: View, hasFocus: Boolean) = scale(v, hasFocus, 1.15f)

        @JvmStatic
        fun onSidebarFocusChange(v: View, hasFocus: Boolean) = scale(v, hasFocus, 1.05f)

        @JvmStatic
        fun onViewFocusChange(v: View, hasFocus: Boolean) = scale(v, hasFocus, 1.03f)

        @JvmStatic
        fun onBottomNavFocusChange(v: View, hasFocus: Boolean) = scale(v, hasFocus, 1.1f)

        /** The bottom bar: marks the pressed entry and opens its section. */
        @JvmStatic
        fun onBottomNavItemClick(navItems: List<LinearLayout>, selected: LinearLayout, activity: LiveTvActivity, v: View) {
            // Only the pressed entry stays activated, even when its action opens no other screen,
            // such as search.
            navItems.forEach { it.isActivated = it === selected }
            when (selected.id) {
                R.id.navHome -> activity.navigateTo(HomeActivity::class.java)
                R.id.navMovies -> activity.navigateTo(MoviesActivity::class.java)
                R.id.navTvShows -> activity.navigateTo(TvShowsActivity::class.java)
                R.id.navCatchup -> onCatchUpButtonClick(activity, v)
                R.id.navFavorites -> activity.navigateTo(FavoritesActivity::class.java)
                R.id.navMultiview -> onMultiviewButtonClick(activity, v)
                R.id.navSearch -> onSearchButtonClick(activity, v)
                R.id.navSettings -> onSettingsButtonClick(activity, v)
                R.id.navUpdate -> activity.navigateTo(UpdateActivity::class.java)
                // Exit leaves the app through AppExitManager instead of finishing only this
                // screen.
                R.id.navExit -> AppExitManager.exitApp(activity)
            }
        }

        /** The trailer key of an overlay entry arrived: its row is drawn again. */
        @JvmStatic
        fun onOverlayChannelResolved(activity: LiveTvActivity, index: Int, adapter: OverlayChannelAdapter, trailerKey: String) {
            // Skips the redraw once the activity is finishing or destroyed, since the result may
            // arrive late.
            if (!activity.isFinishing && !activity.isDestroyed) adapter.notifyItemChanged(index)
        }
    }
}

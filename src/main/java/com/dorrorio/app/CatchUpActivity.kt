/*
 * Shows the catch-up TV screen: a sidebar, a seven-day date strip, category chips and a
 * four-column channel grid, and plays a 30-minute catch-up window of a tapped channel. onCreate
 * checks the licence feature, then builds views, navigation, the player and the date strip. After
 * that it loads categories and channels on an IO coroutine and renders them on the main thread.
 * The chosen date and category live in fields that the companion's handlers change: a chip click
 * re-filters allChannels at once, while the date is read only when a channel is opened. One
 * ExoPlayer from CatchUpHealingEngine serves both the full-screen overlay and
 * CatchUpMiniPlayerEngine's mini view, and onDestroy releases it.
 */
package com.dorrorio.app

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerNavigationLoadShedder
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.player.NavigationPerformanceGuard
import com.dorrorio.app.selfhealing.CatchUpHealingEngine
import com.dorrorio.app.selfhealing.CatchUpMiniPlayerEngine
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.util.GlideConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * prefs, player, selectedChannel and loadingContainer are internal, so other code in the same
 * module can reach them; every other field is private.
 */
class CatchUpActivity : AppCompatActivity() {

    /**
     * Created in onCreate only after the licence check passes; loadData is its only user here.
     */
    private lateinit var apiClient: XtreamApiClient
    internal lateinit var prefs: SharedPreferences

    // Overlay controllers
    private var miniPlayerController: MiniPlayerOverlayController? = null
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null
    /**
     * Its modal is hidden on every pause and the helper is released in onDestroy.
     */
    private var exitConfirmHelper: ExitConfirmHelper? = null

    // Data
    private var categories: List<LiveCategory> = emptyList()
    /**
     * Holds the channel list from the last successful fetch. filteredChannels is either this same
     * list object or a filtered copy of it, and it is what the grid actually shows.
     */
    private var allChannels: List<LiveChannel> = emptyList()
    private var filteredChannels: List<LiveChannel> = emptyList()
    /**
     * "all" means no filter; any other value is a category id in string form, compared with
     * channel.categoryId.toString() in filterChannels.
     */
    private var selectedCategoryId: String = "all"
    /**
     * Starts as the moment the activity was created. Date strip entries keep the current time of
     * day, so an earlier day is "now minus n days". It is read only by openChannel.
     */
    private var selectedDate: Date = Date()

    // Date formats for the date selector
    private val dateFormat = SimpleDateFormat("EEE", Locale.getDefault())
    /**
     * "EEE" yields the locale's short weekday and "d" the unpadded day of month, for example "Tue"
     * and "9".
     */
    private val dayFormat = SimpleDateFormat("d", Locale.getDefault())

    // Player
    internal var player: ExoPlayer? = null
    /**
     * Set by openChannel and kept after the player closes; the onMinimised callback reads its name
     * for the mini player label.
     */
    internal var selectedChannel: LiveChannel? = null

    // Views
    private lateinit var categoryChipsContainer: LinearLayout
    private lateinit var dateSelectorContainer: LinearLayout
    private lateinit var channelGrid: RecyclerView
    internal lateinit var loadingContainer: LinearLayout
    private lateinit var emptyState: LinearLayout
    private lateinit var playerOverlay: FrameLayout
    private lateinit var playerView: PlayerView
    private lateinit var playerChannelLogo: ImageView
    private lateinit var playerChannelName: TextView
    private lateinit var playerProgramName: TextView
    private lateinit var btnClosePlayer: ImageButton
    private lateinit var btnBack: Button

    // Mini player views
    private lateinit var catchupMiniPlayerContainer: FrameLayout
    private lateinit var catchupMiniPlayerView: PlayerView
    private lateinit var miniPlayerChannelName: TextView
    private lateinit var btnCloseMiniPlayer: ImageButton
    private lateinit var miniPlayerExpandTarget: View

    // Sidebar nav items
    private lateinit var navHome: LinearLayout
    private lateinit var navMovies: LinearLayout
    private lateinit var navTvShows: LinearLayout
    private lateinit var navLiveTv: LinearLayout
    private lateinit var navCatchup: LinearLayout
    private lateinit var navFavorites: LinearLayout
    private lateinit var navMultiview: LinearLayout
    private lateinit var navSettings: LinearLayout
    private lateinit var navUpdate: LinearLayout
    private lateinit var navSearch: LinearLayout

    // ==================== LIFECYCLE ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        // The feature check runs before setContentView. On failure the upgrade dialog is shown and
        // the activity finishes at once, so none of the lateinit views or the player are set up.
        super.onCreate(savedInstanceState)
        // Catch-up is a premium feature — gate at the activity level.
        if (!com.dorrorio.app.DorroRioLicenseManager.getInstance(this).hasFeature("catchup")) {
            UpgradePromptDialog.showUpgradeDialog(this, "Catch-Up TV")
            finish()
            return
        }
        setContentView(R.layout.activity_catchup)

        // server_url, username and password are read from this preferences file both in loadData
        // and again in openChannel.
        prefs = getSharedPreferences("DorroRioPrefs", MODE_PRIVATE)
        apiClient = XtreamApiClient()

        // initViews must come first because every later step uses the lateinit views it assigns;
        // the date strip is built before the data load starts.
        initViews()
        setupNavigation()
        setupPlayer()
        generateDateSelector()
        loadData()
        
        // Initialize shared mini player overlay
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        miniPlayerController = MiniPlayerOverlayController(this, root)
        liveMiniPlayerController = LiveMiniPlayerOverlayController(this, root)
        
        exitConfirmHelper = ExitConfirmHelper(this, root, isHomeActivity = false)
        // Runs after the overlay controllers exist and after setupPlayer has handed the player to
        // the engine.
        setupMiniPlayerEngine()
    }

    override fun onDestroy() {
        super.onDestroy()
        miniPlayerController?.cleanup()
        miniPlayerController = null
        liveMiniPlayerController?.cleanup()
        liveMiniPlayerController = null
        exitConfirmHelper?.release()
        CatchUpMiniPlayerEngine.onDestroy()
        // Playback is stopped through the healing engine first, inside its own try, so a failure
        // there still lets the surface be cleared and the player released below.
        try {
            player?.let {
                CatchUpHealingEngine.stopPlayback(it)
            }
        } catch (e: Exception) {
            Log.w("CatchUpActivity", "HealingEngine stop failed in onDestroy", e)
        }
        // The surface is detached, then the player is stopped and released, and the field is
        // nulled so later callbacks that use player?.let do nothing.
        player?.clearVideoSurface()
        player?.stop()
        player?.release()
        player = null
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            // onUserLeaveHint fires when the user leaves on purpose, for example with Home, so the
            // exit guard is told the departure is intentional.
            FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) {
            Log.w("CatchUpActivity", "Exit guard notify failed", e)
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Moderate pressure levels let Glide trim its cache by level. RUNNING_CRITICAL and
        // COMPLETE clear Glide's memory cache entirely and also run GlideConfig's severe clear.
        when (level) {
            TRIM_MEMORY_RUNNING_MODERATE,
            TRIM_MEMORY_RUNNING_LOW,
            TRIM_MEMORY_UI_HIDDEN,
            TRIM_MEMORY_MODERATE -> {
                Glide.get(this).trimMemory(level)
            }
            TRIM_MEMORY_RUNNING_CRITICAL -> {
                Glide.get(this).clearMemory()
                GlideConfig.clearMemoryCache(this, severe = true)
            }
            TRIM_MEMORY_COMPLETE -> {
                Glide.get(this).clearMemory()
                GlideConfig.clearMemoryCache(this, severe = true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Dismiss overlay when activity is paused
        miniPlayerController?.hide()
        liveMiniPlayerController?.hide()
        exitConfirmHelper?.hideExitModal()
        CatchUpMiniPlayerEngine.onActivityPaused()
    }

    override fun onResume() {
        super.onResume()
        // A navigation timing session starts on every resume, including the first one after
        // onCreate.
        NavigationPerformanceGuard.startNavigation("CatchUpActivity")
        // Resume overlay hooks
        miniPlayerController?.onHostResume()
        liveMiniPlayerController?.onHostResume()
        CatchUpMiniPlayerEngine.onActivityResumed()
    }

    // ==================== MINI PLAYER OVERLAY ====================

    /**
     * Wire up [CatchUpMiniPlayerEngine]: register the view references, update
     * the UI on its state callbacks (channel name, full-screen vs mini visibility)
     * and forward back-press / close-button / expand-target clicks.
     */
    @OptIn(UnstableApi::class)
    private fun setupMiniPlayerEngine() {
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        val engine = CatchUpMiniPlayerEngine
        // The engine is given both surfaces and both PlayerViews. The callbacks below only toggle
        // visibility, and the engine decides when each one fires.
        engine.register(
            root = root,
            fullScreen = playerOverlay,
            fullScreenPv = playerView,
            mini = catchupMiniPlayerContainer,
            miniPv = catchupMiniPlayerView
        )

        // When no channel has been selected, the mini label keeps whatever text it had before.
        engine.onMinimised = {
            // Show mini player, hide full-screen overlay
            playerOverlay.visibility = View.GONE
            catchupMiniPlayerContainer.visibility = View.VISIBLE
            selectedChannel?.let { channel ->
                miniPlayerChannelName.text = channel.name
            }
        }
        engine.onFullScreen = {
            // Show full-screen overlay, hide mini player
            playerOverlay.visibility = View.VISIBLE
            catchupMiniPlayerContainer.visibility = View.GONE
        }
        // Closing hides both surfaces and stops playback but does not release the player, so the
        // next openChannel can reuse it.
        engine.onCloseRequested = {
            // Hide both surfaces and stop playback
            playerOverlay.visibility = View.GONE
            catchupMiniPlayerContainer.visibility = View.GONE
            player?.let {
                try { CatchUpHealingEngine.stopPlayback(it) } catch (e: Exception) {
                    Log.w("CatchUpActivity", "Stop playback error", e)
                }
            }
        }

        miniPlayerExpandTarget.setOnClickListener { CatchUpMiniPlayerEngine.onMiniPlayerTapped() }
        btnCloseMiniPlayer.setOnClickListener { CatchUpMiniPlayerEngine.onMiniPlayerCloseRequested() }

        // Back-press handling: let the mini player engine handle Back first.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (CatchUpMiniPlayerEngine.onBackPressedWhileFullScreen()) {
                    // Engine consumed it — do not propagate.
                    return
                }
                // Default behaviour — let the system Back do the normal thing.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    // ==================== INIT ====================

    private fun initViews() {
        dateSelectorContainer = findViewById(R.id.dateSelectorContainer)
        categoryChipsContainer = findViewById(R.id.categoryChipsContainer)
        channelGrid = findViewById(R.id.channelGrid)
        loadingContainer = findViewById(R.id.loadingContainer)
        emptyState = findViewById(R.id.emptyState)
        playerOverlay = findViewById(R.id.playerOverlay)
        playerView = findViewById(R.id.playerView)
        playerChannelLogo = findViewById(R.id.playerChannelLogo)
        playerChannelName = findViewById(R.id.playerChannelName)
        playerProgramName = findViewById(R.id.playerProgramName)
        btnClosePlayer = findViewById(R.id.btnClosePlayer)
        btnBack = findViewById(R.id.btnBack)

        // Mini player views
        catchupMiniPlayerContainer = findViewById(R.id.catchupMiniPlayerContainer)
        catchupMiniPlayerView = findViewById(R.id.catchupMiniPlayerView)
        miniPlayerChannelName = findViewById(R.id.miniPlayerChannelName)
        btnCloseMiniPlayer = findViewById(R.id.btnCloseMiniPlayer)
        miniPlayerExpandTarget = findViewById(R.id.miniPlayerExpandTarget)

        // Nav items
        navHome = findViewById(R.id.navHome)
        navMovies = findViewById(R.id.navMovies)
        navTvShows = findViewById(R.id.navTvShows)
        navLiveTv = findViewById(R.id.navLiveTv)
        navCatchup = findViewById(R.id.navCatchup)
        navFavorites = findViewById(R.id.navFavorites)
        navMultiview = findViewById(R.id.navMultiview)
        navSettings = findViewById(R.id.navSettings)
        navUpdate = findViewById(R.id.navUpdate)
        navSearch = findViewById(R.id.navSearch)

        // Channel grid setup
        channelGrid.layoutManager = GridLayoutManager(this, 4)
        // The grid itself takes no D-pad focus, so focus lands directly on the channel cards.
        channelGrid.isFocusable = false // Disable grid focus to allow items to be focused

        // Back finishes this screen directly, without navigateToActivity's intent flags or
        // transition.
        btnBack.setOnClickListener { finish() }
        btnClosePlayer.setOnClickListener { closePlayer() }
    }

    private fun applyNavFocusSelectors() {
        listOf<View?>(
            findViewById(R.id.navHome), findViewById(R.id.navMovies), findViewById(R.id.navTvShows),
            findViewById(R.id.navLiveTv), findViewById(R.id.navCatchup), findViewById(R.id.navFavorites),
            findViewById(R.id.navSettings), findViewById(R.id.navUpdate)
        ).filterNotNull().forEach { view ->
            view.setBackgroundResource(R.drawable.nav_button_focus_selector)
            view.isFocusable = true
            view.isFocusableInTouchMode = false
        }
    }

    private fun setupNavigation() {
        // All ten sidebar items go into one list, and the same list is passed to every click
        // listener so that a click can clear the highlight on all of them.
        val navItems = listOf(
            navHome, navMovies, navTvShows, navLiveTv, navCatchup, navFavorites,
            navMultiview, navSettings, navUpdate, navSearch
        )

        navItems.forEach { nav ->
            nav.onFocusChangeListener = FocusRouterListener(1)
            nav.setOnClickListener(CatchUpClickListener(navItems, nav, this))
        }
        
        // Setup Exit button if it exists
        try {
            findViewById<View?>(R.id.navExit)?.setOnClickListener {
                Log.d("NavExit", "Exit button pressed — IMMEDIATE kill")
                AppExitManager.exitApp(this)
            }
        } catch (e: Throwable) {
            Log.w("CatchUpActivity", "Nav exit setup failed", e)
        }
        
        // Marks Catch-Up as the current section in the sidebar.
        navCatchup.isActivated = true
    }

    /**
     * Hides both overlays and starts the target with CLEAR_TOP and SINGLE_TOP, so an existing
     * instance in the task is reused and the activities above it are removed. It then fades and
     * finishes this screen so Catch-Up is not left behind. Any exception is logged and the user
     * stays here.
     */
    private fun navigateToActivity(activityClass: Class<*>, extras: Intent? = null) {
        try {
            miniPlayerController?.hide()
            liveMiniPlayerController?.hide()
            val intent = Intent(this, activityClass)
            // putExtras(Intent) copies only the extras of the given intent, not its target class.
            extras?.let { intent.putExtras(it) }
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
            finish()
        } catch (e: Exception) {
            android.util.Log.e("CatchUpActivity", "Navigation error: ${e.message}", e)
        }
    }

    @OptIn(UnstableApi::class)
    private fun setupPlayer() {
        // One player instance is bound to the full-screen view and handed to the mini-player
        // engine, so switching surfaces does not create a new player.
        player = CatchUpHealingEngine.buildCatchupPlayer(this)
        playerView.player = player
        // Hand the player to the mini player engine.
        player?.let { CatchUpMiniPlayerEngine.attachPlayer(it) }

        // Wire up Catch-Up Healing callbacks
        CatchUpHealingEngine.onPlaybackStarted = {
            runOnUiThread {
            }
        }
        CatchUpHealingEngine.onPlaybackError = { message ->
            runOnUiThread {
            }
        }
        CatchUpHealingEngine.onCatchupNotSupported = { channelName ->
            runOnUiThread {
            }
        }

        // Attach self-healing listener
        player?.let { exo ->
            exo.addListener(CatchUpHealingEngine.createHealingPlayerListener(exo))
        }
    }


    // ==================== DATE SELECTOR ====================

    private fun generateDateSelector() {
        // Clears old entries so that calling this again does not duplicate the strip.
        dateSelectorContainer.removeAllViews()

        val calendar = Calendar.getInstance()
        // Seven entries, from today back to six days ago. For example, on Wednesday the 15th the
        // entries read Today/15, Tue/14, Mon/13, Sun/12, Sat/11, Fri/10 and Thu/9.
        for (i in 0..6) {
            val date = calendar.time
            val isToday = (i == 0)
            // Only entry 0 says "Today"; every other entry shows its weekday.
            val dayLabel = if (isToday) "Today" else dateFormat.format(date)
            val dayNum = dayFormat.format(date)

            val dateView = layoutInflater.inflate(R.layout.item_date_selector, dateSelectorContainer, false)
            val txtDay = dateView.findViewById<TextView>(R.id.txtDay)
            val txtNum = dateView.findViewById<TextView>(R.id.txtNum)

            txtDay.text = dayLabel
            txtNum.text = dayNum

            // Set active state for today
            if (isToday) {
                dateView.isActivated = true
                dateView.setBackgroundResource(R.drawable.date_item_active)
            }

            // The listener gets this entry's view and its Date, the same values that onDateClick
            // takes.
            dateView.setOnClickListener(CatchUpClickListener(this, dateView, date, 0))
            dateView.onFocusChangeListener = FocusRouterListener(0)
            dateSelectorContainer.addView(dateView)

            // The calendar steps back one day after this entry's date is read, so entry i is i
            // days before today.
            calendar.add(Calendar.DAY_OF_MONTH, -1)
        }
    }

    // ==================== DATA LOADING ====================

    private fun loadData() {
        // Shows the spinner and hides the grid until the load below finishes.
        showLoading(true)

        // Missing keys become empty strings, which the check below treats as missing credentials.
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // If any credential is blank, the error state is shown and no request is made.
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            showLoading(false)
            showError()
            return
        }

        // Both requests run one after the other on the IO dispatcher, categories first.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // Load categories
                val catResult = apiClient.getLiveCategories(serverUrl, username, password)
                // A result without success leaves the previous list in place, which is empty on
                // the first load, and the channel request still runs.
                if (catResult.success) {
                    categories = catResult.data ?: emptyList()
                }

                // Load channels
                val chResult = apiClient.getLiveChannels(serverUrl, username, password)
                if (chResult.success) {
                    // Both lists point to the same copied list until a category filter replaces
                    // filteredChannels.
                    allChannels = chResult.data?.toList() ?: emptyList()
                    filteredChannels = allChannels
                }

                // Views are touched only after switching back to the main thread.
                withContext(Dispatchers.Main) {
                    renderCategoryChips()
                    renderChannels()
                    showLoading(false)
                }

            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoading(false)
                    showError()
                }
            }
        }
    }

    // ==================== CATEGORY CHIPS ====================

    private fun renderCategoryChips() {
        // Removes the old chips first, so each call rebuilds the row from scratch.
        categoryChipsContainer.removeAllViews()

        // "All" chip
        val allChip = createCategoryChip("All", "all", true)
        categoryChipsContainer.addView(allChip)

        // Add category chips (first 10 only)
        val categoriesToShow = categories.take(10)
        for (cat in categoriesToShow) {
            // The id is turned into a string, the same form filterChannels compares against.
            val chip = createCategoryChip(cat.categoryName, cat.categoryId.toString(), false)
            categoryChipsContainer.addView(chip)
        }
    }

    private fun createCategoryChip(name: String, id: String, isActive: Boolean): TextView {
        return TextView(this).apply {
            text = name
            setTextColor(ContextCompat.getColor(this@CatchUpActivity, if (isActive) R.color.text_primary else R.color.text_secondary))
            textSize = 14f
            // setPadding takes pixels, not dp, so the chip size changes with screen density.
            setPadding(40, 30, 40, 30)
            setBackgroundResource(if (isActive) R.drawable.category_chip_active else R.drawable.category_chip_normal)
            isFocusable = true

            setOnClickListener(ViewClickListener(1, this@CatchUpActivity, id))
            onFocusChangeListener = FocusRouterListener(2)
            // The tag keeps the chip's id; onCatchUpItemClick reads it to restyle every chip.
            tag = id
        }
    }

    private fun filterChannels() {
        // For example, a selectedCategoryId of "5" keeps only channels whose categoryId.toString()
        // is "5". "all" reuses allChannels without copying it.
        filteredChannels = if (selectedCategoryId == "all") {
            allChannels
        } else {
            allChannels.filter { it.categoryId.toString() == selectedCategoryId }
        }
        // Every filter change rebuilds the grid through renderChannels.
        renderChannels()
    }

    // ==================== CHANNEL GRID ====================

    private fun renderChannels() {
        // An empty result shows the empty-state view and hides the grid.
        if (filteredChannels.isEmpty()) {
            emptyState.visibility = View.VISIBLE
            channelGrid.visibility = View.GONE
            return
        }

        emptyState.visibility = View.GONE
        channelGrid.visibility = View.VISIBLE

        // A new adapter is built on every render, and each card click opens that channel in the
        // player.
        channelGrid.adapter = CatchUpChannelAdapter(filteredChannels, categories) { channel ->
            openChannel(channel)
        }
    }

    // ==================== PLAYER ====================

    @OptIn(UnstableApi::class)
    private fun openChannel(channel: LiveChannel) {
        selectedChannel = channel

        // Setup Player UI
        playerChannelName.text = channel.name
        playerProgramName.text = "Catch-Up TV"

        // Load channel logo
        if (!channel.streamIcon.isNullOrEmpty()) {
            Glide.with(this)
                .load(channel.streamIcon)
                .placeholder(R.drawable.ic_channel_placeholder)
                .error(R.drawable.ic_channel_placeholder)
                .into(playerChannelLogo)
        } else {
            playerChannelLogo.setImageResource(R.drawable.ic_channel_placeholder)
        }

        // Credentials are read again at click time. Unlike loadData, there is no check for empty
        // values here.
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username = prefs.getString("username", "") ?: ""
        val password = prefs.getString("password", "") ?: ""

        // Notify the mini player engine of the selection.
        CatchUpMiniPlayerEngine.onChannelSelected()

        // Show player overlay
        playerOverlay.visibility = View.VISIBLE

        // ── CATCH-UP HEALING: Calculate EPG slot (30 min) and start playback ──
        val slot = CatchUpHealingEngine.getCurrentEpgSlot(selectedDate, 30)
        val startTime = CatchUpHealingEngine.getEpgSlotStartTime(selectedDate, slot, 30)
        val displayTime = CatchUpHealingEngine.formatTimeRange(startTime, 30)
        playerProgramName.text = "Catch-Up: $displayTime"

        android.util.Log.d("CatchUpActivity",
            "[CatchUpHealingEngine] Opening channel: ${channel.name}, streamId=${channel.streamId}, " +
            "slot=$slot, start=$startTime")

        // Start catch-up playback via the healing engine
        player?.let { exo ->
            CatchUpHealingEngine.startCatchupPlayback(
                player = exo,
                serverUrl = serverUrl,
                username = username,
                password = password,
                streamId = channel.streamId,
                channelName = channel.name,
                startTime = startTime,
                durationMinutes = 30
            )
        }
    }

    @OptIn(UnstableApi::class)
    private fun closePlayer() {
        // Stops playback and hides the full-screen overlay. The player is kept for reuse, and the
        // mini-player container's visibility is left as it was.
        player?.let {
            CatchUpHealingEngine.stopPlayback(it)
        }
        playerOverlay.visibility = View.GONE
    }

    // ==================== UI HELPERS ====================

    private fun showLoading(show: Boolean) {
        // The spinner and the grid are always shown opposite to each other; emptyState is not
        // touched here.
        loadingContainer.visibility = if (show) View.VISIBLE else View.GONE
        channelGrid.visibility = if (show) View.GONE else View.VISIBLE
    }

    /**
     * The error state reuses the empty-state view, with both the spinner and the grid hidden.
     */
    private fun showError() {
        loadingContainer.visibility = View.GONE
        channelGrid.visibility = View.GONE
        emptyState.visibility = View.VISIBLE
    }

    private fun openSearch() {
        // Navigate to home which has search
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra("open_search", true)
        navigateToActivity(HomeActivity::class.java, intent)
    }

    // ==================== ADAPTER ====================

    class CatchUpChannelAdapter(
        private val channels: List<LiveChannel>,
        private val categories: List<LiveCategory>,
        private val onClick: (LiveChannel) -> Unit
    ) : RecyclerView.Adapter<CatchUpChannelAdapter.ViewHolder>() {

        /**
         * The holder caches its child views so binding does not search the view tree again.
         */
        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val logoView: ImageView = view.findViewById(R.id.channelLogo)
            val nameView: TextView = view.findViewById(R.id.channelName)
            val categoryView: TextView = view.findViewById(R.id.channelCategory)
            val badgeView: TextView = view.findViewById(R.id.catchupBadge)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_catchup_channel, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val channel = channels[position]

            holder.nameView.text = channel.name

            // A linear search runs on every bind and compares the ids directly, not as strings.
            // With no match, the label reads "Unknown".
            val category = categories.find { it.categoryId == channel.categoryId }
            holder.categoryView.text = category?.categoryName ?: "Unknown"

            val logo = holder.logoView
            if (!channel.streamIcon.isNullOrEmpty()) {
                Glide.with(holder.itemView.context)
                    .load(channel.streamIcon)
                    .placeholder(R.drawable.ic_channel_placeholder)
                    .error(R.drawable.ic_channel_placeholder)
                    .priority(if (MiniPlayerNavigationLoadShedder.shouldShed()) Priority.LOW else Priority.NORMAL)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(logo)
            } else {
                logo.setImageResource(R.drawable.ic_channel_placeholder)
            }

            // The click and focus listeners are set again on every bind, because holders are
            // reused for other channels.
            holder.itemView.setOnClickListener(ViewClickListener(2, this, channel))
            holder.itemView.onFocusChangeListener = FocusRouterListener(3)
        }

        override fun getItemCount() = channels.size

        /**
         * Clearing the Glide request keeps a late logo from landing on a reused card. Cancelling
         * the animation and resetting scale and elevation keeps a card recycled while focused from
         * showing up enlarged.
         */
        override fun onViewRecycled(holder: ViewHolder) {
            super.onViewRecycled(holder)
            Glide.with(holder.itemView.context).clear(holder.logoView)
            // Reset any in-flight focus animation + elevation
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1f
            holder.itemView.scaleY = 1f
            holder.itemView.elevation = 0f
        }

        companion object {
            /**
             * Forwards a card click to the adapter's onClick callback; the view argument is not
             * used.
             */
            fun onItemClick(adapter: CatchUpChannelAdapter, channel: LiveChannel, v: View) = adapter.onClick(channel)

            @JvmStatic
            fun onItemFocusChange(view: View, hasFocus: Boolean) {
                // When applyStyle returns true, it has already styled the view; otherwise the card
                // scales to 1.03 over 120 ms. Elevation is set either way, 8 when focused and 0
                // when not.
                if (hasFocus) {
                    if (!MiniPlayerNavigationLoadShedder.applyStyle(view, true, 1.03f, 6f, 6f, 4f, null, null)) {
                        view.animate().scaleX(1.03f).scaleY(1.03f).setDuration(120L).start()
                    }
                    view.elevation = 8f
                } else {
                    if (!MiniPlayerNavigationLoadShedder.applyStyle(view, false, 1.1f, 8f, 8f, 4f, null, null)) {
                        view.animate().scaleX(1f).scaleY(1f).setDuration(120L).start()
                    }
                    view.elevation = 0f
                }
            }
        }
    }

    companion object {
        /** Focus on a sidebar nav item (also reached through FocusRouterListener type 1). */
        @JvmStatic
        fun onNavFocusChange(view: View, hasFocus: Boolean) {
            // Focused items scale to 1.1 and unfocused items return to 1, each over 120 ms, unless
            // applyStyle has already handled the view.
            val scale = if (hasFocus) 1.1f else 1f
            if (MiniPlayerNavigationLoadShedder.applyStyle(view, hasFocus, 1.1f, 8f, 8f, 4f, null, null)) {
                return
            }
            view.animate().scaleX(scale).scaleY(scale).setDuration(120L).start()
        }

        /**
         * Every item is cleared first and then the clicked one is highlighted, so exactly one item
         * stays activated. Catch-Up returns after the highlight; every other branch leaves through
         * navigateToActivity or openSearch.
         */
        fun onNavItemClick(navItems: List<LinearLayout>, nav: LinearLayout, activity: CatchUpActivity, v: View) {
            // Highlight active
            navItems.forEach { it.isActivated = false }
            nav.isActivated = true

            // Navigate based on which item was clicked
            when (nav.id) {
                R.id.navHome -> activity.navigateToActivity(HomeActivity::class.java)
                R.id.navMovies -> activity.navigateToActivity(MoviesActivity::class.java)
                R.id.navTvShows -> activity.navigateToActivity(TvShowsActivity::class.java)
                R.id.navLiveTv -> activity.navigateToActivity(LiveTvActivity::class.java)
                R.id.navCatchup -> {
                    // Already on this page
                    return
                }
                R.id.navFavorites -> activity.navigateToActivity(FavoritesActivity::class.java)
                R.id.navMultiview -> activity.navigateToActivity(MultiviewActivity::class.java)
                R.id.navSettings -> activity.navigateToActivity(SettingsActivity::class.java)
                R.id.navUpdate -> activity.navigateToActivity(UpdateActivity::class.java)
                R.id.navSearch -> activity.openSearch()
            }
        }

        /**
         * Every child of the date strip is reset to the normal look before the tapped entry is
         * made active.
         */
        fun onDateClick(activity: CatchUpActivity, dateView: View, date: Date, v: View) {
            // Deactivate all
            for (j in 0 until activity.dateSelectorContainer.childCount) {
                activity.dateSelectorContainer.getChildAt(j).apply {
                    isActivated = false
                    setBackgroundResource(R.drawable.date_item_normal)
                }
            }
            // Activate selected
            dateView.isActivated = true
            dateView.setBackgroundResource(R.drawable.date_item_active)
            // Only the field changes; the grid is not reloaded, and the new date takes effect the
            // next time openChannel runs.
            activity.selectedDate = date
        }

        @JvmStatic
        fun onDateFocusChange(view: View, hasFocus: Boolean) {
            // Dates scale to 1.05 over 150 ms when focused, unless applyStyle has already handled
            // the view.
            val scale = if (hasFocus) 1.05f else 1f
            if (MiniPlayerNavigationLoadShedder.applyStyle(view, hasFocus, 1.05f, 6f, 6f, 4f, null, null)) {
                return
            }
            view.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
        }

        /** A category chip: [id] is the chip's category id, "all" for no filter. */
        fun onCatchUpItemClick(activity: CatchUpActivity, id: String, v: View) {
            // Select this category
            activity.selectedCategoryId = id
            // The grid is filtered first, then every chip's colour and background are updated to
            // match the new selection.
            activity.filterChannels()

            // Update UI
            for (j in 0 until activity.categoryChipsContainer.childCount) {
                (activity.categoryChipsContainer.getChildAt(j) as TextView).apply {
                    // A chip without a String tag counts as "all".
                    val chipId = tag as? String ?: "all"
                    val active = (chipId == id)
                    setTextColor(ContextCompat.getColor(activity, if (active) R.color.text_primary else R.color.text_secondary))
                    setBackgroundResource(if (active) R.drawable.category_chip_active else R.drawable.category_chip_normal)
                }
            }
        }

        @JvmStatic
        fun onChipFocusChange(view: View, hasFocus: Boolean) {
            // Uses the same scale and timing as the date entries.
            val scale = if (hasFocus) 1.05f else 1f
            if (MiniPlayerNavigationLoadShedder.applyStyle(view, hasFocus, 1.05f, 6f, 6f, 4f, null, null)) {
                return
            }
            view.animate().scaleX(scale).scaleY(scale).setDuration(150L).start()
        }

        /**
         * These static entry points call the same engine methods as the click listeners set in
         * setupMiniPlayerEngine.
         */
        @JvmStatic
        fun onMiniPlayerExpandClick(v: View) = CatchUpMiniPlayerEngine.onMiniPlayerTapped()

        @JvmStatic
        fun onMiniPlayerCloseClick(v: View) = CatchUpMiniPlayerEngine.onMiniPlayerCloseRequested()
    }
}

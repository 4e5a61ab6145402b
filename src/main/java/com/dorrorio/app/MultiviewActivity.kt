/*
 * Runs a screen that plays two, three or four live channels at once in a grid of tiles, each
 * backed by its own ExoPlayer session from ExoPlayerManager. onCreate checks the multiview
 * license, takes wake locks, binds views, wires listeners, loads channels from an M3U list or an
 * Xtream Codes server, and opens the screen count picker that lays out the grid. Channel-list
 * adapters call back into the select methods, which feed a stream URL to playStream. Per-tile
 * state lives in parallel arrays indexed by tile position. Failed streams are retried a bounded
 * number of times, and onStop pauses tiles that onStart resumes.
 */
package com.dorrorio.app

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.PowerManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dorrorio.app.player.BufferConfig
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerManager
import com.dorrorio.app.player.LiveMiniPlayerOverlayController
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.MiniPlayerOverlayController
import com.dorrorio.app.player.NavigationPerformanceGuard
import com.dorrorio.app.selfhealing.AdvancedSelfHealingEngine
import com.dorrorio.app.selfhealing.FirestickExitGuard
import com.dorrorio.app.util.GlideConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Index i in every per-tile array below describes the same tile, shown as screen i + 1 and bound
 * to the screen(i + 1) view ids in initViews. The arrays hold MAX_SCREENS entries, so the four
 * bound views and that constant have to stay in step.
 */
class MultiviewActivity : AppCompatActivity() {

    /**
     * Client for the Xtream Codes calls made from loadChannelData. It is created in onCreate after
     * the license check, so it stays unset when the activity finishes early.
     */
    private lateinit var apiClient: XtreamApiClient
    /**
     * True while a channel load is under way, and loadChannelData returns at once while it is set.
     * Being internal, it can be read and cleared from elsewhere in the module; within this class
     * it is cleared only when credentials are missing and at the end of loadM3UData.
     */
    internal var dataLoading = false
    private lateinit var licenseManager: DorroRioLicenseManager
    private lateinit var multiviewGrid: GridLayout

    // ── Screen containers ─────────────────────────────────────────
    private lateinit var screenContainers: Array<FrameLayout>
    /**
     * Empty-tile views. The select handlers hide a tile's placeholder and show its PlayerView, and
     * handleOptionClearChannel swaps them back.
     */
    private lateinit var screenPlaceholders: Array<FrameLayout>
    /**
     * Plus icons inside the placeholders; their selected state follows placeholder focus through
     * onCellControlFocusChange.
     */
    private lateinit var screenPlusButtons: Array<ImageView>
    /**
     * Views that render players[i]. playStream attaches each new player to the view at the same
     * index, and clearing a tile detaches it.
     */
    private lateinit var screenPlayers: Array<PlayerView>
    /**
     * Channel-name captions, shown once a tile gets a channel and hidden when it is cleared.
     */
    private lateinit var screenLabels: Array<TextView>

    // ── Screen count picker ───────────────────────────────────────
    private lateinit var screenCountPickerOverlay: FrameLayout
    private lateinit var btnPick2: LinearLayout
    private lateinit var btnPick3: LinearLayout
    private lateinit var btnPick4: LinearLayout
    /**
     * Reopens the screen count picker. Picking again rebuilds the grid and releases the players of
     * tiles beyond the new count.
     */
    private lateinit var btnChangeLayout: TextView

    // ── Screen options overlay ────────────────────────────────────
    private lateinit var screenOptionsOverlay: FrameLayout
    private lateinit var btnOptionFullScreen: LinearLayout
    private lateinit var btnOptionPlayPause: LinearLayout
    private lateinit var btnOptionChangeChannel: LinearLayout
    private lateinit var btnOptionClearChannel: LinearLayout
    /**
     * Shows which tile the options overlay acts on, as "Screen N" where N is selectedScreenIndex +
     * 1.
     */
    private lateinit var optionsTargetScreenLabel: TextView

    // ── Channel selection overlay ─────────────────────────────────
    private lateinit var channelSelectionOverlay: FrameLayout
    /**
     * Internal, like channelSelectionTitle below, so module code outside this class can reach it.
     * showChannelSelection focuses this list first when its adapter has items.
     */
    internal lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var channelsRecyclerView: RecyclerView
    private lateinit var btnCloseChannelSelection: Button
    internal lateinit var channelSelectionTitle: TextView

    // ── Players ───────────────────────────────────────────────────
    private val players = arrayOfNulls<ExoPlayer>(MAX_SCREENS)
    /**
     * At most one of selectedChannels[i] and selectedM3UChannels[i] is set, because each select
     * method clears the other array. A tile counts as occupied when either is non-null, which is
     * the test the click, focus and retry code uses.
     */
    private val selectedChannels = arrayOfNulls<LiveChannel>(MAX_SCREENS)
    private val selectedM3UChannels = arrayOfNulls<M3UChannel>(MAX_SCREENS)
    /**
     * The tile the overlays currently act on. Click handlers set it before opening an overlay, and
     * the select and option handlers read it instead of taking an index.
     */
    private var selectedScreenIndex = 0

    // Sound control: which screen currently has sound
    private var activeScreenWithSound = -1

    // Buffering indicators per screen
    private val bufferingIndicators = arrayOfNulls<ProgressBar>(MAX_SCREENS)
    private val screenBuffering = BooleanArray(MAX_SCREENS)

    // Robust error handling
    private val screenHasError = BooleanArray(MAX_SCREENS)
    /**
     * Retries used since the stream last reached STATE_READY. playStream and STATE_READY reset it
     * to 0, retryStream increments it, and a value above MAX_RETRY_ATTEMPTS stops further retries.
     */
    private val screenRetryCount = IntArray(MAX_SCREENS)
    /**
     * The listener attached to players[i], kept so it can be removed before the player is replaced
     * or released and so stops calling back for this tile.
     */
    private val playerListeners = arrayOfNulls<Player.Listener>(MAX_SCREENS)
    /**
     * Written at the very start of playStream, so a failing play still leaves a URL for
     * retryStream and for tap-to-retry in onContainerClick.
     */
    private val screenStreamUrls = arrayOfNulls<String>(MAX_SCREENS) // store URLs for retry
    /**
     * Centered error labels added to each container in initViews. showError and hideError toggle
     * them together with screenHasError.
     */
    private val errorIndicators = arrayOfNulls<TextView>(MAX_SCREENS)

    /**
     * Session IDs of the multiview players registered with ExoPlayerManager.
     */
    private val screenPlayerIds = arrayOfNulls<String>(MAX_SCREENS)

    // Screens paused while the activity was stopped or covered, to be played again in onStart.
    private val resumeOnStart = BooleanArray(MAX_SCREENS)

    // Adapters for channel selection
    internal var categoryAdapter: MultiviewCategoryAdapter? = null
    /**
     * Rebuilt on each updateChannelAdapter call, so its selectedPosition starts at -1 every time
     * the channel list is rebound.
     */
    private var channelAdapter: MultiviewChannelAdapter? = null
    private var m3uChannelAdapter: MultiviewM3UChannelAdapter? = null

    // Data - Xtream Codes
    internal var categories: List<LiveCategory> = emptyList()
    /**
     * Xtream channel data. This class reads allChannels and replaces filteredChannels per
     * category, and the fields are internal so module code outside the class can set them.
     */
    internal var allChannels: List<LiveChannel> = emptyList()
    internal var filteredChannels: List<LiveChannel> = emptyList()
    /**
     * Set by the M3U category click handler; this class never reads it.
     */
    internal var selectedCategoryId: String? = null

    // Data - M3U
    private var allM3UChannels: List<M3UChannel> = emptyList()
    /**
     * The channels listed in M3U mode: either the full list or one group's channels.
     */
    private var filteredM3UChannels: List<M3UChannel> = emptyList()
    /**
     * Set to true by loadM3UData and never cleared here. showChannelSelection checks it to decide
     * which adapter to rebuild.
     */
    private var isM3UMode = false

    /**
     * The tile count last picked; it stays 0 until the picker is used.
     */
    private var currentScreenCount = 0

    // Prevents CPU and screen from sleeping while multiview players are running.
    private var multiScreenWakeLock: PowerManager.WakeLock? = null
    /**
     * Both locks are created and acquired in onCreate, released in onStop, acquired again in
     * onStart and released for good in onDestroy.
     */
    private var multiCpuWakeLock: PowerManager.WakeLock? = null

    /**
     * Holds the server URL, user name and password read by loadChannelData and buildStreamUrl.
     */
    private lateinit var prefs: SharedPreferences

    // Mini player controllers
    private var vodMiniPlayerController: MiniPlayerOverlayController? = null  // VOD mini player (movies/series)
    private var liveMiniPlayerController: LiveMiniPlayerOverlayController? = null  // Live TV mini player

    /**
     * Order matters here. The setup methods attach listeners to views bound by initViews, so they
     * must come after it, and channel loading starts before the picker opens.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check for crash recovery
        try {
            // The recovery state is only logged. A failure in this check is caught, so it does not
            // block startup.
            val crashState = AdvancedSelfHealingEngine.checkCrashRecovery(intent)
            if (crashState != null) {
                Log.i(TAG, "🔄 Crash recovery detected in MultiviewActivity")
            }
        } catch (e: Exception) {
            Log.w(TAG, "Crash recovery check failed: ${e.message}")
        }

        // Check license
        licenseManager = DorroRioLicenseManager.getInstance(this)
        // Without the multiview feature, the activity shows the upgrade prompt and finishes before
        // setContentView, leaving every lateinit view unset. onBackPressed checks isInitialized
        // for that reason, and onDestroy only touches nullable fields and arrays.
        if (!licenseManager.hasFeature("multiview")) {
            UpgradePromptDialog.showUpgradeDialog(this, "Multiview")
            finish()
            return
        }

        setContentView(R.layout.activity_multiview)

        // Keep screen and CPU awake for the Multiview session.
        try {
            // FLAG_KEEP_SCREEN_ON keeps the display on while the window is visible. The two wake
            // locks add a timed hold of 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours, after
            // which Android drops them on its own.
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            val pm = getSystemService(android.content.Context.POWER_SERVICE) as PowerManager
            @Suppress("DEPRECATION")
            multiScreenWakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                "DorroRio:MultiviewActivity:ScreenWakeLock"
            ).apply { acquire(4 * 60 * 60 * 1000L) }
            // A partial lock keeps the CPU running even if the screen turns off.
            multiCpuWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "DorroRio:MultiviewActivity:CpuWakeLock"
            ).apply { acquire(4 * 60 * 60 * 1000L) }
        } catch (e: Throwable) {
            // Lock failures are logged and ignored; the rest of onCreate runs either way.
            Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
        }

        apiClient = XtreamApiClient()
        prefs = getSharedPreferences("DorroRioPrefs", MODE_PRIVATE)

        // A missing view in the layout shows a toast and closes the screen instead of crashing.
        try {
            initViews()
        } catch (e: Throwable) {
            Log.e(TAG, "Fatal: initViews failed", e)
            Toast.makeText(
                this,
                "Multiview layout error: ${e.message}",
                Toast.LENGTH_LONG
            ).show()
            finish()
            // Returning here keeps the setup calls below from using lateinit fields that initViews
            // left unset.
            return
        }

        // Initialize mini players
        val rootView = findViewById<ViewGroup>(android.R.id.content)
        // Both controllers are given the content root view, and both are cleaned up and nulled in
        // onDestroy.
        vodMiniPlayerController = MiniPlayerOverlayController(this, rootView)
        liveMiniPlayerController = LiveMiniPlayerOverlayController(this, rootView)

        // Show VOD mini player if active (movies/series)
        if (MiniPlayerManager.isMini() && MiniPlayerManager.isPlayerActive()) {
            Log.d(TAG, "VOD mini player is active - showing it on Multiview page")
            vodMiniPlayerController?.show(false)
        }

        // Show Live TV mini player if active
        if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
            Log.d(TAG, "Live TV mini player is active - showing it on Multiview page")
            liveMiniPlayerController?.show()
        }

        // These only attach listeners, so they need the views from initViews but none of the
        // channel data.
        setupScreenCountPicker()
        setupScreenOptionsOverlay()
        setupChannelSelectionOverlay()
        setupTiles()

        // Starts the load now, so the channel list is ready or in progress by the time a tile is
        // first clicked.
        loadChannelData()

        // Show screen count picker on startup
        showScreenCountPicker()
    }

    override fun onStart() {
        super.onStart()
        try {
            // Wake locks are reference-counted by default, so acquiring only when a lock is not
            // held keeps a single release in onStop enough to drop it. A lock whose four-hour
            // timeout has passed reports not held and is taken again here.
            multiScreenWakeLock?.let { if (!it.isHeld) it.acquire(4 * 60 * 60 * 1000L) }
            multiCpuWakeLock?.let { if (!it.isHeld) it.acquire(4 * 60 * 60 * 1000L) }
        } catch (e: Throwable) {
            Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
        }
        // Resumes only the tiles that pausePlayingScreens flagged, then clears each flag. Tiles
        // the user paused were not flagged and stay paused.
        for (i in 0 until MAX_SCREENS) {
            if (resumeOnStart[i]) {
                players[i]?.play()
                resumeOnStart[i] = false
            }
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Locks are released whenever the activity stops, and onStart takes them again.
            multiScreenWakeLock?.let { if (it.isHeld) it.release() }
            multiCpuWakeLock?.let { if (it.isHeld) it.release() }
        } catch (e: Throwable) {
            Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
        }
        pausePlayingScreens()
    }

    /** Pauses the screens that are playing and marks them to play again in onStart. */
    private fun pausePlayingScreens() {
        for (i in 0 until MAX_SCREENS) {
            // Only players with playWhenReady set are flagged, and flags are never cleared here.
            // When this runs twice, as handleOptionFullScreen and then onStop do, the first call's
            // flags stay in place because the second call finds those players already paused.
            players[i]?.let { p -> if (p.playWhenReady) { resumeOnStart[i] = true; p.pause() } }
        }
    }

    override fun onPause() {
        super.onPause()

        try {
            // Paired with onHostResume in onResume. Errors from the controller are logged and do
            // not stop the lifecycle call.
            vodMiniPlayerController?.onHostPause()
        } catch (e: Exception) {
            Log.w(TAG, "VOD mini-player onHostPause error (non-fatal): ${e.message}")
        }
    }

    override fun onResume() {
        super.onResume()
        NavigationPerformanceGuard.startNavigation("MultiviewActivity")

        try {
            vodMiniPlayerController?.onHostResume()
        } catch (e: Exception) {
            Log.w(TAG, "VOD mini-player onHostResume error (non-fatal): ${e.message}")
        }
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Grid layout
    // ────────────────────────────────────────────────────────────────────────────

    private fun applyGridLayout(count: Int) {
        // Detach ALL existing children from the grid so we can install a fresh set.
        multiviewGrid.removeAllViews()

        // Column and row counts by tile count: 2 gives 2 x 1, 3 gives 3 x 1, and 4 or any other
        // value gives 2 x 2.
        val columns = when (count) {
            2 -> 2
            3 -> 3
            else -> 2
        }
        val rows = when (count) {
            2 -> 1
            3 -> 1
            else -> 2
        }

        multiviewGrid.columnCount = columns
        multiviewGrid.rowCount = rows

        // Only the first count containers go back into the grid. removeAllViews above detached all
        // four, so the rest are no longer children of the grid.
        for (i in 0 until count) {
            val container: FrameLayout? = screenContainers[i]
            if (container == null) {
                Log.e(TAG, "Screen container $i is null — layout mismatch")
                continue
            }

            // Placement is row-major. With 4 tiles and 2 columns, i = 3 lands at row 3 / 2 = 1 and
            // column 3 % 2 = 1; with 3 tiles and 3 columns, every tile lands on row 0.
            val row = i / columns
            val col = i % columns

            val params = GridLayout.LayoutParams(
                GridLayout.spec(row, 1, 1f),
                GridLayout.spec(col, 1, 1f)
            )
            // A zero size plus the weight 1f in both specs lets GridLayout split the free space
            // evenly, so every cell gets the same share.
            params.width = 0
            params.height = 0
            // Margins are in pixels, as setMargins takes them.
            params.setMargins(6, 6, 6, 6)
            container.layoutParams = params
            container.visibility = View.VISIBLE

            multiviewGrid.addView(container)
        }

        // Hide unused panels and release their players.
        for (i in count until MAX_SCREENS) {
            // Tiles beyond the new count have their player, channel, URL, retry count and flags
            // cleared. A later pick that shows them again starts with empty per-tile slots.
            val hidden = screenContainers[i]
            hidden?.visibility = View.GONE
            // Session-based release; falls back to direct release if no session was created
            players[i]?.let { p ->
                playerListeners[i]?.let { p.removeListener(it) }
            }
            // A tile with a session id is released through ExoPlayerManager. Only a player without
            // one is released here directly, and errors from that release are logged.
            screenPlayerIds[i]?.let { id ->
                ExoPlayerManager.releasePlayer(id)
            } ?: run {
                try { players[i]?.release() } catch (e: Throwable) { Log.e(TAG, "Error releasing player $i", e) }
            }
            players[i] = null
            playerListeners[i] = null
            screenPlayerIds[i] = null
            // With the sound tile gone, -1 lets the next playStream on any tile take sound.
            if (activeScreenWithSound == i) activeScreenWithSound = -1
            // Clearing both channel slots also drops any retry still waiting in retryStream, which
            // checks for an occupied tile after its delay.
            selectedChannels[i] = null
            selectedM3UChannels[i] = null
            screenStreamUrls[i] = null
            screenRetryCount[i] = 0
            screenHasError[i] = false
            screenBuffering[i] = false
            showBuffering(i, false)
            hideError(i)
        }

        // Force the grid to re-measure after the structural change.
        multiviewGrid.requestLayout()
        multiviewGrid.invalidate()
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Channel data loading
    // ────────────────────────────────────────────────────────────────────────────

    /**
     * Loads categories and channels on the IO dispatcher and applies them on Main.
     */
    private fun loadChannelData() {
        // A second call while a load is running, such as one from showChannelSelection, returns at
        // once.
        if (dataLoading) return
        dataLoading = true

        // ── M3U mode ────────────────────────────────────────────────────────────
        if (M3UDataManager.isM3uLoginType(this)) {
            // M3U data is already in memory, so loadM3UData runs synchronously on this thread and
            // clears dataLoading itself.
            loadM3UData()
            return
        }

        // ── Xtream Codes API mode ────────────────────────────────────────────────
        val serverUrl = prefs.getString("server_url", "") ?: ""
        val username  = prefs.getString("username",   "") ?: ""
        val password  = prefs.getString("password",   "") ?: ""

        // With any credential empty, nothing is fetched. dataLoading is reset so a later
        // showChannelSelection can try again.
        if (serverUrl.isEmpty() || username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "No server credentials found", Toast.LENGTH_SHORT).show()
            dataLoading = false
            return
        }

        // Categories and then channels are fetched one after the other on the IO dispatcher. An
        // exception from either call skips the result handler and goes to the error handler
        // instead. lifecycleScope cancels the job when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val categoriesResult = apiClient.getLiveCategories(serverUrl, username, password)
                val channelsResult   = apiClient.getLiveChannels(serverUrl, username, password)
                withContext(Dispatchers.Main) {
                    // Both handlers are constructed with this activity and run on the Main
                    // dispatcher.
                    MultiviewChannelDataResultHandler(this@MultiviewActivity, categoriesResult, channelsResult).invoke()
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error loading channels", e)
                withContext(Dispatchers.Main) {
                    MultiviewChannelLoadErrorHandler(this@MultiviewActivity, e).invoke()
                }
            }
        }
    }

    /**
     * Uses the already loaded M3U channels; must run on the Main thread.
     */
    private fun loadM3UData() {
        // Marks M3U mode from here on, so showChannelSelection rebuilds the M3U adapter.
        isM3UMode = true
        dataLoading = true

        val m3uChannels = M3UDataManager.liveChannels

        // With channels present, the full list is bound first and a category list is built. With
        // none, only a toast appears and no category adapter is set.
        if (m3uChannels.isNotEmpty()) {
            allM3UChannels = m3uChannels
            filteredM3UChannels = m3uChannels
            updateM3UChannelAdapter()

            // Build category list from the channel groups
            val groupSet = mutableMapOf<String, LiveCategory>()
            // One category is made per distinct group, in order of first appearance, because
            // mutableMapOf keeps insertion order. A null group becomes "uncategorized".
            for (ch in m3uChannels) {
                val categoryId = ch.category ?: "uncategorized"
                if (!groupSet.containsKey(categoryId)) {
                    // For example, "sports_hd" becomes "sports hd" and then "Sports hd", and
                    // "uncategorized" becomes "Uncategorized".
                    val displayName = categoryId.replace("_", " ").replaceFirstChar { it.uppercase() }
                    groupSet[categoryId] = LiveCategory(categoryId, displayName, null)
                }
            }
            // categories keeps only the groups; the adapter gets an extra first entry with id
            // "all".
            categories = groupSet.values.toList()
            // Add FAVORITES at the top of the list
            val categoriesWithFav = listOf(LiveCategory("all", "Favorites", null)) + categories
            // A click on any entry whose id is "all" restores the full channel list. Any other
            // entry filters by exact group match.
            categoryAdapter = MultiviewCategoryAdapter(categoriesWithFav, onCategoryClick = { category ->
                selectedCategoryId = category.categoryId
                channelSelectionTitle.text = "Group: ${category.categoryName}"
                if (category.categoryId == "all") {
                    filteredM3UChannels = allM3UChannels
                    updateM3UChannelAdapter()
                } else {
                    loadM3UChannelsForCategory(category.categoryId)
                }
            })
            categoriesRecyclerView.adapter = categoryAdapter
        } else {
            Toast.makeText(this, "No M3U channels loaded. Please refresh data.", Toast.LENGTH_LONG).show()
        }

        // Cleared on both the filled and the empty path, so a later call can load again.
        dataLoading = false
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Stream playback
    // ────────────────────────────────────────────────────────────────────────────

    private fun buildStreamUrl(channel: LiveChannel): String? {
        try {
            val serverUrl = prefs.getString("server_url", "") ?: ""
            val username = prefs.getString("username", "") ?: ""
            val password = prefs.getString("password", "") ?: ""
            // With all three stored values non-empty, the URL is
            // server/live/user/password/streamId.m3u8; for example, stream id 123 gives
            // ".../live/U/P/123.m3u8". Otherwise null is returned and the caller plays nothing.
            if (serverUrl.isNotEmpty() && username.isNotEmpty() && password.isNotEmpty()) {
                return "$serverUrl/live/$username/$password/${channel.streamId}.m3u8"
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error building stream URL", e)
        }
        return null
    }

    /**
     * Replaces whatever this tile was playing. It stores the URL, resets error and retry state,
     * releases the old session, creates a new live player under a new session id, attaches the
     * listener and the view, starts playback and sets the volume. Any exception leaves the tile
     * showing the error text, with the URL kept for a retry.
     */
    private fun playStream(screenIndex: Int, streamUrl: String) {
        try {
            // The URL carries the account credentials, so it is not logged
            Log.d(TAG, "playStream: screen=$screenIndex")
            screenStreamUrls[screenIndex] = streamUrl
            screenHasError[screenIndex] = false
            screenRetryCount[screenIndex] = 0
            showBuffering(screenIndex, true)
            hideError(screenIndex)

            // For example, with activeScreenWithSound at -1, playing on tile 2 gives volume 1 and
            // makes 2 the sound tile. A later play on tile 0 finds tile 2 holding sound, so tile 0
            // starts at volume 0.
            val hasNoActiveSound = activeScreenWithSound == -1
            val shouldHaveSound = hasNoActiveSound || activeScreenWithSound == screenIndex

            // Release existing session for this screen
            screenPlayerIds[screenIndex]?.let { id ->
                ExoPlayerManager.releasePlayer(id)
            }
            // The old player's listener is detached, so callbacks from it no longer act on this
            // tile.
            players[screenIndex]?.let { p ->
                playerListeners[screenIndex]?.let { listener -> p.removeListener(listener) }
            }

            // A new session id for each play means a retry scheduled for the previous session no
            // longer matches screenPlayerIds and is dropped.
            val sessionId = ExoPlayerManager.createSessionId("Multiview_${screenIndex}")
            screenPlayerIds[screenIndex] = sessionId

            val bufferConfig = BufferConfig(10000, 30000, 500, 1500, 5000, true, 15728640L)

            Log.d(TAG, "[MULTIVIEW_PIPELINE] Screen=${screenIndex} Creating LIVE player via createLivePlayer()")
            val newPlayer = ExoPlayerManager.createLivePlayer(sessionId, this, true, bufferConfig)
            players[screenIndex] = newPlayer
            screenPlayers[screenIndex].player = newPlayer
            screenPlayers[screenIndex].useController = false
            val listener = createRobustPlayerListener(screenIndex)
            newPlayer.addListener(listener)
            playerListeners[screenIndex] = listener
            // With playWhenReady set, playback starts as soon as enough is buffered. The
            // listener's STATE_READY then hides the spinner shown above.
            newPlayer.setMediaSource(ExoPlayerManager.createLiveMediaSource(this, streamUrl))
            newPlayer.prepare()
            newPlayer.playWhenReady = true
            if (shouldHaveSound) { newPlayer.volume = 1.0f; activeScreenWithSound = screenIndex } else newPlayer.volume = 0.0f
        } catch (e: Exception) {
            // Because screenStreamUrls and the error flag are both set, tapping the tile runs
            // playStream again through onContainerClick.
            Log.e(TAG, "Error playing stream on screen $screenIndex", e)
            showError(screenIndex, "Error: ${e.message}")
        }
    }

    /**
     * Retries the stored URL after RETRY_DELAY_MS. Each call adds one to the tile's count. With
     * MAX_RETRY_ATTEMPTS = 3, counts 1 to 3 schedule a restart, and a call that raises the count
     * to 4 shows the tap-to-retry error instead.
     */
    private fun retryStream(screenIndex: Int, reason: String) {
        // Without a stored URL there is nothing to retry, so the error shows at once.
        val streamUrl = screenStreamUrls[screenIndex] ?: run { showError(screenIndex, "No stream URL"); return }
        Log.d(TAG, "Retrying screen $screenIndex (attempt ${screenRetryCount[screenIndex] + 1}): $reason")
        screenRetryCount[screenIndex]++
        if (screenRetryCount[screenIndex] <= MAX_RETRY_ATTEMPTS) {
            showBuffering(screenIndex, true); hideError(screenIndex)
            val sound = activeScreenWithSound == screenIndex
            val session = screenPlayerIds[screenIndex]
            // Runs on Main in lifecycleScope, so the pending retry is cancelled if the activity is
            // destroyed during the delay.
            lifecycleScope.launch(Dispatchers.Main) {
                delay(RETRY_DELAY_MS)
                // If the tile was cleared or given a new stream during the delay, the retry is dropped.
                if ((selectedChannels[screenIndex] != null || selectedM3UChannels[screenIndex] != null) &&
                    screenPlayerIds[screenIndex] == session) {
                    // prev and attempts are read just before playStream, which resets the count
                    // and may take sound for this tile.
                    val prev = activeScreenWithSound
                    val attempts = screenRetryCount[screenIndex]
                    playStream(screenIndex, streamUrl)
                    // playStream resets the counter; keep the attempt count so retries stay bounded
                    screenRetryCount[screenIndex] = attempts
                    // If this tile had sound, it takes it back at full volume. Otherwise, a tile
                    // that already held sound is set to full volume again. For example, with tile
                    // 1 sounding and tile 3 retrying, playStream mutes tile 3 and leaves
                    // activeScreenWithSound at 1; with no sound tile, playStream gives this one
                    // sound.
                    if (sound) { activeScreenWithSound = screenIndex; players[screenIndex]?.volume = 1.0f }
                    else if (prev >= 0 && prev != screenIndex) players[prev]?.volume = 1.0f
                }
            }
        } else showError(screenIndex, "Stream Error\nTap to retry")
    }

    /**
     * Moves sound to an occupied tile that has a player: every other player is muted and this one
     * is set to full volume. It is called from onGridCellFocusChange, so sound follows D-pad
     * focus.
     */
    private fun transferSoundToScreen(screenIndex: Int) {
        if (players[screenIndex] == null) return
        if (selectedChannels[screenIndex] == null && selectedM3UChannels[screenIndex] == null) return
        for (i in 0 until MAX_SCREENS) { if (i != screenIndex) players[i]?.volume = 0.0f }
        players[screenIndex]?.volume = 1.0f
        activeScreenWithSound = screenIndex
        Log.d(TAG, "Sound transferred to screen $screenIndex")
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Player listener / indicators
    // ────────────────────────────────────────────────────────────────────────────

    /**
     * Robust player listener with comprehensive error handling
     */
    private fun createRobustPlayerListener(screenIndex: Int): Player.Listener {
        // One listener per tile, capturing screenIndex. It keeps that tile's buffering spinner,
        // error label, retry count and volume in line with the player's state.
        return object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> {
                        screenBuffering[screenIndex] = true
                        showBuffering(screenIndex, true)
                        Log.d(TAG, "Screen $screenIndex: BUFFERING (sound preserved)")
                    }
                    // Reaching READY clears the retry count, so a stream that recovers gets a
                    // fresh set of MAX_RETRY_ATTEMPTS retries for its next failure.
                    Player.STATE_READY -> {
                        screenBuffering[screenIndex] = false
                        showBuffering(screenIndex, false)
                        hideError(screenIndex)
                        // Reset retry count on successful play
                        screenRetryCount[screenIndex] = 0
                        if (activeScreenWithSound == screenIndex) {
                            players[screenIndex]?.volume = 1.0f
                        }
                        Log.d(TAG, "Screen $screenIndex: READY")
                    }
                    // A live stream reaching its end is treated as a failure and goes through
                    // retryStream, which applies the same bound.
                    Player.STATE_ENDED -> {
                        screenBuffering[screenIndex] = false
                        showBuffering(screenIndex, false)
                        Log.d(TAG, "Screen $screenIndex: ENDED")
                        // Try to recover if stream ended unexpectedly
                        retryStream(screenIndex, "Stream ended")
                    }
                    // IDLE only logs; errors arrive separately through onPlayerError.
                    Player.STATE_IDLE -> {
                        Log.d(TAG, "Screen $screenIndex: IDLE")
                    }
                }
            }

            /**
             * Starting to play also clears the indicators, and the sound tile's volume is set to 1
             * again.
             */
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                if (isPlaying) {
                    screenBuffering[screenIndex] = false
                    showBuffering(screenIndex, false)
                    hideError(screenIndex)
                    // Ensure sound is on at right volume
                    if (activeScreenWithSound == screenIndex) {
                        players[screenIndex]?.volume = 1.0f
                    }
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                Log.e(TAG, "Screen $screenIndex: ERROR - ${error.message}")
                screenBuffering[screenIndex] = false
                showBuffering(screenIndex, false)

                // File-not-found and no-permission errors show the error without any retry. Every
                // other code, behind-live-window included, retries while the count is below
                // MAX_RETRY_ATTEMPTS: counts 0, 1 and 2 retry, and count 3 shows the error.
                when (error.errorCode) {
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
                    PlaybackException.ERROR_CODE_IO_NO_PERMISSION -> {
                        showError(screenIndex, "Stream Error\nTap to retry")
                    }
                    PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> {
                        if (screenRetryCount[screenIndex] < MAX_RETRY_ATTEMPTS) {
                            retryStream(screenIndex, "Error: ${error.errorCode}")
                        } else {
                            showError(screenIndex, "Stream Error\nTap to retry")
                        }
                    }
                    else -> {
                        if (screenRetryCount[screenIndex] < MAX_RETRY_ATTEMPTS) {
                            retryStream(screenIndex, "Error: ${error.errorCode}")
                        } else {
                            showError(screenIndex, "Stream Error\nTap to retry")
                        }
                    }
                }
            }
        }
    }

    /**
     * Hide error indicator for a screen
     */
    private fun hideError(screenIndex: Int) {
        // Also clears screenHasError, which turns off tap-to-retry in onContainerClick.
        try {
            errorIndicators[screenIndex]?.visibility = View.GONE
            screenHasError[screenIndex] = false
        } catch (e: Exception) {
            Log.e(TAG, "Error hiding error indicator", e)
        }
    }

    /**
     * Binds all views; each missing view throws with a message naming the view id.
     */
    private fun initViews() {
        // Root grid
        multiviewGrid = findViewById(R.id.multiviewGrid)
            ?: throw IllegalStateException("multiviewGrid missing in layout")

        // Screen containers — the grid uses these for addView
        val container1 = findViewById<FrameLayout>(R.id.screen1Container)
            ?: throw IllegalArgumentException("screen1Container missing in layout")
        // Containers, placeholders, plus buttons, player views and labels are each looked up as
        // screen1 to screen4 and stored in that order, so array index 0 is screen1.
        val container2 = findViewById<FrameLayout>(R.id.screen2Container)
            ?: throw IllegalArgumentException("screen2Container missing in layout")
        val container3 = findViewById<FrameLayout>(R.id.screen3Container)
            ?: throw IllegalArgumentException("screen3Container missing in layout")
        val container4 = findViewById<FrameLayout>(R.id.screen4Container)
            ?: throw IllegalArgumentException("screen4Container missing in layout")
        screenContainers = arrayOf(container1, container2, container3, container4)

        // Screen placeholders — for tile views
        val p1 = findViewById<FrameLayout>(R.id.screen1Placeholder)
            ?: throw IllegalArgumentException("screen1Placeholder missing in layout")
        val p2 = findViewById<FrameLayout>(R.id.screen2Placeholder)
            ?: throw IllegalArgumentException("screen2Placeholder missing in layout")
        val p3 = findViewById<FrameLayout>(R.id.screen3Placeholder)
            ?: throw IllegalArgumentException("screen3Placeholder missing in layout")
        val p4 = findViewById<FrameLayout>(R.id.screen4Placeholder)
            ?: throw IllegalArgumentException("screen4Placeholder missing in layout")
        screenPlaceholders = arrayOf(p1, p2, p3, p4)

        // Screen plus buttons — for tile views
        val btn1 = findViewById<ImageView>(R.id.screen1PlusBtn)
            ?: throw IllegalArgumentException("screen1PlusBtn missing in layout")
        val btn2 = findViewById<ImageView>(R.id.screen2PlusBtn)
            ?: throw IllegalArgumentException("screen2PlusBtn missing in layout")
        val btn3 = findViewById<ImageView>(R.id.screen3PlusBtn)
            ?: throw IllegalArgumentException("screen3PlusBtn missing in layout")
        val btn4 = findViewById<ImageView>(R.id.screen4PlusBtn)
            ?: throw IllegalArgumentException("screen4PlusBtn missing in layout")
        screenPlusButtons = arrayOf(btn1, btn2, btn3, btn4)

        // Screen players
        val sp1 = findViewById<PlayerView>(R.id.screen1Player)
            ?: throw IllegalArgumentException("screen1Player missing in layout")
        val sp2 = findViewById<PlayerView>(R.id.screen2Player)
            ?: throw IllegalArgumentException("screen2Player missing in layout")
        val sp3 = findViewById<PlayerView>(R.id.screen3Player)
            ?: throw IllegalArgumentException("screen3Player missing in layout")
        val sp4 = findViewById<PlayerView>(R.id.screen4Player)
            ?: throw IllegalArgumentException("screen4Player missing in layout")
        screenPlayers = arrayOf(sp1, sp2, sp3, sp4)

        // Screen labels
        val l1 = findViewById<TextView>(R.id.screen1Label)
            ?: throw IllegalArgumentException("screen1Label missing in layout")
        val l2 = findViewById<TextView>(R.id.screen2Label)
            ?: throw IllegalArgumentException("screen2Label missing in layout")
        val l3 = findViewById<TextView>(R.id.screen3Label)
            ?: throw IllegalArgumentException("screen3Label missing in layout")
        val l4 = findViewById<TextView>(R.id.screen4Label)
            ?: throw IllegalArgumentException("screen4Label missing in layout")
        screenLabels = arrayOf(l1, l2, l3, l4)

        // Screen count picker overlay
        screenCountPickerOverlay = findViewById(R.id.screenCountPickerOverlay)
            ?: throw IllegalStateException("screenCountPickerOverlay missing")
        // Overlay views throw IllegalStateException while tile views throw
        // IllegalArgumentException. onCreate catches both the same way.
        btnPick2 = findViewById(R.id.btnPick2) ?: throw IllegalStateException("btnPick2 missing")
        btnPick3 = findViewById(R.id.btnPick3) ?: throw IllegalStateException("btnPick3 missing")
        btnPick4 = findViewById(R.id.btnPick4) ?: throw IllegalStateException("btnPick4 missing")
        btnChangeLayout = findViewById(R.id.btnChangeLayout) ?: throw IllegalStateException("btnChangeLayout missing")

        // Screen options overlay
        screenOptionsOverlay = findViewById(R.id.screenOptionsOverlay)
            ?: throw IllegalStateException("screenOptionsOverlay missing")
        btnOptionFullScreen = findViewById(R.id.btnOptionFullScreen) ?: throw IllegalStateException("btnOptionFullScreen missing")
        btnOptionPlayPause = findViewById(R.id.btnOptionPlayPause) ?: throw IllegalStateException("btnOptionPlayPause missing")
        btnOptionChangeChannel = findViewById(R.id.btnOptionChangeChannel) ?: throw IllegalStateException("btnOptionChangeChannel missing")
        btnOptionClearChannel = findViewById(R.id.btnOptionClearChannel) ?: throw IllegalStateException("btnOptionClearChannel missing")
        optionsTargetScreenLabel = findViewById(R.id.optionsTargetScreenLabel) ?: throw IllegalStateException("optionsTargetScreenLabel missing")

        // Channel selection overlay
        channelSelectionOverlay = findViewById(R.id.channelSelectionOverlay)
            ?: throw IllegalStateException("channelSelectionOverlay missing")
        categoriesRecyclerView = findViewById(R.id.categoriesRecyclerView) ?: throw IllegalStateException("categoriesRecyclerView missing")
        channelsRecyclerView = findViewById(R.id.channelsRecyclerView) ?: throw IllegalStateException("channelsRecyclerView missing")
        btnCloseChannelSelection = findViewById(R.id.btnCloseChannelSelection) ?: throw IllegalStateException("btnCloseChannelSelection missing")
        channelSelectionTitle = findViewById(R.id.channelSelectionTitle) ?: throw IllegalStateException("channelSelectionTitle missing")

        // Vertical lists for categories and channels
        categoriesRecyclerView.layoutManager = LinearLayoutManager(this)
        channelsRecyclerView.layoutManager = LinearLayoutManager(this)

        // Add buffering and error indicators to each screen container
        for (i in 0 until MAX_SCREENS) {
            // A spinner centered in each container, hidden until showBuffering shows it.
            val progressBar = ProgressBar(this).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER
                )
                visibility = View.GONE
                indeterminateDrawable?.setColorFilter(
                    0xFF00FFFF.toInt(),
                    PorterDuff.Mode.SRC_IN
                )
            }
            // Added after the views from the layout, so FrameLayout draws it above the PlayerView.
            screenContainers[i].addView(progressBar)
            bufferingIndicators[i] = progressBar

            // Error indicator
            val errorTextView = TextView(this).apply {
                // An error label, centered and hidden until showError sets its text and shows it.
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    android.view.Gravity.CENTER
                )
                visibility = View.GONE
                text = "Stream Error\nTap to retry"
                setTextColor(0xFFFFFFFF.toInt())
                textSize = 12f
                gravity = android.view.Gravity.CENTER
                setPadding(16, 16, 16, 16)
                setBackgroundColor(Color.parseColor("#CC000000"))
            }
            screenContainers[i].addView(errorTextView)
            errorIndicators[i] = errorTextView
        }

        // Twenty is five arrays of four views each.
        Log.d(TAG, "initViews completed successfully — all 20 tile views bound.")
    }

    /**
     * Filters all Xtream channels by exact categoryId match; an id with no channels gives an empty
     * list. It is internal, so code outside this class in the module can call it.
     */
    internal fun loadChannelsForCategory(categoryId: String) {
        val categoryChannels = allChannels.filter { it.categoryId == categoryId }
        filteredChannels = categoryChannels
        updateChannelAdapter()
    }

    private fun loadM3UChannelsForCategory(categoryId: String) {
        // The same filter for M3U channels by group, with the group ids coming from loadM3UData.
        val categoryChannels = allM3UChannels.filter { it.category == categoryId }
        filteredM3UChannels = categoryChannels
        updateM3UChannelAdapter()
    }

    /**
     * Applies the picked screen count; any failure shows a toast instead of crashing.
     */
    private fun onScreenCountPicked(count: Int) {
        // Stores the count, rebuilds the grid and hides the picker.
        try {
            Log.d(TAG, "onScreenCountPicked($count)")
            currentScreenCount = count
            applyGridLayout(count)
            screenCountPickerOverlay.visibility = View.GONE
            // Focus the first tile on the next frame, after the grid has been laid out.
            if (screenPlaceholders.isNotEmpty()) {
                // post delays focusing until after the next layout pass; "this" in the lambda is
                // the activity.
                screenPlaceholders[0].post { focusFirstTile(this) }
            }
        } catch (e: Throwable) {
            Log.e(TAG, "onScreenCountPicked crashed", e)
            Toast.makeText(this, "Error applying layout: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Puts an Xtream channel on the selected tile. It dismisses any VOD or Live TV mini player,
     * records the channel, swaps the placeholder for the player, plays, closes the overlay and
     * makes tiles focusable again.
     */
    private fun selectChannelForScreen(channel: LiveChannel) {
        try {
            // Dismiss mini players when the user picks a channel
            if (MiniPlayerManager.isPlayerActive()) {
                Log.d(TAG, "Dismissing VOD mini player - user selected a channel")
                MiniPlayerManager.dismiss()
                vodMiniPlayerController?.hide()
            }
            if (LiveMiniPlayerManager.hasLivePlayer()) {
                Log.d(TAG, "Dismissing Live TV mini player - user selected a channel")
                LiveMiniPlayerManager.dismiss()
                liveMiniPlayerController?.hide()
            }

            // Setting one array and clearing the other keeps at most one channel per tile.
            selectedChannels[selectedScreenIndex] = channel
            selectedM3UChannels[selectedScreenIndex] = null

            // Update label
            screenLabels[selectedScreenIndex].text = channel.name
            screenLabels[selectedScreenIndex].visibility = View.VISIBLE

            // Hide placeholder, show player
            screenPlaceholders[selectedScreenIndex].visibility = View.GONE
            screenPlayers[selectedScreenIndex].visibility = View.VISIBLE

            // Build stream URL and play
            val streamUrl = buildStreamUrl(channel)
            // With no URL, the tile still shows as occupied but nothing plays.
            if (streamUrl != null) {
                playStream(selectedScreenIndex, streamUrl)
            }

            // Close selection overlay
            channelSelectionOverlay.visibility = View.GONE
            setContainersFocusable(true)

            Toast.makeText(this, "Added to Screen ${selectedScreenIndex + 1}", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error selecting channel", e)
        }
    }

    /**
     * The M3U counterpart of selectChannelForScreen. The channel's own streamUrl is played as is,
     * with no stored credentials involved.
     */
    private fun selectM3UChannelForScreen(channel: M3UChannel) {
        try {
            // Dismiss mini players when the user picks a channel
            if (MiniPlayerManager.isPlayerActive()) {
                Log.d(TAG, "Dismissing VOD mini player - user selected an M3U channel")
                MiniPlayerManager.dismiss()
                vodMiniPlayerController?.hide()
            }
            if (LiveMiniPlayerManager.hasLivePlayer()) {
                Log.d(TAG, "Dismissing Live TV mini player - user selected an M3U channel")
                LiveMiniPlayerManager.dismiss()
                liveMiniPlayerController?.hide()
            }

            selectedM3UChannels[selectedScreenIndex] = channel
            selectedChannels[selectedScreenIndex] = null

            // Update label
            screenLabels[selectedScreenIndex].text = channel.name
            screenLabels[selectedScreenIndex].visibility = View.VISIBLE

            // Hide placeholder, show player
            screenPlaceholders[selectedScreenIndex].visibility = View.GONE
            screenPlayers[selectedScreenIndex].visibility = View.VISIBLE

            // Play M3U stream
            playStream(selectedScreenIndex, channel.streamUrl)

            // Close selection overlay
            channelSelectionOverlay.visibility = View.GONE
            setContainersFocusable(true)

            Toast.makeText(this, "Added to Screen ${selectedScreenIndex + 1}", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error selecting M3U channel", e)
        }
    }

    /**
     * Toggles focusability of the tile containers, placeholders and plus buttons;
     * the PlayerViews are left untouched.
     */
    private fun setContainersFocusable(focusable: Boolean) {
        // Called with false whenever an overlay opens and with true whenever one closes, so D-pad
        // focus cannot move onto tiles behind an open overlay.
        for (i in 0 until MAX_SCREENS) {
            screenContainers[i].isFocusable = focusable
            screenContainers[i].isFocusableInTouchMode = focusable
            screenPlaceholders[i].isFocusable = focusable
            screenPlaceholders[i].isFocusableInTouchMode = focusable
            screenPlusButtons[i].isFocusable = focusable
            screenPlusButtons[i].isFocusableInTouchMode = focusable
        }
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Click / focus listener setup
    // ────────────────────────────────────────────────────────────────────────────

    private fun setupChannelSelectionOverlay() {
        btnCloseChannelSelection.setOnClickListener(MultiviewClickListener(this, 9))
        btnCloseChannelSelection.setOnFocusChangeListener { v, hasFocus ->
            v.isSelected = hasFocus
        }
    }

    /**
     * Each pick button applies its count, and focus is mirrored into the selected state so the
     * button background shows focus.
     */
    private fun setupScreenCountPicker() {
        btnPick2.setOnClickListener { onScreenCountPicked(2) }
        btnPick3.setOnClickListener { onScreenCountPicked(3) }
        btnPick4.setOnClickListener { onScreenCountPicked(4) }

        btnPick2.setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
        btnPick3.setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
        btnPick4.setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }

        btnChangeLayout.setOnClickListener { showScreenCountPicker() }
        btnChangeLayout.setOnFocusChangeListener { v, hasFocus -> v.isSelected = hasFocus }
    }

    /**
     * Option buttons mirror focus into the selected state so their background shows focus.
     */
    private fun setupScreenOptionsOverlay() {
        val optionButtons = listOf(btnOptionFullScreen, btnOptionPlayPause, btnOptionChangeChannel, btnOptionClearChannel)
        for (btn in optionButtons) {
            btn.setOnFocusChangeListener { v, hasFocus ->
                v.isSelected = hasFocus
            }
        }

        btnOptionFullScreen.setOnClickListener { handleOptionFullScreen() }
        btnOptionPlayPause.setOnClickListener { handleOptionPlayPause() }
        btnOptionChangeChannel.setOnClickListener { handleOptionChangeChannel() }
        btnOptionClearChannel.setOnClickListener { handleOptionClearChannel() }
        screenOptionsOverlay.setOnClickListener(MultiviewClickListener(this, 8))
    }

    /**
     * Wires each tile's parts. The placeholder and plus button open channel selection, the
     * container chooses by tile state, and the PlayerView opens options for an occupied tile.
     */
    private fun setupTiles() {
        for (i in 0 until MAX_SCREENS) {
            screenPlaceholders[i].setOnClickListener { onPlaceholderClick(i) }
            screenPlaceholders[i].onFocusChangeListener = MultiviewFocusListener(this, i, 1)
            screenPlusButtons[i].setOnClickListener { onPlusButtonClick(i) }
            screenContainers[i].setOnClickListener { onContainerClick(i) }
            screenContainers[i].onFocusChangeListener = MultiviewFocusListener(this, i, 0)
            screenPlayers[i].setOnClickListener { onPlayerClick(i) }
            screenPlayers[i].useController = false
            screenPlayers[i].isClickable = true
        }
    }

    // ── TILE CLICK HANDLERS ──────────────────────────────────────────────────────

    private fun onContainerClick(index: Int) {
        // A tile showing an error retries its stream on click
        if (screenHasError[index] && screenStreamUrls[index] != null) {
            // A tile with an error and a stored URL restarts its stream from a zero count instead
            // of opening an overlay.
            screenRetryCount[index] = 0
            playStream(index, screenStreamUrls[index]!!)
            return
        }
        // Empty tiles open channel selection, and occupied tiles open the options overlay.
        if (selectedChannels[index] == null && selectedM3UChannels[index] == null) {
            selectedScreenIndex = index
            showChannelSelection()
        } else {
            selectedScreenIndex = index
            showScreenOptionsOverlay(index)
        }
    }

    private fun onPlaceholderClick(index: Int) {
        selectedScreenIndex = index
        showChannelSelection()
    }

    /**
     * Does nothing on an empty tile.
     */
    private fun onPlayerClick(index: Int) {
        if (selectedChannels[index] != null || selectedM3UChannels[index] != null) {
            selectedScreenIndex = index
            showScreenOptionsOverlay(index)
        }
    }

    private fun onPlusButtonClick(index: Int) {
        selectedScreenIndex = index
        showChannelSelection()
    }

    private fun showBuffering(screenIndex: Int, show: Boolean) {
        try {
            bufferingIndicators[screenIndex]?.visibility = if (show) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            Log.e(TAG, "Error showing buffering indicator", e)
        }
    }

    /**
     * Opens the channel overlay for selectedScreenIndex. If nothing is loaded and no load is
     * running, it starts one. Otherwise it rebuilds the channel adapter from the current filtered
     * list and moves focus.
     */
    private fun showChannelSelection() {
        channelSelectionTitle.text = "Select Channel for Screen ${selectedScreenIndex + 1}"
        channelSelectionOverlay.visibility = View.VISIBLE
        setContainersFocusable(false)

        if (allChannels.isEmpty() && allM3UChannels.isEmpty() && !dataLoading) {
            Toast.makeText(this, "Loading channels...", Toast.LENGTH_SHORT).show()
            loadChannelData()
        } else {
            // In M3U mode with an empty filtered list, this falls through to the Xtream list when
            // that list has items.
            if (isM3UMode && filteredM3UChannels.isNotEmpty()) {
                updateM3UChannelAdapter()
            } else if (filteredChannels.isNotEmpty()) {
                updateChannelAdapter()
            }
            // Focus goes to whichever list has items, categories first. With both empty, focus
            // stays where it was.
            if ((categoriesRecyclerView.adapter?.itemCount ?: 0) > 0) categoriesRecyclerView.requestFocus()
            else if ((channelsRecyclerView.adapter?.itemCount ?: 0) > 0) channelsRecyclerView.requestFocus()
        }
    }

    /**
     * Show error indicator for a screen
     */
    private fun showError(screenIndex: Int, message: String) {
        // Setting screenHasError enables tap-to-retry on the container.
        try {
            errorIndicators[screenIndex]?.text = message
            errorIndicators[screenIndex]?.visibility = View.VISIBLE
            screenHasError[screenIndex] = true
        } catch (e: Exception) {
            Log.e(TAG, "Error showing error indicator", e)
        }
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Screen count picker
    // ────────────────────────────────────────────────────────────────────────────

    private fun showScreenCountPicker() {
        // Focus starts on the two-tile button.
        screenCountPickerOverlay.visibility = View.VISIBLE
        btnPick2.requestFocus()
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Screen options overlay
    // ────────────────────────────────────────────────────────────────────────────

    private fun showScreenOptionsOverlay(screenIndex: Int) {
        optionsTargetScreenLabel.text = "Screen ${screenIndex + 1}"
        screenOptionsOverlay.visibility = View.VISIBLE
        setContainersFocusable(false)
        // Focus starts on the full-screen option.
        btnOptionFullScreen.requestFocus()
        // Mark the first option selected so its highlighted background shows immediately.
        btnOptionFullScreen.isSelected = true
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Channel adapter update
    // ────────────────────────────────────────────────────────────────────────────

    internal fun updateChannelAdapter() {
        // Creates a new adapter on each call, bound to the current filteredChannels; a click puts
        // the channel on selectedScreenIndex.
        channelAdapter = MultiviewChannelAdapter(filteredChannels) { channel ->
            selectChannelForScreen(channel)
        }
        channelsRecyclerView.adapter = channelAdapter
    }

    private fun updateM3UChannelAdapter() {
        m3uChannelAdapter = MultiviewM3UChannelAdapter(filteredM3UChannels) { channel ->
            selectM3UChannelForScreen(channel)
        }
        channelsRecyclerView.adapter = m3uChannelAdapter
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Back / lifecycle
    // ────────────────────────────────────────────────────────────────────────────

    private fun goHome() {
        // CLEAR_TOP with SINGLE_TOP returns to an existing HomeActivity in the task, removing the
        // activities above it. finish closes this screen either way.
        val intent = Intent(this, HomeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
        finish()
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Screen option handlers
    // ────────────────────────────────────────────────────────────────────────────

    private fun handleOptionChangeChannel() {
        // Hides the options overlay and reopens channel selection for the same tile, leaving
        // selectedScreenIndex unchanged.
        screenOptionsOverlay.visibility = View.GONE
        setContainersFocusable(true)
        showChannelSelection()
    }

    /**
     * Empties the selected tile. It detaches the listener, releases the player by session or
     * directly, clears every per-tile slot and flag, and restores the placeholder.
     */
    private fun handleOptionClearChannel() {
        try {
            val idx = selectedScreenIndex

            // Session-based release
            players[idx]?.let { p ->
                playerListeners[idx]?.let { listener ->
                    p.removeListener(listener)
                }
            }
            screenPlayerIds[idx]?.let { id ->
                ExoPlayerManager.releasePlayer(id)
            } ?: run {
                players[idx]?.release()
            }

            players[idx] = null
            playerListeners[idx] = null
            screenPlayerIds[idx] = null
            if (activeScreenWithSound == idx) activeScreenWithSound = -1
            // Detaches the released player from its view.
            screenPlayers[idx].player = null
            // Clearing both channel slots drops any retry still pending for this tile.
            selectedChannels[idx] = null
            selectedM3UChannels[idx] = null

            screenStreamUrls[idx] = null
            screenRetryCount[idx] = 0
            screenHasError[idx] = false
            screenBuffering[idx] = false

            screenPlayers[idx].visibility = View.GONE
            screenLabels[idx].visibility = View.GONE
            screenPlaceholders[idx].visibility = View.VISIBLE

            showBuffering(idx, false)
            hideError(idx)

            screenOptionsOverlay.visibility = View.GONE
            setContainersFocusable(true)

            Toast.makeText(this, "Cleared Screen ${idx + 1}", Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing channel", e)
        }
    }

    /**
     * Opens LiveTvActivity for the selected tile's channel. It passes the stream id for Xtream
     * channels or the stream URL for M3U channels, plus the name and AUTO_FULLSCREEN.
     */
    private fun handleOptionFullScreen() {
        try {
            val idx = selectedScreenIndex
            val selectedChannel = selectedChannels[idx]
            val selectedM3UChannel = selectedM3UChannels[idx]

            // An empty tile only gets a toast.
            if (selectedChannel != null || selectedM3UChannel != null) {
                screenOptionsOverlay.visibility = View.GONE
                setContainersFocusable(true)

                // Pause all screens, the chosen one included, before launching LiveTvActivity;
                // onStart plays them again when this screen returns.
                pausePlayingScreens()

                val intent = Intent(this, LiveTvActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    if (selectedChannel != null) {
                        putExtra("CHANNEL_STREAM_ID", selectedChannel.streamId)
                        putExtra("CHANNEL_NAME", selectedChannel.name)
                    }
                    if (selectedM3UChannel != null) {
                        putExtra("M3U_STREAM_URL", selectedM3UChannel.streamUrl)
                        putExtra("CHANNEL_NAME", selectedM3UChannel.name)
                    }
                    putExtra("AUTO_FULLSCREEN", true)
                }
                startActivity(intent)
            } else {
                Toast.makeText(this, "No channel on this screen", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in fullscreen option", e)
        }
    }

    /**
     * Toggles by isPlaying, which is false while buffering, so a buffering tile gets play() and
     * the "Playing" toast.
     */
    private fun handleOptionPlayPause() {
        try {
            val idx = selectedScreenIndex
            val player = players[idx]

            if (player != null) {
                if (player.isPlaying) {
                    player.pause()
                    Toast.makeText(this, "Paused Screen ${idx + 1}", Toast.LENGTH_SHORT).show()
                } else {
                    player.play()
                    Toast.makeText(this, "Playing Screen ${idx + 1}", Toast.LENGTH_SHORT).show()
                }
            } else {
                // With no player, the toast shows and the overlay stays open.
                Toast.makeText(this, "No stream playing", Toast.LENGTH_SHORT).show()
                return
            }

            screenOptionsOverlay.visibility = View.GONE
            setContainersFocusable(true)
        } catch (e: Exception) {
            Log.e(TAG, "Error toggling play/pause", e)
        }
    }

    /**
     * Back closes the options overlay first, then the channel overlay, and only then goes home.
     * The screen count picker is not checked, so back goes home while the picker is shown.
     */
    override fun onBackPressed() {
        // The isInitialized checks cover the early finish paths in onCreate, where the views were
        // never bound.
        if (::screenOptionsOverlay.isInitialized && screenOptionsOverlay.visibility == View.VISIBLE) {
            screenOptionsOverlay.visibility = View.GONE
            setContainersFocusable(true)
            return
        }
        if (::channelSelectionOverlay.isInitialized && channelSelectionOverlay.visibility == View.VISIBLE) {
            channelSelectionOverlay.visibility = View.GONE
            setContainersFocusable(true)
            return
        }
        goHome()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Critical and complete levels clear Glide's memory cache, and the milder listed levels
        // let Glide trim by level. Any other level does nothing here.
        when (level) {
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL, // 15
            ComponentCallbacks2.TRIM_MEMORY_COMPLETE -> {     // 80 — clear completely
                Glide.get(this).clearMemory()
                GlideConfig.clearMemoryCache(this, true)
            }
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE, // 5
            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,      // 10
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN,        // 20
            ComponentCallbacks2.TRIM_MEMORY_MODERATE -> {     // 60
                Glide.get(this).trimMemory(level)
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        try {
            FirestickExitGuard.notifyUserLeavingIntentionally()
        } catch (e: Exception) {
            Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
        }
    }

    /**
     * Releases both wake locks, cleans up the mini-player controllers and releases every tile's
     * player by session or directly.
     */
    override fun onDestroy() {
        super.onDestroy()

        // Release screen and CPU wake locks, if held.
        try {
            multiScreenWakeLock?.let { if (it.isHeld) it.release() }
            multiScreenWakeLock = null
        } catch (e: Throwable) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e) }
        try {
            multiCpuWakeLock?.let { if (it.isHeld) it.release() }
            multiCpuWakeLock = null
        } catch (e: Throwable) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e) }

        // Release VOD mini player if active
        vodMiniPlayerController?.cleanup()
        vodMiniPlayerController = null

        // Release Live TV mini player if active
        liveMiniPlayerController?.cleanup()
        liveMiniPlayerController = null

        // Cleanup each player with session-based release
        for (i in 0 until MAX_SCREENS) {
            // Each tile is released in its own try, so a failure on one tile does not stop the
            // rest.
            try {
                players[i]?.let { p ->
                    playerListeners[i]?.let { listener ->
                        p.removeListener(listener)
                    }
                }

                screenPlayerIds[i]?.let { id ->
                    ExoPlayerManager.releasePlayer(id)
                } ?: run {
                    players[i]?.release()
                }

                players[i] = null
                playerListeners[i] = null
                screenPlayerIds[i] = null
                screenStreamUrls[i] = null
            } catch (e: Exception) {
                Log.e(TAG, "Error cleaning up player $i", e)
            }
        }
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Adapters
    // ────────────────────────────────────────────────────────────────────────────

    inner class MultiviewCategoryAdapter(
        private val categories: List<LiveCategory>,
        val onCategoryClick: (LiveCategory) -> Unit
    ) : RecyclerView.Adapter<MultiviewCategoryAdapter.VH>() {

        /**
         * Changes only on click, and a row's selected look is recomputed only when that row is
         * rebound, for example by the focus listener's notifyItemChanged.
         */
        var selectedPosition = 0  // First item selected by default

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_overlay_category, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val category = categories[position]
            holder.categoryNameView.text = category.categoryName

            // Selection tracking via isSelected (drives mv_category_pill selector)
            holder.itemView.isSelected = (position == selectedPosition)
            holder.categoryNameView.setTextColor(Color.WHITE)

            // Background pill drives focus/selection feedback
            holder.itemView.setBackgroundResource(R.drawable.mv_category_pill)

            // position is captured at bind time; rows are rebound when reused, so it matches the
            // row shown.
            holder.itemView.setOnClickListener {
                selectedPosition = position
                onCategoryClick(category)
            }

            holder.itemView.setOnFocusChangeListener { _, _ ->
                notifyItemChanged(position)
            }
        }

        override fun getItemCount(): Int = categories.size

        /**
         * Cancels any running animation and restores scale 1, so a reused row starts unscaled.
         */
        override fun onViewRecycled(holder: VH) {
            super.onViewRecycled(holder)
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
        }

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val categoryNameView: TextView = itemView.findViewById(R.id.categoryName)
        }
    }

    inner class MultiviewChannelAdapter(
        private val channels: List<LiveChannel>,
        val onClick: (LiveChannel) -> Unit
    ) : RecyclerView.Adapter<MultiviewChannelAdapter.VH>() {

        /**
         * -1 means no row is selected.
         */
        var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_overlay_channel, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val channel = channels[position]
            // Numbers rows from 1 within the current list, so the third row shows "3".
            holder.numberView.text = "${position + 1}"
            holder.nameView.text = channel.name
            holder.programView.visibility = View.GONE

            // Load channel icon/logo
            if (!channel.streamIcon.isNullOrEmpty()) {
                // Glide shows the placeholder while loading, and a null or empty icon sets the
                // placeholder directly.
                Glide.with(holder.itemView.context)
                    .load(channel.streamIcon)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_channel_placeholder)
                    .into(holder.logoView)
            } else {
                holder.logoView.setImageResource(R.drawable.ic_channel_placeholder)
            }

            // Selection tracking via isSelected (drives mv_category_pill selector)
            holder.itemView.isSelected = (position == selectedPosition)

            // Background pill drives focus/selection feedback
            holder.itemView.setBackgroundResource(R.drawable.mv_category_pill)

            holder.itemView.setOnClickListener {
                selectedPosition = position
                onClick(channel)
            }

            holder.itemView.setOnFocusChangeListener { _, _ ->
                notifyItemChanged(position)
            }
        }

        override fun getItemCount(): Int = channels.size

        override fun onViewRecycled(holder: VH) {
            super.onViewRecycled(holder)
            // Clears the Glide request on the logo, so a load for the old channel cannot land on
            // the reused row.
            Glide.with(holder.itemView.context).clear(holder.itemView.findViewById<ImageView>(R.id.channelLogo))
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
        }

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val numberView: TextView = itemView.findViewById(R.id.channelNumber)
            val nameView: TextView = itemView.findViewById(R.id.channelName)
            val logoView: ImageView = itemView.findViewById(R.id.channelLogo)
            val programView: TextView = itemView.findViewById(R.id.channelProgram)
        }
    }

    /**
     * The same as MultiviewChannelAdapter, but for M3U channels, loading channel.logo.
     */
    inner class MultiviewM3UChannelAdapter(
        private val channels: List<M3UChannel>,
        val onClick: (M3UChannel) -> Unit
    ) : RecyclerView.Adapter<MultiviewM3UChannelAdapter.VH>() {

        var selectedPosition = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_overlay_channel, parent, false)
            return VH(view)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val channel = channels[position]
            holder.numberView.text = "${position + 1}"
            holder.nameView.text = channel.name
            holder.programView.visibility = View.GONE

            // Load channel logo if available
            if (!channel.logo.isNullOrEmpty()) {
                Glide.with(holder.itemView.context)
                    .load(channel.logo)
                    .dontAnimate()
                    .placeholder(R.drawable.ic_channel_placeholder)
                    .into(holder.logoView)
            } else {
                holder.logoView.setImageResource(R.drawable.ic_channel_placeholder)
            }

            // Selection tracking via isSelected (drives mv_category_pill selector)
            holder.itemView.isSelected = (position == selectedPosition)

            // Background pill drives focus/selection feedback
            holder.itemView.setBackgroundResource(R.drawable.mv_category_pill)

            holder.itemView.setOnClickListener {
                selectedPosition = position
                onClick(channel)
            }

            holder.itemView.setOnFocusChangeListener { _, _ ->
                notifyItemChanged(position)
            }
        }

        override fun getItemCount(): Int = channels.size

        override fun onViewRecycled(holder: VH) {
            super.onViewRecycled(holder)
            Glide.with(holder.itemView.context).clear(holder.itemView.findViewById<ImageView>(R.id.channelLogo))
            holder.itemView.animate().cancel()
            holder.itemView.scaleX = 1.0f
            holder.itemView.scaleY = 1.0f
        }

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val numberView: TextView = itemView.findViewById(R.id.channelNumber)
            val nameView: TextView = itemView.findViewById(R.id.channelName)
            val logoView: ImageView = itemView.findViewById(R.id.channelLogo)
            val programView: TextView = itemView.findViewById(R.id.channelProgram)
        }
    }

    companion object {
        private const val TAG = "MultiviewActivity"
        /**
         * Sizes every per-tile array. initViews binds exactly four of each tile view, so this
         * value has to stay 4.
         */
        private const val MAX_SCREENS = 4

        // Robust multiview constants
        private const val MAX_RETRY_ATTEMPTS = 3
        /**
         * The delay before each retry: 2000 ms, or 2 s.
         */
        private const val RETRY_DELAY_MS = 2000L

        // ── Handlers the split-out listeners and runnables call ─────────────────────

        @JvmStatic fun onPick2Click(activity: MultiviewActivity, v: View) = activity.onScreenCountPicked(2)
        /**
         * Static wrappers that take the activity as a parameter. They can call its private members
         * because a companion object is inside the class, and the View argument is not used.
         */
        @JvmStatic fun onPick3Click(activity: MultiviewActivity, v: View) = activity.onScreenCountPicked(3)
        @JvmStatic fun onPick4Click(activity: MultiviewActivity, v: View) = activity.onScreenCountPicked(4)
        @JvmStatic fun onChangeLayoutClick(activity: MultiviewActivity, v: View) = activity.showScreenCountPicker()
        @JvmStatic fun onOptionFullScreenClick(activity: MultiviewActivity, v: View) = activity.handleOptionFullScreen()
        @JvmStatic fun onOptionPlayPauseClick(activity: MultiviewActivity, v: View) = activity.handleOptionPlayPause()
        @JvmStatic fun onOptionChangeChannelClick(activity: MultiviewActivity, v: View) = activity.handleOptionChangeChannel()
        @JvmStatic fun onOptionClearClick(activity: MultiviewActivity, v: View) = activity.handleOptionClearChannel()

        /**
         * Has the same effect as pressing back on the options overlay.
         */
        @JvmStatic
        fun hideScreenOptionsOverlay(activity: MultiviewActivity, v: View) {
            activity.screenOptionsOverlay.visibility = View.GONE
            activity.setContainersFocusable(true)
        }

        @JvmStatic
        fun onChannelCloseClick(activity: MultiviewActivity, v: View) {
            activity.channelSelectionOverlay.visibility = View.GONE
            activity.setContainersFocusable(true)
        }

        /**
         * Index-taking forms of the tile click handlers, with the same behavior as the lambdas set
         * in setupTiles.
         */
        @JvmStatic fun onPlaceholderClick(activity: MultiviewActivity, index: Int, v: View) = activity.onPlaceholderClick(index)
        @JvmStatic fun onPlusButtonClick(activity: MultiviewActivity, index: Int, v: View) = activity.onPlusButtonClick(index)
        @JvmStatic fun onContainerClick(activity: MultiviewActivity, index: Int, v: View) = activity.onContainerClick(index)
        @JvmStatic fun onPlayerClick(activity: MultiviewActivity, index: Int, v: View) = activity.onPlayerClick(index)

        /**
         * Focus on an occupied tile moves sound to it; losing focus changes nothing.
         */
        @JvmStatic
        fun onGridCellFocusChange(activity: MultiviewActivity, index: Int, v: View, hasFocus: Boolean) {
            if (hasFocus && (activity.selectedChannels[index] != null || activity.selectedM3UChannels[index] != null)) activity.transferSoundToScreen(index)
        }

        /** Placeholder focus is mirrored onto the plus button's selected state. */
        @JvmStatic
        fun onCellControlFocusChange(activity: MultiviewActivity, index: Int, v: View, hasFocus: Boolean) {
            activity.screenPlusButtons[index].isSelected = hasFocus
        }

        /**
         * Each copies focus into the selected state, the same as the inline focus lambdas.
         */
        @JvmStatic fun setPick2FocusSelected(v: View, hasFocus: Boolean) { v.isSelected = hasFocus }
        @JvmStatic fun setPick3FocusSelected(v: View, hasFocus: Boolean) { v.isSelected = hasFocus }
        @JvmStatic fun setPick4FocusSelected(v: View, hasFocus: Boolean) { v.isSelected = hasFocus }
        @JvmStatic fun setChangeLayoutFocusSelected(v: View, hasFocus: Boolean) { v.isSelected = hasFocus }
        @JvmStatic fun setOptionFocusSelected(v: View, hasFocus: Boolean) { v.isSelected = hasFocus }
        @JvmStatic fun setChannelOverlayFocusSelected(v: View, hasFocus: Boolean) { v.isSelected = hasFocus }

        /** Focuses the first tile once the grid has been laid out (posted by onScreenCountPicked). */
        fun focusFirstTile(activity: MultiviewActivity) {
            // Any Throwable from the focus request is logged and dropped.
            try {
                activity.screenPlaceholders[0].requestFocus()
            } catch (e: Throwable) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
            }
        }
    }
}

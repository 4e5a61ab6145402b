/*
 * Builds, configures and tracks ExoPlayer instances keyed by a string player id, and sends each
 * stream down one of two paths: a live path (its own OkHttp client, no disk cache, a fresh
 * manifest URL on every load, and a buffering watchdog) or a VOD path (a separate client and an
 * LRU disk cache). initialize must run first, because it creates both HTTP clients, both
 * SimpleCache instances and the connectivity callback; the create*Player methods call it
 * themselves when needed. A player is created by createVodPlayer or createLivePlayer and started
 * by playWithAutoRetry, which hands non-live URLs to playVodBasic. Reloads go through
 * seamlessStreamReload, performStreamReload or retryPlayback. Per-player state sits in concurrent
 * maps keyed by the same id and is cleared by releasePlayer, untrackPlayer and shutdown.
 */
package com.dorrorio.app.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionParameters
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.dorrorio.app.selfhealing.AdvancedSelfHealingEngine
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ConnectionPool
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

/**
 * ELITE Production ExoPlayer Manager
 *
 * Creates and tracks ExoPlayer instances for live and VOD playback, with separate
 * HTTP clients and disk caches, device/network dependent buffer profiles and
 * network monitoring.
 */
@OptIn(UnstableApi::class)
object ExoPlayerManager {

    /**
     * Set only at the very end of initialize and cleared by shutdown. While it is true, initialize
     * returns early. createVodPlayer and createLivePlayer read it to decide whether to initialize
     * on demand.
     */
    private var initialized = false

    /**
     * Application context captured by initialize. It is null before initialize and after shutdown.
     * In that state playWithAutoRetry and playVodBasic report ERROR, reloads and retries return
     * without touching the player, and resetCaches only releases.
     */
    internal var appContext: Context? = null

    /**
     * Disk cache for the VOD path. It is null when initialize or resetCaches could not create it,
     * and createDataSourceFactory then returns the uncached factory instead of a CacheDataSource.
     */
    private var videoCache: SimpleCache? = null
    /**
     * Lives in its own directory with a 64 MB LRU limit. It is created, reset and released
     * together with videoCache, so the two always share the same lifetime.
     */
    private var liveCache: SimpleCache? = null

    // ── Live & VOD HTTP clients ───────────────────────────────────────────────
    private var liveHttpClient: OkHttpClient? = null

    /**
     * Client for VOD and static requests, with a 45 s read timeout and its own dispatcher and
     * pool, so slow VOD reads never hold connections the live client needs. When initialize has
     * not run, createDataSourceFactory builds a fallback and stores it here.
     */
    private var vodHttpClient: OkHttpClient? = null

    /**
     * Closes the idle pooled connections of the live client only, so the next manifest and segment
     * requests open new sockets. The count is read just to pick the log line, and a null client
     * before initialize counts as 0. Callers include every live source build, every live reload
     * and resetCaches; exceptions are logged, never thrown.
     */
    fun evictIdleConnections() {
        try {
            val liveCount = liveHttpClient?.connectionPool?.connectionCount() ?: 0
            if (liveCount > 0) {
                Log.d("ExoPlayerManager", "[R8_FIX] Evicting $liveCount idle OkHttp connections before live stream load")
                liveHttpClient?.connectionPool?.evictAll()
            } else {
                Log.d("ExoPlayerManager", "[R8_FIX] No idle OkHttp connections to evict")
            }
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[R8_FIX] Error evicting stale connections: ${e.message}")
        }
    }

    // ── Elite Performance Configuration ──────────────────────────────────────
    private const val VOD_CACHE_SIZE_BYTES = 250L * 1024 * 1024

    /**
     * 64 * 1024 * 1024 = 67,108,864 bytes, the LRU limit of the live cache. The VOD limit above is
     * 250 MB on phones. TV and low-end devices get 100 MB instead, written inline in initialize
     * and resetCaches rather than as a constant.
     */
    private const val LIVE_CACHE_SIZE_BYTES = 64L * 1024 * 1024

    // Buffer configurations
    private val LIVE_BUFFER_CONFIG = BufferConfig(25_000, 25_000, 2_500, 5_000, 30_000, true, -1L)
    // Firestick-specific live buffer config — no back buffer.
    private val FIRESTICK_LIVE_BUFFER_CONFIG = BufferConfig(
        minBufferMs = 3_000,
        maxBufferMs = 5_000,
        bufferForPlaybackMs = 1_000,
        bufferForPlaybackAfterRebufferMs = 1_500,
        backBufferDurationMs = 0,          // 0 = no back buffer
        prioritizeTimeOverSizeThresholds = false,
        targetBufferBytes = -1L
    )
    /**
     * VOD profiles, chosen in createVodPlayer. TV and low-end devices use the two FIRESTICK
     * variants: the poor-network one on POOR, the other for every other quality. Phones use
     * POOR_NETWORK on POOR, EXCELLENT_NETWORK on EXCELLENT, and this default for GOOD, MODERATE
     * and UNKNOWN.
     */
    private val PHONE_BUFFER_CONFIG = BufferConfig(100_000, 100_000, 2_000, 3_000, 30_000, true, -1L)
    private val POOR_NETWORK_BUFFER_CONFIG = BufferConfig(100_000, 100_000, 5_000, 10_000, 30_000, true, -1L)
    private val EXCELLENT_NETWORK_BUFFER_CONFIG = BufferConfig(100_000, 100_000, 1_500, 2_000, 30_000, true, -1L)
    private val FIRESTICK_BUFFER_CONFIG = BufferConfig(50_000, 50_000, 1_500, 2_000, 30_000, true, -1L)
    private val FIRESTICK_POOR_NETWORK_BUFFER_CONFIG = BufferConfig(50_000, 50_000, 3_000, 5_000, 20_000, true, -1L)

    // Elite Retry policies
    internal val DEFAULT_RETRY_POLICY = RetryPolicy(4, 800, 10_000, 1.8, 0.15, true)
    /**
     * Assigned to every player built by createLivePlayer. VOD players created while networkQuality
     * is POOR get POOR_NETWORK_RETRY_POLICY instead of DEFAULT_RETRY_POLICY. The choice is stored
     * per player in retryPolicies.
     */
    private val LIVE_RETRY_POLICY = RetryPolicy(10, 100, 3_000, 1.3, 0.2, true)
    private val POOR_NETWORK_RETRY_POLICY = RetryPolicy(6, 1_500, 20_000, 2.0, 0.2, true)

    // Player state management
    val players = ConcurrentHashMap<String, ExoPlayer>()
    /**
     * Coroutine job per player. playWithAutoRetry cancels the previous one before it starts, and
     * releasePlayer and untrackPlayer cancel it and remove the entry.
     */
    internal val playbackJobs = ConcurrentHashMap<String, Job>()
    /**
     * Created at 0 together with each player. It is reset to 0 by playWithAutoRetry and by
     * flushLiveCounters, and removed on release and untrack.
     */
    internal val retryCounts = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Holds each player's bandwidth meter from creation until release, next to the ExoPlayer that
     * was built with it.
     */
    private val bandwidthMeters = ConcurrentHashMap<String, DefaultBandwidthMeter>()
    /**
     * The listener this manager last attached to each player. playWithAutoRetry and playVodBasic
     * remove the stored one before adding a new one, so repeated starts on one id never stack
     * listeners.
     */
    private val playerListeners = ConcurrentHashMap<String, Player.Listener>()
    /**
     * Last URL started for each player, read by every reload path. retryPlayback and the resolver
     * overload of seamlessStreamReload overwrite it when their resolver returns a different URL.
     */
    internal val playerStreamUrls = ConcurrentHashMap<String, String>()
    /**
     * Resume position in ms per player. VOD reloads refresh it from the player's current position,
     * and fall back to it when the player reports 0.
     */
    internal val resumePositions = ConcurrentHashMap<String, Long>()
    /**
     * Retry policy chosen at player creation: the live policy for live players, the default or
     * poor-network policy for VOD.
     */
    internal val retryPolicies = ConcurrentHashMap<String, RetryPolicy>()
    private val bufferConfigs = ConcurrentHashMap<String, BufferConfig>()
    /**
     * Cleared for an id at each new playWithAutoRetry start and by flushLiveCounters, so it only
     * ever holds errors from the current stream.
     */
    internal val lastErrorTypes = ConcurrentHashMap<String, ErrorType>()

    // LIVE MODE: per-player live flags
    internal val liveFlags = ConcurrentHashMap<String, Boolean>()

    // Per-player DefaultTrackSelector
    private val trackSelectors = ConcurrentHashMap<String, DefaultTrackSelector>()

    // LIVE MODE: watchdog jobs, manifest/watchdog counters and monitor jobs
    private val watchdogJobs = ConcurrentHashMap<String, Job>()
    /**
     * Set to 0 by flushLiveCounters whenever a live stream starts or reloads; only ids that
     * already have an entry are touched.
     */
    internal val manifestRetryCounters = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Stall count per live player. The watchdog creates it on first run, resets it to 0 whenever a
     * check finds the player not buffering, and flushLiveCounters also zeroes it.
     */
    internal val watchdogCounters = ConcurrentHashMap<String, AtomicInteger>()
    /**
     * Cancelled and removed by releasePlayer and untrackPlayer together with the playback job.
     */
    internal val monitorJobs = ConcurrentHashMap<String, Job>()

    // LIVE MODE: reload callbacks
    private val reloadHandlers = ConcurrentHashMap<String, (String) -> Unit>()

    // LIVE MODE: coroutine scope for manager-level live operations
    internal val managerScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // SMART ENGINE: per-stream preloaded media sources
    internal val preloadedSources = ConcurrentHashMap<String, MediaSource>()

    // ELITE: Stream reload pre/post hooks
    private val reloadPreHooks = ConcurrentHashMap<String, () -> Unit>()
    /**
     * Pre hooks run before a VOD reload stops the player. Post hooks run after the new source has
     * been prepared and set to play. Live reloads run neither.
     */
    private val reloadPostHooks = ConcurrentHashMap<String, () -> Unit>()

    // Network monitoring
    private var connectivityManager: ConnectivityManager? = null

    /**
     * Downstream bandwidth estimate of the last network inspected, 0 when its capabilities are
     * unavailable. Both updateNetworkQuality and NetworkMonitoringCallback write it without a
     * lock.
     */
    internal var linkBandwidthKbps: Int = 0

    /**
     * Graded from bandwidth: above 10,000 kbps EXCELLENT, above 5,000 GOOD, above 1,000 MODERATE,
     * otherwise POOR. For example, 4,800 kbps gives MODERATE. It stays UNKNOWN until a network is
     * inspected. createVodPlayer reads it once to pick the buffer and retry profiles.
     */
    internal var networkQuality: NetworkQuality = NetworkQuality.UNKNOWN

    /**
     * Device flags are filled once by detectDeviceType, and deviceDetected stops any re-detection.
     * They therefore reflect the first context passed in, and shutdown does not reset them.
     */
    private var isTvDevice: Boolean = false

    private var isFirestick: Boolean = false

    private var isLowRam: Boolean = false

    private var deviceDetected: Boolean = false

    /**
     * Kept so shutdown can unregister the exact callback instance that was registered.
     */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Playbacks paused by a network loss, waiting to be replayed when a network becomes available.
     * Every access holds stateLock, because the connectivity callback thread and main-thread
     * coroutines both read and write it.
     */
    private val pendingPlaybacks = mutableListOf<PlaybackContext>()
    // Lock guarding pendingPlaybacks
    private val stateLock = Any()

    // ELITE: Performance metrics tracking
    internal val cacheHitCount = AtomicInteger(0)
    /**
     * Hits and misses are counted by the CacheDataSource event listener. A hit is one read event,
     * whatever its byte count. resetCaches sets both counters, and segmentReuseCount, back to 0.
     */
    internal val cacheMissCount = AtomicInteger(0)
    private val segmentReuseCount = AtomicInteger(0)
    /**
     * Wall-clock ms of the most recent playWithAutoRetry start past the VOD redirect. It is a
     * single value shared by all players, not one per player.
     */
    internal val lastPlaybackStartMs = AtomicLong(0)
    internal val rebufferCount = AtomicInteger(0)
    internal val seekCount = AtomicInteger(0)

    /**
     * Runs detection once. The device counts as a TV if the UI mode is television, if the leanback
     * feature is present, or if the screen is large or bigger and reports no touchscreen. The
     * Firestick test is a substring test on lower-cased build fields. Low RAM means the platform
     * low-RAM flag is set or total memory is under 2048 MB. deviceDetected is set only after
     * everything succeeds.
     */
    private fun detectDeviceType(context: Context) {
        if (deviceDetected) return

        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as? android.app.UiModeManager
        isTvDevice = uiModeManager?.currentModeType == android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
        if (!isTvDevice) {
            val pm = context.packageManager
            if (pm != null && pm.hasSystemFeature("android.software.leanback")) {
                isTvDevice = true
            }
        }
        if (!isTvDevice) {
            // SCREENLAYOUT_SIZE_MASK keeps only the size bits. The size constants rise from small
            // to xlarge, so >= LARGE covers large and xlarge. A missing configuration gives 0,
            // which never passes the test.
            val screenSize = context.resources?.configuration?.screenLayout?.and(android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK) ?: 0
            val isLarge = screenSize >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE
            // == false is true only when a package manager exists and reports no touchscreen. A
            // null package manager gives null, which is not treated as non-touch.
            val isNonTouch = context.packageManager?.hasSystemFeature("android.hardware.touchscreen") == false
            if (isLarge && isNonTouch) {
                isTvDevice = true
            }
        }

        val manufacturer = Build.MANUFACTURER.orEmpty().lowercase()
        val model = Build.MODEL.orEmpty().lowercase()
        val brand = Build.BRAND.orEmpty().lowercase()
        val product = Build.PRODUCT.orEmpty().lowercase()
        val hardware = Build.HARDWARE.orEmpty().lowercase()
        val device = Build.DEVICE.orEmpty().lowercase()

        // Any single field match is enough. For example, a model string containing "aft" or "fire"
        // matches, and mtk hardware counts only when the device is already known to be a TV.
        isFirestick = manufacturer.contains("amazon") ||
            brand.contains("amazon") ||
            model.contains("fire") ||
            model.contains("aft") ||
            product.contains("fire") ||
            product.contains("aft") ||
            device.contains("fire") ||
            device.contains("aft") ||
            hardware.contains("amlogic") ||
            (hardware.contains("mtk") && isTvDevice)

        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? android.app.ActivityManager
        val isLowRamFlag = am?.isLowRamDevice == true
        // getMemoryInfo fills totalMem. If ActivityManager is null, totalMem stays 0, and the 2048
        // MB test then marks the device as low RAM.
        val memInfo = android.app.ActivityManager.MemoryInfo()
        am?.getMemoryInfo(memInfo)
        // Bytes are turned into MB by integer division. For example, 3,221,225,472 bytes is 3,072
        // MB, which is not low RAM, while 1,900 MB is.
        val isLowRamReal = isLowRamFlag || (memInfo.totalMem / (1024 * 1024) < 2048)
        isLowRam = isLowRamReal

        // Set only after every flag is written, so an exception above leaves detection to run
        // again on the next call.
        deviceDetected = true
        Log.d("ExoPlayerManager", "[F19.4_DEVICE] Device detection results:")
        Log.d("ExoPlayerManager", "[F19.4_DEVICE]   isTvDevice=$isTvDevice")
        Log.d("ExoPlayerManager", "[F19.4_DEVICE]   isFirestick=$isFirestick manufacturer=$manufacturer model=$model brand=$brand hardware=$hardware")
        Log.d("ExoPlayerManager", "[F19.4_DEVICE]   isLowRam=$isLowRamReal totalRamMb=${memInfo.totalMem / (1024 * 1024)} isLowRamFlag=$isLowRamFlag")
        Log.d("ExoPlayerManager", "[F19.4_DEVICE]   Applying ${if (isTvDevice || isLowRamReal) "FIRESTICK/TV" else "PHONE"} optimization profile")
    }

    /**
     * Runs detection on demand, so any caller with a context can ask first. Returns true for a TV,
     * a Firestick match or a low-RAM device. This one flag switches HTTP limits, cache quota,
     * bandwidth window, buffer profiles and track caps across the manager.
     */
    fun isTvOrLowEnd(context: Context): Boolean {
        detectDeviceType(context)
        return isTvDevice || isFirestick || isLowRam
    }

    /**
     * Returns the live buffer profile: the lean Firestick profile on TV/low-end devices,
     * the regular live profile otherwise.
     */
    private fun selectLiveBufferConfig(context: Context): BufferConfig {
        val tvOrLowEnd = isTvOrLowEnd(context)
        val cfg = if (tvOrLowEnd) FIRESTICK_LIVE_BUFFER_CONFIG else LIVE_BUFFER_CONFIG
        Log.d(
            "ExoPlayerManager",
            "[F25_LIVE_FIX] Live buffer profile=${
                if (tvOrLowEnd) "FIRESTICK_LIVE_BUFFER_CONFIG" else "LIVE_BUFFER_CONFIG"
            } min=${cfg.minBufferMs}ms max=${cfg.maxBufferMs}ms start=${cfg.bufferForPlaybackMs}ms rebuffer=${cfg.bufferForPlaybackAfterRebufferMs}ms back=${cfg.backBufferDurationMs}ms prioritizeTime=${cfg.prioritizeTimeOverSizeThresholds}"
        )
        return cfg
    }

    /**
     * Builds a new uncached source for one live URL. It first closes idle live connections, then
     * appends a timestamp query parameter so each call asks for a different URL. It then picks
     * HLS, DASH or progressive from the original URL's text. Because every call returns a new
     * source, a reload never reuses an earlier playlist or timeline.
     */
    fun createLiveMediaSource(context: Context, streamUrl: String): MediaSource {
        evictIdleConnections()
        val isLive = isLiveUrl(streamUrl)

        // Callers should always pass a live URL here. A URL not detected as live is
        // logged and still goes through the live pipeline.
        if (!isLive) {
            Log.w("ExoPlayerManager", "[LIVE_MEDIA] ⚠️ createLiveMediaSource() called for URL not detected as live — proceeding anyway with LIVE pipeline (caller enforces live). url=$streamUrl")
        }

        // ── Live pipeline ────────────────────────────────────────────────────
        Log.d("ExoPlayerManager", "[LIVE_MEDIA] ═══ LIVE MediaSource creation START ═══")
        Log.d("ExoPlayerManager", "[LIVE_MEDIA]   url=$streamUrl")
        Log.d("ExoPlayerManager", "[LIVE_MEDIA]   dataSource=OkHttp/DefaultDataSource (NO CacheDataSource)")
        Log.d("ExoPlayerManager", "[LIVE_MEDIA]   cacheBypass=TRUE | liveDetected=$isLive")
        Log.d("ExoPlayerManager", "[LIVE_MEDIA]   noPlaylistReuse=TRUE | freshManifest=TRUE | noStaleTimeline=TRUE")

        // Cache-busting query parameter so every load fetches a fresh manifest
        val finalUrl = if (streamUrl.contains("?")) "$streamUrl&f25_live_nocache=${System.currentTimeMillis()}" else "$streamUrl?f25_live_nocache=${System.currentTimeMillis()}"

        // ── Live data source (no cache) ──────────────────────────────────────
        val dataSourceFactory = createDataSourceFactory(context, enableCache = false, isLive = true)
        val liveUri = Uri.parse(finalUrl)
        // The format is chosen from the original URL, so the appended parameter never affects
        // detection.
        val lowerUrl = streamUrl.lowercase()
        val startMs = System.currentTimeMillis()
        val mediaSource: MediaSource = when {
            // HLS if ".m3u8" appears anywhere, or if "m3u8" appears without ".mp3". For example,
            // "/play?fmt=m3u8" is treated as HLS.
            lowerUrl.contains(".m3u8") || (lowerUrl.contains("m3u8") && !lowerUrl.contains(".mp3")) -> {
                Log.d("ExoPlayerManager", "[LIVE_MEDIA] Creating HLS source with fresh manifest for: $streamUrl")
                // Chunkless preparation lets the player prepare from playlist attributes without
                // loading a first segment. The live configuration aims for 1 s behind the live
                // edge, keeps the offset between 0 and 5 s, and lets speed drift between 0.97 and
                // 1.03 to close the gap.
                HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(true)
                    .setTimestampAdjusterInitializationTimeoutMs(1000)
                    .createMediaSource(
                        MediaItem.Builder()
                            .setUri(liveUri)
                            .setLiveConfiguration(
                                MediaItem.LiveConfiguration.Builder()
                                    .setTargetOffsetMs(1000L)
                                    .setMinOffsetMs(0L)
                                    .setMaxOffsetMs(5000L)
                                    .setMinPlaybackSpeed(0.97f)
                                    .setMaxPlaybackSpeed(1.03f)
                                    .build()
                            )
                            .build()
                    )
            }
            // DASH gets a plain MediaItem, so its live offset comes from the manifest and the
            // player defaults.
            lowerUrl.contains(".mpd") -> {
                Log.d("ExoPlayerManager", "[LIVE_MEDIA] Creating DASH source for: $streamUrl")
                val item = MediaItem.fromUri(liveUri)
                DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(item)
            }
            else -> {
                Log.d("ExoPlayerManager", "[LIVE_MEDIA] Creating progressive source for: $streamUrl")
                // The progressive branch builds its item from streamUrl through buildMediaItem.
                // This item therefore has no cache-busting parameter, and its MIME type is guessed
                // from the path.
                val item = buildMediaItem(streamUrl)
                DefaultMediaSourceFactory(dataSourceFactory)
                    .createMediaSource(item)
            }
        }

        // Measures only source construction. No loading happens until the player calls prepare.
        val pipelineDuration = System.currentTimeMillis() - startMs
        Log.d("ExoPlayerManager", "[LIVE_MEDIA] ✅ Live MediaSource created in ${pipelineDuration}ms")
        Log.d("ExoPlayerManager", "[LIVE_MEDIA]   cacheBypass=CONFIRMED | noCacheDataSource=CONFIRMED")
        Log.d("ExoPlayerManager", "[LIVE_MEDIA]   freshManifest=CONFIRMED | noStaleTimeline=CONFIRMED")
        Log.d("ExoPlayerManager", "[LIVE_MEDIA] ═══ LIVE MediaSource creation DONE ═══")
        return mediaSource
    }

    /**
     * Synchronized on this object together with shutdown, so concurrent callers build the clients
     * and caches only once. The order is: context and device class, then live and VOD HTTP
     * clients, disk caches, and finally network monitoring. initialized is set last, so an
     * exception thrown while building a client lets a later call try again.
     */
    @Synchronized
    fun initialize(context: Context) {
        if (initialized) {
            Log.w("ExoPlayerManager", "ExoPlayerManager already initialized")
            return
        }

        // Only the application context is stored, and it outlives any Activity that passes itself
        // in.
        appContext = context.applicationContext

        val tvOrLowEnd = isTvOrLowEnd(context)

        // ── LIVE OkHttpClient ────────────────────────────────────────────────
        liveHttpClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            // LIVE DISPATCHER: request limits for live segment fetching
            .dispatcher(Dispatcher().apply {
                // TV and low-end devices get half the live concurrency: at most 6 requests in
                // flight and 3 per host, against 12 and 6 elsewhere. The pool below keeps 4 or 8
                // idle connections for 5 minutes.
                maxRequests = if (tvOrLowEnd) 6 else 12
                maxRequestsPerHost = if (tvOrLowEnd) 3 else 6
            })
            // LIVE CONNECTION POOL: 4-8 idle connections, 5 minute keep-alive
            .connectionPool(ConnectionPool(if (tvOrLowEnd) 4 else 8, 5, TimeUnit.MINUTES))
            .hostnameVerifier { hostname, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
            .build()

        // ── VOD/STATIC OkHttpClient (isolated from the live pool) ────────────
        vodHttpClient = OkHttpClient.Builder()
            .connectTimeout(8, TimeUnit.SECONDS)
            .readTimeout(45, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .dispatcher(Dispatcher().apply {
                // VOD limits are 8 requests in total and 4 per host on TV and low-end devices, 16
                // and 8 otherwise. The pool keeps 6 or 12 idle connections for 10 minutes.
                maxRequests = if (tvOrLowEnd) 8 else 16
                maxRequestsPerHost = if (tvOrLowEnd) 4 else 8
            })
            .connectionPool(ConnectionPool(if (tvOrLowEnd) 6 else 12, 10, TimeUnit.MINUTES))
            .hostnameVerifier { hostname, session ->
                HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
            }
            .build()
        Log.d("ExoPlayerManager", "[F29_VOD_BUFFER_FIX] Dedicated VOD OkHttpClient initialized with VOD_READ_TIMEOUT=45s (isolated from Live TV pool)")

        // ── Video disk cache ─────────────────────────────────────────────────
        // VOD and Live use separate cache directories.
        // TV/low-end devices get a 100 MB VOD quota instead of 250 MB.
        try {
            // Any cached_content_index.lock file already in the directory is deleted before
            // SimpleCache opens over it; the live directory gets the same treatment.
            val videoCacheDir = File(context.cacheDir, "dorrorio_video_cache")
            val lockFile = File(videoCacheDir, "cached_content_index.lock")
            if (lockFile.exists()) {
                lockFile.delete()
                Log.d("ExoPlayerManager", "Cleaned up stale cache lock file")
            }

            // 100 MB is 104,857,600 bytes on TV and low-end devices; otherwise the limit is 250
            // MB, or 262,144,000 bytes. The evictor removes least recently used spans once the
            // total goes over the limit.
            val vodLimit = if (isTvOrLowEnd(context)) 100L * 1024 * 1024 else VOD_CACHE_SIZE_BYTES // 100MB for TV, 250MB for Phone
            videoCache = SimpleCache(
                videoCacheDir,
                LeastRecentlyUsedCacheEvictor(vodLimit)
            )
            Log.d("ExoPlayerManager", "✅ ELITE Video cache initialized: ${videoCacheDir.absolutePath} (max: ${vodLimit / 1024 / 1024}MB, isTv=${isTvOrLowEnd(context)})")

            // LIVE CACHE: Separate cache with 64MB for live stream segments
            val liveCacheDir = File(context.cacheDir, "dorrorio_video_cache_live")
            val liveLockFile = File(liveCacheDir, "cached_content_index.lock")
            if (liveLockFile.exists()) liveLockFile.delete()
            liveCache = SimpleCache(
                liveCacheDir,
                LeastRecentlyUsedCacheEvictor(LIVE_CACHE_SIZE_BYTES)
            )
            Log.d("ExoPlayerManager", "✅ ELITE Live cache initialized: ${liveCacheDir.absolutePath} (max: ${LIVE_CACHE_SIZE_BYTES / 1024 / 1024}MB)")
        } catch (e: Exception) {
            // A failure with either cache leaves both null. Playback then continues uncached,
            // because createDataSourceFactory falls back to the plain factory when videoCache is
            // null.
            Log.e("ExoPlayerManager", "Failed to initialize video cache, continuing without cache", e)
            videoCache = null
            liveCache = null
        }

        // Bandwidth meter with a smaller sliding window on TV/low-end devices
        val slidingWindow = if (isTvOrLowEnd(context)) 1000 else 2000
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context)
            .setResetOnNetworkTypeChange(true)
            .setSlidingWindowMaxWeight(slidingWindow)
            .build()

        // Registers the connectivity callback and grades the current network before initialized is
        // set.
        setupNetworkMonitoring(context)

        initialized = true
        Log.d("ExoPlayerManager", "✅ ELITE ExoPlayerManager initialized - PREMIUM PERFORMANCE READY")
    }

    /**
     * ELITE NETWORK MONITORING
     *
     * Uses ConnectivityManager callbacks (event-driven, no polling).
     */
    private fun setupNetworkMonitoring(context: Context) {
        // Registers only for networks with internet access that the system has validated.
        // onAvailable replays queued playbacks. onLost queues and pauses every tracked player once
        // no known network remains. Capability changes re-grade quality. A failure here is logged
        // and leaves monitoring off, while initialize still completes.
        try {
            connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                .build()

            val callback = object : ConnectivityManager.NetworkCallback() {
                // Networks reported by onAvailable and not yet lost.
                private val connectedNetworks = mutableSetOf<Network>()

                // Adds the network, then takes and empties the whole pending list in one step
                // under stateLock, so each queued playback is replayed once even when several
                // networks arrive. The replays run in the main-thread scope because they touch
                // ExoPlayer.
                override fun onAvailable(network: Network) {
                    super.onAvailable(network)
                    connectedNetworks.add(network)
                    updateNetworkQuality(network)

                    // ELITE: Resume any pending playbacks on the main thread
                    val toResume = synchronized(stateLock) {
                        val copy = pendingPlaybacks.toList()
                        pendingPlaybacks.clear()
                        copy
                    }
                    if (toResume.isNotEmpty()) {
                        Log.d("ExoPlayerManager", "ELITE Network restored - resuming ${toResume.size} pending playbacks")
                        managerScope.launch {
                            // Each replay passes only the saved id, URL, position and live flag.
                            // The original state and error callbacks are not passed along.
                            toResume.forEach { context ->
                                playWithAutoRetry(context.playerId, context.streamUrl, context.label, context.resumeMs, context.isLiveContent)
                            }
                        }
                    }
                }

                // Acts only when the last network reported by onAvailable goes away. For example,
                // losing Wi-Fi while mobile data is still listed leaves quality and playback
                // alone.
                override fun onLost(network: Network) {
                    super.onLost(network)
                    connectedNetworks.remove(network)
                    if (connectedNetworks.isNotEmpty()) return
                    networkQuality = NetworkQuality.POOR
                    Log.w("ExoPlayerManager", "ELITE Network lost - marking quality as poor")

                    // ELITE: Pause active playbacks instead of stopping them
                    managerScope.launch {
                        // Each tracked player is queued with its current position and live flag
                        // before it is paused. An id without a stored URL is queued with an empty
                        // URL, which fails the URL check on replay, so that player is not
                        // restarted.
                        players.forEach { (playerId, player) ->
                            synchronized(stateLock) {
                                pendingPlaybacks.add(PlaybackContext(
                                    playerId = playerId,
                                    streamUrl = playerStreamUrls[playerId] ?: "",
                                    label = "",
                                    resumeMs = player.currentPosition,
                                    isLiveContent = liveFlags[playerId] ?: false
                                ))
                            }
                            player.pause()
                            Log.d("ExoPlayerManager", "ELITE Paused player: $playerId due to network loss")
                        }
                    }
                }

                override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities)
                    updateNetworkQuality(network)
                }
            }
            networkCallback = callback
            connectivityManager?.registerNetworkCallback(request, callback)

            // Get initial network quality
            val currentNetwork = connectivityManager?.activeNetwork
            // Grades the current default network straight away. It is not added to
            // connectedNetworks, which only onAvailable fills.
            if (currentNetwork != null) {
                updateNetworkQuality(currentNetwork)
            }

            Log.d("ExoPlayerManager", "✅ ELITE Network monitoring setup complete")
        } catch (e: Exception) {
            Log.e("ExoPlayerManager", "Failed to setup network monitoring", e)
        }
    }

    /**
     * Reads downstream bandwidth from the network's capabilities. A null manager or an unknown
     * network reads as 0 kbps and is graded POOR. The same thresholds appear in
     * NetworkMonitoringCallback.onCapabilitiesChanged.
     */
    internal fun updateNetworkQuality(network: Network) {
        try {
            val caps = connectivityManager?.getNetworkCapabilities(network)
            linkBandwidthKbps = caps?.linkDownstreamBandwidthKbps ?: 0
            networkQuality = when {
                // The tests are strict, so exactly 10,000 kbps is GOOD and exactly 1,000 kbps is
                // POOR.
                linkBandwidthKbps > 10000 -> NetworkQuality.EXCELLENT
                linkBandwidthKbps > 5000 -> NetworkQuality.GOOD
                linkBandwidthKbps > 1000 -> NetworkQuality.MODERATE
                else -> NetworkQuality.POOR
            }
            Log.d("ExoPlayerManager", "ELITE Network quality updated: $networkQuality (${linkBandwidthKbps}kbps)")
        } catch (e: Exception) {
            Log.e("ExoPlayerManager", "Error updating network quality", e)
        }
    }

    /**
     * ELITE: Phone track parameters — full 4K with multichannel audio preferences.
     */
    private fun createPhoneTrackParameters(context: Context): TrackSelectionParameters =
        TrackSelectionParameters.Builder(context)
            .setMinVideoSize(320, 320)
            .setMaxVideoSize(4096, 4096)
            .setForceHighestSupportedBitrate(false)
            .setPreferredAudioLanguage("en")
            .setPreferredTextLanguage("en")
            .setAudioOffloadPreferences(
                TrackSelectionParameters.AudioOffloadPreferences.DEFAULT
            )
            .setMaxAudioChannelCount(6)
            .setPreferredAudioMimeTypes(
                MimeTypes.AUDIO_AAC,
                MimeTypes.AUDIO_AC3,
                MimeTypes.AUDIO_E_AC3,
                MimeTypes.AUDIO_E_AC3_JOC,
                MimeTypes.AUDIO_DTS,
                MimeTypes.AUDIO_DTS_HD,
                MimeTypes.AUDIO_DTS_X,
            )
            .build()

    /**
     * ELITE: Builds a MediaItem without the URL fragment, with a MIME type inferred from the URL.
     */
    fun buildMediaItem(url: String): MediaItem {
        // The fragment is cut before parsing, so it is not part of the URI handed to the player.
        val uri = Uri.parse(url.split("#")[0])
        val lowerUrl = url.lowercase()
        // pathAndFragment is the lower-cased URL with the query removed. The tests are substring
        // tests taken in order, so '/clip.mp4.ts' maps to MP4, and '.mov' or '.3gp' reuse the MP4
        // type.
        val pathAndFragment = lowerUrl.split("?")[0]
        val mimeType = when {
            pathAndFragment.contains(".mp4") -> MimeTypes.VIDEO_MP4
            pathAndFragment.contains(".mkv") -> MimeTypes.VIDEO_MATROSKA
            pathAndFragment.contains(".webm") -> MimeTypes.VIDEO_WEBM
            pathAndFragment.contains(".avi") -> MimeTypes.VIDEO_AVI
            pathAndFragment.contains(".mov") || pathAndFragment.contains(".3gp") -> MimeTypes.VIDEO_MP4
            pathAndFragment.contains(".flv") -> MimeTypes.VIDEO_FLV
            pathAndFragment.contains(".m3u8") -> MimeTypes.APPLICATION_M3U8
            pathAndFragment.contains(".mpd") -> MimeTypes.APPLICATION_MPD
            pathAndFragment.contains(".ts") -> MimeTypes.VIDEO_MP2T
            // When the path has no known extension, movie, vod and series paths search the whole
            // URL, query included, for one, and default to MP4. For example, '/movie/u/p/1?x=.mkv'
            // gives Matroska.
            lowerUrl.contains("/movie/") || lowerUrl.contains("/vod/") || lowerUrl.contains("/series/") -> when {
                lowerUrl.contains(".mkv") -> MimeTypes.VIDEO_MATROSKA
                lowerUrl.contains(".webm") -> MimeTypes.VIDEO_WEBM
                lowerUrl.contains(".avi") -> MimeTypes.VIDEO_AVI
                lowerUrl.contains(".flv") -> MimeTypes.VIDEO_FLV
                lowerUrl.contains(".ts") -> MimeTypes.VIDEO_MP2T
                else -> MimeTypes.VIDEO_MP4
            }
            // A /live/ path with no extension is treated as an HLS playlist. Anything else
            // defaults to MP4.
            lowerUrl.contains("/live/") -> MimeTypes.APPLICATION_M3U8
            else -> MimeTypes.VIDEO_MP4
        }
        Log.d(
            "ExoPlayerManager",
            "[MEDIA_ITEM] URL: $url → pathAndFragment=$pathAndFragment MIME=$mimeType HTTP_URI=$uri"
        )
        // C.TIME_UNSET as the target offset leaves the offset to the stream's manifest or the
        // factory defaults. For non-live media the live configuration has no effect.
        return MediaItem.Builder()
            .setUri(uri)
            .setMimeType(mimeType)
            .setLiveConfiguration(
                MediaItem.LiveConfiguration.Builder()
                    .setTargetOffsetMs(C.TIME_UNSET) // let the manifest control the live offset
                    .build()
            )
            .build()
    }

    /**
     * Builds a MediaItem for the URL with its fragment removed.
     */
    fun createMediaItem(url: String): MediaItem {
        // buildMediaItem strips the fragment from its own input as well, so both entry points give
        // the same item for the same URL.
        val baseUrl = url.split("#")[0]
        return buildMediaItem(baseUrl)
    }

    fun isHttpUrl(url: String?): Boolean {
        return url != null && url.isNotEmpty() &&
            (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("rtmp://"))
    }

    /**
     * The entry is removed before cancelling, so a later start finds no entry. Cancellation is
     * cooperative and takes effect at the watchdog's next delay.
     */
    internal fun cancelLiveBufferingWatchdog(playerId: String) {
        watchdogJobs.remove(playerId)?.cancel()
    }

    /**
     * LIVE MODE: watches a live player for buffering stalls and reloads the stream when stuck.
     */
    internal fun startLiveBufferingWatchdog(
        playerId: String,
        streamUrl: String,
        label: String?,
        onStateChange: ((PlaybackState) -> Unit)?,
        onError: ((PlaybackException) -> Unit)?
    ) {
        // Only players flagged live get a watchdog. Any earlier watchdog for the same id is
        // cancelled first, so at most one loop runs per player.
        if (liveFlags[playerId] != true) return
        cancelLiveBufferingWatchdog(playerId)
        // Every 5 s the loop checks the player. A non-buffering state resets the stall counter,
        // and a buffering state triggers a reload. The loop ends when the job is cancelled, the
        // live flag clears, or the player leaves players. When the reload runs on the spot,
        // performStreamReload starts a new watchdog that cancels this job, and the new loop keeps
        // the same counter.
        watchdogJobs[playerId] = managerScope.launch {
            val stallCounter = watchdogCounters.getOrPut(playerId) { AtomicInteger(0) }
            while (isActive && liveFlags[playerId] == true) {
                delay(5_000L)
                val player = players[playerId] ?: break
                if (player.playbackState != Player.STATE_BUFFERING) {
                    stallCounter.set(0)
                    continue
                }
                Log.w("ExoPlayerManager", "[F25_LIVE_FIX] Live buffering stall #${stallCounter.incrementAndGet()} for $playerId (${label ?: streamUrl})")
                try {
                    // Only the part of the reload that runs synchronously can throw here. On an
                    // exception the loop reports ERROR, passes on the player's current error if
                    // there is one, and stops watching.
                    seamlessStreamReload(playerId)
                } catch (e: Exception) {
                    Log.e("ExoPlayerManager", "[F25_LIVE_FIX] Watchdog reload failed for $playerId", e)
                    onStateChange?.invoke(PlaybackState.ERROR)
                    player.playerError?.let { onError?.invoke(it) }
                    break
                }
            }
        }
    }

    /**
     * ELITE: ERROR CLASSIFICATION
     */
    fun classifyError(error: PlaybackException): ErrorType = when (error.errorCode) {
        // Falling behind the live window is a content error, and an unsupported decoding format is
        // a decoder error. Any code not listed maps to UNKNOWN_ERROR.
        PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW -> ErrorType.CONTENT_ERROR
        PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED -> ErrorType.DECODER_ERROR
        // Generic IO errors and bad HTTP status count as network errors, together with connection
        // failures and timeouts.
        PlaybackException.ERROR_CODE_IO_UNSPECIFIED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS -> ErrorType.NETWORK_ERROR
        PlaybackException.ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE -> ErrorType.SOURCE_ERROR
        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
        PlaybackException.ERROR_CODE_IO_NO_PERMISSION,
        PlaybackException.ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED -> ErrorType.CONTENT_ERROR
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED,
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED,
        PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED,
        PlaybackException.ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED -> ErrorType.SOURCE_ERROR
        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
        PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
        PlaybackException.ERROR_CODE_DECODING_FAILED -> ErrorType.DECODER_ERROR
        else -> ErrorType.UNKNOWN_ERROR
    }

    /**
     * Releases the player and all per-player state.
     */
    fun releasePlayer(playerId: String) {
        Log.d("ExoPlayerManager", "🔓 [STABILITY] Releasing player: $playerId")

        // Cancel the playback job
        try {
            // The job is cancelled first, so a coroutine still running does not reuse entries
            // removed below.
            playbackJobs[playerId]?.cancel()
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[STABILITY] Error cancelling job for $playerId: ${e.message}")
        }

        // Clear maps
        playbackJobs.remove(playerId)
        monitorJobs.remove(playerId)?.cancel()
        bandwidthMeters.remove(playerId)
        playerListeners.remove(playerId)
        playerStreamUrls.remove(playerId)
        resumePositions.remove(playerId)
        retryPolicies.remove(playerId)
        bufferConfigs.remove(playerId)
        lastErrorTypes.remove(playerId)
        liveFlags.remove(playerId)
        trackSelectors.remove(playerId)
        preloadedSources.remove(playerId)
        reloadHandlers.remove(playerId)

        // Release player: clear surface, stop, release
        players[playerId]?.let { player ->
            try {
                // The surface is detached before stop and release. Each step's failure is caught,
                // so the map entries are still removed below.
                player.clearVideoSurface()
                player.stop()
                player.release()
                Log.d("ExoPlayerManager", "✅ [STABILITY] Player released successfully: $playerId")
            } catch (e: Exception) {
                Log.e("ExoPlayerManager", "[STABILITY] Error releasing player $playerId: ${e.message}", e)
            }
        }

        // The entry is dropped even when release threw, so this manager does not try to release
        // that instance again.
        players.remove(playerId)
        retryCounts.remove(playerId)
    }

    /**
     * Stops tracking a player without releasing it.
     */
    fun untrackPlayer(playerId: String) {
        // Leaves the ExoPlayer running and unreleased for whoever still holds a reference to it.
        // Only this manager's bookkeeping and jobs are removed.
        Log.d("ExoPlayerManager", "🔄 Untracking player (no release): $playerId")
        playbackJobs[playerId]?.cancel()
        playbackJobs.remove(playerId)
        monitorJobs.remove(playerId)?.cancel()
        reloadHandlers.remove(playerId)
        bandwidthMeters.remove(playerId)
        playerListeners.remove(playerId)
        playerStreamUrls.remove(playerId)
        resumePositions.remove(playerId)
        retryPolicies.remove(playerId)
        bufferConfigs.remove(playerId)
        lastErrorTypes.remove(playerId)
        liveFlags.remove(playerId)
        preloadedSources.remove(playerId)
        // After this, getPlayer returns null, and reloads, watchdog checks and network-loss
        // pausing no longer reach the player.
        players.remove(playerId)
        retryCounts.remove(playerId)
    }

    /**
     * Works over a snapshot of the ids, because releasePlayer removes entries from players during
     * the loop.
     */
    fun releaseAllPlayers() {
        Log.d("ExoPlayerManager", "🔓 Releasing all players (${players.size} active)")
        players.keys.toList().forEach { playerId ->
            releasePlayer(playerId)
        }
    }

    /**
     * ELITE: Reset caches safely
     */
    fun resetCaches() {
        // Releases both caches before deleting their directories, then recreates empty directories
        // and new caches with the same limits as initialize. Counters are reset only after the
        // rebuild. Any exception leaves both caches null, which makes later VOD sources uncached.
        try {
            videoCache?.release()
            liveCache?.release()
            videoCache = null
            liveCache = null

            // Without an app context, only the releases, the counter resets and the eviction take
            // place, and both caches stay null.
            val context = appContext
            if (context != null) {
                val videoCacheDir = File(context.cacheDir, "dorrorio_video_cache")
                val liveCacheDir = File(context.cacheDir, "dorrorio_video_cache_live")

                if (videoCacheDir.exists()) videoCacheDir.deleteRecursively()
                if (liveCacheDir.exists()) liveCacheDir.deleteRecursively()

                if (!videoCacheDir.exists()) videoCacheDir.mkdirs()
                if (!liveCacheDir.exists()) liveCacheDir.mkdirs()

                val videoLockFile = File(videoCacheDir, "cached_content_index.lock")
                val liveLockFile = File(liveCacheDir, "cached_content_index.lock")
                if (videoLockFile.exists()) videoLockFile.delete()
                if (liveLockFile.exists()) liveLockFile.delete()

                val currentContext = appContext ?: return
                // The same quota as initialize: 100 MB on TV and low-end devices, 250 MB
                // otherwise.
                val vodSize = if (isTvOrLowEnd(currentContext)) 100L * 1024 * 1024 else VOD_CACHE_SIZE_BYTES
                videoCache = SimpleCache(
                    videoCacheDir,
                    LeastRecentlyUsedCacheEvictor(vodSize)
                )
                liveCache = SimpleCache(
                    liveCacheDir,
                    LeastRecentlyUsedCacheEvictor(LIVE_CACHE_SIZE_BYTES)
                )
            }
            // Counters are reset together with the cache contents, so the hit rate restarts from
            // zero. Idle live connections are closed as well.
            cacheHitCount.set(0)
            cacheMissCount.set(0)
            segmentReuseCount.set(0)

            // Evict stale connections to free up socket/file descriptors
            evictIdleConnections()

            Log.d("ExoPlayerManager", "\uD83D\uDDDD\uFE0F ELITE Video cache cleared")
        } catch (e: Exception) {
            Log.e("ExoPlayerManager", "Error clearing cache", e)
            videoCache = null
            liveCache = null
        }
    }

    fun getPlayer(playerId: String): ExoPlayer? {
        return players[playerId]
    }

    /**
     * Reads the fixed 'mini_player_persistent' id, and returns 0 when no such player is tracked.
     */
    fun getMiniPlayerPosition(): Long {
        return players["mini_player_persistent"]?.currentPosition ?: 0L
    }

    /**
     * ELITE: Create data source factory.
     * VOD with cache enabled gets a CacheDataSource; live and cache-disabled playback never do.
     */
    fun createDataSourceFactory(context: Context, enableCache: Boolean, isLive: Boolean): DataSource.Factory {
        // For LIVE, evict idle OkHttp connections before wiring the factory.
        if (isLive) evictIdleConnections()
        // LIVE: dedicated live client — VOD/STATIC: dedicated VOD client
        val effectiveClient = if (isLive) {
            // Fallback clients are built when initialize has not run. The VOD fallback is stored
            // back into vodHttpClient, so later calls share its pool, while a new live fallback is
            // built on every call.
            liveHttpClient ?: OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        } else {
            vodHttpClient ?: OkHttpClient.Builder()
                .connectTimeout(8, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .connectionPool(ConnectionPool(8, 10, TimeUnit.MINUTES))
                .build()
                .also { vodHttpClient = it }
        }

        // Live requests ask for unencoded bodies and no caching by proxies or other caches along
        // the way. Icy-MetaData: 1 asks servers that support it to send stream metadata. VOD
        // requests allow gzip.
        val headers = if (isLive) {
            // LIVE: no compression, keep-alive, and cache bypass headers for proxies/intermediate caches.
            mapOf(
                "Accept" to "*/*",
                "Accept-Encoding" to "identity",
                "Connection" to "keep-alive",
                "Icy-MetaData" to "1",
                "Cache-Control" to "no-cache",
                "Pragma" to "no-cache"
            )
        } else {
            // VOD: allow gzip
            mapOf(
                "Accept" to "*/*",
                "Accept-Encoding" to "gzip",
                "Connection" to "keep-alive"
            )
        }

        // Every request carries the fixed user agent and the header map above as default
        // properties.
        val httpDataSourceFactory = OkHttpDataSource.Factory(effectiveClient)
            .setUserAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36")
            .setDefaultRequestProperties(headers)

        // Inner factory handles both HTTP (via OkHttp) and local file:// streams.
        val baseFactory: DataSource.Factory = DefaultDataSource.Factory(context, httpDataSourceFactory)

        // Wrap with caching ONLY for VOD playback; LIVE playback bypasses CacheDataSource entirely.
        if (!isLive && enableCache) {
            // A cache failure at initialize means no CacheDataSource at all, and the VOD path
            // quietly becomes the plain factory.
            val cache = videoCache ?: return baseFactory
            Log.d("ExoPlayerManager", "[DATASOURCE] factory=CacheDataSource cacheBypass=FALSE live=false (VOD PIPELINE)")
            // FLAG_IGNORE_CACHE_ON_ERROR makes a cache error switch that request to the network
            // instead of failing playback.
            return CacheDataSource.Factory()
                .setCache(cache)
                .setUpstreamDataSourceFactory(baseFactory)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
                .setEventListener(object : CacheDataSource.EventListener {
                    // Each cached read event counts as one hit. onCacheIgnored counts one miss for
                    // each request that skipped the cache.
                    override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
                        cacheHitCount.incrementAndGet()
                    }

                    override fun onCacheIgnored(reason: Int) {
                        cacheMissCount.incrementAndGet()
                    }
                })
        }
        // LIVE / cache-disabled playback: never use CacheDataSource wrapper
        Log.d("ExoPlayerManager", "[DATASOURCE] factory=DefaultDataSource+OkHttp cacheBypass=TRUE live=$isLive enableCache=$enableCache (LIVE PIPELINE CONFIRMED: no CacheDataSource)")
        return baseFactory
    }

    /**
     * ELITE: Create VOD media source (HLS, DASH or progressive).
     */
    fun createVodMediaSource(context: Context, streamUrl: String): MediaSource {
        var mediaSource: MediaSource
        // Cache enabled and VOD client, unless videoCache is null.
        val dataSourceFactory: DataSource.Factory = createDataSourceFactory(context, true, false)
        val uri = Uri.parse(streamUrl)
        // lastPathSegment excludes the query, so '.../index.m3u8?token=x' also passes the endsWith
        // test. That test is case-sensitive, unlike the lower-cased URL test.
        val lastSegment = uri.lastPathSegment ?: ""
        val lowerUrl = streamUrl.lowercase()

        Log.d("ExoPlayerManager", "[MEDIA_SOURCE] Creating ELITE source for URL: $streamUrl")

        when {
            // HLS if '.m3u8' appears anywhere, if the last segment ends in '.m3u8', or if any
            // 'm3u' appears without '.mp3'. For example, '/get.php?output=m3u' is treated as HLS.
            lowerUrl.contains(".m3u8") || lastSegment.endsWith(".m3u8") ||
            (lowerUrl.contains("m3u") && !lowerUrl.contains(".mp3")) -> {
                Log.d("ExoPlayerManager", "[MEDIA_SOURCE] Creating ELITE HLS source (isLive=false)")

                val hlsMediaItem = MediaItem.Builder()
                    .setUri(uri)
                    .setMimeType(MimeTypes.APPLICATION_M3U8)
                    .build()

                // Chunkless preparation is off, so the player loads media to learn the track
                // formats. It waits up to 2 s for timestamp adjuster setup, against 1 s on the
                // live path.
                val hlsFactory = HlsMediaSource.Factory(dataSourceFactory)
                    .setAllowChunklessPreparation(false)
                    .setTimestampAdjusterInitializationTimeoutMs(2_000)

                mediaSource = hlsFactory.createMediaSource(hlsMediaItem)
            }

            lowerUrl.contains(".mpd") || lastSegment.endsWith(".mpd") -> {
                Log.d("ExoPlayerManager", "[MEDIA_SOURCE] Creating ELITE DASH source")
                val mpdItem = MediaItem.fromUri(uri)
                mediaSource = DashMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(mpdItem)
            }

            else -> {
                // The MIME type from buildMediaItem lets DefaultMediaSourceFactory pick a source
                // type even when the URL has no recognizable extension.
                Log.d("ExoPlayerManager", "[MEDIA_SOURCE] Creating ELITE progressive source")
                // buildMediaItem applies the MIME type inferred from the URL
                val progressiveMediaItem = buildMediaItem(streamUrl)
                mediaSource = DefaultMediaSourceFactory(dataSourceFactory)
                    .createMediaSource(progressiveMediaItem)
            }
        }

        return mediaSource
    }

    /**
     * Maps a BufferConfig onto DefaultLoadControl. The back buffer is always kept from the
     * previous keyframe. targetBufferBytes applies only when positive, so -1 keeps the default
     * size target, and it is narrowed to Int. The builder rejects a config whose min buffer is
     * below either start threshold, or whose max is below min.
     */
    fun createLoadControl(config: BufferConfig): DefaultLoadControl {
        val builder = DefaultLoadControl.Builder()
            .setBufferDurationsMs(
                config.minBufferMs,
                config.maxBufferMs,
                config.bufferForPlaybackMs,
                config.bufferForPlaybackAfterRebufferMs
            )
            .setBackBuffer(config.backBufferDurationMs, true)
            .setPrioritizeTimeOverSizeThresholds(config.prioritizeTimeOverSizeThresholds)
        if (config.targetBufferBytes > 0L) {
            builder.setTargetBufferBytes(config.targetBufferBytes.toInt())
        }
        return builder.build()
    }

    /**
     * ELITE: Create a VOD player with device and network dependent buffering.
     */
    fun createVodPlayer(playerId: String, context: Context): ExoPlayer {
        // On-demand initialization covers callers that skip initialize. Any earlier player and
        // state for the id are released first, so a second call with the same id replaces the old
        // instance.
        if (!initialized) {
            Log.w("ExoPlayerManager", "ExoPlayerManager not initialized - initializing now")
            initialize(context)
        }
        releasePlayer(playerId)

        val tvOrLowEnd = isTvOrLowEnd(context)
        detectDeviceType(context)
        val firestick = isFirestick
        // Device class is checked before network. For example, a phone on EXCELLENT gets
        // EXCELLENT_NETWORK_BUFFER_CONFIG, while a TV on EXCELLENT gets FIRESTICK_BUFFER_CONFIG.
        // networkQuality is read only here, so later changes do not alter this player's buffer.
        val bufferConfig = when {
            tvOrLowEnd && networkQuality == NetworkQuality.POOR -> FIRESTICK_POOR_NETWORK_BUFFER_CONFIG
            tvOrLowEnd -> FIRESTICK_BUFFER_CONFIG
            networkQuality == NetworkQuality.POOR -> POOR_NETWORK_BUFFER_CONFIG
            networkQuality == NetworkQuality.EXCELLENT -> EXCELLENT_NETWORK_BUFFER_CONFIG
            else -> PHONE_BUFFER_CONFIG
        }
        // The retry policy follows the network only, whatever the device.
        val retryPolicy = if (networkQuality == NetworkQuality.POOR) POOR_NETWORK_RETRY_POLICY else DEFAULT_RETRY_POLICY
        bufferConfigs[playerId] = bufferConfig
        retryPolicies[playerId] = retryPolicy
        // Marked as VOD here. playWithAutoRetry or a reload can later flip it to live when the URL
        // looks live.
        liveFlags[playerId] = false

        Log.d("ExoPlayerManager", "🎬 Creating ELITE player: $playerId (cache=true, abr=true, live=false, network=$networkQuality, isTv=$tvOrLowEnd, isFirestick=$firestick)")
        Log.d("ExoPlayerManager", "[F19.4] Buffer config: min=${bufferConfig.minBufferMs}ms max=${bufferConfig.maxBufferMs}ms start=${bufferConfig.bufferForPlaybackMs}ms backBuffer=${bufferConfig.backBufferDurationMs}ms prioritizeTime=${bufferConfig.prioritizeTimeOverSizeThresholds}")

        val loadControl = createLoadControl(bufferConfig)
        // TV and low-end meters use a sliding window max weight of 1000 against 2000, so their
        // estimate leans more on recent samples.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context)
            .setResetOnNetworkTypeChange(true)
            .setSlidingWindowMaxWeight(if (tvOrLowEnd) 1000 else 2000)
            .build()
        bandwidthMeters[playerId] = bandwidthMeter

        val trackSelector = DefaultTrackSelector(context)
        // TV and low-end devices cap video at 1920x1920 and 4,000,000 bps, with audio offload off.
        // Phones use the 4096 limit and the default offload. Both allow up to 6 audio channels and
        // prefer English audio and text.
        val trackLog = if (tvOrLowEnd) {
            // Firestick: 320p→1080p cap, 4 Mbps bitrate cap, audio offload disabled
            trackSelector.setParameters(
                TrackSelectionParameters.Builder(context)
                    .setMinVideoSize(320, 320)
                    .setMaxVideoSize(1920, 1920)
                    .setMaxVideoBitrate(4_000_000)
                    .setForceHighestSupportedBitrate(false)
                    .setPreferredAudioLanguage("en")
                    .setPreferredTextLanguage("en")
                    .setAudioOffloadPreferences(
                        TrackSelectionParameters.AudioOffloadPreferences.Builder()
                            .setAudioOffloadMode(
                                TrackSelectionParameters.AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_DISABLED
                            )
                            .build()
                    )
                    .setMaxAudioChannelCount(6)
                    .setPreferredAudioMimeTypes(
                        MimeTypes.AUDIO_AAC,
                        MimeTypes.AUDIO_AC3,
                        MimeTypes.AUDIO_E_AC3,
                        MimeTypes.AUDIO_E_AC3_JOC,
                        MimeTypes.AUDIO_DTS,
                        MimeTypes.AUDIO_DTS_HD,
                        MimeTypes.AUDIO_DTS_X,
                    )
                    .build()
            )
            "[F19.4] Using FIRESTICK track parameters: maxRes=1920p maxBitrate=4000kbps"
        } else {
            trackSelector.setParameters(createPhoneTrackParameters(context))
            "[F19.4] Using PHONE track parameters: maxRes=4096p noBitrateCap"
        }
        Log.d("ExoPlayerManager", trackLog)
        trackSelectors[playerId] = trackSelector

        // This cached VOD factory also serves items set directly with setMediaItem, such as those
        // from playVodBasic.
        val dataSourceFactory = createDataSourceFactory(context, true, false)
        // These live settings apply only to live items handed over as MediaItems: no fixed target,
        // at most 30 s behind, and speed between 0.9 and 1.1.
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setLiveTargetOffsetMs(C.TIME_UNSET)
            .setLiveMinOffsetMs(0L)
            .setLiveMaxOffsetMs(30_000L)
            .setLiveMinSpeed(0.9f)
            .setLiveMaxSpeed(1.1f)

        // Decoder fallback lets a failing decoder setup retry with a lower-priority decoder. On
        // Firesticks, extension renderers are preferred over platform ones when present.
        val renderersFactory = DefaultRenderersFactory(context)
        renderersFactory.setEnableDecoderFallback(true)
        if (firestick) {
            renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
        }

        // Lazy preparation puts off preparing a source until it is needed. seekBack and
        // seekForward move 10 s.
        val player = ExoPlayer.Builder(context)
            .setRenderersFactory(renderersFactory)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(mediaSourceFactory)
            .setHandleAudioBecomingNoisy(true)
            .setPauseAtEndOfMediaItems(false)
            .setUseLazyPreparation(true)
            .setSeekBackIncrementMs(10_000L)
            .setSeekForwardIncrementMs(10_000L)
            .build()

        // Registered only once fully built, so an exception above leaves the id with no player.
        players[playerId] = player
        retryCounts[playerId] = AtomicInteger(0)
        Log.d("ExoPlayerManager", "VOD Player created (clean): $playerId with buffer: min=${bufferConfig.minBufferMs}ms, max=${bufferConfig.maxBufferMs}ms, start=${bufferConfig.bufferForPlaybackMs}ms")
        return player
    }

    /**
     * ELITE: Create a LIVE player — no disk cache, live buffer profile, self-healing callbacks.
     */
    fun createLivePlayer(playerId: String, context: Context, enableAbr: Boolean, bufferConfig: BufferConfig?): ExoPlayer {
        // Same on-demand initialization and same-id replacement as createVodPlayer.
        if (!initialized) {
            Log.w("ExoPlayerManager", "ExoPlayerManager not initialized - initializing now")
            initialize(context)
        }
        releasePlayer(playerId)

        // A BufferConfig from the caller overrides the device-chosen live profile. For example, a
        // Firestick with null gets FIRESTICK_LIVE_BUFFER_CONFIG: 3 to 5 s buffered and no back
        // buffer.
        val config = bufferConfig ?: selectLiveBufferConfig(context)
        bufferConfigs[playerId] = config
        retryPolicies[playerId] = LIVE_RETRY_POLICY
        liveFlags[playerId] = true

        val startMs = System.currentTimeMillis()
        Log.d("ExoPlayerManager", "🎬 Creating LIVE player: $playerId (cache=DISABLED, abr=$enableAbr, live=true, network=$networkQuality)")

        val loadControl = createLoadControl(config)
        // Fixed window weight of 2000 on every device.
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context)
            .setResetOnNetworkTypeChange(true)
            .setSlidingWindowMaxWeight(2000)
            .build()
        bandwidthMeters[playerId] = bandwidthMeter

        val trackSelector = DefaultTrackSelector(context)
        // Without ABR the selector keeps its default parameters.
        if (enableAbr) {
            trackSelector.setParameters(createPhoneTrackParameters(context))
        }

        // Live client with no-cache headers, never wrapped in a cache.
        val dataSourceFactory = createDataSourceFactory(context, false, true)
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setLiveTargetOffsetMs(C.TIME_UNSET)
            .setLiveMinOffsetMs(0L)
            .setLiveMaxOffsetMs(30_000L)
            .setLiveMinSpeed(0.9f)
            .setLiveMaxSpeed(1.1f)

        val renderersFactory = DefaultRenderersFactory(context).setEnableDecoderFallback(true)

        val player = ExoPlayer.Builder(context)
            .setRenderersFactory(renderersFactory)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .setTrackSelector(trackSelector)
            .setMediaSourceFactory(mediaSourceFactory)
            .setHandleAudioBecomingNoisy(true)
            .setPauseAtEndOfMediaItems(false)
            .setUseLazyPreparation(true)
            .setSeekBackIncrementMs(10_000L)
            .setSeekForwardIncrementMs(10_000L)
            .build()

        players[playerId] = player
        retryCounts[playerId] = AtomicInteger(0)

        // Register the player with the ABR hysteresis engine
        val abrState = ABRHysteresisEngine.PlayerABRState()
        abrState.isVod.set(true)
        ABRHysteresisEngine.engineStates[playerId] = abrState
        Log.d("ABRHysteresis", "Registered player: $playerId (vod=true)")
        Log.d("ExoPlayerManager", "[ABR_F19] Registered LIVE player $playerId with ABRHysteresisEngine")

        try {
            // Hands the self-healing engine lambdas bound to this player: read the position,
            // reload through seamlessStreamReload, flush live counters, and jump to the default
            // position. A wiring failure is logged, and the player is still returned.
            AdvancedSelfHealingEngine.wirePlayerCallbacks(
                { player.currentPosition },
                { seamlessStreamReload(playerId) },
                { flushLiveCounters(playerId) },
                { player.seekToDefaultPosition() },
                false
            )
            Log.d("ExoPlayerManager", "✅ Self-healing callbacks wired for LIVE player: $playerId")
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "Self-healing callback wiring failed for LIVE player $playerId: ${e.message}")
        }

        Log.d("ExoPlayerManager", "✅ LIVE Player created: $playerId | Manifest load: ${System.currentTimeMillis() - startMs}ms | Buffer: min=${config.minBufferMs}ms, max=${config.maxBufferMs}ms, start=${config.bufferForPlaybackMs}ms")
        return player
    }

    /**
     * Resets live retry, manifest and watchdog counters for a player.
     */
    private fun flushLiveCounters(playerId: String) {
        // The last error type is removed rather than zeroed.
        retryCounts[playerId]?.set(0)
        // Only counters that already exist are zeroed. Ids without an entry stay without one.
        manifestRetryCounters[playerId]?.set(0)
        watchdogCounters[playerId]?.set(0)
        lastErrorTypes.remove(playerId)
        Log.d("ExoPlayerManager", "[F25_LIVE_FIX] Live retry/manifest/watchdog counters flushed for $playerId")
    }

    /**
     * Activity name plus the current ms, for example 'PlayerActivity_1234'. Two calls in the same
     * millisecond give the same id.
     */
    fun createSessionId(activityName: String) = "${activityName}_${System.currentTimeMillis()}"

    /**
     * ELITE: Live channel switch — aggressive cleanup before a new stream.
     */
    @OptIn(UnstableApi::class)
    fun prepareForLiveChannelSwitch(player: ExoPlayer?) {
        if (player == null) {
            Log.w("ExoPlayerManager", "[LIVE_SWITCH] Cannot prepare null player")
            return
        }

        // Each step has its own try, so one failing step does not stop the rest. stop and
        // clearMediaItems drop the old timeline before the surface is detached. The final seek
        // leaves the player at the default position, ready for setMediaSource. The surface is not
        // reattached here.
        val startTime = System.currentTimeMillis()
        Log.d("ExoPlayerManager", "[LIVE_SWITCH] Aggressive cleanup starting for channel switch")

        // Step 1: Stop playback completely
        try {
            player.stop()
            Log.d("ExoPlayerManager", "[LIVE_SWITCH] Step 1: Player stopped")
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[LIVE_SWITCH] Error stopping player: ${e.message}")
        }

        // Step 2: Clear media items
        try {
            player.clearMediaItems()
            Log.d("ExoPlayerManager", "[LIVE_SWITCH] Step 2: Media items cleared")
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[LIVE_SWITCH] Error clearing media items: ${e.message}")
        }

        // Step 3: Clear video surface
        try {
            player.clearVideoSurface()
            Log.d("ExoPlayerManager", "[LIVE_SWITCH] Step 3: Video surface cleared for hard decoder flush")
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[LIVE_SWITCH] Error clearing video surface: ${e.message}")
        }

        // Step 4: Seek to default position
        try {
            player.seekToDefaultPosition()
            Log.d("ExoPlayerManager", "[LIVE_SWITCH] Step 4: Seek to default position")
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[LIVE_SWITCH] Error seeking to default: ${e.message}")
        }

        val duration = System.currentTimeMillis() - startTime
        Log.d("ExoPlayerManager", "[LIVE_SWITCH] ✅ Aggressive cleanup complete in ${duration}ms")
    }

    fun isLiveUrl(url: String?): Boolean {
        // Null or blank is never live.
        if (url.isNullOrBlank()) return false
        val lower = url.lowercase()

        val livePathMarkers = listOf(
            "/live/", "/live.", "live.php", "live.m3u8", "live.ts",
            "type=live", "stream_type=live",
            "/stream/live", "/iptv/",
            "/channel/", "/channels/",
            "/hls/live", "/dash/live",
            "ll-hls", "lhls",
            "_hls_msn=", "_hls_part=",
            "lowlatency", "low-latency"
        )

        // Substring matches on the whole lower-cased URL, query and host included.
        val liveMarker: String? = livePathMarkers.firstOrNull { marker -> lower.contains(marker) }

        if (liveMarker != null) {
            Log.d("ExoPlayerManager", "[LIVE_DETECT] LIVE (marker='$liveMarker') -> $url")
            return true
        }

        val definitePlaylistExtensions = lower.contains(".m3u8") || (lower.contains("m3u8") && !lower.contains(".mp3"))
        if (definitePlaylistExtensions) {
            val vodReason: String? = when {
                lower.contains("/movie/") || lower.contains("/series/") || lower.contains("/vod/") -> "Xtream movie/series/vod path"
                lower.contains("type=movie") || lower.contains("type=series") -> "Xtream type=movie/series query"
                lower.contains("stream_type=vod") || lower.contains("stream_type=movie") || lower.contains("stream_type=series") -> "Xtream stream_type=vod/movie/series"
                else -> null
            }
            if (vodReason != null) {
                Log.d("ExoPlayerManager", "[LIVE_DETECT] VOD (HLS m3u8 with VOD path marker) -> $url")
                return false
            }
            Log.d("ExoPlayerManager", "[LIVE_DETECT] LIVE (HLS m3u8, no VOD marker) -> $url")
            return true
        }

        // Any URL with both username= and password= that also contains 'live', 'channel' or '.ts'
        // anywhere is live. For example, '...?username=a&password=b&id=9.ts' is live.
        val xtreamCreds = lower.contains("username=") && lower.contains("password=")
        if (xtreamCreds && (lower.contains("live") || lower.contains("channel") || lower.contains(".ts"))) {
            Log.d("ExoPlayerManager", "[LIVE_DETECT] LIVE (Xtream creds + live hint) -> $url")
            return true
        }

        // Uses endsWith, unlike the checks above, so a query after '.ts' skips this rule. The hint
        // list includes the bare substring 'vod' and common CDN-style host prefixes.
        val rawTs = lower.endsWith(".ts")
        if (rawTs) {
            val hasVodHint = lower.contains("/movie/") || lower.contains("/series/") ||
                lower.contains("/vod/") || lower.contains("type=movie") ||
                lower.contains("type=series") || lower.contains("stream_type=vod") ||
                lower.contains("stream_type=movie") || lower.contains("stream_type=series") ||
                lower.contains("vod") || lower.contains("cdn.") ||
                lower.contains("storage.") || lower.contains("files.") ||
                lower.contains("media.") || lower.contains("scalecdn")
            if (!hasVodHint) {
                Log.d("ExoPlayerManager", "[LIVE_DETECT] LIVE (bare MPEG-TS, no CDN/VOD markers) -> $url")
                return true
            }
        }

        // Realtime schemes are live whatever their path. Later, isHttpUrl accepts only rtmp among
        // them.
        val realtimeProtocol = lower.startsWith("rtmp://") ||
            lower.startsWith("rtsp://") ||
            lower.startsWith("udp://") ||
            lower.startsWith("rtp://")

        if (realtimeProtocol) {
            Log.d("ExoPlayerManager", "[LIVE_DETECT] LIVE (realtime protocol) -> $url")
            return true
        }

        // Everything else is VOD, including mp4 and mkv files and unmarked DASH '.mpd' URLs.
        return false
    }

    /**
     * Starts playback. VOD URLs go through basic playback; live URLs (requested or detected)
     * go through the live pipeline with cache bypass and a buffering watchdog.
     */
    fun playWithAutoRetry(
        playerId: String,
        streamUrl: String,
        label: String? = null,
        resumeMs: Long = 0L,
        isLiveContent: Boolean = false,
        onStateChange: ((PlaybackState) -> Unit)? = null,
        onError: ((PlaybackException) -> Unit)? = null
    ) {
        // Reached for VOD only when the caller did not ask for live and the URL does not look
        // live. That path skips everything below: no watchdog and no self-healing notice.
        if (!isLiveContent && !isLiveUrl(streamUrl)) {
            Log.d("ExoPlayerManager", "[VOD_CLEAN] playWithAutoRetry called for VOD — redirecting to basic ExoPlayer playback")
            playVodBasic(playerId, streamUrl, resumeMs, onStateChange, onError)
            return
        }

        val urlIsLive = isLiveUrl(streamUrl)
        // A live-looking URL upgrades a call made with isLiveContent=false, and the live flag is
        // written at once.
        val effectiveLive = if (urlIsLive && !isLiveContent) {
            Log.w("ExoPlayerManager", "[LIVE_GUARD] ⚠️ Live URL on VOD pipeline entry — auto-rerouting to LIVE | playerId=$playerId url=$streamUrl")
            Log.w("ExoPlayerManager", "[LIVE_GUARD]    Caller should migrate to ExoPlayerManager.createLivePlayer() + playWithAutoRetry(isLiveContent=true).")
            liveFlags[playerId] = true
            true
        } else {
            isLiveContent
        }
        Log.d(
            "ExoPlayerManager",
            "[LIVE_PIPELINE] playerId=$playerId liveDetected=$urlIsLive requestedLive=$isLiveContent effectiveLive=$effectiveLive cacheBypass=$effectiveLive dataSource=${
                if (effectiveLive) "OkHttp/DefaultDataSource(NO_CACHE)" else "CacheDataSource(VOD)"
            } bufferProfile=${if (effectiveLive) "F25_LIVE_DEVICE_SELECTED" else "VOD/ADAPTIVE"}"
        )

        // These checks come after the live flag may already be set. Each failure reports ERROR
        // through onStateChange only, never through onError.
        val player = players[playerId]
        if (player == null) {
            Log.e("ExoPlayerManager", "[STABILITY] Player not found: $playerId")
            onStateChange?.invoke(PlaybackState.ERROR)
            return
        }
        if (!isHttpUrl(streamUrl)) {
            Log.e("ExoPlayerManager", "[STABILITY] Invalid or null stream URL for player: $playerId")
            onStateChange?.invoke(PlaybackState.ERROR)
            return
        }
        val context = appContext
        if (context == null) {
            Log.e("ExoPlayerManager", "[STABILITY] AppContext is null - cannot start playback")
            onStateChange?.invoke(PlaybackState.ERROR)
            return
        }

        // State is recorded before the source is built, so a later reload or network replay uses
        // this URL and position.
        playerStreamUrls[playerId] = streamUrl
        resumePositions[playerId] = resumeMs
        liveFlags[playerId] = effectiveLive
        if (effectiveLive) {
            // A live start tears down the old stream, zeroes the live counters and stops the old
            // watchdog before anything new is attached.
            prepareForLiveChannelSwitch(player)
            flushLiveCounters(playerId)
            cancelLiveBufferingWatchdog(playerId)
        }
        // Cancels any earlier job and resets the retry count, so the budget starts over for this
        // URL.
        playbackJobs[playerId]?.cancel()
        retryCounts[playerId]?.set(0)
        lastErrorTypes.remove(playerId)
        lastPlaybackStartMs.set(System.currentTimeMillis())

        val mediaSource = if (effectiveLive) createLiveMediaSource(context, streamUrl) else createVodMediaSource(context, streamUrl)
        val errorCount = AtomicInteger(0)
        val listener = ElitePlayerListener(effectiveLive, playerId, streamUrl, label ?: "", onStateChange, onError, resumeMs, errorCount)
        // The stored listener is removed before the new one is added, so only one manager listener
        // stays on the player across restarts.
        playerListeners[playerId]?.let { player.removeListener(it) }
        player.addListener(listener)
        playerListeners[playerId] = listener

        // The order is: source, prepare, position, then playWhenReady. Live playback starts at the
        // default position.
        player.setMediaSource(mediaSource)
        player.prepare()
        if (resumeMs > 0L && !effectiveLive) {
            player.seekTo(resumeMs)
        } else if (effectiveLive) {
            player.seekToDefaultPosition()
        }
        player.playWhenReady = true

        if (effectiveLive) {
            // The watchdog starts after prepare, so its first check comes 5 s into loading.
            startLiveBufferingWatchdog(playerId, streamUrl, label, onStateChange, onError)
        }

        try {
            // Tells the self-healing engine the kind of stream as "live" or "vod". A failure here
            // is only logged.
            AdvancedSelfHealingEngine.onPlaybackStarted(streamUrl, if (effectiveLive) "live" else "vod", playerId, label ?: "")
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "Self-healing onPlaybackStarted failed: ${e.message}")
        }
        Log.d("ExoPlayerManager", "▶️ ELITE Playback started: $playerId, Resume: ${resumeMs}ms, Live: $effectiveLive")
    }

    /**
     * VOD: plain ExoPlayer playback with a MediaItem, no live pipeline.
     */
    private fun playVodBasic(
        playerId: String,
        streamUrl: String,
        resumeMs: Long,
        onStateChange: ((PlaybackState) -> Unit)?,
        onError: ((PlaybackException) -> Unit)?
    ) {
        Log.d("ExoPlayerManager", "[VOD_CLEAN] Basic playback: playerId=$playerId url=$streamUrl resume=${resumeMs}ms")
        val player = players[playerId]
        if (player == null) {
            Log.e("ExoPlayerManager", "[VOD_CLEAN] Player not found: $playerId")
            onStateChange?.invoke(PlaybackState.ERROR)
            return
        }
        if (appContext == null) {
            Log.e("ExoPlayerManager", "[VOD_CLEAN] AppContext is null")
            onStateChange?.invoke(PlaybackState.ERROR)
            return
        }
        if (!isHttpUrl(streamUrl)) {
            Log.e("ExoPlayerManager", "[VOD_CLEAN] Invalid stream URL for player: $playerId")
            onStateChange?.invoke(PlaybackState.ERROR)
            return
        }

        // liveFlags is forced to false, so any running watchdog stops at its next check. A later
        // seamlessStreamReload stays on VOD unless the URL itself looks live.
        playerStreamUrls[playerId] = streamUrl
        resumePositions[playerId] = resumeMs
        liveFlags[playerId] = false

        // There is no watchdog and no retry on this path.
        val listener = PlayVodBasicListener(playerId, onStateChange, onError)
        playerListeners[playerId]?.let { player.removeListener(it) }
        player.addListener(listener)
        playerListeners[playerId] = listener

        // setMediaItem goes through the player's own media source factory, which for VOD players
        // is the cached factory set at creation.
        val mediaItem = buildMediaItem(streamUrl)
        player.setMediaItem(mediaItem)
        player.prepare()
        // The seek comes after prepare. A resume position of 0 plays from the start.
        if (resumeMs > 0L) {
            player.seekTo(resumeMs)
        }
        player.playWhenReady = true
        Log.d("ExoPlayerManager", "[VOD_CLEAN] Playback started: $playerId with MIME: ${mediaItem.mediaMetadata?.toString()?.take(50)}")
    }

    /**
     * Listener for the live/VOD pipeline: classifies and reports playback errors.
     */
    private fun createElitePlayerListener(
        isLive: Boolean,
        playerId: String,
        streamUrl: String,
        label: String?,
        onStateChange: ((PlaybackState) -> Unit)?,
        onError: ((PlaybackException) -> Unit)?,
        resumeMs: Long,
        errorCount: AtomicInteger
    ): Player.Listener = object : Player.Listener {
        // Each error raises the shared errorCount, which is used only in the log, then reports
        // ERROR and the raw exception. No retry or reload happens here.
        override fun onPlayerError(error: PlaybackException) {
            val errorType = classifyError(error)
            Log.e(
                "ExoPlayerManager",
                "Playback error #${errorCount.incrementAndGet()} for $playerId (${label ?: streamUrl}, live=$isLive, resume=${resumeMs}ms): $errorType",
                error
            )
            onStateChange?.invoke(PlaybackState.ERROR)
            onError?.invoke(error)
        }
    }

    /**
     * Reloads the current stream of a player; promotes to the live pipeline when the URL is live.
     */
    fun seamlessStreamReload(playerId: String) {
        // Needs both a tracked player and a stored URL, otherwise nothing happens. Live means the
        // stored flag or the URL test, and a URL found live also updates the stored flag for later
        // calls.
        if (players[playerId] == null) return
        val streamUrl = playerStreamUrls[playerId] ?: return
        val resumeMs = resumePositions[playerId] ?: 0L
        val storedLive = liveFlags[playerId] ?: false
        val urlIsLive = isLiveUrl(streamUrl)
        val effectiveLive = storedLive || urlIsLive
        if (urlIsLive && !storedLive) {
            Log.w("ExoPlayerManager", "[LIVE_RELOAD] ⚠️ Live URL detected in seamlessStreamReload with stale isLive=false — promoting to LIVE pipeline. url=$streamUrl")
            liveFlags[playerId] = true
        }
        Log.d("ExoPlayerManager", "[LIVE_RELOAD] seamlessStreamReload: playerId=$playerId storedLive=$storedLive urlIsLive=$urlIsLive effectiveLive=$effectiveLive")

        // With a registered handler, the handler is called with the URL on an IO thread, and the
        // reload follows on the main thread after it returns. Without one, the reload runs at once
        // on the caller's thread. A handler that throws skips the reload.
        val reloadHandler = reloadHandlers[playerId]
        if (reloadHandler != null) {
            managerScope.launch(Dispatchers.IO) {
                reloadHandler(streamUrl)
                withContext(Dispatchers.Main) {
                    performStreamReload(resumeMs, playerId, streamUrl, effectiveLive)
                }
            }
        } else {
            performStreamReload(resumeMs, playerId, streamUrl, effectiveLive)
        }
    }

    /**
     * Rebuilds a player's source from scratch. Live: a new cache-busting source, the old stream
     * torn down, start at the default position, then counters flushed and the watchdog restarted.
     * VOD: the current position, or resumeMs, is kept, hooks run around stop and clearMediaItems,
     * and playback resumes there.
     */
    fun performStreamReload(resumeMs: Long, playerId: String, streamUrl: String, isLive: Boolean) {
        val player = players[playerId] ?: return
        val urlIsLive = isLiveUrl(streamUrl)
        val effectiveLive = isLive || urlIsLive
        if (urlIsLive && !isLive) {
            Log.w("ExoPlayerManager", "[LIVE_RELOAD] ⚠️ Live URL detected in performStreamReload with stale isLive=false. url=$streamUrl")
        }
        Log.d("ExoPlayerManager", "[LIVE_RELOAD] performStreamReload: playerId=$playerId storedLive=$isLive urlIsLive=$urlIsLive effectiveLive=$effectiveLive")
        Log.d("ExoPlayerManager", "🔄 ELITE Seamless stream reload for $playerId (effectiveLive=$effectiveLive)")
        if (effectiveLive) {
            evictIdleConnections()
        }
        // Returns without touching the player once the manager has been shut down.
        val context = appContext ?: return

        // The source is built before the old stream is stopped, so an exception while building it
        // leaves current playback running.
        val mediaSource: MediaSource = if (effectiveLive) {
            createLiveMediaSource(context, streamUrl)
        } else {
            val mediaItem = createMediaItem(streamUrl)
            // The VOD reload uses a new cached factory and a MediaItem without its fragment.
            DefaultMediaSourceFactory(createDataSourceFactory(context, true, false)).createMediaSource(mediaItem)
        }

        try {
            val position: Long
            if (effectiveLive) {
                Log.d("ExoPlayerManager", "[LIVE_RELOAD] Executing prepareForLiveChannelSwitch before live reload")
                prepareForLiveChannelSwitch(player)
                Log.d("ExoPlayerManager", "[LIVE_RELOAD] stop+clearMediaItems+clearVideoSurface+seekToDefault DONE")
                position = 0L
            } else {
                // Prefers the player's position and stores it back. For example, position 0 with
                // resumeMs=90,000 resumes at 90 s, while 0 and 0 start from the beginning.
                val currentPosition = player.currentPosition
                position = if (currentPosition > 0L) {
                    resumePositions[playerId] = currentPosition
                    currentPosition
                } else if (resumeMs > 0L) {
                    resumeMs
                } else {
                    0L
                }
            }

            if (!effectiveLive) {
                reloadPreHooks[playerId]?.invoke()
                player.stop()
                player.clearMediaItems()
            }

            player.setMediaSource(mediaSource)
            player.prepare()
            if (!effectiveLive && position > 0L) {
                player.seekTo(position)
            } else if (effectiveLive) {
                player.seekToDefaultPosition()
            }
            player.playWhenReady = true

            // Counters are flushed after the new source is set. The watchdog restarts without
            // label or callbacks, so its later failures are only logged.
            if (effectiveLive) {
                flushLiveCounters(playerId)
                startLiveBufferingWatchdog(playerId, streamUrl, null, null, null)
            }
            if (!effectiveLive) {
                reloadPostHooks[playerId]?.invoke()
            }

            Log.d("ExoPlayerManager", "✅ ELITE Seamless reload complete for $playerId, position: ${position}ms (live=$effectiveLive)")
            Log.d("ExoPlayerManager", "[LIVE_RELOAD] cacheBypass=$effectiveLive freshManifest=$effectiveLive noStaleTimeline=$effectiveLive")
        } catch (e: Exception) {
            // Exceptions after the source is built are only logged, and callers get no signal.
            Log.e("ExoPlayerManager", "❌ ELITE Error during seamless reload: ${e.message}", e)
        }
    }

    /**
     * ELITE: Performance metrics collection
     */
    data class PerformanceMetrics(
        val totalRebuffers: Int,
        val totalSeeks: Int,
        val cacheHitRate: Double,
        val segmentReuseCount: Int,
        val networkQuality: NetworkQuality,
        val currentBandwidthKbps: Int
    )

    /**
     * ELITE: Cache statistics
     */
    data class CacheStats(
        val hits: Int,
        val misses: Int,
        val hitRate: Double,
        val cacheSize: Long,
        val segmentReuseCount: Int
    )

    /**
     * ELITE ENTERPRISE CLEANUP
     */
    @Synchronized
    fun shutdown() {
        /**
         * The scope's jobs are cancelled first so watchdog and network jobs stop touching players while
         * they are released. initialized is reset last, so initialize can run again.
         */
        Log.d("ExoPlayerManager", "🛑 Shutting down ELITE ExoPlayerManager")

        // Cancel all background coroutines
        managerScope.coroutineContext.cancelChildren()

        // Release all players
        releaseAllPlayers()

        // Unregister network callback
        try {
            // Unregistering this instance stops onAvailable from replaying playbacks after the
            // players are gone. An unregister failure does not stop the rest of the teardown.
            networkCallback?.let {
                connectivityManager?.unregisterNetworkCallback(it)
            }
        } catch (e: Exception) {
            Log.e("ExoPlayerManager", "Error unregistering network callback", e)
        }

        // Release caches
        try {
            // Caches are released after the players, so no player is still reading from them.
            videoCache?.release()
            liveCache?.release()
        } catch (e: Exception) {
            Log.e("ExoPlayerManager", "Error releasing cache", e)
        }

        videoCache = null
        liveCache = null

        // Evict connection pools
        liveHttpClient?.connectionPool?.evictAll()
        /**
         * With the clients nulled, createDataSourceFactory builds fallback clients if it is used
         * before the next initialize.
         */
        liveHttpClient = null
        vodHttpClient?.connectionPool?.evictAll()
        vodHttpClient = null

        // Clear maps
        bandwidthMeters.clear()
        playbackJobs.clear()
        retryCounts.clear()
        playerListeners.clear()
        playerStreamUrls.clear()
        resumePositions.clear()
        retryPolicies.clear()
        bufferConfigs.clear()
        lastErrorTypes.clear()
        liveFlags.clear()
        preloadedSources.clear()

        // Reset state
        connectivityManager = null
        networkCallback = null
        synchronized(stateLock) { pendingPlaybacks.clear() }
        /**
         * The device detection flags are kept, so the next initialize reuses them without
         * detecting again.
         */
        initialized = false
        appContext = null
    }

    /**
     * Handles a manual user-initiated retry for a given player.
     * Resolves a fresh URL or falls back to the provided cached URL,
     * then prepares media on the main thread.
     */
    suspend fun retryPlayback(
        resolver: suspend () -> String?,
        fallbackUrl: String,
        playerId: String,
        live: Boolean
    ) {
        // Resolve best URL (fresh from resolver, or fallback to cached)
        val bestUrl = try {
            // A null or blank result falls back to fallbackUrl, and so does any Throwable from the
            // resolver.
            val resolved = resolver.invoke()
            if (!resolved.isNullOrBlank()) resolved else fallbackUrl
        } catch (e: Throwable) {
            Log.w("ExoPlayerManager", "Stream URL resolver threw on manual retry: ${e.message}")
            fallbackUrl
        }
        // The stored URL changes only when resolution gave a different URL, so later reloads use
        // the fresh one.
        if (bestUrl != fallbackUrl) {
            playerStreamUrls[playerId] = bestUrl
        }

        // Prepare media on the main thread
        withContext<Unit>(Dispatchers.Main) {
            // Does nothing if the player or the app context is gone by the time the main thread
            // runs this block.
            val player = players[playerId] ?: return@withContext
            val context = appContext ?: return@withContext
            val urlIsLive = isLiveUrl(bestUrl)
            val effectiveLive = live || urlIsLive
            if (urlIsLive && !live) {
                Log.w("ExoPlayerManager", "[LIVE_RETRY] ⚠️ Live URL detected in manual retry — promoting to LIVE pipeline. url=$bestUrl")
            }
            Log.d("ExoPlayerManager", "[LIVE_RETRY] performManualRetry: playerId=$playerId storedLive=$live urlIsLive=$urlIsLive effectiveLive=$effectiveLive url=$bestUrl")
            if (effectiveLive) evictIdleConnections()
            // The source is built outside the try, so a failure here reaches the caller of this
            // suspend function.
            val newSource = if (effectiveLive) createLiveMediaSource(context, bestUrl)
                             else {
                                 val mediaItem = createMediaItem(bestUrl)
                                 DefaultMediaSourceFactory(createDataSourceFactory(context, enableCache = true, isLive = false)).createMediaSource(mediaItem)
                             }
            try {
                val currentPos = if (effectiveLive) {
                    Log.d("ExoPlayerManager", "[LIVE_RETRY] Executing prepareForLiveChannelSwitch before live retry")
                    prepareForLiveChannelSwitch(player)
                    0L
                } else {
                    // Fall back to the stored resume position when the player has none, and remember the result
                    var pos = player.currentPosition
                    // Falls back from the player's position, if positive, to the stored resume
                    // position, then to 0. For example, 0 with 45,000 stored seeks to 45 s and
                    // stores 45,000 again.
                    val storedPos = resumePositions[playerId] ?: 0L
                    if (pos <= 0L) pos = if (storedPos > 0L) storedPos else 0L
                    if (pos > 0L) resumePositions[playerId] = pos
                    pos
                }
                if (!effectiveLive) {
                    player.stop(); player.clearMediaItems()
                }
                player.setMediaSource(newSource)
                player.prepare()
                if (currentPos > 0 && !effectiveLive) player.seekTo(currentPos) else if (effectiveLive) player.seekToDefaultPosition()
                player.playWhenReady = true
                Log.d("ExoPlayerManager", "[LIVE_RETRY] ✅ Retry media prepared: playerId=$playerId live=$effectiveLive")
            } catch (e: Exception) { Log.e("ExoPlayerManager", "Error during manual retry: ${e.message}", e) }
        }
    }

    /**
     * Reloads the stream with a fresh signed URL, keeping the given playback position.
     */
    suspend fun seamlessStreamReload(
        resolver: suspend () -> String?,
        fallbackUrl: String,
        playerId: String,
        position: Long,
        live: Boolean
    ) {
        // Resolve fresh signed URL
        val freshUrl: String = try {
            // Same resolver fallback rules as retryPlayback.
            val resolved = resolver.invoke()
            if (!resolved.isNullOrBlank()) resolved else fallbackUrl
        } catch (e: Throwable) {
            Log.w("ExoPlayerManager", "Stream URL resolver threw — falling back to cached URL: ${e.message}")
            fallbackUrl
        }

        // Keep cache fresh
        if (freshUrl != fallbackUrl) {
            Log.d("ExoPlayerManager", "🔑 Got fresh signed URL for $playerId")
            playerStreamUrls[playerId] = freshUrl
        }

        // position is used only as the VOD fallback when the player reports 0. Live reloads ignore
        // it and start at the default position.
        withContext(Dispatchers.Main) {
            performStreamReload(position, playerId, freshUrl, live)
        }
    }

    /**
     * Resolves a fresh URL for a player using the registered reload handler.
     * Returns null if no handler is registered or resolution fails.
     */
    suspend fun resolveFreshUrl(playerId: String): String? {
        // also returns its receiver, so the result is the stored URL after the handler has been
        // called with it. The result is null when there is no handler or no stored URL, or when
        // the handler throws.
        return try {
            reloadHandlers[playerId]?.let { playerStreamUrls[playerId]?.also(it) }
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[F25_LIVE_FIX] Live watchdog fresh URL resolver failed for $playerId: ${e.message}")
            null
        }
    }
}

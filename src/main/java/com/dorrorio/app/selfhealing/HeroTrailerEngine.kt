package com.dorrorio.app.selfhealing

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * HeroTrailerEngine
 *
 * Singleton ExoPlayer engine for hero trailer / cinematic preview with:
 *  - Safe lifecycle tied to the host view's lifecycle owner
 *  - Pause when the host is paused or the view scrolls out of sight
 *  - Muted playback by default
 *  - Delayed start (waits for image ready before initializing)
 *  - Release on severe performance degradation
 *  - Resource cleanup on destruction
 *  - Buffering configuration tuned for cinematic preview
 */
@UnstableApi
class HeroTrailerEngine private constructor(
    private val appContext: Context
) : LifecycleObserver {

    companion object {
        private const val TAG = "HeroTrailerEngine"
        private const val DEFAULT_START_DELAY_MS = 800L
        private const val HERO_MIN_BUFFER_MS = 5_000
        private const val HERO_MAX_BUFFER_MS = 15_000
        private const val HERO_PLAYBACK_BUFFER_MS = 2_500
        private const val HERO_REBUFFER_MS = 3_500

        @Volatile
        private var INSTANCE: HeroTrailerEngine? = null
        fun getInstance(context: Context): HeroTrailerEngine {
            return INSTANCE ?: synchronized(this) {
                // Double-checked locking on the volatile INSTANCE; only the application context is
                // kept, so no Activity is held by the singleton.
                INSTANCE ?: HeroTrailerEngine(context.applicationContext).also { INSTANCE = it }
            }
        }
    }

    /**
     * Self-heal: if a hero trailer fails (network drop, decoder error,
     * codec glitch), automatically reinitialize up to [MAX_REINIT_ATTEMPTS]
     * times with backoff.
     */
    private val reinitAttempts = AtomicInteger(0)
    private val MAX_REINIT_ATTEMPTS = 3
    private val REINIT_BACKOFF_MS = 1_500L
    private val reinitHandler = Handler(Looper.getMainLooper())
    private var pendingReinitRunnable: Runnable? = null

    data class Config(
        val startDelayMs: Long = DEFAULT_START_DELAY_MS,
        val muted: Boolean = true,
        val loop: Boolean = false,
        val autoRelease: Boolean = true,
        val visibilityThreshold: Float = 0.6f   // 60% visible to keep playing
    )

    private var player: ExoPlayer? = null
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private val mainHandler = Handler(Looper.getMainLooper())
    private val isImageReady = AtomicBoolean(false)
    private val isAttached = AtomicBoolean(false)
    private val isPaused = AtomicBoolean(false)
    private var scheduledStartJob: Job? = null
    private val currentUrl = AtomicReference<String?>(null)
    private val currentConfig = AtomicReference(Config())
    private var watchedView: View? = null
    private var visibilityListener: ViewTreeObserver.OnScrollChangedListener? = null
    private var hostOwner: LifecycleOwner? = null

    /**
     * Watch ExoPlayer error events. When a hard playback error fires
     * (network/codec/decoder), tear down and reinit the player after a
     * backoff. Caps at [MAX_REINIT_ATTEMPTS] to avoid infinite reinit
     * storms on a persistently broken media URL.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlayerError(error: PlaybackException) {
            Log.w(TAG, "Hero player error: ${error.errorCodeName}", error)
            // Capture the URL but defer reinit work to the main handler so
            // we never re-enter ExoPlayer state transitions inside the
            // listener callback.
            val url = currentUrl.get()
            val attempt = reinitAttempts.incrementAndGet()
            // Release is posted to the main handler before the reinit runnable is posted with a
            // delay, so the failed player is torn down before any new one is built.
            safeRelease()
            // The counter is only reset by a rendered first frame, so once it passes
            // MAX_REINIT_ATTEMPTS every later error gives up here.
            if (url == null || attempt > MAX_REINIT_ATTEMPTS) {
                Log.w(TAG, "Hero trailer reinit budget exhausted (${attempt} attempts) - giving up")
                return
            }
            Log.i(TAG, "Scheduling hero trailer reinit attempt $attempt/$MAX_REINIT_ATTEMPTS in ${REINIT_BACKOFF_MS}ms")
            pendingReinitRunnable?.let { reinitHandler.removeCallbacks(it) }
            pendingReinitRunnable = Runnable {
                pendingReinitRunnable = null
                // release() clears currentUrl and isAttached, and prepare() with another URL
                // replaces it, so a reinit that fires after either does nothing.
                if (currentUrl.get() == url && isAttached.get()) {
                    try {
                        // Clear the ready flag so markImageReady() schedules a fresh start
                        isImageReady.set(false)
                        markImageReady()
                    } catch (t: Throwable) {
                        Log.w("SelfHealing", "Self-healing recovery: non-critical failure", t)
                    }
                }
            }.also { r -> reinitHandler.postDelayed(r, REINIT_BACKOFF_MS * attempt) }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                Player.STATE_READY -> {
                    Log.d(TAG, "Hero player ready")
                }
                Player.STATE_ENDED -> {
                    Log.d(TAG, "Hero trailer ended")
                    // With REPEAT_MODE_ALL set at init, ENDED is not normally reached; this
                    // restarts playback if it is.
                    if (currentConfig.get().loop) {
                        safeSeek(0L)
                        safePlay()
                    }
                }
            }
        }

        override fun onRenderedFirstFrame() {
            // Reset retry counter on the first successfully rendered frame
            // so a transient blip during a long healthy session doesn't
            // count against the lifetime budget.
            reinitAttempts.set(0)
        }
    }

    /**
     * Called when the image is ready to display.
     * This signals the engine to begin the delayed initialization sequence.
     */
    fun markImageReady() {
        // getAndSet makes repeated calls a no-op until the flag is cleared by prepare(), a reinit
        // or release().
        if (isImageReady.getAndSet(true)) return
        if (!isAttached.get()) return
        val config = currentConfig.get()
        Log.d(TAG, "Image ready - scheduling video init in ${config.startDelayMs}ms")
        // Only one delayed start may be pending; a newer request replaces the older one.
        scheduledStartJob?.cancel()
        scheduledStartJob = scope.launch {
            delay(config.startDelayMs)
            // The governor and the attach state are checked after the delay, so they reflect
            // conditions at start time, not at request time.
            if (!PerformanceGovernor.shouldPlayHeroTrailer()) {
                Log.d(TAG, "PerformanceGovernor says skip hero trailer")
                return@launch
            }
            // release() during the delay detaches the engine; starting now would build a player
            // with no owner.
            if (!isAttached.get()) return@launch
            initializePlayerAndStart()
        }
    }
    /**
     * Attach visibility monitoring to the host view so the player can auto-pause
     * when the hero scrolls out of view in a RecyclerView.
     */
    private fun attachVisibilityMonitor(view: View) {
        // Drop any listener on a previously watched view so only one scroll listener is ever
        // registered.
        detachVisibilityMonitor()
        watchedView = view
        visibilityListener = ViewTreeObserver.OnScrollChangedListener {
            onVisibilityChanged(isViewVisible(view))
        }
        try {
            view.viewTreeObserver.addOnScrollChangedListener(visibilityListener)
        } catch (t: Throwable) {
            Log.w(TAG, "attachVisibilityMonitor: failed", t)
        }
    }
    private fun detachVisibilityMonitor() {
        val view = watchedView
        val listener = visibilityListener
        if (view != null && listener != null) {
            runCatching { view.viewTreeObserver.removeOnScrollChangedListener(listener) }.onFailure {
                Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it)
            }
        }
        watchedView = null
        visibilityListener = null
    }

    private fun initializePlayerAndStart() {
        val url = currentUrl.get() ?: return
        // release() clears the view; without one there is nowhere to render, so no player is
        // built.
        val view = currentPlayerView ?: return
        try {
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    HERO_MIN_BUFFER_MS,
                    HERO_MAX_BUFFER_MS,
                    HERO_PLAYBACK_BUFFER_MS,
                    HERO_REBUFFER_MS
                )
                .setPrioritizeTimeOverSizeThresholds(true)
                .build()
            val p = ExoPlayer.Builder(appContext)
                .setLoadControl(loadControl)
                .build()
            p.volume = if (currentConfig.get().muted) 0f else 1f
            p.repeatMode = if (currentConfig.get().loop)
                Player.REPEAT_MODE_ALL
            else
                Player.REPEAT_MODE_OFF
            p.addListener(playerListener)
            // The old player is released only after the new one is built and configured, then
            // replaced.
            safeReleaseInternal()
            player = p
            view.setPlayer(p)
            val mediaItem = MediaItem.fromUri(Uri.parse(url))
            p.setMediaItem(mediaItem)
            p.prepare()
            // A paused or mostly hidden hero is prepared but held; onVisibilityChanged() or
            // safeResume() starts it later.
            if (!isPaused.get() && isViewVisible(view)) {
                p.playWhenReady = true
            }
            Log.d(TAG, "Hero player initialized and prepared")
        } catch (t: Throwable) {
            Log.e(TAG, "initializePlayerAndStart failed", t)
            safeRelease()
        }
    }
    private fun isViewVisible(view: View): Boolean {
        if (!view.isShown) return false
        val threshold = currentConfig.get().visibilityThreshold
        val rect = Rect()
        val visible = view.getGlobalVisibleRect(rect)
        if (!visible) return false
        // Longs keep the area products from overflowing Int. Example: a 1080x600 view with
        // 1080x300 on screen gives 0.5, below the 0.6 default, so it counts as hidden.
        val visibleArea = rect.width().toLong() * rect.height().toLong()
        val totalArea = view.width.toLong() * view.height.toLong()
        // A view not yet laid out has zero area; treat it as hidden rather than divide by zero.
        if (totalArea <= 0) return false
        return (visibleArea.toFloat() / totalArea) >= threshold
    }
    private fun onVisibilityChanged(visible: Boolean) {
        val p = player ?: return
        try {
            // An explicit pause wins over visibility; scrolling back into view does not restart a
            // paused trailer.
            if (visible && !isPaused.get()) {
                if (!p.isPlaying) p.playWhenReady = true
            } else {
                if (p.playWhenReady) p.playWhenReady = false
            }
        } catch (t: Throwable) {
            Log.w(TAG, "onVisibilityChanged: failed", t)
        }
    }
    /**
     * Pause the hero trailer.
     */
    fun pause() {
        // The flag changes at once so visibility checks honour it; the player itself is only
        // touched on the main thread.
        isPaused.set(true)
        mainHandler.post { safePause() }
    }
    /**
     * Resume playback if previously paused.
     */
    fun resume() {
        isPaused.set(false)
        mainHandler.post { safeResume() }
    }
    /**
     * Attach the hero engine to a view (typically the backdrop or preview area).
     * This starts monitoring visibility and prepares the delayed initialization.
     */
    fun prepare(
        playerView: PlayerView,
        url: String,
        config: Config = Config()
    ) {
        if (url.isBlank()) {
            Log.w(TAG, "prepare: blank URL, ignoring")
            return
        }
        // State is applied when the main dispatcher runs this block, not before prepare() returns.
        scope.launch {
            try {
                currentPlayerView = playerView
                currentUrl.set(url)
                currentConfig.set(config)
                // Reset so the markImageReady() that follows for this URL schedules a fresh start.
                isImageReady.set(false)
                isAttached.set(true)
                Log.d(TAG, "Hero prepared for URL (waiting for image ready): $url")
                attachVisibilityMonitor(playerView)
                // Attach lifecycle observer to host activity
                val owner = playerView.context as? LifecycleOwner
                if (owner !== hostOwner) {
                    hostOwner?.lifecycle?.removeObserver(this@HeroTrailerEngine)
                    hostOwner = owner
                }
                owner?.lifecycle?.addObserver(this@HeroTrailerEngine)
            } catch (t: Throwable) {
                Log.e(TAG, "prepare failed", t)
            }
        }
    }
    /**
     * Call when the host (Activity/Fragment) is destroyed.
     */
    fun release() {
        scope.launch {
            detachVisibilityMonitor()
            // Cancel the pending reinit and the delayed start before clearing flags, so neither
            // can build a player after teardown.
            pendingReinitRunnable?.let { reinitHandler.removeCallbacks(it) }
            pendingReinitRunnable = null
            scheduledStartJob?.cancel()
            scheduledStartJob = null
            isAttached.set(false)
            isImageReady.set(false)
            isPaused.set(false)
            currentUrl.set(null)
            safeReleaseInternal()
            currentPlayerView = null
            hostOwner?.lifecycle?.removeObserver(this@HeroTrailerEngine)
            hostOwner = null
        }
    }
    // ── Lifecycle observer bindings ─────────────────────────────────────
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onHostResume() { resume() }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onHostPause() { pause() }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onHostDestroy() { if (currentConfig.get().autoRelease) release() }
    /**
     * Called when the device is under stress. Pauses trailer or releases
     * entirely.
     */
    fun onPerformanceDegraded(severe: Boolean) {
        if (severe) {
            Log.w(TAG, "Severe performance degradation - releasing hero trailer")
            // After a severe release, isAttached is false, so resume() will not rebuild the
            // player; prepare() must be called again.
            release()
        } else {
            pause()
        }
    }
    // ── Internal helpers ────────────────────────────────────────────────
    private var currentPlayerView: PlayerView? = null
    private fun safePlay() = runCatching { player?.playWhenReady = true }.onFailure {
        Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it)
    }
    private fun safePause() = runCatching { player?.playWhenReady = false }.onFailure {
        Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it)
    }
    private fun safeResume() {
        val view = currentPlayerView
        if (view == null) return
        val p = player
        if (p != null && isViewVisible(view)) {
            runCatching { p.playWhenReady = true }.onFailure {
                Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it)
            }
        } else if (p == null && isImageReady.get() && isAttached.get()) {
            // The player was released earlier (e.g. after a playback error)
            // — re-initialize so the hero trailer keeps playing on resume.
            initializePlayerAndStart()
        }
    }
    private fun safeSeek(ms: Long) = runCatching { player?.seekTo(ms) }.onFailure {
        Log.w("SelfHealing", "Self-healing recovery: non-critical failure", it)
    }
    /**
     * Posted so release runs on the main thread and never inside a player callback.
     */
    private fun safeRelease() = mainHandler.post { safeReleaseInternal() }
    private fun safeReleaseInternal() {
        runCatching {
            player?.removeListener(playerListener)
            player?.stop()
            player?.release()
        }.onFailure { Log.w(TAG, "safeReleaseInternal: failed", it) }
        // Cleared even when release threw, so later calls never reuse a half-released player.
        player = null
    }
}

package com.dorrorio.app.player

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.SurfaceView
import android.view.TextureView
import com.dorrorio.app.selfhealing.BufferHealingEngine
import com.dorrorio.app.selfhealing.VodStabilityEngine
import org.videolan.libvlc.LibVLC
import org.videolan.libvlc.Media
import org.videolan.libvlc.MediaPlayer
import org.videolan.libvlc.interfaces.IVLCVout

/**
 * Singleton wrapper around VLC [MediaPlayer] + [LibVLC].
 *
 * - Hardware decoding is enabled via `--avcodec-hw=any`.
 * - TextureView + SurfaceView attachment handled via [attachTextureView]/[attachSurface].
 * - A watchdog with multi-stage repair keeps the video output alive.
 */
object VlcPlayerManager {

    private const val TAG = "VlcPlayerManager"

    /** Invoked after a TextureView has been attached to the VLC video output. */
    @Volatile var onAttachedCallback: (() -> Unit)? = null

    // ── VLC core objects ──────────────────────────────────────────────────────
    private var libVlc: LibVLC? = null
    @JvmField var mediaPlayer: MediaPlayer? = null

    @JvmField var initialized = false

    /**
     * True only after a successful init() and until release().
     */
    @JvmStatic fun isReady(): Boolean = initialized && mediaPlayer != null

    // ── Listener ─────────────────────────────────────────────────────────────
    interface Listener {
        fun onPlaying()
        fun onPaused()
        fun onEndReached()
        fun onErrorOccurred()
        fun onStopped()
        fun onTimeChanged(timeMs: Long)
        fun onLengthChanged(lengthMs: Long)
        fun onPlayFailed()
    }

    @Volatile var listener: Listener? = null

    // ── State ────────────────────────────────────────────────────────────────
    @Volatile var resumePositionMs: Long = 0L

    // ── LibVLC initialisation options ────────────────────────────────────────
    /**
     * All LibVLC arguments used at init time.
     *
     * - `--avcodec-hw=any`        → hardware decoding
     * - `--network-caching=1500`  → network buffer in ms
     * - `--file-caching=1000`     → file buffer in ms
     * - `--http-reconnect`        → reconnects on HTTP drop
     */
    val vlcOptions = arrayListOf<String>().apply {
        add("--audio-resampler=soxr")
        add("--network-caching=1500")
        add("--file-caching=1000")
        add("--avcodec-hw=any")
        add("--drop-late-frames")
        add("--skip-frames")
        add("--http-reconnect")
        add("--clock-jitter=0")
        add("--clock-synchro=0")
        add("--deinterlace=-1")
        add("--audio-desync=0")
        add("--no-stats")
        add("--no-snapshot-preview")
        add("--intf=dummy")
    }

    // ── Init ─────────────────────────────────────────────────────────────────
    /**
     * Initialise LibVLC + MediaPlayer with the application context.
     * Later calls are no-ops while already initialised.
     */
    fun init(context: Context) {
        // Repeat calls are ignored while initialised. After a failed attempt initialized stays
        // false, so the next call tries again.
        if (initialized) return

        try {
            libVlc = LibVLC(context.applicationContext, vlcOptions)
            mediaPlayer = MediaPlayer(libVlc).apply {
                setEventListener { onEvent(it) }
            }
            initialized = true
            Log.d(TAG, "✅ VLC initialised successfully (F3 HARDENING)")
        } catch (e: Exception) {
            Log.e(TAG, "❌ VLC init failed: ${e.message}", e)
            initialized = false
        }
    }

    /** VLC player events: activity and stall tracking, the stored resume seek and the [listener] calls. */
    private fun onEvent(event: MediaPlayer.Event) {
        // Player state lives in this object, so every event updates the same values.
        // Event types not listed are ignored without touching any state.
        when (event.type) {
            MediaPlayer.Event.Buffering -> {
                val buffering = event.buffering
                // Any buffering event counts as activity, even a partial one.
                lastActivityMillis = System.currentTimeMillis()
                // Only a full buffer counts as healthy and clears the stall count.
                if (buffering >= 100.0f) {
                    stallTicks = 0
                    // Recovery-engine failures are logged and swallowed so they cannot break event
                    // handling.
                    try {
                        BufferHealingEngine.reportPlaybackProgress()
                    } catch (e: Throwable) {
                        Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
                    }
                }
            }
            MediaPlayer.Event.Playing -> {
                Log.d(TAG, "VLC: Playing")
                lastActivityMillis = System.currentTimeMillis()
                stallTicks = 0
                repairStage = 0
                // A seek stored before playback is applied once playing starts; zero or negative
                // means none is pending. It is cleared even without a player, so it is never
                // retried.
                val seekPosition = resumePositionMs
                if (seekPosition > 0) {
                    mediaPlayer?.time = seekPosition
                    resumePositionMs = 0L
                }
                try {
                    BufferHealingEngine.reportPlaybackProgress()
                } catch (e: Throwable) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
                }
                listener?.onPlaying()
            }
            MediaPlayer.Event.Paused -> {
                Log.d(TAG, "VLC: Paused")
                listener?.onPaused()
            }
            MediaPlayer.Event.Stopped -> {
                Log.d(TAG, "VLC: Stopped")
                listener?.onStopped()
            }
            MediaPlayer.Event.TimeChanged -> {
                // Time updates count as activity but not as healthy, so stallTicks is left
                // unchanged.
                lastActivityMillis = System.currentTimeMillis()
                try {
                    BufferHealingEngine.reportPlaybackProgress()
                } catch (e: Throwable) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
                }
                listener?.onTimeChanged(event.timeChanged)
            }
            MediaPlayer.Event.LengthChanged -> {
                listener?.onLengthChanged(event.lengthChanged)
            }
            MediaPlayer.Event.Vout -> {
                val voutCount = event.voutCount
                // A positive count marks video as rendering and clears the stall and repair
                // counters. Zero is only logged and leaves recovery to the watchdog.
                if (voutCount > 0) {
                    lastActivityMillis = System.currentTimeMillis()
                    stallTicks = 0
                    repairStage = 0
                    Log.d(TAG, "VLC: Vout count = $voutCount (video rendering active)")
                } else {
                    Log.w(TAG, "VLC: Vout count = 0 (video output detached) \u2014 watchdog will handle")
                }
            }
            MediaPlayer.Event.EncounteredError -> {
                // Errors only reach the listener; no counters or flags change here.
                Log.e(TAG, "VLC: Encountered error")
                listener?.onErrorOccurred()
            }
            MediaPlayer.Event.EndReached -> {
                Log.d(TAG, "VLC: End reached")
                listener?.onEndReached()
            }
        }
    }

    // ── Play ─────────────────────────────────────────────────────────────────
    /**
     * Start playback from [url].
     *
     * @param resumeMs  Stored as [resumePositionMs] when greater than 0.
     */
    fun play(context: Context, url: String, resumeMs: Long = 0L) {
        // play reports onPlayFailed when there is no player. pause, resume and seekTo just do
        // nothing in that case.
        val player = mediaPlayer ?: run {
            Log.e(TAG, "play: not initialised — call init() first")
            listener?.onPlayFailed()
            return
        }

        val lib = libVlc ?: run {
            Log.e(TAG, "play: LibVLC is null")
            listener?.onPlayFailed()
            return
        }

        try {
            // The previous session is stopped before the new Media is built, so a failure below
            // leaves the player stopped rather than still playing the old stream.
            player.stop()
            stopRequested = false  // reset stop flag on new play session

            val media = Media(lib, Uri.parse(url))
            media.apply {
                // Pick the demuxer from the container extension in the URL
                val lower = url.lowercase()
                // Matching is by substring anywhere in the URL and the first branch wins, so
                // "clip.mkv?src=a.ts" gets the mkv demuxer. A URL that matches none adds no demux
                // option, leaving the choice to VLC.
                when {
                    lower.contains(".mkv") || lower.contains("matroska") ->
                        addOption(":demux=mkv")
                    lower.contains(".ts")  -> addOption(":demux=ts")
                    lower.contains(".avi") -> addOption(":demux=avi")
                    lower.contains(".mp4") || lower.contains(".m4v") -> addOption(":demux=mp4")
                    lower.contains(".flv") -> addOption(":demux=flv")
                    lower.contains(".webm") -> addOption(":demux=mkv") // WebM = Matroska container
                    lower.contains(".m3u8") -> addOption(":demux=hls")
                }
                addOption(":http-forward-cookies")
                addOption(":http-reconnect")
            }

            player.setMedia(media)
            @Suppress("DEPRECATION")
            media.release()   // MediaPlayer holds its own reference after setMedia()

            player.play()

            // A zero or negative resumeMs leaves the previous resumePositionMs in place rather
            // than clearing it. Nothing here seeks to it.
            if (resumeMs > 0) resumePositionMs = resumeMs

            // Report progress to the self-healing engine
            try { BufferHealingEngine.reportPlaybackProgress() } catch (e: Throwable) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e) }

            Log.d(TAG, "▶ VLC playback started: $url (resume=${resumeMs}ms)")
        } catch (e: Exception) {
            // Any exception while building or starting the media ends in onPlayFailed.
            Log.e(TAG, "play error: ${e.message}", e)
            listener?.onPlayFailed()
        }
    }

    // ── Playback controls ────────────────────────────────────────────────────
    fun pause() {
        try { mediaPlayer?.pause() } catch (e: Exception) { Log.w(TAG, "pause: ${e.message}") }
    }

    fun resume() {
        try { mediaPlayer?.play() } catch (e: Exception) { Log.w(TAG, "resume: ${e.message}") }
    }

    fun seekTo(timeMs: Long) {
        try { mediaPlayer?.time = timeMs } catch (e: Exception) { Log.w(TAG, "seekTo error: ${e.message}") }
    }

    /** Cleared at the start of each play session and on release. */
    @Volatile var stopRequested: Boolean = false

    fun stop() {
        stopWatchdog()   // cancel the watchdog alongside stop
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) { Log.w(TAG, "stop: ${e.message}") }
    }

    /**
     * Full release of the player and LibVLC.
     * Also detaches the VLC views before releasing.
     */
    fun release() {
        try {
            // Stop the watchdog before releasing LibVLC.
            stopWatchdog()
            mediaPlayer?.stop()
            // Detach the vout before releasing the player
            mediaPlayer?.vlcVout?.apply {
                try { removeCallback(voutCallback) } catch (e: Exception) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e) }
                if (areViewsAttached()) detachViews()
            }
            mediaPlayer?.release()
            libVlc?.release()
        } catch (e: Exception) {
            Log.w(TAG, "release error: ${e.message}")
        } finally {
            // This runs even when stop or release threw, so the manager never keeps pointers to
            // half-released objects and init() can start over. listener is cleared and must be set
            // again; onAttachedCallback and resumePositionMs are kept.
            mediaPlayer = null
            libVlc      = null
            initialized = false
            stopRequested = false
            listener    = null
            // Reset state so the next init starts cleanly
            lastSurfaceType    = LastSurfaceType.NONE
            surfaceView        = null
            textureView        = null
            windowWidth        = 0
            windowHeight       = 0
            surfaceGeneration  = 0
            repairStage        = 0
            watchdogTask       = null
            Log.d(TAG, "VLC released")
        }
    }

    // ── Surface attachment/detachment (TextureView for mini-player PiP) ──────
    //
    // - Tracks last-known surface type (SurfaceView vs TextureView)
    // - If already attached to the SAME texture, just nudges (no recreation)
    // - If attached to a different TextureView, hot-swaps the view
    // - Otherwise does a full re-attach
    // - Bumps surfaceGeneration on every attach
    // - Checks isAvailable before attaching TextureView

    /**
     * Attach a [SurfaceView] as the VLC video output.
     * Detaches any existing view first to prevent leaks.
     */
    @JvmStatic fun attachSurface(surfaceView: SurfaceView) {
        val player = mediaPlayer ?: run {
            Log.w(TAG, "attachSurface: mediaPlayer is null — init() not called?")
            return
        }
        try {
            val vout = player.vlcVout
            try {
                if (vout.areViewsAttached()) {
                    vout.removeCallback(voutCallback)
                    vout.detachViews()
                }
            } catch (e: Exception) {
                Log.w(TAG, "attachSurface: detach warning: ${e.message}")
            }
            vout.setVideoView(surfaceView)
            vout.addCallback(voutCallback)
            vout.attachViews(newVideoLayoutListener)

            // Nudge render size to match the container
            val w = surfaceView.width
            val h = surfaceView.height
            // A view that has not been laid out yet (0x0) keeps the previous windowWidth and
            // windowHeight, and the nudges then reuse those values.
            if (w > 0 && h > 0) {
                try { vout.setWindowSize(w, h) } catch (e: Exception) { Log.w("PlaybackPipeline", "Non-critical playback failure", e) }
                windowWidth  = w
                windowHeight = h
            }

            lastSurfaceType  = LastSurfaceType.SURFACE_VIEW
            this.surfaceView = surfaceView
            textureView      = null
            lastActivityMillis = System.currentTimeMillis()
            stallTicks       = 0
            repairStage      = 0
            surfaceGeneration++
            Log.d(TAG, "SurfaceView attached to VLC player (gen=$surfaceGeneration)")
        } catch (e: Exception) {
            Log.e(TAG, "attachSurface error: ${e.message}", e)
        }
    }

    /**
     * Attach a [TextureView] as the VLC video output (mini-player PiP use-case).
     *
     * - If already attached to the SAME texture → just nudges, no re-attach
     * - If attached to a different texture → [hotSwapTextureView]
     * - Otherwise → full attach with vout nudge
     * - Checks isAvailable to avoid attaching to unavailable surfaces
     * - Bumps the generation counter
     */
    fun attachTextureView(textureView: TextureView) {
        val player = mediaPlayer ?: run {
            Log.w(TAG, "attachTextureView: mediaPlayer is null")
            return
        }
        if (!textureView.isAvailable) {
            Log.w(TAG, "attachTextureView: SurfaceTexture not yet available")
            return
        }
        try {
            val vout = player.vlcVout

            // ── Already attached to a TextureView → nudge or hot-swap ─────
            if (vout.areViewsAttached() && lastSurfaceType == LastSurfaceType.TEXTURE_VIEW) {
                // For the same view, only the size is refreshed and stall tracking reset.
                // surfaceGeneration is not bumped and onAttachedCallback is not invoked.
                if (VlcPlayerManager.textureView === textureView) {
                    Log.d(TAG, "attachTextureView: same TextureView, just nudging")
                    val w = textureView.width
                    val h = textureView.height
                    if (w > 0 && h > 0) {
                        try { vout.setWindowSize(w, h) } catch (e: Exception) {
                            Log.w(TAG, "setWindowSize failed", e)
                        }
                    }
                    lastActivityMillis = System.currentTimeMillis()
                    stallTicks = 0
                    repairStage = 0
                } else {
                    Log.d(TAG, "attachTextureView: vout on DIFFERENT TextureView → hotSwapTextureView for INSTANT switch")
                    hotSwapTextureView(textureView)
                }
                return
            }

            // ── Full attach (type changed or first attach) ────────────────
            try {
                if (vout.areViewsAttached()) {
                    vout.removeCallback(voutCallback)
                    vout.detachViews()
                }
            } catch (e: Exception) {
                Log.w(TAG, "attachTextureView: detach warning: ${e.message}")
            }

            vout.setVideoView(textureView)
            vout.addCallback(voutCallback)
            vout.attachViews(newVideoLayoutListener)
            // This is invoked before the fields below are updated, so the callback still sees the
            // previous textureView, lastSurfaceType and surfaceGeneration. attachSurface never
            // invokes it.
            onAttachedCallback?.invoke()   // notify the registered consumer
            // Explicitly nudge window size so VLC rechecks TextureView dimensions
            val w = textureView.width
            val h = textureView.height
            if (w > 0 && h > 0) {
                try { vout.setWindowSize(w, h) } catch (e: Exception) { Log.w("PlaybackPipeline", "Non-critical playback failure", e) }
                windowWidth  = w
                windowHeight = h
            }

            lastSurfaceType    = LastSurfaceType.TEXTURE_VIEW
            this.textureView   = textureView
            surfaceView        = null
            lastActivityMillis = System.currentTimeMillis()
            stallTicks         = 0
            repairStage        = 0
            // The full attach path also schedules a repair tick below; attachSurface schedules
            // none.
            surfaceGeneration++
            Log.d(TAG, "✅ TextureView attached to VLC mini-player (gen=$surfaceGeneration, F5: callback invoked)")

            // Schedule a repair tick
            postTickRunnable()
        } catch (e: Exception) {
            Log.e(TAG, "attachTextureView error: ${e.message}", e)
        }
    }

    /**
     * Move the VLC video output to another [TextureView] without a full detach.
     * Falls back to [attachTextureView] when the view or vout is not ready, or when the swap fails.
     */
    @JvmStatic fun hotSwapTextureView(textureView: TextureView) {
        // attachTextureView also returns early on an unavailable view, so this fallback only logs
        // and leaves the output where it was.
        if (!textureView.isAvailable) {
            Log.w(TAG, "hotSwapTextureView: TextureView not available yet, falling back to full attach")
            attachTextureView(textureView)
            return
        }
        val player = mediaPlayer ?: run {
            Log.w(TAG, "hotSwapTextureView: mediaPlayer is null")
            return
        }
        try {
            val vout = player.vlcVout
            // With no views attached, attachTextureView skips its nudge/hot-swap branch, so this
            // fallback cannot bounce back into hotSwapTextureView.
            if (!vout.areViewsAttached()) {
                Log.d(TAG, "hotSwapTextureView: vout not attached, falling back to full attach")
                attachTextureView(textureView)
                return
            }

            try {
                // In-place swap: keep the existing callback registration
                vout.setVideoView(textureView)
                vout.attachViews(newVideoLayoutListener)
                onAttachedCallback?.invoke()
            } catch (e: Exception) {
                Log.w(TAG, "hotSwapTextureView: in-place swap failed (${e.message}), falling back to full attach")
                try {
                    // Removing before adding keeps the callback registered exactly once after the
                    // fallback attach.
                    vout.removeCallback(voutCallback)
                    if (vout.areViewsAttached()) {
                        vout.detachViews()
                    }
                } catch (e1: Exception) {
                    Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e1)
                }
                vout.setVideoView(textureView)
                vout.addCallback(voutCallback)
                vout.attachViews(newVideoLayoutListener)
                onAttachedCallback?.invoke()
            }

            val w = textureView.width
            val h = textureView.height
            if (w > 0 && h > 0) {
                try { vout.setWindowSize(w, h) } catch (e: Exception) { Log.w("PlaybackPipeline", "Non-critical playback failure", e) }
                windowWidth  = w
                windowHeight = h
            }

            lastSurfaceType    = LastSurfaceType.TEXTURE_VIEW
            this.textureView   = textureView
            surfaceView        = null
            lastActivityMillis = System.currentTimeMillis()
            stallTicks         = 0
            repairStage        = 0
            surfaceGeneration++
            Log.d(TAG, "✅ F3 HOT-SWAP: TextureView swapped INSTANTLY (gen=$surfaceGeneration)")
        } catch (e: Exception) {
            Log.e(TAG, "hotSwapTextureView error: ${e.message}", e)
            try {
                attachTextureView(textureView)
            } catch (e1: Exception) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e1)
            }
        }
    }

    /**
     * Detach the VLC video output.
     * When [clearOwnership] is true, the recorded surface ownership is cleared as well.
     */
    fun detachSurface(clearOwnership: Boolean = true) {
        try {
            val vout = mediaPlayer?.vlcVout ?: return
            // Remove callback before detaching
            try { vout.removeCallback(voutCallback) } catch (e: Exception) { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e) }
            if (vout.areViewsAttached()) {
                vout.detachViews()
            }
        } catch (e: Exception) {
            Log.w(TAG, "detachSurface error (non-fatal): ${e.message}")
        } finally {
            // Clearing lastSurfaceType makes the next attachTextureView() perform a full attach.
            if (clearOwnership) {
                // With clearOwnership false, the view reference, surface type and window size
                // survive the detach, so the nudges still have a size to work with.
                lastSurfaceType = LastSurfaceType.NONE
                surfaceView     = null
                textureView     = null
                windowWidth     = 0
                windowHeight    = 0
                Log.d(TAG, "F6 detachSurface: cleared last surface ownership")
            }
        }
    }

    /**
     * Release only if the caller still owns the current VLC TextureView.
     * Prevents a stale holder from nulling VLC's TextureView after it has
     * already been handed to a newer holder.
     */
    fun detachSurfaceIfOwnedBy(texture: TextureView?): Boolean {
        // A null caller, a SurfaceView owner or a different TextureView all return false without
        // touching the vout.
        if (texture == null || lastSurfaceType != LastSurfaceType.TEXTURE_VIEW || textureView !== texture) {
            Log.d(TAG, "F6 detachSurfaceIfOwnedBy: skipped — caller does not own current VLC TextureView")
            clearTextureViewReference(texture)
            return false
        }
        detachSurface()
        return true
    }

    /**
     * Drop a stale TextureView reference if VLC is not currently using it.
     * Never calls vout.detachViews() because VLC may already own a different Surface.
     */
    fun clearTextureViewReference(texture: TextureView?) {
        if (texture == null) return
        // Only the reference matching this caller is dropped and the vout stays attached. The
        // zeroed window size makes later nudges skip the resize step.
        if (textureView === texture) {
            textureView = null
            if (lastSurfaceType == LastSurfaceType.TEXTURE_VIEW) {
                lastSurfaceType = LastSurfaceType.NONE
            }
            windowWidth = 0
            windowHeight = 0
            Log.d(TAG, "F6 clearTextureViewReference: cleared stale mini TextureView reference")
        }
    }

    // ── Video output health ──────────────────────────────────────────────────

    /** Returns true if VLC vout has attached views (i.e., a surface is bound). */
    fun hasAttachedViews(): Boolean {
        return try {
            mediaPlayer?.vlcVout?.areViewsAttached() == true
        } catch (_: Exception) { false }
    }

    // ── Self-healing video output ────────────────────────────────────────────

    /** Repair tick posted by [postTickRunnable]. */
    internal val tickRunnable = VlcRepairTask(0)

    /** Main-looper handler for watchdog and repair callbacks. */
    @JvmField val mainHandler = Handler(Looper.getMainLooper())

    // ── Self-healing watchdog state ──────────────────────────────────────────
    @JvmField @Volatile var watchdogRunning = false
    @JvmField @Volatile var lastActivityMillis = 0L
    @JvmField @Volatile var lastRepairMillis = 0L
    @JvmField @Volatile var stallTicks = 0           // consecutive ticks without activity
    @JvmField @Volatile var repairStage = 0           // current repair stage (1-4)
    @Volatile private var windowWidth = 0
    @Volatile private var windowHeight = 0
    @JvmField @Volatile var lastSurfaceType = LastSurfaceType.NONE
    @JvmField @Volatile var surfaceView: SurfaceView? = null
    @JvmField @Volatile var textureView: TextureView? = null
    @Volatile private var surfaceGeneration = 0  // bumped on every attach

    /** Reference to the active watchdog tick Runnable for targeted cancel */
    @Volatile private var watchdogTask: VlcRepairTask? = null

    enum class LastSurfaceType {
        NONE, SURFACE_VIEW, TEXTURE_VIEW
    }

    internal val voutCallback = object : IVLCVout.Callback {
        override fun onSurfacesCreated(vout: IVLCVout) {
            Log.d(TAG, "vout: surfaces created")
            // A fresh surface counts as activity and restarts the repair ladder.
            lastActivityMillis = System.currentTimeMillis()
            stallTicks         = 0
            repairStage        = 0
        }
        override fun onSurfacesDestroyed(vout: IVLCVout) {
            // Only logged; the overlay controller handles reattachment.
            Log.w(TAG, "vout: surfaces destroyed — overlay controller will handle reattachment")
        }
    }

    /**
     * Listener attached to [IVLCVout] during [attachSurface] / [attachTextureView].
     * Fires when the decoded video layout changes; resizes the VLC window to the
     * new dimensions and resets stall tracking.
     */
    private val newVideoLayoutListener = object : IVLCVout.OnNewVideoLayoutListener {
        override fun onNewVideoLayout(
            vlcVout: IVLCVout,
            width: Int, height: Int,
            visibleWidth: Int, visibleHeight: Int,
            sarNum: Int, sarDen: Int
        ) {
            // Zero sizes are ignored. Example: a 1920x1080 layout sets the VLC window to
            // 1920x1080, the decoded size rather than the view size, and records it for later
            // nudges.
            if (width <= 0 || height <= 0) return
            val player = mediaPlayer ?: return
            try {
                player.vlcVout.setWindowSize(width, height)
                lastActivityMillis = System.currentTimeMillis()
                windowWidth  = width
                windowHeight = height
                stallTicks   = 0
                repairStage  = 0
                Log.d(TAG, "onNewVideoLayout: ${width}x${height} → setWindowSize called")
            } catch (e: Exception) {
                Log.w(TAG, "onNewVideoLayout setWindowSize error: ${e.message}")
            }
        }
    }

    // ── Track and position queries ───────────────────────────────────────────

    /** Data class for audio track info */
    data class AudioTrackInfo(val id: Int, val name: String)

    /** Get current VLC audio track ID (-1 if none) */
    fun getCurrentAudioTrack(): Int {
        return try {
            mediaPlayer?.audioTrack ?: -1
        } catch (e: Exception) {
            Log.w(TAG, "getCurrentAudioTrack error: ${e.message}")
            -1
        }
    }

    /** Get current playback position in ms */
    fun getCurrentTime(): Long {
        return try {
            mediaPlayer?.time ?: 0L
        } catch (_: Exception) { 0L }
    }

    /** Get total duration in ms (0 for live streams) */
    fun getDuration(): Long {
        return try {
            mediaPlayer?.length ?: 0L
        } catch (_: Exception) { 0L }
    }

    /** Returns true if VLC is currently in active playback state. */
    fun isPlaying(): Boolean {
        return try {
            mediaPlayer?.isPlaying == true
        } catch (_: Exception) { false }
    }

    /**
     * Posts the next watchdog tick after 1 s.
     * Tracked in [watchdogTask] so it can be cancelled in [stopWatchdog].
     */
    @JvmStatic fun scheduleWatchdogTick() {
        if (!watchdogRunning) return
        val task = VlcRepairTask(1)
        // Each tick gets a new task object. Only the latest is kept here, and that is the one
        // stopWatchdog can cancel.
        watchdogTask = task
        mainHandler.postDelayed(task, 1000L)
    }

    /**
     * Start the self-healing watchdog (1 s tick on the main handler) together
     * with [VodStabilityEngine]. If already running, only the stall counter is reset.
     */
    fun startWatchdog() {
        // A second start keeps repairStage and lastActivityMillis as they are and clears only the
        // stall counter.
        if (watchdogRunning) {
            stallTicks = 0
            return
        }
        watchdogRunning  = true
        stallTicks       = 0
        repairStage      = 0
        lastActivityMillis = System.currentTimeMillis()
        scheduleWatchdogTick()
        // Start VodStabilityEngine alongside this watchdog
        VodStabilityEngine.start()
        NavigationPerformanceGuard.frameDropCount.incrementAndGet()
        Log.d(TAG, "Watchdog started (F3: 1s interval, 3-tick threshold, F7: VodStabilityEngine)")
    }

    /**
     * Removes only the pending watchdog tick — does NOT call
     * [Handler.removeCallbacksAndMessages] with null, which would cancel all
     * pending UI work on the main handler.
     */
    fun stopWatchdog() {
        watchdogRunning = false
        // Only the tracked watchdog tick is removed. tickRunnable and the tasks posted by repair
        // stages 2 to 4 stay queued on the main handler.
        watchdogTask?.let { mainHandler.removeCallbacks(it) }
        watchdogTask = null
        Log.d(TAG, "Watchdog stopped (F2: safe — only tick runnable cancelled, F7: VodStabilityEngine stopped)")
        VodStabilityEngine.stop()
    }

    // ── Immediate recovery after surface reset ───────────────────────────────

    /* Immediate recovery after surface reset — no watchdog delay */
    @JvmStatic fun instantNudge() {
        try {
            val player = mediaPlayer ?: return
            val vout = player.vlcVout
            val w = windowWidth; val h = windowHeight
            if (w > 0 && h > 0) {
                // Example: with a recorded 1280x720 window this sets 1281x720, then 1280x720
                // again. Nothing is resized while no size is recorded.
                try { vout.setWindowSize(w + 1, h); vout.setWindowSize(w, h) } catch (e: Exception) {
                    Log.w(TAG, "instantNudge setWindowSize error: ${e.message}")
                }
            }
            @Suppress("KotlinConstantConditions")
            if (!player.isPlaying && player.media != null) {
                Log.d(TAG, "instantNudge: VLC paused — resuming to flush decoder")
                player.play()
            }
            lastActivityMillis = System.currentTimeMillis()
            Log.d(TAG, "instantNudge: ✅ immediate nudge applied")
        } catch (e: Exception) {
            Log.w(TAG, "instantNudge error (non-fatal): ${e.message}")
        }
    }

    // ── Video output nudge ───────────────────────────────────────────────────

    /**
     * Lightweight video output nudge.
     *
     * Uses [IVLCVout.setWindowSize] with a +1 width change and back to force VLC to
     * re-evaluate the container dimensions, and resumes playback if paused.
     */
    @Suppress("UNUSED")
    @JvmStatic fun nudgeVideoOutput() {
        try {
            val player = mediaPlayer ?: return
            val vout = player.vlcVout

            // Nudge VLC's internal dimension detection
            val w = windowWidth; val h = windowHeight
            if (w > 0 && h > 0) {
                try {
                    vout.setWindowSize(w + 1, h)
                    vout.setWindowSize(w, h)
                    Log.d(TAG, "nudgeVideoOutput: setWindowSize nudge ${w}x${h}")
                } catch (e: Exception) {
                    Log.w(TAG, "nudgeVideoOutput setWindowSize error: ${e.message}")
                }
            }

            // Only a player that has media is resumed; one with no media is left as it is.
            if (!player.isPlaying && player.media != null) {
                Log.d(TAG, "nudgeVideoOutput: VLC paused — resuming to flush decoder")
                player.play()
            }

            lastActivityMillis = System.currentTimeMillis()
        } catch (e: Exception) {
            Log.w(TAG, "nudgeVideoOutput error (non-fatal): ${e.message}")
        }
    }

    // ── Multi-stage repair escalation ────────────────────────────────────────

    /**
     * Escalating repair of a stalled video output, one stage per call:
     * nudge, vout reattach, pause/resume, micro-seek. Delegates to
     * [VodStabilityEngine] while it is active.
     */
    @JvmStatic fun performMultiStageRepair() {
        val player = mediaPlayer ?: return
        // Returns only when the player is not playing and has no media. A paused player that still
        // has media goes on to repair.
        if (!player.isPlaying && player.media == null) return

        // Delegate to VodStabilityEngine when it is active
        if (VodStabilityEngine.isActive()) {
            Log.d(TAG, "F7: performMultiStageRepair → delegating to VodStabilityEngine")
            VodStabilityEngine.performSafeRepair("vlc-watchdog-delegated")
            return
        }

        // repairStage goes up once per call and runs 1 to 4. Stage 4 resets it to 0, so the next
        // stall starts again at the nudge. Attaches, onSurfacesCreated and onNewVideoLayout also
        // reset it, which restarts the ladder.
        repairStage++
        Log.w(TAG, "performMultiStageRepair: STAGE $repairStage of 4")

        when (repairStage) {
            1 -> {
                // STAGE 1: Gentle nudge
                Log.w(TAG, "REPAIR STAGE 1: Gentle nudge")
                nudgeVideoOutput()
                // Stage 1 schedules the next tick itself. Stages 2 and 3 leave the follow-up to
                // their delayed tasks.
                postTickRunnable()
            }
            2 -> {
                // STAGE 2: Full vout reattach
                Log.w(TAG, "REPAIR STAGE 2: Full vout reattach")
                try {
                    val vout = player.vlcVout
                    vout.removeCallback(voutCallback)
                    if (vout.areViewsAttached()) {
                        vout.detachViews()
                    }
                    // Views are detached here and the follow-up runs 50 ms later. During that gap
                    // hasAttachedViews() returns false, and this stage posts no tick.
                    mainHandler.postDelayed(VlcRepairTask(2), 50L)
                } catch (e: Exception) {
                    Log.w(TAG, "REPAIR STAGE 2 error: ${e.message}")
                }
            }
            3 -> {
                // STAGE 3: Pause/resume cycle
                Log.w(TAG, "REPAIR STAGE 3: Pause/resume cycle")
                try {
                    // Pause now; the delayed task restarts the video pipeline
                    player.pause()
                    // Playback stays paused until this task runs 100 ms later. If pause() throws,
                    // nothing is posted.
                    mainHandler.postDelayed({ player.play() }, 100L)
                } catch (e: Exception) {
                    Log.w(TAG, "REPAIR STAGE 3 pause error: ${e.message}")
                }
            }
            4 -> {
                // STAGE 4: Micro-seek (last resort)
                Log.w(TAG, "REPAIR STAGE 4: Micro-seek (LAST RESORT)")
                try {
                    val currentTimeMs = player.time
                    // Example: at 10000 ms the player jumps to 11000 and the task is given 10000
                    // after 150 ms. Between 1 and 500 ms the player is seeked to its own position,
                    // and at 0 no seek is made.
                    if (currentTimeMs > 500) {
                        // small forward seek, followed by a delayed repair task
                        player.time = currentTimeMs + 1000
                        mainHandler.postDelayed(VlcSeekRepairTask(currentTimeMs, 0), 150L)
                    } else if (currentTimeMs > 0) {
                        player.time = currentTimeMs
                    }
                    postTickRunnable()
                } catch (e: Exception) {
                    Log.w(TAG, "REPAIR STAGE 4 seek error: ${e.message}")
                }
                // This is outside the try, so the ladder resets even when the seek throws.
                repairStage = 0
            }
            else -> {
                // Any value outside 1 to 4 is reset to 0 and the method recurses once, which lands
                // on stage 1.
                repairStage = 0
                performMultiStageRepair()
            }
        }
    }

    /**
     * Register [tickRunnable] with the main handler on a short delay.
     * Duplicates are removed before posting to avoid stacking.
     */
    @JvmStatic fun postTickRunnable() {
        // At most one tickRunnable is ever pending. Repeated calls push it back, so a burst of
        // calls yields a single tick 150 ms after the last one.
        mainHandler.removeCallbacks(tickRunnable)
        mainHandler.postDelayed(tickRunnable, 150L)
    }
}

/*
 * Plays one stream full screen through libVLC or ExoPlayer, choosing at start from the settings
 * and the live flag, with a poster overlay of title, type, year, rating and poster drawn over the
 * picture. Player callbacks never change views themselves: each listener posts a numbered step
 * runnable to the main-looper handler, so UI work runs on the main thread and is dropped all at
 * once when onDestroy clears that handler. Click and focus listeners call the companion's static
 * handlers with the activity, which reach its private state. useExoPlayer decides which engine
 * pause, resume, teardown, keys, back and retry talk to. Both managers are shared singletons, so
 * teardown stops VLC only while this activity's listener is still installed.
 */
package com.dorrorio.app

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.OptIn
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import com.bumptech.glide.Glide
import com.dorrorio.app.player.ExoPlayerManager
import com.dorrorio.app.player.MiniPlayerManager
import com.dorrorio.app.player.VlcPlayerManager
import java.util.Locale

/**
 * Full-screen player for movies and episodes (and M3U movies). Extras: `stream_url`, `title` (or
 * `channel_name`), `position`, `is_live`, `content_type`, `release_date`, `rating`, `poster_path`
 * (or `channel_logo`).
 *
 * libVLC plays on [vlcSurfaceView] with the controls of the poster overlay; the ExoPlayer path (the
 * "Use ExoPlayer" setting `exo_player`, live content, or VLC failing to start) plays in
 * [playerView] with its own controls. The posted steps run in [PlayerActionRunnable],
 * [PlayerTimeRunnable], [UiTaskRunnable] and [MultiTaskRunnable]; the static handlers below are
 * what the shared click/focus listeners call.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * One main-looper handler holds every posted step, VLC retry and the poster hide timer, so the
     * single removeCallbacksAndMessages(null) in onDestroy cancels them all.
     */
    val handler = Handler(Looper.getMainLooper())

    lateinit var playerView: PlayerView
    lateinit var vlcSurfaceView: android.view.SurfaceView
    lateinit var playerProgress: ProgressBar
    private lateinit var errorContainer: View
    private lateinit var errorMessage: TextView
    private lateinit var btnRetry: View

    // Poster overlay (overlay_poster_info): content info and the VLC controls
    private var posterOverlay: View? = null
    private var btnPlayPause: ImageButton? = null
    private var btnAudioTrack: ImageButton? = null
    private var audioTrackPanel: View? = null
    private var audioTrackList: LinearLayout? = null
    var playbackSeekBar: SeekBar? = null
    var currentTimeLabel: TextView? = null
    var durationTimeLabel: TextView? = null

    /**
     * Read from the intent in onCreate; when it is null or empty nothing plays, and onResume and
     * the retry button return without doing anything.
     */
    var streamUrl: String? = null
    private var contentTitle = ""
    /**
     * Start offset in ms handed to ExoPlayer; retry overwrites it with the player's current
     * position when that is above zero.
     */
    var resumePosition = 0L
    var isLiveContent = false
    /**
     * Counted against MAX_VLC_RETRIES by onErrorOccurred; the retry button sets it back to zero.
     */
    var vlcErrorRetryCount = 0
    /**
     * Set first thing in onDestroy; the static timeout and reattach handlers check it together
     * with isFinishing and return early.
     */
    var isActivityDestroyed = false
    /** Read by the queued VLC retry, which is skipped while playback is handed to the mini player. */
    var isMinimising = false
    /**
     * Set by startExoPlayback or startVlcPlayback; pause, resume, destroy, key, back and retry
     * handling all branch on it.
     */
    private var useExoPlayer = false
    private var hasResumedOnce = false

    /**
     * One shared instance, so schedulePosterHide can remove the pending post before queuing it
     * again; a new runnable on each call would leave the earlier timers still armed.
     */
    private val posterHideTask = PlayerActionRunnable(this, 3)

    private val vlcListener = object : VlcPlayerManager.Listener {
        // Each VLC event becomes a step posted to the main handler instead of touching views
        // inside the callback; pause and stop post the same step.
        override fun onPlaying() { handler.post(PlayerActionRunnable(this@PlayerActivity, 9)) }
        override fun onPaused() { handler.post(PlayerActionRunnable(this@PlayerActivity, 11)) }
        override fun onStopped() { handler.post(PlayerActionRunnable(this@PlayerActivity, 11)) }
        override fun onEndReached() { handler.post(PlayerActionRunnable(this@PlayerActivity, 10)) }
        // The last argument tells the two time kinds apart, 1 for the current time and 0 for the
        // length, as these two callbacks pass them.
        override fun onTimeChanged(timeMs: Long) { handler.post(PlayerTimeRunnable(this@PlayerActivity, timeMs, 1)) }
        override fun onLengthChanged(lengthMs: Long) { handler.post(PlayerTimeRunnable(this@PlayerActivity, lengthMs, 0)) }

        override fun onErrorOccurred() {
            // A few errors are retried from the current position before the error is shown.
            if (++vlcErrorRetryCount <= MAX_VLC_RETRIES) {
                handler.post(PlayerActionRunnable(this@PlayerActivity, 8))
                handler.postDelayed(PlayerActionRunnable(this@PlayerActivity, 6), VLC_RETRY_DELAY_MS)
            } else {
                handler.post(PlayerActionRunnable(this@PlayerActivity, 7))
            }
        }

        /** VLC could not start at all: ExoPlayer plays the stream instead. */
        override fun onPlayFailed() { handler.post(PlayerActionRunnable(this@PlayerActivity, 1)) }
    }

    private val exoListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // The raw state is passed on unchanged; UiTaskRunnable interprets it on the main
            // thread.
            handler.post(UiTaskRunnable(this@PlayerActivity, playbackState))
        }

        override fun onPlayerError(error: PlaybackException) {
            // The PlaybackException travels with the runnable, so the error is handled on the main
            // thread.
            handler.post(MultiTaskRunnable(6, this@PlayerActivity, error))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // Keeps the display on for as long as this window is shown, so the screen does not time
        // out during playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        playerView = findViewById(R.id.playerView)
        vlcSurfaceView = findViewById(R.id.vlcSurfaceView)
        playerProgress = findViewById(R.id.playerProgress)
        errorContainer = findViewById(R.id.errorContainer)
        errorMessage = findViewById(R.id.errorMessage)
        btnRetry = findViewById(R.id.btnRetry)
        btnRetry.setOnClickListener(PlayerClickListener(this, 4))

        streamUrl = intent.getStringExtra("stream_url")
        // title is preferred; channel_name is the fallback, and an empty title is used when
        // neither is present.
        contentTitle = intent.getStringExtra("title") ?: intent.getStringExtra("channel_name") ?: ""
        resumePosition = intent.getLongExtra("position", 0L)
        isLiveContent = intent.getBooleanExtra("is_live", false)
        // Built before an engine starts, because startExoPlayback hides sections inside the
        // overlay through posterOverlay and does nothing to them while it is still null.
        setupPosterOverlay()
        onBackPressedDispatcher.addCallback(this, backCallback)

        val url = streamUrl
        // With no URL only the error box shows; no engine starts, so useExoPlayer stays false.
        if (url.isNullOrEmpty()) {
            showError("No stream to play")
            return
        }
        Log.d(TAG, "Playing '$contentTitle' from ${resumePosition}ms (live=$isLiveContent)")
        // Settings ▸ Player "Use ExoPlayer" (on unless switched off); live streams play in ExoPlayer.
        val exoSetting = getSharedPreferences("DorroRioSettings", MODE_PRIVATE).getBoolean("exo_player", true)
        // Example: setting off and is_live false plays in VLC; setting on, or is_live true, plays
        // in ExoPlayer whatever the other value is.
        if (exoSetting || isLiveContent) startExoPlayback(url) else startVlcPlayback(url)
        // Shown for both engines; the hide timer it starts removes it after POSTER_HIDE_MS.
        showPosterOverlay()
    }

    override fun onResume() {
        super.onResume()
        // The first resume follows onCreate, which already started playback.
        if (!hasResumedOnce) {
            hasResumedOnce = true
            return
        }
        if (streamUrl.isNullOrEmpty()) return
        if (useExoPlayer) {
            // Posts step 1, the same step onPlayFailed posts.
            handler.post(PlayerActionRunnable(this, 1))
        } else {
            val holder = vlcSurfaceView.holder
            // If the surface is already valid it is attached and playback resumes at once;
            // otherwise a surface callback waits for the surface to be created.
            if (holder.surface?.isValid == true) {
                VlcPlayerManager.attachSurface(vlcSurfaceView)
                VlcPlayerManager.resume()
            } else {
                holder.addCallback(PlayerOnResumeSurfaceCallback(holder, this))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Only the engine in use is paused; the ExoPlayer is looked up by its shared key and may
        // be absent.
        if (useExoPlayer) ExoPlayerManager.getPlayer(EXO_PLAYER_ID)?.pause() else VlcPlayerManager.pause()
    }

    override fun onDestroy() {
        // Set before the handler is cleared, so a static handler that is already running sees the
        // activity as gone.
        isActivityDestroyed = true
        handler.removeCallbacksAndMessages(null)
        // Leaving the player ends the session, the mini player's included.
        MiniPlayerManager.dismiss()
        // The ExoPlayer is kept under a key shared with the mini player, so the listener and view
        // are detached first and the player is released only when this activity was playing
        // through ExoPlayer.
        ExoPlayerManager.getPlayer(EXO_PLAYER_ID)?.removeListener(exoListener)
        playerView.player = null
        if (useExoPlayer) ExoPlayerManager.releasePlayer(EXO_PLAYER_ID)
        // VLC is a process-wide singleton; if another screen has installed its own listener since,
        // this activity leaves the player running.
        if (VlcPlayerManager.listener === vlcListener) {
            VlcPlayerManager.listener = null
            VlcPlayerManager.stopWatchdog()
            VlcPlayerManager.detachSurface()
            VlcPlayerManager.stop()
        }
        super.onDestroy()
    }

    /** A D-pad key on the VLC picture shows the controls; while they show, each key keeps them up. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // DPAD_UP..DPAD_CENTER is the key code range 19–23: up, down, left, right and centre.
        val dpad = keyCode in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
        if (!useExoPlayer && dpad) {
            // The first key only reveals the controls and is consumed, so it does not also press
            // the button that takes focus.
            if (posterOverlay?.visibility != View.VISIBLE) {
                showPosterOverlay()
                return true
            }
            // While the controls show, the key restarts the hide timer and still goes on to the
            // default handling, which moves focus between buttons.
            schedulePosterHide()
        }
        return super.onKeyDown(keyCode, event)
    }

    /** Back closes the audio track list, then the VLC controls, then the player. */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            when {
                audioTrackPanel?.visibility == View.VISIBLE -> {
                    audioTrackPanel?.visibility = View.GONE
                    // Focus goes back to the button that opened the list, so the D-pad is not left
                    // on a removed view.
                    btnAudioTrack?.requestFocus()
                }
                !useExoPlayer && posterOverlay?.visibility == View.VISIBLE -> hidePosterOverlayView(this@PlayerActivity)
                else -> finish()
            }
        }
    }

    private fun setupPosterOverlay() {
        // Child 0 of the content frame is the root of activity_player, which must be a ViewGroup
        // or this cast throws.
        val root = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // The root is passed only for layout params; with attachToRoot false the view is added by
        // the next line at a chosen index.
        val overlay = layoutInflater.inflate(R.layout.overlay_poster_info, root, false)
        // Above the picture, below the error box and the scrolling banner.
        root.addView(overlay, root.indexOfChild(errorContainer))
        posterOverlay = overlay
        btnPlayPause = overlay.findViewById(R.id.btnPlayPause)
        btnAudioTrack = overlay.findViewById(R.id.btnAudioTrack)
        audioTrackPanel = overlay.findViewById(R.id.audioTrackPanel)
        audioTrackList = overlay.findViewById(R.id.audioTrackList)
        currentTimeLabel = overlay.findViewById(R.id.currentTimeLabel)
        durationTimeLabel = overlay.findViewById(R.id.durationTimeLabel)
        playbackSeekBar = overlay.findViewById(R.id.playbackSeekBar)
        btnPlayPause?.setOnClickListener(PlayerClickListener(this, 0))
        overlay.findViewById<View>(R.id.btnRewind).setOnClickListener(PlayerClickListener(this, 1))
        overlay.findViewById<View>(R.id.btnFastForward).setOnClickListener(PlayerClickListener(this, 2))
        btnAudioTrack?.setOnClickListener(PlayerClickListener(this, 3))
        playbackSeekBar?.max = SEEK_BAR_MAX
        // Progress 0..1000 maps to a share of VLC's duration: with 5 400 000 ms, progress 500
        // seeks to 2 700 000 ms. Only user moves seek, so updates set by code do not loop back
        // into seeks, and a duration of 0 seeks to 0.
        playbackSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (fromUser) VlcPlayerManager.seekTo(VlcPlayerManager.getDuration() * progress / SEEK_BAR_MAX)
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })

        overlay.findViewById<TextView>(R.id.posterTitle).text = contentTitle
        overlay.findViewById<TextView>(R.id.posterContentType).text = when {
            isLiveContent -> "Live"
            // Any content_type other than "tv", or a missing one, shows "Movie" unless the stream
            // is live.
            intent.getStringExtra("content_type") == "tv" -> "TV Show"
            else -> "Movie"
        }
        // Keeps the first four characters, the year part of a yyyy-MM-dd value; when release_date
        // is missing the text is empty.
        overlay.findViewById<TextView>(R.id.posterYear).text = intent.getStringExtra("release_date")?.take(4) ?: ""
        val rating = intent.getDoubleExtra("rating", 0.0)
        // Locale.US keeps a decimal point, so 7.46 shows "★ 7.5"; a zero or missing rating leaves
        // the text empty.
        overlay.findViewById<TextView>(R.id.posterRating).text =
            if (rating > 0) String.format(Locale.US, "★ %.1f", rating) else ""
        // poster_path is used first, then channel_logo; blank values count as none. Values
        // starting with "http" are used as given, and others go through
        // TmdbApiClient.getPosterUrl.
        val poster = (intent.getStringExtra("poster_path") ?: intent.getStringExtra("channel_logo"))
            ?.takeIf { it.isNotBlank() }
            ?.let { if (it.startsWith("http")) it else TmdbApiClient.getPosterUrl(it) }
        if (poster != null) Glide.with(this).load(poster).into(overlay.findViewById<ImageView>(R.id.posterImage))
        // Posted to the overlay, so step 0 runs later on the main thread, after the overlay has
        // been added and the current work has finished.
        overlay.post(PlayerActionRunnable(this, 0))
    }

    private fun showPosterOverlay() {
        val overlay = posterOverlay ?: return
        // Cancelling stops a running fade-out before its end step can hide the overlay just shown,
        // and alpha is reset because the fade may have left it near 0.
        overlay.animate().cancel()
        overlay.alpha = 1f
        overlay.visibility = View.VISIBLE
        // Only VLC needs focus on the overlay buttons; under ExoPlayer, PlayerView keeps focus for
        // its own controls.
        if (!useExoPlayer) btnPlayPause?.requestFocus()
        schedulePosterHide()
    }

    private fun schedulePosterHide() {
        // Restarts the 5 s timer: a call made 3 s after the last one moves the hide to 5 s after
        // this call.
        handler.removeCallbacks(posterHideTask)
        handler.postDelayed(posterHideTask, POSTER_HIDE_MS)
    }

    private fun startVlcPlayback(url: String) {
        useExoPlayer = false
        playerView.visibility = View.GONE
        vlcSurfaceView.visibility = View.VISIBLE
        playerProgress.visibility = View.VISIBLE
        VlcPlayerManager.init(this)
        // VLC is initialised before this activity's listener is installed on it; onDestroy
        // compares against the same listener before stopping VLC.
        VlcPlayerManager.listener = vlcListener
        val holder = vlcSurfaceView.holder
        // After the mini player's expand VLC is still playing this stream: the new surface only
        // takes it over.
        val continuing = VlcPlayerManager.isReady() && MiniPlayerManager.getState().streamUrl == url
        holder.addCallback(
            if (continuing) PlayerOnCreateSurfaceCallback(holder, this) else PlayerVodSurfaceCallback(holder, this, url)
        )
        // The watchdog starts here only if VLC is already ready.
        if (VlcPlayerManager.isReady()) VlcPlayerManager.startWatchdog()
    }

    @OptIn(UnstableApi::class)
    private fun startExoPlayback(url: String) {
        useExoPlayer = true
        vlcSurfaceView.visibility = View.GONE
        playerView.visibility = View.VISIBLE
        playerProgress.visibility = View.VISIBLE
        // PlayerView brings its own progress bar, seek, play/pause and audio track controls.
        posterOverlay?.findViewById<View>(R.id.playbackProgressSection)?.visibility = View.GONE
        posterOverlay?.findViewById<View>(R.id.playbackControlsBar)?.visibility = View.GONE
        // Live streams get the live builder and others the VOD one, both under EXO_PLAYER_ID, the
        // key onDestroy, retry and reattach look up.
        val player = if (isLiveContent) ExoPlayerManager.createLivePlayer(EXO_PLAYER_ID, this, true, null)
        else ExoPlayerManager.createVodPlayer(EXO_PLAYER_ID, this)
        // The listener goes on the player returned here; onDestroy removes it from whatever player
        // the key holds at that time.
        player.addListener(exoListener)
        playerView.player = player
        playerView.requestFocus()
        // resumePosition is handed over as the start point; playback starting and retrying are
        // left to ExoPlayerManager.
        ExoPlayerManager.playWithAutoRetry(EXO_PLAYER_ID, url, contentTitle, resumePosition, isLiveContent)
    }

    fun showError(message: String) {
        playerProgress.visibility = View.GONE
        errorMessage.text = message
        errorContainer.visibility = View.VISIBLE
        // Focus moves to Retry so a D-pad user can press it at once.
        btnRetry.requestFocus()
    }

    fun hideError() {
        errorContainer.visibility = View.GONE
    }

    fun updatePlayPauseIcon() {
        btnPlayPause?.setImageResource(
            if (VlcPlayerManager.isPlaying()) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        )
    }

    /** 65000 → "1:05", 3723000 → "1:02:03". */
    fun formatTimeMs(ms: Long): String {
        // Negative input clamps to 0 and shows "0:00"; under an hour the minutes are not padded,
        // so 5000 shows "0:05".
        val totalSeconds = (ms / 1000).coerceAtLeast(0)
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    companion object {
        private const val TAG = "PlayerActivity"
        /** The ExoPlayer key the VOD mini player also plays and releases. */
        private const val EXO_PLAYER_ID = "mini_player_persistent"
        private const val SEEK_STEP_MS = 10_000L
        /**
         * SeekBar range 0..1000, so one step is a thousandth of the duration.
         */
        private const val SEEK_BAR_MAX = 1000
        private const val POSTER_HIDE_MS = 5_000L
        private const val MAX_VLC_RETRIES = 3
        private const val VLC_RETRY_DELAY_MS = 2_000L

        @JvmStatic fun onPlayPauseClick(activity: PlayerActivity, v: View) {
            if (VlcPlayerManager.isPlaying()) VlcPlayerManager.pause() else VlcPlayerManager.resume()
            activity.schedulePosterHide()
        }

        @JvmStatic fun onRewindClick(activity: PlayerActivity, v: View) {
            // Clamped at 0: at 4 s, rewind seeks to 0 rather than to -6 s.
            VlcPlayerManager.seekTo((VlcPlayerManager.getCurrentTime() - SEEK_STEP_MS).coerceAtLeast(0L))
            activity.schedulePosterHide()
        }

        @JvmStatic fun onFastForwardClick(activity: PlayerActivity, v: View) {
            val target = VlcPlayerManager.getCurrentTime() + SEEK_STEP_MS
            val duration = VlcPlayerManager.getDuration()
            // Clamped only when the duration is known (above 0): at 1:55 of a 2:00 film the target
            // 2:05 becomes 2:00.
            VlcPlayerManager.seekTo(if (duration > 0) target.coerceAtMost(duration) else target)
            activity.schedulePosterHide()
        }

        /** Opens (or closes) the list of VLC's audio tracks, the current one focused. */
        @JvmStatic fun onAudioTrackButtonClick(activity: PlayerActivity, v: View) {
            val panel = activity.audioTrackPanel ?: return
            val list = activity.audioTrackList ?: return
            if (panel.visibility == View.VISIBLE) {
                panel.visibility = View.GONE
                return
            }
            // A thrown exception or a null list both count as no tracks.
            val tracks = try { VlcPlayerManager.mediaPlayer?.audioTracks } catch (e: Exception) { null }.orEmpty()
            if (tracks.isEmpty()) {
                Toast.makeText(activity, "No audio tracks", Toast.LENGTH_SHORT).show()
                return
            }
            val current = VlcPlayerManager.getCurrentAudioTrack()
            list.removeAllViews()
            // 12 dp in pixels: at density 2.0 this is 24 px.
            val padding = (12 * activity.resources.displayMetrics.density).toInt()
            tracks.forEach { track ->
                list.addView(TextView(activity).apply {
                    text = track.name
                    textSize = 16f
                    isFocusable = true
                    setPadding(padding, padding, padding, padding)
                    setBackgroundResource(R.drawable.nav_button_focus_selector)
                    setTextColor(ContextCompat.getColor(activity, if (track.id == current) R.color.accent else R.color.text_primary))
                    // Each row carries its own track id into the click and focus listeners; the
                    // focus listener also gets the id playing when the list opened.
                    setOnClickListener(MultiviewActionClickListener(activity, track.id, 4))
                    onFocusChangeListener = ActivityFocusListener(activity, track.id, current, 1)
                })
            }
            panel.visibility = View.VISIBLE
            // indexOfFirst gives -1 when the current id is not in the list, and coerceAtLeast(0)
            // then focuses the first row.
            list.getChildAt(tracks.indexOfFirst { it.id == current }.coerceAtLeast(0))?.requestFocus()
            activity.schedulePosterHide()
        }

        @JvmStatic fun onAudioTrackItemClick(activity: PlayerActivity, trackId: Int, view: View) {
            // A failure is only logged; the panel still closes and focus returns to the button.
            try { VlcPlayerManager.mediaPlayer?.setAudioTrack(trackId) } catch (e: Exception) { Log.w(TAG, "setAudioTrack: ${e.message}") }
            activity.audioTrackPanel?.visibility = View.GONE
            activity.btnAudioTrack?.requestFocus()
            activity.schedulePosterHide()
        }

        /** [trackId] is the item's track, [currentTrackId] the one playing when the list opened. */
        @JvmStatic fun onAudioTrackItemFocusChange(activity: PlayerActivity, trackId: Int, currentTrackId: Int, view: View, hasFocus: Boolean) {
            // The track playing when the list opened stays in the accent colour after focus leaves
            // it, while other rows go back to the text colour.
            val highlighted = hasFocus || trackId == currentTrackId
            (view as? TextView)?.setTextColor(ContextCompat.getColor(activity, if (highlighted) R.color.accent else R.color.text_primary))
        }

        /** Retry: ExoPlayer starts the stream again from where it stood; VLC replays it. */
        @JvmStatic fun onRetryClick(activity: PlayerActivity, v: View) {
            // With no URL the retry does nothing, and the error box stays shown.
            val url = activity.streamUrl?.takeIf { it.isNotEmpty() } ?: return
            activity.hideError()
            activity.playerProgress.visibility = View.VISIBLE
            if (activity.useExoPlayer) {
                // A position of 0, as after a failure before playback began, keeps the earlier
                // resumePosition.
                ExoPlayerManager.getPlayer(EXO_PLAYER_ID)?.currentPosition?.takeIf { it > 0 }?.let { activity.resumePosition = it }
                activity.startExoPlayback(url)
            } else {
                // The count is reset so the error path again gets its full number of retries, and
                // step 6 is posted, the same step queued after VLC_RETRY_DELAY_MS on an error.
                activity.vlcErrorRetryCount = 0
                activity.handler.post(PlayerActionRunnable(activity, 6))
            }
        }

        /** Puts the poster overlay below the scrolling banner once both are laid out. */
        @JvmStatic fun offsetPosterOverlay(activity: PlayerActivity) {
            val overlay = activity.posterOverlay ?: return
            val banner = activity.findViewById<View>(R.id.scrollingBanner) ?: return
            (overlay.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
                // Before the banner is laid out its height is 0, which leaves the overlay without
                // an offset.
                it.topMargin = banner.height
                overlay.layoutParams = it
            }
        }

        @JvmStatic fun hidePosterOverlayView(activity: PlayerActivity) {
            val overlay = activity.posterOverlay ?: return
            overlay.visibility = View.GONE
            // Alpha is restored because a fade may have ended at 0, which would leave the next
            // show invisible.
            overlay.alpha = 1f
            activity.audioTrackPanel?.visibility = View.GONE
            if (activity.useExoPlayer) activity.playerView.requestFocus()
        }

        /** Fades the poster overlay out, unless the audio track list is open. */
        @JvmStatic fun hidePosterOnTimeout(activity: PlayerActivity) {
            if (activity.isActivityDestroyed || activity.isFinishing) return
            val overlay = activity.posterOverlay ?: return
            if (overlay.visibility != View.VISIBLE) return
            // With the track list open the fade is put off, and the timer checks again after
            // POSTER_HIDE_MS.
            if (activity.audioTrackPanel?.visibility == View.VISIBLE) return activity.schedulePosterHide()
            // The end step is posted through withEndAction, which runs only when the 300 ms fade
            // finishes without being cancelled; showPosterOverlay cancels it.
            overlay.animate().alpha(0f).setDuration(300L).withEndAction(PlayerActionRunnable(activity, 2)).start()
        }

        /** Shows the stream in ExoPlayer: the player kept under [EXO_PLAYER_ID], else a new one. */
        @JvmStatic fun reattachExoPlayer(activity: PlayerActivity) {
            if (activity.isActivityDestroyed || activity.isFinishing) return
            val player = ExoPlayerManager.getPlayer(EXO_PLAYER_ID)
            // With no kept player, or while on VLC, ExoPlayer starts afresh through
            // startExoPlayback, which also sets useExoPlayer.
            if (player == null || !activity.useExoPlayer) {
                activity.streamUrl?.let { activity.startExoPlayback(it) }
                return
            }
            activity.playerView.player = player
            // A kept player is only put back on the view and unpaused, so it carries on from its
            // current position.
            player.playWhenReady = true
        }
    }
}

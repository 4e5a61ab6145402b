/*
 * Drives a small live-TV overlay inside a host screen. It fades the container in and out, binds
 * the shared live player from LiveMiniPlayerManager to the embedded PlayerView, shows the channel
 * name and logo, and opens the full-screen live activity on tap. The host calls onHostResume,
 * onHostPause and cleanup from its lifecycle. Resume shows or hides the overlay depending on
 * whether the manager reports mini mode as active, and pause unbinds the player and releases host
 * ownership. Ownership is claimed in show() under LiveMiniPlayerManager.lock by writing this
 * controller's hostTag into the manager, and the detach paths hand it back through releaseHost.
 */
package com.dorrorio.app.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.PlayerView
import com.bumptech.glide.Glide
import com.dorrorio.app.LiveTvActivity as LiveTVPlayerActivity
import com.dorrorio.app.R
import java.util.concurrent.atomic.AtomicBoolean

/**
 * LiveMiniPlayerOverlayController — manages the floating mini player overlay for live TV.
 *
 * Uses [LiveMiniPlayerManager]:
 *  - Binds the live player to a PlayerView
 *  - Shows channel logo + name as info
 *  - Tap opens full-screen LiveTVPlayerActivity
 *
 * Integration:
 * 1. Create this controller in onCreate():
 *    liveMiniOverlayController = LiveMiniPlayerOverlayController(this, binding.root as ViewGroup)
 * 2. Call liveMiniOverlayController.onHostResume() in onResume()
 * 3. Call liveMiniOverlayController.onHostPause() in onPause()
 * 4. Call liveMiniOverlayController.cleanup() in onDestroy()
 */
@UnstableApi
class LiveMiniPlayerOverlayController(
    private val context: Context,
    rootView: ViewGroup
) {
    /**
     * Each lookup yields null when the host layout lacks the id, so every use goes through a null
     * check or safe call, and show() aborts when container or miniView is missing.
     */
    private val container: View?  = rootView.findViewById(R.id.liveMiniPlayerContainer)
    private val miniView: PlayerView? = rootView.findViewById(R.id.liveMiniPlayerView)
    private val titleView: TextView?  = rootView.findViewById(R.id.liveMiniPlayerTitle)
    private val logoView: ImageView?  = rootView.findViewById(R.id.liveMiniPlayerLogo)
    private val progressView: ProgressBar? = rootView.findViewById(R.id.liveMiniPlayerProgress)

    /**
     * Set only after attachToMiniView returns in show(), and cleared by detachPlayer, onHostPause
     * or a failed attach; it decides whether resume can take the fast path and whether detach has
     * any work to do.
     */
    @Volatile private var playerAttached = false
    /**
     * The buffering listener currently registered on the active player, kept so
     * removePlayerListener can unregister exactly that instance.
     */
    private var playerListener: Player.Listener? = null

    /**
     * Last started fade; show() and hide() cancel it before starting their own, so two alpha
     * animations are not left running on the container.
     */
    private var currentAnimator: AnimatorSet? = null
    /**
     * Set by show() while attaching and fading in, and cleared in the fade's end or cancel
     * callback, on every early abort, and by onHostPause and hideImmediate.
     */
    @Volatile private var showInProgress = false
    @Volatile private var hideInProgress = false
    /**
     * Set once by cleanup(); afterwards onHostResume and show() return at once, and the player
     * listener ignores state changes.
     */
    @Volatile private var destroyed = false

    /**
     * Ownership identity passed to LiveMiniPlayerManager, built from the context's class name and
     * identity hash, for example SomeActivity@12345.
     */
    private val hostTag = "${context.javaClass.simpleName}@${System.identityHashCode(context)}"

    /** Guards against rapid/duplicate reattachment from multiple resume events. */
    private val resumeInFlight = AtomicBoolean(false)

    /**
     * Starts hidden with tap-to-open wired; nothing is bound to the player until show() runs.
     */
    init {
        container?.setOnClickListener { openFullScreenLiveTV() }
        container?.visibility = View.GONE
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Public API
    // ─────────────────────────────────────────────────────────────────────────

    fun onHostResume() {
        // A cleaned-up controller never reattaches.
        if (destroyed) {
            return
        }

        // compareAndSet lets only one resume through at a time; a call arriving while another is
        // still inside this block returns, and the finally below reopens the gate.
        if (!resumeInFlight.compareAndSet(false, true)) {
            Log.d(TAG, "onHostResume — already in flight, skipping duplicate")
            return
        }

        try {
            // Branches on the manager's mode: in active mini mode the overlay is shown or
            // refreshed, otherwise a visible overlay left from earlier is dropped without
            // animation.
            if (LiveMiniPlayerManager.isMiniOnOtherPage()) {
                // FAST PATH: player already owned and attached to our mini view — just refresh info
                if (playerAttached && container?.visibility == View.VISIBLE) {
                    Log.d(TAG, "onHostResume ⚡ FAST PATH — live mini player already attached and visible")
                    refreshInfo()
                } else {
                    // show() re-checks everything itself, including the case where the container
                    // is still visible but a previous pause unbound the player.
                    show()
                }
            } else {
                // Mini player not active but the overlay is still visible: hide it immediately.
                if (container?.visibility == View.VISIBLE) {
                    Log.d(TAG, "onHostResume — Live mini NOT active but overlay visible, hiding (F8 stale-overlay fix)")
                    // hideImmediate skips the fade, detaches any bound player and also clears
                    // title and logo.
                    hideImmediate()
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onHostResume: ${e.message}", e)
        } finally {
            // Reopens the gate even after an exception, so the next resume is not blocked.
            resumeInFlight.set(false)
        }
    }

    /**
     * Unlike hide(), pause leaves visibility alone and only drops the player binding, so a later
     * onHostResume sees a visible container with playerAttached false and rebinds through show().
     */
    fun onHostPause() {
        try {
            resumeInFlight.set(false)
            // Only an attached controller holds ownership, so nothing is released otherwise.
            if (playerAttached) {
                Log.d(TAG, "onHostPause — detaching player, host=$hostTag")
                removePlayerListener()
                try {
                    // Clears the view's player reference directly here rather than going through
                    // detachFromMiniView.
                    miniView?.player = null
                } catch (e: Exception) {
                    Log.w(TAG, "Error nulling miniView.player in onHostPause: ${e.message}")
                }
                playerAttached = false
                LiveMiniPlayerManager.releaseHost(hostTag)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in onHostPause: ${e.message}", e)
            // Force cleanup even on error
            playerAttached = false
            LiveMiniPlayerManager.releaseHost(hostTag)
        }
        // Reset guards so onResume can re-show independently
        showInProgress = false
        hideInProgress = false
    }

    /**
     * Hides without animation and only then marks the controller destroyed and reopens the resume
     * gate.
     */
    fun cleanup() {
        try {
            hideImmediate()
        } catch (e: Exception) {
            Log.e(TAG, "Error in cleanup: ${e.message}", e)
        }
        destroyed = true
        resumeInFlight.set(false)
        Log.d(TAG, "cleanup() — fully cleaned up")
    }

    fun show() {
        if (destroyed) {
            Log.d(TAG, "show() — controller already cleaned up, skipping")
            return
        }
        // A finishing or destroyed activity is skipped before any view or ownership work.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) {
            Log.d(TAG, "show() — activity finishing/destroyed, skipping")
            return
        }
        // Duplicate calls during attach and fade-in return here.
        if (showInProgress) {
            Log.d(TAG, "show() — already in progress, skipping")
            return
        }
        val c = container
        if (c == null) {
            Log.w(TAG, "show() — container is null")
            return
        }
        val miniViewLocal = miniView
        if (miniViewLocal == null) {
            Log.w(TAG, "show() — miniView (PlayerView) is null")
            return
        }
        // The overlay is shown only while the manager reports the live player as minimised on
        // another page.
        if (!LiveMiniPlayerManager.isMiniOnOtherPage()) {
            Log.d(TAG, "show() — LiveMiniPlayerManager not in MINI_ON_OTHER_PAGE mode")
            return
        }

        // Already shown and bound: only the text and logo are refreshed, with no new fade.
        if (c.visibility == View.VISIBLE && playerAttached) {
            refreshInfo()
            return
        }

        showInProgress = true
        Log.d(TAG, "show() — host=$hostTag")

        // Info is filled in before attaching, so the fade reveals the current channel.
        refreshInfo()

        if (!playerAttached) {
            // Acquire host ownership via LiveMiniPlayerManager
            val token = synchronized(LiveMiniPlayerManager.lock) {
                when {
                    LiveMiniPlayerManager.released -> {
                        Log.w("LiveMiniPlayerMgr", "acquireHost($hostTag) DENIED — player already released")
                        -1L
                    }
                    LiveMiniPlayerManager.hostTag == null || LiveMiniPlayerManager.hostTag == hostTag -> {
                        LiveMiniPlayerManager.hostTag = hostTag
                        Log.d("LiveMiniPlayerMgr", "acquireHost($hostTag) — token=${LiveMiniPlayerManager.playbackToken}")
                        LiveMiniPlayerManager.playbackToken
                    }
                    else -> {
                        Log.w("LiveMiniPlayerMgr", "acquireHost($hostTag) DENIED — current host is ${LiveMiniPlayerManager.hostTag}")
                        -1L
                    }
                }
            }
            // -1 is the denial result; showInProgress has to be cleared here or every later show()
            // would skip as already in progress.
            if (token == -1L) {
                Log.w(TAG, "show() — could not acquire host ownership, aborting")
                showInProgress = false
                return
            }

            try {
                // Binds the shared player to this PlayerView; playerAttached becomes true only if
                // this returns without throwing.
                LiveMiniPlayerManager.attachToMiniView(miniViewLocal)
                playerAttached = true

                // Listen for buffering state to show/hide progress indicator
                val player = LiveMiniPlayerManager.getActivePlayer()
                if (player != null) {
                    // Drops any older listener first, so at most one listener from this controller
                    // stays on the player.
                    removePlayerListener()
                    val listener = object : Player.Listener {
                        override fun onPlaybackStateChanged(playbackState: Int) {
                            // The callback can fire after detach or cleanup, so the flags and
                            // window attachment are checked first. A call off the main thread is
                            // posted to the main looper, and the flags are checked again there
                            // because they may change before the post runs.
                            if (!playerAttached || destroyed) return
                            val attached = container?.isAttachedToWindow == true
                            if (!attached) return

                            if (Looper.myLooper() != Looper.getMainLooper()) {
                                Handler(Looper.getMainLooper()).post {
                                    if (!playerAttached || destroyed) return@post
                                    updateProgressVisibility(playbackState)
                                }
                            } else {
                                updateProgressVisibility(playbackState)
                            }
                        }

                        // Errors are only logged; the overlay and binding stay as they are.
                        override fun onPlayerError(error: PlaybackException) {
                            Log.d(TAG, "Player error in live mini player: ${error.message}")
                        }
                    }
                    player.addListener(listener)
                    playerListener = listener
                    Log.d(TAG, "Player listener attached")
                }

            } catch (e: Exception) {
                // On failure ownership is handed back and the show guard cleared, so a later
                // resume can retry.
                Log.e(TAG, "Error attaching player to mini view: ${e.message}", e)
                playerAttached = false
                LiveMiniPlayerManager.releaseHost(hostTag)
                showInProgress = false
                return
            }
        }

        currentAnimator?.cancel()

        // Starts fully transparent with scale reset to 1 and the pivot at the top-right corner,
        // though only alpha is animated.
        c.visibility = View.VISIBLE
        c.alpha = 0f
        c.scaleX = 1f
        c.scaleY = 1f
        c.pivotX = c.width.toFloat()
        c.pivotY = 0f

        val anim = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(c, "alpha", 0f, 1f)
            )
            // 120 ms fade-in, against 100 ms for the fade-out in hide().
            duration = 120
            interpolator = AccelerateDecelerateInterpolator()
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            // End and cancel both clear showInProgress, so an interrupted fade still lets show()
            // run again.
            override fun onAnimationEnd(animation: Animator) {
                c.scaleX = 1f; c.scaleY = 1f
                showInProgress = false
            }
            override fun onAnimationCancel(animation: Animator) {
                c.scaleX = 1f; c.scaleY = 1f
                showInProgress = false
            }
        })
        currentAnimator = anim
        anim.start()
    }

    fun refreshInfo() {
        try {
            // Reads the manager's in-memory state on each call; a null or empty logo URL falls
            // back to the placeholder drawable.
            val info = LiveMiniPlayerManager.state
            titleView?.text = info.channelName

            val logoUrl = info.channelLogo
            if (!logoUrl.isNullOrEmpty()) {
                logoView?.let { imageView ->
                    try {
                        // Glide is started only with a live Activity; with any other context or a
                        // destroyed activity the image view keeps what it had.
                        val activity = context as? android.app.Activity
                        if (activity != null && !activity.isDestroyed) {
                            Glide.with(activity)
                                .load(logoUrl)
                                .dontAnimate()
                                .placeholder(R.drawable.ic_channel_placeholder)
                                .into(imageView)
                        }
                    } catch (_: Exception) {
                        // If the Glide call throws, the placeholder is shown instead of the logo.
                        imageView.setImageResource(R.drawable.ic_channel_placeholder)
                    }
                }
            } else {
                logoView?.setImageResource(R.drawable.ic_channel_placeholder)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in refreshInfo: ${e.message}", e)
        }
    }

    /**
     * Animated counterpart of hideImmediate; title and logo are left as they are.
     */
    fun hide() {
        val c = container ?: return
        // Already hidden: the player is detached with no fade.
        if (c.visibility != View.VISIBLE) {
            detachPlayer()
            return
        }
        // A second hide during the fade-out returns here; the flag clears in the animator
        // callbacks.
        if (hideInProgress) {
            Log.d(TAG, "hide() — already in progress, skipping")
            return
        }

        hideInProgress = true
        Log.d(TAG, "hide() — host=$hostTag")

        currentAnimator?.cancel()

        val anim = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(c, "alpha", 1f, 0f)
            )
            // 100 ms fade-out.
            duration = 100
            interpolator = AccelerateDecelerateInterpolator()
        }
        anim.addListener(object : AnimatorListenerAdapter() {
            // End and cancel both finish the hide the same way: container GONE, player detached,
            // flag cleared.
            override fun onAnimationEnd(animation: Animator) {
                c.scaleX = 1f; c.scaleY = 1f
                c.visibility = View.GONE
                detachPlayer()
                hideInProgress = false
            }
            override fun onAnimationCancel(animation: Animator) {
                c.scaleX = 1f; c.scaleY = 1f
                c.visibility = View.GONE
                detachPlayer()
                hideInProgress = false
            }
        })
        currentAnimator = anim
        anim.start()
    }

    /**
     * Can be called in any state. The guard flags and resume gate are reset after the try, so even
     * a failing hide leaves the controller able to show again.
     */
    fun hideImmediate() {
        try {
            // Cancelling a running hide fires its cancel callback, which detaches too;
            // detachPlayer below then returns early because playerAttached is already false.
            currentAnimator?.cancel()
            container?.visibility = View.GONE
            detachPlayer()
            titleView?.text = ""
            logoView?.setImageDrawable(null)
        } catch (e: Exception) {
            Log.e(TAG, "Error in hideImmediate: ${e.message}", e)
        }
        showInProgress = false
        hideInProgress = false
        resumeInFlight.set(false)
    }

    /**
     * Returns early when nothing is bound; the finally clears the flag and releases ownership even
     * if unbinding throws.
     */
    fun detachPlayer() {
        if (!playerAttached) return
        try {
            removePlayerListener()

            // Detach player from mini PlayerView
            if (miniView != null) {
                try {
                    LiveMiniPlayerManager.detachFromMiniView(miniView)
                } catch (e: Exception) {
                    Log.e(TAG, "Error detaching from mini view: ${e.message}", e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error in detachPlayer: ${e.message}", e)
        } finally {
            playerAttached = false
            // Release host ownership
            LiveMiniPlayerManager.releaseHost(hostTag)
        }
    }

    /**
     * Removes the listener from whatever player getActivePlayer returns now; the field is cleared
     * even if removal throws.
     */
    fun removePlayerListener() {
        val listener = playerListener ?: return
        try { LiveMiniPlayerManager.getActivePlayer()?.removeListener(listener) }
        catch (e: Exception) { Log.d(TAG, "Error removing player listener: ${e.message}") }
        playerListener = null
    }

    /**
     * The spinner is shown only in STATE_BUFFERING; any other state, including ready, idle and
     * ended, hides it.
     */
    private fun updateProgressVisibility(playbackState: Int) {
        if (!playerAttached || destroyed) return
        if (container == null || !container.isAttachedToWindow) return
        try {
            if (playbackState == Player.STATE_BUFFERING) {
                progressView?.visibility = View.VISIBLE
            } else {
                progressView?.visibility = View.GONE
            }
        } catch (e: Exception) {
            Log.d(TAG, "Error in playback state listener: ${e.message}")
        }
    }

    /**
     * Builds the full-screen intent from SharedPreferences first, falling back field by field to
     * the manager's in-memory state.
     */
    private fun openFullScreenLiveTV() {
        // Read persisted state from SharedPreferences first
        val prefs = context.getSharedPreferences(
            LiveMiniPlayerPrefs.PREF_NAME, Context.MODE_PRIVATE)
        val persistedStreamUrl = prefs.getString(LiveMiniPlayerPrefs.KEY_STREAM_URL, null)
        val persistedName      = prefs.getString(LiveMiniPlayerPrefs.KEY_CHANNEL_NAME, null)
        val persistedId        = prefs.getLong(LiveMiniPlayerPrefs.KEY_CHANNEL_ID, -1L)
        val persistedLogo      = prefs.getString(LiveMiniPlayerPrefs.KEY_CHANNEL_LOGO, null)
        val persistedPos       = prefs.getLong(LiveMiniPlayerPrefs.KEY_SAVED_POSITION, 0L)
        val persistedHasPause  = prefs.getBoolean(LiveMiniPlayerPrefs.KEY_HAS_PAUSE, false)
        val persistedServerUrl = prefs.getString(LiveMiniPlayerPrefs.KEY_SERVER_URL, null)
        val persistedUsername  = prefs.getString(LiveMiniPlayerPrefs.KEY_USERNAME, null)
        val persistedPassword  = prefs.getString(LiveMiniPlayerPrefs.KEY_PASSWORD, null)
        val persistedNextId    = prefs.getLong(LiveMiniPlayerPrefs.KEY_NEXT_CHANNEL_ID, -1L)
        val persistedNextName  = prefs.getString(LiveMiniPlayerPrefs.KEY_NEXT_CHANNEL_NAME, null)
        val persistedNextLogo  = prefs.getString(LiveMiniPlayerPrefs.KEY_NEXT_CHANNEL_LOGO, null)

        // Fall back to in-memory LiveMiniPlayerManager if prefs are empty
        val info = LiveMiniPlayerManager.state
        val streamUrl = persistedStreamUrl ?: info.streamUrl
        val contentName = persistedName ?: info.channelName
        // A stored id other than -1 wins, then the manager's streamId, else 0. Example: a stored
        // -1 with streamId 42 gives 42, and both -1 give 0.
        val contentId = when {
            persistedId != -1L -> persistedId
            info.streamId.toLong() != -1L -> info.streamId.toLong()
            else -> 0L
        }
        val contentIcon = persistedLogo ?: info.channelLogo
        // Only a positive stored position beats the in-memory one, so a stored 0 falls through.
        val savedPos = if (persistedPos > 0L) persistedPos else info.savedPosition
        // Counts as paused if either source says so.
        val hasPause = persistedHasPause || info.hasPaused
        val serverUrl = persistedServerUrl ?: info.serverUrl
        val username = persistedUsername ?: info.username
        val password = persistedPassword ?: info.password
        // The stored next id has to be above 0 to win, unlike the current id, which only has to
        // differ from -1.
        val nextId = persistedNextId.takeIf { it > 0L } ?: info.nextChannelId
        val nextName = persistedNextName ?: info.nextChannelName
        val nextLogo = persistedNextLogo ?: info.nextChannelLogo

        // Opening needs at least a URL or a non-zero id; an empty URL with id 0 returns without
        // launching.
        if (streamUrl.isNullOrEmpty() && contentId == 0L) {
            Log.w(TAG, "openFullScreenLiveTV — no stream URL and no channel id, cannot open")
            return
        }

        // The URL is cut to its first 50 characters in the log.
        Log.d(TAG, "openFullScreenLiveTV — streamUrl=${streamUrl?.take(50)}, title=$contentName, pos=${savedPos}ms, id=$contentId")

        val intent = Intent(context, LiveTVPlayerActivity::class.java).apply {
            putExtra(LiveTVPlayerActivity.EXTRA_STREAM_URL, streamUrl ?: "")
            putExtra(LiveTVPlayerActivity.EXTRA_CONTENT_TITLE, contentName ?: "")
            putExtra(LiveTVPlayerActivity.EXTRA_CONTENT_ID, contentId)
            putExtra(LiveTVPlayerActivity.EXTRA_CONTENT_POSTER, contentIcon)
            // The same id is sent as both content id and live channel id.
            putExtra(LiveTVPlayerActivity.EXTRA_LIVE_CHANNEL_ID, contentId)
            putExtra(LiveTVPlayerActivity.EXTRA_USE_MINI_PLAYER, true)
            putExtra(LiveTVPlayerActivity.EXTRA_START_FROM_MINI, true)
            putExtra(LiveTVPlayerActivity.EXTRA_SAVED_POSITION, savedPos)
            // Username and password are sent only together with a server URL.
            if (serverUrl != null) {
                putExtra(LiveTVPlayerActivity.EXTRA_LIVE_SERVER_URL, serverUrl)
                putExtra(LiveTVPlayerActivity.EXTRA_LIVE_USERNAME, username)
                putExtra(LiveTVPlayerActivity.EXTRA_LIVE_PASSWORD, password)
            }
            if (hasPause) putExtra(LiveTVPlayerActivity.EXTRA_HAS_PAUSED_CONTENT, true)
            // The next-channel extras depend only on a non-empty name; nextId may still be the
            // fallback value.
            if (!nextName.isNullOrEmpty()) {
                putExtra(LiveTVPlayerActivity.EXTRA_NEXT_CHANNEL_ID, nextId)
                putExtra(LiveTVPlayerActivity.EXTRA_NEXT_CHANNEL_NAME, nextName)
                putExtra(LiveTVPlayerActivity.EXTRA_NEXT_CHANNEL_LOGO, nextLogo)
            }
            // SINGLE_TOP reuses the live activity when it is already on top instead of stacking
            // another.
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }

        context.startActivity(intent)

        if (context is Activity) {
            // Zero animation ids suppress the transition; this is only possible when the context
            // is an Activity.
            try { context.overridePendingTransition(0, 0) }
            catch (e: Exception) { Log.d(TAG, "Cannot set transition: ${e.message}") }
        }
    }

    companion object { private const val TAG = "LiveMiniOverlayCtrl" }
}

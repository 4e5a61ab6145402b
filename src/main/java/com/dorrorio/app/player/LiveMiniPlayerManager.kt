/*
 * Keeps one ExoPlayer and a snapshot of its channel in a process-wide object, so live playback can
 * keep running in a mini view. Ownership moves through a few calls. persistFromLiveTv stores the
 * player in MINI_ON_OTHER_PAGE mode. reclaimForLiveTv hands it back in ACTIVE_ON_LIVETV mode.
 * dismiss stops and releases it, and clearReference forgets it without releasing. Each of these
 * four increments playbackToken and clears hostTag, and the released flag makes every query report
 * no player. All methods except detachFromMiniView synchronize on lock; attach and detach share a
 * timestamp for a short cooldown.
 */
package com.dorrorio.app.player

import android.util.Log
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

/**
 * LiveMiniPlayerManager — Owns a persistent ExoPlayer instance that survives
 * LiveTvActivity lifecycle destruction. Used for the Live TV mini player.
 *
 * Thread-safe: volatile fields + synchronized methods.
 */
object LiveMiniPlayerManager {
    private const val TAG = "LiveMiniPlayerMgr"

    /**
     * NONE means no live player is held; the other two modes tell whether the live screen or
     * another page is showing it.
     */
    enum class LivePlayerMode {
        NONE,
        ACTIVE_ON_LIVETV,
        MINI_ON_OTHER_PAGE
    }

    /**
     * An immutable snapshot that is replaced whole on every change. persistFromLiveTv fills only
     * the channel fields, and the rest keep their defaults.
     */
    data class LiveMiniPlayerState(
        val mode: LivePlayerMode = LivePlayerMode.NONE,
        val channelName: String = "",
        val channelLogo: String? = null,
        val streamUrl: String = "",
        val streamId: Int = 0,
        val categoryId: Int = 0,
        val savedPosition: Long = 0L,
        val hasPaused: Boolean = false,
        val serverUrl: String? = null,
        val username: String? = null,
        val password: String? = null,
        val nextChannelId: Long = 0L,
        val nextChannelName: String? = null,
        val nextChannelLogo: String? = null
    ) {
        /**
         * copy keeps every other field, so reclaiming keeps the channel details.
         */
        fun withMode(mode: LivePlayerMode): LiveMiniPlayerState = copy(mode = mode)
    }

    /**
     * Internal visibility lets other code in this module synchronize on the same monitor.
     */
    internal val lock = Any()

    @Volatile private var persistentPlayer: ExoPlayer? = null
    @Volatile var state: LiveMiniPlayerState = LiveMiniPlayerState()
        private set
    @Volatile private var persisted: Boolean = false
    /**
     * Starts true, so before the first persist every query returns false or null.
     */
    @Volatile internal var released: Boolean = true

    /** Monotonic token, incremented on every ownership change */
    @Volatile internal var playbackToken: Long = 0L

    /** Identifies the currently bound host, if any */
    @Volatile internal var hostTag: String? = null

    // ─── Queries ───────────────────────────────────────────────────

    fun isMiniOnOtherPage(): Boolean = synchronized(lock) {
        // All three must hold; a player that is held but released, or held in ACTIVE_ON_LIVETV
        // mode, reports false.
        return state.mode == LivePlayerMode.MINI_ON_OTHER_PAGE &&
            persistentPlayer != null && !released
    }

    fun getActivePlayer(): ExoPlayer? = synchronized(lock) {
        // Once released is set this returns null, whatever the reference holds.
        return if (!released) persistentPlayer else null
    }

    fun hasLivePlayer(): Boolean = synchronized(lock) {
        return persistentPlayer != null && !released && state.mode != LivePlayerMode.NONE
    }

    // ─── Persist from LiveTvActivity (before navigating away) ─────

    /**
     * Persist the player from LiveTvActivity so it survives navigation.
     * Replaces any existing persistent player (must be called AFTER the old one is not needed).
     */
    fun persistFromLiveTv(
        player: ExoPlayer,
        playerId: String,
        channelName: String,
        channelLogo: String?,
        streamUrl: String,
        streamId: Int,
        categoryId: Int
    ) = synchronized(lock) {
        Log.d(TAG, "persistFromLiveTv: channel=$channelName, streamId=$streamId")

        // The previous reference, if any, is overwritten without being stopped or released.
        persistentPlayer = player
        released = false
        state = LiveMiniPlayerState(
            mode = LivePlayerMode.MINI_ON_OTHER_PAGE,
            channelName = channelName,
            channelLogo = channelLogo,
            streamUrl = streamUrl,
            streamId = streamId,
            categoryId = categoryId
        )
        persisted = true
        // Changes under the lock, so each ownership change raises the token by exactly one, for
        // example from 4 to 5.
        playbackToken++
        hostTag = null

        // Ensure player config
        try {
            // A failure here is only logged; the player stays persisted.
            player.playWhenReady = true
        } catch (e: Exception) {
            Log.w(TAG, "Error setting playWhenReady in persistFromLiveTv: ${e.message}")
        }
        // Runs while the lock is held.
        PlaybackSessionCoordinator.enterLiveMini()

        Log.d(TAG, "Live TV player persisted for mini mode (token=$playbackToken)")
    }

    // ─── Reclaim by LiveTvActivity ────────────────────────────────

    /**
     * Reclaims the player for Live TV.
     * Returns the player if it's available, null otherwise.
     */
    fun reclaimForLiveTv(): ExoPlayer? = synchronized(lock) {
        val player = persistentPlayer
        if (player != null && !released) {
            Log.d(TAG, "reclaimForLiveTv: returning player for channel=${state.channelName}")
            state = state.withMode(LivePlayerMode.ACTIVE_ON_LIVETV)
            persisted = false
            hostTag = null
            playbackToken++
            PlaybackSessionCoordinator.enterLiveFullscreen()
            return player
        }
        Log.d(TAG, "reclaimForLiveTv: no player available (released=$released)")
        return null
    }

    // ─── Attach to mini player view ───────────────────────────────

    @Volatile private var lastOpTimeMillis = 0L
    /**
     * Milliseconds within which a detach after the last attach or detach is ignored.
     */
    private const val LIVE_OP_COOLDOWN_MS = 50L

    /**
     * Attach the live TV player to a PlayerView for mini player display.
     */
    fun attachToMiniView(playerView: PlayerView) {
        // The attach stamps lastOpTimeMillis, which opens the cooldown window for
        // detachFromMiniView.
        synchronized(lock) {
            if (released) {
                Log.w(TAG, "attachToMiniView — player already released, skipping")
                return
            }
            val player = persistentPlayer
            if (player != null) {
                try {
                    playerView.player = player
                    lastOpTimeMillis = System.currentTimeMillis()
                    Log.d(TAG, "attachToMiniView — player attached successfully")
                } catch (e: Exception) {
                    Log.e(TAG, "attachToMiniView — error attaching player: ${e.message}", e)
                }
            } else {
                Log.w(TAG, "attachToMiniView — no persistent player")
            }
        }
    }

    /**
     * Detach the player from a PlayerView WITHOUT destroying it.
     */
    fun detachFromMiniView(playerView: PlayerView) {
        // Not under the lock. For example, an attach at t=1000 and a detach at t=1030 give elapsed
        // 30 < 50, so the view keeps the player. Before any attach the stamp is 0, so nothing is
        // skipped.
        val elapsed = System.currentTimeMillis() - lastOpTimeMillis
        if (elapsed < LIVE_OP_COOLDOWN_MS && lastOpTimeMillis > 0) {
            Log.d(TAG, "[COOLDOWN] detachFromMiniView skipped — ${elapsed}ms since last op (min=${LIVE_OP_COOLDOWN_MS}ms)")
            return
        }
        try {
            playerView.player = null
            lastOpTimeMillis = System.currentTimeMillis()
        } catch (e: Exception) {
            Log.w(TAG, "detachFromMiniView error: ${e.message}")
        }
        Log.d(TAG, "detachFromMiniView")
    }

    // ─── Host binding ─────────────────────────────────────────────

    /**
     * Release the host binding if it is held by the given tag.
     */
    fun releaseHost(hostTag: String) = synchronized(lock) {
        // Only the matching tag clears the binding, so one host cannot unbind another.
        if (this.hostTag == hostTag) {
            Log.d(TAG, "releaseHost($hostTag)")
            this.hostTag = null
        } else {
            Log.w(TAG, "releaseHost($hostTag) IGNORED — current host is ${this.hostTag}")
        }
    }

    // ─── Lifecycle ────────────────────────────────────────────────

    /**
     * Dismiss the live TV mini player — release the ExoPlayer completely,
     * clearing its video surface first.
     */
    fun dismiss() {
        synchronized(lock) {
            // A repeat call is a no-op, so several callers may dismiss safely.
            if (released) {
                Log.d(TAG, "dismiss() — already released, skipping (idempotent)")
                return
            }
            Log.d(TAG, "dismiss() — releasing live mini player")
            // Set before teardown, so the manager counts as released even if a release step
            // throws.
            released = true
            try {
                val player = persistentPlayer
                if (player != null) {
                    // Each step has its own try, so a failing step does not skip the later ones.
                    // The surface is cleared before stop and release.
                    try {
                        player.clearVideoSurface()
                    } catch (e: Exception) {
                        Log.w(TAG, "clearVideoSurface in dismiss: ${e.message}")
                    }
                    try {
                        player.stop()
                    } catch (e: Exception) {
                        Log.w(TAG, "stop in dismiss: ${e.message}")
                    }
                    try {
                        player.release()
                    } catch (e: Exception) {
                        Log.w(TAG, "release in dismiss: ${e.message}")
                    }
                    Log.d(TAG, "dismiss() — player released successfully")
                } else {
                    Log.d(TAG, "dismiss() — no player to release")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error releasing player in dismiss: ${e.message}")
            }
            // Runs after teardown whatever errors were logged, returning every field to its
            // initial value.
            persistentPlayer = null
            state = LiveMiniPlayerState()
            persisted = false
            hostTag = null
            playbackToken++
        }
    }

    /**
     * Clear the persistent player reference WITHOUT releasing the ExoPlayer.
     */
    fun clearReference() = synchronized(lock) {
        // Unlike dismiss, the ExoPlayer keeps running, so the caller must already hold it, for
        // example from reclaimForLiveTv.
        Log.d(TAG, "clearReference — LiveTvActivity reclaiming player")
        persistentPlayer = null
        state = LiveMiniPlayerState()
        persisted = false
        released = true
        hostTag = null
        playbackToken++
    }
}

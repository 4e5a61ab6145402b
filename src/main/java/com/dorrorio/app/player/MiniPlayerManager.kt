/*
 * Keeps one observable state for a player that can be fullscreen, minimized or closed, and drives
 * the engine behind it: VLC for non-live content and the ExoPlayer stored under
 * "mini_player_persistent" for live content. Each mode change first reads the position from the
 * engine picked by isLive, then publishes a copied state through stateFlow. Minimize and expand
 * also record VOD as owner in PlaybackSessionCoordinator under its lock. The attach and detach
 * methods bind the matching engine to a view and share lastOpTimeMs as a cooldown clock.
 */
package com.dorrorio.app.player

import android.util.Log
import android.view.TextureView
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object MiniPlayerManager {

    /**
     * NONE marks a closed player: dismiss returns early on it and isPlayerActive reports false for
     * it.
     */
    enum class PlayerMode { NONE, FULLSCREEN, MINI }

    /**
     * Immutable snapshot that is replaced through copy; StateFlow skips values equal to the
     * current one, so a copy with unchanged fields emits nothing.
     */
    data class VodMiniPlayerState(
        val mode: PlayerMode = PlayerMode.NONE,
        val streamUrl: String = "",
        val title: String = "",
        val contentType: String = "movie",
        val resumePositionMs: Long = 0L,
        val isLive: Boolean = false,
        val contentId: Int = 0,
        val streamId: Int = 0,
        val seriesId: Int = 0,
        val containerExtension: String? = null,
        val backdropPath: String? = null,
        val posterPath: String? = null,
        val overview: String? = null,
        val rating: Double = 0.0,
        val releaseDate: String? = null,
        val isCrossFading: Boolean = false,
        val isBlocked: Boolean = false,
        val isPersisted: Boolean = false
    )

    /**
     * Only this object writes the state; callers read it through stateFlow or getState.
     */
    private val _stateFlow = MutableStateFlow(VodMiniPlayerState())
    val stateFlow: StateFlow<VodMiniPlayerState> = _stateFlow.asStateFlow()

    @JvmStatic fun getState(): VodMiniPlayerState = _stateFlow.value

    fun minimize() {
        // The position is read before the state is replaced, so resumePositionMs holds where
        // playback was at the moment of minimizing.
        val currentPosition = getPlaybackPosition()
        Log.d(TAG, "minimize() → position=${currentPosition}ms, isLive=${getState().isLive}")

        _stateFlow.value = _stateFlow.value.copy(
            mode = PlayerMode.MINI,
            resumePositionMs = currentPosition
        )

        // Hand playback ownership to VOD in mini mode
        synchronized(PlaybackSessionCoordinator.lock) {
            val owner = PlaybackSessionCoordinator.Owner.VOD
            // A different owner is only logged; the owner is set to VOD either way.
            if (PlaybackSessionCoordinator.owner != owner) {
                Log.w(
                    "PlaybackCoordinator",
                    "⚠ vodTransitionToMini but owner=${PlaybackSessionCoordinator.owner} — forcing VOD"
                )
            }
            PlaybackSessionCoordinator.owner = owner
            PlaybackSessionCoordinator.sessionState = PlaybackSessionCoordinator.SessionState.VOD_MINI
            Log.d("PlaybackCoordinator", "✅ VOD owns playback: MINI")
        }

        // For live content the persistent ExoPlayer is told to play when ready, so the stream
        // keeps running in the mini view; VLC is left as it is.
        if (getState().isLive) {
            ExoPlayerManager.getPlayer("mini_player_persistent")?.let { player ->
                player.playWhenReady = true
            }
        }
    }

    fun expand() {
        val resumeFrom = getPlaybackPosition()
        Log.d(TAG, "expand() → resumeFrom=${resumeFrom}ms")
        _stateFlow.value = _stateFlow.value.copy(
            mode = PlayerMode.FULLSCREEN,
            resumePositionMs = resumeFrom
        )
        // Hand playback ownership to VOD in fullscreen mode
        synchronized(PlaybackSessionCoordinator.lock) {
            // Unlike minimize, the previous owner is overwritten without any check or warning.
            PlaybackSessionCoordinator.owner = PlaybackSessionCoordinator.Owner.VOD
            PlaybackSessionCoordinator.sessionState = PlaybackSessionCoordinator.SessionState.VOD_FULLSCREEN
            Log.d("PlaybackCoordinator", "✅ VOD owns playback: FULLSCREEN (from mini)")
        }
    }

    fun dismiss() {
        val currentMode = getState().mode
        if (currentMode == PlayerMode.NONE) {
            Log.d(TAG, "dismiss() — already NONE, skipping")
            return
        }

        Log.d(TAG, "dismiss() — releasing ALL playback engines (VLC + ExoPlayer)")
        // The state is reset to defaults before the engines stop, so observers see NONE and a
        // second dismiss returns early even if teardown below throws.
        _stateFlow.value = VodMiniPlayerState()

        // 1. Stop VLC (VOD engine)
        try {
            // Each engine is torn down in its own try block, so a VLC failure does not stop the
            // ExoPlayer release.
            if (VlcPlayerManager.isReady()) {
                VlcPlayerManager.detachSurface(clearOwnership = true)
                VlcPlayerManager.stop()
                Log.d(TAG, "dismiss() — VLC stopped and surface detached ✅")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error stopping VLC in dismiss: ${e.message}")
        }

        // 2. Release ExoPlayer mini player (LIVE engine)
        try {
            if (ExoPlayerManager.getPlayer("mini_player_persistent") != null) {
                ExoPlayerManager.releasePlayer("mini_player_persistent")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error releasing ExoPlayer in dismiss: ${e.message}")
        }
    }

    /**
     * A live ExoPlayer counts as active whatever isLive says; live without one is inactive;
     * otherwise VLC readiness decides. Example: MINI, isLive false, no ExoPlayer, VLC ready gives
     * true.
     */
    @JvmStatic fun isPlayerActive(): Boolean {
        if (getState().mode == PlayerMode.NONE) return false
        if (ExoPlayerManager.getPlayer("mini_player_persistent") != null) return true
        if (getState().isLive) return false
        return VlcPlayerManager.isReady()
    }

    @JvmStatic fun isMini(): Boolean = getState().mode == PlayerMode.MINI

    /**
     * Time of the last successful attach or detach, volatile so a write on one thread is seen on
     * others; detachFromFullScreen uses it as a cooldown.
     */
    @Volatile
    private var lastOpTimeMs: Long = 0L
    private const val TAG = "MiniPlayerManager"

    fun attachToFullScreen(playerView: PlayerView) {
        if (getState().isLive) {
            val player = ExoPlayerManager.getPlayer("mini_player_persistent")
            if (player == null) {
                Log.w(TAG, "attachToFullScreen: ExoPlayer is null, skipping")
                return
            }
            try {
                playerView.player = player
                lastOpTimeMs = System.currentTimeMillis()
                Log.d(TAG, "attachToFullScreen (LIVE/ExoPlayer) — success")
            } catch (e: Exception) {
                Log.e(TAG, "attachToFullScreen (LIVE/ExoPlayer) failed: ${e.message}")
            }
        } else {
            // For VOD this method binds nothing; only the live path changes the view.
            Log.d(TAG, "attachToFullScreen (VOD/VLC) — VLC surface managed by PlayerActivity")
        }
    }

    fun detachFromFullScreen(playerView: PlayerView) {
        if (getState().isLive) {
            val now = System.currentTimeMillis()
            val elapsed = now - lastOpTimeMs
            // Example: attach at 1000 ms and detach at 1030 ms gives elapsed 30, below 50, so the
            // detach is skipped and the view keeps the player.
            if (elapsed < 50 && lastOpTimeMs > 0) {
                Log.d(TAG, "[COOLDOWN] detachFromFullScreen skipped — ${elapsed}ms since last op (min=50ms)")
                return
            }
            try {
                playerView.player = null
                lastOpTimeMs = System.currentTimeMillis()
                Log.d(TAG, "detachFromFullScreen (LIVE/ExoPlayer) — success")
            } catch (e: Exception) {
                Log.e(TAG, "detachFromFullScreen (LIVE/ExoPlayer) failed: ${e.message}")
            }
        } else {
            // In MINI mode the VLC surface stays attached so playback survives the fullscreen view
            // going away.
            if (getState().mode == PlayerMode.MINI) {
                Log.d(TAG, "detachFromFullScreen (VOD/VLC) — MINI mode, keeping VLC alive for navigation ✅")
                return
            }
            try {
                VlcPlayerManager.detachSurface()
                lastOpTimeMs = System.currentTimeMillis()
                Log.d(TAG, "detachFromFullScreen (VOD/VLC) — VLC surface detached")
            } catch (e: Exception) {
                Log.e(TAG, "detachFromFullScreen (VOD/VLC) failed: ${e.message}")
            }
        }
    }

    fun attachVlcToMiniView(textureView: TextureView) {
        if (getState().isLive) {
            Log.w(TAG, "attachVlcToMiniView: called for LIVE content, ignoring")
            return
        }
        // Non-live content, a ready VLC and an available TextureView are all required; failing any
        // leaves nothing attached, with no retry here.
        if (!VlcPlayerManager.isReady()) {
            Log.w(TAG, "attachVlcToMiniView: VLC not initialized yet, skipping")
            return
        }
        if (textureView.isAvailable) {
            try {
                VlcPlayerManager.attachTextureView(textureView)
                lastOpTimeMs = System.currentTimeMillis()
                Log.d(TAG, "attachVlcToMiniView — VLC attached to TextureView (F65 zero-lag) ✅")
            } catch (e: Exception) {
                Log.e(TAG, "attachVlcToMiniView failed: ${e.message}")
            }
        } else {
            Log.w(TAG, "attachVlcToMiniView: TextureView not available yet, will attach in onSurfaceTextureAvailable()")
        }
    }

    fun updateResumePosition(position: Long) {
        // The position is written both to the state and to ExoPlayerManager.resumePositions under
        // the persistent key.
        _stateFlow.value = _stateFlow.value.copy(resumePositionMs = position)
        ExoPlayerManager.resumePositions["mini_player_persistent"] = position
    }

    private fun getPlaybackPosition(): Long {
        return try {
            if (getState().isLive) {
                ExoPlayerManager.getMiniPlayerPosition()
            } else {
                VlcPlayerManager.getCurrentTime()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting playback position: ${e.message}")
            // On any exception the last stored resume position is returned, so callers always get
            // a number.
            getState().resumePositionMs
        }
    }
}

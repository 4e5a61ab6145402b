/*
 * Tracks whether VOD or live playback owns the player and whether it is fullscreen or mini, and
 * tears down the active session on request. The enter methods and releaseLiveOwnership change
 * owner and sessionState while holding lock. releaseLiveIfActive and releaseVodSession read owner
 * without the lock and pass teardown to the mini player managers, VLC or a registered live
 * callback. Neither release method changes owner or sessionState.
 */
package com.dorrorio.app.player

import android.util.Log

object PlaybackSessionCoordinator {
    /**
     * Held by the callback setter, both enter methods and releaseLiveOwnership, so owner and
     * sessionState change together there.
     */
    internal val lock = Any()

    enum class Owner { NONE, VOD, LIVE }

    /**
     * Each value pairs an owner with a display mode; releaseLiveOwnership resets it to NONE
     * together with Owner.NONE.
     */
    enum class SessionState {
        NONE,
        VOD_FULLSCREEN,
        VOD_MINI,
        LIVE_FULLSCREEN,
        LIVE_MINI
    }

    @Volatile
    var owner: Owner = Owner.NONE

    @Volatile
    var sessionState: SessionState = SessionState.NONE

    /**
     * Goes up by one on every releaseLiveSession call, even when nothing is released, so the first
     * live release logs gen=1.
     */
    @Volatile
    var releaseGeneration: Long = 0L
        private set

    /**
     * Used only when the live mini player is not on another page; null means there is no live
     * release hook.
     */
    private var livePlayerReleaseCallback: (() -> Unit)? = null

    fun setLivePlayerReleaseCallback(callback: (() -> Unit)?) {
        synchronized(lock) {
            livePlayerReleaseCallback = callback
            Log.d("PlaybackCoordinator", "setLivePlayerReleaseCallback: ${if (callback != null) "registered" else "cleared"}")
        }
    }

    fun enterLiveFullscreen() = synchronized(lock) {
        owner = Owner.LIVE
        sessionState = SessionState.LIVE_FULLSCREEN
        Log.d("PlaybackCoordinator", "✅ LIVE → FULLSCREEN")
    }

    fun enterLiveMini() = synchronized(lock) {
        owner = Owner.LIVE
        sessionState = SessionState.LIVE_MINI
        Log.d("PlaybackCoordinator", "✅ LIVE → MINI")
    }

    /**
     * Does nothing unless LIVE owns the session, so a VOD owner is left alone; no player is
     * stopped here.
     */
    fun releaseLiveOwnership() = synchronized(lock) {
        if (owner == Owner.LIVE) {
            Log.d("PlaybackCoordinator", "🔓 LIVE released ownership")
            owner = Owner.NONE
            sessionState = SessionState.NONE
        }
    }

    fun releaseLiveIfActive() {
        // Any owner other than LIVE, including NONE, makes this call a no-op.
        if (owner != Owner.LIVE) return

        Log.d("PlaybackCoordinator", "🛑 Releasing LIVE session — gen=$releaseGeneration")
        releaseLiveSession()
    }

    fun releaseVodSession() {
        if (owner != Owner.VOD) return
        // Both guards must pass: VOD must own the session and MiniPlayerManager must report an
        // active player.
        if (!MiniPlayerManager.isPlayerActive()) return

        Log.d("PlaybackCoordinator",
            "🛑 Releasing VOD session (player + manager + UI + VLC)")

        try {
            // Stop VLC directly as well; a failure here must not block the dismiss below.
            try {
                if (VlcPlayerManager.isReady()) {
                    VlcPlayerManager.detachSurface(clearOwnership = true)
                    VlcPlayerManager.stop()
                    Log.d("PlaybackCoordinator", "  VLC stopped by coordinator (belt-and-suspenders) ✅")
                }
            } catch (e: Exception) {
                Log.w("PlaybackCoordinator", "  VLC stop in coordinator (non-fatal): ${e.message}")
            }

            // Runs whether the VLC step above succeeded or threw; errors from dismiss are caught
            // and logged below.
            MiniPlayerManager.dismiss()
        } catch (e: Exception) {
            Log.e("PlaybackCoordinator", "Error releasing VOD: ${e.message}")
        }
    }

    // ── INTERNAL ─────────────────────────────────────────────────────────────
    private fun releaseLiveSession() {
        // Incremented before the copy so the logs in this call show this release's number.
        releaseGeneration++
        val gen = releaseGeneration

        try {
            when {
                // Checked first, so when the mini player is on another page the registered
                // callback is not invoked.
                LiveMiniPlayerManager.isMiniOnOtherPage() -> {
                    Log.d("PlaybackCoordinator", "  LiveMiniPlayerManager owns player — dismissing (gen=$gen)")
                    LiveMiniPlayerManager.dismiss()
                    Log.d("PlaybackCoordinator", "  Skipping livePlayerReleaseCallback — player already released by LiveMiniPlayerManager")
                }
                livePlayerReleaseCallback != null -> {
                    Log.d("PlaybackCoordinator", "  LiveTvActivity owns player — invoking callback (gen=$gen)")
                    livePlayerReleaseCallback?.invoke()
                }
                else -> {
                    Log.d("PlaybackCoordinator", "  No callback registered and mini not active — nothing to release")
                }
            }
        } catch (e: Exception) {
            // Errors from dismiss or the callback are logged here and not rethrown.
            Log.e("PlaybackCoordinator", "Error in releaseLiveIfActive_Locked: ${e.message}", e)
        }
    }
}

/*
 * Waits eight seconds and then, if the player with this id still exists, is still buffering and is
 * flagged live in ExoPlayerManager.liveFlags, rebuilds its media source from a freshly resolved
 * URL. Shared per-player state lives in ExoPlayerManager: players, liveFlags, playerStreamUrls and
 * the watchdogCounters gate. After a rebuild the run calls
 * ExoPlayerManager.startLiveBufferingWatchdog with the URL it chose.
 */
package com.dorrorio.app.player

import android.util.Log
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicInteger

private const val TAG = "ExoPlayerManager"

class LiveBufferingWatchdog(
    private val playerId: String,
    private val stateListener: ((PlaybackState) -> Unit)?,
    private val fallbackUrl: String,
    private val channelName: String,
    private val errorListener: ((PlaybackException) -> Unit)?
) {

    suspend fun run() {
        // The player is looked up only after the wait, so a player removed during the wait ends
        // the run without action.
        delay(8000L)
        val player = ExoPlayerManager.players[playerId] ?: return
        if (player.playbackState != Player.STATE_BUFFERING || ExoPlayerManager.liveFlags[playerId] != true) return

        val counter = ExoPlayerManager.watchdogCounters.getOrPut(playerId) { AtomicInteger(0) }
        // Only the run that moves this player's counter from 0 to 1 may rebuild; a second run that
        // arrives during a rebuild sees 1 and returns.
        if (!counter.compareAndSet(0, 1)) {
            Log.w(TAG, "[F25_LIVE_FIX] Live watchdog restart already in progress for $playerId; skipping stacked restart")
            return
        }

        try {
            Log.w(TAG, "[F25_LIVE_FIX] Live buffering exceeded 8000ms for $playerId; rebuilding fresh live source")
            stateListener?.invoke(PlaybackState.RETRYING)
            val refreshed = withContext(Dispatchers.IO) {
                ExoPlayerManager.resolveFreshUrl(playerId)
            }
            // URL order is a non-blank refreshed URL, then the last stored URL, then the
            // constructor's fallbackUrl; a refresh that returns null or "" falls through to the
            // stored URL.
            val url = refreshed?.takeIf { it.isNotBlank() } ?: ExoPlayerManager.playerStreamUrls[playerId] ?: fallbackUrl
            // Without an app context the run returns before touching the player, and the finally
            // block still reopens the gate.
            val ctx = ExoPlayerManager.appContext ?: return
            // The chosen URL is stored before the rebuild, so the next fallback lookup uses it.
            ExoPlayerManager.playerStreamUrls[playerId] = url
            ExoPlayerManager.evictIdleConnections()
            ExoPlayerManager.prepareForLiveChannelSwitch(player)
            player.setMediaSource(ExoPlayerManager.createLiveMediaSource(ctx, url), true)
            player.prepare()
            player.seekToDefaultPosition()
            player.playWhenReady = true
            ExoPlayerManager.startLiveBufferingWatchdog(playerId, url, channelName, stateListener, errorListener)
        } catch (e: Exception) {
            Log.e(TAG, "[F25_LIVE_FIX] Live watchdog rebuild failed for $playerId: ${e.message}", e)
            errorListener?.invoke(PlaybackException("Live watchdog rebuild failed", e, PlaybackException.ERROR_CODE_UNSPECIFIED))
        } finally {
            // The reset runs after success, failure or early return, so later watchdog runs for
            // this player are not blocked.
            counter.set(0)
        }
    }
}

package com.dorrorio.app.player

import android.util.Log
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ExoPlayerManager {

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
            // A null or blank result from the resolver counts as a failure and falls back to the
            // cached URL, the same as a thrown error.
            val resolved = resolver.invoke()
            if (!resolved.isNullOrBlank()) resolved else fallbackUrl
        } catch (e: Throwable) {
            Log.w("ExoPlayerManager", "Stream URL resolver threw on manual retry: ${e.message}")
            fallbackUrl
        }
        // The cache is only written when the resolver produced a URL different from the fallback,
        // so a failed resolve never overwrites it.
        if (bestUrl != fallbackUrl) {
            playerStreamUrls[playerId] = bestUrl
        }

        // Prepare media on the main thread
        withContext<Unit>(Dispatchers.Main) {
            // If the player is gone or no app context exists, the retry quietly does nothing.
            val player = players[playerId] ?: return@withContext
            val context = appContext ?: return@withContext
            val urlIsLive = isLiveUrl(bestUrl)
            // A URL that looks live promotes the retry to the live pipeline even when the stored
            // flag says otherwise. It never demotes a live player.
            val effectiveLive = live || urlIsLive
            if (urlIsLive && !live) {
                Log.w("ExoPlayerManager", "[LIVE_RETRY] ⚠️ Live URL detected in manual retry — promoting to LIVE pipeline. url=$bestUrl")
            }
            Log.d("ExoPlayerManager", "[LIVE_RETRY] performManualRetry: playerId=$playerId storedLive=$live urlIsLive=$urlIsLive effectiveLive=$effectiveLive url=$bestUrl")
            if (effectiveLive) evictIdleConnections()
            val newSource = if (effectiveLive) createLiveMediaSource2(context, bestUrl)
                             else {
                                 val mediaItem = buildNormalizedMediaItem(bestUrl)
                                 DefaultMediaSourceFactory(createDataSourceFactory(context, enableOptimization = true, forLiveStream = false)).createMediaSource(mediaItem)
                             }
            try {
                // A live retry always restarts at the default position, so no resume position is
                // computed or stored for it.
                val currentPos = if (effectiveLive) {
                    Log.d("ExoPlayerManager", "[LIVE_RETRY] Executing prepareForLiveChannelSwitch before live retry")
                    prepareForLiveChannelSwitch(player)
                    0L
                } else {
                    // Fall back to the stored resume position when the player has none, and remember the result
                    var pos = player.currentPosition
                    val storedPos = resumePositions[playerId] ?: 0L
                    // For example, a player position of 0 with a stored 42000 resumes at 42000. If
                    // both are 0, playback starts at 0 and the stored entry is left unchanged.
                    if (pos <= 0L) pos = if (storedPos > 0L) storedPos else 0L
                    if (pos > 0L) resumePositions[playerId] = pos
                    pos
                }
                // Only the non-live path stops and clears here. The live path is reset by
                // prepareForLiveChannelSwitch.
                if (!effectiveLive) {
                    player.stop(); player.clearMediaItems()
                }
                player.setMediaSource(newSource)
                player.prepare()
                // The seek is issued after prepare so it applies to the new source.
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

        withContext(Dispatchers.Main) {
            performStreamReload(position, playerId, freshUrl, live)
        }
    }

    /**
     * Resolves a fresh URL for a player using the registered reload handler.
     * Returns null if no handler is registered or resolution fails.
     */
    suspend fun resolveFreshUrl(playerId: String): String? {
        return try {
            // No registered handler and a thrown resolver both return null, so callers cannot tell
            // them apart.
            reloadHandlers[playerId]?.invoke()
        } catch (e: Exception) {
            Log.w("ExoPlayerManager", "[F25_LIVE_FIX] Live watchdog fresh URL resolver failed for $playerId: ${e.message}")
            null
        }
    }
}

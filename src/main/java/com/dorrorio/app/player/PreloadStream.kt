package com.dorrorio.app.player

import android.util.Log

/**
 * Builds the media source for a stream ahead of playback and caches it.
 */
suspend fun preloadStream(isLive: Boolean, streamKey: String, streamUrl: String) {
    // Without an application context nothing is built and the call returns silently.
    val context = ExoPlayerManager.appContext ?: return
    
    try {
        // Live streams use the live media source
        val mediaSource = if (isLive) {
            Log.d("ExoPlayerManager", "[PRELOAD_LIVE] Using createLiveMediaSource() for live preload: $streamKey")
            ExoPlayerManager.createLiveMediaSource(context, streamUrl)
        } else {
            ExoPlayerManager.createVodMediaSource(context, streamUrl)
        }
        // A later preload for the same key replaces this cached source.
        ExoPlayerManager.preloadedSources[streamKey] = mediaSource
        Log.d("ExoPlayerManager", "✅ ELITE Preloaded: $streamKey (live=$isLive)")
    } catch (e: Exception) {
        Log.e("ExoPlayerManager", "❌ ELITE Preload failed: $streamKey - ${e.message}")
    }
}

package com.dorrorio.app.player

import androidx.media3.datasource.cache.CacheDataSource

// Counts cache hits and misses for the player data source.
internal class CacheStatsListener : CacheDataSource.EventListener {
    override fun onCachedBytesRead(cacheSizeBytes: Long, cachedBytesRead: Long) {
        // Each callback counts as one hit, however many bytes it read.
        ExoPlayerManager.cacheHitCount.addAndGet(1)
        // Log stats only on every 100th hit to keep the log volume down.
        if (ExoPlayerManager.cacheHitCount.get() % 100 == 0) {
            android.util.Log.d("ExoPlayerManager", "Cache stats: hits=${ExoPlayerManager.cacheHitCount.get()}, misses=${ExoPlayerManager.cacheMissCount.get()}")
        }
    }
    
    /**
     * Every ignored-cache event counts as one miss, whatever the reason code.
     */
    override fun onCacheIgnored(reason: Int) {
        ExoPlayerManager.cacheMissCount.addAndGet(1)
    }
}

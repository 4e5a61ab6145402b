/*
 * Holds byte limits for two caches plus three flags, each defaulting to true.
 */
package com.dorrorio.app.player

data class CacheConfig(
    val maxCacheSizeBytes: Long,
    val liveCacheSizeBytes: Long,
    val enableIndexCache: Boolean = true,
    val enableFragmentedIndex: Boolean = true,
    val evictOnLowDisk: Boolean = true
)

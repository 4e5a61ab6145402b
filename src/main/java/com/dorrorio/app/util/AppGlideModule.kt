/*
 * Sets up Glide when the app starts: it picks cache sizes from the device tier, builds the memory
 * cache, bitmap pool and disk cache from them, and sends GlideUrl loads through an OkHttp client.
 * applyOptions runs first and stores the sizes chosen for the tier in companion fields.
 * registerComponents then replaces Glide's URL loader with OkHttpUrlLoader, using NetworkCore's
 * client or a locally built one. If the tier is not known yet, the defaults are used (500MB disk,
 * 3 memory screens, 2 pool screens).
 */
package com.dorrorio.app.util

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.request.RequestOptions
import com.dorrorio.app.network.NetworkCore
import okhttp3.OkHttpClient
import java.io.InputStream
import java.util.concurrent.TimeUnit

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {
    
    companion object {
        private const val TAG = "GlideConfig"
        /**
         * 500L * 1024 * 1024 = 524,288,000 bytes; the Long suffix keeps the product in Long range,
         * as with the tier sizes below.
         */
        private const val DEFAULT_DISK_CACHE_SIZE = 500L * 1024 * 1024 // 500MB
        private const val DEFAULT_MEMORY_CACHE_SCREENS = 3f
        private const val DEFAULT_BITMAP_POOL_SCREENS = 2f
        
        // Adaptive sizing based on device capability
        private var isAdaptiveConfigApplied = false
        /**
         * These companion fields keep the chosen sizes for the life of the process, so a later
         * applyOptions call reuses them without asking DeviceCapabilityManager again.
         */
        private var adaptiveDiskCacheSize = DEFAULT_DISK_CACHE_SIZE
        private var adaptiveMemoryScreens = DEFAULT_MEMORY_CACHE_SCREENS
        private var adaptiveBitmapPoolScreens = DEFAULT_BITMAP_POOL_SCREENS
    }
    
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Apply adaptive configuration based on device capability
        if (!isAdaptiveConfigApplied) {
            try {
                // When the manager is not initialized, the flag stays false and the current sizes
                // are used, so a later call can still apply the tier.
                if (DeviceCapabilityManager.isInitialized) {
                    when (DeviceCapabilityManager.deviceTier) {
                        // Each tier sets all three sizes at once, so the disk, memory and pool
                        // sizes always come from the same branch.
                        DeviceCapabilityManager.DeviceTier.LEGACY -> {
                            adaptiveDiskCacheSize = 150L * 1024 * 1024 // 150MB
                            adaptiveMemoryScreens = 1.5f
                            adaptiveBitmapPoolScreens = 1f
                            Log.i(TAG, "Glide configured for LEGACY device: disk=150MB, memory=1.5 screens")
                        }
                        DeviceCapabilityManager.DeviceTier.LOW_END -> {
                            adaptiveDiskCacheSize = 250L * 1024 * 1024 // 250MB
                            adaptiveMemoryScreens = 2f
                            adaptiveBitmapPoolScreens = 1.5f
                            Log.i(TAG, "Glide configured for LOW_END device: disk=250MB, memory=2 screens")
                        }
                        DeviceCapabilityManager.DeviceTier.STANDARD -> {
                            adaptiveDiskCacheSize = 350L * 1024 * 1024 // 350MB
                            adaptiveMemoryScreens = 2.5f
                            adaptiveBitmapPoolScreens = 2f
                            Log.i(TAG, "Glide configured for STANDARD device: disk=350MB, memory=2.5 screens")
                        }
                        DeviceCapabilityManager.DeviceTier.PREMIUM -> {
                            adaptiveDiskCacheSize = 500L * 1024 * 1024 // 500MB
                            adaptiveMemoryScreens = 3f
                            adaptiveBitmapPoolScreens = 2f
                            Log.i(TAG, "Glide configured for PREMIUM device: disk=500MB, memory=3 screens")
                        }
                    }
                    // This is reached only after a tier branch has run; if deviceTier throws, the
                    // catch leaves the flag false and the sizes unchanged.
                    isAdaptiveConfigApplied = true
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to apply adaptive Glide config: ${e.message}")
            }
        }
        
        // Configure memory cache with adaptive size
        val calculator = MemorySizeCalculator.Builder(context)
            .setMemoryCacheScreens(adaptiveMemoryScreens)
            .setBitmapPoolScreens(adaptiveBitmapPoolScreens)
            .build()
        
        // The calculator turns the screen counts into byte sizes from the display size, so the
        // same tier gives larger caches on larger screens.
        val memoryCache = LruResourceCache(calculator.memoryCacheSize.toLong())
        val bitmapPool = LruBitmapPool(calculator.bitmapPoolSize.toLong())
        
        builder.setMemoryCache(memoryCache)
        builder.setBitmapPool(bitmapPool)
        
        // Configure disk cache with adaptive size
        val diskCacheFolder = context.externalCacheDir ?: context.cacheDir
        // externalCacheDir can be null, so the internal cacheDir is used instead; the cache lives
        // in the "glide_cache" subfolder and is capped at adaptiveDiskCacheSize bytes, e.g.
        // 157,286,400 bytes for LEGACY.
        builder.setDiskCache(
            DiskLruCacheFactory(
                diskCacheFolder.absolutePath,
                "glide_cache",
                adaptiveDiskCacheSize
            )
        )
        
        // Set high-quality default options
        builder.setDefaultRequestOptions(
            RequestOptions()
                .format(DecodeFormat.PREFER_ARGB_8888)
        )
        
        // Glide logs only errors.
        builder.setLogLevel(Log.ERROR)
    }
    
    /**
     * Returning false skips Glide's scan of manifest meta-data, so this annotated module is the
     * only configuration source.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Register OkHttpUrlLoader with our optimized OkHttpClient
        // This ensures image loading uses the same network stack as the rest of the app
        val okHttpClient = try {
            // Reading this property can throw when NetworkCore is not ready; the fallback builds a
            // separate client with a 15s connect timeout and 30s read and write timeouts.
            NetworkCore.okHttpClient
        } catch (e: Exception) {
            // Fallback: NetworkCore should be initialized before Glide, but just in case
            Log.w(TAG, "NetworkCore not initialized, creating fallback OkHttpClient for Glide")
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build()
        }
        // replace removes Glide's default loaders for GlideUrl to InputStream, so every URL load
        // goes through the OkHttp client chosen above.
        registry.replace(
            GlideUrl::class.java, 
            InputStream::class.java, 
            OkHttpUrlLoader.Factory(okHttpClient)
        )
        Log.i(TAG, "Glide registered OkHttpUrlLoader with NetworkCore client - image loads now use OkHttp stack")
    }
}

package com.dorrorio.app.util

import android.app.ActivityManager
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.bumptech.glide.Glide
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader

/**
 * Detects device capabilities for Fire TV, Android TV, and low-RAM devices.
 * Centralizes device-specific optimization decisions.
 *
 * Provides static access to the detected device profile.
 */

object DeviceCapabilityManager {
    private const val TAG = "DeviceCapabilityManager"

    // Device profile
    enum class DeviceTier {
        PREMIUM,      // 4GB+ RAM, not a Fire TV Stick 4K, Fire TV box or generic TV box
        STANDARD,     // Everything not covered by the other tiers
        LOW_END,      // Low RAM (<2GB) or Fire TV Stick Gen 1/2
        LEGACY        // Very low RAM (<1GB)
    }

    // Device types
    enum class DeviceType {
        FIRE_TV_STICK_GEN1,
        FIRE_TV_STICK_GEN2,
        FIRE_TV_STICK_4K,
        FIRE_TV_CUBE,
        FIRE_TV_BOX,
        ANDROID_TV_BOX,          // Generic Android TV box
        ANDROID_TV_PREMIUM,      // Nvidia Shield
        PHONE_TABLET,            // Standard mobile device
        UNKNOWN
    }

    // Detected capabilities
    @Volatile var isInitialized = false
        private set
    @Volatile var deviceTier: DeviceTier = DeviceTier.STANDARD
        private set
    @Volatile var deviceType: DeviceType = DeviceType.UNKNOWN
        private set
    @Volatile private var isFireTvDevice = false
    @Volatile var isAndroidTv = false
        private set
    @Volatile var totalRamMB: Int = 0
        private set
    @Volatile var isLowRamDevice = false
        private set
    @Volatile private var hasLeanback = false

    // Device-specific recommendations (read-only configuration)
    @Volatile var recommendedMaxCacheMB: Int = 400
        private set
    @Volatile var recommendedBufferTargetMB: Int = 60
        private set

    /**
     * Initialize device detection.
     * Safe to call multiple times (only logs a warning if already initialized).
     */
    fun initialize(context: Context) {
        // A repeat call leaves the earlier results in place. Call reset() first to detect again.
        if (isInitialized) {
            Log.w(TAG, "DeviceCapabilityManager already initialized")
            return
        }

        Log.d(TAG, "Detecting device capabilities...")

        // The order matters. Tier depends on the type and RAM results, and the recommendations
        // depend on the tier.
        detectDeviceType(context)
        detectRam(context)
        detectLeanback(context)
        determineDeviceTier()
        calculateRecommendedSettings()

        // Set last, so the flush methods keep returning early until every field has been filled.
        isInitialized = true

        Log.i(TAG, """
            |=== Device Capability Report ===
            |Device Type: $deviceType
            |Device Tier: $deviceTier
            |Is Fire TV: $isFireTvDevice
            |Is Android TV: $isAndroidTv
            |Total RAM: ${totalRamMB}MB
            |Is Low-RAM: $isLowRamDevice
            |Recommended Max Cache: ${recommendedMaxCacheMB}MB
            |Recommended Buffer Target: ${recommendedBufferTargetMB}MB
            |================================
        """.trimMargin())
    }

    /**
     * Detect if this is a Fire TV device and which generation
     */
    private fun detectDeviceType(context: Context) {
        // Lowercasing makes every substring check below case-insensitive.
        val manufacturer = Build.MANUFACTURER.lowercase()
        val model = Build.MODEL.lowercase()
        val device = Build.DEVICE.lowercase()
        val product = Build.PRODUCT.lowercase()
        val hardware = Build.HARDWARE.lowercase()
        val brand = Build.BRAND.lowercase()

        Log.d(TAG, "Device info - manufacturer=$manufacturer, model=$model, device=$device, product=$product, hardware=$hardware")

        // Fire TV detection - check comprehensive indicators
        val isFireTV = listOf("fire", "aft", "amazon", "kindle").any { indicator ->
            manufacturer.contains(indicator) ||
            model.contains(indicator) ||
            device.contains(indicator) ||
            product.contains(indicator) ||
            brand.contains(indicator) ||
            hardware.contains(indicator)
        }

        // The first matching branch wins. Cube and box checks come before the stick checks.
        if (isFireTV) {
            isFireTvDevice = true

            // Determine specific Fire TV type
            deviceType = when {
                // Fire TV Cube
                model.contains("cube") || device.contains("cube") ||
                device.startsWith("aftt") -> DeviceType.FIRE_TV_CUBE

                // Fire TV box
                model.contains("abox") || device.contains("aftn") ||
                device.startsWith("aftb") -> DeviceType.FIRE_TV_BOX

                // Fire TV Stick 4K
                model.contains("4k") || device.contains("aftk") ||
                device.startsWith("afts") -> DeviceType.FIRE_TV_STICK_4K

                // Fire TV Stick Gen 2
                device.contains("aftm") -> DeviceType.FIRE_TV_STICK_GEN2

                // Fire TV Stick Gen 1
                device.contains("aftv") || device.startsWith("afts") ->
                    DeviceType.FIRE_TV_STICK_GEN1

                // Default fallback for any Fire TV device - treat as Gen2 (conservative)
                else -> {
                    Log.w(TAG, "Unknown Fire device, treating as Fire Stick Gen 2")
                    DeviceType.FIRE_TV_STICK_GEN2
                }
            }

            Log.i(TAG, "Fire TV device detected: $deviceType")
            return
        }

        // Android TV detection (non-Fire TV)
        val hasLeanback = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        val hasTelevision = context.packageManager.hasSystemFeature("android.hardware.type.television")

        if (hasLeanback || hasTelevision) {
            isAndroidTv = true

            // Determine if premium or standard Android TV
            deviceType = when {
                manufacturer.contains("nvidia") || model.contains("shield") ->
                    DeviceType.ANDROID_TV_PREMIUM
                else -> DeviceType.ANDROID_TV_BOX
            }

            Log.i(TAG, "Android TV device detected: $deviceType")
            return
        }

        // Standard phone/tablet
        deviceType = DeviceType.PHONE_TABLET
        Log.i(TAG, "Standard phone/tablet device detected")
    }

    /**
     * Detect total RAM and low-RAM status
     */
    private fun detectRam(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val memInfo = ActivityManager.MemoryInfo()
        activityManager?.getMemoryInfo(memInfo)

        // Get total RAM
        totalRamMB = (memInfo.totalMem / (1024 * 1024)).toInt()

        // Check /proc/meminfo for the kernel's total memory figure
        try {
            val procMemInfo = File("/proc/meminfo")
            if (procMemInfo.exists()) {
                BufferedReader(InputStreamReader(FileInputStream(procMemInfo))).use { reader ->
                    while (true) {
                        val line = reader.readLine() ?: break
                        if (!line.startsWith("MemTotal:")) continue
                        // A line like "MemTotal:       3809280 kB" yields 3809280 kB, and 3809280
                        // / 1024 = 3720 MB.
                        val kb = line.substringAfter(':').trim().substringBefore(' ').toLongOrNull()
                        if (kb != null) {
                            val mb = (kb / 1024).toInt()
                            // Only lower the value if the kernel reports less memory
                            if (mb > 0 && mb < totalRamMB) {
                                totalRamMB = mb
                            }
                        }
                        // Only the first MemTotal line is considered, even when its value cannot
                        // be parsed.
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Could not read /proc/meminfo: ${e.message}")
        }

        // Devices with less than 2GB total RAM are treated as low-RAM
        isLowRamDevice = totalRamMB < 2048

        Log.d(TAG, "Detected RAM: ${totalRamMB}MB, isLowRam=$isLowRamDevice")
    }

    /**
     * Detect Android Leanback (TV) support
     */
    private fun detectLeanback(context: Context) {
        hasLeanback = context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
        // This overwrites the isAndroidTv value set during type detection, so the final value is
        // hasLeanback || isFireTvDevice. A device that reports only the television feature keeps
        // an Android TV deviceType but ends with isAndroidTv false.
        isAndroidTv = hasLeanback || isFireTvDevice
    }

    /**
     * Determine device tier based on all detected capabilities
     */
    private fun determineDeviceTier() {
        // LEGACY must be tested first, because any value under 1024 also sets isLowRamDevice.
        deviceTier = when {
            // Legacy: Very low RAM
            totalRamMB < 1024 -> DeviceTier.LEGACY

            // Low-end: Low RAM, Fire Stick Gen 1/2
            isLowRamDevice ||
            deviceType == DeviceType.FIRE_TV_STICK_GEN1 ||
            deviceType == DeviceType.FIRE_TV_STICK_GEN2 -> DeviceTier.LOW_END

            // Premium: High RAM, not a Fire TV Stick 4K / Fire TV box / generic TV box
            totalRamMB >= 4096 &&
            deviceType != DeviceType.FIRE_TV_STICK_4K &&
            deviceType != DeviceType.FIRE_TV_BOX &&
            deviceType != DeviceType.ANDROID_TV_BOX -> DeviceTier.PREMIUM

            // Everything else is standard
            else -> DeviceTier.STANDARD
        }
    }

    /**
     * Calculate recommended cache and buffer settings based on device profile
     */
    private fun calculateRecommendedSettings() {
        // Conservative recommendations based on device tier
        recommendedMaxCacheMB = when (deviceTier) {
            DeviceTier.PREMIUM -> 600
            DeviceTier.STANDARD -> 400
            DeviceTier.LOW_END -> 250
            DeviceTier.LEGACY -> 150
        }

        recommendedBufferTargetMB = when (deviceTier) {
            DeviceTier.PREMIUM -> 90
            DeviceTier.STANDARD -> 60
            DeviceTier.LOW_END -> 40
            DeviceTier.LEGACY -> 30
        }

        Log.d(TAG, "Recommended settings: cache=${recommendedMaxCacheMB}MB, buffer=${recommendedBufferTargetMB}MB")
    }

    /**
     * Returns true if device requires conservative memory management
     */
    fun requiresConservativeMemory(): Boolean {
        // This is true for exactly the tiers that get a non-zero proactive flush threshold.
        return deviceTier == DeviceTier.LOW_END || deviceTier == DeviceTier.LEGACY
    }

    /**
     * Returns a memory pressure threshold multiplier for this device tier.
     *
     * Lower values trigger cleanup sooner (more conservative).
     *
     * - PREMIUM: 1.0 (no reduction)
     * - STANDARD: 0.85 (trigger at 85% of normal threshold)
     * - LOW_END: 0.7 (conservative)
     * - LEGACY: 0.6 (very conservative)
     */
    fun getMemoryThresholdMultiplier(): Float {
        // For example, a base threshold of 80% becomes 80% × 0.7 = 56% on LOW_END.
        return when (deviceTier) {
            DeviceTier.PREMIUM -> 1.0f
            DeviceTier.STANDARD -> 0.85f
            DeviceTier.LOW_END -> 0.70f
            DeviceTier.LEGACY -> 0.60f
        }
    }

    // ============================================================================
    // ADAPTIVE THRESHOLD METHODS
    // ============================================================================

    /**
     * Returns optimal connection pool size based on device tier.
     *
     * @return Number of connections in the pool
     */
    fun getOptimalConnectionPoolSize(): Int {
        return when (deviceTier) {
            DeviceTier.PREMIUM -> 12
            DeviceTier.STANDARD -> 8
            DeviceTier.LOW_END -> 6
            DeviceTier.LEGACY -> 4
        }
    }

    /**
     * Returns optimal max requests per host based on device tier.
     *
     * @return Number of concurrent requests per host
     */
    fun getOptimalMaxRequestsPerHost(): Int {
        return when (deviceTier) {
            DeviceTier.PREMIUM -> 16
            DeviceTier.STANDARD -> 12
            DeviceTier.LOW_END -> 8
            DeviceTier.LEGACY -> 6
        }
    }

    /**
     * Returns the heap-usage threshold above which a proactive Glide memory flush
     * should be triggered. Low-end devices flush earlier; other tiers don't flush.
     *
     * @return Heap usage fraction (0.0-1.0) above which proactive flush should fire,
     *         or 0.0 if proactive flush is not configured
     */
    fun getProactiveFlushThreshold(): Float {
        // These values must match the thresholds in proactiveGlideFlushIfNeeded. The result is 0
        // before initialization and for STANDARD and PREMIUM.
        if (!isInitialized) return 0f
        return when (deviceTier) {
            DeviceTier.LEGACY -> 0.50f
            DeviceTier.LOW_END -> 0.55f
            else -> 0f
        }
    }

    /** True if the device has Android Leanback support. */
    fun hasLeanbackSupport(): Boolean = hasLeanback

    /**
     * Proactively trims Glide's memory cache when heap usage exceeds a device-tier
     * threshold on low-end devices.
     *
     * The trim runs on the main thread with TRIM_MEMORY_MODERATE (level 60).
     *
     * @param context Application or Activity context for Glide access
     * @param heapUsageRatio Current heap usage ratio (0.0 to 1.0)
     * @return true if a flush was scheduled
     */
    fun proactiveGlideFlushIfNeeded(context: Context, heapUsageRatio: Float): Boolean {
        if (!isInitialized) return false

        // Only flush on devices where the threshold is > 0 (LEGACY and LOW_END)
        val threshold = when (deviceTier) {
            DeviceTier.LEGACY -> 0.50f
            DeviceTier.LOW_END -> 0.55f
            else -> return false  // Don't flush on standard/premium devices
        }

        // Equality flushes. For example, LOW_END at 0.55 or at 0.60 proceeds, while 0.54 does not.
        if (heapUsageRatio < threshold) return false

        // True means the trim was posted, not that it ran. A failure inside the posted block is
        // only logged and does not change the result.
        return try {
            Handler(Looper.getMainLooper()).post {
                try {
                    Glide.get(context.applicationContext)
                        .trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE)
                } catch (e: Exception) {
                    Log.e("App", "Operation failed", e)
                }
            }

            Log.i(TAG, "Proactive Glide flush at ${(heapUsageRatio * 100).toInt()}% heap " +
                "(tier=$deviceTier, threshold=${(threshold * 100).toInt()}%)")
            true
        } catch (e: Exception) {
            Log.w(TAG, "Proactive Glide flush failed: ${e.message}")
            false
        }
    }

    /**
     * Check if this is a Fire TV device (any generation)
     */
    fun isFireTv(): Boolean = isFireTvDevice

    /**
     * Reset manager state
     */
    fun reset() {
        // The next initialize() recomputes every detected field, including hasLeanback and the
        // recommendations, which are not cleared here.
        isInitialized = false
        deviceTier = DeviceTier.STANDARD
        deviceType = DeviceType.UNKNOWN
        isFireTvDevice = false
        isAndroidTv = false
        totalRamMB = 0
        isLowRamDevice = false
    }
}

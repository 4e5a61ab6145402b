package com.dorrorio.app.util

import android.content.Context
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

/**
 * Optimizer specifically for Amazon Fire TV devices
 * Handles Fire TV-specific optimizations and quirks
 */
object FireTVOptimizer {

    /**
     * AnimationMode is chosen once in initialize from the device tier: PREMIUM gets FULL, STANDARD
     * REDUCED, LOW_END MINIMAL, LEGACY DISABLED.
     */
    private const val TAG = "FireTVOptimizer"

    enum class AnimationMode {
        FULL,      // All animations enabled
        REDUCED,
        MINIMAL,
        DISABLED   // All decorative animations disabled
    }

    /**
     * Each type maps to a fixed decode size in getOptimizedImageSize, with a smaller set on
     * memory-constrained devices.
     */
    enum class ImageType {
        POSTER,
        BACKDROP,
        BANNER,
        LOGO
    }

    @Volatile
    private var isInitialized = false

    @Volatile
    private var isFireTv = false

    @Volatile
    private var isLeanback = false

    /**
     * Stays FULL until initialize runs, since only initialize assigns it.
     */
    @Volatile
    var animationMode: AnimationMode = AnimationMode.FULL
        private set

    // TV optimal image sizes (1080p max)
    private val TV_POSTER_SIZE = Pair(300, 450)        // Aspect ratio 2:3
    private val TV_BACKDROP_SIZE = Pair(1920, 1080)    // 16:9 HD
    private val TV_BANNER_SIZE = Pair(1280, 720)       // 16:9 smaller
    private val TV_LOGO_SIZE = Pair(200, 200)          // Fixed logo size

    // Low-end fire tv sizes
    private val LOW_END_POSTER_SIZE = Pair(200, 300)
    /**
     * Low-end sizes are mostly two thirds of the TV sizes: poster 200x300 against 300x450, still
     * 2:3, and backdrop 1280x720 against 1920x1080.
     */
    private val LOW_END_BACKDROP_SIZE = Pair(1280, 720)
    private val LOW_END_BANNER_SIZE = Pair(854, 480)
    private val LOW_END_LOGO_SIZE = Pair(150, 150)

    /**
     * Initialize Fire TV optimizer
     */
    fun initialize(context: Context) {
        // Later calls return here, so the tier seen on the first call fixes animationMode for the
        // life of the process.
        if (isInitialized) return

        isFireTv = DeviceCapabilityManager.isFireTv()
        isLeanback = DeviceCapabilityManager.hasLeanbackSupport()

        // Set animation mode based on device tier
        animationMode = when (DeviceCapabilityManager.deviceTier) {
            DeviceCapabilityManager.DeviceTier.PREMIUM -> AnimationMode.FULL
            DeviceCapabilityManager.DeviceTier.STANDARD -> AnimationMode.REDUCED
            DeviceCapabilityManager.DeviceTier.LOW_END -> AnimationMode.MINIMAL
            DeviceCapabilityManager.DeviceTier.LEGACY -> AnimationMode.DISABLED
        }

        Log.i(TAG, "FireTVOptimizer initialized: FireTV=$isFireTv, Leanback=$isLeanback, AnimationMode=$animationMode")
        isInitialized = true
    }

    /**
     * Unlike animationMode, this reads the tier on every call. Values run from 2 on LEGACY to 6 on
     * PREMIUM.
     */
    fun getOptimalPrefetchDistance(): Int {
        return when (DeviceCapabilityManager.deviceTier) {
            DeviceCapabilityManager.DeviceTier.LEGACY -> 2
            DeviceCapabilityManager.DeviceTier.LOW_END -> 3
            DeviceCapabilityManager.DeviceTier.STANDARD -> 4
            DeviceCapabilityManager.DeviceTier.PREMIUM -> 6
        }
    }

    /**
     * Multiplier from 0.3 on LEGACY up to 1.0 on PREMIUM.
     */
    fun getOptimalScrollSpeed(): Float {
        return when (DeviceCapabilityManager.deviceTier) {
            DeviceCapabilityManager.DeviceTier.LEGACY -> 0.3f
            DeviceCapabilityManager.DeviceTier.LOW_END -> 0.5f
            DeviceCapabilityManager.DeviceTier.STANDARD -> 0.7f
            DeviceCapabilityManager.DeviceTier.PREMIUM -> 1.0f
        }
    }

    /**
     * Load an image with Fire TV-optimized settings
     */
    fun loadImage(
        imageView: ImageView,
        url: String?,
        imageType: ImageType,
        placeholder: Int? = null
    ) {
        val context = imageView.context
        // Glide decodes at this size rather than the view size, so a poster is 300x450, or 200x300
        // on conservative devices.
        val (width, height) = getOptimizedImageSize(imageType)

        val requestOptions = RequestOptions()
            .override(width, height)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(false)
            .encodeQuality(if (DeviceCapabilityManager.requiresConservativeMemory()) 75 else 85)

        placeholder?.let { requestOptions.placeholder(it) }

        // A null or empty url starts no request. With no placeholder either, the view keeps
        // whatever it showed before.
        if (!url.isNullOrEmpty()) {
            Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView)
        } else {
            placeholder?.let { imageView.setImageResource(it) }
        }
    }

    /**
     * Apply d-pad optimizations to a view
     */
    fun optimizeForDpad(view: View) {
        // Ensure view can receive focus
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        // isFireTv is false until initialize runs, so views set up earlier never become clickable
        // here.
        if (isFireTv) {
            view.isClickable = true
        }
    }

    /**
     * Optimize RecyclerView for Fire TV d-pad navigation
     */
    fun optimizeRecyclerView(recyclerView: RecyclerView, isHorizontal: Boolean = true) {
        recyclerView.apply {
            // Item size does not depend on adapter content
            setHasFixedSize(true)

            // Adjust animation based on device capability
            if (shouldSkipAnimations()) {
                // With no item animator, adapter changes show at once.
                itemAnimator = null
            } else if (shouldUseReducedAnimations()) {
                // Reduce animation duration
                itemAnimator?.changeDuration = 0
                itemAnimator?.moveDuration = 100
                itemAnimator?.addDuration = 100
            }

            // Set appropriate recycled view pool size
            val pool = recycledViewPool
            // The cap covers view type 0 only. Other view types keep the library default.
            pool.setMaxRecycledViews(0, if (isHorizontal) 20 else 15)

            // Optimize for d-pad navigation
            isNestedScrollingEnabled = false

            // Smaller view cache on memory-constrained devices
            if (DeviceCapabilityManager.requiresConservativeMemory()) {
                setItemViewCacheSize(4)
            } else {
                setItemViewCacheSize(8)
            }

            // Focus handling
            isFocusable = true
            isFocusableInTouchMode = true

            Log.d(TAG, "RecyclerView optimized for Fire TV: horizontal=$isHorizontal, animationMode=$animationMode")
        }
    }

    /**
     * Should force hardware acceleration for smoother animations
     */
    fun shouldForceHardwareAcceleration(): Boolean {
        return DeviceCapabilityManager.deviceTier != DeviceCapabilityManager.DeviceTier.LEGACY
    }

    /**
     * Should skip animations for lower-end devices
     */
    fun shouldSkipAnimations(): Boolean {
        return animationMode == AnimationMode.DISABLED
    }

    /**
     * Should use reduced animation durations
     */
    fun shouldUseReducedAnimations(): Boolean {
        // True for MINIMAL and DISABLED, false for REDUCED.
        return animationMode == AnimationMode.MINIMAL || animationMode == AnimationMode.DISABLED
    }

    /**
     * Apply animation with device-appropriate duration
     */
    fun applyAnimation(view: View, animationResId: Int, duration: Long = -1): Animation? {
        // In DISABLED mode nothing starts and callers get null.
        if (shouldSkipAnimations()) {
            return null
        }

        return try {
            val animation = AnimationUtils.loadAnimation(view.context, animationResId)
            // A duration of 400 ms becomes 200 ms in MINIMAL mode. A duration of 0 or less,
            // including the default -1, keeps the one from the resource.
            if (duration > 0 && shouldUseReducedAnimations()) {
                // Halve the duration in reduced animation modes
                animation.duration = (duration * 0.5).toLong()
            } else if (duration > 0) {
                animation.duration = duration
            }
            view.startAnimation(animation)
            animation
        } catch (e: Exception) {
            // A failed load, for example a missing resource, starts nothing and returns null.
            Log.e(TAG, "Failed to apply animation: ${e.message}")
            null
        }
    }

    /**
     * Get optimal image size for specified image type
     */
    fun getOptimizedImageSize(imageType: ImageType): Pair<Int, Int> {
        // Read on every call, so the size follows the current memory state.
        val isConservative = DeviceCapabilityManager.requiresConservativeMemory()

        return when (imageType) {
            ImageType.POSTER -> if (isConservative) LOW_END_POSTER_SIZE else TV_POSTER_SIZE
            ImageType.BACKDROP -> if (isConservative) LOW_END_BACKDROP_SIZE else TV_BACKDROP_SIZE
            ImageType.BANNER -> if (isConservative) LOW_END_BANNER_SIZE else TV_BANNER_SIZE
            ImageType.LOGO -> if (isConservative) LOW_END_LOGO_SIZE else TV_LOGO_SIZE
        }
    }

    /**
     * Get optimization summary for logging
     */
    fun getOptimizationSummary(): String {
        return "FireTV: $isFireTv, Leanback: $isLeanback, Animation: $animationMode, Tier: ${DeviceCapabilityManager.deviceTier}"
    }
}

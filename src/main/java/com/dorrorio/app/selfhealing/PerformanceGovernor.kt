/*
 * Picks one app-wide performance tier and answers quality questions from it. initialize sets a
 * hardware baseline once. After that, the fps, memory-pressure and UI-freeze reports store their
 * latest values and trigger a throttled evaluation. The evaluation moves the tier down at once but
 * moves it up only after the better target has held for a while. Callers either read tierFlow or
 * call the should/recommended methods, each of which reads the current tier at the moment it is
 * called.
 */
package com.dorrorio.app.selfhealing

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.util.Log

import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Tracks performance tier across the whole app and gives every layer a single
 * place to query "what should I do now".
 */

object PerformanceGovernor {

    private const val TAG = "PerformanceGovernor"
    private const val EVAL_INTERVAL_MS = 1_500L

    enum class Tier { PREMIUM, STANDARD, CONSERVATIVE, MINIMAL }

    /**
     * Starts at STANDARD, so any query made before initialize behaves as on a mid-range device.
     */
    private val currentTier = MutableStateFlow(Tier.STANDARD)
    val tierFlow: StateFlow<Tier> = currentTier.asStateFlow()

    /**
     * Serves as the ceiling for evaluation, because a target starts here and can only get worse.
     */
    @Volatile private var deviceBaseline: Tier = Tier.STANDARD

    /**
     * Begins at 60 fps with no memory pressure and no freeze, so the first evaluation does not
     * degrade the tier from missing data.
     */
    private val lastFps = AtomicInteger(60)
    private val lastMemoryPressure = AtomicInteger(0)
    private val lastUIFreezeMs = AtomicLong(0L)
    private val lastEvaluation = AtomicLong(0L)

    @Volatile private var initialized: Boolean = false

    /**
     * Calls after the first one are ignored, so the device tier is computed only once per process.
     */
    fun initialize(context: Context) {
        if (initialized) return
        initialized = true
        deviceBaseline = computeDeviceTier(context)
        currentTier.value = deviceBaseline
        Log.i(TAG, "Initialized. Device baseline = $deviceBaseline")
    }

    // ---- Quality controls ---------------------------------------------

    fun recommendedVideoMaxHeight(): Int = when (currentTier.value) {
        Tier.PREMIUM     -> 2160
        Tier.STANDARD    -> 1080
        Tier.CONSERVATIVE -> 720
        Tier.MINIMAL     -> 480
    }

    fun recommendedImageScale(): Float = when (currentTier.value) {
        Tier.PREMIUM, Tier.STANDARD -> 1.0f
        Tier.CONSERVATIVE -> 0.75f
        Tier.MINIMAL      -> 0.5f
    }

    fun shouldPrefetchAggressively(): Boolean = when (currentTier.value) {
        Tier.PREMIUM, Tier.STANDARD -> true
        else -> false
    }

    fun shouldRunAnimations(): Boolean = when (currentTier.value) {
        Tier.PREMIUM, Tier.STANDARD -> true
        else -> false
    }

    fun shouldEnableBlurEffects(): Boolean = currentTier.value == Tier.PREMIUM

    fun shouldUseFullResolutionImages(): Boolean = when (currentTier.value) {
        Tier.PREMIUM, Tier.STANDARD -> true
        else -> false
    }

    fun isDegraded(): Boolean {
        val t = currentTier.value
        return t == Tier.CONSERVATIVE || t == Tier.MINIMAL
    }

    fun isSevere(): Boolean = currentTier.value == Tier.MINIMAL

    fun currentTier(): Tier = currentTier.value

    fun snapshot(): String {
        val tier = currentTier.value
        return "Tier=$tier baseline=$deviceBaseline fps=${lastFps.get()} mem=${lastMemoryPressure.get()} freeze=${lastUIFreezeMs.get()}ms"
    }

    /**
     * All three report methods store the sample before evaluating, so a sample that is throttled
     * still counts at the next evaluation.
     */
    fun reportFps(fps: Int) {
        lastFps.set(fps)
        maybeEvaluate()
    }

    fun reportMemoryPressure(level: Int) {
        lastMemoryPressure.set(level)
        maybeEvaluate()
    }

    fun reportUIFreeze(freezeMs: Long) {
        lastUIFreezeMs.set(freezeMs)
        maybeEvaluate()
    }

    // ---- Internal ----------------------------------------------------

    @Volatile private var pendingUpgradeTier: Tier? = null
    @Volatile private var pendingUpgradeSince: Long = 0L
    private const val HYSTERESIS_UP_MS = 3_000L

    /**
     * Evaluations run at most once every 1500 ms and only when a report arrives. Without further
     * reports, a pending upgrade never completes.
     */
    private fun maybeEvaluate() {
        val now = System.currentTimeMillis()
        if (now - lastEvaluation.get() < EVAL_INTERVAL_MS) return
        lastEvaluation.set(now)
        evaluate()
    }

    /**
     * Example: with a PREMIUM baseline, fps 40 and no pressure or freeze, the target is STANDARD.
     * A memory level of 2 gives MINIMAL regardless of the baseline.
     */
    private fun evaluate() {
        val fps = lastFps.get()
        val mem = lastMemoryPressure.get()
        val freeze = lastUIFreezeMs.get()

        var target = deviceBaseline
        if (mem >= 2 || freeze >= 2000L || fps < 20) { target = Tier.MINIMAL }
        else if (mem >= 1 || freeze >= 800L || fps < 35) { target = worstOf(target, Tier.CONSERVATIVE) }
        else if (fps < 50) { target = worstOf(target, Tier.STANDARD) }

        val now = System.currentTimeMillis()
        val currentRank = tierIndex(currentTier.value)
        val targetRank = tierIndex(target)

        // A worse target takes effect on the first evaluation and clears any upgrade that was
        // waiting.
        if (targetRank > currentRank) {
            Log.i(TAG, "Tier DEGRADE: ${currentTier.value} -> $target (fps=$fps mem=$mem freeze=${freeze}ms)")
            currentTier.value = target
            pendingUpgradeTier = null
            pendingUpgradeSince = 0L
            return
        }

        // A better target must be seen on two evaluations at least 3000 ms apart. For example, the
        // first sighting at t=0 starts the wait, t=1600 is too early, and t=3100 upgrades. A
        // different better target restarts the wait.
        if (targetRank < currentRank) {
            if (pendingUpgradeTier != target) {
                pendingUpgradeTier = target
                pendingUpgradeSince = now
                return
            }
            if (now - pendingUpgradeSince < HYSTERESIS_UP_MS) return
            Log.i(TAG, "Tier UPGRADE: ${currentTier.value} -> $target (sustained ${now - pendingUpgradeSince}ms)")
            currentTier.value = target
            pendingUpgradeTier = null
            pendingUpgradeSince = 0L
            return
        }
        // The target equals the current tier, so any pending upgrade is dropped.
        pendingUpgradeTier = null
        pendingUpgradeSince = 0L
    }

    /**
     * A higher index means a worse tier; evaluate compares tiers through these numbers.
     */
    private fun tierIndex(t: Tier): Int = when (t) {
        Tier.PREMIUM -> 0
        Tier.STANDARD -> 1
        Tier.CONSERVATIVE -> 2
        Tier.MINIMAL -> 3
    }

    /**
     * Returns whichever tier is lower in quality.
     */
    private fun worstOf(a: Tier, b: Tier): Tier {
        val order = listOf(Tier.PREMIUM, Tier.STANDARD, Tier.CONSERVATIVE, Tier.MINIMAL)
        return order[maxOf(order.indexOf(a), order.indexOf(b))]
    }

    /**
     * Example: 8192 MB, 8 cores and API 33 give PREMIUM, while 2048 MB gives STANDARD. A PREMIUM
     * baseline needs at least 4000 MB, 6 cores and API 28.
     */
    private fun computeDeviceTier(context: Context): Tier {
        return runCatching {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // If the service is unavailable, totalMem stays 0, so ramMb is 0 and the tier becomes
            // CONSERVATIVE.
            val memInfo = ActivityManager.MemoryInfo().also { am?.getMemoryInfo(it) }
            val ramMb = (memInfo.totalMem / (1024L * 1024L)).toInt()
            val cores = Runtime.getRuntime().availableProcessors()
            val sdk = Build.VERSION.SDK_INT
            val isLowRam = am?.isLowRamDevice == true

            when {
                isLowRam -> Tier.MINIMAL
                ramMb < 1_500 || cores <= 2 -> Tier.CONSERVATIVE
                ramMb < 3_000 || cores <= 4 -> Tier.STANDARD
                ramMb < 4_000 || cores < 6 || sdk < 28 -> Tier.STANDARD
                else -> Tier.PREMIUM
            }
        }.getOrElse { e ->
            Log.w(TAG, "computeDeviceTier failed", e)
            Tier.STANDARD
        }
    }

    /**
     * Plays only on PREMIUM or STANDARD, and only when FPSMonitor reports a jank rate under 0.20
     * and a severe jank rate under 0.02. If reading those rates throws, the answer is true.
     */
    fun shouldPlayHeroTrailer(): Boolean {
        val t = currentTier.value
        return when (t) {
            Tier.PREMIUM, Tier.STANDARD -> {
                runCatching {
                    FPSMonitor.jankRate() < 0.20f && FPSMonitor.severeJankRate() < 0.02f
                }.getOrDefault(true)
            }
            else -> false
        }
    }
}

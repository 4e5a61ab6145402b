/*
 * Keeps the app running after playback, memory and activity failures by choosing a recovery step
 * and scheduling it on the main thread. handlePlayerError sorts an error into a RecoveryType and
 * then passes three gates in order: one recovery at a time, a 5 s cooldown since the last
 * recovery, and at most three attempts. Only then does performPlayerRecovery post an
 * ExoPlayerManager reload or release, or hand off to handleDecoderFailure or
 * handleMemoryExhaustion. All state lives in atomic fields of this singleton, and listeners learn
 * of attempts, successes, failures and forced restarts through the optional callbacks. initialize
 * must run first for the memory and restart paths to reach a Context, and shutdown cancels pending
 * posted steps.
 */
package com.dorrorio.app.selfhealing

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import com.bumptech.glide.Glide
import com.dorrorio.app.HomeActivity
import com.dorrorio.app.player.ExoPlayerManager
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object EmergencyRecoveryManager {

    private const val TAG = "EmergencyRecoveryMgr"
    private const val MAX_RECOVERY_ATTEMPTS = 3
    /**
     * Measured from lastRecoveryTime, which is stamped only after performPlayerRecovery returns
     * without throwing.
     */
    private const val RECOVERY_COOLDOWN_MS = 5000L
    /**
     * Player reloads and releases are posted this long after the error is handled, so a SUCCESS
     * result means the step is scheduled, not done.
     */
    private const val PLAYER_RESTART_DELAY_MS = 1000L
    private const val ACTIVITY_RESTART_DELAY_MS = 2000L

    private val initialized = AtomicBoolean(false)
    /**
     * Shared by all player errors and set back only by resetRecoveryCounters and shutdown, so
     * after the third attempt every later player error returns FAILED_RETRY_EXHAUSTED until one of
     * them runs.
     */
    private val recoveryAttempts = AtomicInteger(0)
    private val lastRecoveryTime = AtomicLong(0)
    /**
     * Set by handlePlayerError and cleared on each of its exit paths; a second error arriving
     * while it is set gets IN_PROGRESS and is not retried later by this code.
     */
    private val recoveryInProgress = AtomicBoolean(false)
    private val playerErrorCount = AtomicInteger(0)
    private val decoderErrorCount = AtomicInteger(0)
    private val networkErrorCount = AtomicInteger(0)
    /**
     * Written only through setVideoPlaybackActive; while true, forceAppRestart returns at once.
     */
    private val isVideoPlaybackActive = AtomicBoolean(false)
    private val memoryErrorCount = AtomicInteger(0)
    /**
     * Holds the application context so the singleton does not keep an Activity alive; while null,
     * the Glide clear and the restart relaunch are skipped.
     */
    private var appContext: Context? = null
    /**
     * Delayed work goes through this handler, so it runs on the main thread whichever thread
     * reported the error.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile var onRecoveryAttempt: ((RecoveryType, Int) -> Unit)? = null
    @Volatile var onRecoverySuccess: ((RecoveryType) -> Unit)? = null
    @Volatile var onRecoveryFailed: ((RecoveryType, String) -> Unit)? = null
    @Volatile var onEmergencyRestart: ((String) -> Unit)? = null

    enum class RecoveryType {
        PLAYER_ERROR,
        PLAYER_DECODER_FAILURE,
        NETWORK_DISCONNECT,
        MEMORY_EXHAUSTION,
        ACTIVITY_CRASH,
        SURFACE_ERROR,
        GENERIC_ERROR
    }

    enum class RecoveryResult {
        SUCCESS,
        FAILED_RETRY_EXHAUSTED,
        FAILED_TIMEOUT,
        FAILED_FATAL,
        IN_PROGRESS
    }

    fun initialize(context: Context) {
        // getAndSet lets only the first call take effect; later calls keep the first context, even
        // after shutdown.
        if (initialized.getAndSet(true)) return
        appContext = context.applicationContext
        Log.i(TAG, "EmergencyRecoveryManager initialized")
    }

    fun handlePlayerError(
        playerId: String,
        error: Throwable,
        streamUrl: String? = null,
        positionMs: Long = 0
    ): RecoveryResult {
        val recoveryType = classifyPlayerError(error)
        Log.e(TAG, "Player error [$playerId]: ${error.message}, classified as: $recoveryType")

        if (!recoveryInProgress.compareAndSet(false, true)) {
            Log.w(TAG, "Recovery already in progress, queuing...")
            return RecoveryResult.IN_PROGRESS
        }

        // The cooldown is checked before the attempt counter moves, so a rejected error does not
        // use up one of the three attempts.
        if (!checkRecoveryCooldown()) {
            Log.w(TAG, "Recovery on cooldown, skipping")
            recoveryInProgress.set(false)
            return RecoveryResult.FAILED_TIMEOUT
        }

        // Example: with two earlier attempts this yields 3 and proceeds; the next error yields 4
        // and fails, and the counter keeps growing on each further call.
        val attempt = recoveryAttempts.incrementAndGet()
        if (attempt > MAX_RECOVERY_ATTEMPTS) {
            Log.e(TAG, "Max recovery attempts exhausted ($attempt)")
            recoveryInProgress.set(false)
            onRecoveryFailed?.invoke(recoveryType, "Max attempts exhausted")
            return RecoveryResult.FAILED_RETRY_EXHAUSTED
        }

        Log.i(TAG, "Starting recovery attempt $attempt/$MAX_RECOVERY_ATTEMPTS for $recoveryType")
        onRecoveryAttempt?.invoke(recoveryType, attempt)

        // Bumps the per-type counter read by getStats; SURFACE_ERROR and PLAYER_ERROR both land in
        // playerErrorCount.
        when (recoveryType) {
            RecoveryType.PLAYER_DECODER_FAILURE -> decoderErrorCount
            RecoveryType.NETWORK_DISCONNECT -> networkErrorCount
            RecoveryType.MEMORY_EXHAUSTION -> memoryErrorCount
            else -> playerErrorCount
        }.incrementAndGet()

        return try {
            val result = performPlayerRecovery(playerId, recoveryType, streamUrl, positionMs)
            lastRecoveryTime.set(System.currentTimeMillis())
            result
        } catch (e: Exception) {
            Log.e(TAG, "Recovery failed with exception: ${e.message}")
            recoveryInProgress.set(false)
            onRecoveryFailed?.invoke(recoveryType, e.message ?: "Unknown error")
            RecoveryResult.FAILED_FATAL
        }
    }

    fun handleDecoderFailure(playerId: String): RecoveryResult {
        Log.w(TAG, "Decoder failure for player [$playerId]")
        decoderErrorCount.incrementAndGet()

        return try {
            // Only the posting is inside try; an exception thrown later by releasePlayer on the
            // main thread does not reach onRecoveryFailed.
            mainHandler.postDelayed({
                ExoPlayerManager.releasePlayer(playerId)
            }, PLAYER_RESTART_DELAY_MS)

            Log.i(TAG, "Decoder fallback initiated for player [$playerId]")
            onRecoverySuccess?.invoke(RecoveryType.PLAYER_DECODER_FAILURE)
            RecoveryResult.SUCCESS
        } catch (e: Exception) {
            Log.e(TAG, "Decoder fallback failed: ${e.message}")
            onRecoveryFailed?.invoke(RecoveryType.PLAYER_DECODER_FAILURE, e.message ?: "Unknown")
            RecoveryResult.FAILED_FATAL
        }
    }

    fun handleMemoryExhaustion(): RecoveryResult {
        Log.w(TAG, "Memory exhaustion detected, initiating emergency recovery")
        memoryErrorCount.incrementAndGet()

        return try {
            ExoPlayerManager.resetCaches()
            // System.gc only requests a collection; SUCCESS is returned once these calls return,
            // not once memory is freed.
            System.gc()
            appContext?.let { ctx ->
                Glide.get(ctx).clearMemory()
            }
            Log.i(TAG, "Memory exhaustion recovery completed")
            onRecoverySuccess?.invoke(RecoveryType.MEMORY_EXHAUSTION)
            RecoveryResult.SUCCESS
        } catch (e: Exception) {
            Log.e(TAG, "Memory recovery failed: ${e.message}")
            onRecoveryFailed?.invoke(RecoveryType.MEMORY_EXHAUSTION, e.message ?: "Unknown")
            RecoveryResult.FAILED_FATAL
        }
    }

    fun forceAppRestart(reason: String) {
        if (isVideoPlaybackActive.get()) {
            Log.w(TAG, "forceAppRestart suppressed — video playback active (reason: $reason)")
            return
        }
        Log.e(TAG, "FORCING APP RESTART: $reason")
        onEmergencyRestart?.invoke(reason)

        try {
            // A failing player shutdown is logged and ignored so the relaunch below is still
            // scheduled.
            ExoPlayerManager.shutdown()
        } catch (e: Exception) {
            Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e)
        }

        // Relaunch the app's launch activity, then kill the current process
        mainHandler.postDelayed({
            // Without a context from initialize, neither the relaunch nor the kill happens.
            appContext?.let { ctx ->
                val intent = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                ctx.startActivity(intent)
                Process.killProcess(Process.myPid())
            }
        }, 500)
    }

    private fun classifyPlayerError(error: Throwable): RecoveryType {
        val message = error.message?.lowercase() ?: ""
        val className = error.javaClass.simpleName.lowercase()

        // Checks run top to bottom and the first match wins: a message like "Codec network
        // timeout" becomes PLAYER_DECODER_FAILURE, not NETWORK_DISCONNECT; a null message matches
        // only through the class-name check, and GENERIC_ERROR or ACTIVITY_CRASH are never
        // returned.
        return when {
            message.contains("decoder") || message.contains("codec") ||
            className.contains("decoder") -> RecoveryType.PLAYER_DECODER_FAILURE

            message.contains("network") || message.contains("connection") ||
            message.contains("timeout") || message.contains("socket") -> RecoveryType.NETWORK_DISCONNECT

            message.contains("oom") || message.contains("memory") ||
            message.contains("outofmemory") -> RecoveryType.MEMORY_EXHAUSTION

            message.contains("surface") || message.contains("texture") -> RecoveryType.SURFACE_ERROR

            else -> RecoveryType.PLAYER_ERROR
        }
    }

    private fun performPlayerRecovery(
        playerId: String,
        recoveryType: RecoveryType,
        streamUrl: String?,
        positionMs: Long
    ): RecoveryResult {
        // Every branch clears recoveryInProgress before returning, so the next error is gated only
        // by cooldown and attempt count.
        when (recoveryType) {
            // Delegated handlers report their own success or failure through the callbacks.
            RecoveryType.PLAYER_DECODER_FAILURE -> {
                recoveryInProgress.set(false)
                return handleDecoderFailure(playerId)
            }
            RecoveryType.NETWORK_DISCONNECT -> {
                mainHandler.postDelayed({
                    ExoPlayerManager.seamlessStreamReload(playerId)
                }, PLAYER_RESTART_DELAY_MS)
                recoveryInProgress.set(false)
                onRecoverySuccess?.invoke(recoveryType)
            }
            RecoveryType.MEMORY_EXHAUSTION -> {
                recoveryInProgress.set(false)
                return handleMemoryExhaustion()
            }
            // A surface error releases the player instead of reloading its stream.
            RecoveryType.SURFACE_ERROR -> {
                mainHandler.postDelayed({
                    ExoPlayerManager.releasePlayer(playerId)
                }, PLAYER_RESTART_DELAY_MS)
                recoveryInProgress.set(false)
                onRecoverySuccess?.invoke(recoveryType)
            }
            else -> {
                mainHandler.postDelayed({
                    ExoPlayerManager.seamlessStreamReload(playerId)
                }, PLAYER_RESTART_DELAY_MS)
                recoveryInProgress.set(false)
                onRecoverySuccess?.invoke(recoveryType)
            }
        }

        return RecoveryResult.SUCCESS
    }

    private fun checkRecoveryCooldown(): Boolean {
        val lastTime = lastRecoveryTime.get()
        // Zero means no recovery has happened yet, so the first error is never blocked.
        if (lastTime == 0L) return true

        // Example: last recovery at 10000 ms and now 13000 ms gives 3000 elapsed, below 5000, so
        // handlePlayerError returns FAILED_TIMEOUT.
        val elapsed = System.currentTimeMillis() - lastTime
        return elapsed >= RECOVERY_COOLDOWN_MS
    }

    private fun restartActivity(activity: Activity) {
        try {
            // Starts a fresh instance of the same Activity class and finishes the crashed one; if
            // that throws, HomeActivity is launched in a cleared new task.
            val intent = Intent(activity, activity.javaClass)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
            activity.finish()
            Log.i(TAG, "Activity restarted: ${activity.javaClass.simpleName}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to restart activity: ${e.message}")
            val intent = Intent(activity, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }
    }

    private fun saveActivityState(activity: Activity) {
        Log.d(TAG, "Saving state for ${activity.javaClass.simpleName}")
    }

    fun resetRecoveryCounters() {
        // lastRecoveryTime is left alone, so a running cooldown still blocks the next player
        // error.
        recoveryAttempts.set(0)
        playerErrorCount.set(0)
        decoderErrorCount.set(0)
        networkErrorCount.set(0)
        memoryErrorCount.set(0)
        Log.d(TAG, "Recovery counters reset")
    }

    fun getStats(): String {
        return buildString {
            append("Player errors: ${playerErrorCount.get()}, ")
            append("Decoder errors: ${decoderErrorCount.get()}, ")
            append("Network errors: ${networkErrorCount.get()}, ")
            append("Memory errors: ${memoryErrorCount.get()}, ")
            append("Total recovery attempts: ${recoveryAttempts.get()}")
        }
    }

    fun setVideoPlaybackActive(active: Boolean) {
        isVideoPlaybackActive.set(active)
    }

    fun shutdown() {
        // Cancels every pending reload, release, activity restart and forced relaunch posted here;
        // per-type counters and the initialized flag are kept.
        mainHandler.removeCallbacksAndMessages(null)
        recoveryAttempts.set(0)
        lastRecoveryTime.set(0)
        Log.d(TAG, "EmergencyRecoveryManager shutdown complete")
    }

    /**
     * Bypasses the in-progress flag, cooldown and attempt limit used for player errors; the posted
     * runnable holds the activity until the restart runs two seconds later.
     */
    fun handleActivityCrash(activity: Activity, error: Throwable): RecoveryResult {
        Log.e(TAG, "Activity crash [${activity.javaClass.simpleName}]: ${error.message}")

        return try {
            saveActivityState(activity)
            mainHandler.postDelayed({
                restartActivity(activity)
            }, ACTIVITY_RESTART_DELAY_MS)
            // Success is reported when the restart is scheduled, before it runs.
            onRecoverySuccess?.invoke(RecoveryType.ACTIVITY_CRASH)
            RecoveryResult.SUCCESS
        } catch (e: Exception) {
            Log.e(TAG, "Activity recovery failed: ${e.message}")
            onRecoveryFailed?.invoke(RecoveryType.ACTIVITY_CRASH, e.message ?: "Unknown")
            RecoveryResult.FAILED_FATAL
        }
    }
}

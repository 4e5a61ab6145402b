package com.dorrorio.app.selfhealing

import android.app.Application
import android.content.Intent
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Advanced self-healing engine.
 *
 * Joins the player to the recovery layers: the stream that plays is saved by
 * PlayerStateRecovery, a crash marks that save for recovery on the next start, and
 * PlayerWatchdog gets the live player's position, reload and seek callbacks.
 */
object AdvancedSelfHealingEngine {

    private const val TAG = "AdvancedSelfHealing"

    private val installed = AtomicBoolean(false)
    private val playbackStarts = AtomicLong(0)
    private val crashStatesSaved = AtomicLong(0)

    /**
     * Once per process, from F10EnterpriseBootstrap. The crash hook wraps the handler already
     * set, which still runs after the state is saved.
     */
    fun install(application: Application) {
        if (!installed.compareAndSet(false, true)) return
        PlayerStateRecovery.initialize(application)
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                PlayerStateRecovery.saveCrashRecoveryState()
                crashStatesSaved.incrementAndGet()
            } catch (t: Throwable) {
                Log.w(TAG, "Crash state save failed: ${t.message}")
            }
            previous?.uncaughtException(thread, throwable)
        }
        Log.i(TAG, "AdvancedSelfHealingEngine installed")
    }

    /**
     * The playback a crash interrupted, or null. The crash flag is cleared, so it is reported
     * once; the saved stream stays restorable.
     */
    fun checkCrashRecovery(intent: Intent?): PlayerStateRecovery.SavedState? {
        if (!PlayerStateRecovery.isCrashRecoveryAvailable()) return null
        val state = PlayerStateRecovery.getRecoverableState() ?: return null
        PlayerStateRecovery.clearCrashRecoveryFlag()
        Log.i(TAG, "Crash recovery for ${intent?.component?.shortClassName}: pos=${state.positionMs}ms")
        return state
    }

    /** Records the stream that started and saves its position every few seconds. */
    fun onPlaybackStarted(streamUrl: String, streamType: String, streamId: String, channelName: String) {
        playbackStarts.incrementAndGet()
        PlayerStateRecovery.updateStreamInfo(streamUrl, streamType, streamId, channelName)
        PlayerStateRecovery.startAutoSave()
    }

    /**
     * Hands the player's callbacks to PlayerWatchdog and PlayerStateRecovery. The retry counters
     * are flushed before a reload so the reload is not refused as one more retry; a live stream
     * then rejoins at its live edge, a VOD stream is not seeked here.
     */
    fun wirePlayerCallbacks(
        getPosition: () -> Long,
        reloadStream: () -> Unit,
        flushCounters: () -> Unit,
        seekToLive: () -> Unit,
        isVod: Boolean
    ) {
        PlayerStateRecovery.onGetPosition = getPosition
        PlayerWatchdog.onGetPosition = getPosition
        PlayerWatchdog.onReloadStream = {
            flushCounters()
            reloadStream()
        }
        PlayerWatchdog.onSeekToPosition = if (isVod) null else { _ -> seekToLive() }
        Log.d(TAG, "Player callbacks wired (vod=$isVod)")
    }

    fun statusReport(): String =
        "AdvancedSelfHealing: installed=${installed.get()} playbackStarts=${playbackStarts.get()} " +
            "crashStatesSaved=${crashStatesSaved.get()}\n" + PlayerStateRecovery.stats().trimEnd()
}

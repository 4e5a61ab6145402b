package com.dorrorio.app.selfhealing

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * ══════════════════════════════════════════════════════════════════
 * PLAYER STATE RECOVERY
 * ══════════════════════════════════════════════════════════════════
 *
 * State persistence for crash recovery.
 * Periodically saves current playback position, stream URL, and
 * metadata so that if the app crashes, it can resume where
 * the user left off.
 *
 * Features:
 * 1. Periodic auto-save (every 5 seconds during playback)
 * 2. Crash recovery detection (was app killed while playing?)
 * 3. Position resume from the last saved position
 * 4. Stream metadata persistence (URL, type, ID)
 * 5. Stale state cleanup (ignore saves older than 5 minutes)
 */
object PlayerStateRecovery {

    private const val TAG = "PlayerStateRecovery"
    private const val PREFS_NAME = "dorrorio_player_state_recovery"

    // Preference keys
    private const val KEY_STREAM_URL = "stream_url"
    private const val KEY_POSITION_MS = "position_ms"
    private const val KEY_STREAM_TYPE = "stream_type"
    private const val KEY_STREAM_ID = "stream_id"
    private const val KEY_CHANNEL_NAME = "channel_name"
    private const val KEY_TIMESTAMP = "save_timestamp"
    private const val KEY_IS_CRASH_RECOVERY = "is_crash_recovery"
    private const val KEY_HAS_SAVED_STATE = "has_saved_state"

    // Configuration
    private const val AUTO_SAVE_INTERVAL_MS = 5_000L       // Auto-save every 5 seconds
    /**
     * 300,000 ms. getRecoverableState discards and clears anything older than this.
     */
    private const val STALE_THRESHOLD_MS = 5 * 60_000L     // Ignore saves older than 5 minutes

    /**
     * Null until initialize runs. Every save and read is silently skipped while it is null.
     */
    @Volatile private var prefs: SharedPreferences? = null
    /**
     * Bound to the main looper, so the auto-save loop and the player callbacks it calls run on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val autoSaveRunning = AtomicBoolean(false)
    private var autoSaveRunnable: Runnable? = null

    // Current state — updated by the player
    @Volatile var onGetPosition: (() -> Long)? = null
    @Volatile var onGetStreamUrl: (() -> String?)? = null
    @Volatile private var currentStreamUrl: String = ""
    @Volatile private var currentPositionMs: Long = 0L
    @Volatile private var currentStreamType: String = ""
    @Volatile private var currentStreamId: String = ""
    @Volatile private var currentChannelName: String = ""

    // Stats
    private val totalSaves = AtomicLong(0)
    private val totalRestores = AtomicLong(0)

    /**
     * Initialize the state recovery system.
     */
    fun initialize(context: android.content.Context) {
        prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
        Log.i(TAG, "PlayerStateRecovery initialized")
    }

    /**
     * Update the current stream information (call when switching streams).
     */
    fun updateStreamInfo(
        streamUrl: String,
        streamType: String,
        streamId: String,
        channelName: String
    ) {
        this.currentStreamUrl = streamUrl
        this.currentStreamType = streamType
        this.currentStreamId = streamId
        this.currentChannelName = channelName
        Log.d(TAG, "Stream info updated: id=$streamId type=$streamType channel=$channelName")
    }

    /**
     * Start periodic auto-save. Call when playback begins.
     */
    fun startAutoSave() {
        // getAndSet makes a second start a no-op while already running, so only one save loop is
        // ever queued.
        if (autoSaveRunning.getAndSet(true)) return

        autoSaveRunnable = object : Runnable {
            override fun run() {
                // Covers a run already dispatched when stopAutoSave cleared the flag. Without this
                // check, that run would reschedule the loop.
                if (!autoSaveRunning.get()) return

                try {
                    saveCurrentState()
                } catch (e: Exception) {
                    Log.w(TAG, "Auto-save failed: ${e.message}")
                }

                // Rescheduled even after a failed save, so one exception does not end the loop.
                handler.postDelayed(this, AUTO_SAVE_INTERVAL_MS)
            }
        }
        // The first save happens one interval after start, not immediately.
        handler.postDelayed(autoSaveRunnable!!, AUTO_SAVE_INTERVAL_MS)
        Log.d(TAG, "Auto-save started (interval=${AUTO_SAVE_INTERVAL_MS}ms)")
    }

    /**
     * Stop periodic auto-save. Call when playback pauses or stops.
     */
    fun stopAutoSave() {
        // Returns early when not running, so repeated stops do nothing.
        if (!autoSaveRunning.getAndSet(false)) return
        autoSaveRunnable?.let { handler.removeCallbacks(it) }
        autoSaveRunnable = null
        Log.d(TAG, "Auto-save stopped")
    }

    /**
     * Save the current player state immediately.
     */
    fun saveCurrentState() {
        val p = prefs ?: return

        // Get position from the player callback or use cached value
        val position = onGetPosition?.invoke() ?: currentPositionMs
        val url = onGetStreamUrl?.invoke() ?: currentStreamUrl

        // With no URL nothing is written, and any earlier saved state stays as it was.
        if (url.isEmpty()) return

        // Cached so later saves still have values if the callbacks are cleared.
        currentPositionMs = position
        currentStreamUrl = url

        // All fields go through one editor, so readers see either the whole new snapshot or the
        // old one. A normal save always resets the crash flag to false.
        p.edit()
            .putString(KEY_STREAM_URL, currentStreamUrl)
            .putLong(KEY_POSITION_MS, currentPositionMs)
            .putString(KEY_STREAM_TYPE, currentStreamType)
            .putString(KEY_STREAM_ID, currentStreamId)
            .putString(KEY_CHANNEL_NAME, currentChannelName)
            .putLong(KEY_TIMESTAMP, System.currentTimeMillis())
            .putBoolean(KEY_HAS_SAVED_STATE, true)
            .putBoolean(KEY_IS_CRASH_RECOVERY, false)
            .apply()

        totalSaves.incrementAndGet()
        Log.d(TAG, "State saved: pos=${position}ms url=${url.take(50)}...")
    }

    /**
     * Save crash recovery state (call from crash handler).
     * Marks the saved state as a crash recovery.
     */
    fun saveCrashRecoveryState() {
        val p = prefs ?: return
        val position = onGetPosition?.invoke() ?: currentPositionMs
        val url = onGetStreamUrl?.invoke() ?: currentStreamUrl

        if (url.isEmpty()) return

        // Unlike saveCurrentState, this leaves the cached fields untouched and sets the crash
        // flag. The next periodic save would reset that flag.
        p.edit()
            .putString(KEY_STREAM_URL, url)
            .putLong(KEY_POSITION_MS, position)
            .putString(KEY_STREAM_TYPE, currentStreamType)
            .putString(KEY_STREAM_ID, currentStreamId)
            .putString(KEY_CHANNEL_NAME, currentChannelName)
            .putLong(KEY_TIMESTAMP, System.currentTimeMillis())
            .putBoolean(KEY_HAS_SAVED_STATE, true)
            .putBoolean(KEY_IS_CRASH_RECOVERY, true)
            .commit()

        totalSaves.incrementAndGet()
        Log.i(TAG, "CRASH RECOVERY state saved: pos=${position}ms")
    }

    /**
     * Check if there's a recoverable state from a previous crash.
     * Returns the saved state if available and not stale.
     */
    fun getRecoverableState(): SavedState? {
        val p = prefs ?: return null

        if (!p.getBoolean(KEY_HAS_SAVED_STATE, false)) return null

        val timestamp = p.getLong(KEY_TIMESTAMP, 0L)
        // Example: a save 6 minutes old gives an age of 360,000 ms, above 300,000, so it is
        // discarded. A missing timestamp reads as 0 and is always stale.
        val age = System.currentTimeMillis() - timestamp

        if (age > STALE_THRESHOLD_MS) {
            Log.d(TAG, "Saved state is stale (${age}ms old) — discarding")
            // This clears the whole preferences file, not just the stale fields.
            clearSavedState()
            return null
        }

        val state = SavedState(
            streamUrl = p.getString(KEY_STREAM_URL, "") ?: "",
            positionMs = p.getLong(KEY_POSITION_MS, 0L),
            streamType = p.getString(KEY_STREAM_TYPE, "") ?: "",
            streamId = p.getString(KEY_STREAM_ID, "") ?: "",
            channelName = p.getString(KEY_CHANNEL_NAME, "") ?: "",
            timestamp = timestamp,
            isCrashRecovery = p.getBoolean(KEY_IS_CRASH_RECOVERY, false)
        )

        // An empty URL yields null but, unlike the stale case, leaves the stored data in place.
        if (state.streamUrl.isEmpty()) return null

        return state
    }

    /**
     * Consume the recoverable state — read it and then clear.
     * Call this after restoring playback.
     */
    fun consumeRecoverableState(): SavedState? {
        // Staleness is checked first, so a stale state is cleared and never counted as a restore.
        val state = getRecoverableState() ?: return null
        totalRestores.incrementAndGet()
        clearSavedState()
        Log.i(TAG, "State restored and consumed: pos=${state.positionMs}ms " +
            "crashRecovery=${state.isCrashRecovery} url=${state.streamUrl.take(50)}...")
        return state
    }

    /**
     * Clear saved state. Call on clean stop or after successful recovery.
     */
    fun clearSavedState() {
        // clear() removes every key in this file, including both flags.
        prefs?.edit()?.clear()?.apply()
        Log.d(TAG, "Saved state cleared")
    }

    /**
     * Mark the crash recovery flag as handled (so we don't offer recovery again).
     */
    fun clearCrashRecoveryFlag() {
        // Only the flag changes. The saved URL and position stay restorable through
        // getRecoverableState.
        prefs?.edit()?.putBoolean(KEY_IS_CRASH_RECOVERY, false)?.apply()
    }

    /**
     * Check if there's a crash recovery available.
     */
    fun isCrashRecoveryAvailable(): Boolean {
        val p = prefs ?: return false
        // Needs both flags but does not check age. It can return true for a state that
        // getRecoverableState would discard as stale.
        return p.getBoolean(KEY_HAS_SAVED_STATE, false) &&
                p.getBoolean(KEY_IS_CRASH_RECOVERY, false)
    }

    /**
     * Get stats for debug display.
     */
    fun stats(): String {
        return buildString {
            appendLine("PlayerStateRecovery Stats:")
            appendLine("  totalSaves    = ${totalSaves.get()}")
            appendLine("  totalRestores = ${totalRestores.get()}")
            appendLine("  autoSaveRunning = ${autoSaveRunning.get()}")
            appendLine("  currentStream = ${currentChannelName.take(30)}")
            appendLine("  currentPosition = ${currentPositionMs}ms")
        }
    }

    /**
     * Represents a saved playback state for recovery.
     */
    data class SavedState(
        val streamUrl: String,
        val positionMs: Long,
        val streamType: String,
        val streamId: String,
        val channelName: String,
        val timestamp: Long,
        val isCrashRecovery: Boolean
    )
}

/*
 * Plays Xtream-style catch-up streams on an ExoPlayer and, when a start fails or stalls, moves on
 * to the next URL format. startCatchupPlayback stores the request in volatile fields and resets
 * the counters, then doStartPlayback builds the URL for the current format and loads it. The
 * listener from createHealingPlayerListener and the stall timeout both feed failures into
 * retryPlayback, which advances the format and reposts doStartPlayback on a main-looper Handler
 * with a growing delay; after three retries onCatchupNotSupported fires. Retries only happen if
 * the caller attaches that listener to the same player it passes in. EPG slot and time-range
 * helpers sit alongside and share no state with playback.
 */
package com.dorrorio.app.selfhealing

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * CatchUpHealingEngine — CatchUp / TV Archive self-healing engine.
 *
 *  1. Reports channels whose CatchUp playback fails on every URL format
 *  2. Manages ExoPlayer with CatchUp-specific buffer settings
 *  3. Retries timeshift URL formats if first attempt fails (3 retries)
 *  4. Provides time-range and EPG slot helpers
 */
@UnstableApi
object CatchUpHealingEngine {

    private const val TAG = "CatchUpHealingEngine"

    // ── Configuration ────────────────────────────────────────────────────────────
    private const val MAX_RETRY_ATTEMPTS = 3
    /**
     * Multiplied by the attempt number in retryPlayback, giving waits of 2000, 4000 and 6000 ms
     * for attempts 1 to 3.
     */
    private const val RETRY_BASE_DELAY_MS = 2000L
    /**
     * How long a player may stay in STATE_BUFFERING before the stall runnable starts a retry with
     * the next format.
     */
    private const val STALL_TIMEOUT_MS = 15_000L

    // ── CatchUp-specific ExoPlayer buffer settings ───────────────────────────────
    private const val CATCHUP_MIN_BUFFER_MS = 8_000
    private const val CATCHUP_MAX_BUFFER_MS = 30_000
    private const val CATCHUP_PLAYBACK_BUFFER = 3_000
    private const val CATCHUP_REBUFFER_MS = 5_000

    // ── State ────────────────────────────────────────────────────────────────────
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set true only on STATE_READY and cleared on IDLE, ENDED, errors and stopPlayback, so it
     * reflects the listener's last view of the player.
     */
    internal val isPlaying = AtomicBoolean(false)

    /**
     * Reset by startCatchupPlayback and on every STATE_READY, so the three-retry budget counts
     * consecutive failures rather than failures per session.
     */
    internal val retryCount = AtomicInteger(0)

    /**
     * Unlike retryCount, this is not reset on STATE_READY, so a later error resumes from the
     * format after the one that worked; values of 3 and above all build the live .ts form.
     */
    private val formatIndex = AtomicInteger(0) // index of the URL format used by buildCatchupUrl

    /**
     * The current* fields snapshot the last request so delayed retries and the stall timeout can
     * rebuild the URL without the caller passing it again.
     */
    @Volatile
    internal var currentChannelName: String = ""

    @Volatile
    private var currentStreamId: Int = 0

    @Volatile
    private var currentServerUrl: String = ""

    @Volatile
    private var currentUsername: String = ""

    @Volatile
    private var currentPassword: String = ""

    @Volatile
    private var currentStartTime: Date? = null

    @Volatile
    private var currentDurationMinutes: Int = 60

    /**
     * Receives the channel name once retries are exhausted; nothing here stops playback at that
     * point.
     */
    var onCatchupNotSupported: ((String) -> Unit)? = null

    var onPlaybackStarted: (() -> Unit)? = null

    /**
     * Called once per failed attempt, both from player errors and from exceptions while loading a
     * URL.
     */
    var onPlaybackError: ((String) -> Unit)? = null

    private var stallTimeoutRunnable: Runnable? = null

    /**
     * Only the most recently posted retry is kept, which is what startCatchupPlayback and
     * stopPlayback cancel.
     */
    private var retryRunnable: Runnable? = null

    // ── CatchUp channel detection ────────────────────────────────────────────────

    /**
     * Check if a channel supports CatchUp / TV Archive.
     *
     * Currently always returns true.
     */
    fun channelSupportsCatchup(
        channelName: String,
        hasTvArchiveFlag: Boolean = false,
    ): Boolean {
        // All channels are treated as potentially supporting CatchUp.
        return true
    }

    // ── CatchUp player creation ──────────────────────────────────────────────────

    /**
     * Create and configure an ExoPlayer instance with CatchUp-specific settings.
     */
    fun buildCatchupPlayer(context: Context): ExoPlayer {
        // Playback starts after 3 s of buffered media (5 s after a rebuffer), and the buffer is
        // kept between 8 and 30 s; prioritising time means the size cap does not cut buffering
        // short of these durations.
        val loadControl =
            DefaultLoadControl
                .Builder()
                .setBufferDurationsMs(
                    /* minBufferMs                     = */ CATCHUP_MIN_BUFFER_MS,
                    /* maxBufferMs                     = */ CATCHUP_MAX_BUFFER_MS,
                    /* bufferForPlaybackMs             = */ CATCHUP_PLAYBACK_BUFFER,
                    /* bufferForPlaybackAfterRebufferMs= */ CATCHUP_REBUFFER_MS,
                ).setPrioritizeTimeOverSizeThresholds(true)
                .build()

        // Allowing cross-protocol redirects lets servers that redirect between http and https
        // still play; the timeouts are in milliseconds.
        val dataSourceFactory =
            DefaultHttpDataSource
                .Factory()
                .setConnectTimeoutMs(15_000)
                .setReadTimeoutMs(20_000)
                .setAllowCrossProtocolRedirects(true)

        val mediaSourceFactory =
            DefaultMediaSourceFactory(context)
                .setDataSourceFactory(dataSourceFactory)

        // The caller owns the returned player and must release it; stopPlayback here only stops
        // it.
        return ExoPlayer
            .Builder(context)
            .setLoadControl(loadControl)
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
    }

    // ── CatchUp playback ─────────────────────────────────────────────────────────

    /**
     * Start CatchUp / TV Archive playback for a channel and time range.
     *
     * @param player         Player to play the stream on
     * @param serverUrl      Xtream server base URL
     * @param username       Xtream username
     * @param password       Xtream password
     * @param streamId       Xtream stream ID
     * @param channelName    Channel name for display and logging
     * @param startTime      Start time of the catchup program
     * @param durationMinutes Duration of the catchup program in minutes
     */
    fun startCatchupPlayback(
        player: ExoPlayer,
        serverUrl: String,
        username: String,
        password: String,
        streamId: Int,
        channelName: String,
        startTime: Date? = null,
        durationMinutes: Int = 60,
    ) {
        // Save state for autonomous retries
        currentStreamId = streamId
        currentChannelName = channelName
        currentServerUrl = serverUrl
        currentUsername = username
        currentPassword = password
        currentStartTime = startTime
        currentDurationMinutes = durationMinutes
        // A pending retry reads the current* fields when it runs, so without this cancel a retry
        // queued for an earlier request would restart the new one at an advanced format.
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryRunnable = null
        retryCount.set(0)
        formatIndex.set(0)
        // The stall timeout is not disarmed here because doStartPlayback re-arms it, and arming
        // always cancels the previous one first.
        doStartPlayback(player, streamId, serverUrl, username, password, startTime, durationMinutes)
    }

    /**
     * Internal playback execution.
     */
    private fun doStartPlayback(
        player: ExoPlayer,
        streamId: Int,
        serverUrl: String,
        username: String,
        password: String,
        startTime: Date?,
        durationMinutes: Int,
    ) {
        // Read once so the real and the logged URL are built for the same format even if another
        // retry advances the index meanwhile.
        val format = formatIndex.get()
        val targetUrl =
            buildCatchupUrl(
                serverUrl,
                username,
                password,
                streamId,
                startTime,
                durationMinutes,
                format,
            )

        // The password is masked so it does not end up in the log
        val loggedUrl = buildCatchupUrl(serverUrl, username, "****", streamId, startTime, durationMinutes, format)
        Log.d(TAG, "Starting CatchUp playback: format=" + format + ", url=" + loggedUrl)

        try {
            // Stopping and clearing first puts the player back into an empty idle state, so each
            // attempt starts from a fresh prepare.
            player.stop()
            player.clearMediaItems()

            val mediaItem =
                MediaItem
                    .Builder()
                    .setUri(Uri.parse(targetUrl))
                    .build()

            player.setMediaItem(mediaItem)
            player.prepare()
            player.playWhenReady = true
            // Armed right after prepare so a URL that never leaves buffering moves on to the next
            // format after 15 s instead of hanging.
            armStallTimeout(player)
        } catch (e: Exception) {
            Log.e(TAG, "doStartPlayback error: " + e.message, e)
            // This path reports the error but does not call retryPlayback, so a URL that fails to
            // load here ends the sequence.
            onPlaybackError?.invoke("Failed to start catchup stream: " + e.message)
        }
    }

    /**
     * Build the CatchUp timeshift URL.
     */
    fun buildCatchupUrl(
        serverUrl: String,
        username: String,
        password: String,
        streamId: Int,
        startTime: Date?,
        durationMinutes: Int = 60,
        formatIdx: Int = 0,
    ): String {
        // Stripping trailing slashes keeps a base such as "host:8080/" from producing a double
        // slash before the path.
        val cleanBase = serverUrl.trimEnd('/')

        when (formatIdx) {
            // The start is formatted in the device's default time zone; a 21:30 start becomes a
            // segment ending in ":21-30", and a null start falls back to two hours before now.
            0 -> {
                // Path-based timeshift ({duration}/{start}/{streamId})
                val startStr: String
                if (startTime != null) {
                    startStr =
                        SimpleDateFormat(
                            "yyyy-MM-dd:HH-mm",
                            Locale.US,
                        ).format(startTime)
                } else {
                    startStr =
                        SimpleDateFormat(
                            "yyyy-MM-dd:HH-mm",
                            Locale.US,
                        ).format(Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000)) // 2 hours ago
                }
                // Duration comes before the start and stream id in this path form, e.g.
                // ".../timeshift/user/pass/90/<start>/123.ts" for 90 minutes.
                return cleanBase +
                    "/timeshift/" +
                    username +
                    "/" +
                    password +
                    "/" +
                    durationMinutes +
                    "/" +
                    startStr +
                    "/" +
                    streamId +
                    ".ts"
            }
            1 -> {
                // Query-based timeshift (streaming/timeshift.php)
                val startTimestamp =
                    if (startTime != null) {
                        // Epoch milliseconds become whole seconds by integer division, so 90_500
                        // ms becomes 90; the null fallback subtracts 7200 seconds from now.
                        startTime.time / 1000
                    } else {
                        (System.currentTimeMillis() / 1000) - (2 * 60 * 60)
                    }
                return cleanBase +
                    "/streaming/timeshift.php?username=" +
                    username +
                    "&password=" +
                    password +
                    "&stream=" +
                    streamId +
                    "&start=" +
                    startTimestamp +
                    "&duration=" +
                    durationMinutes
            }
            // Formats 2 and above ignore startTime and durationMinutes and request the live
            // stream, so the last retries play live rather than archived content.
            2 -> {
                // HLS format
                return cleanBase +
                    "/live/" +
                    username +
                    "/" +
                    password +
                    "/" +
                    streamId +
                    ".m3u8"
            }
            else -> {
                // Legacy .ts stream
                return cleanBase +
                    "/live/" +
                    username +
                    "/" +
                    password +
                    "/" +
                    streamId +
                    ".ts"
            }
        }
    }

    // ── Player Listener ──────────────────────────────────────────────────────────

    /**
     * Create a Player.Listener that handles CatchUp-specific logic.
     */
    fun createHealingPlayerListener(player: ExoPlayer): Player.Listener =
        object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    // Reaching READY clears the stall timer and the retry budget but leaves
                    // formatIndex at the format that succeeded.
                    Player.STATE_READY -> {
                        disarmStallTimeout()
                        isPlaying.set(true)
                        retryCount.set(0) // Reset on success
                        Log.d(TAG, "CatchUp playback READY for '" + currentChannelName + "'")
                        onPlaybackStarted?.invoke()
                    }

                    Player.STATE_BUFFERING -> {
                        // Re-armed on every BUFFERING, so a mid-playback rebuffer lasting over 15
                        // s also switches format; only one timer is ever pending.
                        armStallTimeout(player)
                        Log.d(TAG, "CatchUp BUFFERING for '" + currentChannelName + "'")
                    }

                    // IDLE only clears isPlaying; any armed stall timer stays and fires only if
                    // the player is buffering by then.
                    Player.STATE_IDLE -> {
                        isPlaying.set(false)
                    }

                    Player.STATE_ENDED -> {
                        disarmStallTimeout()
                        isPlaying.set(false)
                        Log.d(TAG, "CatchUp stream ENDED for '" + currentChannelName + "'")
                    }
                }
            }

            // The stall timer is cancelled first so an error and a timeout cannot both queue a
            // retry for the same failure.
            override fun onPlayerError(error: PlaybackException) {
                disarmStallTimeout()
                isPlaying.set(false)
                Log.e(
                    TAG,
                    "CatchUp player error for '" + currentChannelName + "': " + error.errorCodeName,
                    error,
                )
                onPlaybackError?.invoke(
                    error.message ?: error.errorCodeName,
                )
                // Retrying after the error callback means the UI hears about each failed format
                // before the next one is tried.
                retryPlayback(player)
            }
        }

    // ── Retry logic ──────────────────────────────────────────────────────────────

    /**
     * Retry CatchUp playback with a linearly growing delay and the next URL format.
     */
    fun retryPlayback(player: ExoPlayer) {
        // Both counters advance before the limit check, so attempt 1 uses format 1, attempt 3 uses
        // format 3 (the live .ts form), and attempt 4 stops with formatIndex left at 4.
        val attempt = retryCount.incrementAndGet()
        val nextFormat = formatIndex.incrementAndGet()

        Log.d(
            TAG,
            "Retry attempt=" + attempt + ", formatIndex=" + nextFormat + " for channel='" + currentChannelName + "'",
        )

        if (attempt > MAX_RETRY_ATTEMPTS) {
            Log.e(TAG, "All retry attempts exhausted for '" + currentChannelName + "'")
            onCatchupNotSupported?.invoke(currentChannelName)
            return
        }

        // Delay grows linearly: attempt 2 waits 2000 × 2 = 4000 ms.
        val delayMs = RETRY_BASE_DELAY_MS * attempt
        handler.postDelayed(
            Runnable {
                // Uses the stored request instead of arguments, so a newer startCatchupPlayback
                // call changes what this retry plays.
                doStartPlayback(
                    player,
                    currentStreamId,
                    currentServerUrl,
                    currentUsername,
                    currentPassword,
                    currentStartTime,
                    currentDurationMinutes,
                )
            }.also { retryRunnable = it },
            delayMs,
        )
    }

    // ── EPG session awareness ────────────────────────────────────────────────────

    /**
     * Get the current EPG slot being watched based on the current time.
     *
     * Returns the slot index that the user is currently watching.
     */
    fun getCurrentEpgSlot(
        selectedDate: Date,
        slotMinutes: Int = 30,
    ): Int {
        // slotMinutes must be positive; zero would divide by zero below.
        val now = Calendar.getInstance()
        val selectedCal = Calendar.getInstance()
        selectedCal.setTime(selectedDate)

        // Comparing both day-of-year and year keeps the same day in a different year from counting
        // as today.
        if (selectedCal[Calendar.DAY_OF_YEAR] != now[Calendar.DAY_OF_YEAR] ||
            selectedCal[Calendar.YEAR] != now[Calendar.YEAR]
        ) {
            // Not today — show the slot starting at 20:00
            return 20 * 60 / slotMinutes
        }

        // Minutes since local midnight; at 14:47 this is 887, slot 29, and the method returns 28.
        val nowMinutes = now[Calendar.HOUR_OF_DAY] * 60 + now[Calendar.MINUTE]
        val currentSlot = nowMinutes / slotMinutes

        // Go one slot back from the slot of the current time
        return kotlin.math.max(0, currentSlot - 1)
    }

    /**
     * Calculate the start time for a specific EPG slot on the given date.
     */
    fun getEpgSlotStartTime(
        selectedDate: Date,
        slotIndex: Int,
        slotMinutes: Int = 30,
    ): Date {
        // Starting from local midnight of the selected date, slot 40 of 30 minutes gives 20:00;
        // indexes past the end of the day roll into the next day through Calendar.add.
        val cal = Calendar.getInstance()
        cal.setTime(selectedDate)
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        cal.add(Calendar.MINUTE, slotIndex * slotMinutes)
        return cal.time
    }

    /**
     * Format a time range for display in the EPG dialog.
     */
    fun formatTimeRange(
        startTime: Date,
        durationMinutes: Int,
    ): String {
        val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
        // The 60_000L literal makes the multiplication use Long; only HH:mm is shown, so 23:30
        // with 60 minutes prints "23:30 – 00:30" without a day change.
        val end = Date(durationMinutes * 60_000L + startTime.getTime())
        return fmt.format(startTime) + " – " + fmt.format(end)
    }

    // ── Stall timeout ────────────────────────────────────────────────────────────

    /**
     * Arm a stall timeout that fires if BUFFERING persists too long.
     */
    internal fun armStallTimeout(player: ExoPlayer) {
        // Cancelling first guarantees at most one pending stall runnable, since
        // stallTimeoutRunnable holds only the latest.
        disarmStallTimeout()
        stallTimeoutRunnable =
            Runnable {
                // Checked when the timer fires, so a player that became ready, ended or errored in
                // the meantime is left alone.
                if (player.playbackState == Player.STATE_BUFFERING) {
                    Log.w(TAG, "CatchUp stall timeout — retrying with next format")
                    retryPlayback(player)
                }
            }
        handler.postDelayed(stallTimeoutRunnable!!, STALL_TIMEOUT_MS)
    }

    /**
     * Cancel the stall timeout.
     */
    internal fun disarmStallTimeout() {
        if (stallTimeoutRunnable != null) {
            handler.removeCallbacks(stallTimeoutRunnable!!)
        }
        stallTimeoutRunnable = null
    }

    // ── Stop / release ───────────────────────────────────────────────────────────

    /**
     * Stop CatchUp playback.
     */
    fun stopPlayback(player: ExoPlayer) {
        // Cancels the timers, but retryCount and formatIndex keep their values until the next
        // startCatchupPlayback.
        disarmStallTimeout()
        retryRunnable?.let { handler.removeCallbacks(it) }
        retryRunnable = null
        isPlaying.set(false)
        try {
            // Detaching the surface before stop; the player stays usable for a later start because
            // it is not released.
            player.clearVideoSurface()
            player.stop()
        } catch (e: Exception) {
            Log.e(TAG, "stopPlayback error: " + e.message, e)
        }
    }

    // ── Debug dump ───────────────────────────────────────────────────────────────

    fun dumpState(): String =
        buildString {
            // Credentials and the server URL are left out of the dump.
            append("CatchUpHealingEngine State Dump:\n")
            append("  isPlaying        = ").append(isPlaying.get()).append('\n')
            append("  currentChannel   = '").append(currentChannelName).append("'\n")
            append("  currentStreamId  = ").append(currentStreamId).append('\n')
            append("  retryCount       = ").append(retryCount.get()).append('\n')
            append("  formatIndex      = ").append(formatIndex.get()).append('\n')
            append("  startTime        = ").append(currentStartTime).append('\n')
            append("  durationMinutes  = ").append(currentDurationMinutes).append('\n')
        }
}

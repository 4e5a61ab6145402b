/*
 * Logs channel switch timing for each state change, measured from startTimeMs, then passes every
 * state on to onState unchanged.
 */
package com.dorrorio.app.player

import android.util.Log

/**
 * Wraps the live stream state callback with channel switch telemetry.
 */
internal class PlayLiveStreamStateListener(
    private val startTimeMs: Long,
    private val channelId: String,
    private val onState: ((PlaybackState) -> Unit)?
) : (PlaybackState) -> Unit {
    override fun invoke(state: PlaybackState) {
        val switchTime = System.currentTimeMillis() - startTimeMs
        // READY marks the switch as finished; e.g. a start at 1000 and READY at 1850 logs 850ms.
        // States other than READY and BUFFERING are forwarded without logging.
        if (state == PlaybackState.READY) {
            Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] ✅ First frame render: ${switchTime}ms")
            Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] ✅ Channel switch COMPLETE: ${switchTime}ms | $channelId")
        } else if (state == PlaybackState.BUFFERING) {
            Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] ⏳ Buffering after: ${switchTime}ms")
        }
        onState?.invoke(state)
    }
}

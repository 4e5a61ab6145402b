/*
 * Logs how long after the start time an error arrived, then forwards the error to onError when one
 * is set, since the class itself serves as the callback.
 */
package com.dorrorio.app.player

import android.util.Log

import androidx.media3.common.PlaybackException

/**
 * Wraps the live stream error callback with telemetry logging.
 */
internal class PlayLiveStreamErrorListener(
    private val startTimeMs: Long,
    private val onError: ((PlaybackException) -> Unit)?
) : (PlaybackException) -> Unit {
    override fun invoke(error: PlaybackException) {
        // Elapsed time is wall-clock millis, so startTimeMs must come from
        // System.currentTimeMillis().
        val switchTime = System.currentTimeMillis() - startTimeMs
        Log.d("ExoPlayerManager", "[LIVE_TELEMETRY] ❌ Error after: ${switchTime}ms | ${error.message}")
        onError?.invoke(error)
    }
}

/*
 * Counts hardware decoder failures and, from the second failure on, sets a software-decoder flag.
 * shouldForceSoftwareDecoder reports that flag until reset clears both the count and the flag.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Device Compatibility Healer.
 *
 * Counts hardware decoder failures and switches to a software decoder
 * fallback after repeated failures.
 */
object DeviceCompatibilityHealer {

    private const val TAG = "DeviceCompatibilityHealer"

    private val hwDecoderFailures = AtomicInteger(0)
    /**
     * Used as a 0/1 flag, where 1 means the software fallback is active.
     */
    private val softwareFallbackActive = AtomicLong(0)

    fun onHardwareDecoderFailure() {
        val fails = hwDecoderFailures.incrementAndGet()
        Log.w(TAG, "HW decoder failure #$fails")
        // Because the test is >= 2, the second and every later failure each set the flag again and
        // log again.
        if (fails >= 2) {
            softwareFallbackActive.set(1)
            try {
                DiagnosticsLogger.log(LogCategory.PLAYER, LogSeverity.WARNING,
                    "Switching to software decoder fallback")
            } catch (e: Throwable) {
                Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", e)
            }
        }
    }

    fun shouldForceSoftwareDecoder(): Boolean = softwareFallbackActive.get() == 1L

    /**
     * After a reset, counting restarts from 1, so a single new failure does not turn the fallback
     * back on.
     */
    fun reset() {
        hwDecoderFailures.set(0)
        softwareFallbackActive.set(0)
    }

    fun stats(): String = "hwFailures=${hwDecoderFailures.get()} swFallback=${shouldForceSoftwareDecoder()}"
}

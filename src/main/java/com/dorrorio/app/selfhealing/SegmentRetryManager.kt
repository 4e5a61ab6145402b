/*
 * Decides, per failed segment key, whether to retry, skip or abort: each key gets three retries,
 * then its failures draw on a skip budget shared by all keys, which onSegmentSuccess or reset
 * refills.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object SegmentRetryManager {

    private const val TAG = "SegmentRetryManager"
    private const val MAX_RETRIES_PER_SEGMENT = 3
    private const val MAX_CONSECUTIVE_SKIPS = 5

    private val retries = ConcurrentHashMap<String, AtomicInteger>()
    private val consecutiveSkips = AtomicInteger(0)

    private val totalRetries = AtomicLong(0)
    private val totalSkips = AtomicLong(0)

    fun stats(): String {
        return "retries=${totalRetries.get()} skips=${totalSkips.get()}"
    }

    enum class Decision {
        RETRY,
        SKIP,
        ABORT
    }

    fun onSegmentFailure(segmentKey: String): Decision {
        val count = retries.getOrPut(segmentKey) { AtomicInteger(0) }.incrementAndGet()
        // Counts every failure, including ones that end in SKIP or ABORT.
        totalRetries.incrementAndGet()

        // The per-key count survives a skip, so failures 1 to 3 of a key return RETRY and the
        // fourth and later ones spend the shared budget.
        if (count <= MAX_RETRIES_PER_SEGMENT) return Decision.RETRY

        // After max retries, allow limited number of consecutive skips.
        val skips = consecutiveSkips.incrementAndGet()
        // After five skips with no success in between, the sixth and later calls return ABORT.
        if (skips <= MAX_CONSECUTIVE_SKIPS) {
            totalSkips.incrementAndGet()
            Log.w(TAG, "Skipping bad segment after $count attempts: $segmentKey")
            return Decision.SKIP
        }

        Log.e(TAG, "Too many consecutive skips - aborting")
        return Decision.ABORT
    }

    fun onSegmentSuccess(segmentKey: String) {
        retries.remove(segmentKey)
        consecutiveSkips.set(0)
    }

    /**
     * Lifetime totals shown by stats are left unchanged.
     */
    fun reset() {
        retries.clear()
        consecutiveSkips.set(0)
    }
}

/*
 * Counts cache invalidation requests, logs each reason and passes it to the callback registered in
 * onInvalidateCache. With no callback set, invalidate only counts and logs.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.atomic.AtomicLong

/**
 * ═══════════════════════════════════════════════════════════════
 *  CacheSelfRepair — invalide le cache sur demande et
 *  notifie le callback enregistré.
 * ═══════════════════════════════════════════════════════════════
 */
object CacheSelfRepair {

    private const val TAG = "CacheSelfRepair"

    /**
     * Volatile so a callback assigned on one thread is seen by invalidate running on another.
     */
    @Volatile
    var onInvalidateCache: ((String) -> Unit)? = null

    private val totalInvalidations = AtomicLong(0)

    fun invalidate(reason: String) {
        totalInvalidations.incrementAndGet()
        Log.w(TAG, "Cache invalidated: $reason")
        // The diagnostics log and the callback share one runCatching, so a logging failure skips
        // the callback. Callback exceptions are logged, not thrown, and the count above includes
        // failed attempts.
        runCatching {
            DiagnosticsLogger.log(LogCategory.LIFECYCLE, LogSeverity.WARNING, "Cache invalidated: $reason")
            onInvalidateCache?.invoke(reason)
        }.onFailure { Log.w("PlaybackPipeline", "Playback recovery: non-critical failure", it) }
    }
    fun stats() = "invalidations=${totalInvalidations.get()}"

}

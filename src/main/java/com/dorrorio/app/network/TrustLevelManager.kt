/*
 * Keeps the current trust level, score, request frequency and last-update time in process-wide
 * atomic references, starting at MEDIUM, 50, 0 and 0. updateFromResponse takes new values from a
 * get-stream response, restoreFromPrefs loads them from the "dorrorio_trust" preferences, and
 * reset puts back the starting values. Each value is set on its own, one after another.
 */
package com.dorrorio.app.network

import android.content.Context
import android.util.Log

import java.util.concurrent.atomic.AtomicReference

object TrustLevelManager {

    private const val TAG = "TrustLevelManager"

    enum class TrustLevel(private val displayName: String, private val scoreRange: IntRange) {
        LOW("Low", 0..33),
        MEDIUM("Medium", 34..66),
        HIGH("High", 67..100);

        companion object {
            /**
             * Matching ignores case, and null or any unrecognised text falls back to MEDIUM, so
             * "high" gives HIGH and "unknown" gives MEDIUM.
             */
            fun fromString(s: String?): TrustLevel = when (s?.uppercase()) {
                "LOW" -> LOW
                "MEDIUM" -> MEDIUM
                "HIGH" -> HIGH
                else -> MEDIUM
            }
        }
    }

    internal val level = AtomicReference(TrustLevel.MEDIUM)

    private val score = AtomicReference(50)

    private val requestFrequency = AtomicReference(0)

    private val lastUpdated = AtomicReference(0L)

    fun updateFromResponse(response: GetStreamResponse) {
        try {
            val newLevel = TrustLevel.fromString(response.trustLevel)
            // A missing score falls back to the midpoint of the level's range, rounded down: LOW
            // 0..33 gives 16 and HIGH 67..100 gives 83.
            val newScore = response.trustScore ?: when (newLevel) {
                TrustLevel.LOW -> 16
                TrustLevel.MEDIUM -> 50
                TrustLevel.HIGH -> 83
            }
            // A missing frequency keeps the current value instead of resetting it.
            val newRequestFreq = response.requestFrequency ?: requestFrequency.get()

            level.set(newLevel)
            score.set(newScore)
            requestFrequency.set(newRequestFreq)
            lastUpdated.set(System.currentTimeMillis())

            Log.d(TAG, "Trust updated from get-stream: level=$newLevel, score=$newScore")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update trust from get-stream response: ${e.message}")
        }
    }

    fun restoreFromPrefs(context: android.content.Context) {
        try {
            val prefs = context.getSharedPreferences("dorrorio_trust", Context.MODE_PRIVATE)
            val levelStr = prefs.getString("trust_level", null)
            val scoreVal = prefs.getInt("trust_score", 50)
            val freqVal = prefs.getInt("trust_request_frequency", 0)
            val updatedVal = prefs.getLong("trust_last_updated", 0L)

            // Without a stored level nothing is applied, so the current values stay even if the
            // other keys exist.
            if (levelStr != null) {
                level.set(TrustLevel.fromString(levelStr))
                score.set(scoreVal)
                requestFrequency.set(freqVal)
                lastUpdated.set(updatedVal)
                Log.d(TAG, "Trust data restored: level=${level.get()}, score=$scoreVal")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to restore trust data: ${e.message}")
        }
    }

    fun reset() {
        level.set(TrustLevel.MEDIUM)
        score.set(50)
        requestFrequency.set(0)
        lastUpdated.set(0L)
    }

}

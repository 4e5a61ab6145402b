/*
 * Keeps one PlayerABRState per player id in a concurrent map, created on first request, and
 * declares the decision and reason types used for bitrate adaptation.
 */
package com.dorrorio.app.player

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

object ABRHysteresisEngine {

    object Config {
    }

    internal val engineStates = ConcurrentHashMap<String, PlayerABRState>()

    /**
     * Equality of this data class compares the atomic holders by reference, so two states with the
     * same values are not equal; a new state starts as VOD with every counter at zero.
     */
    data class PlayerABRState(
        val lastSwitchTimeMs: AtomicLong = AtomicLong(0L),
        val lastSwitchDirection: AtomicInteger = AtomicInteger(0),
        val currentBitrate: AtomicLong = AtomicLong(0L),
        val pendingAdaptationTimeMs: AtomicLong = AtomicLong(0L),
        val pendingDirection: AtomicInteger = AtomicInteger(0),
        val bufferingEvents: MutableList<Long> = mutableListOf(),
        val isABRFrozen: AtomicBoolean = AtomicBoolean(false),
        val loadStormDeclaredTimeMs: AtomicLong = AtomicLong(0L),
        val isVod: AtomicBoolean = AtomicBoolean(true),
        val totalBufferingEventCount: AtomicInteger = AtomicInteger(0)
    )

    /**
     * Concurrent callers for the same id get the same state, since the stdlib getOrPut on a
     * ConcurrentMap inserts with putIfAbsent.
     */
    fun getOrCreateState(playerId: String): PlayerABRState =
        engineStates.getOrPut(playerId) { PlayerABRState() }

    data class ABREvaluation(
        val decision: AdaptationDecision,
        val reason: String,
        val proposedBitrate: Long,
        val currentBitrate: Long,
        val direction: Int
    )

    enum class AdaptationDecision {
        ALLOW,
        DELAYED,
        LOCKED,
        FROZEN
    }

    enum class BandwidthEvaluation {
        ALLOW,
        SUPPRESS
    }

    enum class MediaSourceRecreationReason {
        MINOR_BUFFERING,
        FORMAT_SWITCH,
        ABR_SWITCH,
        NETWORK_HICCUP,
        FATAL_ERROR,
        USER_SEEK
    }

}

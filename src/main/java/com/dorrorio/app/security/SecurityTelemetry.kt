package com.dorrorio.app.security

import android.util.Log

/**
 * In-memory security telemetry — no PII, no network calls.
 *
 * Records security events (root detected, replay attempt, tamper detected, etc.)
 * and keeps at most [MAX_ENTRIES] of them. Thread-safe via ConcurrentLinkedDeque.
 */
object SecurityTelemetry {

    /**
     * Oldest entries are dropped once the deque grows past this cap, so memory stays bounded
     * however often events fire.
     */
    private const val MAX_ENTRIES = 200
    private val entries = java.util.concurrent.ConcurrentLinkedDeque<TelemetryEntry>()

    enum class Event {
        ROOT_DETECTED,
        EMULATOR_DETECTED,
        TAMPER_ATTEMPT,
        SIGNATURE_MISMATCH,
        PIN_FAILURE,
        DEVICE_ID_CHANGED,
        RATE_LIMIT_HIT,
        HOOK_DETECTED,
        INSTALLER_UNTRUSTED,
        DEBUGGER_ATTACHED,
        REPLAY_ATTEMPT,
        HIGH_RISK_ELEVATED
    }

    data class TelemetryEntry(
        val event: Event,
        val detail: String,
        val timestampMs: Long,
        val riskLevel: SecurityState.RiskLevel
    )

    /** Record an event. */
    fun record(event: Event, detail: String = "") {
        /**
         * Every failure is swallowed, so recording telemetry can never throw into the security
         * check that called it.
         */
        return try {
            val entry = TelemetryEntry(
                event = event,
                detail = detail,
                timestampMs = System.currentTimeMillis(),
                riskLevel = try { SecurityState.riskLevel } catch (_: Throwable) { SecurityState.RiskLevel.LOW }
            )
            entries.addLast(entry)
            // Trims from the head, where the oldest entries are. The size check and the poll are
            // separate steps, so concurrent records can briefly push the count past MAX_ENTRIES.
            while (entries.size > MAX_ENTRIES) entries.pollFirst()
        } catch (_: Throwable) { }
    }

    /** Get all recorded events (oldest first). */
    fun all(): List<TelemetryEntry> {
        return try { entries.toList() } catch (_: Throwable) { emptyList() }
    }

    /** Clear telemetry log. */
    fun clear() {
        try { entries.clear() } catch (e: Throwable) { Log.w("Security", "Security check failed: non-critical", e) }
    }

    /** Get count of recorded events of a given type. */
    fun countOf(event: Event): Int {
        return try { entries.count { it.event == event } } catch (_: Throwable) { 0 }
    }

    /** Get the most recent event of a given type, or null. */
    fun lastOf(event: Event): TelemetryEntry? {
        return try { entries.lastOrNull { it.event == event } } catch (_: Throwable) { null }
    }

    /** Summary string of recorded events grouped by type. */
    fun getSummary(): String {
        return try {
            // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
            // Times use the device's default time zone.
            val fmt = java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.US)
            buildString {
                append("SecurityTelemetry summary (${entries.size} events):\n")
                // groupBy keeps insertion order within each list, so lastOrNull is the newest
                // entry of that type. Groups are listed alphabetically by event name.
                entries.groupBy { it.event }.toSortedMap(compareBy { it.name }).forEach { (ev, list) ->
                    val last = list.lastOrNull()
                    val time = last?.let { fmt.format(java.util.Date(it.timestampMs)) } ?: "?"
                    append("  ${ev} × ${list.size} (last ${time}, risk=${last?.riskLevel})\n")
                }
            }
        } catch (_: Throwable) { "Telemetry unavailable" }
    }
}

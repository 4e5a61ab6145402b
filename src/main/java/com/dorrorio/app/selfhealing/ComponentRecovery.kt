/*
 * Keeps a registry of recovery handlers keyed by name and, when recovery is requested, runs every
 * registered handler once on a background coroutine. A request that comes within five seconds of
 * the last accepted one is dropped. Each accepted request adds one to a counter that recoveryCount
 * and stats report. Handlers can be registered or unregistered at any time from any thread. A run
 * uses a snapshot of the registry taken when its coroutine starts.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Component Recovery Coordinator.
 *
 * Registers recovery handlers for components and triggers coordinated
 * recovery of all of them, debounced by a minimum interval.
 */
object ComponentRecovery {

    private const val TAG = "ComponentRecovery"
    /**
     * Minimum gap between accepted requests: one arriving 4,999 ms after the last accepted request
     * is dropped, while one at 5,000 ms runs.
     */
    private const val MIN_INTERVAL_MS = 5_000L

    fun interface RecoveryHandler {
        fun recover(reason: Reason)
    }

    enum class Reason {
        UI_FREEZE_SEVERE, MEMORY_SEVERE, PLAYER_STUCK, NETWORK_STORM, MANUAL
    }

    /**
     * Keyed by component name, so registering the same name again replaces the earlier handler
     * rather than adding a second one.
     */
    internal val handlers = ConcurrentHashMap<String, RecoveryHandler>()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later recovery runs
     * can still be launched.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val lastTriggerTime = AtomicLong(0)
    private val recoveryCount = AtomicLong(0)

    fun register(componentName: String, handler: RecoveryHandler) {
        handlers[componentName] = handler
        Log.d(TAG, "Registered: $componentName (total=${handlers.size})")
    }

    fun recoveryCount(): Long = recoveryCount.get()
    fun registeredCount(): Int = handlers.size

    fun unregister(componentName: String) {
        handlers.remove(componentName)
    }

    fun requestRecovery(reason: Reason) {
        val now = System.currentTimeMillis()
        if (now - lastTriggerTime.get() < MIN_INTERVAL_MS) {
            Log.d(TAG, "Recovery debounced (reason=$reason)")
            return
        }
        // Only accepted requests move this timestamp, so a stream of dropped requests does not
        // keep pushing the window forward.
        lastTriggerTime.set(now)
        recoveryCount.incrementAndGet()

        Log.w(TAG, "🔧 Triggering recovery (reason=$reason, handlers=${handlers.size})")
        try {
            DiagnosticsLogger.log(LogCategory.LIFECYCLE, LogSeverity.WARNING, "Component recovery triggered: $reason")
        } catch (e: Throwable) {
            Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e)
        }

        // Handlers run on Dispatchers.Default, so requestRecovery returns before any of them has
        // run and none of them runs on the caller's thread.
        scope.launch {
            // Iterating a copy means handlers registered or removed mid-run do not affect this
            // pass, and the per-handler catch lets the remaining handlers still run after one
            // throws.
            handlers.toMap().forEach { (name, handler) ->
                try {
                    handler.recover(reason)
                    Log.d(TAG, "Recovered: $name")
                } catch (e: Throwable) {
                    Log.e(TAG, "Recovery failed for $name", e)
                    try {
                        DiagnosticsLogger.log(
                            LogCategory.LIFECYCLE,
                            LogSeverity.ERROR,
                            "Recovery handler failed: $name - ${e.message}"
                        )
                    } catch (ex: Throwable) {
                        Log.w("SelfHealing", "Self-healing recovery: non-critical failure", ex)
                    }
                }
            }
        }
    }

    fun stats(): String = "registered=${handlers.size} triggered=${recoveryCount.get()}"
}

/*
 * Starts the self-healing modules once per process, stops them again, and builds a text report
 * from each module's stats. initialize() is guarded by an atomic flag, then runs each module start
 * inside its own safeRun, so a failure is logged and the remaining steps still run. It also
 * forwards memory-trim callbacks to MemoryGuardian and chains handlers that pause or release the
 * hero trailer engine before calling whatever handler was installed earlier. shutdown() clears the
 * flag and stops the watchdog and monitor modules. statusReport() only reads stats, so it can be
 * called whether or not initialization has happened.
 */
package com.dorrorio.app.selfhealing

import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Central entry point for all self-healing modules.
 *
 * Все ошибки изолированы — один модуль не крашит другие.
 */
@Keep
object F10EnterpriseBootstrap {

    private const val TAG = "F10EnterpriseBootstrap"

    /**
     * Shared by initialize, shutdown and isInitialized; its atomic operations decide which single
     * caller actually performs a start or a stop.
     */
    private val initialized = AtomicBoolean(false)
    private var app: Application? = null

    /**
     * Catches Throwable, including Errors, and logs it under the given name, so each
     * initialization or shutdown step cannot stop the steps after it.
     */
    private inline fun safeRun(name: String, block: () -> Unit) {
        try {
            block()
        } catch (t: Throwable) {
            Log.e(TAG, "init $name failed", t)
        }
    }

    /** Сводный отчёт о состоянии всех модулей. */
    fun statusReport(): String = buildString {
        appendLine("=== F10 Enterprise Status ===")
        appendLine("Governor: ${PerformanceGovernor.snapshot()}")
        appendLine("UIWatchdog: ${UIWatchdog.stats()}")
        appendLine("Memory: ${MemoryGuardian.stats()}")
        appendLine("FPS: ${FPSMonitor.stats()}")
        appendLine("Recovery: ${ComponentRecovery.stats()}")
        appendLine("Failover: ${com.dorrorio.app.selfhealing.StreamFailoverManager.stats()}")
        appendLine("ABR: ${com.dorrorio.app.selfhealing.AdaptiveBitrateHealer.stats()}")
        appendLine("SegmentRetry: ${com.dorrorio.app.selfhealing.SegmentRetryManager.stats()}")
        appendLine("Network: ${com.dorrorio.app.selfhealing.NetworkSelfHealer.stats()}")
        appendLine("Buffer: ${com.dorrorio.app.selfhealing.BufferHealingEngine.stats()}")
        appendLine("Cache: ${com.dorrorio.app.selfhealing.CacheSelfRepair.stats()}")
        appendLine("Session: ${com.dorrorio.app.selfhealing.SessionAutoRenewal.stats()}")
        appendLine("PlayerWatchdog: ${PlayerWatchdog.stats()}")
        appendLine("LongRunStability: ${LongRunStabilityGuardian.stats()}")
        appendLine("DeviceCompat: ${DeviceCompatibilityHealer.stats()}")
        // Advanced self-healing engine
        try {
            // Only this call is guarded, so a throw here keeps the lines already appended; a throw
            // from any earlier stats() call propagates out of statusReport.
            append(AdvancedSelfHealingEngine.statusReport()).append('\n')
        } catch (t: Throwable) {
            Log.e("App", "Operation failed", t)
        }
    }

    /**
     * Initialises all modules (once).
     */
    fun initialize(application: Application) {
        // Only the first caller flips false to true and proceeds; later or concurrent callers log
        // a warning and return. Because shutdown sets the flag back to false, initialize can run
        // again after it.
        if (!initialized.compareAndSet(false, true)) {
            Log.w(TAG, "Already initialized")
            return
        }
        app = application

        val t0 = System.currentTimeMillis()
        Log.i(TAG, "🚀 F10 Enterprise Bootstrap starting...")

        // 1. Performance Governor — первый
        safeRun("PerformanceGovernor") { PerformanceGovernor.initialize(application) }

        // 2. UI Watchdog
        safeRun("UIWatchdog") { UIWatchdog.start() }

        // 3. Memory Guardian
        safeRun("MemoryGuardian") { MemoryGuardian.start(application) }

        // 4. FPS Monitor
        safeRun("FPSMonitor") { FPSMonitor.start() }

        // 5. Player Watchdog
        safeRun("PlayerWatchdog") { PlayerWatchdog.start() }

        // 6. Unified ComponentCallbacks2 listener — wire Memory events
        safeRun("ComponentCallbacks2") {
            // Forwards trim levels to MemoryGuardian; configuration changes are deliberately left
            // unhandled.
            application.registerComponentCallbacks(object : ComponentCallbacks2 {
                override fun onTrimMemory(level: Int) {
                    MemoryGuardian.onTrimMemory(level)
                }
                override fun onConfigurationChanged(newConfig: Configuration) {
                    // ignore
                }
                // onLowMemory is mapped to TRIM_MEMORY_COMPLETE, so MemoryGuardian treats it as
                // the most severe trim level.
                override fun onLowMemory() {
                    // deprecated, но всё ещё сигналит
                    MemoryGuardian.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
                }
            })
        }

        // 7. ComponentRecovery — wire обработчики
        safeRun("HeroTrailer-ComponentRecovery") {
            // Severe UI-freeze and severe memory reasons fully release the trailer engine, and
            // every other reason only pauses it. The engine is looked up when recovery fires, not
            // when it is registered.
            ComponentRecovery.register("HeroTrailerEngine") { reason ->
                try {
                    val engine = HeroTrailerEngine.getInstance(application)
                    when (reason) {
                        ComponentRecovery.Reason.UI_FREEZE_SEVERE,
                        ComponentRecovery.Reason.MEMORY_SEVERE -> engine.release()
                        else -> engine.pause()
                    }
                    Log.i(TAG, "HeroTrailerEngine recovery triggered: $reason")
                } catch (t: Throwable) {
                    Log.w(TAG, "HeroTrailer recovery failed", t)
                }
            }
        }


        // 8. MemoryGuardian.onRequestReleaseBuffers — освобождаем Hero Trailer
        safeRun("HeroTrailer-MemoryGuardian") {
            // Captures the handler already installed so the new one releases the trailer first and
            // then calls it; without this capture the earlier handler would be overwritten. Each
            // step has its own try, so a failure in one still lets the other run.
            val prevReleaseBuffers = MemoryGuardian.onRequestReleaseBuffers
            MemoryGuardian.onRequestReleaseBuffers = {
                try {
                    HeroTrailerEngine.getInstance(application).release()
                } catch (t: Throwable) {
                    Log.e("App", "Operation failed", t)
                }
                try {
                    prevReleaseBuffers?.invoke()
                } catch (t: Throwable) {
                    Log.e("App", "Operation failed", t)
                }
            }
        }
        // 9. PlayerWatchdog.onRestartPlayer — pause Hero Trailer
        safeRun("HeroTrailer-BufferHealing") {
            // Same chaining as the buffer-release handler, but a player restart only pauses the
            // trailer instead of releasing it.
            val prevRestart = PlayerWatchdog.onRestartPlayer
            PlayerWatchdog.onRestartPlayer = {
                try {
                    HeroTrailerEngine.getInstance(application).pause()
                } catch (t: Throwable) {
                    Log.e("App", "Operation failed", t)
                }
                try {
                    prevRestart?.invoke()
                } catch (t: Throwable) {
                    Log.e("App", "Operation failed", t)
                }
            }
        }

        // 10. Advanced Self-Healing Engine
        safeRun("AdvancedSelfHealingEngine") { AdvancedSelfHealingEngine.install(application) }

        // 11. Long-run stability guardian
        safeRun("LongRunStabilityGuardian") { LongRunStabilityGuardian.start(application) }

        // Wall-clock duration of all the steps above, for example t0 = 1000 and now = 1042 gives
        // 42 ms.
        val elapsed = System.currentTimeMillis() - t0
        Log.i(TAG, "✅ F10 Enterprise Bootstrap complete in ${elapsed}ms")

        try {
            DiagnosticsLogger.log(LogCategory.LIFECYCLE, LogSeverity.INFO,
                "F10 Enterprise stability layer initialized (${elapsed}ms)")
        } catch (t: Throwable) {
            Log.e("App", "Operation failed", t)
        }
    }

    fun isInitialized(): Boolean = initialized.get()

    /** Graceful shutdown. */
    fun shutdown() {
        // getAndSet(false) lets only a caller that sees true run the stops, so repeated or
        // concurrent shutdown calls return immediately.
        if (!initialized.getAndSet(false)) return
        safeRun("UIWatchdog.stop") { UIWatchdog.stop() }
        safeRun("MemoryGuardian.stop") { MemoryGuardian.stop() }
        safeRun("FPSMonitor.stop") { FPSMonitor.stop() }
        safeRun("PlayerWatchdog.stop") { PlayerWatchdog.stop() }
        safeRun("LongRunStabilityGuardian.stop") { LongRunStabilityGuardian.stop() }
        app = null
    }
}

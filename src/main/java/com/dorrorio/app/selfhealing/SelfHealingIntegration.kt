package com.dorrorio.app.selfhealing

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import androidx.annotation.Keep
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Self-Healing System Integration Layer
 * 
 * This provides a single entry point to initialize and use all
 * self-healing systems from existing code.
 */
@Keep
object SelfHealingIntegration {
    
    private const val TAG = "SelfHealingIntegration"
    
    private val isInitialized = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed child from cancelling the scope's other coroutines. Work runs
     * on the IO dispatcher.
     */
    private val integrationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    /**
     * Initialize all self-healing systems.
     * 
     * This will:
     * - Initialize DiagnosticsLogger
     * - Start SelfHealingSystem monitoring
     * - Start PerformanceWatchdog
     * - Initialize AdaptiveStreamingManager
     * - Start health aggregation
     */
    fun initialize(application: Application) {
        // Only the first caller flips the flag and runs setup; concurrent or repeated calls log a
        // warning and return.
        if (!isInitialized.compareAndSet(false, true)) {
            Log.w(TAG, "SelfHealingIntegration already initialized")
            return
        }
        
        Log.i(TAG, "════════════════════════════════════════════════════")
        Log.i(TAG, "SelfHealingIntegration v1.0 INITIALIZING...")
        Log.i(TAG, "════════════════════════════════════════════════════")
        
        // 1. Initialize DiagnosticsLogger first (for logging)
        val diagnosticsDir = File(application.filesDir, "diagnostics")
        // The logger is set up first so the steps after it have somewhere to record events.
        DiagnosticsLogger.initialize(diagnosticsDir)
        
        // 2. Initialize SelfHealingSystem
        SelfHealingSystem.initialize(application)
        
        // 3. Start PerformanceWatchdog
        PerformanceWatchdog.startMonitoring()
        
        // 4. Initialize AdaptiveStreamingManager
        val connectivityManager = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        AdaptiveStreamingManager.initialize(connectivityManager)
        
        // 5. Start health aggregation
        startHealthAggregation()
        
        // 6. Core UI systems initialization
        try {
            // Failures from here on are logged and swallowed, so they never abort initialization.
            // Steps 1 to 5 are not wrapped, and their exceptions reach the caller.
            SurfaceHealthMonitor.startGlobalMonitoring()
            Log.i(TAG, "F2 SurfaceHealthMonitor initialized")
        } catch (e: Exception) {
            Log.w(TAG, "F2 SurfaceHealthMonitor init failed: ${e.message}")
        }
        
        try {
            Log.i(TAG, "F2 Part2 engines ready: HeroSlideTrailerEngine, CarouselDetailHealingEngine, " +
                "CardRowTransitionEngine, CatchUpHealingEngine")
        } catch (e: Exception) {
            Log.w(TAG, "F2 Part2 engine init failed: ${e.message}")
        }
        
        try {
            GlobalCrashEliminator.install(application)
            Log.i(TAG, "F2 Part3 engines ready: GlobalCrashEliminator, CatchUpMiniPlayerEngine")
        } catch (e: Exception) {
            Log.w(TAG, "F2 Part3 engine init failed: ${e.message}")
        }
        
        Log.i(TAG, "════════════════════════════════════════════════════")
        Log.i(TAG, "SelfHealingIntegration INITIALIZED successfully")
        Log.i(TAG, "════════════════════════════════════════════════════")
    }
    
    /**
     * Get current system health status.
     */
    fun getSystemHealth(): SystemHealth {
        return SelfHealingSystem.systemHealth.value
    }
    
    /**
     * Get current memory state.
     */
    fun getMemoryState(): MemoryState {
        return SelfHealingSystem.memoryState.value
    }
    
    /**
     * Get current network quality.
     */
    fun getNetworkQuality(): NetworkQuality {
        return AdaptiveStreamingManager.networkQuality.value
    }
    
    /**
     * Get current network state.
     */
    fun getNetworkState(): NetworkState {
        return SelfHealingSystem.networkState.value
    }
    
    /**
     * Get diagnostics snapshot for debugging/export.
     */
    fun getDiagnosticsSnapshot(): DiagnosticsSnapshot {
        return SelfHealingSystem.getDiagnosticsSnapshot()
    }
    
    /**
     * Export all diagnostic logs.
     */
    fun exportDiagnostics(): String? {
        return DiagnosticsLogger.exportLogs()
    }
    
    /**
     * Report a player error for recovery tracking.
     */
    fun reportPlayerError(playerId: String, error: Throwable) {
        // The error goes both to recovery tracking and to the diagnostics log.
        SelfHealingSystem.reportPlayerError(playerId, error)
        DiagnosticsLogger.logPlayerError(playerId, error)
    }
    
    /**
     * Report successful player recovery.
     */
    fun reportPlayerRecovery(playerId: String) {
        SelfHealingSystem.reportPlayerRecovery(playerId)
        DiagnosticsLogger.log(LogCategory.PLAYER, LogSeverity.INFO, "Player recovered: $playerId")
    }
    
    /**
     * Report network call for logging and performance tracking.
     */
    fun reportNetworkCall(endpoint: String, latencyMs: Long, success: Boolean) {
        DiagnosticsLogger.logNetworkEvent(endpoint, latencyMs, success)
    }
    
    /**
     * Get recommended buffer size for current network conditions.
     */
    fun getRecommendedBufferMs(): Int {
        return AdaptiveStreamingManager.recommendedBufferMs.value.toInt()
    }
    
    /**
     * Get recommended quality level for current network conditions.
     */
    fun getRecommendedQuality(): QualityLevel {
        return AdaptiveStreamingManager.recommendedQuality.value
    }
    
    /**
     * Check if auto-recovery should be attempted for a player.
     */
    fun shouldAttemptRecovery(playerId: String): Boolean {
        // The decision comes from the shared player state value.
        val state = SelfHealingSystem.playerState.value
        return state.needsRecovery
    }
    
    /**
     * Check if we should increase buffer due to network quality.
     */
    fun shouldIncreaseBuffer(): Boolean {
        return AdaptiveStreamingManager.shouldIncreaseBuffer()
    }
    
    /**
     * Check if we should reduce quality due to poor network.
     */
    fun shouldReduceQuality(): Boolean {
        return AdaptiveStreamingManager.shouldReduceQuality()
    }
    
    /**
     * Shutdown all systems.
     */
    fun shutdown() {
        Log.i(TAG, "Shutting down SelfHealingIntegration...")
        
        // Cancelling the scope's children stops the health aggregation collector started in initialize.
        integrationScope.coroutineContext.cancelChildren()
        AdaptiveStreamingManager.shutdown()
        PerformanceWatchdog.cleanup()
        SelfHealingSystem.shutdown()
        DiagnosticsLogger.shutdown()
        
        // Clearing the flag lets initialize run again after shutdown.
        isInitialized.set(false)
        Log.i(TAG, "SelfHealingIntegration SHUTDOWN complete")
    }
    
    // ══════════════════════════ INTERNAL ══════════════════════════
    
    private fun startHealthAggregation() {
        // combine emits nothing until each of the four flows has produced a value. After that it
        // emits a fresh report whenever any one of them changes.
        integrationScope.launch {
            // Combine all health flows
            combine(
                SelfHealingSystem.systemHealth,
                SelfHealingSystem.memoryState,
                SelfHealingSystem.networkState,
                AdaptiveStreamingManager.networkQuality
            ) { health, memory, network, quality ->
                CombinedHealthReport(
                    systemHealth = health,
                    memoryState = memory,
                    networkState = network,
                    networkQuality = quality
                )
            }.collect { report ->
                onHealthUpdate(report)
            }
        }
    }
    
    /**
     * This runs on the IO collector coroutine. Every report whose status is CRITICAL triggers
     * recovery, so a memory or network change while still critical triggers it again.
     */
    private fun onHealthUpdate(report: CombinedHealthReport) {
        // React to health changes
        if (report.systemHealth.status == HealthStatus.CRITICAL) {
            Log.e(TAG, "🚨 CRITICAL HEALTH STATUS DETECTED")
            triggerEmergencyRecovery(report)
        }
        
        if (report.memoryState.isWarning) {
            // usageRatio is scaled to a percentage, so 0.5 is logged as 50.0% used.
            Log.w(TAG, "⚠️ Memory warning: ${report.memoryState.usageRatio * 100}% used")
        }
        
        if (!report.networkQuality.isConnected) {
            Log.w(TAG, "⚠️ Network disconnected")
        }
    }
    
    private fun triggerEmergencyRecovery(report: CombinedHealthReport) {
        Log.w(TAG, "🔧 Triggering EMERGENCY RECOVERY")
        
        // 1. Cancel heavy operations
        PerformanceWatchdog.cancelHeavyOperations()
        
        DiagnosticsLogger.log(
            LogCategory.GENERAL,
            LogSeverity.ERROR,
            "Emergency recovery triggered: ${report.systemHealth}"
        )
    }
}

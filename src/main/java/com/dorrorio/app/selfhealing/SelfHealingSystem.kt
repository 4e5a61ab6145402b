/*
 * A process-wide singleton that watches heap use, main-thread responsiveness, reported network
 * quality and reported player errors, publishing each result as a read-only StateFlow. initialize
 * starts three coroutine loops in one IO scope: memory every 5 s, a main-thread probe every 2 s
 * after each probe returns, and a health score every 30 s that reads what the other loops and the
 * report methods last wrote. Threshold crossings call recovery triggers, and those triggers also
 * write into the shared flows. shutdown cancels the loops and clears the init flag, so initialize
 * can run again.
 */
package com.dorrorio.app.selfhealing

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.Keep
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Self-healing system: monitors ANR risk, memory, network quality and player
 * health, publishes the results as state flows and triggers recovery actions.
 */
@Keep
object SelfHealingSystem {

    private const val TAG = "SelfHealingSystem"

    // ─── System State Management ────────────────────────────────────────────

    private val isInitialized = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failing loop from cancelling its sibling loops. shutdown cancels
     * only this scope's children, never the scope itself, so later launches still work.
     */
    private val healthCheckScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Main-looper handler used only to post the responsiveness probe. Its queue wait is what the
     * ANR loop measures.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    // System health state
    private val _systemHealth = MutableStateFlow<SystemHealth>(SystemHealth())
    val systemHealth: StateFlow<SystemHealth> = _systemHealth.asStateFlow()

    // ANR detection state
    private val _anrState = MutableStateFlow(AnrState())
    val anrState: StateFlow<AnrState> = _anrState.asStateFlow()

    // Memory state
    private val _memoryState = MutableStateFlow(MemoryState())
    val memoryState: StateFlow<MemoryState> = _memoryState.asStateFlow()

    // Network quality state
    private val _networkState = MutableStateFlow(NetworkState())
    val networkState: StateFlow<NetworkState> = _networkState.asStateFlow()

    // Player health state
    private val _playerState = MutableStateFlow(PlayerHealthState())
    val playerState: StateFlow<PlayerHealthState> = _playerState.asStateFlow()

    // Recovery tracking
    private val recoveryAttempts = ConcurrentHashMap<String, Int>()
    /**
     * Keyed by playerId. reportPlayerRecovery does not reset these maps, so attempts and cooldown
     * times carry over after a player is reported as recovered.
     */
    private val lastRecoveryTime = ConcurrentHashMap<String, Long>()

    // ─── Configuration ──────────────────────────────────────────────────────
    object Config {
        const val ANR_THRESHOLD_MS = 5000L
        const val MEMORY_WARNING_THRESHOLD = 0.85f
        const val MEMORY_CRITICAL_THRESHOLD = 0.95f
        const val NETWORK_TIMEOUT_MS = 10000L
        const val PLAYER_RECOVERY_DELAY_MS = 2000L
        const val MAX_RECOVERY_ATTEMPTS = 3
        const val HEALTH_CHECK_INTERVAL_MS = 30000L
    }

    /**
     * Initialize the self-healing system
     */
    fun initialize(application: Application) {
        // compareAndSet lets only the first caller start the loops. Repeated or concurrent calls
        // return without launching duplicate monitors until shutdown resets the flag.
        if (!isInitialized.compareAndSet(false, true)) {
            Log.w(TAG, "SelfHealingSystem already initialized")
            return
        }

        Log.i(TAG, "════════════════════════════════════════════════════")
        Log.i(TAG, "SelfHealingSystem v1.0 INITIALIZING...")
        Log.i(TAG, "════════════════════════════════════════════════════")

        // Start memory monitoring
        startMemoryMonitor(application)

        // Start ANR detection
        startAnrMonitor(application)

        // Start periodic health checks
        startHealthChecks()

        Log.i(TAG, "SelfHealingSystem INITIALIZED successfully")
    }

    /**
     * Report player error for recovery tracking
     */
    fun reportPlayerError(playerId: String, error: Throwable) {
        Log.e(TAG, "Player error reported: $playerId - ${error.message}")

        // The count comes from the single shared player state, whichever player reported last, not
        // from a per-player record.
        val newErrorCount = _playerState.value.errorCount + 1

        _playerState.value = PlayerHealthState(
            playerId,
            newErrorCount,
            error.message ?: "Unknown error",
            System.currentTimeMillis(),
            newErrorCount >= Config.MAX_RECOVERY_ATTEMPTS
        )

        // With MAX_RECOVERY_ATTEMPTS = 3, the third error and every later one call
        // triggerPlayerRecovery. Cooldown and the attempt cap there decide whether anything is
        // recorded.
        if (newErrorCount >= Config.MAX_RECOVERY_ATTEMPTS) {
            Log.w(TAG, "🔧 Player $playerId needs recovery (error count: $newErrorCount)")
            triggerPlayerRecovery(playerId)
        }
    }

    /**
     * Report player recovery success
     */
    fun reportPlayerRecovery(playerId: String) {
        Log.i(TAG, "Player recovery reported: $playerId")
        // Clears the count to 0, so the next error for this state starts again from 1.
        _playerState.value = PlayerHealthState(playerId, 0, null, 0L, false)
    }

    /**
     * Report network quality metrics
     */
    fun reportNetworkQuality(latencyMs: Long, bandwidthKbps: Int) {
        // Quality scoring (0-100): both latency and bandwidth must meet a tier
        val qualityScore = when {
            // Both conditions must hold for a tier, so 80 ms latency with 2000 kbps falls past the
            // first two tiers to 60. Exactly 100 ms or exactly 5000 kbps also misses the top tier.
            latencyMs < 100 && bandwidthKbps > 5000 -> 100
            latencyMs < 200 && bandwidthKbps > 3000 -> 80
            latencyMs < 500 && bandwidthKbps > 1000 -> 60
            else -> 40
        }
        _networkState.value = NetworkState(
            latencyMs = latencyMs,
            bandwidthKbps = bandwidthKbps,
            qualityScore = qualityScore,
            timestamp = System.currentTimeMillis()
        )
    }

    /**
     * Get current diagnostics snapshot
     */
    fun getDiagnosticsSnapshot(): DiagnosticsSnapshot {
        return DiagnosticsSnapshot(
            systemHealth = _systemHealth.value,
            anrState = _anrState.value,
            memoryState = _memoryState.value,
            networkState = _networkState.value,
            playerState = _playerState.value,
            recoveryAttempts = recoveryAttempts.toMap(),
            timestamp = System.currentTimeMillis()
        )
    }

    // ─── Memory Monitoring ──────────────────────────────────────────────────

    private fun startMemoryMonitor(context: Context) {
        val runtime = Runtime.getRuntime()
        // maxMemory is the heap ceiling the runtime may grow to, read once. totalMemory minus
        // freeMemory is the heap currently in use.
        val maxMemory = runtime.maxMemory()

        healthCheckScope.launch {
            while (isActive) {
                val usedMemory = runtime.totalMemory() - runtime.freeMemory()
                // Example: 460 MB used of a 512 MB ceiling gives about 0.898, which reaches the
                // 0.85 warning threshold but not the 0.95 critical one.
                val usagePercent = usedMemory.toFloat() / maxMemory.toFloat()

                val isWarning = usagePercent >= Config.MEMORY_WARNING_THRESHOLD
                val isCritical = usagePercent >= Config.MEMORY_CRITICAL_THRESHOLD

                _memoryState.value = MemoryState(
                    usedMemoryMb = usedMemory / (1024 * 1024),
                    maxMemoryMb = maxMemory / (1024 * 1024),
                    usageRatio = usagePercent,
                    isWarning = isWarning,
                    isCritical = isCritical,
                    timestamp = System.currentTimeMillis()
                )

                // Critical wins over warning, so only one trigger runs per tick. Both triggers
                // write systemHealth directly, between the 30 s health checks.
                if (isCritical) {
                    Log.e(TAG, "🔴 CRITICAL MEMORY: ${usedMemory / (1024 * 1024)}MB / ${maxMemory / (1024 * 1024)}MB (${(usagePercent * 100).toInt()}%)")
                    triggerMemoryRecovery()
                } else if (isWarning) {
                    Log.w(TAG, "🟡 WARNING MEMORY: ${usedMemory / (1024 * 1024)}MB / ${maxMemory / (1024 * 1024)}MB (${(usagePercent * 100).toInt()}%)")
                    triggerMemoryWarning()
                }

                delay(5000) // Check every 5 seconds
            }
        }
    }

    // ─── ANR Detection ──────────────────────────────────────────────────────

    private fun startAnrMonitor(context: Context) {
        healthCheckScope.launch {
            while (isActive) {
                // The timer starts before the post, so responseTime covers the main queue's
                // backlog plus the coroutine's resumption on the IO dispatcher.
                val startTime = System.currentTimeMillis()

                // Check if main thread is responsive
                suspendCancellableCoroutine<Unit> { continuation ->
                    mainHandler.post {
                        if (continuation.isActive) {
                            continuation.resume(Unit)
                        }
                    }
                }

                val responseTime = System.currentTimeMillis() - startTime

                // Strictly greater: a 5000 ms wait is not flagged, while a 6000 ms wait is. Each
                // flagged probe calls triggerAnrRecovery, at most once per loop pass.
                if (responseTime > Config.ANR_THRESHOLD_MS) {
                    Log.w(TAG, "⚠️ ANR RISK DETECTED: Main thread blocked for ${responseTime}ms")
                    _anrState.value = AnrState(
                        isAnrRisk = true,
                        blockDurationMs = responseTime,
                        timestamp = System.currentTimeMillis()
                    )
                    triggerAnrRecovery(responseTime)
                } else {
                    // The latest response time is recorded even when there is no risk, so
                    // blockDurationMs is not only set by blocked probes.
                    _anrState.value = AnrState(
                        isAnrRisk = false,
                        blockDurationMs = responseTime,
                        timestamp = System.currentTimeMillis()
                    )
                }

                // The 2 s pause is added after the probe returns, so the real period is 2 s plus
                // the measured response time.
                delay(2000) // Check every 2 seconds
            }
        }
    }

    // ─── Health Checks ──────────────────────────────────────────────────────

    private fun startHealthChecks() {
        healthCheckScope.launch {
            while (isActive) {
                val health = calculateSystemHealth()
                _systemHealth.value = health

                Log.d(TAG, "Health Check: Score=${health.score}, Status=${health.status}")

                // The first score is computed immediately on launch, before the other loops may
                // have produced a reading.
                delay(Config.HEALTH_CHECK_INTERVAL_MS)
            }
        }
    }

    /**
     * Reads the latest memory, ANR and network values without locking. A score can mix readings
     * taken at slightly different moments.
     */
    private fun calculateSystemHealth(): SystemHealth {
        // Overall health score (0-100) is the average of four component scores
        val memoryScore = when {
            // Example: warning memory 50, no ANR 100, network 60 and a 1500 ms stall 80 give
            // (50+100+60+80)/4 = 290/4 = 72, which is DEGRADED.
            _memoryState.value.isCritical -> 0
            _memoryState.value.isWarning -> 50
            else -> 100
        }

        // Only the most recent probe counts, so one flagged probe drops this to 0 until a later
        // probe comes in under the threshold.
        val anrScore = if (_anrState.value.isAnrRisk) 0 else 100

        val networkScore = _networkState.value.qualityScore

        // Buffering stall penalty; full score if the stall duration can't be read
        val bufferScore = try {
            val stallDuration = BufferHealingEngine.stallDurationMs()
            when {
                stallDuration >= 10000 -> 0
                stallDuration >= 5000 -> 25
                stallDuration >= 3000 -> 50
                stallDuration >= 1000 -> 80
                else -> 100
            }
        } catch (e: Throwable) {
            // Any Throwable, including errors, from reading the stall duration counts as no stall
            // rather than failing the health loop.
            100
        }

        // Integer division truncates: a sum of 319 gives 79, which falls just below HEALTHY.
        val score = (memoryScore + anrScore + networkScore + bufferScore) / 4

        // Determine status
        val status = when {
            score >= 80 -> HealthStatus.HEALTHY
            score >= 50 -> HealthStatus.DEGRADED
            else -> HealthStatus.CRITICAL
        }

        val pressure = when {
            _memoryState.value.isCritical -> MemoryPressure.CRITICAL
            _memoryState.value.isWarning -> MemoryPressure.WARNING
            else -> MemoryPressure.NORMAL
        }

        return SystemHealth(
            score = score,
            status = status,
            memoryPressure = pressure,
            timestamp = System.currentTimeMillis()
        )
    }

    // ─── Recovery Triggers ──────────────────────────────────────────────────

    private fun triggerPlayerRecovery(playerId: String) {
        val attempts = recoveryAttempts.getOrDefault(playerId, 0)

        // Checked before cooldown. Once a player has 3 recorded attempts, every later call returns
        // here.
        if (attempts >= Config.MAX_RECOVERY_ATTEMPTS) {
            Log.e(TAG, "❌ Max recovery attempts reached for $playerId")
            return
        }

        // A missing entry defaults to 0, so the first attempt always clears the 30 s cooldown.
        // Calls within 30 s of a recorded attempt return without counting.
        val lastRecovery = lastRecoveryTime.getOrDefault(playerId, 0L)
        val timeSinceLastRecovery = System.currentTimeMillis() - lastRecovery

        // Wait before retrying (cooldown)
        if (timeSinceLastRecovery < 30000) {
            Log.w(TAG, "⏳ Recovery cooldown active for $playerId")
            return
        }

        // Separate get and put rather than an atomic update, so two concurrent callers can record
        // the same attempt number.
        recoveryAttempts[playerId] = attempts + 1
        lastRecoveryTime[playerId] = System.currentTimeMillis()

        Log.i(TAG, "🔧 Attempting player recovery for $playerId (attempt ${attempts + 1})")

        // Schedule recovery attempt
        healthCheckScope.launch {
            delay(Config.PLAYER_RECOVERY_DELAY_MS)
        }
    }

    private fun triggerMemoryRecovery() {
        Log.w(TAG, "🔧 Triggering CRITICAL memory recovery")

        // Request GC
        System.gc()

        // Notify system health
        _systemHealth.value = _systemHealth.value.copy(
            memoryPressure = MemoryPressure.CRITICAL,
            lastRecoveryAction = "GC Triggered",
            lastRecoveryTime = System.currentTimeMillis()
        )
    }

    private fun triggerMemoryWarning() {
        Log.w(TAG, "🔧 Triggering memory warning")

        // Only memoryPressure changes here. Score and status keep their last computed values until
        // the next health check.
        _systemHealth.value = _systemHealth.value.copy(
            memoryPressure = MemoryPressure.WARNING
        )
    }

    /**
     * Runs on the ANR loop's IO coroutine, not the main thread, once for each probe over the
     * threshold.
     */
    private fun triggerAnrRecovery(blockDurationMs: Long) {
        Log.w(TAG, "🔧 Triggering ANR recovery for ${blockDurationMs}ms block")

        // Cancel any heavy operations
        PerformanceWatchdog.cancelHeavyOperations()

        // Log ANR event
        DiagnosticsLogger.logAnrEvent(blockDurationMs)
    }

    /**
     * Shutdown the self-healing system
     */
    fun shutdown() {
        Log.i(TAG, "SelfHealingSystem shutting down...")
        // Cancelling the scope's children ends every monitor loop and any pending probe suspension.
        healthCheckScope.coroutineContext.cancelChildren()
        // Drops any probe runnable still queued on the main looper, along with anything else
        // posted through this handler.
        mainHandler.removeCallbacksAndMessages(null)
        // Reset last so a new initialize cannot see the flag cleared while the old loops are still
        // being cancelled.
        isInitialized.set(false)
    }
}

package com.dorrorio.app.selfhealing

import android.content.Context
import android.os.Looper
import android.util.Log
import com.dorrorio.app.util.DeviceCapabilityManager
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Long-Run Stability Guardian — periodic health checks for extended app sessions.
 *
 * Some long-session problems are only visible through periodic audits:
 *
 *   1. Glide disk cache growth → slowly fills device storage
 *   2. Main Looper message queue accumulating → UI thread starvation
 *
 * Architecture:
 *   - Disk trim:    every 2 hours (once the app has been up for 2h), if the cache
 *                   exceeds a device-tier threshold, delete files older than 4h
 *   - Handler audit: every 30 minutes, warn at 64 queued messages, request
 *                   recovery at 128
 *   - Failures in the periodic checks are logged, never rethrown
 */
object LongRunStabilityGuardian {

    private const val TAG = "LongRunStabilityGuardian"

    // Disk cache: trim if total size exceeds this threshold
    // Low-end devices get 180MB (conservative, leave room for OS), premium gets 450MB
    private const val DISK_THRESHOLD_LOW_END_MB = 180L
    private const val DISK_THRESHOLD_STANDARD_MB = 300L
    private const val DISK_THRESHOLD_PREMIUM_MB = 450L
    private const val DISK_THRESHOLD_LEGACY_MB = 100L

    // Disk cache: delete files older than 4 hours
    private const val STALE_FILE_AGE_MS = 4 * 60 * 60 * 1000L // 4 hours

    // Disk cache: check interval (2 hours)
    private const val DISK_TRIM_CHECK_INTERVAL_MS = 2 * 60 * 60 * 1000L // 2 hours

    // Handler queue: warning threshold
    private const val HANDLER_QUEUE_WARN_THRESHOLD = 64

    // Handler queue: critical threshold (escalates to recovery)
    private const val HANDLER_QUEUE_CRITICAL_THRESHOLD = 128

    // Handler audit: check interval (30 minutes)
    private const val HANDLER_AUDIT_INTERVAL_MS = 30 * 60 * 1000L // 30 minutes

    // Minimum uptime before performing trim (avoid aggressive trim on fresh app launch)
    private const val MIN_UPTIME_BEFORE_TRIM_MS = 2 * 60 * 60 * 1000L // 2 hours after app start

    private val started = AtomicBoolean(false)
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private var appContext: Context? = null
    private var diskTrimJob: Job? = null
    private var handlerAuditJob: Job? = null

    // ── Metrics for debug/telemetry ──
    private val totalDiskTrims = AtomicLong(0)
    private val totalHandlerWarnings = AtomicLong(0)
    private val lastDiskTrimTime = AtomicLong(0)
    private val lastHandlerAuditTime = AtomicLong(0)
    private val appStartTime = AtomicLong(0)

    /**
     * Start the long-run stability guardian.
     */
    fun start(context: Context) {
        // getAndSet lets only the first caller proceed; repeated or concurrent calls return
        // without launching a second pair of loops.
        if (started.getAndSet(true)) return
        // Keeps the application context rather than the caller's, because this singleton outlives
        // any single activity.
        appContext = context.applicationContext
        // Uptime for the trim gate and for stats() is measured from this call, not from process
        // start.
        appStartTime.set(System.currentTimeMillis())

        // Start disk trim loop
        diskTrimJob = scope.launch {
            while (isActive) {
                try {
                    // The first check runs only after a full interval. After cancel(), delay
                    // throws a CancellationException that the catch logs; isActive is then false,
                    // so the loop ends.
                    delay(DISK_TRIM_CHECK_INTERVAL_MS)
                    if (isActive) {
                        performDiskCacheTrimIfNeeded()
                    }
                } catch (e: Throwable) {
                    Log.w(TAG, "Disk cache trim check failed", e)
                }
            }
        }

        // Start handler audit loop
        handlerAuditJob = scope.launch {
            while (isActive) {
                try {
                    delay(HANDLER_AUDIT_INTERVAL_MS)
                    if (isActive) {
                        performHandlerAudit()
                    }
                } catch (e: Throwable) {
                    Log.w(TAG, "Handler audit failed", e)
                }
            }
        }

        Log.i(TAG, "Started — disk trim every ${DISK_TRIM_CHECK_INTERVAL_MS / 60_000}m, handler audit every ${HANDLER_AUDIT_INTERVAL_MS / 60_000}m")
    }

    /**
     * Graceful shutdown.
     */
    fun stop() {
        // Only a started guardian stops. Resetting the flag lets start() run again, since only the
        // jobs are cancelled and the scope stays usable.
        if (!started.getAndSet(false)) return
        diskTrimJob?.cancel()
        handlerAuditJob?.cancel()
        diskTrimJob = null
        handlerAuditJob = null
        // With the context cleared, any trim still queued returns early.
        appContext = null
        Log.i(TAG, "Stopped")
    }

    // ── PRIVATE: Get dynamic disk threshold based on device tier ──

    /**
     * Returns device-tier-scaled disk cache threshold in MB.
     * Low-end/legacy devices get tighter limits, premium gets more headroom.
     */
    private fun getDiskTrimThresholdMB(): Long {
        return try {
            // Falls back to the standard 300MB limit when device data isn't ready or the lookup
            // throws.
            if (!DeviceCapabilityManager.isInitialized) return DISK_THRESHOLD_STANDARD_MB
            when (DeviceCapabilityManager.deviceTier) {
                DeviceCapabilityManager.DeviceTier.LEGACY -> DISK_THRESHOLD_LEGACY_MB
                DeviceCapabilityManager.DeviceTier.LOW_END -> DISK_THRESHOLD_LOW_END_MB
                DeviceCapabilityManager.DeviceTier.STANDARD -> DISK_THRESHOLD_STANDARD_MB
                DeviceCapabilityManager.DeviceTier.PREMIUM -> DISK_THRESHOLD_PREMIUM_MB
            }
        } catch (e: Throwable) {
            DISK_THRESHOLD_STANDARD_MB
        }
    }

    // ── PRIVATE: Disk cache trim ──

    /**
     * Check disk cache size. If exceeds threshold AND app uptime > 2h,
     * delete stale files (> 4h old). Files that were just downloaded
     * won't be deleted because they're fresh.
     *
     * Threshold is device-tier-aware (100MB legacy → 450MB premium).
     */
    private fun performDiskCacheTrimIfNeeded() {
        // Null before start() and after stop(), and the trim is then a no-op.
        val context = appContext ?: return

        // Don't trim too early in app lifecycle
        val uptimeMs = System.currentTimeMillis() - appStartTime.get()
        // The loop's 2h delay normally satisfies this check; it mainly blocks forceDiskCacheTrim()
        // calls early in a session.
        if (uptimeMs < MIN_UPTIME_BEFORE_TRIM_MS) {
            Log.d(TAG, "Disk trim skipped — uptime ${uptimeMs / 60_000}m < minimum ${MIN_UPTIME_BEFORE_TRIM_MS / 60_000}m")
            return
        }

        // Find Glide cache directory (internal first, external as fallback)
        val cacheDir = File(context.cacheDir, "glide_cache")
        val alternateCacheDir = context.externalCacheDir?.let { File(it, "glide_cache") }

        // The internal cache takes priority; the external one is scanned only when the internal
        // directory is absent, never both.
        if (!cacheDir.exists() || !cacheDir.isDirectory) {
            // Try alternate location
            if (alternateCacheDir == null || !alternateCacheDir.exists() || !alternateCacheDir.isDirectory) {
                Log.d(TAG, "Disk trim skipped — no glide_cache directory found")
                return
            }
            trimDirectory(alternateCacheDir)
            return
        }

        trimDirectory(cacheDir)
    }

    /**
     * Scan the directory and delete stale files (> 4h old) when total
     * size exceeds the dynamic device-tier threshold.
     */
    private fun trimDirectory(dir: File) {
        var totalSize = 0L
        var fileCount = 0

        // First pass: calculate total size
        dir.walkTopDown().forEach { file ->
            if (file.isFile) {
                totalSize += file.length()
                fileCount++
            }
        }

        // Integer division rounds down: 179.9MB reads as 179, which stays below a 180MB threshold.
        val totalSizeMB = totalSize / (1024 * 1024)
        val thresholdMB = getDiskTrimThresholdMB()

        // Reaching the threshold does not guarantee space is freed, because only files older than
        // 4h are eligible for deletion.
        if (totalSizeMB < thresholdMB) {
            Log.d(TAG, "Disk trim skipped — ${totalSizeMB}MB < threshold ${thresholdMB}MB ($fileCount files)")
            return
        }

        // Second pass: delete stale files (> 4h old)
        var deletedCount = 0
        var deletedSize = 0L
        val now = System.currentTimeMillis()

        dir.walkTopDown().forEach { file ->
            if (file.isFile && now - file.lastModified() > STALE_FILE_AGE_MS) {
                // The size is read before deletion because length() returns 0 once the file is
                // gone. Failed deletes are not counted.
                val size = file.length()
                if (file.delete()) {
                    deletedCount++
                    deletedSize += size
                }
            }
        }

        val deletedSizeMB = deletedSize / (1024 * 1024)
        // This counts as a trim whenever the threshold was reached, even if no file was deleted.
        totalDiskTrims.incrementAndGet()
        lastDiskTrimTime.set(now)

        if (deletedCount > 0) {
            Log.i(TAG, "Disk cache trimmed: freed ${deletedSizeMB}MB from $deletedCount stale files (was ${totalSizeMB}MB, threshold ${thresholdMB}MB)")
        } else {
            Log.d(TAG, "Disk cache checked: ${totalSizeMB}MB / $fileCount files, no stale files found (threshold ${thresholdMB}MB)")
        }
    }

    // ── PRIVATE: Handler message queue audit ──

    /**
     * Check the Main Looper's message queue size. Accumulation indicates
     * callbacks that keep getting posted but never processed, or a runaway
     * Handler loop.
     *
     * Two-tier monitoring:
     *   1. WARNING >= 64: Log a warning, increment metrics
     *   2. CRITICAL >= 128: Log error, trigger self-healing recovery
     *
     * Uses reflection to access the internal next-pointer chain with a
     * bounded scan (max 256 iterations) so a massively accumulated queue
     * is not walked in full.
     */
    private fun performHandlerAudit() {
        val queueSize = getMainMessageQueueSize()

        // Reflection failed — no data to audit
        if (queueSize < 0) return

        lastHandlerAuditTime.set(System.currentTimeMillis())

        when {
            // The critical case is tested first because any count of 128 or more also meets the
            // warning condition.
            queueSize >= HANDLER_QUEUE_CRITICAL_THRESHOLD -> {
                // Both tiers share one counter, so handlerWarnings in stats() includes critical
                // events.
                totalHandlerWarnings.incrementAndGet()
                Log.e(TAG, "MAIN LOOPER QUEUE CRITICAL: $queueSize pending messages (threshold=${HANDLER_QUEUE_CRITICAL_THRESHOLD}) — likely callback accumulation leak")
                // Escalate: trigger self-healing UI freeze recovery
                try {
                    // Recovery failures are swallowed so the audit loop keeps running.
                    ComponentRecovery.requestRecovery(ComponentRecovery.Reason.UI_FREEZE_SEVERE)
                } catch (e: Throwable) {
                    Log.w("SelfHealing", "Self-healing recovery: non-critical failure", e)
                }
            }
            queueSize >= HANDLER_QUEUE_WARN_THRESHOLD -> {
                totalHandlerWarnings.incrementAndGet()
                Log.w(TAG, "Main Looper queue elevated: $queueSize pending messages (warn=${HANDLER_QUEUE_WARN_THRESHOLD}, critical=${HANDLER_QUEUE_CRITICAL_THRESHOLD})")
            }
            else -> {
                Log.v(TAG, "Handler audit: $queueSize pending messages (healthy)")
            }
        }
    }

    /**
     * Get the approximate number of pending messages on the Main Looper.
     *
     * BOUNDS CHECK: The next-pointer chain is walked for at most 256
     * entries to avoid walking an unbounded queue.
     *
     * Returns -1 if reflection fails (structure changed in a new AOSP version).
     */
    private fun getMainMessageQueueSize(): Int {
        return try {
            val looper = Looper.getMainLooper()
            // Access android.os.MessageQueue via reflection
            val queueField = looper.javaClass.getDeclaredField("mQueue")
            queueField.isAccessible = true
            val queue = queueField.get(looper)

            // Access mMessages (the head of the message linked list)
            val mMessagesField = queue?.javaClass?.getDeclaredField("mMessages")
            mMessagesField?.isAccessible = true
            var msg = mMessagesField?.get(queue)

            // Walk the linked list counting messages — with hard upper bound
            val nextField = msg?.javaClass?.getDeclaredField("next")
            nextField?.isAccessible = true

            var count = 0
            var iterations = 0
            // BOUNDS: Stop after 256 messages
            while (msg != null && iterations < 256) {
                iterations++
                count++
                msg = nextField?.get(msg)
            }

            count
        } catch (e: Throwable) {
            // Reflection failed (field renamed in a new Android version) — skip audit
            -1
        }
    }

    // ── PUBLIC: Debug API ──

    /** Run a disk trim check immediately for testing/debugging. The uptime check still applies. */
    fun forceDiskCacheTrim() {
        // Runs on the Default dispatcher and returns before the trim finishes.
        scope.launch {
            try {
                performDiskCacheTrimIfNeeded()
            } catch (e: Throwable) {
                Log.w(TAG, "Force disk cache trim failed", e)
            }
        }
    }

    /** Dump diagnostic stats. */
    fun stats(): String {
        // An appStartTime of 0 means start() was never called, so uptime reports 0.
        val uptimeMin = if (appStartTime.get() > 0) {
            (System.currentTimeMillis() - appStartTime.get()) / (60 * 1000)
        } else 0L

        return buildString {
            append("uptime=${uptimeMin}m")
            append(" diskTrims=${totalDiskTrims.get()}")
            append(" handlerWarnings=${totalHandlerWarnings.get()}")
            // A zero timestamp means the event hasn't happened yet, and the line prints "never".
            append(" lastDiskTrim=${if (lastDiskTrimTime.get() > 0) ((System.currentTimeMillis() - lastDiskTrimTime.get()) / (60 * 1000)).toString() + "m ago" else "never"}")
            append(" lastAudit=${if (lastHandlerAuditTime.get() > 0) ((System.currentTimeMillis() - lastHandlerAuditTime.get()) / (60 * 1000)).toString() + "m ago" else "never"}")
        }
    }

    /** Alias for stop() — conventional shutdown name. */
    fun shutdown() = stop()
}

/*
 * Collects per-request network metrics in memory and turns them into analytics reports published
 * through a StateFlow. recordMetric is the entry point for data: it appends to bounded rolling
 * queues, bumps lifetime atomic counters, and rebuilds the endpoint's immutable EndpointStats by
 * copy. It also checks a few thresholds for anomalies and, once more than 30 seconds have passed
 * since the last automatic report, calls generateReport. generateReport filters the rolling buffer
 * to a 60-second window and merges that with lifetime counters and error tallies into an
 * AnalyticsReport. All state lives in this singleton and is shared by every caller through
 * concurrent collections and atomics, so nothing has to be set up before recording.
 */
package com.dorrorio.app.network

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * NetworkAnalytics - Performance monitoring and analytics for network requests.
 * Provides periodic reports and anomaly detection.
 */
object NetworkAnalytics {
    
    private const val TAG = "NetworkAnalytics"
    /**
     * Caps recentMetrics, the only source generateReport uses for windowed latency, rate and error
     * figures, so metrics older than the newest 1000 never reach a report.
     */
    private const val METRIC_BUFFER_SIZE = 1000
    /**
     * Serves as both the minimum gap between automatic reports and half the report window, so a
     * value of 30000 gives a 60-second window.
     */
    private const val STATS_REFRESH_INTERVAL_MS = 30_000L // 30 seconds
    /**
     * Caps latencySamples, which is kept separately from the 1000-entry metric buffer.
     */
    private const val LATENCY_SAMPLE_SIZE = 500
    
    // ==================== Data Classes ====================
    
    /**
     * Request metric for analytics.
     */
    data class RequestMetric(
        val endpoint: String,
        val startTime: Long,
        val endTime: Long,
        val success: Boolean,
        val httpCode: Int? = null,
        val errorType: String? = null,
        val errorMessage: String? = null,
        val bytesReceived: Long = 0,
        val bytesSent: Long = 0,
        val fromCache: Boolean = false,
        val retryCount: Int = 0
    ) {
        /**
         * Derived on every read, so a request from 1500 to 2700 reports 1200; an endTime earlier
         * than startTime yields a negative value.
         */
        val durationMs: Long get() = endTime - startTime
    }
    
    /**
     * Endpoint statistics.
     */
    data class EndpointStats(
        val totalRequests: Long = 0,
        val successfulRequests: Long = 0,
        val failedRequests: Long = 0,
        val totalRetries: Long = 0,
        val cacheHits: Long = 0,
        val totalLatencyMs: Long = 0,
        val minLatencyMs: Long = Long.MAX_VALUE,
        val maxLatencyMs: Long = 0,
        val totalBytesReceived: Long = 0,
        val totalBytesSent: Long = 0,
        val lastRequestTime: Long = 0,
        val lastSuccessTime: Long = 0,
        val lastFailureTime: Long = 0
    )
    
    /**
     * Analytics report for periodic snapshots.
     */
    data class AnalyticsReport(
        val generatedAt: Long = System.currentTimeMillis(),
        val windowStart: Long,
        val windowEnd: Long,
        val totalRequests: Long,
        val successfulRequests: Long,
        val failedRequests: Long,
        val averageLatencyMs: Double,
        val p95LatencyMs: Long,
        val p99LatencyMs: Long,
        val requestsPerSecond: Double,
        val errorRate: Double,
        val topErrors: List<ErrorDistribution>,
        val endpointStats: Map<String, EndpointStats>,
        val networkQuality: NetworkQualitySnapshot,
        val anomalies: List<Anomaly>
    )
    
    /**
     * Error distribution entry.
     */
    data class ErrorDistribution(
        val errorType: String,
        val count: Long,
        val lastOccurrence: Long,
        val exampleMessage: String?
    )
    
    /**
     * Network quality snapshot.
     */
    data class NetworkQualitySnapshot(
        val bandwidthKbps: Int,
        val networkType: String,
        val isAvailable: Boolean,
        val timestamp: Long
    )
    
    /**
     * Detected anomaly.
     */
    data class Anomaly(
        val type: AnomalyType,
        val severity: AnomalySeverity,
        val endpoint: String?,
        val description: String,
        val timestamp: Long,
        val metric: String
    )
    
    /**
     * Types of anomalies.
     */
    enum class AnomalyType {
        // Within this object, recordMetric raises only HIGH_LATENCY, RETRY_SPIKE and
        // NETWORK_DEGRADATION.
        HIGH_LATENCY,
        HIGH_ERROR_RATE,
        LOW_THROUGHPUT,
        ENDPOINT_DOWN,
        RATE_LIMITING,
        NETWORK_DEGRADATION,
        CACHE_MISS_SPIKE,
        RETRY_SPIKE
    }
    
    /**
     * Anomaly severity.
     */
    enum class AnomalySeverity {
        /**
         * Declared from mildest to worst, so ordinal or compareTo can rank severities.
         */
        LOW, MEDIUM, HIGH, CRITICAL
    }
    
    // ==================== State ====================
    
    // Thread-safe collections for concurrent access
    private val recentMetrics = ConcurrentLinkedQueue<RequestMetric>()
    /**
     * Each queue and map below is trimmed or grown only inside recordMetric and recordAnomaly;
     * generateReport only reads them.
     */
    private val latencySamples = ConcurrentLinkedQueue<Long>()
    /**
     * Holds one immutable snapshot per endpoint; recordMetric swaps in a copied instance instead
     * of mutating fields.
     */
    private val endpointStats = ConcurrentHashMap<String, EndpointStats>()
    /**
     * Per-endpoint rolling latencies, trimmed to the newest 100 values in recordMetric.
     */
    private val endpointLatencies = ConcurrentHashMap<String, ConcurrentLinkedQueue<Long>>()
    /**
     * The three error maps share the errorType key and are combined into ErrorDistribution entries
     * by generateReport.
     */
    private val errorCounts = ConcurrentHashMap<String, AtomicInteger>()
    private val errorLastOccurrence = ConcurrentHashMap<String, AtomicLong>()
    /**
     * Filled with putIfAbsent, so it keeps the first message seen for each error type, not the
     * latest.
     */
    private val errorExamples = ConcurrentHashMap<String, String>()
    /**
     * Failed requests are kept separately, bounded to the newest 200 in recordMetric.
     */
    private val failedMetrics = ConcurrentLinkedQueue<RequestMetric>()
    /**
     * Bounded to 50 entries by recordAnomaly; reports expose only the newest 20 of these.
     */
    private val anomalies = ConcurrentLinkedQueue<Anomaly>()
    
    // Current state
    private val currentReport = MutableStateFlow(
        AnalyticsReport(
            windowStart = System.currentTimeMillis(),
            windowEnd = System.currentTimeMillis(),
            totalRequests = 0,
            successfulRequests = 0,
            failedRequests = 0,
            averageLatencyMs = 0.0,
            p95LatencyMs = 0,
            p99LatencyMs = 0,
            requestsPerSecond = 0.0,
            errorRate = 0.0,
            topErrors = emptyList(),
            endpointStats = emptyMap(),
            networkQuality = NetworkQualitySnapshot(
                bandwidthKbps = 0,
                networkType = "UNKNOWN",
                isAvailable = true,
                timestamp = 0
            ),
            anomalies = emptyList()
        )
    )
    /**
     * Read-only view that collectors observe; it changes only when generateReport assigns a new
     * report.
     */
    val reportFlow: StateFlow<AnalyticsReport> = currentReport.asStateFlow()
    
    // Global stats
    private val totalRequests = AtomicLong(0)
    /**
     * These counters are lifetime totals that never reset, unlike the windowed figures in each
     * report.
     */
    private val successfulRequests = AtomicLong(0)
    private val failedRequests = AtomicLong(0)
    private val totalRetries = AtomicLong(0)
    private val cacheHits = AtomicLong(0)
    
    // Network quality
    private val currentNetworkQuality = NetworkQualitySnapshot(
        bandwidthKbps = 0,
        networkType = "UNKNOWN",
        isAvailable = true,
        timestamp = 0
    )
    
    // Last report time
    private val lastReportTime = AtomicLong(0)
    
    // ==================== Public API ====================
    
    /**
     * Record a request metric.
     */
    fun recordMetric(metric: RequestMetric) {
        // Add to buffer
        recentMetrics.add(metric)
        // Duration is stored as-is, so a negative duration from swapped timestamps is kept too.
        latencySamples.add(metric.durationMs)
        
        // Trim buffers if needed
        while (recentMetrics.size > METRIC_BUFFER_SIZE) {
            // Drops the oldest entries first because the queue is FIFO, keeping the newest
            // METRIC_BUFFER_SIZE.
            recentMetrics.poll()
        }
        while (latencySamples.size > LATENCY_SAMPLE_SIZE) {
            latencySamples.poll()
        }
        
        // Update global stats
        totalRequests.incrementAndGet()
        
        if (metric.success) {
            successfulRequests.incrementAndGet()
        } else {
            // Only failed requests feed failedMetrics and the error maps; successes never touch
            // them.
            failedRequests.incrementAndGet()
            
            // Keep the most recent failed requests
            failedMetrics.add(metric)
            while (failedMetrics.size > 200) {
                failedMetrics.poll()
            }
            
            // Track error
            metric.errorType?.let { errorType ->
                errorCounts.getOrPut(errorType) { AtomicInteger() }.incrementAndGet()
                // Replaces the holder each time, so the entry always reflects the latest failure
                // of this type.
                errorLastOccurrence[errorType] = AtomicLong(System.currentTimeMillis())
                metric.errorMessage?.let { msg ->
                    errorExamples.putIfAbsent(errorType, msg)
                }
            }
        }
        
        // A request counts once in totalRequests but adds all its retries here, so three retries
        // add 3.
        if (metric.retryCount > 0) {
            totalRetries.addAndGet(metric.retryCount.toLong())
        }
        
        // Cached responses still count as requests and still add their duration to the latency
        // figures.
        if (metric.fromCache) {
            cacheHits.incrementAndGet()
        }
        
        // Update endpoint stats
        val stats = endpointStats.getOrPut(metric.endpoint) { EndpointStats() }
        // Creates zeroed stats on an endpoint's first request; minLatencyMs starts at
        // Long.MAX_VALUE so the first minOf takes the real duration.
        val latencies = endpointLatencies.getOrPut(metric.endpoint) { ConcurrentLinkedQueue() }
        // Builds the next snapshot from the previous one: counters are incremented, timestamps
        // take endTime, and the last success or failure time is carried over when this request was
        // the other outcome.
        val newStats = stats.copy(
            totalRequests = stats.totalRequests + 1,
            successfulRequests = stats.successfulRequests + if (metric.success) 1 else 0,
            failedRequests = stats.failedRequests + if (!metric.success) 1 else 0,
            totalRetries = stats.totalRetries + metric.retryCount,
            cacheHits = stats.cacheHits + if (metric.fromCache) 1 else 0,
            totalLatencyMs = stats.totalLatencyMs + metric.durationMs,
            minLatencyMs = minOf(stats.minLatencyMs, metric.durationMs),
            maxLatencyMs = maxOf(stats.maxLatencyMs, metric.durationMs),
            totalBytesReceived = stats.totalBytesReceived + metric.bytesReceived,
            totalBytesSent = stats.totalBytesSent + metric.bytesSent,
            lastRequestTime = metric.endTime,
            lastSuccessTime = if (metric.success) metric.endTime else stats.lastSuccessTime,
            lastFailureTime = if (!metric.success) metric.endTime else stats.lastFailureTime
        )
        endpointStats[metric.endpoint] = newStats
        
        // Per-endpoint latency samples, last 100
        latencies.add(metric.durationMs)
        // Keeps only the newest 100 latencies per endpoint.
        while (latencies.size > 100) {
            latencies.poll()
        }
        
        // Check for anomalies
        val now = System.currentTimeMillis()
        
        // High latency anomaly
        if (metric.durationMs > 10000) {
            // Over 10000 ms raises MEDIUM and over 30000 ms raises HIGH; exactly 30000 ms stays
            // MEDIUM.
            recordAnomaly(Anomaly(
                type = AnomalyType.HIGH_LATENCY,
                severity = if (metric.durationMs > 30000) AnomalySeverity.HIGH else AnomalySeverity.MEDIUM,
                endpoint = metric.endpoint,
                description = "Request took ${metric.durationMs}ms",
                timestamp = now,
                metric = metric.durationMs.toString()
            ))
        }
        
        // Retry spike
        if (metric.retryCount >= 3) {
            // Fires from three retries upward, so retryCount 3 raises an anomaly and 2 does not.
            recordAnomaly(Anomaly(
                type = AnomalyType.RETRY_SPIKE,
                severity = AnomalySeverity.MEDIUM,
                endpoint = metric.endpoint,
                description = "Request required ${metric.retryCount} retries",
                timestamp = now,
                metric = metric.retryCount.toString()
            ))
        }
        
        // Network down
        if (!currentNetworkQuality.isAvailable) {
            recordAnomaly(Anomaly(
                type = AnomalyType.NETWORK_DEGRADATION,
                severity = AnomalySeverity.CRITICAL,
                endpoint = null,
                description = "Network unavailable",
                timestamp = now,
                metric = "false"
            ))
        }
        
        // Periodic report generation
        val reportCheckTime = System.currentTimeMillis()
        // lastReportTime starts at 0, so the first recorded metric triggers a report at once;
        // later ones trigger one only after more than 30000 ms.
        if (reportCheckTime - lastReportTime.get() > STATS_REFRESH_INTERVAL_MS) {
            // The time is stored before generating so the next check measures from this attempt.
            lastReportTime.set(reportCheckTime)
            generateReport()
        }
        
        // Logged at verbose level after every metric, once all stats and anomaly checks are done.
        Log.v(TAG, "[METRIC] ${metric.endpoint}: ${metric.durationMs}ms, success=${metric.success}")
    }
    
    /**
     * Generate a periodic report.
     */
    fun generateReport(): AnalyticsReport {
        val now = System.currentTimeMillis()
        // The window is twice the refresh interval, so with 30000 ms each report covers the last
        // 60 seconds.
        val windowStart = now - STATS_REFRESH_INTERVAL_MS * 2
        
        // Requests started within the window
        val windowMetrics = recentMetrics.filter { it.startTime >= windowStart }
        
        // Calculate latency percentiles
        val recentLatencies = windowMetrics
            .map { it.durationMs }
            .sorted()
        
        // For 20 sorted latencies, 20 × 0.95 = 19 picks index 19, the largest; for 10, 9.5
        // truncates to 9. coerceIn keeps the index inside the list.
        val p95Latency = if (recentLatencies.isNotEmpty()) {
            val p95Index = (recentLatencies.size * 0.95).toInt().coerceIn(0, recentLatencies.size - 1)
            recentLatencies[p95Index]
        } else 0L
        // Same indexing at 0.99: for 200 samples, index 198; for fewer than 100, it lands on the
        // last element.
        val p99Latency = if (recentLatencies.isNotEmpty()) {
            val p99Index = (recentLatencies.size * 0.99).toInt().coerceIn(0, recentLatencies.size - 1)
            recentLatencies[p99Index]
        } else 0L
        
        // Calculate requests per second
        val rps = windowMetrics.size.toDouble() / (STATS_REFRESH_INTERVAL_MS * 2 / 1000.0)
        
        // Calculate error rate
        val errorRate = if (windowMetrics.isNotEmpty()) {
            // Counts failures only among windowed metrics, so 3 failures in 60 buffered requests
            // gives 0.05.
            windowMetrics.count { !it.success }.toDouble() / windowMetrics.size
        } else 0.0
        
        // Build top errors
        val topErrors = errorCounts.entries
            .map { (type, count) ->
                ErrorDistribution(
                    errorType = type,
                    count = count.get().toLong(),
                    lastOccurrence = errorLastOccurrence[type]?.get() ?: 0,
                    exampleMessage = errorExamples[type]
                )
            }
            .sortedByDescending { it.count }
            .take(10)
        
        // Recent anomalies (last 20)
        val recentAnomalies = anomalies.toList().takeLast(20)
        
        // Mixes lifetime counters (request totals, endpoint stats, error counts) with windowed
        // figures (latency, rate, error rate), so they can disagree.
        val report = AnalyticsReport(
            generatedAt = now,
            windowStart = windowStart,
            windowEnd = now,
            totalRequests = totalRequests.get(),
            successfulRequests = successfulRequests.get(),
            failedRequests = failedRequests.get(),
            averageLatencyMs = if (recentLatencies.isNotEmpty()) recentLatencies.average() else 0.0,
            p95LatencyMs = p95Latency,
            p99LatencyMs = p99Latency,
            requestsPerSecond = rps,
            errorRate = errorRate,
            topErrors = topErrors,
            endpointStats = endpointStats.toMap(),
            networkQuality = currentNetworkQuality,
            anomalies = recentAnomalies
        )
        
        // Publishing here means both manual calls and the automatic call from recordMetric update
        // the flow.
        currentReport.value = report
        
        return report
    }
    
    // ==================== Internal Methods ====================
    
    private fun recordAnomaly(anomaly: Anomaly) {
        // Anomalies are appended in detection order, so the oldest are dropped first during
        // trimming.
        anomalies.add(anomaly)
        
        // Keep last 50 anomalies
        while (anomalies.size > 50) {
            anomalies.poll()
        }
    }
    
    /**
     * Groups insight and recommendation strings with the time they were produced.
     */
    data class DebugInsights(
        val insights: List<String>,
        val recommendations: List<String>,
        val timestamp: Long
    )
}

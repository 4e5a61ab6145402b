/*
 * Keeps the most recent 1000 log entries in memory, echoes each one to Logcat, and appends each
 * one to a diagnostics file using an IO coroutine scope. Every typed helper picks a category,
 * severity and message, then calls log(). log() buffers the entry, publishes a snapshot to
 * recentLogs and queues the entry for the file. File output drains a shared pending queue under a
 * lock and rotates the file after it passes 5 MB. initialize opens the writer asynchronously, so
 * entries drained before that finishes reach only the buffer and Logcat.
 */
package com.dorrorio.app.selfhealing

import android.util.Log
import androidx.annotation.Keep
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Keep
object DiagnosticsLogger {
    private const val TAG = "DiagnosticsLogger"
    private const val MAX_BUFFER_SIZE = 1000
    /**
     * Compared in bytes after conversion: 5 * 1024 * 1024 = 5,242,880.
     */
    private const val MAX_FILE_SIZE_MB = 5
    
    private val logBuffer = ConcurrentLinkedQueue<LogEntry>()
    private var logFile: File? = null
    private var fileWriter: FileWriter? = null
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    /**
     * Each log call launches its own write job, but whichever job holds the lock drains every
     * queued entry, so later jobs often find the queue empty.
     */
    private val pendingWrites = ConcurrentLinkedQueue<LogEntry>()
    
    private val _recentLogs = MutableStateFlow<List<LogEntry>>(emptyList())
    val recentLogs: StateFlow<List<LogEntry>> = _recentLogs.asStateFlow()
    
    private val loggerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    
    fun initialize(logsDir: File) {
        // Returns at once while the writer opens in append mode, so earlier contents of
        // diagnostics.log are kept.
        loggerScope.launch {
            try {
                logFile = File(logsDir, "diagnostics.log")
                fileWriter = FileWriter(logFile, true)
                Log.i(TAG, "DiagnosticsLogger initialized: ${logFile?.absolutePath}")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to initialize DiagnosticsLogger: ${e.message}")
            }
        }
    }
    
    fun log(
        category: LogCategory,
        severity: LogSeverity,
        message: String,
        throwable: Throwable? = null
    ) {
        // The stack trace is stored as text so that export and file output need no live Throwable.
        val entry = LogEntry(
            timestamp = System.currentTimeMillis(),
            category = category,
            severity = severity,
            message = message,
            throwable = throwable?.stackTraceToString()
        )
        
        addToBuffer(entry)
        writeToFile(entry)
        
        when (severity) {
            LogSeverity.VERBOSE -> Log.v(TAG, "[$category] $message")
            LogSeverity.DEBUG -> Log.d(TAG, "[$category] $message")
            LogSeverity.INFO -> Log.i(TAG, "[$category] $message")
            // Only WARNING and ERROR pass the throwable to Logcat; lower severities print the
            // message alone.
            LogSeverity.WARNING -> Log.w(TAG, "[$category] $message", throwable)
            LogSeverity.ERROR -> Log.e(TAG, "[$category] $message", throwable)
        }
    }
    
    fun logPlayerError(playerId: String, error: Throwable) {
        log(
            category = LogCategory.PLAYER,
            severity = LogSeverity.ERROR,
            message = "Player error [$playerId]: ${error.message}",
            throwable = error
        )
    }
    
    fun logNetworkEvent(endpoint: String, latencyMs: Long, success: Boolean) {
        log(
            category = LogCategory.NETWORK,
            severity = if (success) LogSeverity.INFO else LogSeverity.WARNING,
            message = "Network call to $endpoint: ${latencyMs}ms, success=$success"
        )
    }
    
    fun logMemoryEvent(usedMb: Long, maxMb: Long, pressure: String) {
        log(
            category = LogCategory.MEMORY,
            severity = when (pressure) {
                "CRITICAL" -> LogSeverity.ERROR
                "WARNING" -> LogSeverity.WARNING
                else -> LogSeverity.INFO
            },
            message = "Memory: ${usedMb}MB / ${maxMb}MB ($pressure)"
        )
    }
    
    fun logAnrEvent(blockDurationMs: Long) {
        log(
            category = LogCategory.ANR,
            severity = LogSeverity.WARNING,
            message = "ANR risk detected: Main thread blocked for ${blockDurationMs}ms"
        )
    }
    
    fun logSlowOperation(operationId: String, durationMs: Long) {
        log(
            category = LogCategory.PERFORMANCE,
            severity = LogSeverity.WARNING,
            message = "Slow operation: $operationId took ${durationMs}ms"
        )
    }
    
    /**
     * Only the in-memory buffer and its published list are cleared; the file and any queued writes
     * are untouched.
     */
    fun clearLogs() {
        logBuffer.clear()
        _recentLogs.value = emptyList()
    }
    
    fun exportLogs(): String {
        // Stack traces are left out here, unlike in the file output.
        return logBuffer.joinToString("\n") { entry ->
            "${dateFormat.format(Date(entry.timestamp))} [${entry.severity}] [${entry.category}] ${entry.message}"
        }
    }
    
    fun getLogsByCategory(category: LogCategory): List<LogEntry> {
        return logBuffer.filter { it.category == category }
    }
    
    fun getLogsBySeverity(severity: LogSeverity): List<LogEntry> {
        return logBuffer.filter { it.severity == severity }
    }
    
    fun getLogsSince(timestamp: Long): List<LogEntry> {
        return logBuffer.filter { it.timestamp >= timestamp }
    }
    
    private fun addToBuffer(entry: LogEntry) {
        logBuffer.add(entry)
        // Drops the oldest entries first; at 1001 entries, one poll brings the size back to 1000.
        while (logBuffer.size > MAX_BUFFER_SIZE) {
            logBuffer.poll()
        }
        // Publishes a fresh copy so that StateFlow collectors see a new list on every entry.
        _recentLogs.value = logBuffer.toList()
    }
    
    private fun writeToFile(entry: LogEntry) {
        pendingWrites.add(entry)
        loggerScope.launch {
            // The lock serializes drains across IO threads, so entries reach the file in queue
            // order.
            synchronized(pendingWrites) {
                while (true) {
                    // An entry polled while fileWriter is still null is consumed without being
                    // written.
                    val next = pendingWrites.poll() ?: break
                    try {
                        fileWriter?.let { writer ->
                            writer.append("${dateFormat.format(Date(next.timestamp))} [${next.severity}] [${next.category}] ${next.message}\n")
                            if (next.throwable != null) {
                                writer.append("Stack: ${next.throwable}\n")
                            }
                            writer.flush()
                            
                            // Checked after each entry, so rotation happens on the first write
                            // that pushes the file past the limit.
                            checkFileSize()
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "Error writing to log file: ${e.message}")
                    }
                }
            }
        }
    }
    
    private fun checkFileSize() {
        logFile?.let { file ->
            if (file.length() > MAX_FILE_SIZE_MB * 1024 * 1024) {
                // The full file is renamed aside and a new writer is opened on a fresh
                // diagnostics.log in the same directory.
                file.renameTo(File(file.parent, "diagnostics.old.log"))
                logFile = File(file.parent, "diagnostics.log")
                fileWriter = FileWriter(logFile, true)
            }
        }
    }
    
    fun shutdown() {
        try {
            fileWriter?.flush()
            fileWriter?.close()
        } catch (e: Exception) {
            Log.e(TAG, "Error closing log file: ${e.message}")
        }
        // Cancels outstanding write jobs but keeps the scope usable; later writes hit the closed
        // writer and are reported through the catch in writeToFile.
        loggerScope.coroutineContext.cancelChildren()
    }
}

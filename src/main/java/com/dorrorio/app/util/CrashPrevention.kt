package com.dorrorio.app.util

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

object CrashPrevention {
    
    // Safe coroutine exception handler; cancellations are ignored
    fun createCoroutineHandler(
        onError: (Throwable) -> Unit = { e ->
            Log.e("CrashPrevention", "Coroutine error", e)
            // Don't crash the app - just log it
        }
    ): CoroutineExceptionHandler = CoroutineExceptionHandler { _, e ->
        if (e !is CancellationException) {
            // kotlinx CancellationException aliases the java.util.concurrent type, so normal
            // coroutine cancellation never reaches onError.
            onError(e)
        }
    }
    
    // Runs the block with a timeout; returns defaultValue on timeout or failure
    suspend fun <T> withTimeoutSafe(
        timeoutMs: Long,
        defaultValue: T? = null,
        block: suspend () -> T
    ): T? {
        return try {
            // Timeout is caught first because it is itself a CancellationException.
            withTimeout(timeoutMs) {
                block()
            }
        } catch (e: TimeoutCancellationException) {
            Log.w("CrashPrevention", "Operation timed out after ${timeoutMs}ms")
            defaultValue
        } catch (e: Exception) {
            Log.e("CrashPrevention", "Operation failed: ${e.message}", e)
            // Any other exception, including cancellation of the calling coroutine, also yields
            // defaultValue.
            defaultValue
        }
    }
}

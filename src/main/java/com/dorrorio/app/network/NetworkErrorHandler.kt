/*
 * Turns failures from network calls into a sealed NetworkError hierarchy and wraps call outcomes
 * in ApiResult. classify maps thrown exceptions by their type, and classifyHttpStatus maps status
 * codes. safeApiCall and safeApiCallWithRetry run a suspending block, treat a null result or an
 * empty list as EmptyResponse, rethrow coroutine cancellation and pass other exceptions to
 * classify. The retry variant uses the classified error to decide whether to wait with a growing,
 * jittered delay or to stop. recordError keeps running counters and a bounded list of recent
 * errors in mutable state held by the object and shared by every caller.
 */
package com.dorrorio.app.network

import android.util.Log
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import kotlin.math.pow
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * NetworkErrorHandler - Centralized error handling for network operations
 *
 * Categories of errors handled:
 * 1. CONNECTION ERRORS - Internet issues, timeouts, DNS failures
 * 2. HTTP ERRORS - 4xx, 5xx status codes
 * 3. DATA ERRORS - Malformed response, empty data, parsing failures
 * 4. SSL ERRORS - Certificate issues, TLS failures
 * 5. USER ERRORS - Invalid credentials, invalid server URL
 */
object NetworkErrorHandler {

    // ==================== ERROR TYPES ====================

    /**
     * Sealed class for all network-related errors with detailed categorization
     */
    sealed class NetworkError : Exception() {
        // Connection Errors
        data class NoConnection(override val message: String = "No internet connection") : NetworkError()
        /**
         * classify also returns this for EOFException, so a truncated response counts as a
         * connection error and is retried.
         */
        data class ConnectionTimeout(override val message: String = "Connection timed out") : NetworkError()
        /**
         * Neither classify nor classifyHttpStatus returns this, but the retry logic treats it as
         * retryable, and recordError adds it only to totalErrors.
         */
        data class SlowConnection(override val message: String = "Connection is too slow") : NetworkError()
        /**
         * Also returned for PortUnreachableException and for any IOException that no earlier
         * branch of classify matches.
         */
        data class ConnectionRefused(override val message: String = "Connection refused by server") : NetworkError()

        // HTTP Errors
        data class ServerError(val code: Int, override val message: String = "Server error") : NetworkError()
        /**
         * classifyHttpStatus returns this only for 503, and a retry after it starts from a 3000 ms
         * base delay.
         */
        data class ServiceUnavailable(override val message: String = "Service temporarily unavailable") : NetworkError()
        /**
         * classifyHttpStatus returns this only for 429, and it gets the longest retry base delay,
         * 5000 ms.
         */
        data class RateLimited(override val message: String = "Too many requests") : NetworkError()
        /**
         * classifyHttpStatus maps 401 to InvalidCredentials, not to this type.
         */
        data class Unauthorized(override val message: String = "Authentication failed") : NetworkError()
        data class Forbidden(override val message: String = "Access denied") : NetworkError()
        data class NotFound(override val message: String = "Content not found") : NetworkError()
        /**
         * Returned for 400 and for every other 4xx code that has no case of its own.
         */
        data class BadRequest(override val message: String = "Invalid request") : NetworkError()

        // Data Errors
        data class EmptyResponse(override val message: String = "Server returned empty data") : NetworkError()
        /**
         * classify returns this for JsonEncodingException, which Moshi throws on text that is not
         * valid JSON.
         */
        data class MalformedResponse(override val message: String = "Server returned invalid data") : NetworkError()
        /**
         * Also the fallback for IllegalStateException and for every exception outside the
         * IOException and JSON branches, so such failures are counted as data errors and never
         * retried.
         */
        data class ParsingError(override val message: String = "Failed to parse server response") : NetworkError()

        // SSL/TLS Errors
        data class SSLError(override val message: String = "Secure connection failed") : NetworkError()
        /**
         * Unlike SSLError, this ends safeApiCallWithRetry at once without a further attempt.
         */
        data class SSLUnverified(override val message: String = "SSL certificate verification failed") : NetworkError()

        // Credential and server URL errors
        data class InvalidCredentials(override val message: String = "Invalid username or password") : NetworkError()
        /**
         * The retry logic stops at once on this, and recordError adds it only to totalErrors.
         */
        data class InvalidServerUrl(override val message: String = "Invalid server URL") : NetworkError()

        /**
         * Get user-friendly error message for display
         */
        fun getUserMessage(): String = when (this) {
            is NoConnection -> "No internet connection. Check your network settings."
            is ConnectionTimeout -> "Server took too long to respond. Try again."
            is SlowConnection -> "Your connection is slow. Some features may be limited."
            is ConnectionRefused -> "Server refused the connection. Try again later."
            is ServerError -> "Server error ($code). Please try again later."
            is ServiceUnavailable -> "Service temporarily unavailable. Try again in a few minutes."
            is RateLimited -> "Too many requests. Wait a moment and try again."
            is Unauthorized -> "Authentication failed. Check your credentials."
            is Forbidden -> "Access denied. Your subscription may have expired."
            is NotFound -> "Content not found. It may have been removed."
            is BadRequest -> "Invalid request. Contact support if this persists."
            is EmptyResponse -> "No data available at this time."
            is MalformedResponse -> "Server returned invalid data. Try again."
            is ParsingError -> "Failed to read server response. Try again."
            is SSLError -> "Secure connection failed. Check your device's date/time."
            is SSLUnverified -> "SSL certificate verification failed. The server may be misconfigured."
            is InvalidCredentials -> "Login failed. Check your username and password."
            is InvalidServerUrl -> "Invalid server URL. Check the address and try again."
        }
    }

    // ==================== HTTP STATUS CODE CLASSIFICATION ====================

    /**
     * Classify HTTP error from status code
     */
    fun classifyHttpStatus(code: Int): NetworkError {
        Log.w("NetworkErrorHandler", "[HTTP_ERROR] Classifying HTTP $code")
        // Branches are checked from the top, so the exact codes win over the ranges: 418 gives
        // BadRequest("Client error (418)"), 507 gives ServerError(507, ...), and 302 or 0 falls to
        // the last branch as ServerError with "HTTP error".
        return when (code) {
            400 -> NetworkError.BadRequest("Bad request (400)")
            401 -> NetworkError.InvalidCredentials("Invalid credentials (401)")
            403 -> NetworkError.Forbidden("Access forbidden (403)")
            404 -> NetworkError.NotFound("Server not found (404)")
            429 -> NetworkError.RateLimited("Rate limited (429)")
            500 -> NetworkError.ServerError(500, "Internal server error (500)")
            502 -> NetworkError.ServerError(502, "Bad gateway (502)")
            503 -> NetworkError.ServiceUnavailable("Service unavailable (503)")
            // 504 becomes ServerError rather than ConnectionTimeout, so a retry after it uses the
            // 1500 ms server base delay.
            504 -> NetworkError.ServerError(504, "Gateway timeout (504)")
            in 400..499 -> NetworkError.BadRequest("Client error ($code)")
            in 500..599 -> NetworkError.ServerError(code, "Server error ($code)")
            else -> NetworkError.ServerError(code, "HTTP error ($code)")
        }
    }

    // ==================== EXCEPTION CLASSIFICATION ====================

    /**
     * Classify exception into appropriate NetworkError with LOGCAT logging
     */
    fun classify(exception: Throwable): NetworkError {
        val excType = exception::class.java.simpleName
        val excMsg = exception.message ?: "No message"

        // Log exception details
        Log.e("NetworkErrorHandler", "========================================")
        Log.e("NetworkErrorHandler", "[CLASSIFY] Exception Type: $excType")
        Log.e("NetworkErrorHandler", "[CLASSIFY] Message: $excMsg")
        // Cuts the stack text to 500 characters to keep the log line short; only the fallback
        // branch logs the full trace.
        Log.e("NetworkErrorHandler", "[CLASSIFY] Stack: ${exception.stackTraceToString().take(500)}")
        Log.e("NetworkErrorHandler", "========================================")

        // The first matching branch wins, so order matters: SSLPeerUnverifiedException and
        // SSLHandshakeException extend SSLException, and the socket, SSL, EOF and Moshi encoding
        // exceptions all extend IOException, so each has to come before its parent type.
        return when {
            // Connection Timeout (common when server is slow)
            exception is SocketTimeoutException -> {
                Log.w("NetworkErrorHandler", "[TIMEOUT] Socket timeout")
                NetworkError.ConnectionTimeout("Server took too long to respond.")
            }

            // DNS/Host resolution failed - NO INTERNET or DNS issue
            exception is UnknownHostException -> {
                Log.w("NetworkErrorHandler", "[NO_CONNECTION] Cannot resolve host - no internet?")
                NetworkError.NoConnection("Cannot reach server. Check your internet connection.")
            }

            // Connection refused - Server not accepting connections
            exception is ConnectException -> {
                Log.w("NetworkErrorHandler", "[CONNECTION_REFUSED] Server refused connection")
                NetworkError.ConnectionRefused("Server refused connection. It may be down.")
            }

            // No route to host - often means no internet
            exception is NoRouteToHostException -> {
                Log.w("NetworkErrorHandler", "[NO_ROUTE] No route to server")
                NetworkError.NoConnection("Cannot reach server. Check your network.")
            }

            // Port unreachable - Server port issue
            exception is PortUnreachableException -> {
                Log.w("NetworkErrorHandler", "[PORT_UNREACHABLE] Server port is unreachable")
                NetworkError.ConnectionRefused("Server port unreachable. Try again later.")
            }

            // SSL/TLS errors
            exception is SSLPeerUnverifiedException -> {
                Log.w("NetworkErrorHandler", "[SSL_UNVERIFIED] Certificate verification failed")
                NetworkError.SSLUnverified("SSL certificate verification failed. The server may be misconfigured.")
            }
            // Placed before the general SSLException branch because handshake failures are a
            // subclass of it and would otherwise receive the generic message.
            exception is SSLHandshakeException -> {
                Log.w("NetworkErrorHandler", "[SSL_HANDSHAKE] SSL handshake failed: ${exception.message}")
                NetworkError.SSLError("Secure connection failed. Check your device's date/time settings.")
            }
            exception is SSLException -> {
                Log.w("NetworkErrorHandler", "[SSL_ERROR] SSL exception: ${exception.message}")
                NetworkError.SSLError("Secure connection failed: ${exception.message}")
            }

            // Moshi/JSON parsing errors
            exception is JsonDataException -> {
                Log.e("NetworkErrorHandler", "[JSON_DATA] Moshi parsing error: ${exception.message}")
                // Only the first 50 characters of the Moshi message reach the user-facing text;
                // the full message goes to the log above.
                NetworkError.ParsingError("Failed to parse server response: ${exception.message?.take(50) ?: "unknown error"}")
            }
            exception is JsonEncodingException -> {
                Log.e("NetworkErrorHandler", "[JSON_ENCODING] Invalid JSON format: ${exception.message}")
                NetworkError.MalformedResponse("Server returned malformed JSON data.")
            }

            // Unexpected EOF - Incomplete response
            exception is EOFException -> {
                // Mapped to ConnectionTimeout rather than a data error, so an incomplete body is
                // retried with the 2000 ms timeout base delay.
                Log.w("NetworkErrorHandler", "[EOF] Response truncated unexpectedly")
                NetworkError.ConnectionTimeout("Server response was incomplete. Try again.")
            }

            // Illegal state - Data corruption
            exception is IllegalStateException -> {
                Log.e("NetworkErrorHandler", "[ILLEGAL_STATE] Invalid state: ${exception.message}")
                // IllegalStateException is grouped with data errors, so it is counted under
                // dataErrors and not tried again.
                NetworkError.ParsingError("Invalid data state: ${exception.message?.take(50) ?: "unknown"}")
            }

            // Generic IO errors - Network problems
            exception is IOException -> {
                // A plain IOException("reset") ends in the else below as
                // ConnectionRefused("Network error: reset"), which is counted as a connection
                // error and retried.
                Log.w("NetworkErrorHandler", "[IO_ERROR] IO exception: $excType: ${exception.message}")
                when {
                    exception is SocketTimeoutException -> NetworkError.ConnectionTimeout()
                    exception is UnknownHostException -> NetworkError.NoConnection()
                    exception is ConnectException -> NetworkError.ConnectionRefused()
                    exception is SSLException -> NetworkError.SSLError(exception.message ?: "SSL error")
                    else -> NetworkError.ConnectionRefused("Network error: ${exception.message ?: "unknown IO error"}")
                }
            }

            // Fallback for unexpected errors
            else -> {
                // Reached by any throwable that is neither an IOException nor one of the JSON or
                // IllegalStateException types, such as IllegalArgumentException or
                // NullPointerException; only here is the full stack logged.
                Log.e("NetworkErrorHandler", "[UNCLASSIFIED] Unhandled exception type: $excType")
                Log.e("NetworkErrorHandler", "[UNCLASSIFIED] Full stack: ${exception.stackTraceToString()}")
                NetworkError.ParsingError("An error occurred: ${exception.message?.take(50) ?: "unknown error type: $excType"}")
            }
        }
    }

    // ==================== ERROR LOGGING & STATS ====================

    private var stats = ErrorStats()
    /**
     * Newest entry first, each paired with its epoch-millisecond time; recordError keeps the list
     * at 50 entries or fewer.
     */
    private val recentErrors = mutableListOf<Pair<Long, NetworkError>>()

    /**
     * Immutable snapshot that recordError replaces with a copy on each call; lastErrorTime stays 0
     * until the first error is recorded.
     */
    data class ErrorStats(
        val totalErrors: Int = 0,
        val connectionErrors: Int = 0,
        val serverErrors: Int = 0,
        val clientErrors: Int = 0,
        val dataErrors: Int = 0,
        val lastError: NetworkError? = null,
        val lastErrorTime: Long = 0
    )

    /**
     * Each call adds one to totalErrors and to at most one category, so totalErrors can exceed the
     * sum of the categories.
     */
    fun recordError(error: NetworkError) {
        val now = System.currentTimeMillis()

        // Inserting at index 0 keeps the newest first; when the 51st entry arrives, the last and
        // oldest entry is removed, so the size returns to 50.
        recentErrors.add(0, Pair(now, error))
        if (recentErrors.size > 50) {
            recentErrors.removeAt(recentErrors.size - 1)
        }

        // SlowConnection, SSLError, SSLUnverified and InvalidServerUrl match no category and raise
        // only totalErrors.
        stats = stats.copy(
            totalErrors = stats.totalErrors + 1,
            connectionErrors = stats.connectionErrors + when (error) {
                is NetworkError.NoConnection, is NetworkError.ConnectionTimeout,
                is NetworkError.ConnectionRefused -> 1
                else -> 0
            },
            serverErrors = stats.serverErrors + when (error) {
                is NetworkError.ServerError, is NetworkError.ServiceUnavailable,
                is NetworkError.RateLimited -> 1
                else -> 0
            },
            clientErrors = stats.clientErrors + when (error) {
                is NetworkError.Unauthorized, is NetworkError.Forbidden,
                is NetworkError.NotFound, is NetworkError.BadRequest,
                is NetworkError.InvalidCredentials -> 1
                else -> 0
            },
            dataErrors = stats.dataErrors + when (error) {
                is NetworkError.EmptyResponse, is NetworkError.MalformedResponse,
                is NetworkError.ParsingError -> 1
                else -> 0
            },
            lastError = error,
            lastErrorTime = now
        )
    }

    // ==================== RETRY LOGIC ====================

    /**
     * Safe API call with error handling
     */
    suspend fun <T> safeApiCall(
        tag: String,
        logErrors: Boolean = true,
        block: suspend () -> T
    ): ApiResult<T> {
        // The two early returns below exit the whole function from inside the try, so they bypass
        // the success log and the catch blocks.
        return try {
            Log.d("NetworkErrorHandler", "[$tag] Starting API call")
            val result = block()

            // Check for empty response
            if (result == null) {
                if (logErrors) Log.w("NetworkErrorHandler", "[$tag] Null response received")
                return ApiResult.Error(NetworkError.EmptyResponse())
            }

            // Check for empty list
            if (result is List<*> && result.isEmpty()) {
                if (logErrors) Log.w("NetworkErrorHandler", "[$tag] Empty list received")
                return ApiResult.Error(NetworkError.EmptyResponse())
            }

            Log.d("NetworkErrorHandler", "[$tag] API call successful")
            ApiResult.Success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (logErrors) Log.e("NetworkErrorHandler", "[$tag] API call failed: ${e.message}", e)
            ApiResult.Error(classify(e))
        }
    }

    /**
     * API call with retry logic
     */
    suspend fun <T> safeApiCallWithRetry(
        tag: String,
        maxRetries: Int = 3,
        logErrors: Boolean = true,
        block: suspend (attempt: Int) -> T
    ): ApiResult<T> {
        var lastError: NetworkError? = null
        var retryDelay = 1000L

        // The block receives a 1-based attempt number; with maxRetries of zero or less no attempt
        // runs, and the function returns EmptyResponse("All retry attempts failed").
        repeat(maxRetries) { attempt ->
            try {
                Log.d("NetworkErrorHandler", "[$tag] Attempt ${attempt + 1}/$maxRetries")
                val result = block(attempt + 1)

                // Check for empty response
                if (result == null || (result is List<*> && result.isEmpty())) {
                    lastError = NetworkError.EmptyResponse()
                    if (logErrors) {
                        if (result == null) {
                            Log.w("NetworkErrorHandler", "[$tag] Null response on attempt ${attempt + 1}")
                        } else {
                            Log.w("NetworkErrorHandler", "[$tag] Empty list on attempt ${attempt + 1}")
                        }
                    }
                } else {
                    Log.d("NetworkErrorHandler", "[$tag] Success on attempt ${attempt + 1}")
                    // repeat is inline, so this return leaves safeApiCallWithRetry itself, not
                    // just the current iteration.
                    return ApiResult.Success(result)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                lastError = classify(e)
                if (logErrors) Log.e("NetworkErrorHandler", "[$tag] Failed on attempt ${attempt + 1}: ${e.message}")
            }

            // Wait before the next attempt only for certain error types
            if (attempt < maxRetries - 1) {
                // Adding a NetworkError subclass stops this when from compiling until it is
                // listed, because a when used as a value over a sealed type must be exhaustive. A
                // false result ends the retries with that error.
                val shouldRetry = when (lastError) {
                    is NetworkError.NoConnection,
                    is NetworkError.ConnectionTimeout,
                    is NetworkError.SlowConnection,
                    is NetworkError.ConnectionRefused,
                    is NetworkError.ServerError,
                    is NetworkError.ServiceUnavailable,
                    is NetworkError.RateLimited,
                    is NetworkError.SSLError -> true
                    is NetworkError.SSLUnverified,
                    is NetworkError.Unauthorized,
                    is NetworkError.Forbidden,
                    is NetworkError.NotFound,
                    is NetworkError.BadRequest,
                    is NetworkError.EmptyResponse,
                    is NetworkError.MalformedResponse,
                    is NetworkError.ParsingError,
                    is NetworkError.InvalidCredentials,
                    is NetworkError.InvalidServerUrl -> false
                    // Needed because lastError is declared nullable, which makes the value when
                    // require a null case to be exhaustive.
                    null -> false
                }

                if (shouldRetry) {
                    // Use longer delay for different error types
                    val baseDelay = when (lastError) {
                        is NetworkError.RateLimited -> 5000L  // Rate limited - wait longer
                        is NetworkError.ServiceUnavailable -> 3000L
                        is NetworkError.ConnectionTimeout -> 2000L
                        is NetworkError.ServerError -> 1500L
                        else -> 1000L
                    }

                    // The base grows by 1.5 per attempt index, plus up to 499 ms of jitter; for
                    // example, a ServerError after index 1 waits 1500 × 1.5 = 2250 ms plus jitter,
                    // or 2250 to 2749 ms.
                    val delayWithJitter = (baseDelay * 1.5.pow(attempt)).toLong() + (Math.random() * 500).toLong()
                    // With the default three attempts, waits happen only after indices 0 and 1; a
                    // RateLimited error at index 2 (5000 × 2.25 = 11250 ms) would be capped to
                    // 10000 ms.
                    val actualDelay = delayWithJitter.coerceAtMost(10000) // Cap at 10 seconds

                    Log.w("NetworkErrorHandler", "[$tag] Waiting ${actualDelay}ms before retry")
                    // delay lies outside the try, so cancellation during the wait throws out of
                    // the function without being classified.
                    delay(actualDelay)
                    retryDelay = (retryDelay * 1.5).toLong().coerceAtMost(8000)
                } else {
                    // A non-retryable error ends the loop early, and the remaining attempts are
                    // skipped.
                    return ApiResult.Error(lastError ?: NetworkError.EmptyResponse())
                }
            }
        }

        // All retries exhausted
        Log.e("NetworkErrorHandler", "[$tag] All $maxRetries attempts failed")
        // Reached when every attempt before the last failed with a retryable error, and the last
        // attempt then failed with any error.
        return ApiResult.Error(lastError ?: NetworkError.EmptyResponse("All retry attempts failed"))
    }

    // ==================== RESULT TYPE ====================

    sealed class ApiResult<out T> {
        data class Success<T>(val data: T) : ApiResult<T>()
        /**
         * Declaring Error as ApiResult<Nothing> makes it, through the out variance, a subtype of
         * ApiResult<T> for every T, so one instance fits any call's result type.
         */
        data class Error(val error: NetworkError) : ApiResult<Nothing>()
    }
}

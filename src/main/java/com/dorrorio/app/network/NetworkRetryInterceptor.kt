/*
 * Observes each OkHttp call once and reports its outcome to AdaptiveRetryManager and
 * NetworkAnalytics, leaving the request and response unchanged. A 2xx response is recorded as a
 * success for its host and returned. Any other status gets an error category from its code and is
 * returned as well. An IOException gets a category from its type, is recorded and then rethrown.
 * Every metric carries retryCount 0, because intercept calls chain.proceed a single time.
 */
package com.dorrorio.app.network

import android.util.Log
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonEncodingException
import java.io.EOFException
import java.io.IOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Records metrics and error state only.
 *
 * The interceptor does not retry; HTTP error responses are returned and
 * I/O exceptions are rethrown so that callers can handle retries.
 */
class NetworkRetryInterceptor(
    private val maxRetries: Int = DEFAULT_MAX_RETRIES,
    private val initialDelayMs: Long = DEFAULT_INITIAL_DELAY_MS,
    private val maxDelayMs: Long = DEFAULT_MAX_DELAY_MS,
    private val backoffMultiplier: Double = DEFAULT_BACKOFF_MULTIPLIER,
    private val retryOnTimeout: Boolean = true,
    private val retryOnConnectionError: Boolean = true
) : Interceptor {

    /**
     * Each of the three paths records one metric. Both return statements inside the try leave the
     * method, so the try expression can only take its value from the catch, which makes result the
     * caught IOException.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The full URL, including any query string, becomes the metric endpoint, while the bare
        // host keys the per-host records in AdaptiveRetryManager.
        val url = request.url.toString()
        val host = request.url.host
        // The measured duration ends when chain.proceed returns, before the caller reads the
        // response body.
        val startTime = System.currentTimeMillis()

        // Proceed to make the actual request (no internal retries)
        val result = try {
            val response = chain.proceed(request)

            // isSuccessful means 200 to 299, so 3xx responses that reach this interceptor also
            // take this path.
            if (!response.isSuccessful) {
                // HTTP error response — record and return to caller (caller handles retry)
                val category = when (response.code) {
                    400, 401, 428, 431, 451,
                    in 403..408, in 410..418, in 421..426 -> AdaptiveRetryManager.ErrorCategory.CLIENT
                    429 -> AdaptiveRetryManager.ErrorCategory.RATE_LIMITED
                    500, 510, 511, in 502..504, in 506..508 -> AdaptiveRetryManager.ErrorCategory.SERVER
                    else -> AdaptiveRetryManager.ErrorCategory.FATAL
                }
                AdaptiveRetryManager.recordFailure(host, category)

                NetworkAnalytics.recordMetric(
                    NetworkAnalytics.RequestMetric(
                        endpoint = url,
                        startTime = startTime,
                        endTime = System.currentTimeMillis(),
                        success = false,
                        httpCode = response.code,
                        errorType = category.name,
                        errorMessage = "HTTP ${response.code}",
                        retryCount = 0
                    )
                )

                Log.w(TAG, "[HTTP_ERROR] HTTP ${response.code} - Returning response for call-site retry handling: $url")
                // The body is neither read nor closed here, so the caller still owns closing it.
                return response
            }

            // Success
            val endTime = System.currentTimeMillis()
            AdaptiveRetryManager.recordSuccess(host)

            // contentLength() is -1 when the length is unknown, and that value is recorded as-is;
            // 0 is used only when there is no body at all.
            NetworkAnalytics.recordMetric(
                NetworkAnalytics.RequestMetric(
                    endpoint = url,
                    startTime = startTime,
                    endTime = endTime,
                    success = true,
                    httpCode = response.code,
                    bytesReceived = response.body?.contentLength() ?: 0,
                    retryCount = 0
                )
            )

            Log.d(TAG, "[SUCCESS] Request succeeded: $url (${endTime - startTime}ms)")
            return response
        } catch (e: IOException) {
            // Only IOException is caught, so any other throwable leaves intercept without a
            // recorded failure or metric.
            e
        }

        // Exception path — record and rethrow (caller handles retry)
        val error: Throwable = result
        // The middle branch is the only one yielding FATAL; SSLException and any unlisted
        // IOException are TRANSIENT, like the named socket and DNS errors.
        val category = when (error) {
            is SocketTimeoutException, is UnknownHostException, is ConnectException,
            is SocketException, is NoRouteToHostException, is EOFException ->
                AdaptiveRetryManager.ErrorCategory.TRANSIENT
            is JsonDataException, is JsonEncodingException, is IllegalStateException ->
                AdaptiveRetryManager.ErrorCategory.FATAL
            is SSLException -> AdaptiveRetryManager.ErrorCategory.TRANSIENT
            else -> AdaptiveRetryManager.ErrorCategory.TRANSIENT
        }
        AdaptiveRetryManager.recordFailure(host, category)

        NetworkAnalytics.recordMetric(
            NetworkAnalytics.RequestMetric(
                endpoint = url,
                startTime = startTime,
                endTime = System.currentTimeMillis(),
                success = false,
                errorType = category.name,
                errorMessage = result.message,
                retryCount = 0
            )
        )

        Log.e(TAG, "[IO_ERROR] Exception: ${result.message} - Propagating for call-site retry handling")
        // Rethrowing the same instance keeps its type and stack trace, so the caller can decide on
        // its own retry.
        throw result
    }

    companion object {
        private const val TAG = "NetworkRetryInterceptor"

        // Network defaults
        const val DEFAULT_MAX_RETRIES = 3
        const val DEFAULT_INITIAL_DELAY_MS = 1000L
        const val DEFAULT_MAX_DELAY_MS = 8000L
        const val DEFAULT_BACKOFF_MULTIPLIER = 2.0
    }
}

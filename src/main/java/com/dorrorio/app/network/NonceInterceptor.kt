package com.dorrorio.app.network

import android.util.Log
import com.dorrorio.app.security.SecurityTelemetry
import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Request Nonce + Timestamp Interceptor
 *
 * Adds `X-Request-Nonce` (random UUID) and `X-Request-Timestamp` (Unix epoch ms)
 * headers to each request.
 */
class NonceInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()

        val requestToSend = try {
            // A new nonce and timestamp are made on every call, so a request passing through again
            // gets fresh values.
            val nonce = UUID.randomUUID().toString()
            val timestamp = System.currentTimeMillis().toString()

            // addHeader appends, so a header of the same name already on the request is kept
            // alongside these.
            originalRequest.newBuilder()
                .addHeader("X-Request-Nonce", nonce)
                .addHeader("X-Request-Timestamp", timestamp)
                .build()
        } catch (e: Throwable) {
            // Record tamper attempt and skip nonce injection — do not crash the request
            try {
                SecurityTelemetry.record(
                    SecurityTelemetry.Event.TAMPER_ATTEMPT,
                    "NonceInterceptor failed"
                )
            } catch (telemetryError: Throwable) {
                // A telemetry failure is only logged, so the request still proceeds.
                Log.e("StreamLoader", "Stream loading failed", telemetryError)
            }
            originalRequest
        }
        return chain.proceed(requestToSend)
    }
}

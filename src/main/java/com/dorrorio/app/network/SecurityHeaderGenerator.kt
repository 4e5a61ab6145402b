/*
 * Builds the per-request security headers from a hashed device id, the current time and a fresh
 * nonce, signed with an HMAC keyed by HmacSecretHolder. buildSecurityHeaders drives the flow
 * through resolveDeviceId and computeSignature. Each of these two steps catches its own exceptions
 * and reports failure as an empty string, so a problem anywhere reaches the caller as an empty map
 * rather than a throw.
 */
package com.dorrorio.app.network

import android.content.Context
import android.util.Log
import com.dorrorio.app.security.HmacSecretHolder
import com.dorrorio.app.security.RuntimeConstants
import com.dorrorio.app.util.DeviceIdentifier
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Generates the security headers:
 *
 *   device_id   hashed device identifier
 *   timestamp   unix seconds
 *   nonce       random UUID
 *   signature   lowercase hex HMAC-SHA256 of "deviceId|timestamp|nonce"
 */
object SecurityHeaderGenerator {

    fun resolveDeviceId(context: Context): String {
        return try {
            // A null id and a thrown exception both become an empty string, which
            // buildSecurityHeaders treats as failure.
            DeviceIdentifier.getHashedId(context) ?: ""
        } catch (e: Exception) {
            Log.e("SecurityHeaderGen", "Failed to generate device_id: ${e.message}")
            ""
        }
    }

    /** Returns the security headers map, or an empty map on failure. */
    fun buildSecurityHeaders(context: Context): Map<String, String> {
        return try {
            val deviceId = resolveDeviceId(context)
            // Integer division truncates to whole seconds, so 1234999 ms becomes "1234".
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            val nonce = UUID.randomUUID().toString()
            val signature = computeSignature(deviceId, timestamp, nonce)

            // Both values are checked because computeSignature also signals failure with an empty
            // string. The result is all four headers or none, never a partial map.
            if (deviceId.isEmpty() || signature.isEmpty()) {
                Log.w("SecurityHeaderGen", "Failed to generate security headers — deviceId or signature empty")
                emptyMap()
            } else {
                mapOf(
                    "device_id" to deviceId,
                    "timestamp" to timestamp,
                    "nonce" to nonce,
                    "signature" to signature
                )
            }
        } catch (e: Exception) {
            Log.e("SecurityHeaderGen", "Security header generation failed: ${e.message}")
            emptyMap()
        }
    }

    fun computeSignature(deviceId: String, timestamp: String, nonce: String): String {
        return try {
            // This returns from the function at once, so no HMAC is computed without a device id.
            if (deviceId.isEmpty()) return ""
            val message = "$deviceId|$timestamp|$nonce"
            val mac = Mac.getInstance(RuntimeConstants.HMAC_SHA256)
            val keySpec = SecretKeySpec(HmacSecretHolder.get().toByteArray(Charsets.UTF_8), RuntimeConstants.HMAC_SHA256)
            mac.init(keySpec)
            // Each byte becomes two hex digits, so the 32-byte SHA-256 result is 64 characters. A
            // byte of -1 prints as ff because the formatter treats a Byte as unsigned.
            mac.doFinal(message.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            Log.e("SecurityHeaderGen", "HMAC signature generation failed: ${e.message}")
            ""
        }
    }
}

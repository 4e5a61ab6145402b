/*
 * Obtains a signed stream URL from a WordPress backend in two POSTs: a signed device request that
 * yields a short-lived token, then a get-stream call that spends that token. requestStreamUrl is
 * the entry point; it calls getStream, which runs secureRequest first whenever hasValidToken says
 * the stored token is missing or near expiry. token, tokenExpiresAt and trustLevel are the shared
 * state: secureRequest writes them, getStream reads the token and clears it after a parsed
 * response. Every failure path returns null rather than throwing, so callers can use their own
 * fallback.
 */
package com.dorrorio.app.network

import android.content.Context
import android.util.Log
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.dorrorio.app.security.RuntimeConstants
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * WordPress backend API client.
 *
 * Sends device id, timestamp, nonce and signature to the WordPress backend
 * over HTTPS and receives a trust level and token. Requests go through the
 * shared [NetworkCore] pinned OkHttpClient.
 *
 * Successful get-stream responses are passed to [TrustLevelManager].
 */
class WordPressBackendApiClient(private val context: Context) {

    /**
     * secureRequestEndpoint is a getter, so RuntimeConstants.EP_SECURE_REQUEST is read again on
     * each access instead of being cached here.
     */
    private companion object {
        const val TAG = "WPBackendClient"
        private val secureRequestEndpoint get() = RuntimeConstants.EP_SECURE_REQUEST
        private const val USER_AGENT = "DorroRio/1.0"
    }

    /**
     * The Kotlin reflection factory is added last, so any adapters registered earlier take
     * priority over it.
     */
    private val moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * Both adapters are built once and reused for every response parse.
     */
    private val secureRequestAdapter = moshi.adapter(SecureRequestResponse::class.java)
    private val streamResponseAdapter = moshi.adapter(GetStreamResponse::class.java)

    // ── Pinned OkHttp client with hardened timeouts ──────────────────────

    /**
     * Uses the shared [NetworkCore.pinnedClient] singleton.
     *
     * If NetworkCore hasn't been initialized yet, falls back to a standalone
     * client without pinning.
     */
    private val client: OkHttpClient by lazy {
        // OkHttp's newBuilder keeps the pinned client's settings and connection pool and changes
        // only the timeouts: 10 seconds to connect, 15 to read or write. Any exception from
        // NetworkCore.pinnedClient sends control to the catch branch.
        try {
            NetworkCore.pinnedClient.newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build()
        } catch (e: Exception) {
            // Fallback: NetworkCore not yet initialized, create client from scratch
            Log.w(TAG, "NetworkCore not initialized, using standalone client")
            OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
        }
    }

    // ── State ────────────────────────────────────────────────────────────

    @Volatile var token: String? = null
    /**
     * Epoch seconds, not milliseconds. 0 together with a null token means no token is held.
     */
    @Volatile var tokenExpiresAt: Long = 0
    /**
     * secureRequest resets this to MEDIUM when its response has no trust level, but getStream
     * keeps the previous value in that case.
     */
    @Volatile var trustLevel: String = "MEDIUM"

    /**
     * Check if we have a valid (non-expired) token. Refresh 60s early.
     */
    private fun hasValidToken(): Boolean {
        val tok = token ?: return false
        // An empty string counts as no token.
        tok.isNotEmpty() || return false
        val nowSeconds = System.currentTimeMillis() / 1000
        // With tokenExpiresAt = 1000, the token is valid at 939 and invalid from 940 on, because
        // of the 60-second margin.
        return nowSeconds < tokenExpiresAt - 60
    }

    /**
     * Request an authenticated stream URL via get-stream, or null on any failure.
     *
     * [getStream] re-authenticates via [secureRequest] when the stored token
     * is missing or expired.
     */
    suspend fun requestStreamUrl(): String? {
        return try {
            val response = getStream()
            if (response?.success == true) {
                // Preference order: Xtream signed URL, then the Xtream signed base, then the M3U
                // URL, then the first usable playlist assignment.
                val streamUrl: String? =
                    response.xtreamSignedUrl
                        ?: response.xtreamStreamBaseSigned
                        ?: response.m3uSignedUrl
                        ?: pickSignedUrl(response.playlistAssignments)

                if (streamUrl != null) {
                    Log.d(TAG, "[STREAM_URL] ✅ Got signed stream URL from backend (trust_level=${response.trustLevel})")
                } else {
                    Log.d(TAG, "[STREAM_URL] Backend response had no signed URLs — will fall back to direct IPTV")
                }

                // The trust level manager is updated only when get-stream reports success, even if
                // no URL was found.
                TrustLevelManager.updateFromResponse(response)
                streamUrl
            } else {
                Log.d(TAG, "[STREAM_URL] Backend get-stream failed — will fall back to direct IPTV")
                null
            }
        } catch (e: Exception) {
            Log.d(TAG, "[STREAM_URL] Error: ${e.message}")
            null
        }
    }

    // ── GET_STREAM ───────────────────────────────────────────────────────

    private suspend fun getStream(
        baseUrl: String? = null,
        deviceId: String? = null
    ): GetStreamResponse? = withContext(Dispatchers.IO) {
        // The start time is taken before any authentication, so the logged elapsed time includes
        // the secureRequest round trip.
        val startTime = System.currentTimeMillis()
        try {
            // Ensure we have a valid token — refresh via secure_request if needed
            if (!hasValidToken()) {
                Log.d(TAG, "[GET_STREAM] No valid token — authenticating first")
                val authResult = secureRequest(baseUrl)
                // The result is checked directly, so a failed authentication stops here without
                // reading the shared token.
                if (authResult?.success != true || authResult.token.isNullOrEmpty()) {
                    Log.w(TAG, "[GET_STREAM] Authentication failed — will fall back to direct IPTV")
                    return@withContext null
                }
            }

            // Reads the token again after secureRequest has stored a new one.
            val currentToken = token
            if (currentToken.isNullOrEmpty()) {
                Log.w(TAG, "[GET_STREAM] No token available after auth — will fall back")
                return@withContext null
            }

            val normalizedUrl = normalizeBaseUrl(baseUrl)
            val url = "$normalizedUrl${RuntimeConstants.EP_GET_STREAM}"

            // When no device id is passed, the one from SecurityHeaderGenerator is used, so both
            // requests identify the same device.
            val resolvedDeviceId = deviceId ?: SecurityHeaderGenerator.resolveDeviceId(context)

            val jsonBody = buildJsonObject {
                add("token", currentToken)
                add("device_id", resolvedDeviceId)
            }

            val request = Request.Builder()
                .url(url)
                .post(jsonBody.toRequestBody("application/json".toMediaType()))
                .header("User-Agent", USER_AGENT)
                .header("Content-Type", "application/json")
                .build()

            Log.d(TAG, "[GET_STREAM] POST $url")

            // execute blocks the thread, which is why the whole call runs on Dispatchers.IO.
            val response = client.newCall(request).execute()
            val elapsed = System.currentTimeMillis() - startTime

            if (!response.isSuccessful) {
                Log.w(TAG, "[GET_STREAM] HTTP ${response.code} in ${elapsed}ms — will fall back")
                // Unread error responses are closed explicitly so the connection is released.
                response.close()
                return@withContext null
            }

            // string() reads the whole body and closes it, so no close call is needed after this.
            val responseBody = response.body?.string()
            if (responseBody.isNullOrBlank()) {
                Log.w(TAG, "[GET_STREAM] Empty response body in ${elapsed}ms")
                return@withContext null
            }

            val parsed = streamResponseAdapter.fromJson(responseBody)
            if (parsed == null) {
                Log.w(TAG, "[GET_STREAM] Failed to parse response in ${elapsed}ms")
                return@withContext null
            }

            // A missing trust level keeps the current value.
            trustLevel = parsed.trustLevel ?: trustLevel

            if (parsed.success == true) {
                Log.d(TAG, "[GET_STREAM] ✅ SUCCESS in ${elapsed}ms — trust_level=${parsed.trustLevel}")
            } else {
                Log.w(TAG, "[GET_STREAM] ⚠️ Backend denied: ${parsed.message} — trust_level=${parsed.trustLevel}")
            }

            // Clear token after use — next request will re-authenticate
            token = null
            // The token is cleared after any parsed response, whether success or denial. On HTTP
            // errors, empty bodies or parse failures the token is kept and may be reused on the
            // next call.
            tokenExpiresAt = 0

            parsed
        } catch (e: java.net.UnknownHostException) {
            Log.w(TAG, "[GET_STREAM] DNS failed — backend unreachable, will fall back")
            null
        } catch (e: java.net.SocketTimeoutException) {
            Log.w(TAG, "[GET_STREAM] Timeout — backend too slow, will fall back")
            null
        } catch (e: Exception) {
            Log.w(TAG, "[GET_STREAM] Unexpected error: ${e.javaClass.simpleName}: ${e.message}")
            null
        }
    }

    // ── SECURE_REQUEST ───────────────────────────────────────────────────

    private suspend fun secureRequest(baseUrl: String? = null): SecureRequestResponse? =
        withContext(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()
            try {
                // Generate security headers
                val headers = SecurityHeaderGenerator.buildSecurityHeaders(context)

                // An empty header map means signing failed, and nothing is sent.
                if (headers.isEmpty()) {
                    Log.w(TAG, "[SECURE_REQ] Failed to generate security headers — cannot authenticate")
                    return@withContext null
                }

                val normalizedUrl = normalizeBaseUrl(baseUrl)
                val url = "$normalizedUrl$secureRequestEndpoint"

                val jsonBody = buildJsonObject {
                    // A missing header is sent as an empty string rather than being left out.
                    add("device_id", headers["device_id"] ?: "")
                    add("timestamp", headers["timestamp"] ?: "")
                    add("nonce", headers["nonce"] ?: "")
                    add("signature", headers["signature"] ?: "")
                }

                val request = Request.Builder()
                    .url(url)
                    .post(jsonBody.toRequestBody("application/json".toMediaType()))
                    .header("User-Agent", USER_AGENT)
                    .header("Content-Type", "application/json")
                    .build()

                Log.d(TAG, "[SECURE_REQ] POST $url")

                val response = client.newCall(request).execute()
                val elapsed = System.currentTimeMillis() - startTime

                if (!response.isSuccessful) {
                    Log.w(TAG, "[SECURE_REQ] HTTP ${response.code} in ${elapsed}ms — will fall back")
                    response.close()
                    return@withContext null
                }

                val responseBody = response.body?.string()
                if (responseBody.isNullOrBlank()) {
                    Log.w(TAG, "[SECURE_REQ] Empty response body in ${elapsed}ms")
                    return@withContext null
                }

                val parsed = secureRequestAdapter.fromJson(responseBody)
                if (parsed == null) {
                    Log.w(TAG, "[SECURE_REQ] Failed to parse response in ${elapsed}ms")
                    return@withContext null
                }

                // This is overwritten even when validation fails, so a denied response without a
                // trust level resets it to MEDIUM.
                trustLevel = parsed.trustLevel ?: "MEDIUM"

                if (parsed.success == true && !parsed.token.isNullOrEmpty()) {
                    // Store the token for get-stream calls
                    token = parsed.token
                    // When expires_in is absent, 300 seconds is used. For example, now = 1000
                    // gives 1300, and hasValidToken then returns true until 1239.
                    tokenExpiresAt = System.currentTimeMillis() / 1000 + (parsed.expiresIn ?: 300)

                    Log.d(TAG, "[SECURE_REQ] ✅ SUCCESS in ${elapsed}ms — trust_level=${parsed.trustLevel}, token received")
                } else {
                    Log.w(TAG, "[SECURE_REQ] ⚠️ Backend responded but validation failed: ${parsed.reason ?: "unknown"} — trust_level=${parsed.trustLevel}")
                }

                parsed
            } catch (e: java.net.UnknownHostException) {
                Log.w(TAG, "[SECURE_REQ] DNS failed — backend unreachable, will fall back")
                null
            } catch (e: java.net.SocketTimeoutException) {
                Log.w(TAG, "[SECURE_REQ] Timeout — backend too slow, will fall back")
                null
            } catch (e: java.net.ConnectException) {
                Log.w(TAG, "[SECURE_REQ] Connection refused — backend down, will fall back")
                null
            } catch (e: javax.net.ssl.SSLException) {
                Log.w(TAG, "[SECURE_REQ] SSL error — will fall back: ${e.message}")
                null
            } catch (e: Exception) {
                Log.w(TAG, "[SECURE_REQ] Unexpected error: ${e.javaClass.simpleName}: ${e.message}")
                null
            }
        }

    // ── Helpers ──────────────────────────────────────────────────────────

    /** Minimal JSON string builder for simple flat objects. */
    private fun buildJsonObject(block: JsonObjectBuilder.() -> Unit): String {
        // The block fills builder.entries, and every value is written as a quoted JSON string
        // after escaping. For example, token abc and device x become
        // {"token":"abc","device_id":"x"}. Key order follows the iteration order of entries.
        val builder = JsonObjectBuilder()
        builder.block()
        val sb = StringBuilder("{")
        var first = true
        for ((key, value) in builder.entries) {
            if (!first) sb.append(",")
            first = false
            sb.append("\"${JsonObjectBuilder.escape(key)}\":\"${JsonObjectBuilder.escape(value)}\"")
        }
        sb.append("}")
        return sb.toString()
    }

    private fun normalizeBaseUrl(baseUrl: String?): String {
        val trimmed = (baseUrl ?: RuntimeConstants.WP_BASE).trim().trimEnd('/')
        // A URL with an explicit http or https scheme is kept as is. Anything else gets
        // RuntimeConstants.HTTPS_SCHEME in front.
        return if (trimmed.startsWith("http://") || trimmed.startsWith("https://")) trimmed
        else "${RuntimeConstants.HTTPS_SCHEME}$trimmed"
    }

    private fun pickSignedUrl(assignments: List<PlaylistAssignment>?): String? {
        assignments ?: return null
        // A null or empty list yields null, so the caller's whole chain ends in null.
        if (assignments.isEmpty()) return null
        // The first assignment with status "completed" wins, otherwise the first in the list. The
        // URL is then chosen in the same order as the top-level fields.
        val selected = assignments.firstOrNull { it.status == "completed" }
            ?: assignments.firstOrNull()
            ?: return null
        return selected.xtreamSignedUrl ?: selected.xtreamStreamBaseSigned ?: selected.m3uSignedUrl
    }
}

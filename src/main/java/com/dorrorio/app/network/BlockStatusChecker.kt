/*
 * Asks the backend whether this device is blocked by posting its device id and turning the JSON
 * reply into a BlockStatus. check runs on the IO dispatcher and builds a short-timeout client from
 * createClient on each attempt. It returns the first successfully parsed reply. A non-2xx code, a
 * blank body or any exception only ends that attempt, and once every attempt is used up check
 * returns null instead of a status.
 */
package com.dorrorio.app.network

import android.content.Context
import android.util.Log
import com.dorrorio.app.DorroRioHeartbeat
import com.dorrorio.app.DorroRioLicenseManager
import com.dorrorio.app.security.RuntimeConstants
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

object BlockStatusChecker {
    private const val TAG      = "BlockStatusChecker"

    data class BlockStatus(
        val blocked: Boolean,
        val reason: String,
        val message: String,
        val adminContact: String = RuntimeConstants.WP_BASE_CONTACT
    )

    // Short-timeout client derived from the shared backend client; standalone client if that is unavailable
    fun createClient(): OkHttpClient = try {
        /**
         * newBuilder keeps the shared client's connection pool and interceptors and changes only
         * the timeouts, so a check fails within a few seconds.
         */
        NetworkCore.wpBackendClient.newBuilder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .build()
    } catch (e: Throwable) {
        // Catching Throwable means even an initialization error inside NetworkCore falls back to
        // this client instead of failing the check.
        Log.w(TAG, "NetworkCore.wpBackendClient unavailable, using standalone client: ${e.message}")
        OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    suspend fun check(context: Context): BlockStatus? = withContext(Dispatchers.IO) {
        val deviceId = try {
            DorroRioHeartbeat.getInstance(
                DorroRioLicenseManager.getInstance(context).appContext
            ).deviceId
        } catch (e: Throwable) {
            // If the id lookup fails, the id is the empty string, so the request sends "{}" as its
            // body and an empty X-Device-Id header.
            Log.w(TAG, "Failed to get device ID: ${e.message}"); ""
        }
        Log.d(TAG, "CHECK: device_id=$deviceId")
        val url = "${RuntimeConstants.WP_BASE}${RuntimeConstants.EP_BLOCK_STATUS}"
        Log.d(TAG, "CHECK: url=$url")
        val maxAttempts = 1
        repeat(maxAttempts) { attempt ->
            if (attempt > 0) {
                // Attempt n waits n seconds before sending; for example, attempt 2 waits 2000 ms.
                Log.d(TAG, "CHECK: retry attempt $attempt after ${attempt * 1000}ms delay")
                delay(attempt * 1000L)
            }
            try {
                val client = createClient()
                // A blank id sends the literal "{}" rather than a device_id field set to an empty
                // value.
                val body = (if (deviceId.isNotBlank()) {
                    JSONObject().put("device_id", deviceId).toString()
                } else { "{}" }).toByteArray(Charsets.UTF_8).toRequestBody("application/json".toMediaTypeOrNull())
                val req = Request.Builder()
                    .url(url).post(body)
                    .header("X-Device-Id", deviceId)
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .build()
                // use closes the response even when the block exits early through a return label.
                client.newCall(req).execute().use { resp ->
                    val body = resp.body?.string() ?: ""
                    Log.d(TAG, "CHECK: HTTP ${resp.code} body=${body.take(200)}")
                    // return@repeat ends only this attempt and moves on to the next one or to the
                    // final null.
                    if (!resp.isSuccessful) { Log.w(TAG, "check-status non-200: ${resp.code}"); return@repeat }
                    if (body.isBlank())     { Log.w(TAG, "check-status empty body"); return@repeat }
                    // Text that is not JSON makes this constructor throw, and the catch below logs
                    // it as a failed attempt.
                    val json    = JSONObject(body)
                    // A reply without a "blocked" field is read as not blocked.
                    val blocked = json.optBoolean("blocked", false)
                    val reason  = json.optString("reason", "")
                    val msg     = json.optString("message", "Your IP address and device has been blocked for abuse of the app. If you think this is a mistake please reach out to the admin at ${RuntimeConstants.WP_BASE_CONTACT}")
                    val admin   = json.optString("admin_contact", RuntimeConstants.WP_BASE_CONTACT)
                    Log.d(TAG, "CHECK RESULT: blocked=$blocked reason=$reason ip=${json.optString("ip","")}")
                    val result = BlockStatus(blocked, reason, msg, admin)
                    // Leaves the whole withContext block, so no further attempts run.
                    return@withContext result
                }
            } catch (e: Throwable) {
                Log.w(TAG, "CHECK: attempt failed: ${e.javaClass.simpleName}: ${e.message}")
            }
        }
        Log.w(TAG, "CHECK: all attempts failed (fail-open)")
        null
    }
}

package com.dorrorio.app.repository

import android.util.Log
import com.dorrorio.app.network.NetworkErrorHandler
import com.dorrorio.app.network.NetworkErrorHandler.ApiResult
import com.dorrorio.app.security.RuntimeConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Asks the assignment server (the heartbeat server, RuntimeConstants.HEARTBEAT_URL) about this
 * device's playlist assignment: whether it was revoked and whether it still awaits approval.
 */
object AssignmentRepository {

    private const val TAG = "AssignmentRepository"

    /** The last lookup's `pending_approval`; false until a lookup has answered. */
    @Volatile
    private var pendingApproval = false

    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build()
    }

    fun isPendingApproval(): Boolean = pendingApproval

    /**
     * POSTs `{event: "resolve_assignment", device_id, license_name, server_url, username, password}`
     * and returns the server's answer, whose `revoked` is always set (false when absent). A failed
     * lookup comes back as [ApiResult.Error], never as an exception.
     */
    suspend fun resolveAssignment(
        licenseName: String,
        localServerUrl: String,
        localUsername: String,
        localPassword: String,
        serialNumber: String,
    ): ApiResult<JSONObject> = withContext(Dispatchers.IO) {
        NetworkErrorHandler.safeApiCall(TAG) {
            val body = JSONObject()
                .put("event", "resolve_assignment")
                .put("device_id", serialNumber)
                .put("license_name", licenseName)
                .put("server_url", localServerUrl)
                .put("username", localUsername)
                .put("password", localPassword)
            val request = Request.Builder()
                .url(RuntimeConstants.HEARTBEAT_URL)
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw NetworkErrorHandler.classifyHttpStatus(response.code)
                val answer = JSONObject(response.body?.string().orEmpty().ifBlank { "{}" })
                pendingApproval = answer.optBoolean("pending_approval", false)
                Log.d(TAG, "Assignment lookup: revoked=${answer.optBoolean("revoked")}, pending=$pendingApproval")
                answer.put("revoked", answer.optBoolean("revoked", false))
            }
        }
    }
}

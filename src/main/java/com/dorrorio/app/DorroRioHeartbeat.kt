package com.dorrorio.app

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.dorrorio.app.security.RuntimeConstants
import com.dorrorio.app.util.DeviceIdentifier
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Device heartbeat: every [INTERVAL_SECONDS] it POSTs the device id to the server URL setting
 * (RuntimeConstants.HEARTBEAT_URL) and hands each part of the JSON answer to its callback on the
 * main thread: `push`, `license`, `deactivated`, `command`, `app_version`, `nav_restrictions`,
 * `playlist_settings`, `playlist_assignments`, `disconnect`, `blocked`.
 */
class DorroRioHeartbeat private constructor(val context: Context) {

    companion object {
        private const val TAG = "DorroRioHeartbeat"
        private const val INTERVAL_SECONDS = 60L

        @Volatile
        private var instance: DorroRioHeartbeat? = null

        @JvmStatic
        fun getInstance(context: Context): DorroRioHeartbeat =
            instance ?: synchronized(this) {
                instance ?: DorroRioHeartbeat(context.applicationContext).also { instance = it }
            }

        @JvmStatic
        fun dispatchDeviceDeactivated(heartbeat: DorroRioHeartbeat) {
            heartbeat.onDeviceDeactivated?.invoke()
        }

        @JvmStatic
        fun runHeartbeatIfRunning(heartbeat: DorroRioHeartbeat) {
            if (heartbeat.running.get()) heartbeat.beat("heartbeat")
        }

        /** Stores the latest version and its download URL where UpdateCheckManager reads them. */
        @JvmStatic
        fun dispatchAppVersionInfo(heartbeat: DorroRioHeartbeat, payload: JSONObject) {
            heartbeat.context.getSharedPreferences("dorrorio_update_prefs", Context.MODE_PRIVATE).edit()
                .putString("latest_version", payload.optString("latest_version", ""))
                .putString("download_url", payload.optString("download_url", ""))
                .apply()
            Log.d(TAG, "App version info: ${payload.optString("latest_version")}")
        }

        @JvmStatic
        fun dispatchNavRestrictions(heartbeat: DorroRioHeartbeat, payload: JSONObject) {
            heartbeat.onNavRestrictions?.invoke(payload)
        }

        /** Playlist settings go to the "dorrorio_playlist" prefs that the download path reads. */
        @JvmStatic
        fun dispatchPlaylistSettings(heartbeat: DorroRioHeartbeat, payload: JSONObject) {
            heartbeat.context.getSharedPreferences("dorrorio_playlist", Context.MODE_PRIVATE).edit()
                .putBoolean("hide_from_user", payload.optBoolean("hide_from_user", false))
                .apply()
        }

        @JvmStatic
        fun dispatchPlaylistAssignmentObject(heartbeat: DorroRioHeartbeat, payload: JSONObject) {
            heartbeat.onPlaylistAssignment?.invoke(payload)
        }

        /** The answer's `playlist_assignments` array, one callback per assignment. */
        @JvmStatic
        fun dispatchPlaylistAssignment(heartbeat: DorroRioHeartbeat, payload: JSONObject) {
            val list = payload.optJSONArray("playlist_assignments") ?: return
            for (i in 0 until list.length()) {
                list.optJSONObject(i)?.let { dispatchPlaylistAssignmentObject(heartbeat, it) }
            }
        }

        @JvmStatic
        fun dispatchDisconnect(heartbeat: DorroRioHeartbeat, reason: String) {
            heartbeat.onDisconnect?.invoke(reason)
        }
    }

    var onPushNotification: ((String, String, String, String?, String?) -> Unit)? = null
    var onLicenseChanged: ((String, String) -> Unit)? = null
    var onDeviceDeactivated: (() -> Unit)? = null
    var onRemoteCommand: ((String, JSONObject?) -> Unit)? = null
    var onPlaylistAssignment: ((JSONObject) -> Unit)? = null
    var onNavRestrictions: ((JSONObject) -> Unit)? = null
    var onDisconnect: ((String) -> Unit)? = null

    val isBlockScreenLaunched = AtomicBoolean(false)
    val deviceId: String by lazy { DeviceIdentifier.getPersistentDeviceId(context) }

    private val running = AtomicBoolean(false)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "DorroRio-Heartbeat").apply { isDaemon = true }
    }
    private var scheduled: ScheduledFuture<*>? = null
    private var lastLicense: String? = null
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    fun getServerUrl(): String = RuntimeConstants.HEARTBEAT_URL

    /** Registers the device at once, then beats every [INTERVAL_SECONDS] until [stop]. */
    fun start() {
        if (!running.compareAndSet(false, true)) return
        executor.execute(HeartbeatRunnable(this, 2))
        scheduled = executor.scheduleWithFixedDelay(
            HeartbeatRunnable(this, 1), INTERVAL_SECONDS, INTERVAL_SECONDS, TimeUnit.SECONDS
        )
        Log.d(TAG, "Heartbeat started: ${getServerUrl()}")
    }

    fun stop() {
        running.set(false)
        scheduled?.cancel(false)
        scheduled = null
        Log.d(TAG, "Heartbeat stopped")
    }

    fun registerDevice() {
        beat("register")
    }

    fun acknowledgePushNotification(title: String) {
        executor.execute { post("push_ack", JSONObject().put("title", title)) }
    }

    /**
     * POSTs `{device_id, app_version, event, …fields}` to the server URL and returns its JSON
     * answer, or null when the server can't be reached or answers with an error. Blocks.
     */
    fun post(event: String, fields: JSONObject = JSONObject()): JSONObject? {
        return try {
            fields.put("device_id", deviceId)
                .put("app_version", UpdateCheckManager.getInstance(context).getAppVersion())
                .put("event", event)
            val request = Request.Builder()
                .url(getServerUrl())
                .post(fields.toString().toRequestBody("application/json".toMediaType()))
                .build()
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    Log.w(TAG, "Heartbeat $event: HTTP ${response.code}")
                    null
                } else {
                    JSONObject(body.ifBlank { "{}" })
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Heartbeat $event failed: ${e.message}")
            null
        }
    }

    private fun beat(event: String) {
        val answer = post(event) ?: return
        Log.d(TAG, "Heartbeat $event answered: ${answer.keys().asSequence().toList()}")

        answer.optJSONObject("push")?.let { push ->
            val title = push.optString("title", "")
            if (title.isNotEmpty()) {
                val downloadUrl = push.optString("download_url", "").ifEmpty { null }
                val version = push.optString("version", "").ifEmpty { null }
                mainHandler.post {
                    onPushNotification?.invoke(
                        title, push.optString("message", ""), push.optString("action", "alert"),
                        downloadUrl, version
                    )
                }
            }
        }
        answer.optJSONObject("license")?.let { license ->
            val status = license.optString("status", "")
            val plan = license.optString("plan", "")
            // Reported only when it differs from the last answer's licence.
            if (status.isNotEmpty() && "$status/$plan" != lastLicense) {
                lastLicense = "$status/$plan"
                mainHandler.post { onLicenseChanged?.invoke(status, plan) }
            }
        }
        if (answer.optBoolean("deactivated", false)) {
            mainHandler.post(HeartbeatRunnable(this, 0))
        }
        answer.optJSONObject("command")?.let { command ->
            val name = command.optString("name", "")
            if (name.isNotEmpty()) {
                mainHandler.post { onRemoteCommand?.invoke(name, command.optJSONObject("data")) }
            }
        }
        answer.optJSONObject("app_version")?.let { mainHandler.post(HeartbeatRunnable2(this, it, 0)) }
        answer.optJSONObject("nav_restrictions")?.let { mainHandler.post(HeartbeatRunnable2(this, it, 1)) }
        answer.optJSONObject("playlist_settings")?.let { mainHandler.post(HeartbeatRunnable2(this, it, 2)) }
        if (answer.has("playlist_assignments")) {
            mainHandler.post(HeartbeatRunnable2(this, answer, 4))
        }
        answer.optJSONObject("disconnect")?.let { disconnect ->
            mainHandler.post(BlockScreenRunnable(this, disconnect.optString("reason", ""), 0))
        }
        if (answer.optBoolean("blocked", false)) {
            mainHandler.post(BlockScreenRunnable(this, answer.optString("block_message", ""), 1))
        }
    }
}

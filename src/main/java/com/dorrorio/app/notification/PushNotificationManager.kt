/*
 * Delivers stored pushes to the one screen that is listening and remembers which push was last
 * shown so that it isn't shown twice. getInstance makes a single instance per process, which holds
 * the "dorrorio_push_notifications" preferences. loadPendingNotification reads through that
 * instance and returns null until getInstance has been called. Each push is keyed by
 * computeDedupKey, and the key that showNotification stores is the one loadPendingNotification
 * compares against.
 */
package com.dorrorio.app.notification

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.util.Log

import org.json.JSONObject

class PushNotificationManager private constructor(val application: Application) {

    val prefs: SharedPreferences =
        application.getSharedPreferences("dorrorio_push_notifications", Context.MODE_PRIVATE)

    val handler = Handler(Looper.getMainLooper())

    /** The screen that shows pushes as they arrive (Home registers its listener here). */
    var callback: ((PushNotification) -> Unit)? = null

    /**
     * Hands a stored push to [callback] and records its dedup key as shown. With no screen
     * listening it stays pending for the next loadPendingNotification.
     */
    fun showNotification(dedupKey: String, notification: PushNotification) {
        // Read once into a local so the null check and the call use the same listener.
        val listener = callback
        if (listener == null) {
            Log.d(TAG, "No screen listening — ${notification.title} stays pending")
            return
        }
        // The key is stored before the listener runs, so the push counts as shown even if the
        // listener throws.
        prefs.edit().putString("last_shown_notif_hash", dedupKey).apply()
        listener(notification)
    }

    companion object {
        private const val TAG = "PushNotificationManager"

        @Volatile
        var instance: PushNotificationManager? = null
            private set

        fun getInstance(application: Application): PushNotificationManager {
            // Double-checked locking on the companion; the first Application passed in is kept and
            // later arguments are ignored.
            return instance ?: synchronized(this) {
                instance ?: PushNotificationManager(application).also { instance = it }
            }
        }

        fun computeDedupKey(title: String, action: String, downloadUrl: String?): String {
            // Message, version and timestamp are left out, and a null URL matches an empty one, so
            // a push resent with new text but the same title, action and URL gets the same key.
            val raw = "${title.trim()}|${action.trim()}|${downloadUrl?.trim() ?: ""}"
            return raw.hashCode().toString()
        }

        fun loadPendingNotification(): PushNotification? {
            val mgr = instance ?: return null
            val json = mgr.prefs.getString("pending_notification", null) ?: return null
            return try {
                val obj = JSONObject(json)
                val notif = PushNotification(
                    title = obj.getString("title"),
                    message = obj.optString("message", ""),
                    action = obj.optString("action", "alert"),
                    timestamp = obj.optLong("timestamp", System.currentTimeMillis()),
                    downloadUrl = obj.optString("download_url", null),
                    version = obj.optString("version", null)
                )

                val dedupKey = computeDedupKey(notif.title, notif.action, notif.downloadUrl)
                val lastShownHash = mgr.prefs.getString("last_shown_notif_hash", null)
                if (lastShownHash != null && lastShownHash == dedupKey) {
                    Log.d(TAG, "🔕 Pending notification already shown on startup — skipping")
                    return null
                }

                Log.d(TAG, "📬 Found pending notification: ${notif.title}")
                notif
            } catch (e: Exception) {
                Log.w(TAG, "Error parsing pending notification: ${e.message}")
                null
            }
        }
    }
}
